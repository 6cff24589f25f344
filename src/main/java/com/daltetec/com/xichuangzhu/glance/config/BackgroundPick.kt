/*
 * Holds one background choice as a mode, an index and a title.
 */
package com.daltetec.com.xichuangzhu.glance.config

internal data class BackgroundPick(val mode: String, val index: Int, val title: String) {
    override fun toString(): String = "BgPick(mode=$mode, index=$index, title=$title)"
}
