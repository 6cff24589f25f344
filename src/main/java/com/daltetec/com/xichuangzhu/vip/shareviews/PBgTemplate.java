/*
 * Builds a poem share card drawn over one of several background pictures, chosen by templateIndex.
 * The constructor inflates the layout and fills the title, dynasty, author and content. bindTexts
 * then applies typefaces, sizes, spacing and margins, and fits the card width to the text. Once
 * the content has been measured, a posted task places the decorative image and then the watermark
 * relative to it. refreshContent reruns bindTexts, and onReady applies visibility settings and
 * fits the width again.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

public class PBgTemplate extends BaseTemplate {
    private RelativeLayout backgroundLayout;
    private FontTextView titleView;
    private FontTextView contentView;
    private FontTextView authorView;
    private FontTextView dynastyView;
    private LinearLayout footerLayout;
    private ImageView seal;
    private ImageView decorImage;
    /**
     * Three parallel drawable tables, indexed by the same templateIndex. The index must be 0 to 4,
     * or the lookups in initViews throw ArrayIndexOutOfBoundsException.
     */
    private final int[] imageResIds = {
            R.drawable.pic_anad05_grbl02_etffkp,
            R.drawable.pic_anad05_grbl02_rn81hr,
            R.drawable.pic_anad05_grbl02_3bei7b,
            R.drawable.pic_anad05_grbl02_8ayc11,
            R.drawable.pic_anad05_grbl02_blygcl
    };
    private final int[] backgroundResIds = {
            R.drawable.pic_anad05_cover11_etavhc,
            R.drawable.pic_anad05_cover11_4gj1ze,
            R.drawable.pic_anad05_cover11_2l9sw2,
            R.drawable.pic_anad05_cover11_ni1o7y,
            R.drawable.pic_anad05_cover11_oxc1be
    };
    private final int[] sealResIds = {
            R.drawable.pic_anad05_cover11_efepzm,
            R.drawable.pic_anad05_cover11_tij8tp,
            R.drawable.pic_anad05_cover11_cx11ui,
            R.drawable.pic_anad05_cover11_mj1gbt,
            R.drawable.pic_anad05_cover11_1p3c5r
    };

    private Works works;
    private Context context;
    private int templateIndex;

    /**
     * templateIndex picks one entry from each drawable table. It also decides which templates may
     * move the decorative image up over tall content.
     */
    public PBgTemplate(Context context, Works works, int templateIndex) {
        super(context);
        this.context = context;
        this.works = works;
        this.templateIndex = templateIndex;
        initViews();
    }

    /**
     * Texts are set here and again inside bindTexts, and setContentText also runs twice: once
     * directly and once from bindTexts. onReady runs last, so visibility rules see views that are
     * already filled.
     */
    private void initViews() {
        inflate(context, R.layout.poetry_bg_views, this);
        backgroundLayout = findViewById(R.id.share_layout);
        titleView = findViewById(R.id.poetry_title_tv);
        authorView = findViewById(R.id.poetry_author_tv);
        dynastyView = findViewById(R.id.poetry_dynasty_tv);
        contentView = findViewById(R.id.poetry_content_tv);
        footerLayout = findViewById(R.id.poetry_back);
        seal = findViewById(R.id.jinzhang);
        decorImage = findViewById(R.id.bg_pic);

        // Each ImageView and the background take the entry at the same index from a different
        // table.
        seal.setImageResource(imageResIds[templateIndex]);
        decorImage.setImageResource(sealResIds[templateIndex]);
        backgroundLayout.setBackgroundResource(backgroundResIds[templateIndex]);

        titleView.setText(works.getTitle());
        PoemShareLayout.setLabel(dynastyView, works.getDynasty());
        authorView.setText(works.getAuthor());
        setContentText();
        bindTexts();
        onReady();
    }

    /**
     * Does nothing when the content is null, so the content view keeps whatever text it had.
     * Carriage returns are stripped so that "\r\n" line ends do not produce extra line breaks.
     */
    private void setContentText() {
        if (works.getContent() != null) {
            String content = works.getContent().replaceAll("\r", "");
            contentView.setText(content);
            PoemShareLayout.applyTextAlignment(contentView, works);
            PoemShareLayout.applyLeadingIndent(contentView, works);
            // In indent layouts the plain text is replaced by a Spannable. A
            // LeadingMarginSpan.Standard(first, 0) spanning the whole text indents only the first
            // line of each paragraph. The indent is the content indent times the scale, converted
            // from dp to pixels.
            if (PoemShareLayout.isIndentLayout(works)) {
                int leadingIndentPx = ScreenUtils.dpToPx(
                        context,
                        PoemShareLayout.getWorkContentIndent() * PoemShareLayout.getScale()
                );
                SpannableStringBuilder builder = new SpannableStringBuilder(content);
                builder.setSpan(
                        new LeadingMarginSpan.Standard(leadingIndentPx, 0),
                        0,
                        builder.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE
                );
                contentView.setText(builder);
            }
        }
    }

    /**
     * Reapplies every style that depends on the user's current share settings, so it can run again
     * from refreshContent.
     */
    private void bindTexts() {
        titleView.setText(works.getTitle());
        PoemShareLayout.setLabel(dynastyView, works.getDynasty());
        authorView.setText(works.getAuthor());

        titleView.setPoetryShareTypeface();
        contentView.setPoetryShareTypeface();
        authorView.setPoetryShareTypeface();
        dynastyView.setPoetryShareTypeface();

        PoemShareLayout.disableIncludeFontPadding(titleView, authorView, dynastyView, contentView);

        contentView.setLineSpacing(PoemShareLayout.getLineSpacingPx(context, works), 1f);

        // The footer is pushed down by a top margin and its bottom margin is cleared, so only the
        // shared spacing value separates it from the content.
        RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) footerLayout.getLayoutParams();
        footerParams.topMargin = PoemShareLayout.getBottomMarginResPx(context);
        footerParams.bottomMargin = 0;
        footerLayout.setLayoutParams(footerParams);

        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        contentParams.topMargin = PoemShareLayout.getBottomMarginPx(context);
        contentView.setLayoutParams(contentParams);

        titleView.setTextSize(PoemShareLayout.getHeaderFontSize());
        contentView.setTextSize(PoemShareLayout.getWorkContentFontSize());
        contentView.setLetterSpacing(PoemShareLayout.getLetterSpacingRatioToFont());
        authorView.setTextSize(PoemShareLayout.getWorkAuthorFontSize());
        dynastyView.setTextSize(PoemShareLayout.getWorkAuthorFontSize());

        PoemShareLayout.applyHorizontalPadding(context, null, contentView, works);
        PoemShareLayout.configureTextLayout(contentView);
        // Content is set again after the size, spacing and padding changes, so the indent span is
        // built against the final text settings. The width is then fitted to that final text.
        setContentText();
        PoemShareLayout.fitWidthToText(backgroundLayout, works, titleView, contentView);
        // The content height is only known after layout. Posting delays layoutSeal until the view
        // has been measured, so getHeight returns the real size.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                layoutSeal();
            }
        });
    }

    /**
     * Clears any earlier vertical rules before adding new ones, so repeated calls from
     * refreshContent don't pile up conflicting RelativeLayout rules.
     */
    private void layoutSeal() {
        RelativeLayout.LayoutParams sealParams = (RelativeLayout.LayoutParams) decorImage.getLayoutParams();
        sealParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        sealParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        sealParams.removeRule(RelativeLayout.ABOVE);
        sealParams.removeRule(RelativeLayout.BELOW);
        sealParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Tall content in templates 0, 2 and 3 lets the image overlap the text further up
        boolean estimatedLowerHalf = (templateIndex == 0 || templateIndex == 2 || templateIndex == 3)
                && contentView.getHeight() > ScreenUtils.dpToPx(context, 200);
        // For example, in template 2 with content taller than 200dp, the image sits below the
        // content and is pulled 150dp up over it. In template 1, or with short content, it is
        // anchored to both the content and the parent bottom, with a 50dp overlap.
        if (estimatedLowerHalf) {
            sealParams.addRule(RelativeLayout.BELOW, R.id.poetry_content_tv);
            sealParams.topMargin = -ScreenUtils.dpToPx(context, 150);
        } else {
            sealParams.addRule(RelativeLayout.BELOW, R.id.poetry_content_tv);
            sealParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            sealParams.topMargin = -ScreenUtils.dpToPx(context, 50);
        }

        decorImage.setLayoutParams(sealParams);
        layoutWatermark();
    }

    /**
     * Skips silently when the layout has no watermark view or its parent is not a RelativeLayout.
     * Otherwise it anchors an 18dp mark 20dp inside the bottom-end corner of the decorative image.
     */
    private void layoutWatermark() {
        ImageView watermark = findViewById(R.id.white_mark);
        if (watermark == null || !(watermark.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        int footerSizePx = ScreenUtils.dpToPx(context, 20);
        int watermarkSizePx = ScreenUtils.dpToPx(context, 18);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) watermark.getLayoutParams();
        params.width = watermarkSizePx;
        params.height = watermarkSizePx;
        // Parent-edge rules are removed first so that the alignment to the decorative image wins.
        // Both right and end margins are set, so the offset holds in LTR and RTL layouts.
        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.bg_pic);
        params.removeRule(RelativeLayout.ALIGN_PARENT_END);
        params.addRule(RelativeLayout.ALIGN_END, R.id.bg_pic);
        params.bottomMargin = footerSizePx;
        params.rightMargin = footerSizePx;
        params.setMarginEnd(footerSizePx);
        watermark.setLayoutParams(params);
        // Brings the mark in front of the decorative image, which was just repositioned and could
        // otherwise cover it.
        watermark.bringToFront();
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
     * The background layout, not this wrapper, is the view that gets captured for sharing.
     */
    @Override
    public View getShareView() {
        return backgroundLayout;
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
        PoemShareLayout.fitWidthToText(backgroundLayout, works, titleView, contentView);
    }

    @Override
    public boolean isCustomSizeEnabled() {
        return true;
    }

    @Override
    public void refreshContent() {
        bindTexts();
    }

    @Override
    public boolean isSaveAllowed() {
        return true;
    }
}
