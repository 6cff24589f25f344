package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

/**
 * Checks a recited poem against its text: compareText marks each recited character right ('1')
 * or wrong ('0'), formatPoem shows the wrong ones in red and the title in bold.
 */
public class PoemUtils {
    public static final int WRONG_COLOR = Color.RED;

    /** The title as it is read aloud: without notes in brackets and without punctuation. */
    public static String toSpelling(String title) {
        if (title == null) {
            return "";
        }
        String s = title.replaceAll("[（(][^）)]*[）)]", "");
        return s.replaceAll("[\\p{P}\\s]", "");
    }

    /** One mark per character of recited: '1' where it matches the text at that place, else '0'. */
    public static String compareText(String recited, String fullText) {
        StringBuilder marks = new StringBuilder(recited.length());
        for (int i = 0; i < recited.length(); i++) {
            char c = recited.charAt(i);
            boolean right = Character.isWhitespace(c) || (fullText != null && i < fullText.length() && fullText.charAt(i) == c);
            marks.append(right ? '1' : '0');
        }
        return marks.toString();
    }

    public static CharSequence formatPoem(String recited, String marks, int titleLength) {
        SpannableString text = new SpannableString(recited);
        if (titleLength > 0) {
            text.setSpan(new StyleSpan(Typeface.BOLD), 0, Math.min(titleLength, recited.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 0; i < recited.length() && i < marks.length(); i++) {
            if (marks.charAt(i) == '0') {
                text.setSpan(new ForegroundColorSpan(WRONG_COLOR), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return text;
    }
}
