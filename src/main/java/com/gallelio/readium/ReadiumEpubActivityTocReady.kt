package com.gallelio.readium

/** 等待 ReaderFragment 就绪 */
internal suspend fun ReadiumEpubActivity.awaitTocReady() {
    // Suspends until the reader fragment exists, so later contents calls can reach it.
    awaitReaderFragment()
}
