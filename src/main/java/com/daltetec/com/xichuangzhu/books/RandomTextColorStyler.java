/*
 * Styles TextViews as pill-shaped colour chips using accent colours from the visible ColorTheme
 * palettes. Colours are dealt from a shuffled pool without repeats until it empties. The pool is
 * then refilled and reshuffled, and where possible the same colour is not dealt twice in a row
 * across a refill. Text is black or white, chosen from the chip colour's relative luminance.
 */
package com.daltetec.com.xichuangzhu.books;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RandomTextColorStyler {

    private final List<Integer> colorPool = new ArrayList<>();
    private int lastColor;
    private boolean hasLastColor;

    /**
     * Converts an 8-bit sRGB channel to linear light. For example, 10 gives 0.0392, which is at
     * most 0.03928, so the result is 0.0392/12.92 ≈ 0.0030; 255 gives 1.0.
     */
    private static double linearizeChannel(int color) {
        double channel = color / 255.0;
        if (channel <= 0.03928) {
            return channel / 12.92;
        }
        return Math.pow((channel + 0.055) / 1.055, 2.4);
    }

    private int nextColor() {
        if (colorPool.isEmpty()) {
            for (ColorTheme theme : ColorTheme.getVisiblePalettes()) {
                colorPool.add(theme.accent);
            }
            Collections.shuffle(colorPool);
            if (colorPool.isEmpty()) {
                // An empty palette returns a fallback grey without recording it. The pool stays
                // empty, so the next call tries again.
                return 0xFFAAAAAA;
            } else if (hasLastColor && colorPool.size() > 1 && colorPool.get(colorPool.size() - 1) == lastColor) {
                // If the previous colour would be dealt first from the new pool, it is swapped to
                // index 0, which is dealt last.
                Collections.swap(colorPool, colorPool.size() - 1, 0);
            }
        }

        int color = colorPool.remove(colorPool.size() - 1);
        lastColor = color;
        hasLastColor = true;
        return color;
    }

    private static int contrastTextColor(int color) {
        double luminance = 0.2126 * linearizeChannel(Color.red(color))
                + 0.7152 * linearizeChannel(Color.green(color))
                + 0.0722 * linearizeChannel(Color.blue(color));
        // For example, white (luminance 1.0) gets black text, and pure red (luminance 0.2126) gets
        // white text.
        return luminance >= 0.55 ? Color.BLACK : Color.WHITE;
    }

    public void applyRandomStyle(TextView textView) {
        styleTextView(textView, nextColor());
    }

    public void styleTextView(TextView textView, int color) {
        float density = textView.getResources().getDisplayMetrics().density;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                textView.getResources().getDimension(R.dimen.small_font_size));
        textView.setTextColor(contrastTextColor(color));
        textView.setIncludeFontPadding(false);
        textView.setGravity(Gravity.CENTER);
        // Padding of 12dp by 6dp is converted to pixels with the display density.
        int horizontalPadding = Math.round(12 * density);
        int verticalPadding = Math.round(6 * density);
        textView.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding);
        GradientDrawable background = new GradientDrawable();
        // A 100dp radius is clamped to half the chip's height, which gives fully rounded ends.
        background.setCornerRadius(100f * density);
        background.setColor(color);
        textView.setBackground(background);
    }

    public int randomColor() {
        return nextColor();
    }
}
