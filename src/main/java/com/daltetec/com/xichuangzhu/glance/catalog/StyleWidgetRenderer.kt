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
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.ContentScale
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfigActivity
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubFamily
import com.daltetec.com.xichuangzhu.glance.config.WidgetMetrics
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore

object StyleWidgetRenderer {

    private val styleIds = setOf("quote", "poem", "calendar", "gallery", "pw", "weather")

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
        val density = ctx.resources.displayMetrics.density
        // The style is resolved in order: the content's override, then the style stored for this
        // appWidgetId, then the style passed in. Every later category and family check uses this
        // resolved style, not `style`.
        val effectiveStyle = content.styleOverride
            ?: WidgetStyleStore.styleFor(ctx, content.appWidgetId)
            ?: style
        // Book and audio faces get no whole-face click. Only the controls in PlayerOverlay respond
        // to taps.
        val player = effectiveStyle.category == "book" || effectiveStyle.category == "audio"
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
                val bitmap = content.faceBitmapAlias
                // A recycled bitmap cannot be drawn. In that case, and when there is no bitmap,
                // the face falls back to plain text.
                if (bitmap != null && !bitmap.isRecycled) {
                    Image(
                        provider = ImageProvider(bitmap),
                        contentDescription = "${style.labelRes}-${content.refreshTickAlias}",
                        modifier = GlanceModifier.fillMaxSize(),
                        contentScale = ContentScale.Fit,
                    )
                } else {
                    // A blank body shows the style's label instead, so the face is never empty.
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
            if (player) {
                PlayerOverlay(effectiveStyle, content)
            }
            // Both corner controls need a positive appWidgetId. A zero or negative id shows
            // neither, since there is no widget to switch or configure.
            val showSwitch = content.appWidgetId > 0 && content.showManualSwitch
            val showSettings = content.appWidgetId > 0 && content.showShortcutSettings
            if (showSettings || showSwitch) {
                val openSettings = WidgetConfigActivity.newIntent(
                    ctx,
                    content.appWidgetId,
                    effectiveStyle,
                ).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                val dims = rememberFaceDims(content, effectiveStyle, density)
                // The light-paper icon variants apply only to quote and poem faces whose
                // background colour is light. All other faces use the dark variants.
                val onLightPaper = (effectiveStyle.category == "quote" || effectiveStyle.category == "poem") &&
                    isLightColor(content.bgColorAlias)
                // The face dimensions are in pixels and are divided by density. For example, 42px
                // at density 3.0 becomes 14dp.
                val padT = (dims.padTopPx / density).dp
                val padBottom = (dims.padBottomPx / density).dp
                val padStart = (dims.padStartPx / density).dp
                val padEnd = (dims.padEndPx / density).dp
                // When the capsule sits at the start, the controls go first and the trailing
                // spacer fills the rest. Otherwise a leading spacer pushes them to the end.
                val capsuleOnStart = WidgetHubFamily.hasCapsuleStyle(effectiveStyle)
                val capsuleOutsetX = WidgetHubFamily.capsuleMarginEndDp(effectiveStyle).dp
                val corner = if (capsuleOnStart) Alignment.BottomStart else Alignment.BottomEnd
                val featured = WidgetHubFamily.isPcHeaderStyle(effectiveStyle)
                // For featured styles the switch is drawn alone at the top-end corner below, never
                // inside the row.
                val switchTopEnd = showSwitch && WidgetHubFamily.isFeaturedStyle(effectiveStyle)
                // The 6dp outset applies only when the switch sits in the row. It is subtracted
                // from the capsule margin, so a 10dp margin gives a 4dp inset.
                val circleOutset = (if (showSwitch && !switchTopEnd) 6 else 0).dp
                val switchInsetX = capsuleOutsetX - circleOutset

                // The row is skipped only when the switch is the sole control and it is pinned
                // top-end. If settings is hidden here, the switch must be shown, so the row holds
                // just the switch.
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
                    if (!capsuleOnStart) {
                        Spacer(modifier = GlanceModifier.defaultWeight())
                    }
                    if (showSwitch && showSettings && !switchTopEnd) {
                        val paperTint = WidgetHubFamily.paperTint(effectiveStyle, onLightPaper)
                        val boxSize = 30.dp
                        val faceRes = if (onLightPaper) {
                            R.drawable.ic_widget_switch_face_up
                        } else {
                            R.drawable.ic_widget_switch_face
                        }
                        // faceRes is passed as the click ripple drawable, matching the paper tone.
                        Box(
                            modifier = GlanceModifier.width(boxSize).height(boxSize).clickable(
                                actionRunCallback<WidgetManualSwitchAction>(),
                                faceRes,
                            ),
                            contentAlignment = Alignment.Center,
                        ) {
                            SwitchIcon(iconTint = paperTint, size = 18.dp)
                        }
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
                        // Settings alone gets a 48dp tap target around the smaller pill. The pill
                        // itself carries no click.
                        Box(
                            modifier = GlanceModifier.width(48.dp).height(48.dp)
                                .clickable(actionStartActivity(openSettings)),
                            contentAlignment = corner,
                        ) {
                            SettingsBackgroundBox(onLightPaper = onLightPaper)
                        }
                    }
                    if (capsuleOnStart) {
                        Spacer(modifier = GlanceModifier.defaultWeight())
                    }
                }
                }
                // Manual switch pinned to the top-end corner of the face
                if (switchTopEnd) {
                val paperTint = WidgetHubFamily.paperTint(effectiveStyle, onLightPaper)
                val (switchTop, switchEnd) = if (featured) {
                    val faceBitmap = content.faceBitmapAlias
                    val family = WidgetHubFamily.familyOf(effectiveStyle)
                    // The card size prefers the rendered bitmap's real pixel size. Otherwise it
                    // uses the family size in dp times density, for example 170dp at 2.75 gives
                    // 467px after truncation.
                    val cardW = faceBitmap?.takeIf { !it.isRecycled && it.width > 0 }?.width
                        ?: (family.widthDp * density).toInt()
                    val cardH = faceBitmap?.takeIf { !it.isRecycled && it.height > 0 }?.height
                        ?: (family.heightDp * density).toInt()
                    val cornerOffset = WidgetMetrics.cornerInsets(ctx, family, cardW, cardH, content.textSizeSp)
                    // Corner insets are scaled by fitScale, so they follow the bitmap as it is
                    // fitted into the widget, then they are added to the padding in pixels.
                    val topPx = dims.padTopPx + cornerOffset.first * dims.fitScale
                    val endPx = dims.padEndPx + cornerOffset.second * dims.fitScale
                    // This pulls the 30dp switch 6dp outward and clamps at zero. For example, 60px
                    // at density 3.0 gives 20dp, then 14dp.
                    Pair(
                        (topPx / density - 6f).coerceAtLeast(0f).dp,
                        (endPx / density - 6f).coerceAtLeast(0f).dp,
                    )
                } else {
                    // Non-featured faces offset by padding plus the capsule margin, less the same
                    // 6dp.
                    Pair(
                        (padT + capsuleOutsetX) - 6.dp,
                        (padEnd + capsuleOutsetX) - 6.dp,
                    )
                }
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

    @Composable
    private fun SettingsIconButton(
        intent: Intent,
        onLightPaper: Boolean = false,
    ) {
        // This variant is clickable itself. SettingsBackgroundBox relies on its parent for the
        // click.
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

    @Composable
    private fun SwitchIcon(iconTint: Int, size: Dp) {
        Image(
            provider = ImageProvider(R.drawable.ic_widget_switch),
            contentDescription = "切换",
            modifier = GlanceModifier.size(size),
            colorFilter = ColorFilter.tint(ColorProvider(Color(iconTint))),
        )
    }
}
