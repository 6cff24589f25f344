package com.gallelio.readium

import kotlin.coroutines.cancellation.CancellationException

/**
 * Fetches the body text of the current EPUB resource via JavaScript.
 */
internal suspend fun fetchPageText(activity: ReadiumEpubActivity): String? = runCatching {
    // The script turns non-breaking spaces into spaces, collapses space/tab runs, strips spaces
    // around newlines and caps blank lines at one.
    val raw = activity.getNavigatorFragment()?.evaluateJavascript(
        """
                            (function(){
                              var t = document.body && document.body.innerText ? document.body.innerText : '';
                              return t.replace(/\u00a0/g, ' ').replace(/[ \t]+/g, ' ')
                                .replace(/ *\n */g, '\n').replace(/\n{3,}/g, '\n\n').trim();
                            })();
                            """
    )
    // Any exception from the script or the parsing, other than cancellation, yields null.
    activity.parseJsString(raw)
}.onFailure { if (it is CancellationException) throw it }.getOrNull()
