/*
 * Persists one reading position per book as Locator JSON in the app's private shared preferences,
 * keyed by a fixed prefix plus the book id; getLocator reads back what saveLocator wrote.
 */
package com.gallelio.readium

import android.content.Context
import org.json.JSONObject
import org.readium.r2.shared.publication.Locator

object LocatorStore {
    private const val PREFS_NAME = "IReader_pref"
    private const val KEY_PREFIX = "epub_locator_"

    private fun getPrefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getLocator(context: Context, bookId: String): Locator? {
        val json = getPrefs(context).getString(KEY_PREFIX + bookId, null) ?: return null
        return try {
            // Any parse failure returns null, the same result as a missing entry.
            Locator.fromJSON(JSONObject(json))
        } catch (_: Exception) {
            null
        }
    }

    fun saveLocator(context: Context, bookId: String, locator: Locator) {
        getPrefs(context).edit()
            .putString(KEY_PREFIX + bookId, locator.toJSON().toString())
            .apply()
    }
}
