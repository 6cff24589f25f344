/*
 * Immutable description of what one quote widget shows, including its styling, with defaults for
 * the styling fields. The source field records which path produced it.
 */
package com.daltetec.com.xichuangzhu.glance.core

data class QuoteWidgetSnapshot(
    val quote: String,
    val authorLine: String,
    val workId: Int,
    val reviewId: Int,
    val updatedAt: Long,
    val textColor: Int = 0,
    val bgMode: Int = 0,
    val textSizeSp: Float = 16f,
    val source: String = "app_sync"
) {
    companion object {
        /**
         * A single shared instance with zero ids, zero updatedAt and default styling; immutability
         * lets every caller receive it.
         */
        private val PLACEHOLDER = QuoteWidgetSnapshot(
            quote = "何当共剪西窗烛，却话巴山夜雨时。",
            authorLine = "唐 · 李商隐",
            workId = 0,
            reviewId = 0,
            updatedAt = 0L,
            source = "placeholder"
        )

        fun placeholder(): QuoteWidgetSnapshot {
            return PLACEHOLDER
        }
    }
}
