/*
 * Screen that edits a widget style's WidgetConfig, shows a live bitmap preview, and writes the
 * result to a single placed widget or to the style's defaults. The style comes from the intent,
 * else from the widget id, and each style's working copy lives in styleStates until save. Every
 * edit goes through applyFieldValue and withField. Then refreshLayoutStatic rebuilds the rows from
 * fieldValue, and refreshPreview re-renders off the main thread. Fields with runtime options open
 * a loading dialog and hand their results to action classes, which call back through the companion
 * helpers.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetRegistry
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 小组件配置页：列出样式的可编辑项，显示预览，保存到单个小组件（带 appWidgetId）或样式默认值。
 * 带 embedded_legacy_hub 时作为旧版小组件设置的宿主，一次保存所有改过的旧版样式。
 */
open class WidgetConfigActivity : XCZBaseFragmentActivity() {

    /**
     * The style being edited. onCreate sets it before anything reads it, and selectStyle changes
     * it.
     */
    private lateinit var style: WidgetStyleId
    /**
     * Id of the placed widget being configured, or INVALID_APPWIDGET_ID when editing a style's
     * defaults. This choice decides where loadState reads and where save writes.
     */
    private var appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID
    /**
     * Unsaved working copy per style, in the order styles were first opened. Entries survive
     * selectStyle, and its keys are the set that embedded save and requestWidgetUpdate act on.
     */
    private val styleStates = LinkedHashMap<WidgetStyleId, WidgetConfig>()

    /** 作为旧版设置宿主嵌入（WidgetSettingActivity）。 */
    var isEmbedded = false
        private set

    /**
     * Created in buildPanel and null until then; the refresh methods return early while their view
     * is null.
     */
    private var fieldList: LinearLayout? = null
    private var previewView: ImageView? = null
    private var titleView: TextView? = null
    private var refreshing = false
    /**
     * The latest preview render. It is cancelled before each new one, so an older, slower render
     * cannot replace a newer preview.
     */
    private var previewJob: Job? = null
    /**
     * Filled by setChoices. loadDynamicChoices reads it right after prefetchGalleryTags for
     * GALLERY_TAG, so the list shown is whatever was last stored.
     */
    private var pendingChoices: List<WidgetEditOptions.Choice> = emptyList()

    /** 窗口背景色资源；0 表示不设置。 */
    open fun getBackgroundColorRes(): Int = 0

    /** 宿主布局；0 表示只用本页生成的视图。 */
    open fun getLayoutRes(): Int = 0

    /** 嵌入模式下，配置视图建好之后调用。 */
    open fun onEmbeddedConfigReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        isEmbedded = intent.getBooleanExtra(EXTRA_EMBEDDED_LEGACY_HUB, false)
        // Lookup order is the style_key extra, then the style stored for the widget id or its
        // provider class, then LEGACY_Q. A missing or unknown key falls through to the next step.
        style = WidgetStyleId.findByKey(intent.getStringExtra(EXTRA_STYLE_KEY).orEmpty())
            ?: styleOfWidget(appWidgetId)
            ?: WidgetStyleId.LEGACY_Q
        // A host-launched configure screen answers "cancelled" until the user saves.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        }
        // Loaded before buildPanel, whose refresh calls read this state. For a placed widget it is
        // that widget's own config.
        styleStates[style] = loadState(style)

        val panel = buildPanel()
        val layout = getLayoutRes()
        // With a host layout, the panel joins the content frame's first child (or the frame
        // itself) as a weight-1 child that fills the leftover height.
        if (layout != 0) {
            setContentView(layout)
            val content = requireViewById<ViewGroup>(android.R.id.content)
            (content.getChildAt(0) as? ViewGroup ?: content)
                .addView(panel, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        } else {
            setContentView(panel)
        }
        val bg = getBackgroundColorRes()
        if (bg != 0) window.decorView.setBackgroundColor(getColor(bg))
        // Called only after the panel and the initial state exist.
        if (isEmbedded) onEmbeddedConfigReady()
        runStartupCheck(this)
    }

