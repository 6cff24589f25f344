/*
 * Hosts a Readium EPUB navigator as a child fragment and connects it to the hosting reader
 * activity and a curl page-turn host. onCreate builds the navigator's fragment factory from the
 * session factory, the stored locator, font preferences and three bundled fonts. onViewCreated
 * adds or finds the navigator, wires tap handling, and collects locator changes. The decoration
 * methods push highlight, search and TTS marks into separate groups. The navigator exists only
 * after onViewCreated has run with a session factory, so outside callers go through findNavigator
 * or navigateTo.
 */
package com.gallelio.readium

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.daltetec.com.xichuangzhu.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.readium.r2.navigator.Decoration
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.navigator.input.InputListener
import org.readium.r2.navigator.input.TapEvent
import org.readium.r2.navigator.preferences.FontFamily
import org.readium.r2.navigator.util.DirectionalNavigationAdapter
import org.readium.r2.shared.ExperimentalReadiumApi
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.util.AbsoluteUrl
import org.readium.r2.shared.util.Url
import org.readium.r2.shared.util.data.ReadError
import org.readium.r2.shared.util.toUri
import app.reader.prefs.ReaderPrefs
import app.reader.prefs.ThemeColors

/**
 * Readium EpubNavigatorFragment 宿主，负责：
 *  - 创建 navigator
 *  - 监听 locator 变化并通知 Activity
 *  - 应用高亮/搜索/TTS 的 decoration
 */
class ReadiumReaderFragment : Fragment(), EpubNavigatorFragment.Listener {

    /**
     * NAVIGATOR_TAG both adds and re-finds the child navigator; the three public names are
     * decoration group keys, so applying one group replaces only that group's marks.
     */
    companion object {
        private const val NAVIGATOR_TAG = "epub-navigator"
        const val HIGHLIGHTS = "highlights"
        const val SEARCH = "search"
        const val TTS = "tts"
    }

    /**
     * Assigned only in onViewCreated when a session factory exists; otherwise it stays
     * uninitialized, so other members check isInitialized before using it.
     */
    lateinit var navigator: EpubNavigatorFragment
        private set
    /**
     * Read once while onCreate builds the configuration, so it must be set before onCreate to take
     * effect; when null, the activity's ReadiumActionModeCallback is used instead.
     */
    var actionModeCallback: ActionMode.Callback? = null

