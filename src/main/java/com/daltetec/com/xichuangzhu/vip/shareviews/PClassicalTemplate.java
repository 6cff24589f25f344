/*
 * Builds the plain classic poem share card. initViews inflates the layout and fills the texts,
 * then bindTextViews sets the share typeface and calls applyStyle. applyStyle sets font sizes and
 * padding, binds the content, aligns the title, footer and content, and fits the container width
 * to the text. onReady then applies the visibility settings and fits the width again.
 * refreshContent reruns bindTextViews, and setContentWidth lets a caller impose a fixed width
 * instead.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PClassicalTemplate extends BaseTemplate {
    private LinearLayout contentLayout;
    private FontTextView titleView;
    private FontTextView contentView;
    private FontTextView authorView;
    private FontTextView dynastyView;
    private LinearLayout footerLayout;
    private Works works;
    private Context context;
    private int templateStyle;

    public PClassicalTemplate(Context context, Works works) {
        super(context);
        this.context = context;
        this.works = works;
        templateStyle = AppPrefs.getDefaultedInt(context, "POETRYBG");
        initViews();

    }

    /**
     * Order matters: fonts and padding are set before the content is bound, and the width is
     * fitted last because it depends on the final text and sizes.
     */
    private void applyStyle() {

                PoemShareLayout.applyFontSizes(
                        context,
                        titleView,
                        authorView,
                        dynastyView,
                        contentView,
                        footerLayout,
                        works
                );

                PoemShareLayout.applyHorizontalPadding(context, titleView, contentView, works);
                bindContent();
                titleView.setGravity(Gravity.CENTER_HORIZONTAL);
                footerLayout.setGravity(Gravity.CENTER);
                PoemShareLayout.applyTextAlignment(contentView, works);
                PoemShareLayout.applyLeadingIndent(contentView, works);
                PoemShareLayout.fitWidthToText(contentLayout, works, titleView, contentView);
    }

    private void initViews() {
        inflate(context, R.layout.poetry_classic_views, this);
        contentLayout = findViewById(R.id.share_layout);
        titleView = findViewById(R.id.poetry_title_tv);
        authorView = findViewById(R.id.poetry_author_tv);
        dynastyView = findViewById(R.id.poetry_dynasty_tv);
        contentView = findViewById(R.id.poetry_content_tv);
        footerLayout = findViewById(R.id.poetry_back);

        titleView.setText(works.getTitle());
        PoemShareLayout.setLabel(dynastyView, works.getDynasty());
        authorView.setText(works.getAuthor());
        bindTextViews();
        onReady();
    }

    /**
     * Returns early on null content, leaving the previous text in place. Carriage returns are
     * removed before display.
     */
    private void bindContent() {
        if (works.getContent() == null) {
            return;
        }
        String content = works.getContent().replaceAll("\r", "");
        contentView.setText(content);
        PoemShareLayout.applyTextAlignment(contentView, works);
    }

    /**
     * Texts are reassigned on every refresh, so changed works data or label settings take effect
     * before the styles are reapplied.
     */
    private void bindTextViews() {
        titleView.setText(works.getTitle());
        PoemShareLayout.setLabel(dynastyView, works.getDynasty());
        authorView.setText(works.getAuthor());

        titleView.setPoetryShareTypeface();
        contentView.setPoetryShareTypeface();
        authorView.setPoetryShareTypeface();
        dynastyView.setPoetryShareTypeface();

        applyStyle();
    }

    @Override
    public boolean hasCoverLayout() {
        return true;
    }

    @Override
    public boolean supportsCustomFont() {
        return true;
    }

    /**
     * Hides the VIP hint for this template.
     */
    @Override
    protected int getVipHintVisibility() {
        return GONE;
    }

    /**
     * Converts dp to pixels, treating density as at least 1, and applies 12dp of padding on all
     * sides. For example, 300dp at density 2.75 gives 825px wide with 33px padding. Returns the
     * pixel width applied.
     */
    public int setContentWidth(int requestedWidthDp) {
        float density = Math.max(1f, context.getResources().getDisplayMetrics().density);
        int widthPx = Math.max(1, Math.round(requestedWidthDp * density));
        int paddingPx = Math.max(1, Math.round(12f * density));
        ViewGroup.LayoutParams sizeParams = contentLayout.getLayoutParams();
        sizeParams.width = widthPx;
        contentLayout.setLayoutParams(sizeParams);
        contentLayout.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
        return widthPx;
    }

    @Override
    public View getShareView() {
        return contentLayout;
    }

    @Override
    public void onReady() {
        ShareVisibilityHelper.applyVisibility(
                context,
                titleView,
                dynastyView,
                authorView,
                footerLayout,
                findViewById(R.id.white_mark)
        );
        PoemShareLayout.fitWidthToText(contentLayout, works, titleView, contentView);
    }

    @Override
    public boolean isCustomSizeEnabled() {
        return true;
    }

    @Override
    public void refreshContent() {
        bindTextViews();
    }

    @Override
    public boolean isSaveAllowed() {
        return true;
    }
}
