/*
 * Records in private shared preferences which quick settings tiles are enabled, one boolean key
 * per QsTileId name.
 */
package com.daltetec.com.xichuangzhu.placeholder

import android.content.Context
import android.content.SharedPreferences

object QsTileStore {
    private const val PREF_NAME = "xcz_qs_tile_state"

    fun hasEnabledTile(context: Context): Boolean {
        // Disabling removes the key rather than storing false, so an empty store gives false.
        return getPrefs(context).all.values.any { it == true }
    }

    fun enableTile(context: Context, tileId: QsTileId) {
        getPrefs(context).edit().putBoolean(tileId.name, true).apply()
    }

    fun disableTile(context: Context, tileId: QsTileId) {
        getPrefs(context).edit().remove(tileId.name).apply()
    }

    private fun getPrefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
}
