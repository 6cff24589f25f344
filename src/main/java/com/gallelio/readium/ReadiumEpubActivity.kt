/*
 * Startup happens in onCreate. It reads the intent extras, hides the chrome and wires its buttons.
 * Then, in a coroutine, it reuses or reopens the shared ReadiumSession and commits the reader
 * fragment. Two deferreds gate callers: fragmentReady completes once the fragment is committed,
 * and readerReady completes once the navigator or a loaded page reports in. The fragment calls
 * back through onNavigatorReady, onLocatorChanged and the selection accessors, while results from
 * the table of contents and from search arrive through tocLauncher. The current locator drives the
 * chapter line and the seek bar, and it is saved per book on every change and on pause.
 */
package com.gallelio.readium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.commitNow
import androidx.lifecycle.lifecycleScope
import app.binding.ReaderActivityBinding
import app.reader.prefs.ReaderPanelBinder
import app.reader.prefs.ReaderPrefs
import com.daltetec.com.xichuangzhu.R
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.json.JSONTokener
import org.readium.r2.navigator.epub.EpubNavigatorFactory
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/**
 * The EPUB reader: opens the book file into the ReadiumSession, shows it in a ReadiumReaderFragment,
 * and around it the chrome (top bar with the chapter, bottom bar with progress, table of contents,
 * search and settings), shown and hidden by a tap in the middle of the page. The reading position
 * is kept per book (LocatorStore).
 */
class ReadiumEpubActivity : AppCompatActivity() {

    /**
     * These keys are shared with the activities that start this one. Results handled by
     * tocLauncher also carry EXTRA_HREF back.
     */
    companion object {
        const val EXTRA_PATH = "readium_path"
        const val EXTRA_BOOK_ID = "readium_book_id"
        const val EXTRA_HAS_BOUGHT = "readium_has_bought"
        const val EXTRA_TRIAL_CHAP = "readium_trial_chap"
        const val EXTRA_OFFLINE = "readium_offline"
        const val EXTRA_HREF = "readium_href"
        /**
         * The reader fragment is committed under this tag, and getReaderFragment finds it again by
         * the same tag.
         */
        private const val READER_TAG = "readium-reader"

        /** Opens a book from the library: the file, its id, whether it is bought and its trial chapters. */
        @JvmStatic
        fun libraryIntent(context: Context, epubPath: String, bookId: String?, hasBought: Boolean, trialChap: Int): Intent =
            Intent(context, ReadiumEpubActivity::class.java)
                .putExtra(EXTRA_PATH, epubPath)
                .putExtra(EXTRA_BOOK_ID, bookId)
                .putExtra(EXTRA_HAS_BOUGHT, hasBought)
                .putExtra(EXTRA_TRIAL_CHAP, trialChap)

        /** Opens a book again from playback (the session's file). */
        @JvmStatic
        fun playbackIntent(context: Context, path: String, bookId: String?, offline: Boolean): Intent =
            Intent(context, ReadiumEpubActivity::class.java)
                .putExtra(EXTRA_PATH, path)
                .putExtra(EXTRA_BOOK_ID, bookId)
                .putExtra(EXTRA_HAS_BOUGHT, true)
                .putExtra(EXTRA_OFFLINE, offline)
    }

    private lateinit var binding: ReaderActivityBinding
    private var bookId: String = ""
    private var hasBought = false
    /**
     * Used when the intent carries no trial chapter count, and passed on to the table of contents.
     */
    private var trialChap = 3
    private var chromeVisible = false
    private var chapterTitle: String? = null
    private var selectedText: String? = null
    private var lastSelectionTime = 0L
    private var refreshPending = false
    private var pendingImage = false
    private var currentLocator: Locator? = null
    /**
     * A CompletableDeferred completes only once. Whichever of onNavigatorReady or onPageLoaded
     * runs first releases awaitReaderReady, and later calls change nothing.
     */
    private val readerReady = CompletableDeferred<Unit>()
    private val fragmentReady = CompletableDeferred<Unit>()

