// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): an opened publication: its metadata, reading order,
// table of contents and resources (read from the EPUB container).
package org.readium.r2.shared.publication

import org.readium.r2.shared.util.Url
import kotlin.reflect.KClass

class Publication internal constructor(
    val metadata: Metadata,
    val readingOrder: List<Link>,
    val tableOfContents: List<Link>,
    val resources: List<Link>,
    private val container: Container,
    private val servicesBuilder: ServicesBuilder = ServicesBuilder(),
) {
    /** Reads the resources of a publication by their href. */
    interface Container {
        fun read(href: String): ByteArray?
        fun close() {}
    }

    /** A feature added to a publication when it is opened (search...). */
    interface Service {
        class Context internal constructor(val publication: Publication)

        fun close() {}
    }

    class ServicesBuilder internal constructor() {
        internal val factories: MutableMap<String, (Service.Context) -> Service?> = mutableMapOf()
    }

    /** What onCreatePublication may change before the publication is made. */
    class Builder internal constructor(
        var metadata: Metadata,
        var readingOrder: List<Link>,
        var tableOfContents: List<Link>,
        var resources: List<Link>,
        internal val container: Container,
        var servicesBuilder: ServicesBuilder = ServicesBuilder(),
    ) {
        fun build(): Publication = Publication(metadata, readingOrder, tableOfContents, resources, container, servicesBuilder)
    }

    private val services: List<Service> by lazy {
        val context = Service.Context(this)
        servicesBuilder.factories.values.mapNotNull { it(context) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Service> findService(serviceType: KClass<T>): T? =
        services.firstOrNull { serviceType.java.isInstance(it) } as T?

    /** The link of the reading order or resources with this href (fragment ignored). */
    fun linkWithHref(href: Url): Link? {
        val path = href.removeFragment().toString()
        return readingOrder.firstOrNull { it.url().toString() == path }
            ?: resources.firstOrNull { it.url().toString() == path }
    }

    /** The bytes of a resource, or null when it is missing. */
    fun readResource(href: String): ByteArray? = container.read(href.substringBefore('#'))

    fun close() {
        services.forEach { runCatching { it.close() } }
        container.close()
    }

    companion object {
        /** A publication with nothing in it. */
        internal fun empty(): Publication = Publication(Metadata(), emptyList(), emptyList(), emptyList(),
            object : Container {
                override fun read(href: String): ByteArray? = null
            })
    }
}
