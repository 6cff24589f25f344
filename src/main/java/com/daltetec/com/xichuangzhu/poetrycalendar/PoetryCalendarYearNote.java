/*
 * Draws a large centred number with short verse lines set vertically on each side of it, and
 * offers a static helper that sets the margins around this view in a card layout. setVerse splits
 * the verse into lines and stores the index, typeface and scale, and setInk sets the colour; each
 * triggers a redraw. onDraw fits the number first, then picks one text size shared by both
 * columns, and draws each line top to bottom with the columns running right to left. alignToHeader
 * applies the margins at once and again after layout, because the footer measurements it reads
 * fall back to estimates while views have no size.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class PoetryCalendarYearNote extends View {
    /**
     * Upper limits for the number's size in dp: larger for one digit, smaller for several.
     */
    private static final float SINGLE_CHAR_TEXT_DP = 128f;
    private static final float MULTI_CHAR_TEXT_DP = 108f;
    private static final float BASE_TEXT_DP = 22f;
    private static final float TOP_MARGIN_DP = 24f;
    /**
     * Vertical advance per character as a multiple of text size, unless the font's
     * ascent-to-descent height is larger.
     */
    private static final float LINE_SPACING_RATIO = 1.15f;
    /**
     * Line breaks: whitespace and common Chinese and ASCII punctuation, with a run of them
     * counting as one break.
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile(
            "[\\s\\n\\r，。！？；、,;!?：:]+");

    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> verseLines = new ArrayList<>();

    /**
     * While empty, onDraw draws nothing at all, verses included.
     */
    private String numberText = "";
    private float textScale = 1f;

    public PoetryCalendarYearNote(Context context) {
        super(context);
        initPaints();
    }

    public PoetryCalendarYearNote(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PoetryCalendarYearNote(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaint.setTypeface(Typeface.create("sans-serif-black", Typeface.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        setClickable(false);
    }

    public static void alignToHeader(View root) {
        // Layouts without the year-note view are left untouched.
        View note = root.findViewById(R.id.poetry_calendar_year_note);
        if (note == null) {
            return;
        }
        applyMargins(root, note);
        // Second pass after layout, when the footer and its text views have real sizes.
        note.post(() -> applyMargins(root, note));
    }

    private static void applyMargins(View root, View note) {
        if (!(note.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) note.getLayoutParams();
        DisplayMetrics metrics = root.getResources().getDisplayMetrics();
        // Base spacing is 24dp; on other card faces the note gets zero margins and the plate wrap
        // 8dp above it.
        int topMargin = Math.round(TOP_MARGIN_DP * metrics.density);
        int bottomMargin = Math.round(8f * metrics.density);
        int top = 0;
        int bottom = 0;

        if (PoetryCalendarSettings.isPhotoCardFace()) {
            // Card face four: the top margin is reduced by the empty space below the footer text,
            // e.g. 60px minus a 10px inset gives 50px, and the plate wrap gets the full 24dp.
            if (PoetryCalendarSettings.isCardFaceFour()) {
                View photoFooter = root.findViewById(R.id.poetry_calendar_photo_footer_meta);
                int metaBottomInset = photoFooter instanceof ViewGroup
                        ? computeBottomInset((ViewGroup) photoFooter) : 0;
                top = Math.max(0, topMargin - metaBottomInset);
                bottomMargin = topMargin;
            } else {
                View metaSlot = root.findViewById(R.id.poetry_calendar_photo_footer_slot);
                int slotTopMargin = metaSlot != null
                        && metaSlot.getLayoutParams() instanceof ViewGroup.MarginLayoutParams
                        ? ((ViewGroup.MarginLayoutParams) metaSlot.getLayoutParams()).topMargin
                        : 0;
                // Other photo faces: 24dp on top, and below only what the footer slot's own top
                // margin doesn't supply, e.g. 60px minus a 20px slot margin gives 40px.
                top = topMargin;
                bottom = Math.max(0, topMargin - slotTopMargin);
            }
        }

        // Params are reassigned only when they change, since setLayoutParams requests a new
        // layout, and the posted second pass would otherwise request one every time.
        if (params.topMargin != top || params.bottomMargin != bottom) {
            params.topMargin = top;
            params.bottomMargin = bottom;
            note.setLayoutParams(params);
        }
        View plateWrap = root.findViewById(R.id.poetry_calendar_plate_wrap);
        if (plateWrap != null && plateWrap.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams wrapParams =
                    (ViewGroup.MarginLayoutParams) plateWrap.getLayoutParams();
            // bottomMargin here is the spacing above the plate wrap, not the note's own bottom
            // margin.
            if (wrapParams.topMargin != bottomMargin) {
                wrapParams.topMargin = bottomMargin;
                plateWrap.setLayoutParams(wrapParams);
            }
        }
    }

    /**
     * Returns the empty space between the lowest visible weekday or festival text and the bottom
     * edge of the footer.
     */
    private static int computeBottomInset(ViewGroup footer) {
        int height = footer.getHeight();
        // Before layout, the declared height is used; a negative constant such as WRAP_CONTENT
        // then counts as unknown.
        if (height <= 0 && footer.getLayoutParams() != null) {
            height = footer.getLayoutParams().height;
        }
        int[] textIds = new int[] {
                R.id.poetry_calendar_weekday,
                R.id.poetry_calendar_festival
        };
        int textBottom = 0;
        for (int id : textIds) {
            View view = footer.findViewById(id);
            if (!(view instanceof TextView) || view.getVisibility() == View.GONE || view.getHeight() <= 0) {
                continue;
            }
            textBottom = Math.max(textBottom, measureTextBottom(footer, (TextView) view));
        }
        // The measured result is used only when both the text bottom and the footer height are
        // known.
        if (textBottom > 0 && height > 0) {
            return Math.max(0, height - textBottom);
        }
        DisplayMetrics metrics = footer.getResources().getDisplayMetrics();
        // Otherwise it estimates one line centred in the footer: 64dp with 15dp text at 1.25 lines
        // gives (64 - 18.75) / 2, about 22.6dp.
        if (height <= 0) {
            height = Math.round(64f * metrics.density);
        }
        TextView festival = footer.findViewById(R.id.poetry_calendar_festival);
        float textHeight = festival != null
                ? festival.getTextSize() * 1.25f
                : 15f * metrics.density * 1.25f;
        return Math.max(0, Math.round((height - textHeight) / 2f));
    }

    /**
     * Assumes the text is centred in its padded area: glyph bottom = top padding + half the spare
     * height + ascent-to-descent height, shifted into root's coordinates.
     */
    private static int measureTextBottom(View root, TextView textView) {
        android.graphics.Paint.FontMetrics metrics = textView.getPaint().getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        int visibleHeight = textView.getHeight()
                - textView.getPaddingTop()
                - textView.getPaddingBottom();
        float centeredTop = textView.getPaddingTop()
                + Math.max(0f, (visibleHeight - textHeight) / 2f);
        int viewTop = getTopRelativeTo(root, textView);
        return Math.round(viewTop + centeredTop + textHeight);
    }

    /**
     * Adds up getTop through each parent until ancestor is reached, or until the chain ends if
     * ancestor is never met.
     */
    private static int getTopRelativeTo(View ancestor, View view) {
        int top = view.getTop();
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        while (parent != null && parent != ancestor) {
            top += parent.getTop();
            parent = parent.getParent() instanceof View ? (View) parent.getParent() : null;
        }
        return top;
    }

    public void setInk(int color) {
        numberPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    public void setVerse(int index, @Nullable String verse, @Nullable Typeface typeface, float scale) {
        // An index of 0 or below clears the number, and with it the whole drawing.
        numberText = index > 0 ? String.valueOf(index) : "";
        // A scale of zero or below falls back to 1.
        textScale = scale > 0f ? scale : 1f;
        textPaint.setTypeface(typeface == null ? Typeface.SERIF : typeface);
        verseLines.clear();
        verseLines.addAll(splitVerse(verse));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || TextUtils.isEmpty(numberText)) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float padding = 4f * density;
        float usableWidth = width - padding * 2f;
        float usableHeight = height - padding * 2f;
        if (usableWidth <= 0f || usableHeight <= 0f) {
            return;
        }

        // Number size: 128dp or 108dp, capped at 72% of the usable height, then shrunk in
        // proportion if wider than half the usable width; e.g. a 300px number in a 400px width is
        // scaled by 200/300.
        float baseSize = numberText.length() == 1
                ? SINGLE_CHAR_TEXT_DP * density
                : MULTI_CHAR_TEXT_DP * density;
        numberPaint.setTextSize(Math.min(baseSize, usableHeight * 0.72f));
        float numberWidth = numberPaint.measureText(numberText);
        if (numberWidth > usableWidth * 0.5f && numberWidth > 0f) {
            numberPaint.setTextSize(numberPaint.getTextSize() * (usableWidth * 0.5f / numberWidth));
            numberWidth = numberPaint.measureText(numberText);
        }

        float centerX = width / 2f;
        float centerY = height / 2f;
        android.graphics.Paint.FontMetrics metrics = numberPaint.getFontMetrics();
        // Baseline that centres the ascent-to-descent box on centerY.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(numberText, centerX, baseline, numberPaint);

        if (verseLines.isEmpty()) {
            return;
        }
        // Each side gets the room between its padding edge and the number, minus a 14dp gap.
        float gap = 14f * density;
        float numberLeft = centerX - numberWidth / 2f;
        float numberRight = centerX + numberWidth / 2f;
        float leftStart = padding;
        float leftEnd = numberLeft - gap;
        float rightStart = numberRight + gap;
        float rightEnd = width - padding;
        // Integer division rounds up, so with 5 lines the right side takes 3 and the left 2.
        int half = (verseLines.size() + 1) / 2;
        // The first half reads on the right, the rest on the left.
        List<String> rightLines = verseLines.subList(0, half);
        List<String> leftLines = verseLines.subList(half, verseLines.size());

        // Both sides share one size, limited by the narrower per-column width.
        float textSize = computeTextSize(density, height,
                computeGap(leftStart, leftEnd, leftLines.size()),
                computeGap(rightStart, rightEnd, rightLines.size()));
        drawColumn(canvas, leftLines, leftStart, leftEnd, centerY, textSize);
        drawColumn(canvas, rightLines, rightStart, rightEnd, centerY, textSize);
    }

    /**
     * Starts at 22dp times textScale and lowers it to fit the longest line in the height and to
     * 86% of the narrower column. E.g. 7 characters at a 115px advance per 100px of size give
     * 8.05, so a 400px height allows about 49.7px. The result is never below 1px.
     */
    private float computeTextSize(float density, float height,
            float leftGap, float rightGap) {
        int maxLength = 1;
        for (String verse : verseLines) {
            maxLength = Math.max(maxLength, verse.length());
        }
        float targetSize = BASE_TEXT_DP * density * textScale;
        float perCharHeight = textBlockHeight(100f, maxLength) / 100f;
        targetSize = Math.min(targetSize, perCharHeight > 0f ? height / perCharHeight : targetSize);
        // A side with no lines or no room gives 0 and is ignored; if both are 0, width sets no
        // limit.
        float maxBySide = leftGap > 0f ? leftGap : 0f;
        if (rightGap > 0f) {
            maxBySide = maxBySide != 0f ? Math.min(maxBySide, rightGap) : rightGap;
        }
        if (maxBySide > 0f) {
            targetSize = Math.min(targetSize, maxBySide * 0.86f);
        }
        // Checks the chosen size again by measuring at that size, since the font's own line height
        // need not scale in proportion with the size.
        float blockHeight = textBlockHeight(targetSize, maxLength);
        if (blockHeight > height && targetSize > 1f) {
            targetSize *= height / blockHeight;
        }
        return Math.max(1f, targetSize);
    }

    /**
     * Width per column on one side, or 0 when it has no lines or the number leaves no room.
     */
    private float computeGap(float start, float end, int count) {
        if (count <= 0 || end <= start) {
            return 0f;
        }
        return (end - start) / count;
    }

    private void drawColumn(Canvas canvas, List<String> lines,
            float left, float right, float centerY,
            float fixedTextSize) {
        int count = lines.size();
        if (count == 0) {
            return;
        }
        float gap = right - left;
        // Sides 4px wide or less are skipped.
        if (gap <= 4f) {
            return;
        }
        float columnWidth = gap / count;
        // The size must be set here, because computeTextSize leaves the paint at whatever size
        // singleLineHeight last measured.
        textPaint.setTextSize(fixedTextSize);
        for (int i = 0; i < count; i++) {
            float x = right - i * columnWidth - columnWidth / 2f;
            drawVerticalText(canvas, lines.get(i), x, centerY);
        }
    }

    /**
     * Each character gets a slot one line height tall and is centred in it, and the whole block is
     * centred on centerY.
     */
    private void drawVerticalText(Canvas canvas, String text, float x, float centerY) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float glyphHeight = Math.max(1f, metrics.descent - metrics.ascent);
        float lineHeight = singleLineHeight(textPaint.getTextSize());
        float blockHeight = textBlockHeight(textPaint.getTextSize(), text.length());
        float top = centerY - blockHeight / 2f;
        for (int i = 0; i < text.length(); i++) {
            float slotTop = top + i * lineHeight + (lineHeight - glyphHeight) / 2f;
            // slotTop minus ascent puts the top of the glyph box at slotTop.
            canvas.drawText(String.valueOf(text.charAt(i)), x, slotTop - metrics.ascent, textPaint);
        }
    }

    private float textBlockHeight(float textSize, int charCount) {
        float lineHeight = singleLineHeight(textSize);
        // Zero or one character still counts as one line height.
        return charCount <= 1 ? lineHeight : lineHeight * charCount;
    }

    /**
     * Sets textPaint's size, at least 1px, as a side effect of measuring.
     */
    private float singleLineHeight(float textSize) {
        textPaint.setTextSize(Math.max(1f, textSize));
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float fontHeight = metrics.descent - metrics.ascent;
        return Math.max(fontHeight, textSize * LINE_SPACING_RATIO);
    }

    /**
     * Null or empty input gives an empty list; e.g. "春眠不觉晓，处处闻啼鸟。" gives two lines.
     */
    static List<String> splitVerse(@Nullable String verse) {
        List<String> lines = new ArrayList<>();
        if (TextUtils.isEmpty(verse)) {
            return lines;
        }
        for (String part : SPLIT_PATTERN.split(verse.trim())) {
            if (part == null) {
                continue;
            }
            // Strips punctuation left inside a piece, such as quotes, brackets, dashes and
            // ellipses, and drops pieces that end up empty.
            String cleaned = part.replaceAll("[\\p{Punct}，。！？；、：“”‘’（）()《》〈〉【】…—·\\s]", "");
            if (!cleaned.isEmpty()) {
                lines.add(cleaned);
            }
        }
        return lines;
    }
}
