/*
 * Renders a home-screen widget that shows one saved library shortcut and opens the shortcut's
 * configure activity when tapped. provideGlance maps the Glance id to the integer widget id, reads
 * that widget's snapshot from LibraryShortcutStore, and passes both to ShortcutContent. The
 * snapshot is read once per provideGlance call, so changed data is shown only after the widget is
 * updated again.
 */
package com.daltetec.com.xichuangzhu.glance.shortcut

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.GlanceTheme
import androidx.glance.LocalContext
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.SizeMode
import androidx.glance.appwidget.action.actionStartActivity
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.padding
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

class LibraryShortcutGlanceAppWidget : GlanceAppWidget() {
    /**
     * Single mode builds one layout and does not vary it with the widget's size.
     */
    override val sizeMode: SizeMode = SizeMode.Single

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        // The integer id is the key LibraryShortcutStore uses, so it must be resolved before
        // loading.
        val appWidgetId = GlanceAppWidgetManager(context).getAppWidgetId(id)
        val snapshot: LibraryShortcutSnapshot = LibraryShortcutStore.load(context, appWidgetId)

        provideContent {
            GlanceTheme {
                ShortcutContent(snapshot = snapshot, appWidgetId = appWidgetId)
            }
        }
    }
}

@Composable
private fun ShortcutContent(snapshot: LibraryShortcutSnapshot, appWidgetId: Int) {
    val context = LocalContext.current
    // Tapping always opens the configure activity for this widget's id; the activity reads the
    // "open_target" flag. NEW_TASK is set because the launch can come from outside an activity.
    val launchIntent = Intent(context, LibraryShortcutConfigureActivity::class.java).apply {
        putExtra("appWidgetId", appWidgetId)
        putExtra("open_target", true)
        flags = Intent.FLAG_ACTIVITY_NEW_TASK
    }

    Column(
        modifier = GlanceModifier.fillMaxSize()
            .background(Color(0xFFF3EFE7))
            .padding(12.dp)
            .clickable(actionStartActivity(launchIntent)),
        verticalAlignment = Alignment.CenterVertically,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Shows only the text after " · ", so a label "A · B" shows "B". A label without the
        // separator is shown whole.
        Text(
            text = snapshot.type.label.substringAfter(" · "),
            style = TextStyle(
                color = ColorProvider(Color(0xFF6B6358)),
                fontSize = 11.sp,
            ),
            maxLines = 1,
        )

        // The title can wrap to two lines; any further text is cut off.
        Text(
            text = snapshot.title,
            style = TextStyle(
                color = ColorProvider(Color(0xFF1C1B1F)),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            ),
            maxLines = 2,
        )
    }
}
