// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): finds the asset (here: a local file) to open.
package org.readium.r2.shared.util.asset

import android.content.ContentResolver
import java.io.File
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.http.HttpClient

/** A publication file to open. */
class Asset internal constructor(val file: File) {
    /** Holds no open handle here: the parser opens and closes the file itself. */
    fun close() {}
}

class AssetRetriever(
    private val contentResolver: ContentResolver,
    private val httpClient: HttpClient,
) {
    class RetrieveError(val message: String)

    suspend fun retrieve(file: File): Try<Asset, RetrieveError> =
        if (file.isFile && file.canRead()) Try.success(Asset(file))
        else Try.failure(RetrieveError("cannot read $file"))
}
