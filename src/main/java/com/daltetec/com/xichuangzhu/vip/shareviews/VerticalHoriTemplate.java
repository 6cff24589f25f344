/*
 * Builds a share card that shows the quote as horizontal lines, one for each sentence fragment,
 * with a logo image right-aligned under the text. Construction stores the context and review,
 * inflates the layout and runs applyQuoteMetrics. refreshContent calls the same method to rebuild
 * every line. Unlike the vertical templates, it reports support for a custom font and has no
 * scroll view to align. Sharing needs a member with a picked picture before the base check runs.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class VerticalHoriTemplate extends  BaseTemplate implements View.OnClickListener {

    private LinearLayout quoteContainer;
    private LinearLayout logoLayout;
    private LinearLayout shareContainer;
    private FontTextView authorView;
    private Review review;
    private String author;
    private String title;
    private  String quoteText;
    private Context context;

    public VerticalHoriTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initViews();
    }
    private void initViews() {
        inflate(context, R.layout.shari_quote_hori_template, this);
        logoLayout =findViewById(R.id.linearLayout7);
        logoLayout.setVisibility(getLogoVisibility());
        logoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               IntentRouter.promptVipIntro(context);
            }
        });
        pictureView = findViewById(R.id.sharePicImage);
        pictureView.setOnClickListener(this);
        pictureHint = findViewById(R.id.choose_hint);
        shareContainer = findViewById(R.id.shareContainer);
        quoteContainer = findViewById(R.id.quote_container);
        authorView = findViewById(R.id.quoteFrom);
        applyQuoteMetrics();
    }

    @Override
    public boolean supportsCustomFont() {
        return true;
    }


    @Override
    public View getShareView() {
        return shareContainer;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sharePicImage:
                showSaveOptions(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean canShare() {
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())){
            IntentRouter.promptVipIntro(context);
            return false;
        }
        if(!hasPicture){
            ToastUtils.showMessage("\u8bf7\u9009\u62e9\u56fe\u7247");
            return false;
        }
        return super.canShare();
    }

    @Override
    public void refreshContent() {
        applyQuoteMetrics();
    }

    @Override
    public void applyQuoteMetrics() {
        super.applyQuoteMetrics();
        author = review.getAuthor();
        setQuoteText(authorView, author,1.0f);

        title = review.getTitle();
        // An empty or null title leaves only the quote. Otherwise the title is joined to the quote
        // with a full-width comma, which the split below treats as a break, so the title gets its
        // own line.
        if(TextUtils.isEmpty(title)){
            quoteText = review.getQuote();
        }else{
            quoteText =title+"，"+review.getQuote();
        }
        // strip whitespace, then break the text into one line per sentence fragment
        quoteText = quoteText.replaceAll("\\s*|\t|\r|\n","");
        // Splits on Chinese and ASCII punctuation. Example: title T and quote A。B give T，A。B and
        // the lines T, A and B. String.split drops trailing empty strings, but two marks in a row
        // leave an empty line between them.
        String [] sentense = quoteText.split("[，。：；？！、,;:]");
        quoteContainer.removeAllViews();

        int fontSize = getQuoteFontSize(1.0f);
        int spacing = getPaddedLineSpacing(1.0f);
        quoteContainer.setPadding(0, toPx(32), 0, 0);
        // Each fragment gets its own inflated row. Every row except the last gets the padded
        // spacing as its bottom margin, so no gap is left under the final line.
        for (int i = 0; i < sentense.length; i++) {
            View view = View.inflate(context, R.layout.share_hori_quote_tv, null);
            FontTextView quoteTv = view.findViewById(R.id.hori_quote_tv);
            quoteTv.setTypeface();
            quoteTv.setText(sentense[i]);
            applyTextSize(quoteTv, fontSize);
            quoteTv.setTextScaleX(1.0f);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i < sentense.length - 1) {
                textParams.bottomMargin = spacing;
            }
            quoteContainer.addView(view, textParams);
        }

        View contentLayout = findViewById(R.id.contentLayout);
        contentLayout.setMinimumHeight(0);
        // The logo goes under quote_container by id and against the right edge, with TOP_MARGIN
        // above it and BOTTOM_MARGIN below, so the card's height follows the number of lines.
        ShareQuoteLayoutHelper.alignImageBelow(
                findViewById(R.id.quote_logo),
                R.id.quote_container,
                toPx(ShareQuoteLayoutHelper.IMAGE_SIZE),
                toPx(ShareQuoteLayoutHelper.IMAGE_MARGIN),
                toPx(ShareQuoteLayoutHelper.TOP_MARGIN),
                toPx(ShareQuoteLayoutHelper.BOTTOM_MARGIN));
        quoteContainer.setGravity(Gravity.START);

    }
}
