/*
 * Builds a share card that lays the quote out as vertical columns centred across the card, with a
 * logo image pinned to the bottom-right corner. The constructor stores the context and review
 * before initViews, because initViews ends in applyQuoteMetrics, which reads the review.
 * applyQuoteMetrics rebuilds the columns from scratch on every call, which lets refreshContent
 * re-run it, and then re-applies the ShareQuoteLayoutHelper placements. Sharing goes ahead only
 * when the current user passes CommonUtils2.isMember and a picture is set, after which the base
 * class decides.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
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

public class VerticalCenTemplate extends BaseTemplate implements View.OnClickListener {

    private LinearLayout quoteContainer;
    private LinearLayout logoLayout;
    private LinearLayout shareContainer;
    private FontTextView authorView;
    private Review review;
    private String author;
    private String title;
    private  String quoteText;
    private Context context;

    public VerticalCenTemplate(Context context, Review review) {
        super(context);
        this.context = context;
        this.review = review;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.vertical_cen_template, this);
        logoLayout =findViewById(R.id.linearLayout7);
        logoLayout.setVisibility(getLogoVisibility());
        // Tapping the logo area only opens the VIP intro prompt.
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
        HorizontalScrollView scrollView = findViewById(R.id.quoteScrollView);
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

    /**
     * The checks run in order: a non-member gets the VIP prompt, a member with no picture gets a
     * toast, and only then does the base check run.
     */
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

        title = review.getTitle();
        // The list comes from VerticalQuoteColumn.splitTitleAndBody; removeAllViews below drops
        // the columns left by any earlier call.
        List<String> content = VerticalQuoteColumn.splitTitleAndBody(title, review.getQuote());
        quoteContainer.removeAllViews();

        // The same value sets the line size passed to addTextLine and the gap returned by
        // getLineSpacing. Lines are added from the end of the list, so the first entry becomes the
        // container's last child. The first child added gets no top spacing, and each later child
        // gets lineSpacingPx.
        int fontSizeSp = 1;
        int lineSpacingPx = getLineSpacing(fontSizeSp);
        quoteContainer.setPadding(0, toPx(32.0f), 0, 0);
        for (int i = content.size() - 1; i >= 0; i--) {
            int topSpacing = quoteContainer.getChildCount() == 0 ? 0 : lineSpacingPx;
            addTextLine(quoteContainer, content.get(i), fontSizeSp, topSpacing);
        }

        View contentLayout = findViewById(R.id.contentLayout);
        // Clearing the minimum height before stretchToWeight lets the weight alone size the
        // content area.
        contentLayout.setMinimumHeight(0);
        ShareQuoteLayoutHelper.stretchToWeight(contentLayout);

        HorizontalScrollView scrollView = findViewById(R.id.quoteScrollView);
        ImageView imageView = findViewById(R.id.quote_logo);
        // The order matters: the image is pinned first, then the scroll view is laid out above it
        // by id, and then the content is centred with the scroll left at the start.
        ShareQuoteLayoutHelper.alignImageBottomRight(
                imageView,
                toPx(ShareQuoteLayoutHelper.IMAGE_SIZE),
                toPx(ShareQuoteLayoutHelper.IMAGE_MARGIN),
                toPx(ShareQuoteLayoutHelper.BOTTOM_MARGIN));
        ShareQuoteLayoutHelper.layoutAboveImage(
                scrollView,
                imageView,
                toPx(ShareQuoteLayoutHelper.GAP));
        ShareQuoteLayoutHelper.alignContent(
                scrollView,
                quoteContainer,
                ShareQuoteLayoutHelper.ContentAlign.CENTER,
                false);

        // These steps run after alignContent and override its child placement. FrameLayout params
        // get full CENTER instead of CENTER_HORIZONTAL, and a LinearLayout child keeps its rows
        // centred horizontally and at the top.
        scrollView.setFillViewport(false);
        View child = scrollView.getChildAt(0);
        if (child != null) {
            ViewGroup.LayoutParams childParams = child.getLayoutParams();
            if (childParams instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childParams;
                params.gravity = Gravity.CENTER;
                child.setLayoutParams(params);
            }
            if (child instanceof LinearLayout) {
                ((LinearLayout) child).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            }
        }

    }

}
