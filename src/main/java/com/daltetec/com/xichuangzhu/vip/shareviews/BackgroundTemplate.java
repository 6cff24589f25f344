/*
 * Builds a share card that shows a chosen background picture above a quote and its author, both
 * read from a Review. The constructor inflates the layout and binds views in initViews. initViews
 * strips whitespace from the quote and then calls applyQuoteStyle, which sets font sizes, margins
 * and the picture height. refreshContent repeats that read-and-style path. Tapping the picture
 * opens the save sheet from BaseTemplate. The login bar sends signed-out users to login and
 * signed-in users to the VIP intro. canShare checks membership first, then that a picture was
 * picked, then the base check.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackgroundTemplate extends BaseTemplate implements View.OnClickListener {
    /**
     * Context given to the constructor; the anonymous login listener reaches it through
     * getHostContext.
     */
    private Context hostContext;
    private RelativeLayout shareLayout;
    private FontTextView quoteView;
    private FontTextView authorView;
    /**
     * Source of the author and quote; they are read again from it only in initViews and
     * refreshContent.
     */
    private Review review;
    private String quote;
    private String author;
    private LinearLayout loginLayout;
    private LinearLayout quoteLayout;
    private LinearLayout contentLayout;

    /**
     * review must be assigned before initViews, which reads the author and quote from it at once.
     */
    public BackgroundTemplate(Context context, Review r) {
        super(context);
        hostContext = context;
        review = r;
        initViews();
    }

    /**
     * Lets the anonymous click listener in initViews reach the enclosing template's context
     * without an outer-instance field access.
     */
    static Context getHostContext(BackgroundTemplate template) {
        return template.hostContext;
    }

    /**
     * Draws the author as one vertically centred line at 0.8 of the author size. It returns early
     * if the view is not bound yet, and a null or empty author shows as blank text.
     */
    private void applyAuthorStyle() {
        if (authorView == null) return;
        authorView.setIncludeFontPadding(false);
        authorView.setTextColor(getTextColor());
        applyTextSize(authorView, getAuthorTextSize(0.8f));
        authorView.setTypeface();
        // Zero extra spacing with a multiplier of one gives the font's natural line height.
        authorView.setLineSpacing(0, 1);
        authorView.setGravity(Gravity.CENTER_VERTICAL);
        authorView.setSingleLine(true);
        authorView.setText(TextUtils.isEmpty(author) ? "" : author);
    }

    private void applyQuoteStyle(String plainText) {
        // Runs first because it reloads the font group, and the quote size, author size and line
        // spacing below are all computed from it.
        super.applyQuoteMetrics();
        applyTextSize(quoteView, getQuoteFontSize(0.7f));
        applyAuthorStyle();
        // Uses the text size set just above, so it has to come after applyTextSize.
        applyLineSpacing(quoteView, 0.6f);

        LinearLayout.LayoutParams quoteLayoutParams = (LinearLayout.LayoutParams) quoteLayout.getLayoutParams();
        quoteLayoutParams.topMargin = toPx(15);
        quoteLayout.setLayoutParams(quoteLayoutParams);

        // The icon is optional in the layout; when present, it is forced to a 19-unit square in
        // design scale.
        ImageView zhutiIcon = findViewById(R.id.zhuti_icon);
        if (zhutiIcon != null) {
            int iconSize = toPx(19);
            ViewGroup.LayoutParams iconParams = zhutiIcon.getLayoutParams();
            iconParams.width = iconSize;
            iconParams.height = iconSize;
            zhutiIcon.setLayoutParams(iconParams);
        }

        ViewGroup.MarginLayoutParams authorParams = (ViewGroup.MarginLayoutParams) authorView.getLayoutParams();
        authorParams.leftMargin = getQuoteLeftMargin();
        // Only LinearLayout params carry a weight; clearing it and using wrap-content width makes
        // the author take its text width after the left margin.
        if (authorParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) authorParams;
            params.weight = 0;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        authorView.setLayoutParams(authorParams);

        ViewGroup.MarginLayoutParams quoteParams = (ViewGroup.MarginLayoutParams) quoteView.getLayoutParams();
        quoteParams.leftMargin = 0;
        quoteParams.rightMargin = 0;
        quoteView.setLayoutParams(quoteParams);

        ViewGroup.MarginLayoutParams quoteLayoutParams2 = (ViewGroup.MarginLayoutParams) quoteLayout.getLayoutParams();
        quoteLayoutParams2.leftMargin = 0;
        quoteLayout.setLayoutParams(quoteLayoutParams2);

        // The content block gets 20-unit margins on the sides and bottom, none on top, and 18-unit
        // padding all round.
        int margin = toPx(20);
        int padding = toPx(18);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        contentParams.leftMargin = margin;
        contentParams.rightMargin = margin;
        contentParams.bottomMargin = margin;
        contentParams.topMargin = 0;
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setPadding(padding, padding, padding, padding);

        // Width is 75% of the screen on large screens, otherwise 80%. Height is the larger of that
        // width and 80% of the screen height less 159dp. Example: a 1080x2340 px screen at density
        // 3 gives width 864 and (2340-477)*0.8 = 1490.4, rounded to 1490.
        float imageWidthRatio = ScreenUtils.isLargeScreen(hostContext) ? 0.75f : 0.8f;
        int imageWidth = Math.round(ScreenUtils.getScreenWidth(hostContext) * imageWidthRatio);
        int verticalReserved = ScreenUtils.dp2px(hostContext, 159);
        int imageHeight = Math.max(
                imageWidth,
                Math.round((ScreenUtils.getScreenHeight(hostContext) - verticalReserved) * 0.8f)
        );
        // Only the height from above is applied; the width fills the parent. CENTER_CROP with
        // adjustViewBounds off keeps that fixed box whatever the image proportions.
        ViewGroup.LayoutParams pictureLayoutParams = pictureView.getLayoutParams();
        pictureLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        pictureLayoutParams.height = imageHeight;
        pictureView.setLayoutParams(pictureLayoutParams);
        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pictureView.setAdjustViewBounds(false);

        // The optional background view gets the same height, so it lines up with the picture.
        View bgImgView = findViewById(R.id.bg_img_view);
        if (bgImgView != null) {
            ViewGroup.LayoutParams bgParams = bgImgView.getLayoutParams();
            bgParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            bgParams.height = imageHeight;
            bgImgView.setLayoutParams(bgParams);
        }
    }

    private void initViews() {
        // Inflates into this layout, so the findViewById calls below search the inflated tree;
        // pictureView and pictureHint are base-class fields that setPicture and
        // setAllClickListeners use.
        View.inflate(hostContext,R.layout.background_template_view,this);

        loginLayout = findViewById(R.id.background_login_layout);
        loginLayout.setVisibility(getLoginVisibility());
        loginLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no session goes to login; a signed-in user sees the VIP intro
                // instead.
                if (LCUser.getCurrentUser()==null){
                    getHostContext(BackgroundTemplate.this).startActivity(new Intent(getHostContext(BackgroundTemplate.this), LoginActivity.class));
                    return;
                }
                IntentRouter.promptVipIntro(getHostContext(BackgroundTemplate.this));
            }
        });

        pictureView = findViewById(R.id.background_pic_view);
        pictureView.setOnClickListener(this);
        pictureHint = findViewById(R.id.pic_hint_tv);
        shareLayout = findViewById(R.id.share_layout);
        authorView = findViewById(R.id.author_tv);
        quoteView = findViewById(R.id.quote_tv);
        quoteLayout = findViewById(R.id.quote_layout);
        contentLayout = findViewById(R.id.background_content_layout);
        author = review.getAuthor();
        quote = review.getQuote();
        // The pattern matches every whitespace run, so replaceAll removes all spaces, tabs and
        // line breaks, not only line breaks. The review must supply a non-null quote for matcher.
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");//去除回车换行键
        Matcher m = p.matcher(quote);
        quote = m.replaceAll("");
        quoteView.setText(quote);
        quoteView.setTypeface();
        applyQuoteStyle(quote);
    }

    @Override
    public View getShareView() {
        // The view returned here is what share and export act on, since getExportView defaults to
        // it.
        return shareLayout;
    }

    @Override
    public void onClick(View v) {
        // Only the picture view is handled; false is passed as the pic flag the host receives from
        // the save sheet.
        if (v.getId()==R.id.background_pic_view){
            showSaveOptions(false);
        }
    }

    @Override
    public boolean canShare() {
        // Non-members get the VIP intro and members without a picture get a prompt to pick one;
        // the prompt text reads as a request to choose an image. Only then does the base
        // phone-binding check run.
        if (!CommonUtils2.isMember(LCUser.getCurrentUser())){
            IntentRouter.promptVipIntro(hostContext);
            return false;
        }
        if (!hasPicture) {
            ToastUtils.showMessage("请选择图片");
            return false;
        }
        return super.canShare();
    }

    /**
     * Rereads author and quote and repeats the initViews styling path; applyAuthorStyle runs here
     * and again inside applyQuoteStyle.
     */
    @Override
    public void refreshContent() {
        author = review.getAuthor();
        applyAuthorStyle();
        quote = review.getQuote();
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");//去除回车换行键
        Matcher m = p.matcher(quote);
        quote = m.replaceAll("");
        quoteView.setText(quote);
        quoteView.setTypeface();
        applyQuoteStyle(quote);
    }
}
