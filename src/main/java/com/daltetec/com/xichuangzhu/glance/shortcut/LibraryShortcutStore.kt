/*
 * Saves each widget's shortcut as four separate fields in one private SharedPreferences file. Each
 * key includes the widget id, so instances never share entries. save and clear always handle the
 * same four fields.
 */
package com.daltetec.com.xichuangzhu.glance.shortcut

import android.content.Context

object LibraryShortcutStore {
    private const val PREFS_NAME = "xcz_glance_library_shortcut"

    /**
     * For example, id 7 and field "title" give the key "s_7_title".
     */
    private fun key(appWidgetId: Int, field: String): String = "s_${appWidgetId}_$field"

    fun load(context: Context, appWidgetId: Int): LibraryShortcutSnapshot {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The stored type decides whether the widget counts as configured; if it is missing, the
        // other fields are ignored.
        val typeName = prefs.getString(key(appWidgetId, "type"), null) ?: return LibraryShortcutSnapshot.placeholder
        // An unknown type name falls back to DYNASTY rather than to the placeholder, so any stored
        // title is kept.
        val type = runCatching { LibraryShortcutType.valueOf(typeName) }
            .getOrElse { LibraryShortcutType.DYNASTY }
        // A missing title falls back to the type's label.
        val title = prefs.getString(key(appWidgetId, "title"), type.label) ?: type.label
        val payload = prefs.getString(key(appWidgetId, "payload"), "") ?: ""
        val updatedAt = prefs.getLong(key(appWidgetId, "updatedAt"), 0L)
        return LibraryShortcutSnapshot(type, title, payload, updatedAt)
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk later, so a load right
     * after this sees the new values.
     */
    fun save(context: Context, appWidgetId: Int, snapshot: LibraryShortcutSnapshot) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putString(key(appWidgetId, "type"), snapshot.type.name)
            .putString(key(appWidgetId, "title"), snapshot.title)
            .putString(key(appWidgetId, "payload"), snapshot.payload)
            .putLong(key(appWidgetId, "updatedAt"), snapshot.updatedAt)
            .apply()
    }

    fun clear(context: Context, appWidgetId: Int) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .remove(key(appWidgetId, "type"))
            .remove(key(appWidgetId, "title"))
            .remove(key(appWidgetId, "payload"))
            .remove(key(appWidgetId, "updatedAt"))
            .apply()
    }
}
