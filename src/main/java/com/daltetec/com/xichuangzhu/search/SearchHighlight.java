/*
 * Builds Spannables that colour every case-insensitive, non-overlapping occurrence of a query in a
 * text. mark applies a foreground colour and markBackground a background colour, and otherwise the
 * two methods run the same scan loop.
 */
package com.daltetec.com.xichuangzhu.search;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * 按查询词为文本中所有命中处着色（前景色或背景色），忽略大小写。
 */
public final class SearchHighlight {

    private SearchHighlight() {}

    public static Spannable mark(String text, String query, int color) {
        // A null text yields an empty Spannable instead of failing, and an empty query or text
        // returns the text unstyled.
        SpannableString out = new SpannableString(text != null ? text : "");
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(text)) {
            return out;
        }
        int start = 0;
        // Both strings are lowercased with Locale.ROOT so matching ignores case, and the indices
        // found in the lowercased copy are applied directly to the original text.
        String lower = text.toLowerCase(Locale.ROOT);
        String qLower = query.toLowerCase(Locale.ROOT);
        while (start < lower.length()) {
            int idx = lower.indexOf(qLower, start);
            if (idx < 0) {
                break;
            }
            out.setSpan(new ForegroundColorSpan(color), idx, idx + qLower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resuming right after each match keeps hits from overlapping: for text "aaaa" and
            // query "aa", spans cover 0–2 and 2–4 but never 1–3.
            start = idx + qLower.length();
        }
        return out;
    }

    public static Spannable markBackground(String text, String query, int color) {
        SpannableString out = new SpannableString(text != null ? text : "");
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(text)) {
            return out;
        }
        int start = 0;
        String lower = text.toLowerCase(Locale.ROOT);
        String qLower = query.toLowerCase(Locale.ROOT);
        while (start < lower.length()) {
            int idx = lower.indexOf(qLower, start);
            if (idx < 0) {
                break;
            }
            out.setSpan(new BackgroundColorSpan(color), idx, idx + qLower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = idx + qLower.length();
        }
        return out;
    }

}
