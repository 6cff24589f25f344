package com.gallelio.readium

import android.widget.SeekBar
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.locateProgression

/**
 * Converts a 0..100 progress bar value to a Readium Locator and navigates.
 */
internal suspend fun seekToProgress(
    publication: Publication,
    seekBar: SeekBar?,
    activity: ReadiumEpubActivity
) {
    // A null seek bar counts as 0; e.g. progress 37 becomes 0.37.
    val progress = (seekBar?.progress ?: 0).toDouble() / 100.0
    // Nothing navigates if no locator is found or there is no reader fragment.
    publication.locateProgression(progress)?.let { locator ->
        activity.getReaderFragment()?.navigateTo(locator)
    }
}
