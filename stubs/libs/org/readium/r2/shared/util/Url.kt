// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): URLs; an href inside a publication is a relative Url
// (its path from the publication root), a link to the web an AbsoluteUrl.
package org.readium.r2.shared.util

import android.net.Uri

open class Url internal constructor(private val value: String) {
    /** The path, without query or fragment. */
    open val path: String?
        get() = value.substringBefore('#').substringBefore('?').ifEmpty { null }

    val fragment: String?
        get() = value.substringAfter('#', "").ifEmpty { null }

    /** The same url without its fragment. */
    fun removeFragment(): Url = invoke(value.substringBefore('#')) ?: this

    override fun toString(): String = value

    override fun equals(other: Any?): Boolean = other is Url && other.value == value

    override fun hashCode(): Int = value.hashCode()

    companion object {
        private val SCHEME = Regex("^[a-zA-Z][a-zA-Z0-9+.-]*:")

        operator fun invoke(url: String): Url? {
            if (url.isEmpty()) return null
            return if (SCHEME.containsMatchIn(url)) AbsoluteUrl(url) else RelativeUrl(url)
        }

        /** A relative url from a path that is not encoded. */
        fun fromDecodedPath(path: String): RelativeUrl = RelativeUrl(path)
    }
}

class AbsoluteUrl internal constructor(value: String) : Url(value) {
    val scheme: String
        get() = toString().substringBefore(':')

    companion object {
        operator fun invoke(url: String): AbsoluteUrl? = Url.invoke(url) as? AbsoluteUrl
    }
}

class RelativeUrl internal constructor(value: String) : Url(value)

fun Url.toUri(): Uri = Uri.parse(toString())
