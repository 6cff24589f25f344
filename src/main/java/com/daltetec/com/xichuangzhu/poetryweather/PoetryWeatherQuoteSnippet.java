/*
 * Holds one serializable poetry quote attached to a weather snapshot: its text, dynasty, author,
 * matched keyword and work identifiers. Two methods derive display text from these fields. One
 * joins dynasty and author into a source line. The other splits the content at punctuation into at
 * most two preview lines.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PoetryWeatherQuoteSnippet implements Serializable {
    public String content;
    public String dynasty;
    public String author;
    public String matchedKeyword;
    public Integer workId;
    public String workTitle;
    public int quoteId;

    /**
     * Both parts give "dynasty · author". With only one part, that part is returned alone, and
     * with neither, the result is "".
     */
    public String getSourceLine() {
        if (!TextUtils.isEmpty(dynasty) && !TextUtils.isEmpty(author)) {
            return dynasty + " · " + author;
        }
        if (!TextUtils.isEmpty(author)) {
            return author;
        }
        if (!TextUtils.isEmpty(dynasty)) {
            return dynasty;
        }
        return "";
    }

    /**
     * 取前两句（按中英文标点切分）；没有可切分的句子时返回原文。
     */
    public List<String> getPreviewLines() {
        List<String> lines = new ArrayList<>();
        String text = content != null ? content : "";
        StringBuilder current = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Each listed Chinese or ASCII separator ends a piece and is itself dropped. Blank
            // pieces, as between "。" and "，", are skipped. For example, "床前明月光，疑是地上霜。举头望明月" gives
            // "床前明月光" and "疑是地上霜".
            if ("，。；？！、,.;?!".indexOf(ch) >= 0) {
                String part = current.toString().trim();
                if (!part.isEmpty()) {
                    lines.add(part);
                }
                current.setLength(0);
                continue;
            }
            current.append(ch);
        }
        String tail = current.toString().trim();
        if (!tail.isEmpty()) {
            lines.add(tail);
        }
        if (lines.size() >= 2) {
            // subList returns a view backed by the full list of pieces, not a separate copy.
            return lines.subList(0, 2);
        }
        if (!lines.isEmpty()) {
            return lines;
        }
        // This is reached only when there is no non-blank piece, as with "，。" or empty content.
        // The untouched text is returned as one line, and it is "" when content is null.
        List<String> fallback = new ArrayList<>();
        fallback.add(text);
        return fallback;
    }
}
