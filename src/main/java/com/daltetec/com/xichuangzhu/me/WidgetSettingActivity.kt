/*
 * Hosts the embedded widget configuration screen with two tabs, default and poem, each showing its
 * own set of legacy widget styles as a row of text buttons under a sliding indicator. onCreate
 * rewrites the launch intent so the base activity starts on a legacy style, and it records when
 * that style belongs to the poem set. Once the base class reports the embedded config ready, the
 * views are bound, the tab is resolved from the style key, and the buttons and indicators are
 * built. Tab and style changes all go through selectStyle. styleViews must stay in the same order
 * as getCurrentStyles, because colors and indicator position are matched by index.
 */
package com.daltetec.com.xichuangzhu.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfigActivity
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfigProvider
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubActivity

/**
 * 桌面小组件设置。
 * 宿主：两档样式 Tab + 嵌入式配置页。
 */
class WidgetSettingActivity : WidgetConfigActivity() {

    companion object {
        /**
         * Intent extra set in onCreate and read back in onEmbeddedConfigReady to open on the poem
         * tab.
         */
        const val LEGACY_POEM_TAB_KEY = "legacy_poem_tab"
    }

    private var isPoemTab: Boolean = false
    private var legacyTab: TextView? = null
    private var poemTab: TextView? = null
    private var tabIndicator: View? = null
    private var styleIndicator: View? = null
    private var styleContainer: LinearLayout? = null
    /**
     * One button per entry of getCurrentStyles, in the same order, rebuilt whenever the tab
     * changes.
     */
    private val styleViews = mutableListOf<TextView>()

    override fun getBackgroundColorRes(): Int = 2131100892

    /** 布局含两档 Tab 按钮行。 */
    override fun getLayoutRes(): Int = R.layout.activity_widget_setting_host

    override fun onCreate(savedInstanceState: Bundle?) {
        // 未带有效旧版 style_key 时注入 LEGACY_Q；诗词样式时标记 legacy_poem_tab。
        val hasStyleKey = WidgetStyleId.findByKey(intent.getStringExtra("style_key") ?: "")
            ?.takeIf { WidgetConfigProvider.isLegacy(it) }
        // hasStyleKey is the resolved style, or null when the key is missing, unknown or not
        // legacy. The incoming key is replaced only in the null case.
        if (hasStyleKey != null) {
            if (WidgetConfigProvider.legacyPoemStyles().contains(hasStyleKey)) {
                intent.putExtra(LEGACY_POEM_TAB_KEY, true)
            }
        } else {
            intent.putExtra("style_key", WidgetStyleId.LEGACY_Q.key)
        }
        // These extras are set on every launch and, like the rewrites above, must be in place
        // before super.onCreate runs.
        intent.putExtra("style_default", true)
        intent.putExtra("embedded_legacy_hub", true)
        super.onCreate(savedInstanceState)
    }

    override fun onEmbeddedConfigReady() {
        // The flag from onCreate is only a starting value; the style-key check below sets
        // isPoemTab again whenever the key resolves.
        if (intent.getBooleanExtra(LEGACY_POEM_TAB_KEY, false)) {
            isPoemTab = true
        }
        findViewById<TextView>(R.id.widget_hub_menu)?.setOnClickListener { openWidgetHub() }

        legacyTab = findViewById(R.id.widget_setting_legacy_tab)
        poemTab = findViewById(R.id.widget_setting_poem_tab)
        tabIndicator = findViewById(R.id.widget_setting_tab_indicator)
        styleIndicator = findViewById(R.id.widget_setting_style_indicator)
        styleContainer = findViewById(R.id.widget_setting_style_container)

        legacyTab?.setOnClickListener { selectTab(false) }
        poemTab?.setOnClickListener { selectTab(true) }

        // After onCreate the key normally names a legacy style, so this branch sets the tab from
        // it. The run block applies only when the key does not resolve.
        WidgetStyleId.findByKey(intent.getStringExtra("style_key") ?: "")
            ?.takeIf { WidgetConfigProvider.isLegacy(it) }
            ?.let { legacy ->
                isPoemTab = WidgetConfigProvider.legacyPoemStyles().contains(legacy)
                // This selectStyle runs before any buttons exist, so its color and indicator
                // updates find nothing to change until rebuildStyleButtons below.
                selectStyle(legacy)
            } ?: run {
            if (isPoemTab) selectStyle(WidgetStyleId.LEGACY_P)
        }

        // Buttons are built before the indicators are placed, since the style indicator looks up
        // its target in styleViews.
        rebuildStyleButtons()
        updateTabIndicator()
        updateStyleIndicator()
    }

    /**
     * Every selection, whether from a button, a tab switch or setup, recolors the buttons and
     * moves the style indicator.
     */
    override fun selectStyle(next: WidgetStyleId) {
        super.selectStyle(next)
        refreshStyleColors()
        updateStyleIndicator()
    }

