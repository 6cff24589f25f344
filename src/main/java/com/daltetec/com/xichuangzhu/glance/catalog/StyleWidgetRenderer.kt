/*
 * Renders the Glance app-widget face for one widget. The face is a pre-rendered bitmap, or text
 * when no bitmap is available, and optional overlays are drawn on top of it: a manual switch
 * button, a settings pill, and, for book and audio categories, transparent tap zones that start
 * the player entry with an action string. Content first resolves an effective style, and every
 * later layout choice keys off that style. rememberFaceDims works out where the fitted bitmap
 * actually lands inside the widget, so overlays line up with the drawn card and not the widget
 * bounds. buildOpenIntent picks the whole-widget tap target by category.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.daltetec.com.xichuangzhu.MainActivity
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.config.UniversalWidgetStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfigActivity
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubFamily
import com.daltetec.com.xichuangzhu.glance.config.WidgetMetrics
import com.daltetec.com.xichuangzhu.glance.config.WidgetScenePickActivity
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore
import com.daltetec.com.xichuangzhu.glance.player.WidgetPlayerGateActivity
import kotlin.math.min

/**
 * The only field is an immutable set, so every render is computed from its arguments, the stores
 * it reads and the Glance composition locals.
 */
object StyleWidgetRenderer {

    /**
     * Holds category strings, not WidgetStyleId values; Content compares these against
     * effectiveStyle.category.
     */
    private val styleIds = setOf("quote", "poem", "calendar", "gallery", "pw", "weather")

    @Composable
    fun renderContent(style: WidgetStyleId, content: StyleWidgetContent) = Content(style, content)

    /**
     * The suspending load must finish first, because Content only reads the StyleWidgetContent
     * this returns.
     */
    suspend fun loadContent(
        context: Context,
        id: GlanceId,
        style: WidgetStyleId,
    ): StyleWidgetContent = StyleWidgetLoader.load(context, id, style)

