// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the container of fixed-layout pages.
package org.readium.r2.navigator.epub.fxl

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class R2FXLLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
