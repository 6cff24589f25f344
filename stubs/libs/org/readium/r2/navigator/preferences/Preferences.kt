// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): reading preference values.
package org.readium.r2.navigator.preferences

@JvmInline
value class FontFamily(val name: String)

@JvmInline
value class Color(val int: Int)

enum class Theme(val contentColor: Int, val backgroundColor: Int) {
    LIGHT(0xFF121212.toInt(), 0xFFFFFFFF.toInt()),
    DARK(0xFFFEFEFE.toInt(), 0xFF000000.toInt()),
    SEPIA(0xFF121212.toInt(), 0xFFFAF4E8.toInt()),
}
