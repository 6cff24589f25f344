/*
 * Binds a reader settings panel view to ReaderPrefs. bind wires sliders, color swatches, image
 * chips and the font and page-mode pickers once per view, and later calls on the same view only
 * repopulate the displayed values. A user change takes one path: the new value is written to
 * ReaderPrefs, then refreshUi asks a ReadiumEpubActivity host to reapply settings, restyles
 * swatches and chips from the stored values, rewrites the labels, moves slider labels over their
 * thumbs, reapplies the theme and finally calls the caller's onChanged. Swatch and chip highlights
 * are computed from preferences, not from click state. Work that depends on layout, such as label
 * placement and chip radii, is deferred with View.post.
 */
package com.gallelio.readium

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.reader.prefs.ActivityHooks
import app.reader.prefs.ReaderPanelBinder
import app.reader.prefs.ReaderPrefs
import app.reader.prefs.SwatchRowBuilder
import app.reader.prefs.ThemeColors
import com.daltetec.com.xichuangzhu.R

/**
 * Привязывает панель настроек чтения (шрифт, режим листания, размер текста, поля,
 * межстрочный интервал, яркость и фон) к сохранённым настройкам.
 */
object ReadiumConfigBinder {

    /**
     * Layout modes for updateVisibility: MODE_AUTO shows both sections, MODE_SINGLE hides the
     * second and MODE_DOUBLE hides the first. MODE_AUTO is also the value stored for the first
     * entry of the page-mode dialog.
     */
    const val MODE_AUTO = 0
    const val MODE_SINGLE = 1
    const val MODE_DOUBLE = 2

