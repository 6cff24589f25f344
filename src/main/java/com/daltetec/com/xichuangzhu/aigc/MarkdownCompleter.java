/*
 * Appends closing markers to Markdown text that stops partway through a construct. First,
 * scanFences checks whether a line-start backtick fence is still open at the end; if so, only a
 * newline and a fence of the same length are appended. Otherwise, closeInlineMarkers tracks inline
 * code, double asterisks, double underscores and single asterisks, and appends a closer for each
 * one left open. Every result is computed from the string alone, with no shared state.
 */
package com.daltetec.com.xichuangzhu.aigc;

/**
 * 为未闭合的 Markdown 代码块或行内标记补上结尾符号。
 */
public final class MarkdownCompleter {

    private MarkdownCompleter() {}

    /**
     * Result of scanFences: whether a fence is still open at the end, and the backtick count of
     * its opening line.
     */
    private static final class FenceState {

        int fenceLength = 3;
        boolean open;
    }

    /**
     * A fence is three or more backticks after optional spaces or tabs at the start of a line. A
     * fence closes only with a run at least as long as the one that opened it, so shorter runs
     * inside the block are plain content. Example: a line of four backticks plus js, a code line,
     * then a line of three backticks leaves the block open, and four backticks are appended.
     */
    private static FenceState scanFences(String src) {
        FenceState st = new FenceState();
        int len = src.length();
        int i = 0;
        boolean lineStart = true;
        while (i < len) {
            char ch = src.charAt(i);
            if (ch == '\n') {
                i++;
                lineStart = true;
                continue;
            }
            if (lineStart) {
                int start = i;
                while (start < len
                        && (src.charAt(start) == ' ' || src.charAt(start) == '\t')) {
                    start++;
                }
                if (start < len && src.charAt(start) == '`') {
                    int end = start;
                    while (end < len && src.charAt(end) == '`') {
                        end++;
                    }
                    int run = end - start;
                    if (run >= 3) {
                        if (!st.open) {
                            st.open = true;
                            st.fenceLength = run;
                            // 跳过开头围栏后的语言标记
                            i = end;
                            while (i < len && src.charAt(i) != '\n') {
                                i++;
                            }
                            lineStart = false;
                            continue;
                        } else if (run >= st.fenceLength) {
                            // lineStart is set false so backticks later on the closing line are
                            // not read as another fence.
                            st.open = false;
                            lineStart = false;
                            i = end;
                            continue;
                        }
                    }
                }
            }
            // Leading spaces and tabs keep the line-start state, so an indented fence is still
            // found; any other character ends it for the rest of the line.
            lineStart = lineStart && (ch == ' ' || ch == '\t');
            i++;
        }
        return st;
    }

    /**
     * Each marker toggles, and closers for markers left open are appended in fixed order. Triple
     * backticks open or close a fenced block, and markers inside it are not counted. A single '*'
     * toggles italics only when it is not part of "**" and is not a list bullet (a '*' at line
     * start followed by a space or tab). Single '_' is not tracked.
     */
    private static void closeInlineMarkers(String src, StringBuilder tail) {
        // Runs only when scanFences found no open fence.
        boolean inlineCode = false;
        boolean boldStar = false;
        boolean boldUsc = false;
        boolean italicStar = false;
        boolean inFence = false;
        int len = src.length();
        int i = 0;
        while (i < len) {
            char ch = src.charAt(i);
            // Here three backticks anywhere in the text toggle the fence, and the whole backtick
            // run is consumed. A single backtick outside a fence toggles inline code.
            if (ch == '`') {
                if (i + 2 < len && src.charAt(i + 1) == '`'
                        && src.charAt(i + 2) == '`') {
                    inFence = !inFence;
                    while (i < len && src.charAt(i) == '`') {
                        i++;
                    }
                    continue;
                }
                if (!inFence) {
                    inlineCode = !inlineCode;
                }
                i++;
                continue;
            }
            // Inside code, no other marker is counted.
            if (inlineCode || inFence) {
                i++;
                continue;
            }
            // Pairs are checked before single asterisks, so "**" never toggles italics, while
            // "***" toggles bold and then italics.
            if (ch == '*' && i + 1 < len && src.charAt(i + 1) == '*') {
                boldStar = !boldStar;
                i += 2;
                continue;
            }
            if (ch == '_' && i + 1 < len && src.charAt(i + 1) == '_') {
                boldUsc = !boldUsc;
                i += 2;
                continue;
            }
            if (ch == '*' && !(i + 1 < len
                    && (src.charAt(i + 1) == ' ' || src.charAt(i + 1) == '\t')
                    && atLineStart(src, i))) {
                italicStar = !italicStar;
            }
            i++;
        }
        // Closers are appended in this order: inline code, then bold, then italics. For example,
        // "**a *b" ends up with "***".
        if (inlineCode) {
            tail.append('`');
        }
        if (boldStar) {
            tail.append("**");
        }
        if (boldUsc) {
            tail.append("__");
        }
        if (italicStar) {
            tail.append('*');
        }
    }

    /**
     * True when only spaces or tabs lie between position i and the previous newline, or the start
     * of the string.
     */
    private static boolean atLineStart(String src, int i) {
        int j = i - 1;
        while (j >= 0 && (src.charAt(j) == ' ' || src.charAt(j) == '\t')) {
            j--;
        }
        return j < 0 || src.charAt(j) == '\n';
    }

    /**
     * When a fence is open, it is the only thing closed and inline markers are not counted. The
     * original string is returned when nothing needs to be appended.
     */
    private static String closeUnfinished(String src) {
        FenceState st = scanFences(src);
        StringBuilder tail = new StringBuilder();
        if (st.open) {
            tail.append('\n');
            for (int i = 0; i < st.fenceLength; i++) {
                tail.append('`');
            }
        } else {
            closeInlineMarkers(src, tail);
        }
        if (tail.length() == 0) {
            return src;
        }
        return src + tail;
    }

    /**
     * 未开启 Markdown 时原样返回文本。
     */
    public static String completeMarkdown(String src, boolean markdownOn) {
        // Null or empty input returns an empty string, whether or not Markdown is on.
        if (src == null || src.isEmpty()) {
            return "";
        }
        if (!markdownOn) {
            return src;
        }
        return closeUnfinished(src);
    }
}