    /**
     * Prefers the style saved for this id, and otherwise matches the provider class from the
     * system's widget info. It returns null for an invalid id or no match.
     */
    private fun styleOfWidget(id: Int): WidgetStyleId? {
        if (id == AppWidgetManager.INVALID_APPWIDGET_ID) return null
        WidgetStyleStore.getWidgetStyle(this, id)?.let { return it }
        val className = AppWidgetManager.getInstance(this).getAppWidgetInfo(id)?.provider?.className
        return StyleWidgetRegistry.findStyleByClassName(className)
    }

    /**
     * Only the launched style of a placed widget reads the per-widget config. Any other style,
     * including ones picked later with selectStyle, starts from style defaults.
     */
    private fun loadState(target: WidgetStyleId): WidgetConfig =
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID && target == style) {
            WidgetStyleStore.loadConfig(this, target, appWidgetId)
        } else {
            WidgetStyleStore.readStyleConfig(this, target)
        }

    /**
     * Converts dp to px and truncates, so 16 dp at density 2.625 gives 42 px.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt()

    /**
     * fieldList and previewView are assigned before the two refresh calls at the end, because both
     * refreshes return early while their view is null.
     */
    private fun buildPanel(): View {
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(16), dp(12), dp(16), dp(16))
        }
        titleView = TextView(this).apply { textSize = 18f }
        column.addView(titleView)
        previewView = ImageView(this).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        column.addView(previewView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(12)
            bottomMargin = dp(12)
        })
        fieldList = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        column.addView(fieldList)
        column.addView(Button(this).apply {
            text = "保存"
            setOnClickListener { save() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(16)
        })
        refreshLayoutStatic()
        refreshPreview()
        return ScrollView(this).apply { addView(column) }
    }

    fun getStyle(): WidgetStyleId = style

    fun getStyleStates(): MutableMap<WidgetStyleId, WidgetConfig> = styleStates

    /**
     * Loads lazily, so it returns a config even for a style not yet in styleStates and stores it
     * there.
     */
    fun getStyleState(): WidgetConfig = styleStates.getOrPut(style) { loadState(style) }

    /**
     * The previous style's edits stay in styleStates, so switching back restores them instead of
     * reloading.
     */
    open fun selectStyle(next: WidgetStyleId) {
        style = next
        styleStates.getOrPut(next) { loadState(next) }
        refreshLayoutStatic()
        refreshPreview()
    }

    /** 写入解析好的来源 id。 */
    fun setQuoteFilter(ids: String) {
        // Replaces the current style's entry; like every edit here, it is persisted only by save.
        styleStates[style] = getStyleState().copy(sourceIds = ids)
    }

    fun setRefreshing(value: Boolean) {
        refreshing = value
    }

    /** 异步取到的选项（如图库标签）；GALLERY_TAG 的选择框用它。 */
    fun setChoices(choices: List<WidgetEditOptions.Choice>) {
        pendingChoices = choices
    }

    /** 按当前配置重建编辑项列表。 */
    fun refreshLayoutStatic() {
        val list = fieldList ?: return
        titleView?.text = style.labelRes
        list.removeAllViews()
        // The rows depend on the style and its playerStyle, so changing the player style can add
        // or remove rows on the next rebuild.
        val state = getStyleState()
        for (field in WidgetEditOptions.getEditFields(style, state.playerStyle, this)) {
            val row = LinearLayout(this).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(0, dp(12), 0, dp(12))
                // Each row opens the editor for its field, and the grey text on the right is
                // displayValue of the stored value.
                setOnClickListener { editField(field) }
            }
            row.addView(TextView(this).apply {
                text = WidgetPremiumLabel.styleTrailingPremiumSuffix(this@WidgetConfigActivity, field.title)
                textSize = 15f
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(TextView(this).apply {
                text = displayValue(field, state)
                textSize = 14f
                setTextColor(Color.GRAY)
            })
            list.addView(row)
        }
    }

    /** 重画预览图。 */
    fun refreshPreview() {
        val view = previewView ?: return
        // Screen width minus 32 dp, matching the panel column's 16 dp left and right padding.
        val widthPx = resources.displayMetrics.widthPixels - dp(32)
        // The style and config are captured now, so later edits do not change a render already
        // under way.
        val target = style
        val config = getStyleState()
        previewJob?.cancel()
        previewJob = lifecycleScope.launch {
            // Rendering runs on the Default dispatcher, and any exception keeps the previous
            // preview.
            val bmp = withContext(Dispatchers.Default) {
                try {
                    WidgetBitmapRenderer.render(this@WidgetConfigActivity, target, widthPx, config)
                } catch (e: Exception) {
                    null
                }
            }
            if (!isFinishing && bmp != null) view.setImageBitmap(bmp)
        }
    }

    fun refreshPreviewStatic() = refreshPreview()

    /** 通知桌面按新配置重绘。 */
    fun requestWidgetUpdate() {
        // A placed widget redraws only itself. Otherwise every style touched in this screen is
        // re-applied to the desktop with publishFace off, and then all widgets are refreshed.
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            StyleWidgetDesktopRefresh.applyInstanceAsync(this, appWidgetId, style)
        } else {
            for (target in styleStates.keys) {
                StyleWidgetDesktopRefresh.applyAsync(this, target, publishFace = false)
            }
        }
        AppWidgetRefresher.refreshAllWidgets(this)
    }

    private fun save() {
        // Embedded mode passes every style in styleStates to the action, not just the current one.
        // This method neither normalizes nor finishes in that case.
        if (isEmbedded) {
            val targets = styleStates.keys.toList()
            lifecycleScope.launch { SaveEmbeddedLegacyHubAction(targets, this@WidgetConfigActivity)(this) }
            return
        }
        // Only the current style is normalized and written here; edits to other styles in
        // styleStates are not saved by this path.
        val state = WidgetEditFieldRules.normalizeConfig(getStyleState())
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            // The style mapping is saved with the config so styleOfWidget finds this style for the
            // id next time. RESULT_OK replaces the cancelled result set in onCreate.
            WidgetStyleStore.saveWidgetStyle(this, appWidgetId, style)
            WidgetStyleStore.saveWidgetConfig(this, appWidgetId, state)
            setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))
        } else {
            WidgetStyleStore.applyStyleConfig(this, style, state)
        }
        requestWidgetUpdate()
        finishAfterSave(this)
    }

    private fun editField(field: WidgetEditField) {
        // Fields with runtime options go through loadDynamicChoices, and the rest use a fixed list
        // from WidgetEditOptions.
        when (field) {
            WidgetEditField.AUTHOR, WidgetEditField.LIKES, WidgetEditField.POEM_LIST,
            WidgetEditField.STUDY_PLAN, WidgetEditField.AUDIO_SOURCE, WidgetEditField.GALLERY_TAG,
            -> loadDynamicChoices(field)
            else -> {
                val choices = WidgetEditOptions.choicesFor(field)
                // A field with no fixed choices opens nothing.
                if (choices.isNullOrEmpty()) return
                val current = fieldValue(field, getStyleState())
                // A stored value that matches no key preselects the first item.
                val checked = choices.indexOfFirst { it.key == current }.coerceAtLeast(0)
                val dialog = MaterialAlertDialogBuilder(this)
                    .setTitle(field.title)
                    .setSingleChoiceItems(choices.map { it.displayLabel }.toTypedArray(), checked) { d, which ->
                        applyFieldValue(field, choices[which].key)
                        refreshLayoutStatic()
                        refreshPreview()
                        d.dismiss()
                    }
                    .setNegativeButton("取消", null)
                    .show()
                // The button can only be tinted after show(), once the dialog has created it.
                DialogButtonTinter.tintButton(dialog, android.content.DialogInterface.BUTTON_NEGATIVE)
            }
        }
    }

    private fun loadDynamicChoices(field: WidgetEditField) {
        // The loading dialog appears at once and is passed on to the action that shows the
        // results.
        val loading = MaterialAlertDialogBuilder(this).setMessage("加载中…").setCancelable(true).show()
        lifecycleScope.launch {
            // Gallery tags are fetched for the current gallery category and then read from
            // pendingChoices. Other fields load on the IO dispatcher, where any failure gives an
            // empty list.
            val choices = if (field == WidgetEditField.GALLERY_TAG) {
                setRefreshing(true)
                prefetchGalleryTags(getStyleState().galleryCategory, this@WidgetConfigActivity)
                pendingChoices
            } else {
                withContext(Dispatchers.IO) {
                    runCatching { WidgetSourceOptions.loadEditChoices(this@WidgetConfigActivity, field) }
                        .getOrDefault(emptyList())
                }
            }
            // AUDIO_SOURCE has its own action; every other dynamic field goes to
            // ShowDynamicChoicesAction.
            if (field == WidgetEditField.AUDIO_SOURCE) {
                ShowAudioSourceChildrenAction(this@WidgetConfigActivity, loading, choices, field.title)()
            } else {
                ShowDynamicChoicesAction(this@WidgetConfigActivity, loading, choices, field)()
            }
        }
    }

    /** 多选字段（作者、收藏、诗单、学习计划）的选择框。 */
    private fun showMultiChoice(field: WidgetEditField, choices: List<WidgetEditOptions.Choice>) {
        // The stored value seeds the initial checks and is also passed to serialize on confirm.
        val stored = fieldValue(field, getStyleState())
        val checked = WidgetMultiSelect.checkedStates(field, stored, choices)
        MaterialAlertDialogBuilder(this)
            .setTitle(WidgetPremiumLabel.styleTrailingPremiumSuffix(this, field.title))
            .setMultiChoiceItems(choices.map { it.displayLabel }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton("确定") { _, _ ->
                applyFieldValue(field, WidgetMultiSelect.serialize(field, choices, checked, stored))
                // A changed source invalidates the resolved ids.
                styleStates[style] = getStyleState().copy(sourceIds = "")
                refreshLayoutStatic()
                refreshPreview()
            }
            .setNegativeButton("取消", null)
            .show()
    }

    private fun displayValue(field: WidgetEditField, state: WidgetConfig): String {
        val raw = fieldValue(field, state)
        // Multi-select fields, including DYNASTY and KIND, use WidgetMultiSelect's text. The
        // others show the matching fixed choice's title, or else describeStored's text for the raw
        // value.
        return when (field) {
            WidgetEditField.AUTHOR, WidgetEditField.LIKES, WidgetEditField.POEM_LIST,
            WidgetEditField.STUDY_PLAN, WidgetEditField.DYNASTY, WidgetEditField.KIND,
            -> WidgetMultiSelect.displayText(field, raw)
            else -> WidgetEditOptions.choicesFor(field)?.firstOrNull { it.key == raw }?.title
                ?: WidgetSourceOptions.describeStored(raw, field)
        }
    }

    fun applyFieldValue(field: WidgetEditField, value: String) {
        // Changes only the in-memory copy of the current style; nothing is written until save.
        styleStates[style] = withField(getStyleState(), field, value)
    }

    companion object {
        const val EXTRA_STYLE_KEY = "style_key"
        const val EXTRA_EMBEDDED_LEGACY_HUB = "embedded_legacy_hub"

        /**
         * With a widget id this opens the per-widget editor; the variants without one edit style
         * defaults.
         */
        fun newIntent(context: Context, appWidgetId: Int, style: WidgetStyleId): Intent =
            Intent(context, WidgetConfigActivity::class.java)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .putExtra(EXTRA_STYLE_KEY, style.key)

        fun newIntent(context: Context, style: WidgetStyleId): Intent =
            Intent(context, WidgetConfigActivity::class.java).putExtra(EXTRA_STYLE_KEY, style.key)

        fun createIntent(context: Context, style: WidgetStyleId): Intent = newIntent(context, style)

        /**
         * These static helpers let the dialog actions read and change this activity's state and
         * trigger its refreshes.
         */
        fun getStyleStates(activity: WidgetConfigActivity): MutableMap<WidgetStyleId, WidgetConfig> =
            activity.getStyleStates()

        fun getFieldValue(activity: WidgetConfigActivity, field: WidgetEditField): String =
            fieldValue(field, activity.getStyleState())

        /** 当前音频来源的存储值。 */
        fun getSelectedText(activity: WidgetConfigActivity): String =
            activity.getStyleState().audioSource

        fun applyFieldValue(activity: WidgetConfigActivity, field: WidgetEditField, value: String) =
            activity.applyFieldValue(field, value)

        fun refreshPreviewStatic(activity: WidgetConfigActivity) = activity.refreshPreview()

        fun refreshLayoutStatic(activity: WidgetConfigActivity) = activity.refreshLayoutStatic()

        /** 作者候选取到后按多选处理。 */
        fun onSeedLoaded(activity: WidgetConfigActivity, choices: List<WidgetEditOptions.Choice>) =
            activity.showMultiChoice(WidgetEditField.AUTHOR, choices)

        fun onChoicesForField(activity: WidgetConfigActivity, field: WidgetEditField, choices: List<WidgetEditOptions.Choice>) =
            activity.showMultiChoice(field, choices)

        fun applyEmbeddedLegacyHub(activity: WidgetConfigActivity, resolved: Map<WidgetStyleId, WidgetConfig>) =
            saveEmbeddedLegacyHub(activity, resolved)

        /** 字段在 WidgetConfig 中的存储值。 */
        fun fieldValue(field: WidgetEditField, c: WidgetConfig): String = when (field) {
            // Maps each field to its stored string, and paired fields such as DYNASTY/LIB_DYNASTY,
            // AUTHOR/LIB_AUTHOR, the two text sizes and the two font colors share one property.
            // The when has no else, so a new WidgetEditField must be added here and in withField.
            WidgetEditField.DYNASTY, WidgetEditField.LIB_DYNASTY -> c.dynasty
            WidgetEditField.AUTHOR, WidgetEditField.LIB_AUTHOR -> c.authorName
            WidgetEditField.KIND -> c.kind
            WidgetEditField.LIKES -> c.likesSource
            WidgetEditField.POEM_LIST -> c.poemListTitle
            WidgetEditField.STUDY_PLAN -> c.studyPlanTitle
            WidgetEditField.POEM_SCOPE -> c.poemScope
            WidgetEditField.FONT -> c.fontRaw
            WidgetEditField.TEXT_SIZE, WidgetEditField.TEXT_SIZE_LIB -> c.textSizeKey
            WidgetEditField.OPACITY -> c.opacity
            WidgetEditField.APPEARANCE -> c.appearance
            WidgetEditField.ATTRIBUTION -> c.attribution
            WidgetEditField.UPDATE_FREQ -> c.updateFrequency
            WidgetEditField.CONTENT_SOURCE -> c.contentSource
            WidgetEditField.CITY -> c.cityName
            WidgetEditField.THEME -> c.themeRaw
            WidgetEditField.GALLERY_CAT -> c.galleryCategory
            WidgetEditField.GALLERY_TAG -> c.galleryTag
            WidgetEditField.GALLERY_STYLE -> c.galleryStyle
            WidgetEditField.LIB_KIND -> c.libraryKind
            WidgetEditField.LIB_COLLECTION -> c.libraryTitle
            WidgetEditField.SOLAR_FOLLOW -> c.solarFollow
            WidgetEditField.SOLAR_TERM -> c.libraryPayload
            // Booleans are stored as words: LUNAR as show/hide and the logo and shortcut switches
            // as on/off. withField reads them back the same way, so any other string means false.
            WidgetEditField.LUNAR -> if (c.showLunar) "show" else "hide"
            WidgetEditField.BOOK -> c.bookSource
            WidgetEditField.AUDIO_SOURCE -> c.audioSource
            WidgetEditField.PLAYER_STYLE -> c.playerStyle
            WidgetEditField.PLAYER_BG -> c.playerBgMode
            WidgetEditField.SHOW_LOGO -> if (c.showLogo) "on" else "off"
            WidgetEditField.SHOW_SHORTCUT -> if (c.showShortcutSettings) "on" else "off"
            // Colors are stored as decimal Int strings, so opaque white is "-1".
            WidgetEditField.TEXT_COLOR, WidgetEditField.LEGACY_FONT_COLOR -> c.textColor.toString()
            WidgetEditField.LEGACY_BG_COLOR -> c.bgMode.toString()
            WidgetEditField.CARD_HEIGHT -> c.cardHeight
        }

        /** 写入一个字段的存储值。 */
        fun withField(c: WidgetConfig, field: WidgetEditField, v: String): WidgetConfig = when (field) {
            // The inverse of fieldValue. It returns a modified copy and leaves c as it was.
            WidgetEditField.DYNASTY, WidgetEditField.LIB_DYNASTY -> c.copy(dynasty = v)
            WidgetEditField.AUTHOR, WidgetEditField.LIB_AUTHOR -> c.copy(authorName = v)
            WidgetEditField.KIND -> c.copy(kind = v)
            WidgetEditField.LIKES -> c.copy(likesSource = v)
            WidgetEditField.POEM_LIST -> c.copy(poemListTitle = v)
            WidgetEditField.STUDY_PLAN -> c.copy(studyPlanTitle = v)
            WidgetEditField.POEM_SCOPE -> c.copy(poemScope = v)
            WidgetEditField.FONT -> c.copy(fontRaw = v)
            WidgetEditField.TEXT_SIZE, WidgetEditField.TEXT_SIZE_LIB -> c.copy(textSizeKey = v)
            WidgetEditField.OPACITY -> c.copy(opacity = v)
            WidgetEditField.APPEARANCE -> c.copy(appearance = v)
            WidgetEditField.ATTRIBUTION -> c.copy(attribution = v)
            WidgetEditField.UPDATE_FREQ -> c.copy(updateFrequency = v)
            WidgetEditField.CONTENT_SOURCE -> c.copy(contentSource = v)
            WidgetEditField.CITY -> c.copy(cityName = v)
            // Choosing "followApp" also sets the followApp flag, and any other theme clears it.
            WidgetEditField.THEME -> c.copy(themeRaw = v, followApp = v == "followApp")
            // A new category clears the tag, because tag choices are fetched per category.
            WidgetEditField.GALLERY_CAT -> c.copy(galleryCategory = v, galleryTag = "")
            WidgetEditField.GALLERY_TAG -> c.copy(galleryTag = v)
            WidgetEditField.GALLERY_STYLE -> c.copy(galleryStyle = v)
            WidgetEditField.LIB_KIND -> c.copy(libraryKind = v)
            WidgetEditField.LIB_COLLECTION -> c.copy(libraryTitle = v)
            WidgetEditField.SOLAR_FOLLOW -> c.copy(solarFollow = v)
            WidgetEditField.SOLAR_TERM -> c.copy(libraryPayload = v)
            WidgetEditField.LUNAR -> c.copy(showLunar = v == "show")
            WidgetEditField.BOOK -> c.copy(bookSource = v)
            WidgetEditField.AUDIO_SOURCE -> c.copy(audioSource = v)
            WidgetEditField.PLAYER_STYLE -> c.copy(playerStyle = v)
            WidgetEditField.PLAYER_BG -> c.copy(playerBgMode = v)
            WidgetEditField.SHOW_LOGO -> c.copy(showLogo = v == "on")
            WidgetEditField.SHOW_SHORTCUT -> c.copy(showShortcutSettings = v == "on")
            // An unparsable color string keeps the previous value.
            WidgetEditField.TEXT_COLOR, WidgetEditField.LEGACY_FONT_COLOR -> c.copy(textColor = v.toIntOrNull() ?: c.textColor)
            WidgetEditField.LEGACY_BG_COLOR -> c.copy(bgMode = v.toIntOrNull() ?: c.bgMode)
            WidgetEditField.CARD_HEIGHT -> c.copy(cardHeight = v)
        }
    }
}
