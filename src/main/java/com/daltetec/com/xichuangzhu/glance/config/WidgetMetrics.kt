/*
 * Turns a widget size family plus a target size into pixel values for drawing: canvas size, a
 * scale against the family's baseline dp size, corner radius, logo size and text sizes. The
 * constructor fixes the size, the scale, the system radius and the typeface once. Afterwards
 * scaledPx and pxInt convert preset pt values through density × scale for the logo, corner and
 * text helpers. applyTextSize adds the clamped user text multiplier and replaces some sizes on
 * cards whose height falls below the family threshold. The companion holds shared constants and
 * stateless helpers for card text offsets, ink colour choice and the platform widget radius.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import com.daltetec.com.xichuangzhu.R
import kotlin.math.abs

class WidgetMetrics(
    context: Context,
    private val family: WidgetHubFamily,
    maxWidthPx: Int,
    fontRaw: String = "wygtfs",
    /** 用户字号倍率；applyTextSize 中钳到 0.72…2.7272727 后参与放缩。 */
    private val textScale: Float = 1f,
    exactWidthPx: Int = 0,
    exactHeightPx: Int = 0,
    private val hostClipsOuter: Boolean = false,
    private val bitmapSystemOuterRadius: Boolean = false,
    /** 预览使用的圆角（pt）；非空时优先于其它圆角通道。 */
    private val previewCornerDp: Float? = null,
) {
    private val dm = context.resources.displayMetrics
    val density = dm.density

    /**
     * Read once here, so later calls to cornerRadius reuse the same value.
     */
    val systemRadius: Float = MetricsCompanion.systemRadius(context, density)

    /**
     * Exact pixels are used only when both dimensions are positive; a single exact dimension is
     * ignored in favour of the family's scaled size.
     */
    val size: Pair<Int, Int> = if (exactWidthPx > 0 && exactHeightPx > 0) {
        exactWidthPx to exactHeightPx
    } else {
        family.scaledPixelSize(maxWidthPx, density)
    }
    val widthPx = size.first
    val heightPx = size.second

    /**
     * 画布相对族基准尺寸（widthDp × heightDp）的缩放比：给定精确宽高时取宽、高比例的较小者，
     * 否则按宽度比；基准宽无效时为 1。
     */
    val scale = run {
        // Worked example, if the baseline were 170×170dp at density 2: exact 300×400px gives
        // min(300/340, 400/340) ≈ 0.88, so the tighter dimension decides.
        val delivW = family.widthDp * density
        val delivH = family.heightDp * density
        if (exactWidthPx > 0 && exactHeightPx > 0 && delivW > 0f && delivH > 0f) {
            minOf(exactWidthPx / delivW, exactHeightPx / delivH)
        } else {
            // Without an exact size only the width ratio counts, so height never lowers the scale
            // here.
            if (delivW <= 0f) 1f else size.first / delivW
        }
    }

    /** 小卡判定的域高阈值（dp）。 */
    private val thresholdDp: Float
        get() = when (family) {
            // LARGE cards count as small below 250dp of height; every other family counts as small
            // below 110dp.
            WidgetHubFamily.LARGE -> SIZE_250
            WidgetHubFamily.MEDIUM, WidgetHubFamily.SMALL, WidgetHubFamily.COMPACT -> SIZE_110
        }

    /**
     * This uses the resolved heightPx, so it reflects the exact height when one was given, and the
     * family's scaled height otherwise.
     */
    private val heightDp: Float get() = heightPx / density

    /** 当前域高低于阈值即为小卡。 */
    private val isSmallCard: Boolean get() = heightDp < thresholdDp

    /**
     * This is an exact float comparison, so only presets of exactly 15 or 12 pt match.
     */
    private fun Float.isSmallPreset(): Boolean = this == 15f || this == 12f
    private fun Float.isLargeText(): Boolean = this >= TEXT_16

    private val textPx14 get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_14, dm)
    private val smallTextPx get() = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_12, dm)

    /** 把分档字号（pt）换算为像素：× density × scale。 */
    fun scaledPx(pt: Float): Float = pt * density * scale
    /**
     * Truncates toward zero with a floor of 1px; for example, 19pt at density 3 and scale 0.5
     * gives 28.5, which becomes 28px.
     */
    fun pxInt(pt: Float): Int = scaledPx(pt).toInt().coerceAtLeast(1)

    /**
     * 外轮廓圆角：
     * - previewCornerDp 非空：按它 × 画布比；
     * - bitmapSystemOuterRadius：systemRadius，画布缩小时按 scale 等比收小；
     * - hostClipsOuter：固定 16dp；
     * - 其它：22 × 画布比。
     */
    fun cornerRadius(): Float = when {
        // The preview corner also follows density and scale, like any other preset pt value.
        previewCornerDp != null -> scaledPx(previewCornerDp)
        // The system radius only shrinks with the canvas; a scale above 1 leaves it unchanged.
        bitmapSystemOuterRadius -> if (scale < 1f) systemRadius * scale else systemRadius
        // A fixed 16dp that ignores the canvas scale.
        hostClipsOuter -> TEXT_16 * density
        else -> scaledPx(TEXT_22)
    }

    /** logo 图标视图（边长 19pt，可选着色）。 */
    fun logoView(context: Context, @androidx.annotation.ColorInt tint: Int? = null): ImageView {
        val sizePx = pxInt(SIZE_19)
        return ImageView(context).apply {
            // 标记此图标
            tag = "xcz_widget_logo"
            setImageResource(R.drawable.fh_tg_logomini_19)
            scaleType = ImageView.ScaleType.FIT_XY
            adjustViewBounds = false
            layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
            // With no tint the drawable keeps its own colours.
            if (tint != null) setColorFilter(tint)
        }
    }

    /** logo 图标尺寸的 LayoutParams（可选 gravity 与顶部间距 topPt）。 */
    fun logoLayoutParams(gravity: Int? = null, topPt: Float = 0f): LinearLayout.LayoutParams {
        val sizePx = pxInt(SIZE_19)
        return LinearLayout.LayoutParams(sizePx, sizePx).apply {
            if (gravity != null) this.gravity = gravity
            // A margin is set only for a positive topPt; otherwise the params keep their default
            // margin.
            if (topPt > 0f) topMargin = pxInt(topPt)
        }
    }

    /**
     * 应用字号：分档字号按画布比换算为像素，再乘用户字号倍率；小卡上（honorScale 为 false 时）
     * 大号与 15/12 档改用固定 sp 字号。全程 px + includeFontPadding(false)。
     */
    fun applyTextSize(view: TextView, pt: Float, poetryFace: Boolean = true, honorScale: Boolean = false) {
        // 按画布比与用户字号（钳到 0.72…2.7272727）放缩
        var px = scaledPx(pt) * textScale.coerceIn(TEXT_SCALE_MIN, TEXT_SCALE_MAX)
        // 小卡上 ≥16 的字号压到 14sp；honorScale 时不压。
        if (!honorScale && isSmallCard && pt.isLargeText()) px = textPx14
        // 小卡上 15/12 档钉到 12sp；honorScale 时不压。
        else if (!honorScale && isSmallCard && pt.isSmallPreset()) px = smallTextPx
        // Worked example: pt 16 at density 2 and scale 1 with textScale 3 is clamped to 2.7272727,
        // giving ≈ 87.3px. On a small card without honorScale the value becomes a flat 14sp
        // instead, dropping both canvas scale and user multiplier. Setting pixels keeps the
        // platform from applying sp scaling a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px)
        // poetryFace 用诗词字体，否则用系统无衬线常规体。
        view.typeface = if (poetryFace) typeface else Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
        // Turning off font padding keeps the text box tight, so glyph placement follows only the
        // px size set above.
        view.includeFontPadding = false
    }

    /**
     * Loaded once per instance from fontRaw during construction, which finishes before any
     * applyTextSize call can use it.
     */
    val typeface: Typeface = WidgetFontFace.getTypeface(context, fontRaw)

    companion object MetricsCompanion {
        /** 用户字号的基准 sp（cardTextMetrics 按 textSizeSp / 18 换算倍率）。 */
        const val TEXT_18 = 18f
        const val TEXT_17 = 17f
        const val TEXT_20 = 20f
        const val TEXT_22 = 22f
        const val TEXT_12 = 12f
        const val TEXT_15 = 15f
        const val TEXT_22_5 = 22.5f
        const val TEXT_22_H = 22f
        // Together with TEXT_SCALE_MAX this bounds the user multiplier; in cardTextMetrics a
        // textSizeSp below 0.72 × 18 = 12.96 behaves like 12.96.
        const val TEXT_SCALE_MIN = 0.72f
        const val TEXT_SCALE_MAX = 2.7272727f
        const val TEXT_22_K = 22f
        const val TEXT_15_L = 15f
        const val TEXT_36 = 36f
        const val TEXT_14 = 14f
        const val TEXT_30 = 30f
        const val LINE_SPACING_1_5 = 1.5f
        /** 背景不透明、对比度足够且色相不相近时采用的固定墨色。 */
        const val FALLBACK_INK: Int = 0xFFA01217.toInt()
        const val POET_NAME = "李商隐"
        const val DYNASTY = "唐"
        const val SAMPLE_LINE = "何当共剪西窗烛，却话巴山夜雨时。"
        const val SAMPLE_LINE_PLAIN = "何当共剪西窗烛却话巴山夜雨时"
        const val POEM_TITLE = "夜雨寄北"
        const val SAMPLE_BODY = "君问归期未有期，巴山夜雨涨秋池。\n何当共剪西窗烛，却话巴山夜雨时。"
        const val CITY_NAME = "上海市"
        const val TEXT_17_SECOND = 17f
        const val TEXT_17_THIRD = 17f
        const val TEXT_16 = 16f
        const val SIZE_72 = 72f
        const val SIZE_108 = 108f
        const val TEXT_12_D = 12f
        const val SIZE_110 = 110f
        const val SIZE_250 = 250f
        const val SIZE_450 = 450f
        const val TEXT_14_S = 14f
        const val TEXT_12_T = 12f
        /** logo 图标边长（pt）。 */
        const val SIZE_19 = 19f
        /** `logoView` 给图标打的 tag。 */
        const val LOGO_TAG = "xcz_widget_logo"
        const val SHADE_0_45 = 0.45f
        const val SIZE_8 = 8f
        const val SIZE_5 = 5f
        const val SIZE_15 = 15f

        /** 饱和度 ≥ 0.28 且色相在 30° 以内或 330° 以上视为红色系。 */
        private fun isWarmRed(hsl: FloatArray): Boolean =
            hsl[1] >= 0.28f && (hsl[0] <= 30f || hsl[0] >= 330f)

        // Returns true only when both colours are warm red and their hues lie within 30° around
        // the wheel; for example, 350° and 10° differ by 340°, which wraps to 20°, so they count
        // as near.
        private fun hueNear(a: Int, b: Int): Boolean {
            val ha = FloatArray(3).also { ColorUtils.colorToHSL(a, it) }
            val hb = FloatArray(3).also { ColorUtils.colorToHSL(b, it) }
            if (!isWarmRed(ha) || !isWarmRed(hb)) return false
            // 色相差超过半圈时取环绕补角
            val d = abs(ha[0] - hb[0]).let { if (it > 180f) 360f - it else it }
            return d <= 30f
        }

        /**
         * 按卡片尺寸与用户字号计算（顶部内边距 px，基准偏移 px）。
         */
        fun cardTextMetrics(
            context: Context,
            family: WidgetHubFamily,
            cardWidthPx: Int,
            cardHeightPx: Int,
            textSizeSp: Float, // 用户字号（sp），以 18sp 为基准
        ): Pair<Float, Float> {
            // Mirrors the instance logic from raw card pixels without building a WidgetMetrics: a
            // min-ratio scale and the same small-card thresholds.
            val dm = context.resources.displayMetrics
            val density = dm.density
            // Clamping to at least 1 keeps the ratios below positive when a card size is zero or
            // negative.
            val w = cardWidthPx.coerceAtLeast(1)
            val h = cardHeightPx.coerceAtLeast(1)
            val deliW = family.widthDp * density
            val deliH = family.heightDp * density
            val scale = if (deliW > 0f && deliH > 0f) minOf(w / deliW, h / deliH) else 1f
            // 用户字号（以 18sp 为基准）换算倍率，钳到 0.72…2.7272727。
            val fScale = (textSizeSp / TEXT_18).coerceIn(TEXT_SCALE_MIN, TEXT_SCALE_MAX)
            val smallCard = (h / density) < (if (family == WidgetHubFamily.LARGE) SIZE_250 else SIZE_110)
            // Small cards use a flat 12sp number size that ignores both the scale and the user
            // multiplier.
            val numPx = if (smallCard) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_12, dm)
            else TEXT_15 * density * scale * fScale
            // A bold sans paint used only to measure the line height at numPx.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                textSize = numPx; typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            }
            val fm = paint.fontMetrics
            // The second value depends only on the card scale, not on the user text size.
            val baseAscent = TEXT_14 * density * scale
            // First value = half the measured line height + baseAscent − 9dp, floored at 0. For
            // example, at density 2 and scale 1 with a 40px line height: 20 + 28 − 18 = 30px.
            return Pair(
                ((fm.descent - fm.ascent) / 2f + baseAscent - density * TEXT_18 / 2f).coerceAtLeast(0f),
                baseAscent,
            )
        }

        /**
         * 背景不透明、与 [FALLBACK_INK] 对比度不低于 3 且两者色相不相近时返回 [FALLBACK_INK]，
         * 否则返回不透明的 [ink]。
         */
        fun safeInk(background: Int, ink: Int): Int {
            // Any translucent background keeps the caller's ink, with its alpha forced to 255.
            if (Color.alpha(background) < 255) return ink or 0xFF000000.toInt()
            // The fixed ink is rejected when its contrast ratio against the background is below 3,
            // or when both are similar warm reds.
            if (ColorUtils.calculateContrast(FALLBACK_INK, background) < 3.0 ||
                hueNear(FALLBACK_INK, background)
            ) return ink or 0xFF000000.toInt()
            return FALLBACK_INK
        }

        /**
         * 系统小组件背景圆角（API 31+）；取不到或非正时按 16dp。
         */
        fun systemRadius(context: Context, density: Float): Float = runCatching {
            // runCatching turns a failed lookup into the 16dp default. Below API 31 the 0f value
            // also falls through to 16dp.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                context.resources.getDimension(android.R.dimen.system_app_widget_background_radius)
            else 0f
        }.getOrNull()?.takeIf { it > 0f } ?: (TEXT_16 * density)
    }
}
