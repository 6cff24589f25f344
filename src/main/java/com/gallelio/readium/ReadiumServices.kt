/*
 * Lazily builds one shared PublicationOpener, together with the AssetRetriever it uses, and then
 * opens EPUB files from disk. The first call to getPublicationOpener creates both objects under a
 * lock, so getAssetRetriever triggers that call before it reads the retriever. openEpub retrieves
 * the file as an asset and then parses it. It returns null, not an error, when either step fails.
 */
package com.gallelio.readium

import android.content.Context
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.search.StringSearchService
import org.readium.r2.shared.publication.services.search.searchServiceFactory
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.DefaultHttpClient
import org.readium.r2.streamer.PublicationOpener
import org.readium.r2.streamer.parser.DefaultPublicationParser
import java.io.File

object ReadiumServices {
    /**
     * Volatile allows the unlocked fast-path read in getPublicationOpener to see a fully published
     * instance, while creation itself stays inside synchronized.
     */
    @Volatile
    private var publicationOpener: PublicationOpener? = null

    @Volatile
    private var assetRetriever: AssetRetriever? = null

    fun getPublicationOpener(context: Context): PublicationOpener {
        val existing = publicationOpener
        if (existing != null) return existing

        synchronized(this) {
            return publicationOpener ?: run {
                val appContext = context.applicationContext
                val httpClient = DefaultHttpClient()
                val retriever = AssetRetriever(appContext.contentResolver, httpClient)
                // The retriever is stored before the opener is published, so any caller that sees
                // a non-null opener also finds assetRetriever set.
                assetRetriever = retriever

                val parser = DefaultPublicationParser(
                    context = appContext,
                    httpClient = httpClient,
                    assetRetriever = retriever,
                    pdfFactory = null
                )

                // Every publication opened through this opener gets the default string search
                // service.
                PublicationOpener(
                    parser,
                    onCreatePublication = {
                        servicesBuilder.searchServiceFactory = StringSearchService.createDefaultFactory()
                    }
                ).also { publicationOpener = it }
            }
        }
    }

    fun getAssetRetriever(context: Context): AssetRetriever {
        getPublicationOpener(context)
        return assetRetriever ?: throw IllegalArgumentException("Required value was null.")
    }

    suspend fun openEpub(
        context: Context,
        filePath: String
    ): Publication? {
        val retriever = getAssetRetriever(context)
        val file = File(filePath)
        val asset = retriever.retrieve(file).getOrNull() ?: run {
            return null
        }
        val publication = getPublicationOpener(context)
            .open(asset, allowUserInteraction = false)
            .getOrNull()
        // A retrieved asset that fails to open as a publication is closed here; the asset is left
        // open only when a publication was produced.
        if (publication == null) asset.close()
        return publication
    }
}
