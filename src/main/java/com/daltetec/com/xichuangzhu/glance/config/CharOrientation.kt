/*
 * Text helpers for vertical layout: they strip whitespace, put one character per line, and test a
 * character against a fixed punctuation set.
 */
package com.daltetec.com.xichuangzhu.glance.config

/** 竖排文字的字符处理：去空白、逐字换行、判断标点。 */
object CharOrientation {

    private const val PUNCTUATION = "，。、；：？！…—·「」『』（）《》〈〉“”‘’,.;:?!()\"'"

    @JvmStatic
    fun removeWhitespace(text: CharSequence): String =
        text.filterNot { it.isWhitespace() }.toString()

    /** 每个字占一行，原有换行保留为一个空行。 */
    @JvmStatic
    fun toVerticalText(text: CharSequence): CharSequence {
        val out = StringBuilder()
        for (c in text) {
            if (c == '\n') {
                out.append('\n')
            } else if (!c.isWhitespace()) {
                // A newline goes in only between characters, so "春眠\n不觉" becomes "春\n眠\n\n不\n觉"
                // with no leading newline.
                if (out.isNotEmpty()) out.append('\n')
                out.append(c)
            }
        }
        return out.toString()
    }

    @JvmStatic
    fun isPunctuation(c: Char): Boolean = PUNCTUATION.indexOf(c) >= 0
}
