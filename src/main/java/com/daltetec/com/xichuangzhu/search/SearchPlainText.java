/*
 * Turns stored book content into plain display text; that content may be a JSON array of paragraph
 * objects or loose text. It also cuts a snippet around the first case-insensitive hit of a query.
 * snippet builds on readable, and both readable and firstMatchingBookShortContent rely on
 * bookShortContents to pull one text from each array element.
 */
package com.daltetec.com.xichuangzhu.search;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** 搜索展示用纯文本：书籍字段解析与摘要截取。 */
final class SearchPlainText {
    /** 摘要上下文窗口：精准匹配时左右各保留这么多字符。 */
    private static final int WINDOW = 60;

    private SearchPlainText() {}

    /**
     * Keys are tried in this order, and the first non-blank value in each object wins, so an
     * object holding both content and text contributes only content.
     */
    private static final String[] TEXT_KEYS = {"content", "shortContent", "text", "body"};

    /**
     * Elements that are not objects are skipped. Any exception, including input that is not a JSON
     * array, ends parsing and returns whatever was collected so far, often an empty list.
     */
    private static List<String> bookShortContents(String json) {
        List<String> out = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json.trim());
            for (int i = 0; i < arr.length(); i++) {
                Object o = arr.opt(i);
                if (!(o instanceof JSONObject)) {
                    continue;
                }
                JSONObject o2 = (JSONObject) o;
                for (String k : TEXT_KEYS) {
                    String v = o2.optString(k, "").trim();
                    if (!v.isEmpty()) {
                        out.add(v);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    /** 在 shortContents JSON 里找到首条包含 query 的段落原文。 */
    static String firstMatchingBookShortContent(String json, String query) {
        // Returns null for empty or null inputs, and also when no paragraph contains the query.
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(query)) {
            return null;
        }
        String lowerQ = query.toLowerCase(Locale.ROOT);
        for (String line : bookShortContents(json)) {
            if (line.toLowerCase(Locale.ROOT).contains(lowerQ)) {
                return line;
            }
        }
        return null;
    }

    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String t : lines) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(t);
        }
        return sb.toString();
    }

    static String readable(String raw) {
        if (raw == null) {
            return "";
        }
        String t = raw.trim();
        if (t.isEmpty()) {
            return "";
        }
        // Only input starting with "[" is tried as JSON; if that yields no texts, the input falls
        // through to the character cleanup below.
        if (t.startsWith("[")) {
            List<String> lines = bookShortContents(t);
            if (!lines.isEmpty()) {
                return join(lines).replaceAll("\\s+", " ").trim();
            }
        }
        // Brackets, braces, double quotes and backslashes become spaces, and whitespace runs
        // collapse, so {"a"} ends up as a.
        return t.replaceAll("[\\[\\]{}\"\\\\]", " ").replaceAll("\\s+", " ").trim();
    }

    /**
     * 截取正文摘要：有 query 时取命中点前后 {@link #WINDOW} 字符；无 query 时截前 120 字。
     */
    static String snippet(String content, String query) {
        String txt = readable(content);
        if (TextUtils.isEmpty(txt)) {
            return "";
        }
        if (TextUtils.isEmpty(query)) {
            // Without a query, text longer than 120 characters is cut to its first 120 characters
            // plus an ellipsis.
            return txt.length() <= 120 ? txt : txt.substring(0, 120) + "…";
        }
        String lower = txt.toLowerCase(Locale.ROOT);
        String qLower = query.toLowerCase(Locale.ROOT);
        int idx = lower.indexOf(qLower);
        if (idx < 0) {
            // A query that does not appear in the cleaned text falls back to the same leading cut
            // used when there is no query.
            return txt.length() <= 120 ? txt : txt.substring(0, 120) + "…";
        }
        // Take a 2-character hit at index 100 in a 300-character text: s = 40 and e = 162, so both
        // ends get an ellipsis. A hit at index 10 instead gives s = 0 and no leading ellipsis.
        int s = Math.max(0, idx - WINDOW);
        int e = Math.min(txt.length(), idx + qLower.length() + WINDOW);
        String part = txt.substring(s, e);
        if (s > 0) {
            part = "…" + part;
        }
        if (e < txt.length()) {
            part = part + "…";
        }
        return part;
    }

}
