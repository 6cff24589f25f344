// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the web view that shows a resource.
package org.readium.r2.navigator

import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.webkit.WebView

open class R2BasicWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {
    /** Used for the selection menu instead of the system one when set. */
    var selectionActionModeCallback: ActionMode.Callback? = null

    override fun startActionMode(callback: ActionMode.Callback?, type: Int): ActionMode? =
        super.startActionMode(selectionActionModeCallback ?: callback, type)
}
