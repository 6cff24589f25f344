package com.fenrerex.reader.utils;

import android.content.Context;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text of the reader: the app's text mode (simplified/traditional), paragraph indent, dates.
 */
public class TextFormatUtils {
    private static final char FULL_WIDTH_SPACE = '\u3000';

    /** Puts {@code text} into the app's text mode (traditional in mode "2", else unchanged). */
    public static String format(String text, Context context) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return ChineseConverter.getInstance().convert(text);
    }

    /** Turns the half-width spaces that open a paragraph into full-width ones, so the indent is two characters wide. */
    public static String indentText(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i < sb.length() && sb.charAt(i) == ' '; i++) {
            sb.setCharAt(i, FULL_WIDTH_SPACE);
        }
        return sb.toString();
    }

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
