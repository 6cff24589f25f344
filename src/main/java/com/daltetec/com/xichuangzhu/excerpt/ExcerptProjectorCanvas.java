/*
 * Draws one review's quote on a black or transparent background, in one of three layouts chosen by
 * layoutMode from ExcerptVideoSettings: vertical columns, horizontal lines, or only author and
 * dynasty. Every onDraw rebuilds the layout, trying font sizes from a scaled base size downward
 * until the text fits, and stores the result in lastLayout so taps can find a column. Glyphs are
 * then drawn one by one through drawGlyph, which adds relief layers, shimmer and entrance offsets.
 * Four ValueAnimators update progress fields that onDraw reads; startReveal restarts the entrance
 * animators. Nothing but the background is drawn until setReview supplies a review.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.glance.config.WidgetVerticalPoetryLayout;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 放映机画布：以竖排列或横排行绘制摘录文字。
 */
public final class ExcerptProjectorCanvas extends View {

    /**
     * Base color for the highlight layer that drawGlyph paints up and to the left of each glyph
     * when relief is active.
     */
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Restored together with DEFAULT_INK_COLOR by applySettings whenever the contrast setting is
     * off.
     */
    private static final int DEFAULT_ACCENT_COLOR = 0xFFD8D0C4;
    private static final int DEFAULT_INK_COLOR = 0xFFFFF4DC;
    /**
     * Blended with the glyph color to give the stacked depth layers behind each glyph.
     */
    private static final int SHADOW_COLOR = 0xFF2A241C;
    /**
     * Easing curve for the short fade that plays in the author-only layout.
     */
    private static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.05f, 0.7f, 0.1f, 1f);

    /**
     * One Paint is shared by layout measuring and drawing. Each caller sets the text size, and the
     * color where it draws, right before use, because the previous caller may have left other
     * values. Centre alignment means every x passed to drawText is the middle of the text.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    private final GestureDetector gestureDetector;
    /**
     * Reused by applyTilt on every frame. The camera is saved and restored around each use so
     * rotations do not build up from frame to frame.
     */
    private final Camera camera = new Camera();
    private final Matrix matrix = new Matrix();

    private ProjectorCallbacks callbacks;
    private Review review;
    private FontGroup fontGroup;
    /**
     * Kept within 0 to 1 by setRelief. It scales the tilt angles and the depth of the layers
     * behind each glyph. At 0.02 or below, both effects are turned off.
     */
    private float relief = 0.4f;
    private boolean transparentBackground;
    // 0：竖排列，1：横排行，2：仅显示作者与朝代
    private int layoutMode = 0;
    private boolean useCardMask;
    private boolean showShadow;
    private boolean selectable;
    private boolean animated;
    private boolean motionEnabled;
    /**
     * Held at 0 while the typing timer runs and set to 1 when it ends. Entrance offsets and the
     * unclipped partial line only apply while it is below 1.
     */
    private float charProgress = 1f;
    /**
     * Settings percentage turned into a factor, for example 120 becomes 1.2, and multiplied into
     * the base font size.
     */
    private float fontScale = 1f;
    /**
     * Fraction from 0 to 1 of the glyphs (column modes) or lines (mode 1) that are shown.
     */
    private float revealProgress = 1f;
    /**
     * Alpha and zoom progress used only in layout mode 2.
     */
    private float fadeProgress = 1f;
    /**
     * Clock time in seconds. It is used as the shimmer phase source, so the shimmer animator only
     * triggers redraws.
     */
    private float shimmerTime;
    /**
     * Seconds since the typing timer started. Each glyph's entrance delay is compared against it.
     */
    private float elapsedSeconds;
    private long startTime;
    /**
     * Reset to 0 at the start of each onDraw and increased once per drawn glyph. It gives every
     * glyph its entrance-delay slot.
     */
    private int drawCount;
    /**
     * Index into lastLayout.columns, or -1 when no column is highlighted. setReview resets it
     * because column indexes change with new text.
     */
    private int selectedIndex = -1;
    private int inkColor = DEFAULT_INK_COLOR;
    private int accentColor = DEFAULT_ACCENT_COLOR;
    private String description = "";
    /**
     * Layout from the most recent frame, so hit-testing uses the same positions that were drawn.
     */
    private Layout2 lastLayout;
    private ValueAnimator timeAnimator;
    private ValueAnimator shimmerAnimator;
    private ValueAnimator revealAnimator;
    private ValueAnimator fadeAnimator;

    private static final class ScaleUtils {
        /**
         * Converts a raw font-group size to pixels and clamps a negative result to 0.
         */
        static float scaledSize(Context context, float rawSize) {
            return Math.max(0, ScreenUtils.phoneScalePx(context, rawSize));
        }
    }

    /**
     * Gesture events forwarded to the host. forward is true when the fling moves to the right
     * (positive x velocity). The long-press callback does nothing by default.
     */
    public interface ProjectorCallbacks {
        void onSingleTap();

        void onHorizontalFling(boolean forward);

        default void onCanvasLongPress() {
        }
    }

    public ExcerptProjectorCanvas(Context context) {
        this(context, null);
    }

    /**
     * Result of one layout pass, in content coordinates. The column layouts fill columns; mode 1
     * fills lines and marks authorLine (-1 when there is no author line). computeLayout fills in
     * left and top afterwards. glyphCount is only set by the horizontal layout.
     */
    private static final class Layout2 {
        final List<Column> columns = new ArrayList<>();
        List<String> lines = new ArrayList<>();
        float columnGap;
        float width;
        float height;
        float left;
        float top;
        float lineSize;
        float lineGap;
        float authorGap;
        int authorLine = -1;
        int glyphCount;
    }

    /**
     * One vertical column of characters. A spacer column has no characters and only a width, so it
     * takes up room but draws nothing.
     */
    private static final class Column {
        final List<Character> chars = new ArrayList<>();
        float textSize;
        float width;
        float height;
        float cellHeight;
        float letterSpacing;
        int color = DEFAULT_INK_COLOR;
    }

    public ExcerptProjectorCanvas(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * setWillNotDraw(false) makes sure onDraw runs. The detector's onDown returns true because
     * returning false on the down event would keep the rest of the gesture from arriving.
     */
    public ExcerptProjectorCanvas(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClickable(true);
        setFocusable(true);
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(@NonNull MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(@NonNull MotionEvent e) {
                if (callbacks != null) {
                    callbacks.onCanvasLongPress();
                }
            }

            @Override
            public boolean onFling(MotionEvent start, @NonNull MotionEvent end, float velocityX, float velocityY) {
                // A fling counts only when its horizontal speed reaches the system minimum and is
                // larger than its vertical speed. For example, vx = -1500 and vy = 400 reports
                // forward = false.
                int minFling = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
                if (Math.abs(velocityX) < minFling || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                if (callbacks != null) {
                    callbacks.onHorizontalFling(velocityX > 0);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(@NonNull MotionEvent e) {
                // When column taps are enabled, a tap that lands on a column toggles the highlight
                // and is consumed. Taps that miss every column, including gaps, fall through to
                // onSingleTap.
                if (selectable && toggleSelectionAt(e.getX(), e.getY())) {
                    return true;
                }
                if (callbacks != null) {
                    callbacks.onSingleTap();
                }
                return true;
            }
        });
    }

    /**
     * Copies the current video settings into the fields that drawing reads. Colors set through
     * setInkColors are kept unless contrast is off. Running entrance animations are not restarted;
     * only the shimmer loop is started or stopped to match the twinkle setting.
     */
    public void applySettings() {
        ExcerptVideoSettings settings = ExcerptVideoSettings.getInstance();
        layoutMode = settings.getLayout();
        useCardMask = settings.isSpotlightEnabled();
        showShadow = settings.isShadowEnabled();
        selectable = settings.isColumnTapEnabled();
        animated = settings.isTwinkleEnabled();
        motionEnabled = settings.isRevealEnabled();
        fontScale = settings.getScale() / 100f;
        if (!settings.isContrastEnabled()) {
            inkColor = DEFAULT_INK_COLOR;
            accentColor = DEFAULT_ACCENT_COLOR;
        }
        updateShimmer();
        invalidate();
    }

    public void setCallbacks(@Nullable ProjectorCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setTransparentBackground(boolean transparent) {
        transparentBackground = transparent;
        // onDraw also fills black when not transparent, so the two stay consistent.
        setBackgroundColor(transparent ? Color.TRANSPARENT : Color.BLACK);
        invalidate();
    }

    /**
     * Loads the cached font group and the app typeface again on every call, so the next layout
     * measures with the current fonts. Any column highlight is cleared, and the combined text is
     * set as the content description and announced for accessibility.
     */
    public void setReview(@Nullable Review review) {
        this.review = review;
        fontGroup = FontManager.getCachedFontGroup();
        Typeface typeface = XichuangzhuApplication.getInstance().getMainTypeface();
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        description = buildShareText(review);
        selectedIndex = -1;
        setContentDescription(description);
        announceForAccessibility(description);
        invalidate();
    }

    public void setInkColors(int themeColor, int accentColor) {
        inkColor = themeColor;
        this.accentColor = accentColor;
        invalidate();
    }

    public void setRelief(float value) {
        // Clamps the value, so 1.4 becomes 1 and -0.2 becomes 0.
        relief = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public String getDescription() {
        return description;
    }

    /**
     * Cancels the reveal and fade animators and restarts the typing timer. In mode 2 every glyph
     * is shown at once and only the fade plays. Otherwise revealProgress runs from 0 to 1 over 900
     * ms, unless animatedEntrance is false or system animations are off, in which case everything
     * shows immediately.
     */
    public void startReveal(boolean animatedEntrance) {
        if (revealAnimator != null) {
            revealAnimator.cancel();
        }
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
        startTypingAnimation(animatedEntrance);
        if (layoutMode == 2) {
            revealProgress = 1f;
            startFadeAnimation(animatedEntrance);
            return;
        }
        fadeProgress = 1f;
        if (!animatedEntrance || isAnimationOff()) {
            revealProgress = 1f;
            invalidate();
            return;
        }
        revealProgress = 0f;
        revealAnimator = ValueAnimator.ofFloat(0f, 1f);
        revealAnimator.setDuration(900);
        revealAnimator.addUpdateListener(animation -> onRevealUpdate(animation));
        revealAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The shimmer loop needs the view to be attached, so attaching is the point where it can
        // first start.
        updateShimmer();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (shimmerAnimator != null) {
            shimmerAnimator.cancel();
        }
        if (timeAnimator != null) {
            timeAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Background is painted first, so an early return still leaves a filled view.
        if (!transparentBackground) {
            canvas.drawColor(Color.BLACK);
        }
        if (review == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        // Content size is the view minus padding, kept at least 1 pixel in each direction.
        int contentWidth = Math.max(1, getWidth() - left - right);
        int contentHeight = Math.max(1, getHeight() - top - bottom);
        // Layout is rebuilt every frame because settings, preferences and colors can change
        // between frames. Each rebuild may measure several candidate font sizes.
        Layout2 layout = computeLayout(contentWidth, contentHeight);
        lastLayout = layout;
        if (layout.columns.isEmpty() && layout.lines.isEmpty()) {
            return;
        }
        // drawCount restarts at 0 so entrance delays count from the first glyph of this frame.
        drawCount = 0;
        canvas.save();
        canvas.translate(left, top);
        if (transparentBackground && useCardMask) {
            drawCardMask(canvas, contentWidth, contentHeight, layout);
        }
        // The fade zooms from 1.12 down to 1.0 while the alpha rises. At fadeProgress 0.5 the
        // scale is 1.06 and the layer alpha is round(127.5) = 128. The restore below pops this
        // layer; the final restore pops the padding translate, the scale and any tilt.
        boolean clipForFade = layoutMode == 2 && fadeProgress < 1f;
        if (clipForFade) {
            float centerX = layout.left + layout.width * 0.5f;
            float centerY = layout.top + layout.height * 0.5f;
            float scale = 1.12f - fadeProgress * 0.12f;
            canvas.scale(scale, scale, centerX, centerY);
            canvas.saveLayerAlpha(0f, 0f, contentWidth, contentHeight, Math.round(fadeProgress * 255f));
        }
        // Tilt applies only to the vertical-column layout, and only when relief is above 0.02 and
        // system animations are on.
        if (!isAnimationOff() && relief > 0.02f && layoutMode == 0) {
            applyTilt(canvas, contentWidth, contentHeight);
        }
        if (layoutMode == 1) {
            drawPlainLines(canvas, layout);
        } else {
            float x = layout.left;
            // The glyph budget is shared across columns from left to right. With columns of 5 and
            // 7 glyphs and a budget of 8, the first column draws 5 and the second draws 3.
            int revealGlyphs = countGlyphs(layout);
            int drawn = 0;
            for (int i = 0; i < layout.columns.size(); i++) {
                Column column = layout.columns.get(i);
                int columnGlyphs = Math.max(0, revealGlyphs - drawn);
                // When a column is highlighted, the other columns are drawn at alpha 90 out of
                // 255.
                int columnAlpha = alphaForIndex(i);
                drawColumn(canvas, column, x, layout.top, columnGlyphs, columnAlpha, i);
                drawn += column.chars.size();
                x += column.width + layout.columnGap;
            }
        }
        if (clipForFade) {
            canvas.restore();
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees each event first. Only events it does not consume reach the
        // default View handling.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Starts from the layout at the minimum size, which is used when no larger size fits. It then
     * tries sizes from the base size downward in 2 px steps and keeps the first layout within 92%
     * of the width and 90% of the height. For example, with base 60 and min 45, it tries 60, 58
     * and so on down to 46. The system font scale is clamped to the range 0.9 to 1.5 first.
     */
    private Layout2 computeLayout(int width, int height) {
        float letterSpacing = fontGroup != null ? fontGroup.getQuoteVLetterSpacingRaw() : 4f;
        float screenScale = Math.max(0.9f, Math.min(1.5f, getResources().getConfiguration().fontScale));
        float rawSize = fontGroup != null ? fontGroup.getQuoteFontSizeRaw() : 20.5f;
        float baseSize = ScreenUtils.phoneScalePx(getContext(), rawSize) * 1.65f * screenScale * fontScale;
        float min = ScreenUtils.phoneScalePx(getContext(), 18f);
        Layout2 best = buildLayout(min, height, letterSpacing);
        for (float size = baseSize; size >= min; size -= 2f) {
            Layout2 candidate = buildLayout(size, height, letterSpacing);
            if (candidate.width <= width * 0.92f && candidate.height <= height * 0.90f) {
                best = candidate;
                break;
            }
        }
        // Centres the layout horizontally and puts 42% of the leftover height above it. For
        // example, a 600 px layout in 1000 px gets top = 168. Both values are clamped at 0 when
        // the layout overflows.
        best.left = Math.max(0f, (width - best.width) * 0.5f);
        best.top = Math.max(0f, (height - best.height) * 0.42f);
        return best;
    }

    /**
     * Builds a layout at one font size. Mode 1 and mode 2 go to their own builders. In the
     * vertical mode, each clause is cut into columns of at most charsPerColumn characters, which
     * is estimated from 86% of the height. The column list reads from left to right: optional
     * author and dynasty columns, an 18 dp spacer, then the quote columns in reverse order, so the
     * first clause ends up rightmost.
     */
    private Layout2 buildLayout(float fontSize, int maxHeight, float letterSpacing) {
        Layout2 layout = new Layout2();
        layout.columnGap = ScreenUtils.dpToPx(getContext(), 10f);
        float spacingPx = ScaleUtils.scaledSize(getContext(), letterSpacing);
        if (layoutMode == 1) {
            return buildTitleLayout(fontSize, maxHeight, layout);
        }
        if (layoutMode == 2) {
            return buildAuthorLayout(fontSize, spacingPx, layout);
        }
        int charsPerColumn = TextSplitter.estimateLineCount(getContext(), Math.max(1, (int) (maxHeight * 0.86f)), fontSize, letterSpacing);
        List<String> quoteSegments = TextSplitter.splitClauses(getQuoteText(review));
        List<Column> quoteColumns = new ArrayList<>();
        for (int i = 0; i < quoteSegments.size(); i++) {
            for (String part : TextSplitter.splitByLength(quoteSegments.get(i), charsPerColumn)) {
                quoteColumns.add(createColumn(part, fontSize, spacingPx, inkColor));
            }
        }
        // The title column, from the work name or else the title, cut to 10 characters with "·"
        // removed, is inserted first so that after reversal it becomes the rightmost column.
        if (isTitleEnabled()) {
            String title = review.getWork();
            if (TextUtils.isEmpty(title)) {
                title = review.getTitle();
            }
            if (!TextUtils.isEmpty(title)) {
                if (title.length() > 10) {
                    title = title.substring(0, 10);
                }
                title = title.replace("·", "");
                quoteColumns.add(0, createColumn(title, fontSize, spacingPx, inkColor));
            }
        }
        List<Column> columns = new ArrayList<>();
        // Author columns use 72% of the quote size and dynasty columns 72% × 90% = 64.8%, and both
        // use 85% of the letter spacing.
        float metaSize = fontSize * 0.72f;
        if (isAuthorEnabled() && !TextUtils.isEmpty(review.getAuthor())) {
            columns.add(createColumn(review.getAuthor(), metaSize, spacingPx * 0.85f, accentColor));
        }
        if (isDynastyEnabled() && !TextUtils.isEmpty(review.getDynasty())) {
            columns.add(createColumn(review.getDynasty(), metaSize * 0.90f, spacingPx * 0.85f, accentColor));
        }
        if (!columns.isEmpty() && !quoteColumns.isEmpty()) {
            columns.add(createSpacer(ScreenUtils.dpToPx(getContext(), 18f)));
        }
        // Example: with quoteColumns [title, A, B], the final list is [author, dynasty, spacer, B,
        // A, title].
        for (int i = quoteColumns.size() - 1; i >= 0; i--) {
            columns.add(quoteColumns.get(i));
        }
        layout.columns.addAll(columns);
        // Width is every column's width plus one columnGap between each neighbouring pair, the
        // spacer included. Height is the tallest column.
        float totalWidth = 0f;
        float maxHeightNeeded = 0f;
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            if (i > 0) {
                totalWidth += layout.columnGap;
            }
            totalWidth += column.width;
            maxHeightNeeded = Math.max(maxHeightNeeded, column.height);
        }
        layout.width = totalWidth;
        layout.height = maxHeightNeeded;
        return layout;
    }

    /**
     * Horizontal layout: the quote is split into sentences, and each sentence is wrapped to a
     * width of the larger of 6 font sizes or 72% of the view width. An optional "dynasty · author"
     * line, or the author alone, is added last and its index is stored. When the splitter returns
     * no sentences for non-empty text, the whole quote is used as one sentence.
     */
    private Layout2 buildTitleLayout(float fontSize, int maxHeight, Layout2 layout) {
        String quote = getQuoteText(review);
        paint.setTextSize(fontSize);
        float maxWidth = Math.max(fontSize * 6f, getWidth() * 0.72f);
        List<String> lines = new ArrayList<>();
        List<String> sentences = TextSplitter.splitSentences(quote);
        if (sentences.isEmpty() && !quote.isEmpty()) {
            sentences.add(quote);
        }
        for (int i = 0; i < sentences.size(); i++) {
            wrapText(lines, sentences.get(i), maxWidth);
        }
        layout.authorLine = -1;
        if (isAuthorEnabled() && !TextUtils.isEmpty(review.getAuthor())) {
            String author = TextUtils.isEmpty(review.getDynasty())
                    ? review.getAuthor()
                    : review.getDynasty() + " · " + review.getAuthor();
            lines.add(author);
            layout.authorLine = lines.size() - 1;
        }
        layout.lines = lines;
        // At font size 40, the gap between lines is 14 px, the extra gap before the author line is
        // 34 px, and the author text size is 28.8 px. drawPlainLines repeats these measurements,
        // so the two methods must stay in step.
        layout.lineSize = fontSize;
        layout.lineGap = fontSize * 0.35f;
        layout.authorGap = fontSize * 0.85f;
        float width = 0f;
        float height = 0f;
        int glyphCount = 0;
        // Each line adds its ascent-to-descent height plus lineGap. The author line is measured at
        // 72% size and gets authorGap above it unless it is the only line. Width is the widest
        // measured line.
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            boolean meta = i == layout.authorLine;
            float size = meta ? fontSize * 0.72f : fontSize;
            paint.setTextSize(size);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            if (meta && i > 0) {
                height += layout.authorGap;
            }
            width = Math.max(width, paint.measureText(line));
            height += metrics.descent - metrics.ascent + layout.lineGap;
            glyphCount += line.length();
        }
        layout.width = width;
        layout.height = height;
        layout.glyphCount = glyphCount;
        return layout;
    }

    /**
     * Shows one main column: the author, else the dynasty, else a fixed fallback text, at 1.15×
     * size. A 0.8× dynasty column is added to its left only when the dynasty differs from the main
     * text, so a dynasty used as the fallback is not repeated. letterSpacing arrives here already
     * in pixels.
     */
    private Layout2 buildAuthorLayout(float fontSize, float letterSpacing, Layout2 layout) {
        String primary = review.getAuthor();
        if (TextUtils.isEmpty(primary)) {
            primary = review.getDynasty();
        }
        if (TextUtils.isEmpty(primary)) {
            primary = "西窗烛";
        }
        layout.columns.add(createColumn(primary, fontSize * 1.15f, letterSpacing, accentColor));
        if (!TextUtils.isEmpty(review.getDynasty()) && !primary.equals(review.getDynasty())) {
            layout.columns.add(0, createColumn(review.getDynasty(), fontSize * 0.80f, letterSpacing, accentColor));
        }
        float width = 0f;
        float height = 0f;
        for (int i = 0; i < layout.columns.size(); i++) {
            Column column = layout.columns.get(i);
            if (i > 0) {
                width += layout.columnGap;
            }
            width += column.width;
            height = Math.max(height, column.height);
        }
        layout.width = width;
        layout.height = height;
        return layout;
    }

    /**
     * Greedy per-character wrap that uses the paint's current text size, which the caller sets.
     * When a character pushes the line past maxWidth, the line without that character is emitted
     * and the character starts the next line. For example, with 30 px characters and a limit of
     * 100, lines hold 3 characters. A single character wider than the limit still becomes its own
     * line.
     */
    private void wrapText(List<String> out, String text, float maxWidth) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (paint.measureText(text) <= maxWidth) {
            out.add(text);
            return;
        }
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            line.append(text.charAt(i));
            if (paint.measureText(line.toString()) > maxWidth && line.length() > 1) {
                out.add(line.substring(0, line.length() - 1));
                line = new StringBuilder();
                line.append(text.charAt(i));
            }
        }
        if (line.length() > 0) {
            out.add(line.toString());
        }
    }

    /**
     * Fills an offscreen layer with a translucent dark color, then erases a rounded rectangle 28
     * dp larger than the text bounds on each side, with a corner radius equal to that padding. The
     * separate layer makes CLEAR erase only the mask and not what is already drawn beneath it.
     */
    private void drawCardMask(Canvas canvas, int width, int height, Layout2 layout) {
        int save = canvas.saveLayer(0f, 0f, width, height, null);
        canvas.drawColor(0x99000000);
        Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        float padding = ScreenUtils.dpToPx(getContext(), 28f);
        RectF rect = new RectF(
                layout.left - padding,
                layout.top - padding,
                layout.left + layout.width + padding,
                layout.top + layout.height + padding
        );
        canvas.drawRoundRect(rect, padding, padding, clearPaint);
        canvas.restoreToCount(save);
    }

    /**
     * Draws the column from the top down, stopping after glyphCount glyphs so a partial reveal
     * cuts the column short. Each character is swapped for its vertical form, and bracket
     * characters are rotated 90 degrees. Spacing before each glyph after the first uses the same
     * helper as createColumn, so the drawn height matches the measured height. The seed
     * columnIndex*31+i only sets the shimmer phase.
     */
    private void drawColumn(Canvas canvas, Column column, float x, float y, int glyphCount, int alpha, int columnIndex) {
        float centerX = x + column.width * 0.5f;
        List<Character> glyphs = column.chars;
        float spacing = column.letterSpacing;
        for (int i = 0; i < glyphs.size(); i++) {
            if (glyphCount <= 0) {
                break;
            }
            char raw = glyphs.get(i);
            char vertical = WidgetVerticalPoetryLayout.toVertical(raw);
            float rect = column.cellHeight;
            if (i > 0) {
                y += WidgetVerticalPoetryLayout.spacingBefore(glyphs, i, spacing);
            }
            int color = ColorUtils.setAlphaComponent(column.color, alpha);
            boolean bracket = WidgetVerticalPoetryLayout.isBracket(raw);
            drawGlyph(canvas, String.valueOf(vertical), centerX, y, column.textSize, color, bracket, columnIndex * 31 + i);
            y += rect;
            glyphCount--;
        }
    }

    private void drawPlainLines(Canvas canvas, Layout2 layout) {
        paint.setTextAlign(Paint.Align.CENTER);
        float y = layout.top;
        int total = layout.lines.size();
        float progress = revealProgress * total;
        int visibleLines = (int) progress;
        float lineProgress = progress - visibleLines;
        for (int i = 0; i < total; i++) {
            String line = layout.lines.get(i);
            boolean isAuthor = (i == layout.authorLine);
            if (isAuthor && i > 0) {
                y += layout.authorGap;
            }
            float size = isAuthor ? layout.lineSize * 0.72f : layout.lineSize;
            int color = isAuthor ? accentColor : inkColor;
            paint.setTextSize(size);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float lineHeight = metrics.descent - metrics.ascent;
            float centerX = layout.left + layout.width * 0.5f;
            if (i < visibleLines || revealProgress >= 1f) {
                drawTextLine(canvas, line, centerX, y, size, color, i);
            } else if (i == visibleLines && lineProgress > 0f) {
                if (motionEnabled && charProgress < 1f) {
                    drawTextLine(canvas, line, centerX, y, size, color, i);
                } else {
                    float width = Math.max(1f, paint.measureText(line));
                    float left = centerX - width * 0.5f;
                    canvas.save();
                    canvas.clipRect(left, y, left + width * lineProgress, y + lineHeight);
                    drawTextLine(canvas, line, centerX, y, size, color, i);
                    canvas.restore();
                }
            }
            y += lineHeight + layout.lineGap;
        }
    }

    /**
     * The whole line is drawn in one call when both twinkle and reveal motion are off, when system
     * animations are off, or when the line has one character. Otherwise each character is drawn
     * separately, centred at the running left edge plus half its own width, so every glyph gets
     * its own shimmer phase and entrance slot.
     */
    private void drawTextLine(Canvas canvas, String line, float centerX, float y, float size, int color, int lineIndex) {
        if (line.isEmpty()) {
            return;
        }
        if (!animated && !motionEnabled || isAnimationOff() || line.length() == 1) {
            drawGlyph(canvas, line, centerX, y, size, color, false, lineIndex);
            return;
        }
        paint.setTextSize(size);
        float width = paint.measureText(line);
        float left = centerX - width * 0.5f;
        for (int i = 0; i < line.length(); i++) {
            String glyph = String.valueOf(line.charAt(i));
            float glyphWidth = paint.measureText(glyph);
            drawGlyph(canvas, glyph, left + glyphWidth * 0.5f, y, size, color, false, lineIndex * 37 + i);
            left += glyphWidth;
        }
    }

    /**
     * y is the top of the glyph's cell. The baseline is y minus the (negative) ascent, and centerY
     * is the cell's middle, which is the pivot for bracket rotation. Layers are drawn back to
     * front: optional drop shadow, depth layers, white highlight, then the main color, all after
     * the entrance offset so the whole glyph moves together.
     */
    private void drawGlyph(Canvas canvas, String glyph, float x, float y, float size, int baseColor, boolean rotate, int delayIndex) {
        int drawColor = shimmerColor(baseColor, delayIndex);
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float baseline = y - metrics.ascent;
        float centerY = y + (metrics.descent - metrics.ascent) * 0.5f;
        canvas.save();
        applyEntranceOffset(canvas, delayIndex);
        if (rotate) {
            canvas.rotate(90f, x, centerY);
        }
        boolean reducedMotion = isAnimationOff() || relief <= 0.02f;
        // The drop shadow is only drawn on a transparent background with the shadow setting on.
        if (showShadow && transparentBackground) {
            paint.setColor(0x66000000);
            canvas.drawText(glyph, x + size * 0.06f, baseline + size * 0.08f, paint);
        }
        if (!reducedMotion) {
            // At relief 0.4 and size 60 there are 2 + round(0.8) = 3 layers with depth 1.08 px.
            // Layer i is offset by (0.81·i, 1.08·i), and its blend toward the glyph color is (1 −
            // i/3) × 0.12, so the farthest layer is pure shadow color and the nearest is 8% glyph
            // color.
            int layers = 2 + Math.round(relief * 2f);
            float depth = size * 0.045f * relief;
            for (int i = layers; i >= 1; i--) {
                float alpha = (1f - i / (float) layers) * 0.12f;
                paint.setColor(ColorUtils.blendARGB(SHADOW_COLOR, drawColor, alpha));
                canvas.drawText(glyph, x + i * depth * 0.75f, baseline + i * depth, paint);
            }
            paint.setColor(shimmerColor(WHITE, delayIndex));
            canvas.drawText(glyph, x - depth * 0.35f, baseline - depth * 0.35f, paint);
        }
        paint.setColor(drawColor);
        canvas.drawText(glyph, x, baseline, paint);
        canvas.restore();
    }

    /**
     * Rotates the content around 50% of the width and 48% of the height, by 8° about X and −10°
     * about Y times relief, so relief 0.4 gives 3.2° and −4°. The pre- and post-translations move
     * the rotation pivot from the origin to that point.
     */
    private void applyTilt(Canvas canvas, int width, int height) {
        float cx = width * 0.50f;
        float cy = height * 0.48f;
        camera.save();
        camera.setLocation(0f, 0f, -12f);
        camera.rotateX(relief * 8f);
        camera.rotateY(relief * -10f);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-cx, -cy);
        matrix.postTranslate(cx, cy);
        canvas.concat(matrix);
    }

    private void applyEntranceOffset(Canvas canvas, int delayIndex) {
        // 入场延迟按绘制顺序计算，而非传入的序号
        delayIndex = drawCount++;
        if (!motionEnabled || isAnimationOff() || charProgress >= 1f) {
            return;
        }
        // Glyph slot k starts moving k seconds after the timer starts and comes to rest 1.8 s
        // later. The eased value works out to local². For example, at slot 2 with elapsed 2.9 s,
        // local = 0.5 and eased = 0.25, giving a 20 dp upward offset plus a sideways wave of up to
        // 3.5 dp. Glyphs waiting for their slot sit the full 80 dp higher.
        float local = 1f - Math.max(0f, Math.min(1f, (elapsedSeconds - delayIndex) / 1.8f));
        float eased = 1f - (1f - local * local);
        float restDistance = eased;
        float slide = ScreenUtils.dpToPx(getContext(), 80f) * restDistance;
        float wave = (float) Math.sin(delayIndex * 1.67 + elapsedSeconds * 0.9) * ScreenUtils.dpToPx(getContext(), 14f) * restDistance;
        canvas.translate(wave, -slide);
    }

    /**
     * Scales the RGB channels by a brightness between 0.6 and 1.0 and keeps alpha. Phase and speed
     * depend on the index, so glyphs pulse out of step. For example, index 3 gets phase 8.307 and
     * speed 1.24, which is a cycle of about 5.07 s.
     */
    private int shimmerColor(int color, int index) {
        if (!animated || isAnimationOff()) {
            return color;
        }
        float phase = index * 2.399f + (index % 7) * 0.37f;
        float speed = 0.7f + (index % 5) * 0.18f;
        float pulse = 0.5f + 0.5f * (float) Math.sin(shimmerTime * speed + phase);
        float brightness = 0.6f + pulse * 0.4f;
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * brightness);
        int green = Math.round(Color.green(color) * brightness);
        int blue = Math.round(Color.blue(color) * brightness);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Returns how many column glyphs the current reveal allows, and at least 1 whenever there is
     * any text. For example, 20 glyphs at reveal 0.33 gives round(6.6) = 7.
     */
    private int countGlyphs(Layout2 layout) {
        int total = 0;
        for (Column column : layout.columns) {
            total += column.chars.size();
        }
        if (total <= 0) {
            return 0;
        }
        return Math.max(1, Math.round(total * revealProgress));
    }

    private int alphaForIndex(int index) {
        if (selectedIndex < 0) {
            return 255;
        }
        return index == selectedIndex ? 255 : 90;
    }

    /**
     * Hit-tests by x only, so each column counts over the full height. Padding is subtracted to
     * match onDraw's translate. Tapping the highlighted column clears the highlight. Taps in the
     * gaps between columns are not consumed.
     */
    private boolean toggleSelectionAt(float x, float y) {
        if (lastLayout == null || lastLayout.columns.isEmpty()) {
            return false;
        }
        float cursor = x - getPaddingLeft();
        float start = lastLayout.left;
        for (int i = 0; i < lastLayout.columns.size(); i++) {
            Column column = lastLayout.columns.get(i);
            if (cursor >= start && cursor <= start + column.width) {
                selectedIndex = selectedIndex == i ? -1 : i;
                invalidate();
                return true;
            }
            start += column.width + lastLayout.columnGap;
        }
        return false;
    }

    /**
     * Listeners are removed before cancelling, so the cancelled run's end callback does not fire.
     * The duration gives one second per counted character plus 2.2 s. For example, 10 characters
     * run for 12.2 s, which covers the last slot's start at about 9 s plus its 1.8 s settle.
     */
    private void startTypingAnimation(boolean animatedEntrance) {
        if (timeAnimator != null) {
            timeAnimator.removeAllListeners();
            timeAnimator.cancel();
        }
        if (!motionEnabled || !animatedEntrance || isAnimationOff()) {
            charProgress = 1f;
            invalidate();
            return;
        }
        charProgress = 0f;
        elapsedSeconds = 0f;
        startTime = SystemClock.elapsedRealtime();
        int textLength = Math.max(1, getTextLength());
        timeAnimator = ValueAnimator.ofFloat(0f, 1f);
        timeAnimator.setDuration(textLength * 1000L + 2200L);
        timeAnimator.setInterpolator(new LinearInterpolator());
        timeAnimator.addUpdateListener(animation -> onTimeUpdate(animation));
        timeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                charProgress = 1f;
            }
        });
        timeAnimator.start();
    }

    /**
     * Fades the author-only layout in over 240 ms on the ease curve, or shows it at once when
     * there is no animated entrance.
     */
    private void startFadeAnimation(boolean animatedEntrance) {
        if (!animatedEntrance || isAnimationOff()) {
            fadeProgress = 1f;
            invalidate();
            return;
        }
        fadeProgress = 0f;
        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(240);
        fadeAnimator.setInterpolator(EASE_INTERPOLATOR);
        fadeAnimator.addUpdateListener(animation -> onFadeUpdate(animation));
        fadeAnimator.start();
    }

    /**
     * Creates the endless 3.2 s loop once and reuses it. The loop is cancelled whenever twinkle is
     * off, system animations are off or the view is detached. The isStarted check keeps repeated
     * calls from restarting it.
     */
    private void updateShimmer() {
        if (!animated || isAnimationOff() || !isAttachedToWindow()) {
            if (shimmerAnimator != null) {
                shimmerAnimator.cancel();
            }
            return;
        }
        if (shimmerAnimator == null) {
            shimmerAnimator = ValueAnimator.ofFloat(0f, 1f);
            shimmerAnimator.setDuration(3200);
            shimmerAnimator.setRepeatCount(ValueAnimator.INFINITE);
            shimmerAnimator.setInterpolator(new LinearInterpolator());
            shimmerAnimator.addUpdateListener(animation -> onShimmerUpdate(animation));
        }
        if (!shimmerAnimator.isStarted()) {
            shimmerAnimator.start();
        }
    }

    /**
     * Counts the quote plus the author and dynasty when the author is shown; it is used only to
     * size the typing timer. Without a review it returns 8.
     */
    private int getTextLength() {
        if (review == null) {
            return 8;
        }
        int count = getQuoteText(review).length();
        if (isAuthorEnabled() && !TextUtils.isEmpty(review.getAuthor())) {
            count += review.getAuthor().length();
            if (!TextUtils.isEmpty(review.getDynasty())) {
                count += review.getDynasty().length();
            }
        }
        return Math.max(1, count);
    }

    /**
     * Elapsed time comes from the clock, not the animated fraction. charProgress stays 0 on every
     * tick until the end listener sets it to 1.
     */
    private void onTimeUpdate(ValueAnimator animation) {
        elapsedSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        charProgress = 0f;
        invalidate();
    }

    private void onRevealUpdate(ValueAnimator animation) {
        revealProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onFadeUpdate(ValueAnimator animation) {
        fadeProgress = (float) animation.getAnimatedValue();
        invalidate();
    }

    private void onShimmerUpdate(ValueAnimator animation) {
        shimmerTime = SystemClock.elapsedRealtime() / 1000f;
        invalidate();
    }

    public boolean isReducedMotion() {
        return isAnimationOff();
    }

    /**
     * Motion counts as off when animators are disabled system-wide or the animator duration scale
     * is 0. If reading the setting throws, motion counts as on.
     */
    private boolean isAnimationOff() {
        if (!ValueAnimator.areAnimatorsEnabled()) {
            return true;
        }
        try {
            return Settings.Global.getFloat(getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Template preference with a default: the author is shown unless turned off, while dynasty and
     * title below default to hidden.
     */
    private boolean isAuthorEnabled() {
        return AppPrefs.getBooleanWithDefault(getContext(), "quote_template_author", true);
    }

    private boolean isDynastyEnabled() {
        return AppPrefs.getBooleanWithDefault(getContext(), "quote_template_dynasty", false);
    }

    private boolean isTitleEnabled() {
        return AppPrefs.getBooleanWithDefault(getContext(), "quote_template_title", false);
    }

    /**
     * Uses the quote, or quote_tr when the quote is empty, and never returns null.
     */
    private static String getQuoteText(Review review) {
        String quote = review.getQuote();
        if (TextUtils.isEmpty(quote)) {
            quote = review.getQuote_tr();
        }
        return quote == null ? "" : quote;
    }

    /**
     * Each cell is the font's ascent-to-descent height at this size, at least 1 px. Column height
     * is the cells plus the spacing before each glyph after the first. Width is at least 1.05× the
     * size or the measured width of a reference CJK character. Null text gives an empty column.
     */
    private Column createColumn(String text, float size, float letterSpacing, int color) {
        Column column = new Column();
        column.textSize = size;
        column.letterSpacing = letterSpacing;
        column.color = color;
        paint.setTextSize(size);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        column.cellHeight = Math.max(1f, metrics.descent - metrics.ascent);
        column.chars.addAll(WidgetVerticalPoetryLayout.toCharacters(text == null ? "" : text));
        float height = 0f;
        for (int i = 0; i < column.chars.size(); i++) {
            if (i > 0) {
                height += WidgetVerticalPoetryLayout.spacingBefore(column.chars, i, letterSpacing);
            }
            height += column.cellHeight;
        }
        column.height = height;
        column.width = Math.max(size * 1.05f, paint.measureText("国"));
        return column;
    }

    /**
     * A spacer has no glyphs, so it uses none of the reveal budget and draws nothing.
     */
    private static Column createSpacer(float width) {
        Column column = new Column();
        column.width = width;
        column.height = 0f;
        return column;
    }

    /**
     * Joins the quote, author and dynasty with spaces and trims the result. For example, an empty
     * quote with author X gives "X". A null review gives an empty string.
     */
    private static String buildShareText(Review review) {
        if (review == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(getQuoteText(review));
        if (!TextUtils.isEmpty(review.getAuthor())) {
            builder.append(' ').append(review.getAuthor());
        }
        if (!TextUtils.isEmpty(review.getDynasty())) {
            builder.append(' ').append(review.getDynasty());
        }
        return builder.toString().trim();
    }
}