    @OptIn(ExperimentalReadiumApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        val factory = ReadiumSession.navigatorFactory
        // The factory has to be installed before super.onCreate, which restores child fragments; a
        // restored navigator would otherwise be instantiated without the factory's arguments.
        childFragmentManager.fragmentFactory = if (factory != null) {
            val locator = LocatorStore.getLocator(requireContext(), ReadiumSession.bookId ?: "")
            factory.createFragmentFactory(
                initialLocator = locator,
                initialPreferences = FontThemeMapper.buildPreferences(requireContext()),
                listener = this,
                paginationListener = object : EpubNavigatorFragment.PaginationListener {
                    // Runs after each page render: the activity refreshes its state first, then
                    // the curl host may begin a page turn that was waiting for the render.
                    override fun onPageLoaded() {
                        (activity as? ReadiumEpubActivity)?.onPageLoaded()
                        (activity as? ReadiumEpubActivity)?.refreshPageState()
                        view?.findViewById<EpubCurlHost>(R.id.n2)?.schedulePendingStart()
                    }
                },
                configuration = EpubNavigatorFragment.Configuration {
                    // 选中文本的 ActionMode 回调；未设置时使用 Activity 提供的默认实现
                    selectionActionModeCallback = this@ReadiumReaderFragment.actionModeCallback
                        ?: (activity as? ReadiumEpubActivity)?.let { ReadiumActionModeCallback(it) }
                    // 暴露内置字体目录给浏览器与 CSS
                    servedAssets = listOf("fonts/.*")
                    // 注册内置字体为可选字体
                    addFontFamilyDeclaration(FontFamily("思源宋体")) {
                        // Each font source path falls under the servedAssets pattern fonts/.*
                        // above, which lets the navigator serve the file to its WebView.
                        addFontFace {
                            addSource("fonts/syst.otf")
                        }
                    }
                    addFontFamilyDeclaration(FontFamily("文悦方宋")) {
                        addFontFace {
                            addSource("fonts/wyue.otf")
                        }
                    }
                    addFontFamilyDeclaration(FontFamily("楷体")) {
                        addFontFace {
                            addSource("fonts/Kai.ttf")
                        }
                    }
                },
            )
        } else {
            // Without a session factory, a dummy factory still lets the child manager restore its
            // fragments, and the activity is finished right after.
            EpubNavigatorFragment.createDummyFactory()
        }
        super.onCreate(savedInstanceState)
        if (factory == null) {
            requireActivity().finish()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, state: Bundle?,
    ): View = inflater.inflate(R.layout.h0, container, false)

    @OptIn(ExperimentalReadiumApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No session factory means the activity is already finishing, so navigator, listeners and
        // collectors are never set up.
        if (ReadiumSession.navigatorFactory == null) return
        // On recreation the child manager restores the navigator itself under the same tag.
        // commitNow makes a freshly added navigator findable on the next line at once.
        if (savedInstanceState == null && childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) == null) {
            childFragmentManager.commitNow {
                add(R.id.q8, EpubNavigatorFragment::class.java, Bundle(), NAVIGATOR_TAG)
            }
        }
        navigator = childFragmentManager.findFragmentByTag(NAVIGATOR_TAG) as EpubNavigatorFragment

        val curlHost = view.findViewById<EpubCurlHost>(R.id.n2)

        curlHost.bindFinishedCallback()

        // Read once per view creation, so a change of mode takes effect only when the view is
        // rebuilt.
        val simulated = ReaderPrefs.isSimulatedMode(requireContext())
        navigator.addInputListener(object : InputListener {
            override fun onTap(event: TapEvent): Boolean {
                val a = activity as? ReadiumEpubActivity ?: return false
                // 顺序：待处理的图片先消费 tap → chrome 可见时 tap 任意处收起并消费 → 中央 tap 交给 Activity → 两侧在 simulated 模式下 startCurl
                if (a.consumePendingImage()) return true
                if (a.isChromeVisible()) {
                    a.setChromeVisible(false)
                    return true
                }
                // The centre band covers 20% to 80% of the width. For w = 1000, cl = 200 and cr =
                // 800; x = 500 goes to handleCenterTap, x = 900 curls forward (900 > 500), and x =
                // 100 curls backward.
                val w = view.width
                val x = event.point.x
                val cl = w * 0.2f
                val cr = w - cl
                if (x in cl..cr) {
                    a.handleCenterTap(x, event.point.y)
                    return true
                }
                // Outside simulated mode the tap is left unconsumed, so the
                // DirectionalNavigationAdapter added below turns the page.
                return if (simulated) curlHost.startCurl(x > w / 2f) else false
            }
        })
        // simulated 模式由 curlHost 承担翻页；避免 adapter 再处理一次 tap 形成双翻。
        if (!simulated) {
            navigator.addInputListener(DirectionalNavigationAdapter(navigator))
        }

        // 观察位置变化并通知 Activity
        val ac = activity as? ReadiumEpubActivity ?: return
        // Collection is tied to the view lifecycle and restarts on each STARTED. Every new locator
        // also lets the curl host retry a pending turn.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                navigator.currentLocator
                    .onEach { locator ->
                        ac.onLocatorChanged(locator)
                        curlHost.retryPending()
                    }
                    .launchIn(this)
            }
        }
        // Notify the activity once the view has been posted and apply the dark treatment to the
        // WebView; apply it once more after a short delay.
        view.post { onViewPosted(this@ReadiumReaderFragment, ac, view) }
        view.postDelayed({ onViewDelayed(view) }, 400L)
    }

    fun navigateTo(locator: Locator) {
        // Calls made before the navigator exists are dropped, not queued.
        if (::navigator.isInitialized) navigator.go(locator)
    }

    fun findNavigator(): EpubNavigatorFragment? =
        if (::navigator.isInitialized) navigator else null

    override fun onResourceLoadFailed(href: Url, error: ReadError) { }

    override fun onJumpToLocator(locator: Locator) { }

    /**
     * When no app can open the link, nothing happens.
     */
    override fun onExternalLinkActivated(url: AbsoluteUrl) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, url.toUri()))
        } catch (_: ActivityNotFoundException) { }
    }

    /**
     * Each group name keeps its decorations apart from the other groups. Any failure other than
     * cancellation is swallowed,
     * so a broken apply leaves the decorations that were already shown.
     */
    suspend fun applyHighlights(decorations: List<Decoration>) {
        try {
            findNavigator()?.applyDecorations(decorations, HIGHLIGHTS)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) { }
    }

    /**
     * Same error handling as applyHighlights, under the SEARCH group.
     */
    suspend fun applySearch(decorations: List<Decoration>) {
        try {
            findNavigator()?.applyDecorations(decorations, SEARCH)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) { }
    }

    /**
     * Same error handling as applyHighlights, under the TTS group.
     */
    suspend fun applyTts(decorations: List<Decoration>) {
        try {
            findNavigator()?.applyDecorations(decorations, TTS)
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) { }
    }

    /**
     * The posted runnable can run after the fragment is detached, so the isAdded check skips
     * notifying the activity and touching the view. The navigator was assigned before the post, so
     * it is initialized here.
     */
    private fun onViewPosted(fragment: ReadiumReaderFragment, activity: ReadiumEpubActivity?, view: View) {
        if (!fragment.isAdded) {
            return
        }
        activity?.onNavigatorReady(fragment.navigator)
        ThemeColors.forceWebDark(view)
    }

    /**
     * This second pass has no isAdded check; it only reapplies the dark treatment to the given
     * view.
     */
    private fun onViewDelayed(view: View) {
        ThemeColors.forceWebDark(view)
    }
}
