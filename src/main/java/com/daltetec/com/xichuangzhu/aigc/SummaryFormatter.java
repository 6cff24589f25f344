/*
 * Normalises AI reading-guide text so that headings stand apart as paragraphs.
 */
package com.daltetec.com.xichuangzhu.aigc;

/**
 * 整理 AI 导读（书籍大纲）的文本。
 */
final class SummaryFormatter {

    private SummaryFormatter() {}

    /** 按段落整理：统一换行，标题（# 开头或“一、”式编号）前空一行，多余空行合并，首尾空白去掉。null 返回 ""。 */
    static final class Sections {

        private Sections() {}

        static String format(String text) {
            if (text == null) {
                return "";
            }
            String s = text.replace("\r\n", "\n").replace('\r', '\n');
            // Adds a blank line before a Markdown heading only when the previous line has text,
            // e.g. "x\n## y" becomes "x\n\n## y".
            s = s.replaceAll("(?m)([^\\n])\\n(#{1,6} )", "$1\n\n$2");
            s = s.replaceAll("(?m)([^\\n])\\n([一二三四五六七八九十]+、)", "$1\n\n$2");
            // Collapses three or more newlines to exactly two.
            s = s.replaceAll("\\n{3,}", "\n\n");
            return s.trim();
        }
    }
}
