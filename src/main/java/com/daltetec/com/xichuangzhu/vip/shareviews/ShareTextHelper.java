/*
 * Styles FontTextViews as one-character-wide vertical text and builds single-view layouts from
 * them, with a plain path and a poetry-typeface path that both go through applyText. In the poetry
 * path, each punctuation character is wrapped in CenteredCharSpan, which draws it centered in a
 * fixed-width slot using cached glyph ink bounds. setMiddleDot uses the same span for a lone
 * middle dot. The bounds cache and its scratch Rect are static and shared by all callers, and
 * pixel conversions delegate to ScreenUtils.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.glance.config.CharOrientation;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.FontTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared text-layout helpers for poetry/quote share views.
 */
public final class ShareTextHelper {

    /**
     * Replaces each spanned character with a slot as wide as a fixed reference glyph and draws the
     * character centered in that slot, so narrow punctuation sits in the middle of the column
     * rather than at its edge.
     */
    private static final class CenteredCharSpan extends ReplacementSpan {
        @Override
        public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, @NonNull Paint paint) {
            String glyph = text.subSequence(start, end).toString();
            float slotWidth = Math.max(1f, paint.measureText("\u56fd"));
            float availableHeight = Math.max(1f, bottom - top);
            // The bounds are [left, top, width, height] of the glyph's ink, relative to its origin
            // and baseline.
            int[] metrics = getTextBounds(paint, glyph);
            // The Paint is shared with the rest of the text, so its alignment is saved here and
            // restored at the end.
            Paint.Align originalAlign = paint.getTextAlign();
            paint.setTextAlign(Paint.Align.LEFT);
            if (metrics[2] > 0 && metrics[3] > 0) {
                // Positions by the ink bounds rather than the advance. A 10 px wide glyph with
                // left 2 in a 40 px slot is drawn at x + 13, putting its ink from x + 15 to x +
                // 25. Likewise, a 10 px tall glyph with top -30 in a 50 px line starting at 0 gets
                // baseline 50, with ink from 20 to 30.
                float finalX = x + (slotWidth - metrics[2]) / 2f - metrics[0];
                float finalY = top + (availableHeight - metrics[3]) / 2f - metrics[1];
                canvas.drawText(glyph, finalX, finalY, paint);
            } else {
                paint.setTextAlign(Paint.Align.CENTER);
                float finalY = top + availableHeight / 2f - (paint.ascent() + paint.descent()) / 2f;
                canvas.drawText(glyph, x + slotWidth / 2f, finalY, paint);
            }
            paint.setTextAlign(originalAlign);
        }