    private val tocLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val data = result.data ?: return@registerForActivityResult
        // Data is checked before the result code, so a result without data is dropped whatever its
        // code.
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        // A locator string wins over an href. Once it is present the href is never read, even when
        // the locator cannot be parsed.
        data.getStringExtra("readium_locator_json")?.let { json ->
            Locator.fromJSON(JSONObject(json))?.let { getReaderFragment()?.navigateTo(it) }
            return@registerForActivityResult
        }
        data.getStringExtra(EXTRA_HREF)?.let { goToHref(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReaderActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val path = intent.getStringExtra(EXTRA_PATH)
        // A missing book id becomes empty, which turns off saving the reading position in
        // onLocatorChanged and onPause.
        bookId = intent.getStringExtra(EXTRA_BOOK_ID).orEmpty()
        hasBought = intent.getBooleanExtra(EXTRA_HAS_BOUGHT, false)
        trialChap = intent.getIntExtra(EXTRA_TRIAL_CHAP, 3)
        // With no file path the activity finishes before any chrome is bound or the session is
        // touched.
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        setChromeVisible(false)
        bindChrome()
        lifecycleScope.launch {
            // The session outlives this activity, so the book is opened only when its id or path
            // differs from the session's. The previous publication is closed first.
            if (!ReadiumSession.isOpen(bookId, path)) {
                ReadiumSession.close()
                val publication = ReadiumServices.openEpub(this@ReadiumEpubActivity, path)
                if (publication == null) {
                    Toast.makeText(this@ReadiumEpubActivity, "无法打开这本书", Toast.LENGTH_SHORT).show()
                    finish()
                    return@launch
                }
                ReadiumSession.bookId = bookId
                ReadiumSession.filePath = path
                ReadiumSession.publication = publication
                ReadiumSession.navigatorFactory = EpubNavigatorFactory(publication)
            }
            // After recreation the fragment manager restores the tagged fragment itself, so the
            // fragment is added only on a first start.
            if (savedInstanceState == null) {
                // commitNow makes the fragment findable by its tag before fragmentReady completes
                // and the href extra is followed.
                supportFragmentManager.commitNow {
                    replace(binding.fragmentContainer.id, ReadiumReaderFragment(), READER_TAG)
                }
            }
            fragmentReady.complete(Unit)
            intent.getStringExtra(EXTRA_HREF)?.let { goToHref(it) }
        }
    }

    private fun bindChrome() {
        findViewById<View>(R.id.readerBack).setOnClickListener { finish() }
        binding.menuIcon.setOnClickListener { openToc() }
        binding.leftIcon.setOnClickListener { openToc() }
        binding.middleIcon.setOnClickListener { tocLauncher.launch(ReadiumSearchActivity.createIntent(this)) }
        binding.prevButton.setOnClickListener { getNavigatorFragment()?.goBackward(false) }
        binding.nextButton.setOnClickListener { getNavigatorFragment()?.goForward(false) }
        binding.settingsButton.setOnClickListener { showConfigPanel(false) }
        binding.themeIcon.setOnClickListener { showConfigPanel(true) }
        binding.seekBar.setOnSeekBarChangeListener(object : android.widget.SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: android.widget.SeekBar, progress: Int, fromUser: Boolean) = Unit
            override fun onStartTrackingTouch(bar: android.widget.SeekBar) = Unit
            // Seeking happens only when the thumb is released, not while it is dragged. With no
            // publication open, the release is ignored.
            override fun onStopTrackingTouch(bar: android.widget.SeekBar) {
                val publication = ReadiumSession.publication ?: return
                lifecycleScope.launch { seekToProgress(publication, bar, this@ReadiumEpubActivity) }
            }
        })
    }

    private fun openToc() {
        // The href is empty until a first locator has arrived.
        val href = currentLocator?.href?.toString().orEmpty()
        tocLauncher.launch(ReadiumTocActivity.createIntent(this, bookId, href, hasBought, trialChap))
    }

    /** The settings panel (ReadiumConfigBinder) above the bottom bar; backgrounds = its sub panel of backgrounds (主题). */
    private fun showConfigPanel(backgrounds: Boolean) {
        // The panel is inflated once and kept as the first child of contentContainer. Later
        // openings reuse it and bind it again.
        val panel = binding.contentContainer.getChildAt(0)
            ?: layoutInflater.inflate(R.layout.readium_config_panel, binding.contentContainer, false)
                .also { binding.contentContainer.addView(it) }
        ReadiumConfigBinder.bind(panel, this) { applySettings() }
        if (backgrounds) ReaderPanelBinder.togglePanelMode(panel, true)
        else ReadiumConfigBinder.updateVisibility(panel, ReadiumConfigBinder.MODE_AUTO)
        binding.contentContainer.visibility = View.VISIBLE
    }

    private fun goToHref(href: String) {
        val publication = ReadiumSession.publication ?: return
        // The anchor after # is cut off, and the rest is compared with each reading-order link's
        // URL. For example, "ch3.xhtml#p2" goes to the ch3.xhtml link. An href that matches no
        // link does nothing.
        val link = publication.readingOrder.firstOrNull { it.url().toString() == href.substringBefore('#') } ?: return
        getNavigatorFragment()?.go(link, false)
    }

    // ── chrome ──

    fun isChromeVisible(): Boolean = chromeVisible

    fun setChromeVisible(visible: Boolean) {
        chromeVisible = visible
        val v = if (visible) View.VISIBLE else View.GONE
        binding.appBar.visibility = v
        binding.bottomBar.visibility = v
        // Hiding the chrome also closes the settings panel, and showing the chrome leaves the
        // panel closed.
        if (!visible) binding.contentContainer.visibility = View.GONE
    }

    fun handleCenterTap(x: Float, y: Float) {
        setChromeVisible(!chromeVisible)
    }

    fun refreshChrome() {
        binding.chapterText.text = chapterTitle.orEmpty()
        val progression = currentLocator?.locations?.totalProgression ?: 0.0
        // totalProgression runs from 0 to 1 and is truncated to a whole percent. For example,
        // 0.375 gives 37, and no locator gives 0.
        binding.seekBar.progress = (progression * 100).toInt()
    }

    fun updateOverlayAlpha() {
        val alpha = ReaderPrefs.getOverlayBrightness(this)
        // Draws black with the stored alpha over the page: 0 leaves the page as it is, and higher
        // values darken it.
        binding.overlayContainer.setBackgroundColor(android.graphics.Color.argb(alpha, 0, 0, 0))
    }

    fun applySettings(rebuildDocument: Boolean = false) {
        // Settings reach the page only through the navigator, so before the navigator exists only
        // the overlay is updated.
        getNavigatorFragment()?.submitPreferences(FontThemeMapper.buildPreferences(this))
        updateOverlayAlpha()
    }

    // ── reader fragment ──

    fun getReaderFragment(): ReadiumReaderFragment? =
        supportFragmentManager.findFragmentByTag(READER_TAG) as? ReadiumReaderFragment

    fun getNavigatorFragment(): EpubNavigatorFragment? = getReaderFragment()?.findNavigator()

    suspend fun awaitReaderFragment() {
        fragmentReady.await()
    }

    suspend fun awaitReaderReady() {
        readerReady.await()
    }

    fun onNavigatorReady(navigator: EpubNavigatorFragment) {
        // Preferences are submitted before readerReady completes, so callers waiting on it resume
        // after the settings went out.
        applySettings()
        readerReady.complete(Unit)
    }

    fun onPageLoaded() {
        readerReady.complete(Unit)
    }

    fun refreshPageState() {
        refreshChrome()
    }

    fun onLocatorChanged(locator: Locator) {
        currentLocator = locator
        // A locator without a title keeps the previous chapter title.
        chapterTitle = locator.title ?: chapterTitle
        // The position is saved on every locator change, not only on pause.
        if (bookId.isNotEmpty()) LocatorStore.saveLocator(this, bookId, locator)
        refreshChrome()
    }

    fun consumePendingImage(): Boolean {
        // Reads the flag and clears it, so only the first caller after it was set sees true.
        val pending = pendingImage
        pendingImage = false
        return pending
    }

    // ── selection ──

    fun scheduleReaderSelection() {
        val navigator = getNavigatorFragment() ?: return
        // Runs in a coroutine tied to the activity's lifecycle. Without a navigator, nothing
        // happens.
        lifecycleScope.launch { showReaderSelection(this@ReadiumEpubActivity, null, navigator) }
    }

    fun clearSelection() {
        selectedText = null
        // Clearing the selection also drops any pending refresh.
        refreshPending = false
    }

    fun getSelectedText(): String? = selectedText
    fun setSelectedText(text: String?) { selectedText = text }
    fun getLastSelectionTime(): Long = lastSelectionTime
    fun setLastSelectionTime(time: Long) { lastSelectionTime = time }
    fun isRefreshPending(): Boolean = refreshPending
    fun setRefreshPending(pending: Boolean) { refreshPending = pending }

    /** The value of a JavaScript string result ("\"text\"" -> text); null when there is none. */
    fun parseJsString(js: String?): String? {
        if (js.isNullOrEmpty() || js == "null") return null
        // JSONTokener unquotes a JSON string. When the value is not a string, or cannot be parsed,
        // the raw text is returned, so "42" stays 42.
        return runCatching { JSONTokener(js).nextValue() as? String }.getOrNull() ?: js
    }

    // ── book ──

    fun getChapterTitle(): String? = chapterTitle
    /**
     * Setting the title redraws the chapter line at once.
     */
    fun setChapterTitle(title: String?) { chapterTitle = title; refreshChrome() }
    fun getBookId(): String = bookId
    fun hasBought(): Boolean = hasBought

    override fun onPause() {
        super.onPause()
        // The last known position is written again on pause. With no locator yet, or no book id,
        // nothing is saved.
        val locator = currentLocator
        if (locator != null && bookId.isNotEmpty()) LocatorStore.saveLocator(this, bookId, locator)
    }
}
