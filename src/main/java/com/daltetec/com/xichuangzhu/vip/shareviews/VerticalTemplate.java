/*
 * Builds a share card that shows the quote as vertical columns inside a horizontal scroll view,
 * with the author line stacked above a logo image in the bottom-start corner. The constructor
 * stores the context and review, inflates the layout, registers the scroll view through
 * watchScrollLayout and runs applyQuoteMetrics, which refreshContent also calls. Each run places
 * the author and image, rebuilds the columns, aligns them to the end and scrolls to the far end
 * after layout. Sharing needs a member with a picked picture before the base check runs.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.VerticalQuoteColumn;

import java.util.List;

public class VerticalTemplate extends BaseTemplate implements View.OnClickListener {

    private HorizontalScrollView scrollView;
    private LinearLayout quoteContainer;
    private LinearLayout logoLayout;
    private LinearLayout shareContainer;
    private FontTextView  authorView;
    private Review review;
    private String author;
    private String quoteText;
    private String title;
    private Context context;

    public VerticalTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.share_picture_template, this);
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
        scrollView = findViewById(R.id.quoteScrollView);
        authorView = findViewById(R.id.quoteFrom);

        watchScrollLayout(scrollView);

        applyQuoteMetrics();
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
        setQuoteText(authorView, author, 1.0f);
        // Puts authorView directly above the quote_logo image, which is pinned at the bottom-start
        // corner. The gap between them comes from getQuoteLeftMargin.
        ShareQuoteLayoutHelper.positionQuoteWithImage(
                authorView,
                findViewById(R.id.quote_logo),
                toPx(ShareQuoteLayoutHelper.CONTENT_MARGIN),
                toPx(ShareQuoteLayoutHelper.IMAGE_MARGIN),
                toPx(ShareQuoteLayoutHelper.BOTTOM_MARGIN),
                getQuoteLeftMargin());

        title = review.getTitle();
        List<String> content = VerticalQuoteColumn.splitTitleAndBody(title, review.getQuote());
        quoteContainer.removeAllViews();

        int fontSizeSp = 1;
        int lineSpacingPx = getLineSpacing(fontSizeSp);
        // Columns are added from the end of the list, so the first entry ends up as the last
        // child. Only the children added after the first get lineSpacingPx as top spacing.
        for (int i = content.size() - 1; i >= 0; i--) {
            int topSpacing = quoteContainer.getChildCount() == 0 ? 0 : lineSpacingPx;
            addTextLine(quoteContainer, content.get(i), fontSizeSp, topSpacing);
        }

        // RIGHT places the columns at the end of the container. Passing true makes the scroll view
        // jump to its far end once widths are measured, so 900px of columns in a 600px view start
        // scrolled to 300.
        ShareQuoteLayoutHelper.alignContent(
                scrollView,
                quoteContainer,
                ShareQuoteLayoutHelper.ContentAlign.RIGHT,
                true);

    }

}