        @Override
        public int getSize(@NonNull Paint paint, CharSequence text, int start, int end,
                           @Nullable Paint.FontMetricsInt fm) {
            // fm is null when only the width is wanted. When fm is present, the paint's own
            // metrics are copied so a spanned character does not change the line height.
            if (fm != null) {
                Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
                fm.ascent = metrics.ascent;
                fm.descent = metrics.descent;
                fm.top = metrics.top;
                fm.bottom = metrics.bottom;
                fm.leading = metrics.leading;
            }
            // Every spanned character reports the same width: the reference glyph's rounded width,
            // at least 1.
            return Math.max(1, Math.round(paint.measureText("\u56fd")));
        }
    }

    /**
     * Cache for text-bounds computations, keyed by (text, textSize, typefaceHash) combined into a long.
     */
    private static final Map<Long, int[]> sBoundsCache = new HashMap<>();
    /** Reusable Rect for text-bounds measurement. */
    private static final Rect sTmpBounds = new Rect();

    private ShareTextHelper() {
    }

    /**
     * Returns cached-or-fresh text bounds [left, top, width, height].
     * Uses Paint#getTextBounds, cached per (text, textSize, typeface).
     */
    static int[] getTextBounds(Paint paint, String text) {
        // The returned array may be the cached instance, so callers must not modify it.
        return computeTextBounds(paint, text);
    }

    /**
     * Vertical text with the default typeface.
     */
    public static void setPlainText(FontTextView quoteView,
                                    String text,
                                    float textSizePx,
                                    int textColor,
                                    int lineSpacingPx) {
        applyText(quoteView, text, textSizePx, textColor, lineSpacingPx, false);
    }

    private static void applyText(FontTextView quoteView,
                                  String text,
                                  float textSizePx,
                                  int textColor,
                                  int lineSpacingPx,
                                  boolean usePoetrySerif) {
        // Font padding is dropped so measured heights leave out the extra top and bottom padding.
        quoteView.setIncludeFontPadding(false);
        quoteView.setTextColor(textColor);
        quoteView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        if (usePoetrySerif) {
            quoteView.setPoetryShareTypeface();
        } else {
            quoteView.setTypeface();
        }
        // Making the view one em wide makes it wrap after each character, which stacks the text as
        // a single column.
        quoteView.setEms(1);
        quoteView.setGravity(Gravity.CENTER_HORIZONTAL);
        quoteView.setLineSpacing(lineSpacingPx, 1.0f);
        // Styling is applied before this check, so empty text still leaves the view fully
        // configured.
        if (TextUtils.isEmpty(text)) {
            quoteView.setText("");
            return;
        }
        CharSequence displayText = CharOrientation.toVerticalText(text);
        quoteView.setText(usePoetrySerif ? spanCharacters(displayText) : displayText);
    }

    /**
     * Vertical text with the poetry share typeface; punctuation is centered per character.
     */
    public static void setPoetryText(FontTextView quoteView,
                                     String text,
                                     float textSizePx,
                                     int textColor,
                                     int lineSpacingPx) {
        applyText(quoteView, text, textSizePx, textColor, lineSpacingPx, true);
    }

    /**
     * A null view is ignored, and a null typeface keeps the view's current one. Margins are set
     * only when the view already carries LinearLayout.LayoutParams. A 30 px slot gives 15 px above
     * and below, and a negative slot gives 0.
     */
    public static void setMiddleDot(TextView dotView,
                                    float textSizePx,
                                    int textColor,
                                    int slotHeightPx,
                                    @Nullable Typeface typeface) {
        if (dotView == null) {
            return;
        }
        dotView.setIncludeFontPadding(false);
        dotView.setTextColor(textColor);
        dotView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        if (typeface != null) {
            dotView.setTypeface(typeface);
        }
        dotView.setGravity(Gravity.CENTER);
        SpannableStringBuilder dotText = new SpannableStringBuilder("\u00b7");
        dotText.setSpan(new CenteredCharSpan(), 0, 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        dotView.setText(dotText);

        ViewGroup.LayoutParams layoutParams = dotView.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            int half = Math.max(0, slotHeightPx / 2);
            params.topMargin = half;
            params.bottomMargin = half;
            params.gravity = Gravity.CENTER_HORIZONTAL;
            dotView.setLayoutParams(params);
        }
    }

    private static CharSequence spanCharacters(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char current = builder.charAt(i);
            // Newlines are skipped so line breaks keep working; only punctuation gets a span.
            if (current != '\n' && CharOrientation.isPunctuation(current)) {
                builder.setSpan(new CenteredCharSpan(), i, i + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    public static FontTextView createPlainTextView(Context context,
                                                   String text,
                                                   float textSizePx,
                                                   int textColor,
                                                   int lineSpacingPx) {
        FontTextView quoteView = new FontTextView(context);
        setPlainText(quoteView, text, textSizePx, textColor, lineSpacingPx);
        return quoteView;
    }

    public static FontTextView createPoetryTextView(Context context,
                                                    String text,
                                                    float textSizePx,
                                                    int textColor,
                                                    int lineSpacingPx) {
        FontTextView quoteView = new FontTextView(context);
        setPoetryText(quoteView, text, textSizePx, textColor, lineSpacingPx);
        return quoteView;
    }

    public static void fillPlainLayout(LinearLayout layout,
                                       String text,
                                       float textSizePx,
                                       int textColor,
                                       int lineSpacingPx) {
        // The layout is cleared before the empty check, so empty text leaves it with no children.
        layout.removeAllViews();
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        if (TextUtils.isEmpty(text)) {
            return;
        }

        FontTextView quoteView = createPlainTextView(layout.getContext(), text, textSizePx, textColor, lineSpacingPx);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout.addView(quoteView, params);
    }

    /** Internal cache-backed implementation. Uses Paint#getTextBounds; cached per (text, textSize, typeface). */
    private static int[] computeTextBounds(Paint paint, String text) {
        Typeface tf = paint.getTypeface();
        // The typeface's identity hash goes in the upper 32 bits and is XORed with a mix of the
        // text-size bits and the text's hash. The typeface is matched by instance, not by style.
        long key = ((long) (tf == null ? 0 : System.identityHashCode(tf)) << 32)
                ^ (Float.floatToIntBits(paint.getTextSize()) * 31L + text.hashCode());
        int[] cached = sBoundsCache.get(key);
        if (cached != null) return cached;

        int n = text.length();
        int[] result = new int[4];
        Rect r = sTmpBounds;
        paint.getTextBounds(text, 0, n, r);
        result[0] = r.left;
        result[1] = r.top;
        // The values are copied out because the scratch Rect is reused on the next call.
        result[2] = r.width();
        result[3] = r.height();

        // The whole cache is dropped once it holds more than 128 entries, so it holds at most 129
        // before the next insert clears it.
        if (sBoundsCache.size() > 128) {
            sBoundsCache.clear();
        }
        sBoundsCache.put(key, result);
        return result;
    }

    /**
     * Rounded, non-negative variant of ScreenUtils#phoneScalePx.
     */
    public static int toPixelsRounded(Context context, float simulatorDp) {
        return Math.max(0, Math.round(ScreenUtils.phoneScalePx(context, simulatorDp)));
    }

    /**
     * Delegates to ScreenUtils#minSideScaledPx.
     */
    public static int toPixels(Context context, float simulatorDp) {
        return ScreenUtils.minSideScaledPx(context, simulatorDp);
    }
}