    /**
     * Converts dp to pixels with the view's display density, so 1.5dp gives 3.0px at density 2.0.
     * Callers truncate with toInt and clamp upward, so at density 1.0 the 1.5dp stroke becomes 1
     * and is then raised to 2.
     */
    private fun dpToPx(view: View, value: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, view.resources.displayMetrics)
    }

    /**
     * Positions the label over the thumb on a later pass of the bar's message queue, when the bar
     * and label widths are more likely measured. It does nothing when either view is absent from
     * the layout.
     */
    private fun bindLabelToThumb(bar: SeekBar?, label: TextView?) {
        if (bar == null || label == null) return
        bar.post { positionLabel(bar, label) }
    }

    /**
     * The coordinates built from bar.left and bar.top are in the bar's parent space, so the label
     * lands over the thumb only when it shares that parent. Nothing moves before layout, while
     * either width is still zero.
     */
    private fun positionLabel(bar: SeekBar, label: TextView) {
        val thumb = bar.thumb ?: return
        if (bar.width == 0 || label.width == 0) return
        val bounds = thumb.bounds
        val centerX: Float
        val centerY: Float
        // Thumb bounds are relative to the padded track and shifted by thumbOffset, so the padding
        // is added and the offset removed to get the thumb center in parent space.
        if (bounds.width() > 0) {
            centerX = bar.left + bar.paddingLeft - bar.thumbOffset + bounds.exactCenterX()
            centerY = bar.top + bar.paddingTop + bounds.exactCenterY()
        } else {
            // When the thumb has no bounds yet, the position comes from the progress fraction
            // across the track. With max 24, progress 6, width 300 and padding 10 on each side,
            // the track is 280, the fraction is 0.25 and centerX = left + 10 + 70 = left + 80. A
            // max of zero is treated as 1 so the division cannot fail.
            val max = if (bar.max > 0) bar.max else 1
            val fraction = bar.progress.toFloat() / max
            val trackWidth = bar.width - bar.paddingLeft - bar.paddingRight
            centerX = bar.left + bar.paddingLeft + trackWidth * fraction
            centerY = bar.top + bar.height / 2f
        }
        // Centers the label on the computed point, so a 40px wide label at centerX left + 80 gets
        // x = left + 60.
        label.x = centerX - label.width / 2f
        label.y = centerY - label.height / 2f
    }

    /**
     * Pairs each image chip with its paper-image index for populate. The default image gets -1,
     * and the first child of each row container from position 1 onward gets its position minus
     * one, so row child 1 maps to 0. Row child 0 is skipped, and children that are not ViewGroups
     * or that have no child are left out. The result is empty when the row is missing, even if a
     * default image exists.
     */
    private fun collectImageViews(view: View): List<Pair<View, Int>> {
        val row = view.findViewById<LinearLayout>(R.id.imageRow) ?: return emptyList()
        val views = ArrayList<Pair<View, Int>>()
        
        view.findViewById<View>(R.id.defaultImage)?.let { views += it to -1 }

        for (i in 1 until row.childCount) {
            val child = row.getChildAt(i)
            (child as? ViewGroup)?.getChildAt(0)?.let { views += it to (i - 1) }
        }
        return views
    }

    /**
     * Refreshes an already bound panel from stored preferences: labels, swatch and chip
     * highlights, host settings, theme and slider label positions. It attaches no listeners, and
     * bind calls it when the view is already tagged.
     */
    fun populate(view: View, activity: Activity) {
        val context = view.context
        view.findViewById<TextView>(R.id.fontName).text = currentFontName(view)
        view.findViewById<TextView>(R.id.pageMode).text = ReaderPrefs.getReadModeName(context)
        view.findViewById<TextView>(R.id.fontSizeValue).text = ReaderPrefs.getTextSize(context).toString()

        // Same view-to-hex pairs as in bind. applyColorSwatches compares these hex strings with
        // the stored paper value, ignoring case.
        val colors = listOf(
            view.findViewById<View>(R.id.colorWhite) to "FFFFFF",
            view.findViewById<View>(R.id.colorCream) to "F6F0E0",
            view.findViewById<View>(R.id.colorGreen) to "D3EED2",
            view.findViewById<View>(R.id.colorNight) to "141F33",
            view.findViewById<View>(R.id.colorBlack) to "000000"
        )
        applyColorSwatches(view, colors)
        applyImageChips(view, collectImageViews(view))

        (activity as? ReadiumEpubActivity)?.applySettings()
        // The theme is applied after the host has reapplied settings, and the dark flag comes from
        // the stored reading background.
        val darkUi = ThemeColors.isDarkReadingBackground(context)
        ThemeColors.applyTheme(view, darkUi)

        bindLabelToThumb(view.findViewById(R.id.fontSize), view.findViewById<TextView>(R.id.fontSizeValue))
        bindLabelToThumb(view.findViewById(R.id.margins), view.findViewById<TextView>(R.id.marginValue))
        bindLabelToThumb(view.findViewById(R.id.lineHeight), view.findViewById<TextView>(R.id.lineValue))
    }

    /**
     * A swatch is drawn as selected only when no paper image is active, meaning the stored image
     * index is below zero, and its hex equals the stored paper hex ignoring case. While an image
     * is active, every swatch gets the thin normal stroke. Null swatches, from ids absent in the
     * layout, are skipped.
     */
    private fun applyColorSwatches(view: View, colors: List<Pair<View?, String>>) {
        val isImageMode = ReaderPrefs.getPaperImage(view.context) >= 0
        val selectedHex = ReaderPrefs.getEpubPaper(view.context)
        val selectedStrokePx = dpToPx(view, 1.5f).toInt().coerceAtLeast(2)
        val selectedStrokeColor = 0xFF4E9BE9.toInt()
        val normalStrokeColor = 0x33000000
        val normalStrokeWidth = dpToPx(view, 0.5f).toInt().coerceAtLeast(1)

        for ((swatch, hex) in colors) {
            swatch ?: continue
            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            // The swatch paired with 141F33 is filled with a fixed color instead of its own parsed
            // hex. Every other swatch is filled with its parsed hex.
            shape.setColor(if (hex == "141F33") 0xFF669EE0.toInt() else FontThemeMapper.parseColor(hex))
            val isSelected = !isImageMode && hex.equals(selectedHex, ignoreCase = true)
            shape.setStroke(
                if (isSelected) selectedStrokePx else normalStrokeWidth,
                if (isSelected) selectedStrokeColor else normalStrokeColor
            )
            swatch.background = shape
        }
    }

    /**
     * Each chip is styled in a posted runnable so that its size is more likely known when the
     * corner radius is taken. All chips compare against the image index read once here, before
     * posting.
     */
    private fun applyImageChips(view: View, images: List<Pair<View, Int>>) {
        val currentIndex = ReaderPrefs.getPaperImage(view.context)
        val strokePx = dpToPx(view, 1.5f).toInt().coerceAtLeast(2)
        val radius = dpToPx(view, 10f)
        
        for ((imageView, index) in images) {
            imageView.post {
                styleChip(
                    chip = imageView,
                    cornerRadius = radius,
                    index = index,
                    strokePx = strokePx,
                    currentIndex = currentIndex
                )
            }
        }
    }

    /**
     * Styles one chip and its parent. The parent becomes a transparent rounded frame whose stroke
     * takes the highlight color only when the chip's index equals the stored index, so the default
     * chip (-1) is highlighted when no image is set. The parent is padded by the stroke width so
     * the image sits inside the stroke, and the chip is clipped to a rounded outline. When the
     * chip has no View parent, the chip itself serves as the frame.
     */
    private fun styleChip(chip: View, cornerRadius: Float, index: Int, strokePx: Int, currentIndex: Int) {
        val container = chip.parent as? View ?: chip
        val radius = cornerRadiusFor(chip, cornerRadius)

        // Only the default chip receives a white rounded fill, and indexed chips keep their own
        // background.
        if (index < 0) {
            val normal = GradientDrawable().apply {
                setColor(Color.WHITE)
                this.cornerRadius = radius
            }
            chip.background = normal
        }

        container.setPadding(strokePx, strokePx, strokePx, strokePx)
        val frame = GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            this.cornerRadius = cornerRadiusFor(container, cornerRadius)
            setStroke(strokePx, if (index == currentIndex) 0xFF4E9BE9.toInt() else Color.TRANSPARENT)
        }
        container.background = frame
        // The frame container is not clipped, so its stroke drawn in the padding stays visible,
        // while the chip clips its content to the shape from RoundOutlineProvider.
        container.clipToOutline = false
        chip.foreground = null
        chip.outlineProvider = RoundOutlineProvider()
        chip.clipToOutline = true
    }

    /**
     * Half the shorter side gives a pill or circle shape, so 80 by 40 px yields 20. Before layout,
     * when either side is zero, the supplied fallback is used.
     */
    private fun cornerRadiusFor(target: View, fallback: Float): Float {
        val size = minOf(target.width, target.height)
        return if (size > 0) size / 2f else fallback
    }

    /**
     * Wraps a lambda that receives progress and fromUser into a SeekBar listener.
     */
    private fun seekBarListener(block: (Int, Boolean) -> Unit) =
        BlockSeekBarListener(block)

    /**
     * This is the single refresh path after any change. The host activity reapplies settings
     * first, with rebuildDocument true only from the font and page-mode pickers. Swatches, chips,
     * labels and theme are then rebuilt from ReaderPrefs, so callers must write the preference
     * before calling. The applySettings lambda parameter, which is the caller's onChanged, runs
     * last.
     */
    @Suppress("LongParameterList")
    private fun refreshUi(
        activity: Activity,
        view: View,
        colors: List<Pair<View?, String>>,
        images: List<Pair<View, Int>>,
        fontButton: TextView,
        modeButton: TextView,
        context: Context,
        textSizeLabel: TextView,
        textSizeBar: SeekBar,
        marginBar: SeekBar,
        marginLabel: TextView,
        spacingBar: SeekBar,
        spacingLabel: TextView,
        applySettings: () -> Unit,
        rebuildDocument: Boolean = false
    ) {
        (activity as? ReadiumEpubActivity)?.applySettings(rebuildDocument)
        applyColorSwatches(view, colors)
        applyImageChips(view, images)
        fontButton.text = currentFontName(view)
        modeButton.text = ReaderPrefs.getReadModeName(context)
        textSizeLabel.text = ReaderPrefs.getTextSize(context).toString()
        bindLabelToThumb(textSizeBar, textSizeLabel)
        bindLabelToThumb(marginBar, marginLabel)
        bindLabelToThumb(spacingBar, spacingLabel)
        ThemeColors.applyTheme(view, ThemeColors.isDarkReadingBackground(context))
        applySettings()
    }

    /**
     * Moves three labels over their bars' thumbs. bind passes the text-size, margin and
     * line-spacing pairs after layout.
     */
    private fun updateSliderLabels(
        brightnessBar: SeekBar,
        brightnessLabel: TextView,
        textSizeBar: SeekBar,
        textSizeLabel: TextView,
        marginBar: SeekBar,
        marginLabel: TextView
    ) {
        bindLabelToThumb(brightnessBar, brightnessLabel)
        bindLabelToThumb(textSizeBar, textSizeLabel)
        bindLabelToThumb(marginBar, marginLabel)
    }

    /**
     * Stores the chosen paper hex and refreshes without rebuilding the document. The stored image
     * index is left unchanged here.
     */
    @Suppress("LongParameterList")
    private fun selectColor(
        context: Context,
        hex: String,
        activity: Activity,
        view: View,
        colors: List<Pair<View?, String>>,
        images: List<Pair<View, Int>>,
        fontLabel: TextView,
        modeLabel: TextView,
        fontSizeLabel: TextView,
        fontSizeBar: SeekBar,
        marginBar: SeekBar,
        marginLabel: TextView,
        spacingBar: SeekBar,
        spacingLabel: TextView,
        onChanged: () -> Unit,
        toggleNight: View
    ) {
        ReaderPrefs.setEpubPaper(context, hex)
        refreshUi(
            activity = activity,
            view = view,
            colors = colors,
            images = images,
            fontButton = fontLabel,
            modeButton = modeLabel,
            context = context,
            textSizeLabel = fontSizeLabel,
            textSizeBar = fontSizeBar,
            marginBar = marginBar,
            marginLabel = marginLabel,
            spacingBar = spacingBar,
            spacingLabel = spacingLabel,
            applySettings = onChanged
        )
    }

    /**
     * Stores the picked font name and refreshes the panel with a document rebuild. A registered
     * launcher receives the current name, and its callback does the same work as the dialog
     * branch.
     */
    @Suppress("LongParameterList")
    private fun pickFont(
        activity: Activity,
        view: View,
        context: Context,
        colors: List<Pair<View?, String>>,
        images: List<Pair<View, Int>>,
        fontLabel: TextView,
        modeLabel: TextView,
        fontSizeLabel: TextView,
        fontSizeBar: SeekBar,
        marginBar: SeekBar,
        marginLabel: TextView,
        spacingBar: SeekBar,
        spacingLabel: TextView,
        onChanged: () -> Unit,
        toggleNight: View
    ) {
        // Если хост зарегистрировал свой пикер шрифтов, открываем его;
        // иначе показываем AlertDialog.
        val launcher = ActivityHooks.getLauncher()
        if (launcher != null) {
            launcher.launch(activity, currentFontName(view)) { picked ->
                ReaderPrefs.setFontName(context, picked)
                refreshUi(
                    activity = activity,
                    view = view,
                    colors = colors,
                    images = images,
                    fontButton = fontLabel,
                    modeButton = modeLabel,
                    context = context,
                    textSizeLabel = fontSizeLabel,
                    textSizeBar = fontSizeBar,
                    marginBar = marginBar,
                    marginLabel = marginLabel,
                    spacingBar = spacingBar,
                    spacingLabel = spacingLabel,
                    applySettings = onChanged,
                    rebuildDocument = true
                )
            }
            // This return keeps the built-in dialog from also opening when a launcher handles the
            // pick.
            return
        }
        // Dialog position 1 stores the second label and any other position stores the first one,
        // which is also the name currentFontName falls back to.
        val items = arrayOf("系统字体", "思源宋体")
        AlertDialog.Builder(context)
            .setItems(items) { _, which ->
                ReaderPrefs.setFontName(context, if (which == 1) "思源宋体" else "系统字体")
                refreshUi(
                    activity = activity,
                    view = view,
                    colors = colors,
                    images = images,
                    fontButton = fontLabel,
                    modeButton = modeLabel,
                    context = context,
                    textSizeLabel = fontSizeLabel,
                    textSizeBar = fontSizeBar,
                    marginBar = marginBar,
                    marginLabel = marginLabel,
                    spacingBar = spacingBar,
                    spacingLabel = spacingLabel,
                    applySettings = onChanged,
                    rebuildDocument = true
                )
            }
            .show()
    }

    @Suppress("LongParameterList")
    private fun pickScrollMode(
        context: Context,
        activity: Activity,
        view: View,
        colors: List<Pair<View?, String>>,
        images: List<Pair<View, Int>>,
        fontLabel: TextView,
        modeLabel: TextView,
        fontSizeLabel: TextView,
        fontSizeBar: SeekBar,
        marginBar: SeekBar,
        marginLabel: TextView,
        spacingBar: SeekBar,
        spacingLabel: TextView,
        onChanged: () -> Unit,
        toggleNight: View
    ) {
        // The page mode is stored through ReaderPrefs and the document rebuilt. getReadModeName
        // then supplies the mode label text inside refreshUi.
        val items = arrayOf("仿真翻页", "左右滑动", "上下滚动")
        AlertDialog.Builder(context)
            .setItems(items) { _, which ->
                ReaderPrefs.setReadMode(
                    context,
                    when (which) {
                        // The stored value differs from the dialog position: 0 stores MODE_AUTO
                        // (0), 1 stores MODE_SLIDE (2) and 2 stores MODE_VERTICAL (4).
                        1 -> ReaderPrefs.MODE_SLIDE
                        2 -> ReaderPrefs.MODE_VERTICAL
                        else -> MODE_AUTO
                    }
                )
                refreshUi(
                    activity = activity,
                    view = view,
                    colors = colors,
                    images = images,
                    fontButton = fontLabel,
                    modeButton = modeLabel,
                    context = context,
                    textSizeLabel = fontSizeLabel,
                    textSizeBar = fontSizeBar,
                    marginBar = marginBar,
                    marginLabel = marginLabel,
                    spacingBar = spacingBar,
                    spacingLabel = spacingLabel,
                    applySettings = onChanged,
                    rebuildDocument = true
                )
            }
            .show()
    }

    /**
     * Returns the stored font name, or the first dialog label when the stored name is empty or
     * only whitespace.
     */
    private fun currentFontName(view: View): String =
        ReaderPrefs.getFontName(view.context).ifBlank { "系统字体" }

    /**
     * Shows one or both sections for the given layout mode, and any value other than MODE_SINGLE
     * or MODE_DOUBLE shows both. It then calls ReaderPanelBinder.togglePanelMode with false.
     */
    fun updateVisibility(view: View, type: Int) {
        view.findViewById<View>(R.id.firstSection).visibility = if (type == MODE_DOUBLE) View.GONE else View.VISIBLE
        view.findViewById<View>(R.id.secondSection).visibility = if (type == MODE_SINGLE) View.GONE else View.VISIBLE
        ReaderPanelBinder.togglePanelMode(view, false)
    }

    /**
     * Wires the panel once per view, with the configBound tag marking a bound view. Later calls
     * only repopulate, so the listeners keep the activity and onChanged from the first call.
     * Listener setup runs only when the brightness, text-size, margin and line-spacing bars all
     * exist. Otherwise the tag is still set and nothing else is attached.
     */
    fun bind(view: View, activity: Activity, onChanged: () -> Unit) {
        if (view.getTag(R.id.configBound) == true) {
            populate(view, activity)
            return
        }
        view.setTag(R.id.configBound, true)
        val ctx = view.context

        val brightnessBar = view.findViewById<SeekBar>(R.id.brightness)

        val colors = listOf(
            view.findViewById<View>(R.id.colorWhite) to "FFFFFF",
            view.findViewById<View>(R.id.colorCream) to "F6F0E0",
            view.findViewById<View>(R.id.colorGreen) to "D3EED2",
            view.findViewById<View>(R.id.colorNight) to "141F33",
            view.findViewById<View>(R.id.colorBlack) to "000000"
        )

        // applyFn is lateinit because the SwatchRowBuilder click callback refers to it before it
        // is assigned below. A call before assignment would throw
        // UninitializedPropertyAccessException, but chip clicks are dispatched only after bind has
        // returned.
        lateinit var applyFn: () -> Unit
        val imageViews = SwatchRowBuilder.build(
            view.findViewById<LinearLayout>(R.id.imageRow),
            view.findViewById<View>(R.id.defaultImage)
        ) { index ->
            // Сохраняем выбранную картинку фона и применяем настройки.
            ReaderPrefs.setPaperImage(ctx, index)
            applyFn()
        }
        // Чипу по умолчанию (первому) присваивается индекс -1,
        // остальным — их позиция в ряду минус один.
        val images: List<Pair<View, Int>> = run {
            // Three views from the builder map to -1, 0 and 1.
            var next = 0
            imageViews.map { v ->
                val idx = if (next == 0) -1 else next - 1
                next++
                v to idx
            }
        }

        val fontSize = view.findViewById<SeekBar>(R.id.fontSize)
        val fontSizeValue = view.findViewById<TextView>(R.id.fontSizeValue)
        val margins = view.findViewById<SeekBar>(R.id.margins)
        val marginValue = view.findViewById<TextView>(R.id.marginValue)
        val lineHeight = view.findViewById<SeekBar>(R.id.lineHeight)
        val lineValue = view.findViewById<TextView>(R.id.lineValue)
        val fontName = view.findViewById<TextView>(R.id.fontName)
        val pageMode = view.findViewById<TextView>(R.id.pageMode)

        applyFn = {
            refreshUi(
                activity = activity,
                view = view,
                colors = colors,
                images = images,
                fontButton = fontName,
                modeButton = pageMode,
                context = ctx,
                textSizeLabel = fontSizeValue,
                textSizeBar = fontSize,
                marginBar = margins,
                marginLabel = marginValue,
                spacingBar = lineHeight,
                spacingLabel = lineValue,
                applySettings = onChanged
            )
        }

        // Initialize seekbar progress based on the current preferences
        if (brightnessBar != null && fontSize != null && margins != null && lineHeight != null) {
            // Brightness is stored inverted: progress is 255 minus the stored overlay value, so a
            // stored 55 shows as progress 200, and dragging right stores a smaller value. Only
            // user drags write the preference and update the overlay alpha.
            brightnessBar.max = 255
            brightnessBar.progress = 255 - ReaderPrefs.getOverlayBrightness(ctx)
            brightnessBar.setOnSeekBarChangeListener(seekBarListener { progress, fromUser ->
                if (fromUser) {
                    ReaderPrefs.setOverlayBrightness(ctx, 255 - progress)
                    (activity as? ReadiumEpubActivity)?.updateOverlayAlpha()
                }
            })

            // Each swatch click stores its own hex, and swatches missing from the layout get no
            // listener.
            for ((swatch, hex) in colors) {
                swatch?.setOnClickListener {
                    selectColor(
                        context = ctx,
                        hex = hex,
                        activity = activity,
                        view = view,
                        colors = colors,
                        images = images,
                        fontLabel = fontName,
                        modeLabel = pageMode,
                        fontSizeLabel = fontSizeValue,
                        fontSizeBar = fontSize,
                        marginBar = margins,
                        marginLabel = marginValue,
                        spacingBar = lineHeight,
                        spacingLabel = lineValue,
                        onChanged = onChanged,
                        toggleNight = view
                    )
                }
            }

            // Text sizes 16 to 40 map to progress 0 to 24, so a stored 20 gives progress 4. The
            // progress is set before the listener is attached, so this initial value triggers no
            // write.
            fontSize.max = 24 // 16..40
            fontSize.progress = ReaderPrefs.getTextSize(ctx) - 16
            fontSize.setOnSeekBarChangeListener(seekBarListener { progress, fromUser ->
                bindLabelToThumb(fontSize, fontSizeValue)
                val size = progress + 16
                fontSizeValue.text = size.toString()
                if (fromUser) {
                    ReaderPrefs.setTextSize(ctx, size)
                    refreshUi(
                        activity = activity,
                        view = view,
                        colors = colors,
                        images = images,
                        fontButton = fontName,
                        modeButton = pageMode,
                        context = ctx,
                        textSizeLabel = fontSizeValue,
                        textSizeBar = fontSize,
                        marginBar = margins,
                        marginLabel = marginValue,
                        spacingBar = lineHeight,
                        spacingLabel = lineValue,
                        applySettings = onChanged
                    )
                }
            })

            // Seven positions, 0 to 6, stand for margin scales between 0.5 and 3.0. toStepIndex
            // turns the stored scale into a position, and interpolate turns a position back into a
            // scale when the user drags.
            margins.max = 6
            margins.progress = ReaderPrefs.toStepIndex(
                ReaderPrefs.getMarginScale(ctx),
                0.5f,
                3.0f,
                6
            )
            margins.setOnSeekBarChangeListener(seekBarListener { progress, fromUser ->
                bindLabelToThumb(margins, marginValue)
                if (fromUser) {
                    ReaderPrefs.setMarginScale(
                        ctx,
                        ReaderPrefs.interpolate(progress, 0.5f, 3.0f, 6)
                    )
                    refreshUi(
                        activity = activity,
                        view = view,
                        colors = colors,
                        images = images,
                        fontButton = fontName,
                        modeButton = pageMode,
                        context = ctx,
                        textSizeLabel = fontSizeValue,
                        textSizeBar = fontSize,
                        marginBar = margins,
                        marginLabel = marginValue,
                        spacingBar = lineHeight,
                        spacingLabel = lineValue,
                        applySettings = onChanged
                    )
                }
            })

            // Uses the same seven-position mapping as the margins, over line spacing from 1.0 to
            // 3.0.
            lineHeight.max = 6
            lineHeight.progress = ReaderPrefs.toStepIndex(
                ReaderPrefs.getLineSpacing(ctx),
                1.0f,
                3.0f,
                6
            )
            lineHeight.setOnSeekBarChangeListener(seekBarListener { progress, fromUser ->
                bindLabelToThumb(lineHeight, lineValue)
                if (fromUser) {
                    ReaderPrefs.setLineSpacing(
                        ctx,
                        ReaderPrefs.interpolate(progress, 1.0f, 3.0f, 6)
                    )
                    refreshUi(
                        activity = activity,
                        view = view,
                        colors = colors,
                        images = images,
                        fontButton = fontName,
                        modeButton = pageMode,
                        context = ctx,
                        textSizeLabel = fontSizeValue,
                        textSizeBar = fontSize,
                        marginBar = margins,
                        marginLabel = marginValue,
                        spacingBar = lineHeight,
                        spacingLabel = lineValue,
                        applySettings = onChanged
                    )
                }
            })

            fontName.setOnClickListener {
                pickFont(
                    activity, view, ctx, colors, images, fontName, pageMode,
                    fontSizeValue, fontSize, margins, marginValue, lineHeight, lineValue,
                    onChanged, toggleNight = view
                )
            }

            // Changes made through the panel binder go through the same refresh path as the
            // sliders.
            ReaderPanelBinder.bindPanel(view) { applyFn() }

            pageMode.setOnClickListener {
                pickScrollMode(
                    ctx, activity, view, colors, images, fontName, pageMode,
                    fontSizeValue, fontSize, margins, marginValue, lineHeight, lineValue,
                    onChanged, toggleNight = view
                )
            }

            // One refresh at the end makes the panel show the stored values. The posted call moves
            // the labels again once the bars have been laid out.
            applyFn()
            view.post { updateSliderLabels(fontSize, fontSizeValue, margins, marginValue, lineHeight, lineValue) }
        }
    }

    // Передаёт (progress, fromUser) в Kotlin-колбэк.
    private class BlockSeekBarListener(
        private val block: (Int, Boolean) -> Unit
    ) : SeekBar.OnSeekBarChangeListener {
        /**
         * Only progress changes are forwarded, and touch start and stop are ignored. As a result,
         * refreshes happen on every progress step during a drag, not once at release.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) =
            block(progress, fromUser)

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }

    /**
     * The outline is computed whenever the view asks for it, so it follows the chip's current
     * size. A view with zero width or height gets an empty outline.
     */
    private class RoundOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(v: View, outline: Outline) {
            if (v.width > 0 && v.height > 0) {
                val radius = minOf(v.width, v.height) / 2f
                outline.setRoundRect(0, 0, v.width, v.height, radius)
            } else {
                outline.setEmpty()
            }
        }
    }
}
