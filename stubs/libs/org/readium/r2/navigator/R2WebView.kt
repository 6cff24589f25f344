// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the web view of a reflowable resource.
package org.readium.r2.navigator

import android.content.Context
import android.util.AttributeSet

class R2WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    R2BasicWebView(context, attrs)
