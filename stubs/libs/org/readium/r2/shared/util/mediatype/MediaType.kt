// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): a media type.
package org.readium.r2.shared.util.mediatype

class MediaType private constructor(private val string: String) {
    override fun toString(): String = string
    override fun equals(other: Any?): Boolean = other is MediaType && other.string == string
    override fun hashCode(): Int = string.hashCode()

    val isHtml: Boolean get() = string == "text/html" || string == "application/xhtml+xml"

    companion object {
        /**
         * Drops any parameters after ';', unlike Readium, whose MediaType keeps them.
         */
        operator fun invoke(string: String?): MediaType? =
            string?.trim()?.lowercase()?.substringBefore(';')?.ifEmpty { null }?.let { MediaType(it) }

        val HTML = MediaType("text/html")
        val XHTML = MediaType("application/xhtml+xml")
        val EPUB = MediaType("application/epub+zip")
        val BINARY = MediaType("application/octet-stream")
    }
}
