// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): reads an EPUB (zip): container.xml, the package
// document (metadata, manifest, spine) and the table of contents (EPUB 3 nav or EPUB 2 NCX).
package org.readium.r2.streamer.parser

import android.content.Context
import java.io.File
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.readium.r2.shared.publication.Href
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Metadata
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.asset.Asset
import org.readium.r2.shared.util.asset.AssetRetriever
import org.readium.r2.shared.util.http.HttpClient
import org.readium.r2.shared.util.mediatype.MediaType
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node

interface PublicationParser {
    class ParseError(val message: String, val cause: Throwable? = null)

    suspend fun parse(asset: Asset): Try<Publication.Builder, ParseError>
}

class DefaultPublicationParser(
    context: Context,
    private val httpClient: HttpClient,
    private val assetRetriever: AssetRetriever,
    private val pdfFactory: Any?,
) : PublicationParser {

    /**
     * Only EPUB is read here and any other file gives a ParseError, while Readium's default parser
     * also opens formats such as PDF, audiobooks and comics.
     */
    override suspend fun parse(asset: Asset): Try<Publication.Builder, PublicationParser.ParseError> =
        try {
            Try.success(parseEpub(asset.file))
        } catch (e: Exception) {
            Try.failure(PublicationParser.ParseError("not a readable EPUB: ${e.message}", e))
        }

    private class ZipContainer(private val zip: ZipFile) : Publication.Container {
        override fun read(href: String): ByteArray? {
            val path = java.net.URLDecoder.decode(href.removePrefix("/"), "UTF-8")
            val entry = zip.getEntry(path) ?: return null
            return zip.getInputStream(entry).use { it.readBytes() }
        }

        override fun close() = zip.close()
    }

    private fun xml(bytes: ByteArray): Document {
        val factory = DocumentBuilderFactory.newInstance()
        factory.isNamespaceAware = true
        factory.isValidating = false
        return factory.newDocumentBuilder().parse(bytes.inputStream())
    }

    private fun Node.elements(localName: String): List<Element> {
        val out = mutableListOf<Element>()
        val list = (this as? Element)?.getElementsByTagNameNS("*", localName)
            ?: (this as Document).getElementsByTagNameNS("*", localName)
        for (i in 0 until list.length) out += list.item(i) as Element
        return out
    }

    private fun Element.children(localName: String): List<Element> {
        val out = mutableListOf<Element>()
        var n = firstChild
        while (n != null) {
            if (n is Element && (n.localName ?: n.nodeName) == localName) out += n
            n = n.nextSibling
        }
        return out
    }

    /** The path of href relative to the zip root, resolved against the document at base. */
    private fun resolve(base: String, href: String): String {
        if (href.isEmpty()) return base
        val fragment = href.substringAfter('#', "")
        val path = href.substringBefore('#')
        val dir = base.substringBeforeLast('/', "")
        val parts = ArrayDeque<String>()
        (if (path.startsWith("/")) path.removePrefix("/") else if (dir.isEmpty()) path else "$dir/$path")
            .split('/').forEach {
                when (it) {
                    "", "." -> {}
                    ".." -> if (parts.isNotEmpty()) parts.removeLast()
                    else -> parts.addLast(it)
                }
            }
        val joined = if (path.isEmpty()) base else parts.joinToString("/")
        return if (fragment.isEmpty()) joined else "$joined#$fragment"
    }

    private fun link(href: String, type: MediaType?, title: String?, children: List<Link> = emptyList()) =
        Link(Href(Url.fromDecodedPath(href)), type, title, emptySet(), children)

    private fun parseEpub(file: File): Publication.Builder {
        val zip = ZipFile(file)
        val container = ZipContainer(zip)
        try {
            val containerXml = xml(container.read("META-INF/container.xml") ?: error("no container.xml"))
            val opfPath = containerXml.elements("rootfile").first().getAttribute("full-path")
            val opf = xml(container.read(opfPath) ?: error("no package document"))
            val metadataEl = opf.elements("metadata").firstOrNull()
            val metadata = Metadata(
                identifier = metadataEl?.elements("identifier")?.firstOrNull()?.textContent?.trim(),
                title = metadataEl?.elements("title")?.firstOrNull()?.textContent?.trim(),
                languages = metadataEl?.elements("language")?.map { it.textContent.trim() } ?: emptyList(),
                authors = metadataEl?.elements("creator")?.map { it.textContent.trim() } ?: emptyList(),
            )
            class Item(val id: String, val href: String, val type: MediaType?, val properties: String)
            val items = opf.elements("item").map {
                Item(it.getAttribute("id"), resolve(opfPath, it.getAttribute("href")),
                    MediaType(it.getAttribute("media-type")), it.getAttribute("properties"))
            }
            val byId = items.associateBy { it.id }
            val spine = opf.elements("spine").firstOrNull()
            val readingOrderItems = spine?.elements("itemref")
                ?.filter { it.getAttribute("linear") != "no" }
                ?.mapNotNull { byId[it.getAttribute("idref")] } ?: emptyList()

            var toc: List<Link> = emptyList()
            val nav = items.firstOrNull { it.properties.split(' ').contains("nav") }
            if (nav != null) {
                container.read(nav.href)?.let { bytes ->
                    val doc = xml(bytes)
                    val tocNav = doc.elements("nav").firstOrNull {
                        it.getAttributeNS("http://www.idpf.org/2007/ops", "type").split(' ').contains("toc")
                    } ?: doc.elements("nav").firstOrNull()
                    tocNav?.children("ol")?.firstOrNull()?.let { toc = navList(nav.href, it) }
                }
            }
            if (toc.isEmpty()) {
                val ncxId = spine?.getAttribute("toc").orEmpty()
                val ncx = byId[ncxId] ?: items.firstOrNull { it.type?.toString() == "application/x-dtbncx+xml" }
                if (ncx != null) {
                    container.read(ncx.href)?.let { bytes ->
                        xml(bytes).elements("navMap").firstOrNull()?.let { toc = navPoints(ncx.href, it) }
                    }
                }
            }
            val titles = mutableMapOf<String, String>()
            fun collect(links: List<Link>) {
                links.forEach { l ->
                    val path = l.url().toString().substringBefore('#')
                    if (l.title != null && path !in titles) titles[path] = l.title
                    collect(l.children)
                }
            }
            collect(toc)
            val readingOrder = readingOrderItems.map { link(it.href, it.type, titles[it.href]) }
            val resources = items.filter { it !in readingOrderItems }.map { link(it.href, it.type, null) }
            return Publication.Builder(metadata, readingOrder, toc, resources, container)
        } catch (e: Exception) {
            zip.close()
            throw e
        }
    }

    private fun navList(base: String, ol: Element): List<Link> = ol.children("li").mapNotNull { li ->
        val a = li.children("a").firstOrNull() ?: li.children("span").firstOrNull()
        val children = li.children("ol").firstOrNull()?.let { navList(base, it) } ?: emptyList()
        val href = a?.getAttribute("href").orEmpty()
        if (a == null) null
        else link(if (href.isEmpty()) "" else resolve(base, href), null, a.textContent.trim().ifEmpty { null }, children)
    }

    private fun navPoints(base: String, parent: Element): List<Link> = parent.children("navPoint").map { p ->
        val label = p.children("navLabel").firstOrNull()?.elements("text")?.firstOrNull()?.textContent?.trim()
        val src = p.children("content").firstOrNull()?.getAttribute("src").orEmpty()
        link(resolve(base, src), null, label, navPoints(base, p))
    }
}