    @Composable
    fun Content(
        style: WidgetStyleId,
        content: StyleWidgetContent,
    ) {
        val ctx = LocalContext.current
        // Density converts the pixel results of rememberFaceDims and WidgetMetrics back into dp.
        val density = ctx.resources.displayMetrics.density
        // The effective style is resolved in order: the content's scene style, then the style
        // stored for this appWidgetId, then the caller's style. For example, content without a
        // scene style but with a stored style renders with the stored one.
        val effectiveStyle = content.sceneStyle
            ?: WidgetStyleStore.getWidgetStyle(ctx, content.appWidgetId)
            ?: style
        // Book and audio styles leave the root Box without a clickable; their taps come from the
        // individual PlayerOverlay zones instead.
        val player = effectiveStyle.category == "book" || effectiveStyle.category == "audio"
        // Computed before the Box so the non-player branches can attach the target chosen by
        // buildOpenIntent.
        val openIntent = buildOpenIntent(ctx, effectiveStyle, content)

        Box(
            modifier = if (player) {
                GlanceModifier.fillMaxSize().background(Color.Transparent)
            } else if (effectiveStyle.category in styleIds && content.appWidgetId > 0) {
                GlanceModifier.fillMaxSize().background(Color.Transparent)
                    .clickable(actionStartActivity(openIntent))
            } else {
                GlanceModifier.fillMaxSize().background(Color.Transparent)
                    .clickable(actionStartActivity(openIntent))
            },
        ) {
                // A recycled bitmap cannot be drawn, so it takes the same text fallback as a
                // missing one.
                val bitmap = content.faceBitmap
                if (bitmap != null && !bitmap.isRecycled) {
                    // ContentScale.Fit keeps the aspect ratio and letterboxes the image;
                    // rememberFaceDims repeats that fit to place overlays. Because the description
                    // includes refreshTick, it differs whenever the tick changes.
                    Image(
                        provider = ImageProvider(bitmap),
                        contentDescription = "${style.labelRes}-${content.refreshTick}",
                        modifier = GlanceModifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    // A blank body falls back to the style's label text, so the text face is not
                    // left empty.
                    val text = content.body.ifBlank { style.labelRes }
                    Text(
                        text = text,
                        modifier = GlanceModifier.fillMaxSize().padding(14.dp),
                        style = TextStyle(
                            color = ColorProvider(Color(content.textColor)),
                            fontSize = content.textSizeSp.sp,
                            fontWeight = FontWeight.Medium,
                        ),
                    )
                }
            // Drawn after the face, so the transparent hit zones stack above the image inside the
            // Box.
            if (player) {
                PlayerOverlay(effectiveStyle, content)
            }
            // Both controls need a positive widget id; with an id of 0 or less neither the switch
            // nor settings is drawn.
            val showSwitch = content.appWidgetId > 0 && content.showManualSwitch
            val showSettings = content.appWidgetId > 0 && content.showShortcutSettings
            if (showSettings || showSwitch) {
                // FLAG_ACTIVITY_NEW_TASK is set because the activity is started from the widget
                // host rather than from an existing activity.
                val openSettings = WidgetConfigActivity.newIntent(
                    ctx,
                    content.appWidgetId,
                    effectiveStyle,
                ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                // Insets come from the letterbox margins of the fitted face, so controls sit on
                // the visible card and not in the empty bands around it.
                val dims = rememberFaceDims(content, effectiveStyle, density)
                // Only quote and poem faces test paper brightness; every other category uses the
                // dark pill and switch face.
                val onLightPaper = (effectiveStyle.category == "quote" || effectiveStyle.category == "poem") &&
                    isLightColor(content.bgColor)
                // Converts pixel margins to dp; for example, 42 px at density 2.625 gives 16 dp.
                val padT = (dims.padTopPx / density).dp
                val padBottom = (dims.padBottomPx / density).dp
                val padStart = (dims.padStartPx / density).dp
                val padEnd = (dims.padEndPx / density).dp
                // Decides the side for the bottom controls: bottom-start with a trailing spacer,
                // or bottom-end with a leading spacer.
                val capsuleOnStart = WidgetHubFamily.hasCapsuleStyle(effectiveStyle)
                val capsuleOutsetX = WidgetHubFamily.capsuleMarginEndDp(effectiveStyle).dp
                val corner = if (capsuleOnStart) Alignment.BottomStart else Alignment.BottomEnd
                val featured = WidgetHubFamily.isPcHeaderStyle(effectiveStyle)
                // When the switch goes to the top-end corner, it is drawn after this Row, and the
                // Row only carries settings, if any.
                val switchTopEnd = showSwitch && WidgetHubFamily.isFeaturedStyle(effectiveStyle)
                // When the circular switch sits in the bottom row, the row moves 6 dp toward the
                // edge: the horizontal inset shrinks by 6 dp and so does the bottom margin. For
                // example, a 14 dp capsule margin gives switchInsetX 8 dp.
                val circleOutset = (if (showSwitch && !switchTopEnd) 6 else 0).dp
                val switchInsetX = capsuleOutsetX - circleOutset

                // The bottom Row is skipped only when there is no settings control and the switch
                // is pinned top-end.
                if (showSettings || !switchTopEnd) {
                Row(
                    modifier = GlanceModifier.fillMaxSize()
                        .padding(
                            top = padT,
                            bottom = padBottom,
                        )
                        .padding(
                            start = padStart + if (capsuleOnStart) switchInsetX else 0.dp,
                            end = padEnd + if (capsuleOnStart) 0.dp else switchInsetX,
                            bottom = WidgetHubFamily.capsuleMarginBottomDp(effectiveStyle).dp - circleOutset,
                        ),
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The weighted spacer takes all free width and pushes the controls that follow
                    // to the end edge.
                    if (!capsuleOnStart) {
                        Spacer(modifier = GlanceModifier.defaultWeight())
                    }
                    // Switch and settings side by side: a 30 dp switch hit box followed by the
                    // settings pill, which carries its own click action.
                    if (showSwitch && showSettings && !switchTopEnd) {
                        val paperTint = WidgetHubFamily.paperTint(effectiveStyle, onLightPaper)
                        val boxSize = 30.dp
                        // The second argument to clickable is the ripple drawable; the "up" face
                        // is used on light paper.
                        val faceRes = if (onLightPaper) {
                            R.drawable.ic_widget_switch_face_up
                        } else {
                            R.drawable.ic_widget_switch_face
                        }
                        Box(
                            modifier = GlanceModifier.width(boxSize).height(boxSize).clickable(
                                actionRunCallback<WidgetManualSwitchAction>(),
                                faceRes,
                            ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // An 18 dp icon centred in the 30 dp box leaves 6 dp on each side.
                            SwitchIcon(iconTint = paperTint, size = 18.dp)
                        }
                        // Wraps the pill with padding equal to the 6 dp outset: on the bottom
                        // always, and on the end only when the controls sit at the end.
                        Box(
                            modifier = GlanceModifier.padding(
                                end = if (capsuleOnStart) {
                                    0.dp
                                } else {
                                    circleOutset
                                },
                                bottom = circleOutset,
                            ),
                            contentAlignment = if (capsuleOnStart) {
                                Alignment.BottomStart
                            } else {
                                Alignment.BottomEnd
                            },
                        ) {
                            SettingsIconButton(
                                intent = openSettings,
                                onLightPaper = onLightPaper,
                            )
                        }
                    } else if (showSwitch && !switchTopEnd) {
                        // Switch only, with the same 30 dp box, ripple choice and tint as the
                        // combined case above.
                        val paperTint = WidgetHubFamily.paperTint(effectiveStyle, onLightPaper)
                        val boxSize = 30.dp
                        val faceRes = if (onLightPaper) {
                            R.drawable.ic_widget_switch_face_up
                        } else {
                            R.drawable.ic_widget_switch_face
                        }
                        Box(
                            modifier = GlanceModifier.width(boxSize).height(boxSize).clickable(
                                actionRunCallback<WidgetManualSwitchAction>(),
                                faceRes,
                            ),
                            contentAlignment = Alignment.Center,
                        ) {
                            SwitchIcon(iconTint = paperTint, size = 18.dp)
                        }
                    } else {
                        // Settings only: the 48 dp box owns the tap, and the pill inside it is a
                        // click-free copy aligned into the corner on the capsule's side.
                        Box(
                            modifier = GlanceModifier.width(48.dp).height(48.dp)
                                .clickable(actionStartActivity(openSettings)),
                            contentAlignment = corner,
                        ) {
                            SettingsBackgroundBox(onLightPaper = onLightPaper)
                        }
                    }
                    // A trailing spacer pushes the controls to the start edge when the capsule
                    // sits on the start side.
                    if (capsuleOnStart) {
                        Spacer(modifier = GlanceModifier.defaultWeight())
                    }
                }
                }
                // Manual switch pinned to the top-end corner of the face
                if (switchTopEnd) {
                // Top-end switch path; featured and non-featured styles compute the corner inset
                // differently.
                val paperTint = WidgetHubFamily.paperTint(effectiveStyle, onLightPaper)
                // Featured styles take the corner from card text metrics scaled by the fit; other
                // styles offset the padding by the capsule margin. Both results are pulled 6 dp
                // further toward the corner.
                val (switchTop, switchEnd) = if (featured) {
                    val faceBitmap = content.faceBitmap
                    val family = WidgetHubFamily.familyOf(effectiveStyle)
                    // Card size prefers the bitmap's real pixels; with no usable bitmap it falls
                    // back to the family's nominal dp size times density, for example 160 dp at
                    // density 3 gives 480 px.
                    val cardW = faceBitmap?.takeIf { !it.isRecycled && it.width > 0 }?.width
                        ?: (family.widthDp * density).toInt()
                    val cardH = faceBitmap?.takeIf { !it.isRecycled && it.height > 0 }?.height
                        ?: (family.heightDp * density).toInt()
                    // The returned pair is used as top and end offsets in bitmap pixels;
                    // multiplying by fitScale maps them into widget pixels before the letterbox
                    // padding is added.
                    val cornerOffset = WidgetMetrics.cardTextMetrics(ctx, family, cardW, cardH, content.textSizeSp)
                    val topPx = dims.padTopPx + cornerOffset.first * dims.fitScale
                    val endPx = dims.padEndPx + cornerOffset.second * dims.fitScale
                    // coerceAtLeast(0f) keeps a small offset from turning into negative padding.
                    Pair(
                        (topPx / density - 6f).coerceAtLeast(0f).dp,
                        (endPx / density - 6f).coerceAtLeast(0f).dp,
                    )
                } else {
                    Pair(
                        (padT + capsuleOutsetX) - 6.dp,
                        (padEnd + capsuleOutsetX) - 6.dp,
                    )
                }
                // A full-size Box padded by the computed insets with TopEnd alignment places the
                // 30 dp button exactly that far from the top-end corner.
                Box(
                    modifier = GlanceModifier.fillMaxSize().padding(
                        top = switchTop,
                        end = switchEnd,
                    ),
                    contentAlignment = Alignment.TopEnd,
                ) {
                    Box(
                        modifier = GlanceModifier.width(30.dp).height(30.dp).clickable(
                            actionRunCallback<WidgetManualSwitchAction>(),
                            if (onLightPaper) {
                                R.drawable.ic_widget_switch_face_up
                            } else {
                                R.drawable.ic_widget_switch_face
                            },
                        ),
                        contentAlignment = Alignment.Center,
                    ) {
                        SwitchIcon(iconTint = paperTint, size = 18.dp)
                    }
                }
                }
            }
        }
    }

    /**
     * A clickable settings pill that starts the given intent; it is used where the pill itself is
     * the tap target.
     */
    @Composable
    private fun SettingsIconButton(
        intent: Intent,
        onLightPaper: Boolean = false,
    ) {
        Box(
            modifier = GlanceModifier
                .clickable(actionStartActivity(intent))
                .background(
                    ImageProvider(
                        if (onLightPaper) R.drawable.widget_pill_settings_light else R.drawable.widget_pill_settings_dark,
                    ),
                )
                .padding(
                    horizontal = 8.dp,
                    vertical = 3.dp,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The label colour follows the same light or dark choice as the pill background.
            Text(
                text = "设置",
                style = TextStyle(
                    color = ColorProvider(
                        Color(if (onLightPaper) 0x993C3C43.toInt() else 0x99FFFFFF.toInt()),
                    ),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
        }
    }

    /**
     * Looks the same as SettingsIconButton but has no click action; the enclosing 48 dp box
     * handles the tap.
     */
    @Composable
    private fun SettingsBackgroundBox(onLightPaper: Boolean = false) {
        Box(
            modifier = GlanceModifier
                .background(
                    ImageProvider(
                        if (onLightPaper) R.drawable.widget_pill_settings_light else R.drawable.widget_pill_settings_dark,
                    ),
                )
                .padding(
                    horizontal = 8.dp,
                    vertical = 3.dp,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "设置",
                style = TextStyle(
                    color = ColorProvider(
                        Color(if (onLightPaper) 0x993C3C43.toInt() else 0x99FFFFFF.toInt()),
                    ),
                    fontSize = 9.sp,
                    fontWeight = FontWeight.Medium,
                ),
            )
        }
    }

    /**
     * Tints a single drawable, so one asset serves both paper tones; iconTint is a packed ARGB
     * int.
     */
    @Composable
    private fun SwitchIcon(iconTint: Int, size: Dp) {
        Image(
            provider = ImageProvider(R.drawable.ic_widget_switch),
            contentDescription = "切换",
            modifier = GlanceModifier.size(size),
            colorFilter = ColorFilter.tint(ColorProvider(Color(iconTint))),
        )
    }

    /**
     * Weighted channel brightness using the 299/587/114 luma weights scaled by 1000; alpha is
     * ignored. White gives 255000, which is at least 160000, so it counts as light; pure red
     * 0xFF0000 gives 76245, so it counts as dark.
     */
    fun isLightColor(color: Int): Boolean {
        val r = color shr 16 and 0xFF
        val g = color shr 8 and 0xFF
        val b = color and 0xFF
        return (r * 299 + g * 587 + b * 114) >= 160_000
    }

    /** 底部控制栏的动作列表；分组按 WidgetStyleId 的枚举序号。 */
    private fun playerActions(style: WidgetStyleId, content: StyleWidgetContent): List<String> {
        // In the second ordinal group, vinyl styles drop "loop". Every branch returns at least
        // three actions, which the compact overlay relies on when it indexes up to actions[2].
        val vinyl = style == WidgetStyleId.BK_D || style == WidgetStyleId.AU_D ||
            style == WidgetStyleId.BK_ST || style == WidgetStyleId.AU_ST
        return when (style.ordinal) {
            46, 53, 48, 55 -> listOf("prev", "play", "next")
            49, 56, 50, 57 ->
                if (vinyl) listOf("prev", "play", "next", "catalog")
                else listOf("loop", "prev", "play", "next", "catalog")
            else -> listOf("loop", "prev", "play", "next", "catalog")
        }
    }

    /** 按小组件尺寸与画面位图的长宽比做 FIT，得出四边留白（像素）与布局缩放。 */
    @Composable
    private fun rememberFaceDims(content: StyleWidgetContent, style: WidgetStyleId, d: Float): PlayerFitLayout {
        // Returns zero padding with both scales at 1 when there is no drawable bitmap or the
        // family width is not positive, so overlays then span the whole widget.
        val bmp = content.faceBitmap
        val pagePx = WidgetHubFamily.familyOf(style).widthDp * d
        if (bmp == null || bmp.isRecycled || bmp.width <= 0 || bmp.height <= 0 || pagePx <= 0f) {
            return PlayerFitLayout(0, 0, 0, 0, 1f, 1f)
        }

        // LocalSize is the widget size in dp for this composition; it is turned into pixels to
        // compare against bitmap pixels.
        val sizeDp = LocalSize.current
        val widthPx = sizeDp.width.value * d
        val heightPx = sizeDp.height.value * d
        if (widthPx <= 0f || heightPx <= 0f) return PlayerFitLayout(0, 0, 0, 0, 1f, 1f)

        // Takes the smaller ratio, as Fit does. A 600×300 px widget with a 400×400 bitmap gives
        // fit 0.75, a drawn size of 300×300, padHorizontal 150 and padVertical 0.
        val fit = min(widthPx / bmp.width, heightPx / bmp.height)
        val drawnWidth = bmp.width * fit
        val padHorizontal = ((widthPx - drawnWidth) / 2f).coerceAtLeast(0f)
        val padVertical = ((heightPx - bmp.height * fit) / 2f).coerceAtLeast(0f)
        // Compares the drawn width with the family's nominal width and clamps the result to
        // 0.45..1.15; for example, 300 px drawn against 480 px gives 0.625.
        val layoutScale = (drawnWidth / pagePx).coerceIn(0.45f, 1.15f)
        // Padding is truncated to whole pixels; the vertical value is used for top and bottom, and
        // the horizontal value for both sides.
        return PlayerFitLayout(
            padVertical.toInt(),
            padVertical.toInt(),
            padHorizontal.toInt(),
            padHorizontal.toInt(),
            layoutScale,
            fit,
        )
    }

    /** 透明点击热区：顶部条、画面区、进度条区与底部控制栏分别跳转到播放器入口。 */
    @Composable
    private fun PlayerOverlay(style: WidgetStyleId, content: StyleWidgetContent) {
        val ctx = LocalContext.current
        val d = ctx.resources.displayMetrics.density
        // Uses the same fit as the face, so the zones cover only the drawn card; every size below
        // is multiplied by layoutScale.
        val fitLayout = rememberFaceDims(content, style, d)
        val top = (fitLayout.padTopPx / d).dp
        val bottom = (fitLayout.padBottomPx / d).dp
        val start = (fitLayout.padStartPx / d).dp
        val end = (fitLayout.padEndPx / d).dp
        val scale = fitLayout.layoutScale
        val vinyl = style == WidgetStyleId.BK_D || style == WidgetStyleId.AU_D ||
            style == WidgetStyleId.BK_ST || style == WidgetStyleId.AU_ST
        val actions = playerActions(style, content)
        // At layoutScale 0.625, the bar is 32.5 dp for the S styles, 27.5 dp for SG and ST, and 30
        // dp for the rest.
        val barH = when (style) {
            WidgetStyleId.BK_S, WidgetStyleId.AU_S -> (52f * scale).dp
            WidgetStyleId.BK_SG, WidgetStyleId.AU_SG,
            WidgetStyleId.BK_ST, WidgetStyleId.AU_ST -> (44f * scale).dp
            else -> (48f * scale).dp
        }
        // Only P styles get a progress zone, a separate strip that sits between the face zone and
        // the bar.
        val progressFooter = style == WidgetStyleId.BK_P || style == WidgetStyleId.AU_P
        val progressH = if (progressFooter) {
            (22f * scale).dp
        } else 0.dp
        val compact = style == WidgetStyleId.BK_S || style == WidgetStyleId.AU_S
        val compactPlayOnly = style == WidgetStyleId.BK_SG || style == WidgetStyleId.AU_SG
        val compactEqualBar = style == WidgetStyleId.BK_ST || style == WidgetStyleId.AU_ST
        val tabSheet = compact || compactPlayOnly || compactEqualBar
        // The tab-sheet styles get no settings square, so their whole header row opens the player.
        val settings = if (content.appWidgetId > 0 && !tabSheet) {
            WidgetConfigActivity.newIntent(ctx, content.appWidgetId, style).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        } else null

        // Stacks from top to bottom: a header row scaled from 36 dp, a weighted face zone that
        // takes the leftover height, the optional progress strip, and the control bar.
        Column(
            modifier = GlanceModifier.fillMaxSize().padding(start = start, top = top, end = end, bottom = bottom),
        ) {
            Row(
                modifier = GlanceModifier.fillMaxWidth().height((scale * 36f).dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The header's weighted zone opens the player; the settings square, when present,
                // takes a fixed scaled width at the end.
                Box(
                    modifier = GlanceModifier.defaultWeight().fillMaxHeight()
                        .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, "open"))),
                ) {}
                if (settings != null) {
                    Box(
                        modifier = GlanceModifier.width((scale * 36f).dp).height((scale * 36f).dp)
                            .clickable(actionStartActivity(settings)),
                    ) {}
                }
            }
            // defaultWeight gives this zone all the height that the header, progress strip and bar
            // leave free.
            Box(
                modifier = GlanceModifier.defaultWeight().fillMaxWidth()
                    .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, "open"))),
            ) {}
            if (progressFooter) {
                Box(
                    modifier = GlanceModifier.fillMaxWidth().height(progressH)
                        .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, "open"))),
                ) {}
            }
            // Vinyl styles begin their zones 146 dp (scaled) in from the start, so the left part
            // of the bar has no zone; other styles use 12 dp on both sides.
            Row(
                modifier = GlanceModifier.fillMaxWidth().height(barH)
                    .padding(
                        start = if (vinyl) (146f * scale).dp else if (!compact && !compactPlayOnly && !compactEqualBar) (12f * scale).dp else (12f * scale).dp,
                        end = if (vinyl) (16f * scale).dp else if (!compact && !compactPlayOnly && !compactEqualBar) (12f * scale).dp else (12f * scale).dp,
                    ),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // 近乎透明的底色让每个热区都能接收点击
                if (compact) {
                    // Compact layout: 36 dp zones for actions[0] and actions[2] at the edges, with
                    // actions[1] filling the width between them.
                    Box(
                        modifier = GlanceModifier.width(36.dp).fillMaxHeight().background(Color(0x01000000))
                            .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, actions[0]))),
                    ) {}
                    Box(
                        modifier = GlanceModifier.defaultWeight().fillMaxHeight().background(Color(0x01000000))
                            .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, actions[1]))),
                    ) {}
                    Box(
                        modifier = GlanceModifier.width(36.dp).fillMaxHeight().background(Color(0x01000000))
                            .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, actions[2]))),
                    ) {}
                } else if (compactPlayOnly) {
                    // Play-only layout: most of the bar opens the player, and a fixed 48 dp zone
                    // at the end sends "play".
                    Box(
                        modifier = GlanceModifier.defaultWeight().fillMaxHeight().background(Color(0x01000000))
                            .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, "open"))),
                    ) {}
                    Box(
                        modifier = GlanceModifier.width(48.dp).fillMaxHeight().background(Color(0x01000000))
                            .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, "play"))),
                    ) {}
                } else if (compactEqualBar) {
                    // Each action gets an equal share of the bar width.
                    actions.forEach { action ->
                        Box(
                            modifier = GlanceModifier.defaultWeight().fillMaxHeight().background(Color(0x01000000))
                                .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, action))),
                        ) {}
                    }
                } else if (vinyl) {
                    // All actions except the last share the width equally; the final action gets a
                    // fixed 36 dp zone at the end.
                    actions.dropLast(1).forEach { action ->
                        Box(
                            modifier = GlanceModifier.defaultWeight().fillMaxHeight().background(Color(0x01000000))
                                .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, action))),
                        ) {}
                    }
                    Box(
                        modifier = GlanceModifier.width(36.dp).fillMaxHeight().background(Color(0x01000000))
                            .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, actions.last()))),
                    ) {}
                } else {
                    // Default layout: one equal-width zone for each action.
                    actions.forEach { action ->
                        Box(
                            modifier = GlanceModifier.defaultWeight().fillMaxHeight().background(Color(0x01000000))
                                .clickable(actionStartActivity(WidgetPlayerGateActivity.buildPlayerIntent(ctx, style, content, action))),
                        ) {}
                    }
                }
            }
        }
    }

    /**
     * 整个小组件的点击目标：推荐类先解析出实际内容样式，
     * 再按类别分派到内容入口、播放器入口或书库入口，其余打开 MainActivity。
     */
    fun buildOpenIntent(ctx: Context, shellStyle: WidgetStyleId, c: StyleWidgetContent): Intent {
        val contentTab = if (shellStyle.category == "recommend") {
            // Recommend shells resolve their content style from the scene style, then
            // UniversalWidgetStore, then the shell itself; this reads a different store from the
            // one Content uses.
            c.sceneStyle ?: UniversalWidgetStore.styleOfWidget(ctx, c.appWidgetId) ?: shellStyle
        } else {
            shellStyle
        }
        // If resolution still gives a recommend style, the tap opens the scene picker for the
        // shell's family instead.
        if (contentTab.category == "recommend") {
            return WidgetScenePickActivity.createIntent(
                ctx,
                WidgetHubFamily.familyOf(shellStyle),
                c.appWidgetId,
                shellStyle,
            )
        }
        // Dispatches on the resolved category; any unlisted category opens MainActivity in a new
        // task.
        return when (contentTab.category) {
            "gallery", "calendar", "pw", "poem", "quote", "weather",
            -> ContentWidgetGateActivity.buildWidgetIntent(ctx, contentTab, c)
            "book", "audio" -> WidgetPlayerGateActivity.buildPlayerIntent(ctx, contentTab, c, "open")
            "library" -> LibraryWidgetOpen.buildWidgetIntent(ctx, contentTab, c)
            else -> Intent(ctx, MainActivity::class.java).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        }
    }
}
