/*
 * Defines the hub's four card sizes in dp with their corner radius, and maps each widget style to
 * one of them. The companion answers per-style layout questions: capsule presence and margins,
 * paper tint, and whether a style is featured. stylesFor combines familyOf with the receiver
 * registry to list the styles of one size. scaledPixelSize turns a size into pixels that fit a
 * given width.
 */
package com.daltetec.com.xichuangzhu.glance.config

import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import kotlin.math.floor

enum class WidgetHubFamily(val widthDp: Float, val heightDp: Float, val radiusDp: Float) {
    SMALL(155f, 155f, 22f),
    COMPACT(155f, 116f, 22f),
    MEDIUM(329f, 155f, 22f),
    LARGE(329f, 345f, 22f),
    ;

    companion object {
        /** 长胶囊距容器右缘的额外内边距（dp） */
        const val SETTINGS_CAPSULE_MARGIN_END_DP: Int = 8

        /** 长胶囊距容器底缘的额外内边距（dp） */
        const val SETTINGS_CAPSULE_MARGIN_BOTTOM_DP: Int = 8

        /**
         * 底板阴影色：PG_L 单独取值，其余按是否为浅色纸面区分。
         */
        fun paperTint(style: WidgetStyleId, onLightPaper: Boolean): Int {
            if (style == WidgetStyleId.PG_L) {
                // PG_L：半透明白
                return 0x61FFFFFF.toInt()
            }
            // Hex literals above Int.MAX_VALUE are Long in Kotlin; toInt keeps the same 32-bit
            // ARGB pattern as a negative Int color.
            return if (onLightPaper) {
                0x993C3C43.toInt()
            } else {
                0x99FFFFFF.toInt()
            }
        }

        /** 样式所属的尺寸族，未列出的样式归为大尺寸。 */
        fun familyOf(style: WidgetStyleId): WidgetHubFamily =
            when (style) {
                WidgetStyleId.REC_S -> SMALL
                WidgetStyleId.REC_M -> MEDIUM
                WidgetStyleId.REC_L -> LARGE
                // Any style not named in these branches, such as PC_H_L, falls to LARGE through
                // else.
                WidgetStyleId.Q_S, WidgetStyleId.PC_H_S, WidgetStyleId.PG_S,
                WidgetStyleId.LS_CAT, WidgetStyleId.LS_DYN, WidgetStyleId.LS_AUTH, WidgetStyleId.LS_TERM,
                -> SMALL
                WidgetStyleId.Q_M, WidgetStyleId.PC_H_M, WidgetStyleId.PG_M,
                WidgetStyleId.BK_M, WidgetStyleId.BK_D,
                WidgetStyleId.AU_M, WidgetStyleId.AU_D,
                -> MEDIUM
                WidgetStyleId.PW_H_S, WidgetStyleId.W_COND, WidgetStyleId.W_DAYS,
                WidgetStyleId.W_METRICS, WidgetStyleId.W_SUMMARY, WidgetStyleId.W_SUN,
                -> SMALL
                WidgetStyleId.PW_H_M, WidgetStyleId.W_HOURLY, WidgetStyleId.W_FOUR,
                WidgetStyleId.W_HOURLY_CHARS, WidgetStyleId.W_LUNAR_STACK, WidgetStyleId.W_LUNAR_CORNERS,
                -> MEDIUM
                WidgetStyleId.BK_S, WidgetStyleId.AU_S -> SMALL
                WidgetStyleId.BK_SG, WidgetStyleId.AU_SG -> SMALL
                WidgetStyleId.BK_ST, WidgetStyleId.AU_ST -> SMALL
                else -> LARGE
            }

        /** 是否挂右下长胶囊。 */
        fun hasCapsuleStyle(style: WidgetStyleId): Boolean =
            when (style) {
                WidgetStyleId.PC_H_S, WidgetStyleId.PW_H_S, WidgetStyleId.P_C -> true
                else -> false
            }

        /** 右下长胶囊：距容器底、右内边距（dp）。 */
        fun capsuleMarginBottomDp(@Suppress("UNUSED_PARAMETER") style: WidgetStyleId): Int =
            SETTINGS_CAPSULE_MARGIN_BOTTOM_DP

        fun capsuleMarginEndDp(@Suppress("UNUSED_PARAMETER") style: WidgetStyleId): Int =
            SETTINGS_CAPSULE_MARGIN_END_DP

        /**
         * Keeps the declaration order of WidgetStyleId.entries, leaving out styles in the
         * recommend category and styles with no registered receiver class.
         */
        fun stylesFor(family: WidgetHubFamily): List<WidgetStyleId> =
            WidgetStyleId.entries
                .filter {
                    it.category != "recommend" &&
                        familyOf(it) == family &&
                        StyleWidgetRegistry.getReceiverClass(it) != null
                }

        fun isPcHeaderStyle(style: WidgetStyleId): Boolean =
            style == WidgetStyleId.PC_H_M || style == WidgetStyleId.PC_H_L

        /**
         * Every LARGE style is featured, plus both PC header styles checked here and the listed Q,
         * PG and PC_H_S styles.
         */
        fun isFeaturedStyle(style: WidgetStyleId): Boolean {
            return familyOf(style) == LARGE ||
                isPcHeaderStyle(style) ||
                style == WidgetStyleId.PG_M ||
                style == WidgetStyleId.Q_M ||
                style == WidgetStyleId.Q_S ||
                style == WidgetStyleId.PC_H_S ||
                style == WidgetStyleId.PG_S
        }
    }

    /**
     * Scales down but never up: the scale is min(1, maxWidthPx / widthPx), applied to both sides
     * and floored. For example, MEDIUM at density 3 is 987×465 px, and with maxWidthPx 800 the
     * scale is about 0.81, giving a width of 800 or just under and a height of 376.
     */
    fun scaledPixelSize(maxWidthPx: Int, density: Float): Pair<Int, Int> {
        val w0 = widthDp * density
        val h0 = heightDp * density
        // A non-positive width would make the division meaningless, so it returns a 0×0 size.
        if (w0 <= 0f) return 0 to 0
        val scale = minOf(1f, maxWidthPx / w0)
        return (floor(w0 * scale).toInt() to floor(h0 * scale).toInt())
    }
}
