/*
 * Lets the user pick a scene style for one home-screen widget and applies it. The launching intent
 * carries the size family, the widget id and the shell style key. onCreate reads them with
 * fallbacks and closes at once if no widget id came. A RecyclerView then lists that family's
 * styles, each card with a scaled preview and an apply button. Applying binds the style, copies
 * its stored config to the widget, starts an async desktop refresh and finishes with RESULT_OK.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.utils.DensityUtils
import com.daltetec.com.xichuangzhu.utils.ScreenUtils

class WidgetScenePickActivity : XCZBaseFragmentActivity() {
    companion object {
        private const val SCENE_FAMILY_EXTRA = "scene_family"
        private const val SCENE_SHELL_KEY_EXTRA = "scene_shell_key"

        /**
         * The family travels as its enum name and the shell style as its key, matching how
         * onCreate parses them back. NEW_TASK allows starting from a non-activity context, and
         * CLEAR_TOP clears activities above an existing instance.
         */
        fun createIntent(context: Context, family: WidgetHubFamily, appWidgetId: Int, shellStyle: WidgetStyleId): Intent {
            return Intent(context, WidgetScenePickActivity::class.java).apply {
                putExtra(SCENE_FAMILY_EXTRA, family.name)
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                putExtra(SCENE_SHELL_KEY_EXTRA, shellStyle.key)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }
    }

    private lateinit var family: WidgetHubFamily
    /**
     * Stays INVALID_APPWIDGET_ID until onCreate reads the extra. An invalid id closes the screen
     * before any layout is set.
     */
    private var widgetId: Int = AppWidgetManager.INVALID_APPWIDGET_ID
    private var shellStyle: WidgetStyleId = WidgetStyleId.REC_S

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // valueOf throws for a name that is not a WidgetHubFamily constant. A missing extra
        // defaults to SMALL.
        family = WidgetHubFamily.valueOf(intent.getStringExtra(SCENE_FAMILY_EXTRA) ?: WidgetHubFamily.SMALL.name)
        widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        // An unknown or missing shell key falls back by family: MEDIUM gives REC_M, LARGE gives
        // REC_L, and anything else gives REC_S.
        shellStyle = WidgetStyleId.findByKey(intent.getStringExtra(SCENE_SHELL_KEY_EXTRA) ?: "")
            ?: when (family) {
                WidgetHubFamily.MEDIUM -> WidgetStyleId.REC_M
                WidgetHubFamily.LARGE -> WidgetStyleId.REC_L
                else -> WidgetStyleId.REC_S
            }

        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Toast.makeText(this, "无法识别小组件，请从桌面小组件进入", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        setContentView(R.layout.activity_widget_scene_pick)
        ScreenUtils.setStatusBarColor(this, this.getColor(R.color.colorPrimary))

        requireViewById<RecyclerView>(R.id.sceneRecycler).apply {
            layoutManager = LinearLayoutManager(this@WidgetScenePickActivity)
            adapter = StyleAdapter(WidgetHubFamily.stylesFor(family))
        }

        // Player widgets are refreshed each time this screen is created, whatever the user picks
        // here.
        com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore.refreshAll(this)
    }

    private fun applyToWidget(target: WidgetStyleId) {
        // If bind returns false, nothing is saved, no refresh runs and the screen stays open.
        if (!UniversalWidgetStore.bind(this, widgetId, target, shellStyle)) {
            Toast.makeText(this, "该场景与当前小组件尺寸不匹配", Toast.LENGTH_SHORT).show()
            return
        }
        val config = WidgetStyleStore.readStyleConfig(this, target)
        // The config is saved before applyInstanceAsync is called, so it is already stored when
        // the refresh starts.
        WidgetStyleStore.saveWidgetConfig(this, widgetId, config)
        StyleWidgetDesktopRefresh.applyInstanceAsync(this, widgetId, shellStyle)
        Toast.makeText(this, "已应用到桌面小组件", Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        finish()
    }

    /**
     * Sets the host height to the scaled preview height plus 14dp above and below, then centres
     * the built preview. If the preview lacks FrameLayout params, it gets params sized to the
     * scaled width and height.
     */
    private fun renderPreview(host: FrameLayout, style: WidgetStyleId) {
        host.removeAllViews()
        val density = resources.displayMetrics.density
        val family = WidgetHubFamily.familyOf(style)
        val cardW = computePreviewWidth()
        val size = family.scaledPixelSize(cardW, density)

        val hostPadH = DensityUtils.dpToPx(this, 14f) * 2
        host.layoutParams = host.layoutParams.apply {
            height = size.second + hostPadH
        }

        val config = WidgetHubFace.loadFace(this, style)
        val preview = WidgetHubPreviewFactory.buildPreview(this, style, cardW, config)
        val lp = preview.layoutParams as? FrameLayout.LayoutParams
            ?: FrameLayout.LayoutParams(size.first, size.second)
        lp.gravity = Gravity.CENTER
        host.addView(preview, lp)
    }

    private fun computePreviewWidth(): Int {
        // With 12dp = 36px and 14dp = 42px, a 1080px-wide screen gives 1080 - (72 + 84) = 924.
        // coerceAtLeast keeps the width at least 1px on very narrow screens.
        val padH = DensityUtils.dpToPx(this, 12f) * 2 + DensityUtils.dpToPx(this, 14f) * 2
        val screenW = resources.displayMetrics.widthPixels
        return (screenW - padH).coerceAtLeast(1)
    }

    /**
     * Shows one card per style of the widget's family.
     */
    private inner class StyleAdapter(
        private val items: List<WidgetStyleId>,
    ) : RecyclerView.Adapter<StyleAdapter.StyleViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StyleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_widget_scene_card, parent, false)
            return StyleViewHolder(view)
        }

        override fun onBindViewHolder(holder: StyleViewHolder, position: Int) {
            val style = items[position]
            // A style counts as current when its key equals the key stored for this widget. Its
            // button then reads as in use and is disabled and dimmed.
            val current = UniversalWidgetStore.storedKey(this@WidgetScenePickActivity, widgetId) == style.key
            holder.title.setText(style.labelRes)
            holder.subtitle.setText(WidgetHubPreviewFactory.describeStyle(style))
            // Recycled holders are safe to reuse because renderPreview clears the host before
            // adding a new preview.
            renderPreview(holder.previewHost, style)

            holder.actionButton.apply {
                text = if (current) "使用中" else "应用"
                isEnabled = !current
                alpha = if (current) 0.45f else 1f
                // current is fixed when the card is bound. The check repeats the disabled state so
                // a current style is never applied again.
                setOnClickListener {
                    if (!current) applyToWidget(style)
                }
            }
        }

        override fun getItemCount(): Int = items.size

        inner class StyleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.requireViewById(R.id.scene_title)
            val subtitle: TextView = itemView.requireViewById(R.id.scene_subtitle)
            val previewHost: FrameLayout = itemView.requireViewById(R.id.scene_preview_host)
            val actionButton: MaterialButton = itemView.requireViewById(R.id.scene_action_button)
        }
    }
}
