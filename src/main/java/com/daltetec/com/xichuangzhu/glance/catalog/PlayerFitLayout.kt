package com.daltetec.com.xichuangzhu.glance.catalog

/**
 * Immutable value holding four pixel paddings plus a layout scale and a fit scale.
 */
internal data class PlayerFitLayout(
    val padTopPx: Int,
    val padBottomPx: Int,
    val padStartPx: Int,
    val padEndPx: Int,
    val layoutScale: Float,
    val fitScale: Float,
)
