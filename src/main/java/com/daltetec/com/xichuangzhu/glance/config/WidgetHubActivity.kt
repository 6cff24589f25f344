/*
 * Shows a scrollable catalog of home-screen widget styles, grouped into sections, with a chip bar
 * that narrows the list to one category or shows all of them. Row lists are built once per
 * category from the WidgetStyleId entries and cached. The adapter renders them as header, card and
 * footnote rows. Legacy card previews are built as views directly. Other cards show a live layout
 * first while a background thread renders a bitmap, cached under the style key plus preview width.
 * A volatile generation counter is raised by each refresh and resume, and the container tag is
 * checked, so late renders are dropped once they are outdated.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.LruCache
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.glance.player.PlayerWidgetStore
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity
import com.daltetec.com.xichuangzhu.utils.DensityUtils
import com.daltetec.com.xichuangzhu.utils.ScreenUtils
import kotlin.concurrent.thread

/**
 * The starting category comes from the CATEGORY_EXTRA_KEY extra; without a known key it stays
 * "all".
 */
class WidgetHubActivity : XCZBaseFragmentActivity() {
    private lateinit var categoryBar: ChipGroup
    private lateinit var list: RecyclerView

    private val adapter = CardAdapter()
    /**
     * LruCache without a sizeOf override counts entries, so it holds at most 24 bitmaps whatever
     * their byte size; its methods are synchronized, which allows the put calls from background
     * threads.
     */
    private val bitmapCache = LruCache<String, Bitmap>(24)
    /**
     * Insertion order follows categories, so chips are styled in bar order; a non-empty map also
     * marks the chips as already built for buildCategoryChips and onNewIntent.
     */
    private val chips = LinkedHashMap<String, Chip>()
    private var selectedCategory = "all"
    @Volatile
    private var loadGeneration = 0
    /**
     * Keyed by category key; a category's rows are built on first request and then reused for the
     * activity's lifetime.
     */
    private val rowCache = mutableMapOf<String, List<Row>>()
    /**
     * Lazy so displayMetrics is read only once the activity is created; the value is part of every
     * bitmap cache key.
     */
    private val previewMaxWidthPx by lazy { computePreviewMaxWidth() }
    /**
     * Top plus bottom padding around a preview, added to the container height.
     */
    private val previewVerticalPadPx by lazy { dp(14) * 2 }
    /**
     * Key and chip label pairs; their order sets both the chip order and the section order under
     * "all", and keys must equal WidgetStyleId.category for a section to get cards.
     */
    private val categories = listOf(
        "all" to "全部",
        "recommend" to "推荐",
        "quote" to "摘录",
        "poem" to "诗词",
        "calendar" to "诗词日历",
        "gallery" to "图库",
        "book" to "书籍",
        "audio" to "音频",
        "library" to "文库",
        "pw" to "诗词天气",
        "weather" to "天气"
    )

    /**
     * One category becomes a Header, its Cards, then an optional Footnote, flattened into a single
     * list.
     */
    private sealed class Row {
        data class Header(val title: String) : Row()
        data class Card(val style: WidgetStyleId) : Row()
        data class Footnote(val text: String) : Row()
    }

