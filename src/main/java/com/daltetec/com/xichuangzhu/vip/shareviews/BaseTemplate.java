/*
 * Provides the shared base for share-card templates. Subclasses inflate their own layout, return
 * the exported view from getShareView and redraw in refreshContent. This class holds the picture
 * view and hint, sizing helpers driven by the font group, and the save and VIP flows. Sizes come
 * from the cached FontGroup when one exists, with fixed fallbacks otherwise, and are scaled to
 * pixels through ScreenUtils. Picking a picture goes through showSaveOptions, which hands off to
 * the host activity; setPicture then loads the image and, for non-members, dims the card and later
 * adds a VIP hint that can be tapped. canShare gates sharing and by default requires a bound
 * phone.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.glance.config.WidgetVerticalPoetryLayout;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity;
import com.daltetec.com.xichuangzhu.vip.PoetryShareActivity;
import com.daltetec.com.xichuangzhu.widget.FontTextView;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTemplate extends RelativeLayout {
    protected ImageView pictureView;
    protected TextView pictureHint;
    /**
     * Taken from the font cache when the template is built and replaced on each applyQuoteMetrics
     * call; when null, the size and spacing getters use their fixed fallbacks.
     */
    protected FontGroup fontGroup = FontManager.getCachedFontGroup();
    /**
     * BackgroundTemplate.canShare reads this flag to require a chosen picture before sharing.
     */
    public boolean hasPicture = false;
    /**
     * Holds the pic flag of the latest showSaveOptions call.
     */
    private boolean pendingSave = false;
    /**
     * Used to test which share activity hosts the template; that choice sets the request codes and
     * callbacks in showSaveOptions.
     */
    private Context context;
    /**
     * These are defaults; applyQuoteMetrics overwrites them from the font group or from the saved
     * text-size preference.
     */
    protected int quoteAuthorSize = 15;
    protected int quoteSize = 21;
    protected int quoteLineTop = 20;
    protected int quoteAuthorTop = 15;
    /**
     * Poetry metrics; loadFontGroup overwrites them when a poetry font group is cached.
     */
    int titleSize = 24;
    int authorSize = 18;
    int contentSize = 18;
    int authorTop = 47;
    int contentTop = 47;
    int indentLineSpacing = 11;
    /**
     * Created at most once by showVipHint; while it exists, showSaveOptions sends taps to the VIP
     * upgrade screen instead of the picker.
     */
    private TextView vipHintView;
    private boolean previewFrameReady;

    public BaseTemplate(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Scrolls to the end only when the width changed, so relayouts that change only the height
     * keep the current scroll position.
     */
    private void recheckScrollPosition(
            HorizontalScrollView scrollView, View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom
    ) {
        boolean widthChanged = (right - left) != (oldRight - oldLeft);
        if (widthChanged) {
            scrollToEnd(scrollView);
        }
    }

    /**
     * The size is in raw pixels, so callers pass values already converted by toPx or phoneScalePx;
     * font padding is turned off so the text box follows the font metrics.
     */
    protected static void applyTextSize(TextView textView, int sizePx) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        textView.setIncludeFontPadding(false);
    }

    /**
     * Acts only for non-members, whose login bar is visible. It covers the share view with a
     * translucent white foreground at once and adds the hint 1300 ms later.
     */
    private void showVipHintDelayed() {
        if (getLoginVisibility() == VISIBLE) {
            getShareView().setForeground(new ColorDrawable(Color.parseColor("#D3FFFFFF")));
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVipHint();
                }
            }, 1300);
        }
    }

    /**
     * Places the hint just above the picture hint, or near the middle of the share view when there
     * is no picture hint, subtracting the status bar height from the window y. The top is clamped
     * to at least 300 px, and 40 px is then taken back to offset the hint's own padding. Example:
     * a picture hint at window y 900 with a 60 px status bar gives y 830 and topMargin 790.
     */
    private void showVipHint() {
        try {
            // Guards against adding a second hint when the picture is set again.
            if (vipHintView == null) {
                int y = 0;
                int[] locations = new int[2];
                if (pictureHint != null) {
                    pictureHint.getLocationInWindow(locations);
                    y = locations[1] - ScreenUtils.getMinStatusBarHeight(getContext()) - 10;
                } else if (getShareView() != null) {
                    getShareView().getLocationInWindow(locations);
                    y = locations[1] + getShareView().getHeight() / 2 - ScreenUtils.getMinStatusBarHeight(getContext()) - 20;
                }
                int top = Math.max(300, y);
                vipHintView = new TextView(getContext());
                vipHintView.setText("成为会员，解锁模版");
                vipHintView.setTextSize(17);
                vipHintView.setPadding(40, 40, 40, 40);
                vipHintView.setTextColor(getResources().getColor(R.color.myYellow));
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = top - 40;
                params.addRule(CENTER_HORIZONTAL);
                addView(vipHintView, params);
                vipHintView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentRouter.promptVipUpgrade(getContext(), false, 1);
                    }
                });
            }
        } catch (Exception e) {
            // A failure while building the hint is printed and ignored, so the card is left
            // without a hint.
            e.printStackTrace();
        }
    }

    protected boolean isExcerptShare() {
        return context instanceof ExcerptShareActivity;
    }

    public boolean isPreviewFrameReady() {
        return previewFrameReady;
    }

    /**
     * Rebuilds the share view as a vertical stack of the picture container and then the footer. It
     * does nothing unless the share view is a LinearLayout and both views exist. Both are detached
     * first if they are already children, so repeat calls reorder them instead of adding them
     * twice. titleTop becomes the top padding of the components container.
     */
    protected void adjustPictureLayout(int titleTop) {
        if (pictureView == null) return;
        View pictureParentView = (View) pictureView.getParent();
        View footerView = findViewById(R.id.poetryFooterView);
        View shareView = getShareView();
        if (!(shareView instanceof LinearLayout) || pictureParentView == null || footerView == null) return;
        LinearLayout linearLayout = (LinearLayout) shareView;
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(0, 0, 0, 0);
        if (pictureParentView.getParent() == linearLayout) {
            linearLayout.removeView(pictureParentView);
        }
        if (footerView.getParent() == linearLayout) {
            linearLayout.removeView(footerView);
        }

        LinearLayout.LayoutParams pictureLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        pictureLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        // The picture sits 60 design units below the top and is centred; the footer added after it
        // fills the width.
        pictureLayoutParams.topMargin = toPx(60);
        pictureLayoutParams.bottomMargin = 0;
        pictureParentView.setPadding(0, 0, 0, 0);

        LinearLayout.LayoutParams footerLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        footerLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        footerLayoutParams.topMargin = 0;

        linearLayout.addView(pictureParentView, pictureLayoutParams);
        linearLayout.addView(footerView, footerLayoutParams);

        View cardView = findViewById(R.id.componentsContainer);
        if (cardView != null) {
            cardView.setPadding(
                    cardView.getPaddingLeft(),
                    titleTop,
                    cardView.getPaddingRight(),
                    cardView.getPaddingBottom()
            );
        }
    }

    public boolean hasCoverLayout() {
        return false;
    }

    //加载字体模板
    protected void loadFontGroup() {
        // Reads the poetry font cache, which is separate from the quote font group in the field;
        // this local variable shadows that field. When nothing is cached, the poetry defaults
        // stay.
        FontGroup fontGroup = FontManager.getCachedPoetryGroup();
        if (fontGroup != null) {
            titleSize = fontGroup.getTitleSize();
            authorSize = fontGroup.getAuthorSize();
            contentSize = fontGroup.getContentSize();
            authorTop = fontGroup.getAuthorTop(getContext());
            contentTop = fontGroup.getContentTop(getContext());
            indentLineSpacing = fontGroup.getIndentLineSpacing();
        }
    }

    public void onOptionChanged(int value) {
    }

    /**
     * Multiplies the raw spacing (from the font group, or 4) by density and converts it to whole
     * pixels through ShareTextHelper.
     */
    protected int getQuoteLetterSpacing(float density) {
        return ShareTextHelper.toPixelsRounded(getContext(), getLetterSpacing() * density);
    }

    /**
     * Scales the raw size (fallback 20.5) through phoneScalePx, multiplies by density and rounds,
     * never going below 1. Example: a phoneScalePx result of 60 px at density 0.7 gives 42.
     */
    protected int getQuoteFontSize(float density) {
        float fontScale = fontGroup != null ? fontGroup.getQuoteFontSizeRaw() : 20.5f;
        return Math.max(1, Math.round(ScreenUtils.phoneScalePx(getContext(), fontScale) * density));
    }

    protected int getTextColor() {
        return getResources().getColor(R.color.myBlack);
    }

    protected void scrollToEnd(HorizontalScrollView scrollView) {
        if (scrollView == null) return;
        // Posted so the child and scroll widths are measured first. targetX is the overflow width,
        // for example 1500 - 1000 = 500, and is clamped at 0 when the child is narrower. No scroll
        // happens when the view is already there.
        scrollView.post(() -> {
            View child = scrollView.getChildAt(0);
            if (child != null) {
                int targetX = Math.max(0, child.getWidth() - scrollView.getWidth());
                if (scrollView.getScrollX() != targetX) {
                    scrollView.scrollTo(targetX, 0);
                }
            }
        });
    }

    public boolean supportsCustomFont() {
        return false;
    }

    public boolean showsAuthor() {
        return false;
    }

    public boolean showsQuote() {
        return false;
    }

    /**
     * Margins, icon sizes and gaps in these templates go through designScalePx, while font sizes
     * and spacings use phoneScalePx.
     */
    protected int toPx(float dp) {
        return ScreenUtils.designScalePx(getContext(), dp);
    }

    public boolean isPoetryShare() {
        return getContext() instanceof PoetryShareActivity;
    }

    /**
     * Members get GONE; everyone else, signed-out users included, gets VISIBLE. Each VIP
     * visibility getter below returns this value.
     */
    protected int getLoginVisibility() {
        if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
            return GONE;
        }
        return VISIBLE;
    }

    public boolean canExport() {
        return true;
    }

    /** VIP upsell elements (entry bar, unlock tag, logo strip, badge, hint, banner) are hidden for members. */
    protected int getVipEntryVisibility() {
        return getLoginVisibility();
    }

    protected int getTagVisibility() {
        return getLoginVisibility();
    }

    protected int getLogoVisibility() {
        return getLoginVisibility();
    }

    protected int getVipVisibility() {
        return getLoginVisibility();
    }

    protected int getVipHintVisibility() {
        return getLoginVisibility();
    }

    protected int getBannerVisibility() {
        return getLoginVisibility();
    }

    /** Template kind; 0 unless a template names its own. */
    protected int getTemplateType() {
        return 0;
    }

    /** Height left for the card below the top bar; templates that lay out by height override it. */
    public void onTopInset(int heightPx) {
    }

    /**
     * Zero until setAvailableHeight is called.
     */
    protected int availableHeight;

    /** Height the share screen leaves for the card, in px. */
    public void setAvailableHeight(int heightPx) {
        this.availableHeight = heightPx;
    }

    /** Layout traits the share screens ask of a template; the plain card has none of them. */
    public boolean measuresContent() {
        return false;
    }

    public boolean needsScrollContainer() {
        return false;
    }

    public boolean hasHorizontalPadding() {
        return false;
    }

    public boolean wrapsContentHeight() {
        return false;
    }

    public boolean isWrapContentHeight() {
        return wrapsContentHeight();
    }

    public boolean isWrapContentWidth() {
        return false;
    }

    public boolean hasFixedWidth() {
        return false;
    }

    public boolean shouldCenterHorizontally() {
        return false;
    }

    public boolean isEditable() {
        return true;
    }

    public boolean supportsActions() {
        return false;
    }

    public boolean isExcerptSharePreviewFrameReady() {
        return isPreviewFrameReady();
    }

    public boolean isShareReady() {
        // Delegates to canShare, so calling it can show the same prompts that canShare shows.
        return canShare();
    }

    protected float getLetterSpacing() {
        return fontGroup != null ? fontGroup.getQuoteVLetterSpacingRaw() : 4f;
    }

    protected int getLineSpacing(float density) {
        // Fallback raw spacing is 13; the result is scaled by density and clamped at 0.
        float lineSpacingRaw = fontGroup != null ? fontGroup.getQuoteVLineSpacingRaw() : 13f;
        return Math.max(0, Math.round(ScreenUtils.phoneScalePx(getContext(), lineSpacingRaw) * density));
    }

    /**
     * Strips whitespace and adds nothing if the result is empty. Otherwise it appends a plain text
     * view with wrap-content size, sized for the density and placed at the given left margin.
     */
    protected void addTextLine(LinearLayout parent, String text, float density, int leftMargin) {
        String cleanedText = WidgetVerticalPoetryLayout.removeWhitespace(text);
        if (TextUtils.isEmpty(cleanedText)) return;
        FontTextView textView = ShareTextHelper.createPlainTextView(
                getContext(),
                cleanedText,
                getQuoteFontSize(density),
                getTextColor(),
                getQuoteLetterSpacing(density)
        );
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = leftMargin;
        parent.addView(textView, params);
    }

    protected void resizePicture() {
        if (pictureView == null) return;
        // Makes the picture a 170-unit square in design scale.
        int size = toPx(170);
        ViewGroup.LayoutParams params = pictureView.getLayoutParams();
        params.width = size;
        params.height = size;
        pictureView.setLayoutParams(params);
    }

    //导出view
    public View getExportView() {
        return getShareView();
    }

    protected void layoutTopRightIcon(ImageView icon, int topMarginRes) {
        layoutIcon(icon, topMarginRes, false);
    }

    /**
     * Pins a 19-unit square icon to the parent's right edge with an 18-unit right margin, and
     * clears horizontal rules that could conflict. In bottom-right mode it anchors to the parent
     * bottom and moves the 23.5-unit gap into the parent's bottom padding. Otherwise it sits below
     * the view whose id is topMarginRes when that is nonzero, with 25 units above and 21 below,
     * and the parent's minimum height and bottom padding are reset.
     */
    protected void layoutIcon(ImageView icon, int topMarginRes, boolean bottomRight) {
        if (icon == null) return;
        int baseSize = toPx(19);
        ViewGroup.LayoutParams currentParams = icon.getLayoutParams();
        RelativeLayout.LayoutParams params;
        // Existing RelativeLayout params are reused so any vertical rules already set survive;
        // other param types are replaced.
        if (currentParams instanceof RelativeLayout.LayoutParams) {
            params = (RelativeLayout.LayoutParams) currentParams;
        } else {
            params = new RelativeLayout.LayoutParams(baseSize, baseSize);
        }
        params.width = baseSize;
        params.height = baseSize;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.removeRule(RelativeLayout.RIGHT_OF);
        params.removeRule(RelativeLayout.LEFT_OF);
        params.removeRule(RelativeLayout.ALIGN_LEFT);
        params.removeRule(RelativeLayout.ALIGN_RIGHT);
        params.rightMargin = toPx(18);
        params.leftMargin = 0;

        if (bottomRight) {
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.topMargin = 0;
            params.bottomMargin = 0;
            int bottomInset = toPx(23.5f);
            icon.setLayoutParams(params);

            View iconParent = (View) icon.getParent();
            if (iconParent != null) {
                iconParent.setPadding(
                        iconParent.getPaddingLeft(),
                        iconParent.getPaddingTop(),
                        iconParent.getPaddingRight(),
                        bottomInset
                );
            }
            return;
        }

        params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // With topMarginRes 0 no BELOW rule is added and the top margin keeps its earlier value.
        if (topMarginRes != 0) {
            params.addRule(RelativeLayout.BELOW, topMarginRes);
            params.topMargin = toPx(25);
        }
        params.bottomMargin = toPx(21);
        icon.setLayoutParams(params);

        View iconParent = (View) icon.getParent();
        if (iconParent != null) {
            iconParent.setMinimumHeight(0);
            iconParent.setPadding(
                    iconParent.getPaddingLeft(),
                    iconParent.getPaddingTop(),
                    iconParent.getPaddingRight(),
                    0
            );
        }
    }

    public void onReady() {
    }

    protected void applyLineSpacing(TextView textView, float density) {
        if (textView == null) return;
        // Sets the extra spacing to the target spacing plus the text size minus the font's natural
        // height (descent minus ascent). Example: size 42, target 30 and natural height 49 give an
        // extra 23.
        int textSize = Math.round(textView.getTextSize());
        int lineSpacing = getQuoteHLineSpacing(density);
        Paint.FontMetrics fontMetrics = textView.getPaint().getFontMetrics();
        float extraSpacing = lineSpacing + textSize - (fontMetrics.descent - fontMetrics.ascent);
        textView.setLineSpacing(extraSpacing, 1);
    }

    protected void setQuoteText(FontTextView textView, String text, float density) {
        if (textView == null) return;
        // The text is set at the author size with the quote letter spacing, then the template
        // typeface is applied again.
        ShareTextHelper.setPlainText(
                textView,
                text,
                getAuthorTextSize(density),
                getTextColor(),
                getQuoteLetterSpacing(density)
        );
        textView.setTypeface();
    }

    public abstract View getShareView();

    protected int getQuoteLeftMargin() {
        return ScreenUtils.designScalePx(getContext(), 8);
    }

    /**
     * Fallback raw size is 14; the result is scaled through phoneScalePx, multiplied by density
     * and rounded, never below 1.
     */
    protected int getAuthorTextSize(float density) {
        float fontScale = fontGroup != null ? fontGroup.getQuoteAuthorFontSizeRaw() : 14f;
        return Math.max(1, Math.round(ScreenUtils.phoneScalePx(getContext(), fontScale) * density));
    }

    public abstract void refreshContent();

    /**
     * Sends clicks from the share view (when it is a separate view), this layout, the picture and
     * its hint to one listener. This replaces listeners set earlier, such as BackgroundTemplate's
     * picture listener.
     */
    public void setAllClickListeners(OnClickListener onClickListener) {
        View shareView = getShareView();
        if (shareView != null && shareView != this) {
            shareView.setClickable(true);
            shareView.setOnClickListener(onClickListener);
        }
        setClickable(true);
        setOnClickListener(onClickListener);
        if (pictureView != null) {
            pictureView.setOnClickListener(onClickListener);
        }
        if (pictureHint != null) {
            pictureHint.setOnClickListener(onClickListener);
        }
    }

    /**
     * Turns off viewport fill and clipping, so content may draw past the padding. It then listens
     * for layout changes on the scroll view and its current first child; a width change in either
     * scrolls to the end. A child added later is not watched.
     */
    protected void watchScrollLayout(HorizontalScrollView scrollView) {
        if (scrollView == null) return;
        scrollView.setFillViewport(false);
        scrollView.setClipToPadding(false);
        scrollView.setClipChildren(false);
        OnLayoutChangeListener listener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                recheckScrollPosition(scrollView, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
        scrollView.addOnLayoutChangeListener(listener);
        View child = scrollView.getChildAt(0);
        if (child != null) {
            child.addOnLayoutChangeListener(listener);
        }
    }

    public boolean canShare() {
        return isSaveAllowed();
    }

    public boolean isCustomSizeEnabled() {
        return false;
    }

    public void setExcerptSharePreviewFrameReady(boolean ready) {
        this.previewFrameReady = ready;
    }

    /**
     * Requests a 1080 version of the path through CommonUtils2.resizeImageUrl, loads it and hides
     * the pick hint; pictureHint must be bound whenever pictureView is. A template without a
     * picture view skips loading but still runs the VIP hint step.
     */
    public void setPicture(String path) {
        LogUtils.logMessage("path--" + path);
        String resizedPath = CommonUtils2.resizeImageUrl(path, 1080);
        if (pictureView == null) {
            showVipHintDelayed();
            return;
        }

        if (resizedPath.startsWith("http")) {
            ImageLoadUtils.loadImageSimple(resizedPath, pictureView);
            pictureHint.setVisibility(INVISIBLE);
        } else {
            ImageLoadUtils.loadImageSimple(resizedPath, pictureView);
            pictureHint.setVisibility(INVISIBLE);
        }
        showVipHintDelayed();
    }

    public boolean isSaveAllowed() {
        if (!PhoneBindChecker.ensurePhoneBound(getContext())) {
            return false;
        }
        return true;
    }

    /**
     * While the VIP hint exists, taps go straight to the upgrade screen. Otherwise it opens a
     * two-item picker. The first item starts ExcerptPictureActivity for a result, with request
     * code 103 from an excerpt host or 104 from a poetry host. The second item passes pic back to
     * the host activity. Other hosts get no action, and the sheet is dismissed after any choice.
     */
    protected void showSaveOptions(final boolean pic) {
        if (vipHintView != null) {
            IntentRouter.promptVipUpgrade(getContext(), false, 1);
            return;
        }
        pendingSave = pic;
        List<String> list = new ArrayList<>();
        list.add("图库");
        list.add("相册");
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(context);
        builder.setTitleRes(R.string.save);
        builder.showItems(list, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (context instanceof ExcerptShareActivity) {
                            ((ExcerptShareActivity) context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 103);
                        } else if (context instanceof PoetryShareActivity) {
                            ((PoetryShareActivity) context).startActivityForResult(new Intent(context, ExcerptPictureActivity.class), 104);
                        }
                        break;
                    case 1:
                        if (context instanceof ExcerptShareActivity) {
                            ((ExcerptShareActivity) context).setPicturePending(pic);
                        } else if (context instanceof PoetryShareActivity) {
                            ((PoetryShareActivity) context).setRoundTemplateSelected(pic);
                        }
                        break;
                    default:
                        break;
                }
                builder.dismiss();
            }
        });
    }

    protected int getQuoteHLineSpacing(float density) {
        // Fallback raw spacing is 15; the result is scaled by density and clamped at 0.
        float lineSpacingRaw = fontGroup != null ? fontGroup.getQuoteHLineSpacingRaw() : 15f;
        return Math.max(0, Math.round(ScreenUtils.phoneScalePx(getContext(), lineSpacingRaw) * density));
    }

    public boolean hasPictureView() {
        return pictureView != null;
    }

    protected int getPaddedLineSpacing(float density) {
        int lineSpacing = getQuoteHLineSpacing(density);
        // Adds 8 design units when there is no font group or its id equals this one;
        // applyQuoteMetrics treats the same id specially.
        if (fontGroup == null || "5c00a330808ca400729ac8d9".equals(fontGroup.getObjectId())) {
            return lineSpacing + toPx(8);
        }
        return lineSpacing;
    }

    /**
     * Estimates height for vertical text. The longest cleaned line sets the character count n per
     * column (at least 1), giving characterHeight*n + spacing*(n-1). That is added to textHeight
     * and to the 25, 19 and 23.5 gaps that layoutIcon uses. Example: lines of 5 and 7 characters
     * with 50 px glyphs and 10 px spacing give 350 + 60 = 410 px plus the rest.
     */
    protected int measureContentHeight(String[] lines, int textHeight) {
        int verticalLineCount = 1;
        if (lines != null) {
            for (String line : lines) {
                String cleanedLine = WidgetVerticalPoetryLayout.removeWhitespace(line);
                if (!TextUtils.isEmpty(cleanedLine)) {
                    verticalLineCount = Math.max(verticalLineCount, cleanedLine.length());
                }
            }
        }

        Paint paint = new Paint();
        // Glyphs are measured at density 1, whatever density the text is drawn at.
        paint.setTextSize(getQuoteFontSize(1f));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int characterHeight = Math.max(1, (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent));
        int letterSpacing = ScreenUtils.phoneScalePx(getContext(), getLetterSpacing());

        return textHeight
                + (characterHeight * verticalLineCount + Math.max(0, verticalLineCount - 1) * letterSpacing)
                + toPx(25)
                + toPx(19)
                + toPx(23.5f);
    }

    //按当前字体重新读取金句的相应参数
    public void applyQuoteMetrics() {
        fontGroup = FontManager.getCachedFontGroup();
        if (fontGroup != null) {
            quoteAuthorSize = fontGroup.getQuoteAuthorSize();
            quoteSize = fontGroup.getQuoteSize();
            quoteLineTop = fontGroup.getQuoteLineTop();
            quoteAuthorTop = fontGroup.getQuoteAuthorTop() - ScreenUtils.dp2px(context, 5);
        } else {
            int siseOffset = AppPrefs.getQuoteTextSize(getContext());
            quoteSize = 21 + (siseOffset - 2);
            quoteAuthorSize = 15 + (siseOffset - 2);
            quoteLineTop = 20 + (siseOffset - 2);
            quoteAuthorTop = 15 + (siseOffset - 2);
            if (XichuangzhuApplication.getInstance().getMainTypeface() != null) {
                String fontType = XichuangzhuApplication.getInstance().getFontGroupId();
                if ("5c00a330808ca400729ac8d9".equals(fontType) || android.text.TextUtils.isEmpty(fontType)) {
                    quoteLineTop = -30;
                }
            }
        }
        LogUtils.logMessage("mContentTop:" + quoteLineTop + "," + fontGroup);
    }

}
