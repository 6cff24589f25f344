// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): full-text search in the resources of the reading order.
package org.readium.r2.shared.publication.services.search

import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.LocatorCollection
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType

open class SearchError(val message: String)

typealias SearchTry<SuccessT> = Try<SuccessT, SearchError>

/** Iterates the hits of a search, one resource of the reading order per page. */
interface SearchIterator {
    val resultCount: Int? get() = null

    suspend fun next(): SearchTry<LocatorCollection?>

    suspend fun close() {}
}

interface SearchService : Publication.Service {
    /**
     * Holds only caseSensitive and wholeWord, fewer than Readium's Options, and
     * StringSearchService here reads caseSensitive alone, so wholeWord has no effect.
     */
    data class Options(
        val caseSensitive: Boolean? = null,
        val wholeWord: Boolean? = null,
    )

    suspend fun search(query: String, options: Options? = null): SearchTry<SearchIterator>
}

/** Searches the text of the HTML resources; a hit carries the text before and after it. */
class StringSearchService internal constructor(private val publication: Publication) : SearchService {

    override suspend fun search(query: String, options: SearchService.Options?): SearchTry<SearchIterator> {
        val ignoreCase = options?.caseSensitive != true
        return Try.success(object : SearchIterator {
            private var index = 0

            override suspend fun next(): SearchTry<LocatorCollection?> {
                val links = publication.readingOrder
                while (index < links.size) {
                    val link = links[index]
                    val position = ++index
                    // A resource that cannot be read is skipped here with no error, whereas
                    // Readium's search iterator reports a failure for it.
                    val text = publication.readResource(link.url().toString())
                        ?.toString(Charsets.UTF_8)?.let { htmlToText(it) } ?: continue
                    val hits = mutableListOf<Locator>()
                    var at = text.indexOf(query, 0, ignoreCase)
                    while (at >= 0 && query.isNotEmpty()) {
                        hits += Locator(
                            href = link.url(),
                            mediaType = link.mediaType ?: MediaType.XHTML,
                            title = link.title,
                            locations = Locator.Locations(
                                progression = at.toDouble() / text.length.coerceAtLeast(1),
                                position = position,
                                totalProgression = (position - 1 + at.toDouble() / text.length.coerceAtLeast(1)) / links.size,
                            ),
                            text = Locator.Text(
                                before = text.substring((at - 30).coerceAtLeast(0), at),
                                highlight = text.substring(at, at + query.length),
                                after = text.substring(at + query.length, (at + query.length + 30).coerceAtMost(text.length)),
                            ),
                        )
                        at = text.indexOf(query, at + query.length, ignoreCase)
                    }
                    if (hits.isNotEmpty()) return Try.success(LocatorCollection(hits))
                }
                return Try.success(null)
            }
        })
    }

    companion object {
        fun createDefaultFactory(): (Publication.Service.Context) -> StringSearchService =
            { context -> StringSearchService(context.publication) }

        /** The visible text of an HTML document. */
        internal fun htmlToText(html: String): String = html
            .replace(Regex("(?is)<head.*?</head>|<script.*?</script>|<style.*?</style>"), " ")
            .replace(Regex("<[^>]+>"), " ")
            .replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
            .replace("&#39;", "'").replace("&amp;", "&")
            .replace(Regex("\\s+"), " ").trim()
    }
}

var Publication.ServicesBuilder.searchServiceFactory: ((Publication.Service.Context) -> SearchService?)?
    @Suppress("UNCHECKED_CAST")
    get() = factories["search"] as ((Publication.Service.Context) -> SearchService?)?
    set(value) {
        if (value == null) factories.remove("search") else factories["search"] = value
    }

/** Starts a search; null when the publication has no search service. */
suspend fun Publication.search(query: String, options: SearchService.Options? = null): SearchIterator? =
    findService(SearchService::class)?.search(query, options)?.getOrNull()
