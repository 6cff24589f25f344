/*
 * Sizes and tints the chrome of an inflated legacy widget view. It looks up each child by id and
 * skips any child the layout lacks. Icons take the theme's ink color and are tinted through
 * ImageViewCompat.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.widget.ImageViewCompat
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

object WidgetChromeStyler {

    /**
     * Sets the drawable and then a single-color tint list, so every state of the icon draws in
     * that color.
     */
    private fun ImageView.setIconTinted(@DrawableRes res: Int, color: Int) {
        setImageResource(res)
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color))
    }

    /**
     * Does nothing if the layout has no legacy_outer_frame. Otherwise
     * LegacyWidgetLayout.applyLayout runs on that frame before applySize.
     */
    fun applyFrameSize(root: View, config: WidgetConfig, widthPx: Int, heightPx: Int) {
        val frame = root.findViewById<View>(R.id.legacy_outer_frame) ?: return
        LegacyWidgetLayout.applyLayout(frame, config, widthPx, heightPx)
        LegacyWidgetLayout.applySize(frame, widthPx, heightPx)
    }

    /**
     * Besides the shared icons, the poem variant colors body_text with the style-aware text color
     * and tints the refresh icon. The icons use the inkColor overload that takes no style.
     */
    fun applyPoemTheme(
        root: View,
        style: WidgetStyleId,
        config: WidgetConfig,
        collected: Boolean = false
    ) {
        val theme = LegacyWidgetLayout.themeFor(config)
        val icon = LegacyWidgetInk.inkColor(theme, config)

        root.findViewById<TextView>(R.id.body_text)?.setTextColor(LegacyWidgetInk.textColor(theme, config, style))
        root.findViewById<ImageView>(R.id.legacy_right_more_bar)?.setIconTinted(R.drawable.bars3, icon)
        root.findViewById<ImageView>(R.id.legacy_right_share_bar)?.setIconTinted(R.drawable.share, icon)
        root.findViewById<ImageView>(R.id.legacy_right_refresh_bar)?.setIconTinted(R.drawable.arrow_path, icon)
        // collected defaults to false, which selects the outline bookmark; true selects the filled
        // one.
        root.findViewById<ImageView>(R.id.legacy_right_shortcut_bar)?.setIconTinted(
            if (collected) R.drawable.bookmark_fill else R.drawable.bookmark,
            icon
        )
    }

    /**
     * The quote variant tints only the more, share and shortcut icons. It does not touch body text
     * or a refresh icon.
     */
    fun applyQuoteTheme(
        root: View,
        style: WidgetStyleId,
        config: WidgetConfig,
        collected: Boolean = false
    ) {
        val theme = LegacyWidgetLayout.themeFor(config)
        val icon = LegacyWidgetInk.inkColor(theme, config)
        root.findViewById<ImageView>(R.id.legacy_right_more_bar)?.setIconTinted(R.drawable.bars3, icon)
        root.findViewById<ImageView>(R.id.legacy_right_share_bar)?.setIconTinted(R.drawable.share, icon)
        root.findViewById<ImageView>(R.id.legacy_right_shortcut_bar)?.setIconTinted(
            if (collected) R.drawable.bookmark_fill else R.drawable.bookmark,
            icon
        )
    }
}
