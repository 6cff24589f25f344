/*
 * Displays text with adjustable gaps: the view stores the caller's text and shows a derived copy
 * that puts a non-breaking space between each pair of characters and scales those spaces
 * horizontally. Each call to setText or setLetterSpacing rebuilds the displayed copy, while
 * getText and getLetterSpacing return the stored values.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义字间距
 */
public class LetterSpacingTextView extends TextView {
    /**
     * Holds the unspaced text as last passed to setText; getText returns this rather than the
     * displayed copy.
     */
    private CharSequence text = "";
    private float letterSpacing = DefaultSpacing.DEFAULT_LETTER_SPACING;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public float getLetterSpacing() {
        return this.letterSpacing;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        applySpacing();
    }

    private void applySpacing() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            builder.append(text.charAt(i));
            if (i + 1 < text.length()) {
                builder.append("\u00A0");
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());
        // A single character has no inserted space, so there is nothing to scale.
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i += 2) {
                // The odd indices are the inserted spaces; with spacing 0, "春风" becomes "春",
                // space, "风", and the space at index 1 is scaled to (0 + 1) / 10 = 0.1 of its
                // width.
                finalText.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, TextView.BufferType.SPANNABLE);
    }

    public class DefaultSpacing {
        public static final float DEFAULT_LETTER_SPACING = 0.0f;
    }
}
