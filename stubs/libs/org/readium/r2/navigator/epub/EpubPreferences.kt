// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the reading preferences of an EPUB.
package org.readium.r2.navigator.epub

import org.readium.r2.navigator.preferences.Color
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.navigator.preferences.Theme

data class EpubPreferences(
    val backgroundColor: Color? = null,
    val fontFamily: FontFamily? = null,
    val fontSize: Double? = null,
    val lineHeight: Double? = null,
    val pageMargins: Double? = null,
    val paragraphIndent: Double? = null,
    val paragraphSpacing: Double? = null,
    val publisherStyles: Boolean? = null,
    val scroll: Boolean? = null,
    val textColor: Color? = null,
    val theme: Theme? = null,
)
