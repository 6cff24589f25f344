// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): a link to a resource of the publication (reading
// order, table of contents).
package org.readium.r2.shared.publication

import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.mediatype.MediaType

/** The href of a link: a url relative to the publication root. */
class Href(private val url: Url) {
    fun resolve(): Url = url
    override fun toString(): String = url.toString()
    override fun equals(other: Any?): Boolean = other is Href && other.url == url
    override fun hashCode(): Int = url.hashCode()
}

data class Link(
    val href: Href,
    val mediaType: MediaType? = null,
    val title: String? = null,
    val rels: Set<String> = emptySet(),
    val children: List<Link> = emptyList(),
) {
    fun url(): Url = href.resolve()
}