    /**
     * The category is read before the chips are built so the first chip styling already marks it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_widget_hub)
        ScreenUtils.setStatusBarColor(this, getColor(R.color.white))

        // The view with id back opens the add-widget help dialog; this handler does not finish the
        // activity.
        requireViewById<View>(R.id.back).setOnClickListener { showAddWidgetHelp() }

        categoryBar = requireViewById(R.id.category_chip_group)
        list = requireViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        // With no item animator, the notifyDataSetChanged after a prefetch swaps previews without
        // change animations.
        list.itemAnimator = null
        // Up to eight off-screen holders are kept bound, so scrolling back a little does not
        // rebind and rebuild their previews.
        list.setItemViewCacheSize(ITEM_VIEW_CACHE_SIZE)
        list.adapter = adapter

        readCategoryFromIntent(intent)
        buildCategoryChips()
        requireViewById<TextView>(R.id.settings).setOnClickListener {
            startActivity(Intent(this, WidgetSettingActivity::class.java))
        }

        refreshList(animate = false)
        // refreshList already started a prefetch; this call raises the generation again, so that
        // earlier loop stops at its next style check and only this one publishes.
        prefetchCards(rowsFor(selectedCategory))
        PlayerWidgetStore.refreshAll(this)
        WidgetSystemPreviewPublisher.schedule(this)
        // The content sync blocks a plain background thread; any exception is swallowed so it
        // cannot crash the screen, and nothing waits for it.
        thread {
            try {
                kotlinx.coroutines.runBlocking {
                    WidgetSourceOptions.syncContentCache(this@WidgetHubActivity)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Re-reads the category when this instance is reused; the UI is touched only after onCreate
     * has set categoryBar and built the chips.
     */
    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readCategoryFromIntent(intent)
        if (::categoryBar.isInitialized && chips.isNotEmpty()) {
            updateChipStates()
            refreshList(animate = true)
        }
    }

    /**
     * Clearing the cache and raising the generation makes pending renders discard their results,
     * then every visible card is rebound and rendered again; on first launch this supersedes the
     * prefetch started in onCreate.
     */
    override fun onResume() {
        super.onResume()
        bitmapCache.evictAll()
        loadGeneration += 1
        adapter.setRows(rowsFor(selectedCategory))
        prefetchCards(rowsFor(selectedCategory))
    }

    private fun showAddWidgetHelp() {
        MaterialAlertDialogBuilder(this, R.style.CenteredTitleDialog)
            .setTitle("如何添加小组件")
            .setMessage(
                "点「添加到桌面」后会回到系统桌面，请在弹出的确认框里点「添加」。\n\n" +
                    "若桌面没有确认框，请长按桌面空白处，选择「小组件」或「微件」，搜索「西窗烛」并添加对应样式。\n\n" +
                    "添加后，可在桌面长按该小组件进入配置（主题、城市、字号等）。\n\n" +
                    "长按小组件，可以上下拖动设置小组件高度。"
            )
            .setNeutralButton("知道了", null)
            .show()
            .also { DialogButtonTinter.tintNeutralButton(it) }
    }

    /**
     * Only known keys are accepted: a missing extra becomes "" through orEmpty and, like an
     * unknown key such as "xyz", leaves selectedCategory as it was.
     */
    private fun readCategoryFromIntent(intent: android.content.Intent?) {
        val incoming = intent?.getStringExtra(CATEGORY_EXTRA_KEY).orEmpty()
        if (categories.any { it.first == incoming }) {
            selectedCategory = incoming
        }
    }

    private fun buildCategoryChips() {
        if (chips.isNotEmpty()) return
        val chipThemeContext = ContextThemeWrapper(this, R.style.Widget_App_CategoryChip)
        val leadingSpace = requireViewById<TextView>(R.id.settings)
        (leadingSpace.parent as? android.view.ViewGroup)?.removeView(leadingSpace)
        val h = dp(32)
        leadingSpace.minimumHeight = h
        leadingSpace.gravity = Gravity.CENTER
        leadingSpace.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            h,
            Gravity.CENTER_VERTICAL
        )
        // The settings view, wrapped at 48dp minimum height, becomes the chip group's first child,
        // ahead of every chip.
        val paddedBar = FrameLayout(this).apply {
            minimumHeight = dp(48)
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            addView(leadingSpace)
        }
        categoryBar.addView(paddedBar)
        categories.forEach { (key, label) ->
            val chip = Chip(chipThemeContext).apply {
                text = label
                isCheckable = true
                isCheckedIconVisible = false
                checkedIcon = null
                // Each chip routes its click through selectCategory, which owns all state changes.
                setOnClickListener { selectCategory(key) }
            }
            chips[key] = chip
            categoryBar.addView(chip)
        }
        updateChipStates()
    }

    private fun selectCategory(category: String) {
        // A tap on the already selected chip does nothing, so the list is not reset or scrolled to
        // the top.
        if (category == selectedCategory) return
        selectedCategory = category
        updateChipStates()
        refreshList(animate = true)
    }

    private fun updateChipStates() {
        val accent = getColor(R.color.color_main)
        val border = getColor(R.color.color_bg_grey_lv3)
        // Same RGB as the accent at alpha 20 of 255, a faint tint behind the checked chip.
        val checkedFill = ColorStateList.valueOf(
            Color.argb(20, Color.red(accent), Color.green(accent), Color.blue(accent))
        )
        val uncheckedFill = ColorStateList.valueOf(getColor(R.color.transparent))
        // Checked chip: 2dp accent stroke, accent text, tinted fill; every other chip: 1dp border
        // stroke, transparent fill, subtitle text color.
        chips.forEach { (key, chip) ->
            val checked = key == selectedCategory
            chip.isChecked = checked
            chip.chipStrokeWidth = dp(if (checked) 2 else 1).toFloat()
            chip.chipStrokeColor = ColorStateList.valueOf(if (checked) accent else border)
            chip.chipBackgroundColor = if (checked) checkedFill else uncheckedFill
            chip.setTextColor(if (checked) accent else getColor(R.color.global_subtitle_text_color))
        }
    }

    private fun refreshList(animate: Boolean) {
        adapter.setRows(rowsFor(selectedCategory))
        prefetchCards(rowsFor(selectedCategory))
        if (animate) {
            // Stopping the scroll first keeps a running fling from carrying on after the jump to
            // the top.
            list.stopScroll()
            list.scrollToPosition(0)
        }
    }

    private fun rowsFor(category: String): List<Row> =
        rowCache.getOrPut(category) { buildRows(category) }

    /**
     * For "all" every other category is taken in list order, otherwise just the chosen one; a
     * category with no styles adds nothing, not even a header. Example: "book" yields a Header,
     * each book Card, then its Footnote.
     */
    private fun buildRows(category: String): List<Row> = buildList {
        val categoryPairs = if (category == "all") {
            categories.filter { it.first != "all" }
        } else {
            categories.filter { it.first == category }
        }
        categoryPairs.forEach { (categoryKey, title) ->
            val styles = WidgetStyleId.entries
                .filter { it.category == categoryKey }
                .sortedWith(comparatorFor(categoryKey))
            if (styles.isNotEmpty()) {
                add(Row.Header(categoryTitle(categoryKey, title)))
                styles.forEach { add(Row.Card(it)) }
                getCategoryFootnote(categoryKey)?.let { add(Row.Footnote(it)) }
            }
        }
    }

    /**
     * Only inside "poem" are LEGACY_P and LEGACY_P_WHITE pushed to the end, in that order; ties
     * keep enum order. Example: A, LEGACY_P, B, LEGACY_P_WHITE get keys 0, 1, 0, 2 and sort to A,
     * B, LEGACY_P, LEGACY_P_WHITE.
     */
    private fun comparatorFor(category: String): Comparator<WidgetStyleId> =
        compareBy<WidgetStyleId> { style ->
            when {
                category == "poem" && style == WidgetStyleId.LEGACY_P_WHITE -> 2
                category == "poem" && style == WidgetStyleId.LEGACY_P -> 1
                else -> 0
            }
        }.thenBy { it.ordinal }

    /**
     * Section titles differ from chip labels for book, audio and library; any other key falls back
     * to the chip label.
     */
    private fun categoryTitle(category: String, defaultTitle: String): String = when (category) {
        "gallery" -> "图库"
        "calendar" -> "诗词日历"
        "pw" -> "诗词天气"
        "book" -> "书籍播放器"
        "poem" -> "诗词"
        "audio" -> "音频播放器"
        "quote" -> "摘录"
        "library" -> "文库捷径"
        "recommend" -> "推荐"
        "weather" -> "天气"
        else -> defaultTitle
    }

    /**
     * Null means buildRows adds no footnote row for that category.
     */
    private fun getCategoryFootnote(category: String): String? = when (category) {
        "calendar" -> "日赏内容由 App 同步；桌面长按可编辑主题。"
        "book" -> "书籍来自发现 · 书籍「我的」；点击打开播放器。"
        "audio" -> "可在设置里选文库分类、作者、我的诗单、学习计划或作品收藏；点击打开播放器。"
        "pw", "weather" -> "添加前可先在「诗词天气」中管理城市；桌面长按可编辑主题。"
        "recommend" -> "添加后点击桌面小组件选择场景，点「应用」后内容会显示在当前小组件内。"
        else -> null
    }

    private fun addWidget(style: WidgetStyleId) {
        WidgetPinHint.pinWidget(this, style)
    }

    /**
     * Screen width minus 12dp margins and 14dp paddings on both sides, floored at 1. Example:
     * 1080px at density 3 gives 1080 - 72 - 84 = 924.
     */
    private fun computePreviewMaxWidth(): Int {
        val margins = dp(12) * 2
        val paddings = dp(14) * 2
        return (resources.displayMetrics.widthPixels - margins - paddings).coerceAtLeast(1)
    }

    /**
     * 先按样式尺寸等比计算的高度固定预览容器，再在后台线程渲染位图，
     * 渲染完成且容器未被复用时替换占位预览。
     */
    private fun bindPreview(container: FrameLayout, style: WidgetStyleId) {
        val cacheKey = cacheKeyFor(style)
        val isLegacy = WidgetConfigProvider.isLegacy(style)
        val scaled = WidgetHubFamily.familyOf(style)
            .scaledPixelSize(previewMaxWidthPx, resources.displayMetrics.density)
        // The tag is set before any early return so the async callback and onViewRecycled can tell
        // whether this container still shows this style.
        container.tag = cacheKey
        if (isLegacy) {
            bindLegacyPreview(container, style)
            return
        }
        // The height is fixed before any content so the row does not change size when the bitmap
        // replaces the live preview.
        container.updateLayoutParams<ViewGroup.LayoutParams> {
            height = scaled.second + previewVerticalPadPx
        }
        bitmapCache.get(cacheKey)?.let { bitmap ->
            showBitmapPreview(container, bitmap, scaled)
            return
        }
        showLivePreview(container, style, scaled)
        val generation = loadGeneration
        thread {
            // A failed render gives null and ends the thread, leaving the live preview in place.
            val bitmap = runCatching {
                WidgetBitmapRenderer.render(applicationContext, style, previewMaxWidthPx)
            }.getOrNull() ?: return@thread
            // The bitmap is cached even if it arrives late, so a later bind reuses it.
            bitmapCache.put(cacheKey, bitmap)
            runOnUiThread {
                // Dropped if the activity is finishing, a newer refresh or resume happened, or the
                // container was recycled or rebound to another style.
                if (isFinishing || generation != loadGeneration || container.tag != cacheKey) return@runOnUiThread
                showBitmapPreview(container, bitmap, scaled)
            }
        }
    }

    /**
     * Legacy styles skip bitmap rendering; the preview view's own layout height sizes the
     * container, and a view without params counts as height 0, leaving only the padding.
     */
    private fun bindLegacyPreview(container: FrameLayout, style: WidgetStyleId) {
        container.removeAllViews()
        val legacyStyle = LegacyWidgetChrome.getStyleConfig(this, style)
        val view = LegacyWidgetPreview.createPreview(
            this,
            style,
            legacyStyle,
            previewMaxWidthPx
        )
        val viewH = view.layoutParams?.height ?: 0
        container.updateLayoutParams<ViewGroup.LayoutParams> {
            height = (viewH + previewVerticalPadPx).coerceAtLeast(1)
        }
        // The view's own FrameLayout params are reused when present; otherwise it gets the full
        // preview width and its height.
        val lp = (view.layoutParams as? FrameLayout.LayoutParams)
            ?: FrameLayout.LayoutParams(previewMaxWidthPx, viewH)
        lp.gravity = Gravity.CENTER
        container.addView(view, lp)
    }

    private fun showBitmapPreview(
        container: FrameLayout,
        bitmap: Bitmap,
        scaled: Pair<Int, Int>
    ) {
        container.removeAllViews()
        // The ImageView takes the family's scaled size and FIT_CENTER keeps the bitmap's aspect
        // within it.
        val img = ImageView(this).apply {
            setImageBitmap(bitmap)
            scaleType = ImageView.ScaleType.FIT_CENTER
            layoutParams = FrameLayout.LayoutParams(scaled.first, scaled.second, Gravity.CENTER)
        }
        container.addView(img)
    }

    private fun showLivePreview(
        container: FrameLayout,
        style: WidgetStyleId,
        scaled: Pair<Int, Int>
    ) {
        container.removeAllViews()
        // The placeholder layout is built from the style's loaded face data and stays until a
        // bitmap arrives.
        val face = WidgetHubFace.loadFace(this, style)
        val layout = WidgetHubPreviewFactory.buildPreview(
            this,
            style,
            previewMaxWidthPx,
            face
        )
        val lp = (layout.layoutParams as? FrameLayout.LayoutParams)
            ?: FrameLayout.LayoutParams(scaled.first, scaled.second)
        lp.gravity = Gravity.CENTER
        container.addView(layout, lp)
    }

    /** 在后台预渲染当前列表中非旧版样式的预览位图，完成后刷新列表。 */
    private fun prefetchCards(rows: List<Row>) {
        // Raising the counter makes older prefetch loops and pending bindPreview callbacks drop
        // their results.
        loadGeneration += 1
        val generation = loadGeneration
        val pending = rows.filterIsInstance<Row.Card>().map { it.style }
        thread {
            for (style in pending) {
                // Checked before each style so a superseded loop stops early.
                if (generation != loadGeneration) return@thread
                if (WidgetConfigProvider.isLegacy(style)) continue
                val key = cacheKeyFor(style)
                if (bitmapCache.get(key) != null) continue
                runCatching {
                    WidgetBitmapRenderer.render(applicationContext, style, previewMaxWidthPx)
                }.getOrNull()?.let { bitmapCache.put(key, it) }
            }
            // The rebind lets bindPreview find the new bitmaps in the cache; it runs even when
            // some renders failed.
            runOnUiThread {
                if (isFinishing || generation != loadGeneration) return@runOnUiThread
                adapter.notifyDataSetChanged()
            }
        }
    }

    private inner class CardAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var rows: List<Row> = emptyList()

        init {
            setHasStableIds(true)
        }

        /**
         * Cards use the enum ordinal and headers hash their title; a footnote hashes its text plus
         * the nearest header title above it, so "pw" and "weather", which share footnote text, get
         * different ids.
         */
        override fun getItemId(position: Int): Long = when (val row = rows[position]) {
            is Row.Header -> row.title.hashCode().toLong()
            is Row.Card -> row.style.ordinal.toLong()
            is Row.Footnote -> (row.text + (rows.take(position).lastOrNull { it is Row.Header } as? Row.Header)?.title)
                .hashCode().toLong()
        }

        /**
         * The whole list is replaced without diffing, so every row is rebound.
         */
        fun setRows(newRows: List<Row>) {
            rows = newRows
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = rows.size

        override fun getItemViewType(position: Int): Int = when (rows[position]) {
            is Row.Header -> VIEW_TYPE_HEADER
            is Row.Footnote -> VIEW_TYPE_FOOTNOTE
            is Row.Card -> VIEW_TYPE_CARD
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Headers and footnotes are bare TextViews styled here; any other view type inflates
            // the card layout.
            return when (viewType) {
                VIEW_TYPE_HEADER -> TextViewHolder(
                    TextView(parent.context).apply {
                        setPadding(dp(4), dp(8), dp(4), dp(8))
                        setTextColor(getColor(R.color.global_subtitle_text_color))
                        textSize = 13f
                    }
                )
                VIEW_TYPE_FOOTNOTE -> TextViewHolder(
                    TextView(parent.context).apply {
                        setPadding(dp(4), dp(4), dp(4), dp(16))
                        setTextColor(getColor(R.color.global_unfocus_text_color))
                        textSize = 12f
                    }
                )
                else -> CardViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_widget_hub_card, parent, false)
                )
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (val row = rows[position]) {
                is Row.Header -> (holder as TextViewHolder).textView.text = row.title
                is Row.Footnote -> (holder as TextViewHolder).textView.text = row.text
                is Row.Card -> bindCard(holder as CardViewHolder, row.style)
            }
        }

        private fun bindCard(holder: CardViewHolder, style: WidgetStyleId) {
            // Listeners are set again on every bind, so a recycled holder acts on the style it
            // currently shows.
            holder.titleView.setText(style.labelRes)
            holder.descriptionView.text = WidgetHubPreviewFactory.describeStyle(style)
            holder.sizeView.text = "尺寸：${WidgetHubPreviewFactory.sizeLabel(style)}"
            bindPreview(holder.previewContainer, style)
            val recommendStyle = style.category == "recommend"
            // Recommend styles hide the settings button.
            holder.settingsButton.isVisible = !recommendStyle
            holder.settingsButton.text = "设置"
            holder.settingsButton.setOnClickListener {
                // LEGACY_Q styles open WidgetSettingActivity with the style key, LEGACY_P styles
                // also pass legacy_poem_tab, and every other style opens WidgetConfigActivity.
                when (style) {
                    WidgetStyleId.LEGACY_Q,
                    WidgetStyleId.LEGACY_Q_1,
                    WidgetStyleId.LEGACY_Q_WHITE -> {
                        startActivity(
                            Intent(this@WidgetHubActivity, WidgetSettingActivity::class.java)
                                .putExtra("style_key", style.key)
                        )
                    }
                    WidgetStyleId.LEGACY_P,
                    WidgetStyleId.LEGACY_P_WHITE -> {
                        startActivity(
                            Intent(this@WidgetHubActivity, WidgetSettingActivity::class.java)
                                .putExtra("legacy_poem_tab", true)
                                .putExtra("style_key", style.key)
                        )
                    }
                    else -> startActivity(WidgetConfigActivity.newIntent(this@WidgetHubActivity, style))
                }
            }
            holder.addButton.setOnClickListener { addWidget(style) }
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            // 清空预览并清除 tag，使回收后的容器不再接收过期的异步预览结果。
            if (holder is CardViewHolder) {
                holder.previewContainer.removeAllViews()
                holder.previewContainer.tag = null
            }
            super.onViewRecycled(holder)
        }
    }

    /**
     * Views are looked up once per holder; requireViewById throws if the card layout lacks an id.
     */
    private inner class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val previewContainer: FrameLayout = view.requireViewById(R.id.preview_container)
        val titleView: TextView = view.requireViewById(R.id.title)
        val descriptionView: TextView = view.requireViewById(R.id.description)
        val sizeView: TextView = view.requireViewById(R.id.size_label)
        val settingsButton: TextView = view.requireViewById(R.id.open_config)
        val addButton: MaterialButton = view.requireViewById(R.id.pin_widget)
    }

    private inner class TextViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    private fun dp(value: Int): Int =
        DensityUtils.dpToPx(this, value.toFloat())

    /**
     * Example: style key "k" at width 924 gives "k@924", so a different preview width never reuses
     * a bitmap.
     */
    private fun cacheKeyFor(style: WidgetStyleId) =
        "${style.key}@$previewMaxWidthPx"

    companion object {
        /**
         * Public so other screens can open the hub at a category; the value must be one of the
         * category keys.
         */
        const val CATEGORY_EXTRA_KEY = "widget_hub_category"
        private const val ITEM_VIEW_CACHE_SIZE = 8
        private const val VIEW_TYPE_HEADER = 0
        private const val VIEW_TYPE_CARD = 1
        private const val VIEW_TYPE_FOOTNOTE = 2
    }
}
