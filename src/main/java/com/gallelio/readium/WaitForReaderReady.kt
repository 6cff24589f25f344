/*
 * Suspends on the activity's awaitReaderReady and returns whatever it returns.
 */
package com.gallelio.readium

internal suspend fun waitForReaderReady(activity: ReadiumEpubActivity) = activity.awaitReaderReady()
