// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): opens a publication file with a parser.
package org.readium.r2.streamer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.streamer.parser.PublicationParser

class PublicationOpener(
    private val publicationParser: PublicationParser,
    private val onCreatePublication: Publication.Builder.() -> Unit = {},
) {
    class OpenError(val message: String, val cause: Throwable? = null)

    // credentials and allowUserInteraction are ignored here; Readium passes them to content
    // protections for protected assets.
    suspend fun open(
        asset: Asset,
        credentials: String? = null,
        allowUserInteraction: Boolean,
        onCreatePublication: Publication.Builder.() -> Unit = {},
    ): Try<Publication, OpenError> = withContext(Dispatchers.IO) {
        val parsed = publicationParser.parse(asset)
        val builder = parsed.getOrNull()
            ?: return@withContext Try.failure(OpenError(parsed.failureOrNull()?.message ?: "cannot open"))
        this@PublicationOpener.onCreatePublication(builder)
        onCreatePublication(builder)
        Try.success(builder.build())
    }
}
