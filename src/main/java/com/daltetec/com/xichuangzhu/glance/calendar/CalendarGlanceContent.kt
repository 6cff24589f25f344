/*
 * Draws one snapshot as a vertical column with a date label, the verse, optional author and status
 * lines, and a tappable refresh label. Colours come from the snapshot's background mode and text
 * colour. The verse size comes from the snapshot and the widget height. A widget shorter than 120
 * dp uses compact mode: a smaller verse, fewer verse lines and no author line. Tapping anywhere
 * opens PoetryCalendarActivity. Tapping the refresh label runs CalendarRefreshAction instead.
 */
package com.daltetec.com.xichuangzhu.glance.calendar

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarActivity

@Composable
internal fun CalendarGlanceContent(snapshot: CalendarWidgetSnapshot) {
    val context = LocalContext.current
    // This height is accurate because the widget uses SizeMode.Exact.
    val compactHeight = LocalSize.current.height < 120.dp

    // 1 = transparent, 2 = opaque light, anything else = translucent white
    val bg = when (snapshot.bgMode) {
        // Color(Int) reads the value as ARGB, so 0 has zero alpha and is fully transparent.
        1 -> Color(0)
        2 -> Color(0xFFF7F7F7)
        else -> Color(0xCCFFFFFF)
    }

    // A stored value of 0 counts as unset and falls back to the dark default. As a result, fully
    // transparent black can never be chosen.
    val textColor = if (snapshot.textColor != 0) {
        Color(snapshot.textColor)
    } else {
        Color(0xFF1C1B1F)
    }

    // In compact mode the verse shrinks by 2 sp with a floor of 12. For example, 16 becomes 14,
    // and 13 becomes 11, which is raised to 12.
    val effectiveTextSize = if (compactHeight) {
        (snapshot.textSizeSp - 2f).coerceAtLeast(12f)
    } else {
        snapshot.textSizeSp
    }

    val clickIntent = Intent(context, PoetryCalendarActivity::class.java).apply {
        // NEW_TASK is required to start an activity from a widget's non-activity context.
        // CLEAR_TOP brings an existing instance forward instead of stacking another on top.
        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
    }

    Column(
        modifier = GlanceModifier
            .fillMaxSize()
            .background(bg)
            .padding(horizontal = 14.dp, vertical = 12.dp)
            .clickable(actionStartActivity(clickIntent)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = snapshot.dateLabel,
            style = TextStyle(
                color = ColorProvider(textColor.copy(alpha = 0.7f)),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            ),
            maxLines = 1,
        )
        Spacer(modifier = GlanceModifier.height(6.dp))
        // The verse may wrap to 3 lines in compact mode and 6 otherwise. Longer text is cut off.
        Text(
            text = snapshot.verse,
            style = TextStyle(
                color = ColorProvider(textColor),
                fontSize = effectiveTextSize.sp,
                fontWeight = FontWeight.Medium,
            ),
            maxLines = if (compactHeight) 3 else 6,
        )
        // The author line is 3 sp smaller than the verse, but never below 11. For example, 16
        // gives 13, and 12 gives 9, which is raised to 11.
        if (snapshot.authorLine.isNotBlank() && !compactHeight) {
            Spacer(modifier = GlanceModifier.height(6.dp))
            Text(
                text = snapshot.authorLine,
                style = TextStyle(
                    color = ColorProvider(textColor.copy(alpha = 0.75f)),
                    fontSize = (effectiveTextSize - 3f).coerceAtLeast(11f).sp,
                ),
                maxLines = 1,
            )
        }
        // The status hint is the only optional line that still shows in compact mode.
        if (snapshot.statusHint.isNotBlank()) {
            Spacer(modifier = GlanceModifier.height(6.dp))
            Text(
                text = snapshot.statusHint,
                style = TextStyle(
                    color = ColorProvider(textColor.copy(alpha = 0.55f)),
                    fontSize = 11.sp,
                ),
                maxLines = 1,
            )
        }
        Spacer(modifier = GlanceModifier.height(8.dp))
        // actionRunCallback makes Glance run CalendarRefreshAction.onAction with this widget's id,
        // so only the tapped widget is refreshed.
        Text(
            text = "刷新",
            modifier = GlanceModifier.padding(4.dp).clickable(actionRunCallback<CalendarRefreshAction>()),
            style = TextStyle(
                color = ColorProvider(textColor.copy(alpha = 0.7f)),
                fontSize = 12.sp,
            ),
        )
    }
}
