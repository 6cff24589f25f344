/*
 * Prepares poem text for vertical display. Whitespace is stripped so each remaining character is
 * one cell, brackets and quotes are swapped for vertical presentation forms, and the gap above
 * each cell is chosen from the brackets around it. spacingBefore uses isInsideOpenBracket, which
 * counts unclosed openers before an index. Both expect indices into a whitespace-free list such as
 * the one toCharacters returns.
 */
package com.daltetec.com.xichuangzhu.glance.config

object WidgetVerticalPoetryLayout {
    private val openBrackets: Set<Char> = setOf(
        '【', '「', '『', '〔', '［', '（', '(', '《', '〈'
    )

    private val closeBrackets: Set<Char> = setOf(
        '】', '」', '』', '〕', '］', '）', ')', '》', '〉'
    )

    private val brackets: Set<Char> = openBrackets + closeBrackets

    private val bracketPairs: Map<Char, Char> = mapOf(
        '【' to '】',
        '「' to '」',
        '『' to '』',
        '〔' to '〕',
        '［' to '］',
        '（' to '）',
        '(' to ')',
        '《' to '》',
        '〈' to '〉'
    )

    /**
     * These count as punctuation whatever their Unicode category. The set includes every vertical
     * form that verticalPunctuation produces, so converted text still classifies as punctuation.
     */
    private val emphasisMarks: Set<Char> = setOf(
        '·', '・', '•', '●', '～', '~', '—', '―', '…', '⋯',
        '︽', '︾', '︿', '﹀', '﹁', '﹂', '﹃', '﹄', '︵', '︶', '︻', '︼', '︷', '︸'
    )

    /**
     * Braces are converted here but are not in the bracket sets, so they never affect spacing.
     */
    private val verticalPunctuation: Map<Char, Char> = mapOf(
        '《' to '︽', '》' to '︾',
        '（' to '︵', '）' to '︶',
        '(' to '︵', ')' to '︶',
        '【' to '︻', '】' to '︼',
        '「' to '﹁', '」' to '﹂',
        '『' to '﹃', '』' to '﹄',
        '〈' to '︿', '〉' to '﹀',
        '{' to '︷', '}' to '︸',
        '｛' to '︷', '｝' to '︸'
    )

    /**
     * For example, normal 10 gives compact 6 and tight 4; neither result goes below 0.
     */
    fun compactSpacing(normal: Float): Float =
        (normal - 4f).coerceAtLeast(0f)

    fun tightSpacing(normal: Float): Float =
        (normal - 6f).coerceAtLeast(0f)

    @JvmStatic
    fun removeWhitespace(text: String): String =
        text
            .replace("\r\n", "")
            .replace("\n", "")
            .replace("\r", "")
            .filterNot { it.isWhitespace() }

    @JvmStatic
    fun toVertical(char: Char): Char = verticalPunctuation[char] ?: char

    @JvmStatic
    fun isBracket(char: Char): Boolean = char in brackets

    @JvmStatic
    fun isPunctuation(char: Char): Boolean {
        // Checked first because some marks, such as '~', fall in a symbol category rather than a
        // punctuation one.
        if (char in emphasisMarks) return true
        return when (Character.getType(char)) {
            Character.CONNECTOR_PUNCTUATION.toInt(),
            Character.DASH_PUNCTUATION.toInt(),
            Character.START_PUNCTUATION.toInt(),
            Character.END_PUNCTUATION.toInt(),
            Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
            Character.FINAL_QUOTE_PUNCTUATION.toInt(),
            Character.OTHER_PUNCTUATION.toInt() -> true
            else -> false
        }
    }

    @JvmStatic
    fun toCharacters(text: String): List<Char> = removeWhitespace(text).toList()

    @JvmStatic
    fun toVerticalText(text: String): String =
        removeWhitespace(text).map { toVertical(it) }.joinToString("\n")

    fun isInsideOpenBracket(characters: List<Char>, index: Int): Boolean {
        if (index < 0 || index >= characters.size) return false
        val current = characters[index]
        // Brackets never count as inside, so the cells next to an opener or closer are spaced by
        // the bracket rules in spacingBefore.
        if (current in openBrackets || current in closeBrackets) return false
        return countUnclosedBrackets(before = index, characters = characters) > 0
    }

    @JvmStatic
    fun spacingBefore(
        characters: List<Char>,
        index: Int,
        normalSpacing: Float
    ): Float {
        // The first cell has nothing above it, and out-of-range indices get no gap.
        if (index <= 0 || index >= characters.size) return 0f
        val previous = characters[index - 1]
        val current = characters[index]
        val compact = compactSpacing(normalSpacing)
        val tight = tightSpacing(normalSpacing)

        // Two neighbours both inside brackets get the tight gap. With normal 10, "《春晓》" gives 6
        // before 春, 4 before 晓 and 6 before the closer.
        if (isInsideOpenBracket(characters, index - 1) && isInsideOpenBracket(characters, index)) {
            return tight
        }
        if (previous in openBrackets && current !in closeBrackets) return compact
        if (current in closeBrackets && previous !in openBrackets) return compact
        if (current in openBrackets && previous !in closeBrackets) return compact
        if (previous in closeBrackets && current !in openBrackets) return compact
        // Reached for an empty pair such as "《》" and for text outside brackets, e.g. 10.
        return normalSpacing
    }

    private fun countUnclosedBrackets(before: Int, characters: List<Char>): Int {
        val stack = ArrayDeque<Char>()
        var depth = 0
        // Only counts matter: each opener adds one and each closer removes one, never going below
        // zero. So "》《春" gives depth 1 before 春.
        for (index in 0 until before) {
            val char = characters[index]
            when {
                char in openBrackets -> {
                    stack.addLast(char)
                    depth++
                }
                char in closeBrackets -> {
                    val opening = stack.removeLastOrNull()
                    val expected = opening?.let(bracketPairs::get)
                    if (opening != null && expected == char) {
                        depth = (depth - 1).coerceAtLeast(0)
                    } else {
                        depth = (depth - 1).coerceAtLeast(0)
                    }
                }
            }
        }
        return depth
    }
}
