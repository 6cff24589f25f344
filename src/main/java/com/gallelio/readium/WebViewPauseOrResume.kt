/*
 * Returns a WebView lambda that pauses or resumes, swallowing any exception.
 */
package com.gallelio.readium

import android.webkit.WebView

internal fun webViewPauseOrResume(paused: Boolean): WebView.() -> Unit = {
    runCatching {
        if (paused) onPause()
        else onResume()
    }
}
