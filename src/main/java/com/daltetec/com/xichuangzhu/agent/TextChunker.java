/*
 * Prepares reply text for speech by removing markup and cutting it into pieces, capped either at
 * 900 UTF-8 bytes or at a character count. Both splitters repeatedly take a prefix, preferring to
 * end right after the last sentence-ending mark inside the limit. They trim that prefix and
 * continue with the trimmed rest.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class TextChunker {
    private static final int MAX_CHUNK_BYTES = 900;
    /**
     * Full-width and ASCII sentence-ending marks plus newline; a cut is placed just after one of
     * these.
     */
    private static final String SENTENCE_TERMINATORS = "\u3002\uff01\uff1f\uff1b.!?;\n";

    private TextChunker() {}

    public static String stripMarkdown(String text) {
        if (TextUtils.isEmpty(text)) return "";
        String result = text;
        // Full-width parenthesised asides go first, e.g. "a（note）b" becomes "ab". Then come
        // heading markers at line starts and every emphasis or code mark, including any
        // underscore, and last links reduced to their label, so "[x](y)" becomes "x".
        result = result.replaceAll("（[^）]*）", "");
        result = result.replaceAll("(?m)^#{1,6}\\s*", "");
        result = result.replaceAll("\\*\\*|__|\\*|_|`", "");
        result = result.replaceAll("\\[([^\\]]+)\\]\\([^)]+\\)", "$1");
        return result.trim();
    }

    public static List<String> splitChunks(String text) {
        List<String> chunks = new ArrayList<>();
        if (TextUtils.isEmpty(text)) return chunks;

        String remaining = text;
        while (!remaining.isEmpty()) {
            // If the whole text fits at once, it is returned untrimmed.
            if (utf8ByteLength(remaining) <= MAX_CHUNK_BYTES) {
                chunks.add(remaining);
                break;
            }
            int endIndex = findSplitIndex(remaining);
            String chunk = remaining.substring(0, endIndex).trim();
            if (!chunk.isEmpty()) chunks.add(chunk);
            remaining = remaining.substring(endIndex).trim();
        }
        return chunks;
    }

    /**
     * 按字符长度切块（不限制 UTF-8 字节数），优先在句末标点处断开。
     */
    public static List<String> splitByLength(String text, int maxLen) {
        List<String> chunks = new ArrayList<>();
        if (TextUtils.isEmpty(text) || maxLen <= 0) return chunks;
        String remaining = text;
        while (!remaining.isEmpty()) {
            if (remaining.length() <= maxLen) {
                chunks.add(remaining);
                break;
            }
            int cut = findBreakWithin(remaining, maxLen);
            String part = remaining.substring(0, cut).trim();
            if (!part.isEmpty()) chunks.add(part);
            remaining = remaining.substring(cut).trim();
        }
        return chunks;
    }

    private static int findBreakWithin(String text, int maxLen) {
        int limit = Math.min(text.length(), maxLen);
        int lastBreak = 0;
        for (int i = 0; i < limit; i++) {
            char c = text.charAt(i);
            if (SENTENCE_TERMINATORS.indexOf(c) >= 0) {
                lastBreak = i + 1;
            }
        }
        // With no mark inside the window, the cut falls at the limit: maxLen 5 on "ab. cdefg" cuts
        // at 3, just after ".", while "abcdefg" cuts at 5.
        return lastBreak > 0 ? lastBreak : limit;
    }

    private static int utf8ByteLength(String text) {
        int length = 0;
        for (int index = 0; index < text.length(); index += Character.charCount(text.codePointAt(index))) {
            length += byteCount(text.codePointAt(index));
        }
        return length;
    }

    // 单个码点按 UTF-8 编码所占字节数
    private static int byteCount(int codePoint) {
        if (codePoint <= 0x7F) return 1;
        if (codePoint <= 0x7FF) return 2;
        if (codePoint <= 0xFFFF) return 3;
        return 4;
    }

    // 在不超过 MAX_CHUNK_BYTES 字节的前提下，优先返回最后一个句末标点之后的位置
    private static int findSplitIndex(String text) {
        int bytes = 0;
        int lastBreak = 0;
        int index = 0;
        while (index < text.length()) {
            int codePoint = text.codePointAt(index);
            int charCount = Character.charCount(codePoint);
            bytes += byteCount(codePoint);
            if (bytes > MAX_CHUNK_BYTES) {
                // Example: 400 CJK characters at 3 bytes each pass 900 at the 301st, so with no
                // mark the cut is index 300, which is 900 bytes. A sentence mark ending at index
                // 100 makes the cut 100 instead. The result is always positive because more than
                // 900 bytes need many code points, so the caller's loop advances.
                return lastBreak > 0 ? lastBreak : index;
            }
            index += charCount;
            // index - 1 is the last UTF-16 unit of the code point just counted; every terminator
            // is a single unit.
            char terminator = text.charAt(index - 1);
            if (SENTENCE_TERMINATORS.indexOf(terminator) >= 0) {
                lastBreak = index;
            }
        }
        return text.length();
    }
}
