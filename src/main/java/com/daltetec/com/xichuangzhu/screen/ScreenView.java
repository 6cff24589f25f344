/*
 * Standalone view that shows one CollectionQuotes entry, its quote text plus "author · 《work》",
 * over a background image. The image comes from the same random-image cloud function that
 * ScreenBaseActivity uses. All setup happens in the constructor, so the quote passed in must not
 * be null.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.valdafen.commonlib.api.CloudApi;

public class ScreenView extends RelativeLayout {

    private TextView authorView, quoteView;
    private ImageView backgroundView;
    private CollectionQuotes quote;


    public ScreenView(Context context, CollectionQuotes quote) {
        super(context);
        this.quote = quote;
        bindViews();
    }

    private void bindViews() {
        // Inflates the layout into this view itself, so the finds below search its own children.
        inflate(getContext(), R.layout.screen_view, this);
        authorView = findViewById(R.id.m_s_author);
        quoteView = findViewById(R.id.m_s_quote);
        backgroundView = findViewById(2131365128);
        authorView.setText(quote.getQuote_author() + " · 《" + quote.getQuote_work() + "》");
        quoteView.setText(quote.getQuote());
        getRandomPic();
    }

    /**
     * Asynchronous: the image appears only when the callback returns a non-null object, and
     * nothing changes on failure. There is no pending-fetch guard, so each call sends a new
     * request.
     */
    protected void getRandomPic() {
        CloudApi.callFunctionForObject("getRandomNarrowShareImage", null, new FunctionCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                if (object != null) {
                    String xUrl = object.getLCFile("image").getUrl();

                    String imgUrl = CommonUtils2.resizeImageUrl(xUrl, 1080);
                    ImageLoadUtils.loadImageSimple(imgUrl, backgroundView);

                }
            }
        });
    }


}
