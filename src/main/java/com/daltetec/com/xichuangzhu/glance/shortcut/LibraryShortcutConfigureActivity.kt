/*
 * Serves as the configuration screen for the library shortcut widget and as its tap-through
 * target. When launched with open_target set and a valid widget id, it loads the saved snapshot,
 * opens the matching screen and finishes without showing any UI. Otherwise it lists six fixed
 * options and saves the chosen one for that widget id. It then redraws the Glance widget and
 * returns RESULT_OK carrying the id. Locale handling is applied in attachBaseContext, getResources
 * and onConfigurationChanged.
 */
package com.daltetec.com.xichuangzhu.glance.shortcut

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.glance.appwidget.GlanceAppWidgetManager
import com.daltetec.com.xichuangzhu.MainActivity
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.search.SearchBrowseAuthorsHubActivity
import com.daltetec.com.xichuangzhu.utils.LocaleHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class LibraryShortcutConfigureActivity : Activity() {

    /**
     * Main.immediate keeps the widget update, setResult and finish on the main thread;
     * SupervisorJob stops one failed launch from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    /**
     * Reapplies the locale on every resources lookup.
     */
    override fun getResources(): android.content.res.Resources {
        val resources = super.getResources()
        LocaleHelper.applyLocale(resources)
        return resources
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        LocaleHelper.updateConfig(newConfig)
        super.onConfigurationChanged(newConfig)
        // Uses super.getResources so the locale is applied once here rather than again through the
        // override.
        LocaleHelper.applyLocale(super.getResources())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to INVALID_APPWIDGET_ID, which both branches below treat as
        // having no widget.
        val appWidgetId = intent.getIntExtra(APP_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
        val openTarget = intent.getBooleanExtra(EXTRA_OPEN_TARGET, false)
        // Tap-through path: both conditions must hold, and no layout is inflated.
        if (openTarget && appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            val snapshot = LibraryShortcutStore.load(this, appWidgetId)
            launchTargetActivity(snapshot)
            finish()
            return
        }
        setContentView(R.layout.activity_library_shortcut_configure)
        val list = requireViewById<ListView>(R.id.list_options)
        // The payload matches the title except for the solar-term option, which stores "today".
        val options = listOf(
            Option(LibraryShortcutType.DYNASTY, "唐", "唐"),
            Option(LibraryShortcutType.DYNASTY, "宋", "宋"),
            Option(LibraryShortcutType.AUTHOR, "李白", "李白"),
            Option(LibraryShortcutType.AUTHOR, "李商隐", "李商隐"),
            Option(LibraryShortcutType.CATEGORY, "唐诗三百首", "唐诗三百首"),
            Option(LibraryShortcutType.SOLAR_TERM, "跟随今日节气", "today"),
        )
        val adapter = ArrayAdapter(
            this,
            android.R.layout.simple_list_item_1,
            options.map { option -> option.type.label.substringAfter(" · ") + " · " + option.title },
        )
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
                finish()
                return@setOnItemClickListener
            }
            val selected = options[position]
            val snapshot = LibraryShortcutSnapshot(
                selected.type,
                selected.title,
                selected.payload,
                System.currentTimeMillis(),
            )
            // The snapshot is stored before the coroutine starts, so it persists even if the
            // Glance update fails.
            LibraryShortcutStore.save(this, appWidgetId, snapshot)
            scope.launch {
                val manager = GlanceAppWidgetManager(this@LibraryShortcutConfigureActivity)
                val glanceId = manager.getGlanceIdBy(appWidgetId)
                LibraryShortcutGlanceAppWidget().update(
                    this@LibraryShortcutConfigureActivity,
                    glanceId,
                )
                // The result is set only after the update finishes; "appWidgetId" matches the
                // platform's extra key for widget configuration results.
                setResult(RESULT_OK, Intent().putExtra(APP_WIDGET_ID, appWidgetId))
                finish()
            }
        }
    }

    private fun launchTargetActivity(snapshot: LibraryShortcutSnapshot) {
        // DYNASTY and AUTHOR open the author hub, and the other two types open the main screen;
        // the payload is not forwarded.
        when (snapshot.type) {
            LibraryShortcutType.DYNASTY, LibraryShortcutType.AUTHOR ->
                startActivity(Intent(this, SearchBrowseAuthorsHubActivity::class.java))
            LibraryShortcutType.CATEGORY, LibraryShortcutType.SOLAR_TERM ->
                startActivity(Intent(this, MainActivity::class.java))
        }
    }

    /**
     * Pairs a shortcut type with its display title and the payload stored in the snapshot.
     */
    private data class Option(
        val type: LibraryShortcutType,
        val title: String,
        val payload: String,
    )

    companion object {
        const val EXTRA_OPEN_TARGET = "open_target"
        const val APP_WIDGET_ID = "appWidgetId"
    }
}
