/*
 * Renders one catalog widget style with Glance, keeping per-widget state in Preferences. Each
 * composition reads a refresh tick and two stored dp values from that state and turns the current
 * size into pixels. It loads content through StyleWidgetLoader, then draws it with
 * StyleWidgetRenderer inside GlanceTheme. Subclasses supply only the style, and the size mode is
 * fixed from that style when the widget is built.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.glance.GlanceTheme
import androidx.glance.LocalSize
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.GlanceId
import androidx.glance.state.GlanceStateDefinition
import androidx.glance.state.PreferencesGlanceStateDefinition
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubFamily

/**
 * 书籍/听书的小尺寸卡片使用 [SizeMode.Exact]，其余样式使用 [SizeMode.Single]。
 */
abstract class CatalogGlanceAppWidget(
    val style: WidgetStyleId,
) : GlanceAppWidget() {

    /**
     * Only small book or audio cards get Exact, so they compose at the actual widget size; every
     * other style composes once.
     */
    override val sizeMode: SizeMode =
        if ((style.category == "book" || style.category == "audio")
            && WidgetHubFamily.familyOf(style) == WidgetHubFamily.SMALL) {
            SizeMode.Exact
        } else {
            SizeMode.Single
        }

    /**
     * Preferences-backed state is what currentState<Preferences>() reads in provideGlance, using
     * the companion keys.
     */
    override val stateDefinition: GlanceStateDefinition<*> = PreferencesGlanceStateDefinition

    companion object {
        val heightDpKey = intPreferencesKey("xcz_widget_h_dp")
        val widthDpKey = intPreferencesKey("xcz_widget_w_dp")
        val refreshTickKey = longPreferencesKey("xcz_refresh_tick")
    }

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val style = this.style
        provideContent {
            // A missing key reads as 0, so a widget with no stored values still loads.
            val refreshTick = currentState<Preferences>()[refreshTickKey] ?: 0L
            val hDp = currentState<Preferences>()[widthDpKey] ?: 0
            val vDp = currentState<Preferences>()[heightDpKey] ?: 0

            val density = context.resources.displayMetrics.density
            val sz = LocalSize.current
            // For example, 150 dp at density 2.75 gives 412 px. A zero size is raised to 1 px.
            val wPx = (sz.width.value * density).toInt().coerceAtLeast(1)
            val hPx = (sz.height.value * density).toInt().coerceAtLeast(1)
            val content = try {
                StyleWidgetLoader.loadForGlanceId(
                    context, id, style, wPx, hPx, hDp, vDp, refreshTick,
                )
            } catch (_: Throwable) {
                // If loading with the stored tick throws, it retries once with tick 0. A second
                // failure is not caught.
                StyleWidgetLoader.loadForGlanceId(context, id, style, wPx, hPx, hDp, vDp, 0L)
            }
            GlanceTheme {
                // The content always carries the stored tick, even when the fallback load used 0.
                val baseContent = content.copy(refreshTick = refreshTick)
                StyleWidgetRenderer.renderContent(style, baseContent)
            }
        }
    }
}
