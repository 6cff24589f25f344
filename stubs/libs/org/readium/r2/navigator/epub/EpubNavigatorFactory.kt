// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): makes the reader fragments of a publication.
package org.readium.r2.navigator.epub

import androidx.fragment.app.FragmentFactory
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class EpubNavigatorFactory(val publication: Publication) {

    fun createFragmentFactory(
        initialLocator: Locator?,
        readingOrder: List<Link>? = null,
        initialPreferences: EpubPreferences = EpubPreferences(),
        listener: EpubNavigatorFragment.Listener? = null,
        paginationListener: EpubNavigatorFragment.PaginationListener? = null,
        configuration: EpubNavigatorFragment.Configuration = EpubNavigatorFragment.Configuration(),
    ): FragmentFactory = EpubNavigatorFragment.fragmentFactory {
        // The readingOrder argument is ignored here, whereas Readium's factory shows that reading
        // order in place of the publication's.
        EpubNavigatorFragment(publication, initialLocator, initialPreferences, listener, paginationListener, configuration)
    }
}
