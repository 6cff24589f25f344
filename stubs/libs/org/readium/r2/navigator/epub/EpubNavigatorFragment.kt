// Stand-in for the Readium Kotlin toolkit (org.readium.r2, not served here): the EPUB reader view. It shows one resource of the
// reading order at a time in a web view (served from the EPUB at https://readium/publication/,
// app assets matching servedAssets at https://readium/assets/), scrolling by screens within a
// resource and moving to the next or previous one at its ends; it applies the preferences as CSS,
// draws decorations over their text, reports taps to input listeners and publishes the current
// locator (resource, progression, total progression).
package org.readium.r2.navigator.epub

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.ActionMode
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import java.io.ByteArrayInputStream
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.DecorableNavigator
import org.readium.r2.navigator.OverflowableNavigator
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.SelectableNavigator
import org.readium.r2.navigator.Selection
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.mediatype.MediaType

/** The sources of one font face (paths of app assets). */
class MutableFontFaceDeclaration internal constructor() {
    internal val sources = mutableListOf<String>()

    /**
     * The preload flag is ignored in this stub, whereas the Readium declaration uses it to load
     * the font ahead of use.
     */
    fun addSource(path: String, preload: Boolean = false) {
        sources += path
    }
}

/** A font family that the reader may use, with its faces. */
class MutableFontFamilyDeclaration internal constructor(val fontFamily: FontFamily) {
    internal val faces = mutableListOf<MutableFontFaceDeclaration>()

    fun addFontFace(builderAction: MutableFontFaceDeclaration.() -> Unit) {
        faces += MutableFontFaceDeclaration().apply(builderAction)
    }
}

