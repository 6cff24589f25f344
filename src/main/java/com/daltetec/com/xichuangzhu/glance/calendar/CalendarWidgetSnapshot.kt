/*
 * Immutable snapshot of what one daily-verse calendar widget shows; EMPTY is used before any real
 * data exists.
 */
package com.daltetec.com.xichuangzhu.glance.calendar

/**
 * 每日一句日历小组件快照。
 */
data class CalendarWidgetSnapshot(
    val dateLabel: String,
    val verse: String,
    val authorLine: String,
    val statusHint: String,
    val workId: Int,
    val updatedAt: Long,
    val textColor: Int = 0,
    val bgMode: Int = 0,
    val textSizeSp: Float = 16f,
    val source: String = "app_sync",
) {
    companion object {
        /**
         * Placeholder marked with source "placeholder", with zero workId and updatedAt; colour,
         * background and text size keep the constructor defaults.
         */
        val EMPTY = CalendarWidgetSnapshot(
            dateLabel = "今日",
            verse = "今日日赏准备中",
            authorLine = "",
            statusHint = "",
            workId = 0,
            updatedAt = 0L,
            source = "placeholder",
        )
    }
}