    private fun openWidgetHub() {
        startActivity(Intent(this, WidgetHubActivity::class.java))
    }

    private fun getCurrentStyles(): List<WidgetStyleId> =
        if (isPoemTab) WidgetConfigProvider.legacyPoemStyles() else WidgetConfigProvider.legacyDefaultStyles()

    private fun rebuildStyleButtons() {
        val container = styleContainer ?: return
        // Old buttons are dropped from both the layout and styleViews, so indices keep matching
        // getCurrentStyles.
        container.removeAllViews()
        styleViews.clear()
        val primary = getColor(R.color.colorPrimary)
        val secondary = getColor(R.color.colorSecondText)
        for (style in getCurrentStyles()) {
            val btn = TextView(this).apply {
                text = styleLabel(style)
                textSize = 13f
                gravity = android.view.Gravity.CENTER
                setPadding(dp(14), 0, dp(14), 0)
                setTextColor(if (style == getStyle()) primary else secondary)
                setOnClickListener {
                    // Tapping the style that is already selected does nothing.
                    if (getStyle() != style) {
                        selectStyle(style)
                        refreshStyleColors()
                        updateStyleIndicator()
                    }
                }
            }
            styleViews.add(btn)
            container.addView(btn, LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
            ))
        }
        refreshStyleColors()
    }

    private fun refreshStyleColors() {
        val primary = getColor(R.color.colorPrimary)
        val secondary = getColor(R.color.colorSecondText)
        // Pairs styles and buttons by position and stops at the shorter list.
        getCurrentStyles().zip(styleViews).forEach { (style, view) ->
            view.setTextColor(if (style == getStyle()) primary else secondary)
        }
    }

    /**
     * Q and P variants share labels; any other style shows its raw key.
     */
    private fun styleLabel(style: WidgetStyleId): String = when (style) {
        WidgetStyleId.LEGACY_Q, WidgetStyleId.LEGACY_P -> getString(R.string.widget_legacy_style_default)
        WidgetStyleId.LEGACY_Q_1 -> getString(R.string.widget_legacy_style_floating)
        WidgetStyleId.LEGACY_Q_WHITE, WidgetStyleId.LEGACY_P_WHITE -> getString(R.string.widget_legacy_style_light)
        else -> style.key
    }

    /**
     * Rounds down: 14dp at density 2.75 is 38.5, giving 38px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    private fun updateTabIndicator() {
        val legacy = legacyTab ?: return
        val poem = poemTab ?: return
        val indicator = tabIndicator ?: return
        val primary = getColor(R.color.colorPrimary)
        val secondary = getColor(R.color.colorSecondText)
        legacy.setTextColor(if (isPoemTab) secondary else primary)
        poem.setTextColor(if (isPoemTab) primary else secondary)
        val target = if (isPoemTab) poem else legacy
        // Posted so width and left are read after layout; before the first layout pass they are 0.
        target.post { alignTabIndicator(indicator, target) }
    }

    private fun alignTabIndicator(indicator: View, target: TextView) {
        // Does nothing unless the indicator has FrameLayout params. Otherwise it is stretched to
        // the tab's width and shifted by the tab's left offset within its parent.
        val lp = indicator.layoutParams as? FrameLayout.LayoutParams ?: return
        lp.width = target.width
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT
        indicator.layoutParams = lp
        indicator.translationX = target.left.toFloat()
    }

    private fun updateStyleIndicator() {
        val indicator = styleIndicator ?: return
        val styles = getCurrentStyles()
        val selectedIndex = styles.indexOf(getStyle())
        // A style missing from the current list gives index -1, so the indicator falls back to the
        // first button. With no buttons, nothing moves.
        val target = styleViews.getOrNull(selectedIndex) ?: styleViews.firstOrNull() ?: return
        target.post { alignStyleIndicator(indicator, target) }
    }

    private fun alignStyleIndicator(indicator: View, target: TextView) {
        val lp = indicator.layoutParams as? FrameLayout.LayoutParams ?: return
        lp.width = target.width
        lp.height = FrameLayout.LayoutParams.MATCH_PARENT
        indicator.layoutParams = lp
        indicator.translationX = target.left.toFloat()
    }

    private fun selectTab(poem: Boolean) {
        // Re-selecting the open tab is a no-op.
        if (isPoemTab == poem) return
        isPoemTab = poem
        val styles = getCurrentStyles()
        // The current style is kept if the new tab lists it; otherwise the tab's first style is
        // chosen.
        val next = styles.firstOrNull { it == getStyle() } ?: styles.first()
        selectStyle(next)
        // selectStyle runs before this rebuild, so the buttons it recolors are the old tab's.
        // rebuildStyleButtons then recreates them for the new list.
        rebuildStyleButtons()
        updateTabIndicator()
        updateStyleIndicator()
    }
}
