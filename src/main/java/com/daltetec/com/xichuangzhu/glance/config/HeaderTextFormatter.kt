/*
 * Formats the card's header date as the given month and day. It can add the lunar date that ICU's
 * ChineseCalendar gives for that day in the current year.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.icu.util.ChineseCalendar
import java.util.Calendar

/** 卡片首行的日期文字：公历「M月d日」，打开农历时后接农历日期。 */
object HeaderTextFormatter {

    private val LUNAR_MONTHS = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    private val DIGITS = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")

    /** 今年的 [month] 月 [day] 日（月份 1–12）。 */
    fun formatLeadingLine(showLunar: Boolean, month: Int, day: Int): String {
        val solar = "${month}月${day}日"
        return if (showLunar) "$solar  ${lunarText(month, day)}" else solar
    }

    /** 没有别的副标题时显示今天的日期。 */
    fun defaultSubtitle(): String {
        val now = Calendar.getInstance()
        return formatLeadingLine(false, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
    }

    private fun lunarText(month: Int, day: Int): String {
        val cal = Calendar.getInstance()
        // Only the month and day are replaced, and the year and time stay as now, so the lunar
        // date is always for this year.
        cal.set(Calendar.MONTH, month - 1)
        cal.set(Calendar.DAY_OF_MONTH, day)
        val lunar = ChineseCalendar(cal.time)
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        // ChineseCalendar.MONTH is zero-based, so it indexes LUNAR_MONTHS directly.
        return "农历$leap${LUNAR_MONTHS[lunar.get(ChineseCalendar.MONTH)]}月${dayName(lunar.get(ChineseCalendar.DAY_OF_MONTH))}"
    }

    /**
     * Day 10 gives 初十, 15 gives 十五 and 21 gives 廿一; values below 1 would index outside DIGITS.
     */
    private fun dayName(d: Int): String = when {
        d <= 10 -> "初" + DIGITS[d - 1]
        d < 20 -> "十" + DIGITS[d - 11]
        d == 20 -> "二十"
        d < 30 -> "廿" + DIGITS[d - 21]
        else -> "三十"
    }
}