class EpubNavigatorFragment internal constructor(
    override val publication: Publication,
    private val initialLocator: Locator?,
    initialPreferences: EpubPreferences,
    private val listener: Listener?,
    private val paginationListener: PaginationListener?,
    private val configuration: Configuration,
) : Fragment(), OverflowableNavigator, SelectableNavigator, DecorableNavigator {

    interface Listener {
        fun onJumpToLocator(locator: Locator) {}
        fun onExternalLinkActivated(url: AbsoluteUrl) {}
        fun onResourceLoadFailed(href: Url, error: ReadError) {}
    }

    interface PaginationListener {
        fun onPageChanged(pageIndex: Int, totalPages: Int, locator: Locator) {}
        fun onPageLoaded() {}
    }

    class Configuration {
        /** Used for the selection menu instead of the system one when set. */
        var selectionActionModeCallback: ActionMode.Callback? = null

        /** Regular expressions of the app asset paths the web view may load. */
        var servedAssets: List<String> = emptyList()

        internal val fontFamilies = mutableListOf<MutableFontFamilyDeclaration>()

        /**
         * In this stub the alternates are dropped, so no fallback fonts reach the CSS; Readium
         * uses them as fallbacks for the declared family.
         */
        fun addFontFamilyDeclaration(
            fontFamily: FontFamily,
            alternates: List<FontFamily> = emptyList(),
            builderAction: MutableFontFamilyDeclaration.() -> Unit,
        ) {
            fontFamilies += MutableFontFamilyDeclaration(fontFamily).apply(builderAction)
        }

        companion object {
            operator fun invoke(builder: Configuration.() -> Unit): Configuration = Configuration().apply(builder)
        }
    }

    companion object {
        private const val HOST = "readium"
        private const val BASE = "https://$HOST/publication/"
        private const val ASSETS = "https://$HOST/assets/"

        /** A factory for restoring the fragment when there is no publication to show. */
        fun createDummyFactory(): FragmentFactory = fragmentFactory {
            EpubNavigatorFragment(Publication.empty(), null, EpubPreferences(), null, null, Configuration())
        }

        internal fun fragmentFactory(create: () -> Fragment): FragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className == EpubNavigatorFragment::class.java.name) create()
                else super.instantiate(classLoader, className)
        }
    }

    private lateinit var webView: R2WebView
    private var preferences: EpubPreferences = initialPreferences
    private var index = 0
    private var loaded = false
    private var pendingProgression: Double? = null
    private var pendingFragment: String? = null
    private val inputListeners = mutableListOf<InputListener>()
    private val decorationGroups = linkedMapOf<String, List<Decoration>>()
    private val readingOrder: List<Link> get() = publication.readingOrder

    private val _currentLocator = MutableStateFlow(initialLocator ?: locatorAt(0, 0.0))
    override val currentLocator: StateFlow<Locator> get() = _currentLocator

    override val publicationView: View get() = webView

    /**
     * Here the position is the resource index plus one, so three resources give positions 1 to 3.
     * Readium instead takes positions from the publication's position list, which has several per
     * resource.
     */
    private fun locatorAt(i: Int, progression: Double): Locator {
        val link = readingOrder.getOrNull(i)
        val count = readingOrder.size.coerceAtLeast(1)
        return Locator(
            href = link?.url() ?: Url.fromDecodedPath(""),
            mediaType = link?.mediaType ?: MediaType.XHTML,
            title = link?.title,
            locations = Locator.Locations(
                progression = progression,
                position = i + 1,
                totalProgression = ((i + progression) / count).coerceIn(0.0, 1.0),
            ),
        )
    }

    private fun indexOf(url: Url): Int {
        val path = url.removeFragment().toString().removePrefix("/")
        return readingOrder.indexOfFirst { it.url().toString().removePrefix("/") == path }
    }

    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        webView = R2WebView(requireContext()).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            selectionActionModeCallback = configuration.selectionActionModeCallback
            webViewClient = Client()
            setOnScrollChangeListener { _, _, _, _, _ -> if (loaded) updateLocator() }
            // In this stub only single taps reach input listeners and drags and keys are never
            // sent, whereas Readium reports all three to an InputListener.
            val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    val event = TapEvent(PointF(e.x, e.y))
                    return inputListeners.toList().any { it.onTap(event) }
                }
            })
            setOnTouchListener { _, event ->
                detector.onTouchEvent(event)
                false
            }
        }
        return FrameLayout(requireContext()).apply {
            addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val start = _currentLocator.value
        val i = indexOf(start.href).coerceAtLeast(0)
        load(i, start.locations.progression ?: 0.0, start.locations.fragments.firstOrNull() ?: start.href.fragment)
    }

    override fun onDestroyView() {
        loaded = false
        super.onDestroyView()
    }

    private fun load(i: Int, progression: Double, fragment: String?) {
        val link = readingOrder.getOrNull(i) ?: return
        if (!::webView.isInitialized) return
        pendingProgression = progression
        pendingFragment = fragment
        if (i == index && loaded) {
            restorePosition()
            updateLocator()
            return
        }
        index = i
        loaded = false
        publish(locatorAt(i, progression))
        webView.loadUrl(BASE + link.url().toString().removePrefix("/"))
    }

    private fun restorePosition() {
        val fragment = pendingFragment
        val progression = pendingProgression ?: 0.0
        pendingFragment = null
        pendingProgression = null
        val js = if (fragment != null) {
            "var e=document.getElementById(${JSONObject.quote(fragment)});if(e)e.scrollIntoView();"
        } else {
            "window.scrollTo(0,(document.documentElement.scrollHeight-window.innerHeight)*$progression);"
        }
        webView.evaluateJavascript(js, null)
    }

    private fun updateLocator() {
        val contentPx = webView.contentHeight * resources.displayMetrics.density
        val scrollable = contentPx - webView.height
        val progression = if (scrollable <= 0) 0.0 else (webView.scrollY / scrollable).toDouble().coerceIn(0.0, 1.0)
        publish(locatorAt(index, progression))
    }

    private fun publish(locator: Locator) {
        if (locator != _currentLocator.value) {
            _currentLocator.value = locator
            // Here pageIndex and totalPages are the resource index and the reading order size. In
            // Readium they are the page within the current resource.
            paginationListener?.onPageChanged(index, readingOrder.size, locator)
        }
    }

    private inner class Client : WebViewClient() {
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val uri = request.url
            if (uri.host != HOST) return null
            val path = uri.encodedPath ?: return null
            return when {
                path.startsWith("/publication/") -> {
                    val href = path.removePrefix("/publication/")
                    val bytes = publication.readResource(href) ?: return notFound()
                    val type = publication.linkWithHref(Url.fromDecodedPath(href))?.mediaType?.toString()
                        ?: guessType(href)
                    WebResourceResponse(type, "utf-8", ByteArrayInputStream(bytes))
                }
                path.startsWith("/assets/") -> {
                    val asset = Uri(path.removePrefix("/assets/"))
                    if (configuration.servedAssets.none { Regex(it).matches(asset) }) return notFound()
                    runCatching { WebResourceResponse(guessType(asset), null, requireContext().assets.open(asset)) }
                        .getOrElse { notFound() }
                }
                else -> notFound()
            }
        }

        @Suppress("FunctionName")
        private fun Uri(encoded: String): String = android.net.Uri.decode(encoded)

        private fun notFound() = WebResourceResponse("text/plain", "utf-8", 404, "Not Found", emptyMap(), null)

        private fun guessType(path: String): String =
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substringAfterLast('.', "").lowercase())
                ?: "application/octet-stream"

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = request.url.toString()
            if (url.startsWith(BASE)) {
                val target = Url(url.removePrefix(BASE)) ?: return true
                val i = indexOf(target)
                if (i >= 0) load(i, 0.0, target.fragment)
                return true
            }
            AbsoluteUrl(url)?.let { listener?.onExternalLinkActivated(it) }
            return true
        }

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            loaded = false
        }

        override fun onPageFinished(view: WebView, url: String?) {
            loaded = true
            applyPreferences()
            restorePosition()
            redrawDecorations()
            paginationListener?.onPageLoaded()
            updateLocator()
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (!request.isForMainFrame) return
            val href = readingOrder.getOrNull(index)?.url() ?: return
            listener?.onResourceLoadFailed(href, ReadError(error.description?.toString() ?: "load failed"))
        }
    }

    override fun go(locator: Locator, animated: Boolean): Boolean {
        val i = indexOf(locator.href)
        if (i < 0) return false
        load(i, locator.locations.progression ?: 0.0, locator.locations.fragments.firstOrNull() ?: locator.href.fragment)
        listener?.onJumpToLocator(locator)
        return true
    }

    override fun go(link: Link, animated: Boolean): Boolean {
        val i = indexOf(link.url())
        if (i < 0) return false
        load(i, 0.0, link.url().fragment)
        return true
    }

    override fun goForward(animated: Boolean): Boolean {
        if (!::webView.isInitialized) return false
        if (webView.canScrollVertically(1)) {
            // This stub scrolls 90% of the view height down and ignores animated, whereas
            // Readium's paginated mode turns a whole page.
            webView.scrollBy(0, (webView.height * 0.9).toInt())
            return true
        }
        if (index < readingOrder.size - 1) {
            load(index + 1, 0.0, null)
            return true
        }
        return false
    }

    override fun goBackward(animated: Boolean): Boolean {
        if (!::webView.isInitialized) return false
        if (webView.canScrollVertically(-1)) {
            webView.scrollBy(0, -(webView.height * 0.9).toInt())
            return true
        }
        if (index > 0) {
            load(index - 1, 1.0, null)
            return true
        }
        return false
    }

    override fun addInputListener(listener: InputListener) {
        inputListeners += listener
    }

    override fun removeInputListener(listener: InputListener) {
        inputListeners -= listener
    }

    fun submitPreferences(preferences: EpubPreferences) {
        this.preferences = preferences
        if (loaded) applyPreferences()
    }

    private fun cssColor(argb: Int): String =
        "rgba(${(argb shr 16) and 0xFF},${(argb shr 8) and 0xFF},${argb and 0xFF},${((argb ushr 24) and 0xFF) / 255.0})"

    /**
     * This stub writes the preferences as one plain injected style sheet, while Readium applies
     * them through Readium CSS.
     */
    private fun applyPreferences() {
        val p = preferences
        val css = StringBuilder()
        configuration.fontFamilies.forEach { family ->
            family.faces.forEach { face ->
                face.sources.forEach { src ->
                    css.append("@font-face{font-family:\"${family.fontFamily.name}\";src:url(\"$ASSETS$src\");}")
                }
            }
        }
        val background = p.backgroundColor?.int ?: p.theme?.backgroundColor
        val text = p.textColor?.int ?: p.theme?.contentColor
        css.append("html,body{")
        background?.let { css.append("background-color:${cssColor(it)} !important;") }
        text?.let { css.append("color:${cssColor(it)} !important;") }
        css.append("}body{")
        p.fontSize?.let { css.append("font-size:${it * 100}% !important;") }
        p.lineHeight?.let { css.append("line-height:$it !important;") }
        p.pageMargins?.let { css.append("padding:0 ${it}em !important;") }
        css.append("}")
        if (p.fontFamily != null) css.append("body,body *{font-family:\"${p.fontFamily.name}\" !important;}")
        if (p.publisherStyles == false && text != null) css.append("body *{color:inherit !important;}")
        p.paragraphIndent?.let { css.append("p{text-indent:${it}em !important;}") }
        p.paragraphSpacing?.let { css.append("p{margin-top:0 !important;margin-bottom:${it}em !important;}") }
        // Here scroll=false only caps image width and the resource still scrolls vertically,
        // whereas Readium paginates it into columns.
        if (p.scroll == false) css.append("img{max-width:100%;height:auto;}")
        val js = "(function(){var s=document.getElementById('readium-prefs');if(!s){s=document.createElement('style');" +
            "s.id='readium-prefs';(document.head||document.documentElement).appendChild(s);}s.textContent=" +
            JSONObject.quote(css.toString()) + ";})();"
        webView.evaluateJavascript(js, null)
    }

    override suspend fun applyDecorations(decorations: List<Decoration>, group: String) {
        withContext(Dispatchers.Main) {
            decorationGroups[group] = decorations
            if (::webView.isInitialized && loaded) drawDecorations(group)
        }
    }

    private fun redrawDecorations() {
        decorationGroups.keys.forEach { drawDecorations(it) }
    }

    private fun drawDecorations(group: String) {
        val current = readingOrder.getOrNull(index)?.url()?.toString()?.removePrefix("/")
        val items = JSONArray()
        decorationGroups[group].orEmpty()
            .filter { it.locator.href.removeFragment().toString().removePrefix("/") == current }
            .forEach { d ->
                val text = d.locator.text.highlight?.takeIf { it.isNotEmpty() } ?: return@forEach
                val (tint, underline) = when (val s = d.style) {
                    is Decoration.Style.Highlight -> s.tint to false
                    is Decoration.Style.Underline -> s.tint to true
                    else -> null to false
                }
                items.put(JSONObject().put("id", d.id).put("text", text).put("underline", underline)
                    .put("color", cssColor(tint ?: 0x66FFEB3B)))
            }
        // Each decoration wraps its highlight text, at the first text node that holds it, in a
        // span. Text split across nodes is never found, and a repeated phrase marks only its first
        // occurrence. Readium draws decorations as overlays over the locator's range.
        val js = "(function(g,items){document.querySelectorAll('span[data-r2-group=\"'+g+'\"]').forEach(function(s){" +
            "var p=s.parentNode;while(s.firstChild)p.insertBefore(s.firstChild,s);p.removeChild(s);p.normalize();});" +
            "items.forEach(function(it){var w=document.createTreeWalker(document.body,NodeFilter.SHOW_TEXT,null);var n;" +
            "while((n=w.nextNode())){var i=n.nodeValue.indexOf(it.text);if(i>=0){var r=document.createRange();" +
            "r.setStart(n,i);r.setEnd(n,i+it.text.length);var s=document.createElement('span');" +
            "s.setAttribute('data-r2-group',g);s.setAttribute('data-r2-id',it.id);" +
            "if(it.underline){s.style.borderBottom='2px solid '+it.color;}else{s.style.backgroundColor=it.color;}" +
            "r.surroundContents(s);break;}}});})(" + JSONObject.quote(group) + "," + items + ");"
        webView.evaluateJavascript(js, null)
    }

    /** Runs a script in the current resource; answers its JSON result. */
    suspend fun evaluateJavascript(script: String): String? = withContext(Dispatchers.Main) {
        if (!::webView.isInitialized) return@withContext null
        suspendCancellableCoroutine { cont -> webView.evaluateJavascript(script) { cont.resume(it) } }
    }

    override suspend fun currentSelection(): Selection? {
        val result = evaluateJavascript("window.getSelection?window.getSelection().toString():''") ?: return null
        val text = runCatching { JSONArray("[$result]").optString(0) }.getOrNull()?.takeIf { it.isNotBlank() }
            ?: return null
        // This stub's locator is the current reading position with only the highlight text, and
        // rect is always null. Readium gives the selection's own location and its on-screen rect.
        return Selection(currentLocator.value.copy(text = Locator.Text(highlight = text)), null)
    }

    override fun clearSelection() {
        if (::webView.isInitialized) webView.evaluateJavascript("window.getSelection().removeAllRanges();", null)
    }
}
