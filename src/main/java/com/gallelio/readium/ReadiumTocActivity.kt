/*
 * Shows a publication's table of contents in a full-height bottom sheet over the reader, with a
 * second tab that renders a generated outline as cards. onCreate binds the views and builds the
 * list from ReadiumSession.publication, and the sheet expands after the first layout. Choosing an
 * entry, tapping a locked entry or getting an OK result back from search sets an OK result with
 * extras and finishes. Dragging the sheet down or pressing back hides it, and the sheet callback
 * then finishes the activity. The floating go button's mode is recomputed on scroll and cycled on
 * tap, and userScrolled pauses the recomputation after a tap.
 */
package com.gallelio.readium

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.utils.LocaleHelper
import app.reader.prefs.NoticeFormatter
import app.reader.prefs.ThemeColors
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.readium.r2.shared.publication.Link

class ReadiumTocActivity : AppCompatActivity() {
    private lateinit var list: RecyclerView
    private lateinit var tabToc: TextView
    private lateinit var tabAi: View
    private lateinit var goCurrent: TextView
    private lateinit var sheet: View
    private lateinit var tocBehavior: BottomSheetBehavior<View>
    /**
     * Set once closeActivity has called finish, so the hidden-state callback and a back press
     * cannot finish twice.
     */
    private var closeRequested = false
    companion object {
        const val EXTRA_CURRENT_HREF = "readium_current_href"
        /**
         * Modes of the floating go button; MODE_NONE means the button is hidden.
         */
        private const val MODE_NONE = 0; private const val MODE_TOP = 1; private const val MODE_CURRENT = 2; private const val MODE_BOTTOM = 3
        /**
         * A trialChap of zero or below is stored as 3, and showToc applies the same fallback again
         * when it reads the extra.
         */
        fun createIntent(context: Context, bookId: String, currentHref: String = "", hasBought: Boolean = false, trialChap: Int = 3): Intent = Intent(context, ReadiumTocActivity::class.java)
            .putExtra("readium_book_id", bookId).putExtra("readium_has_bought", hasBought).putExtra("readium_trial_chap", if (trialChap > 0) trialChap else 3).putExtra(EXTRA_CURRENT_HREF, currentHref)
    }
    /**
     * Stays false until the sheet is asked to expand, so any hidden state reported before the
     * first expansion does not close the activity.
     */
    private var sheetShown = false
    /**
     * True after the go button scrolled the list. updateGoCurrent then keeps the button as it is
     * until a finger drag clears the flag in the scroll listener.
     */
    private var userScrolled = false
    override fun attachBaseContext(newBase: Context) { super.attachBaseContext(LocaleHelper.wrapContext(newBase)) }
    /**
     * Every Resources object handed out goes through LocaleHelper.updateResources first.
     */
    override fun getResources(): Resources = super.getResources().apply { LocaleHelper.updateResources(this) }
    /**
     * The configuration is passed through LocaleHelper before the superclass handles it, and the
     * base resources are refreshed afterwards.
     */
    override fun onConfigurationChanged(newConfig: Configuration) { LocaleHelper.updateConfiguration(newConfig); super.onConfigurationChanged(newConfig); LocaleHelper.updateResources(super.getResources()) }
    override fun onCreate(savedInstanceState: Bundle?) {
        // currentHref must be read before showToc runs, because isCurrentLink depends on it. The
        // start of a drag clears userScrolled so later scrolls recompute the go button; scrolls
        // caused by the button itself leave it alone.
        super.onCreate(savedInstanceState); setContentView(R.layout.C); currentHref = intent.getStringExtra(EXTRA_CURRENT_HREF).orEmpty(); tabToc = findViewById(R.id.x8); tabAi = findViewById(R.id.w8); goCurrent = findViewById(R.id.o8); list = findViewById(R.id.p8); list.layoutManager = LinearLayoutManager(this); list.addOnScrollListener(object : RecyclerView.OnScrollListener() { override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) { if (newState == RecyclerView.SCROLL_STATE_DRAGGING) userScrolled = false }; override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) { if (!userScrolled) updateGoCurrent() } })
        // setupBottomSheet has to run before applyTheme, which colours the sheet view that
        // setupBottomSheet assigns.
        setupBottomSheet(); applyTheme(); ReadiumSession.publication?.metadata?.title.orEmpty().let { findViewById<TextView>(R.id.n8).text = it }
        findViewById<View>(R.id.E8).setOnClickListener { openBookSearch() }; tabToc.setOnClickListener(object : View.OnClickListener { override fun onClick(v: View?) { showToc() } }); tabAi.setOnClickListener(object : View.OnClickListener { override fun onClick(v: View?) { switchToAi() } }); findViewById<View>(R.id.k8)?.setOnClickListener { NoticeFormatter.getHost()?.showNotice(this, ReadiumSession.publication?.metadata?.title.orEmpty()) }; setupTouchListener(); goCurrent.setOnClickListener { scrollToCurrent() }
        // Back does not finish directly: it hides the sheet, and the sheet callback finishes once
        // the sheet is hidden.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) { override fun handleOnBackPressed() = hideSheet() })
        showToc()
    }
    private fun setupBottomSheet() {
        sheet = findViewById(R.id.I8)
        // Looks up the platform status bar height by resource name and uses 0 when it is not
        // defined; the sheet's top is padded by that height.
        val statusHeight = resources.getIdentifier("status_bar_height", "dimen", "android").let { id -> if (id > 0) resources.getDimensionPixelSize(id) else 0 }
        sheet.updatePadding(top = statusHeight)
        tocBehavior = BottomSheetBehavior.from(sheet).apply {
            // Starts hidden with no peek height and skipCollapsed set, so the sheet moves only
            // between hidden and expanded.
            isHideable = true; skipCollapsed = true; isDraggable = true; peekHeight = 0; isFitToContents = true; state = BottomSheetBehavior.STATE_HIDDEN
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Any move to hidden after the first expansion closes the activity, whether it
                // comes from a drag or from hideSheet.
                override fun onStateChanged(bottomSheet: View, newState: Int) { if (newState == BottomSheetBehavior.STATE_HIDDEN && sheetShown) closeActivity() }
                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
        }
        // Expands on a later frame, after layout, so the sheet slides up from hidden; sheetShown
        // is set first to arm the close callback.
        sheet.post { sheetShown = true; tocBehavior.state = BottomSheetBehavior.STATE_EXPANDED }
    }
    /**
     * If back arrives before the sheet behavior exists, the activity closes directly.
     */
    private fun hideSheet() { if (::tocBehavior.isInitialized) tocBehavior.state = BottomSheetBehavior.STATE_HIDDEN else closeActivity() }
    private fun closeActivity() { if (!closeRequested && !isFinishing) { closeRequested = true; finish() } }
    private var currentHref = ""
    private var currentIndex = -1
    /**
     * The action the go button performs next; scrollToCurrent reads it.
     */
    private var goMode = MODE_CURRENT
    /**
     * The active tab. It gates the go button and the outline touch handling.
     */
    private var tocTabSelected = true
    /**
     * Calls overridePendingTransition(0, 0) after finishing to turn off the exit animation.
     */
    override fun finish() { super.finish(); overridePendingTransition(0, 0) }
    /**
     * Registered as a field initializer so it exists before the activity starts, as the result API
     * requires. A cancelled search leaves this screen open; an OK result is forwarded unchanged to
     * the caller and this screen closes.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result -> if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult; setResult(Activity.RESULT_OK, result.data); finish() }
    /**
     * Launches the search screen by class name in the same package with the book extras. If
     * launching throws, for example when no such activity is declared, ReadiumSearchActivity is
     * launched through the same launcher instead.
     */
    private fun openBookSearch() { try { val searchIntent = Intent().setClassName(packageName, "com.daltetec.com.xichuangzhu.books.BookInBookSearchActivity").putExtra("bookId", intent.getStringExtra("readium_book_id")).putExtra("hasBought", intent.getBooleanExtra("readium_has_bought", false)).putExtra("returnChapter", true); resultLauncher.launch(searchIntent) } catch (_: Exception) { resultLauncher.launch(ReadiumSearchActivity.createIntent(this)) } }

    // While the AI outline is shown, keeps parent views from stealing its vertical scroll gestures.
    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchListener() {
        // Acts only on down or move events, only while the outline tab is active, and only when
        // the view is scrolled or can scroll; it then asks every ancestor up the chain to stop
        // intercepting. Returning false lets the view still handle the event itself.
        findViewById<View>(R.id.l8)?.setOnTouchListener { v, event -> if (!tocTabSelected && (event.actionMasked == MotionEvent.ACTION_DOWN || event.actionMasked == MotionEvent.ACTION_MOVE) && (v.scrollY > 0 || v.canScrollVertically(1) || v.canScrollVertically(-1))) { var p = v.parent; while (p != null) { p.requestDisallowInterceptTouchEvent(true); p = p.parent } }; false }
    }
    private fun switchToAi() {
        tocTabSelected = false
        updateTabs()
        // The go button has no role on the outline tab, so its mode is cleared at the same time as
        // it is hidden.
        goMode = MODE_NONE
        goCurrent.visibility = View.GONE
        findViewById<View>(R.id.p8)?.visibility = View.GONE
        findViewById<View>(R.id.l8)?.visibility = View.VISIBLE
        // Swapping the visible child changes the sheet's content height, so the sheet is laid out
        // again.
        sheet.requestLayout()
        loadAiOutline()
    }

    /**
     * Sends the book id, the publication title and every non-blank TOC title, in depth-first
     * order, to the NoticeFormatter host, which reports through the callback. Each callback checks
     * isFinishing so that nothing is drawn once the activity is closing.
     */
    private fun loadAiOutline() {
        if (isFinishing) return
        val packageId = ReadiumSession.publication?.metadata?.title.orEmpty()
        val bookId = intent.getStringExtra("readium_book_id").orEmpty()
        val toc = flattenLinks(ReadiumSession.publication?.tableOfContents.orEmpty()).mapNotNull { it.first.title }.filter { it.isNotBlank() }
        val textView = findViewById<TextView>(R.id.m8)
        val formatter = NoticeFormatter.getHost()
        // Without a host, the outline area is cleared and a fixed message is shown instead.
        if (formatter == null) { renderOutline(""); textView?.visibility = View.VISIBLE; textView?.text = "暂无法生成本书大纲"; return }
        formatter.showSections(this, bookId, packageId, toc, object : NoticeFormatter.NoticeCallback {
            // Each result redraws the whole outline from the markdown received so far. The status
            // text hides only when the result is finished and non-blank; otherwise it shows one of
            // two progress messages and drops any click handler left by a login error.
            override fun onResult(markdown: String, finished: Boolean) { if (isFinishing) return; renderOutline(markdown); textView?.run { if (finished && markdown.isNotBlank()) visibility = View.GONE else { visibility = View.VISIBLE; text = if (markdown.isBlank()) "正在生成本书大纲…" else "正在生成…"; setOnClickListener(null) } } }
            // A login error makes the status text clickable so it calls formatter.attach; a quota
            // error and any other message only set text.
            override fun onError(message: String) { if (isFinishing) return; textView?.run { visibility = View.VISIBLE; when (message) { "login" -> { text = "登录后可自动生成本书大纲"; setOnClickListener { formatter.attach(this@ReadiumTocActivity) } }; "quota" -> text = "免费次数已用完"; else -> text = message } } }
        })
    }
    /**
     * Rebuilds the cards from scratch on each call. The formatted text is split at lines starting
     * with ## and whitespace. A leading piece before any heading becomes an untitled card, and
     * each later piece takes its first line as title and the rest as body, with leading # markers
     * stripped from body lines. For "Intro\n## A\nx\n## B" this gives (untitled, Intro), (A, x)
     * and (B, no body). If every piece trims to blank, one untitled card holds the whole text.
     */
    private fun renderOutline(markdown: String) { val container = findViewById<LinearLayout>(R.id.j8) ?: return; container.removeAllViews(); val clean = NoticeFormatter.formatSections(markdown); if (clean.isBlank()) return; val dark = ThemeColors.isDarkReadingBackground(this); val cardBg = if (dark) R.drawable.G0 else R.drawable.F0; val titleColor = if (dark) 0xFFEDEDED.toInt() else 0xFF222222.toInt(); val bodyColor = if (dark) 0xFFCCCCCC.toInt() else 0xFF444444.toInt(); var hasCard = false; clean.split(Regex("(?m)^##\\s+")).forEachIndexed { index, raw -> val part = raw.trim(); if (part.isBlank()) return@forEachIndexed; val title: String; val body: String; if (index <= 0 && !clean.trim().startsWith("##")) { title = ""; body = part } else { val cut = part.indexOf('\n'); title = if (cut > 0) part.substring(0, cut).trim() else part; body = if (cut > 0) part.substring(cut).trim() else "" }; val cardView = layoutInflater.inflate(R.layout.m0, container, false); cardView.setBackgroundResource(cardBg); val titleView = cardView.findViewById<TextView>(R.id.p0); val bodyView = cardView.findViewById<TextView>(R.id.o0); titleView.text = title; titleView.setTextColor(titleColor); titleView.visibility = if (title.isEmpty()) View.GONE else View.VISIBLE; bodyView.text = body.replace(Regex("(?m)^#+\\s*"), ""); bodyView.setTextColor(bodyColor); bodyView.visibility = if (body.isEmpty()) View.GONE else View.VISIBLE; container.addView(cardView); hasCard = true }; if (!hasCard) { val cardView = layoutInflater.inflate(R.layout.m0, container, false); cardView.setBackgroundResource(cardBg); cardView.findViewById<TextView>(R.id.p0).visibility = View.GONE; cardView.findViewById<TextView>(R.id.o0).apply { text = clean; setTextColor(bodyColor) }; container.addView(cardView) } }

    /**
     * Colours both tabs from tocTabSelected. The selected tab gets the themed background and the
     * other gets none, and the outline tab's label and icon take the matching text colour.
     */
    private fun updateTabs() {
        val dark = ThemeColors.isDarkReadingBackground(this)
        val selectedBg = if (dark) R.drawable.Q7 else R.drawable.P7
        val selectedText = if (dark) 0xFFEDEDED.toInt() else 0xFF222222.toInt()
        val unselectedText = if (dark) 0xFFBBBBBB.toInt() else 0xFF666666.toInt()
        tabToc.setBackgroundResource(if (tocTabSelected) selectedBg else 0)
        tabToc.setTextColor(if (tocTabSelected) selectedText else unselectedText)
        tabAi.setBackgroundResource(if (tocTabSelected) 0 else selectedBg)
        findViewById<TextView>(R.id.z8)?.setTextColor(if (tocTabSelected) unselectedText else selectedText)
        findViewById<ImageView>(R.id.y8)?.setColorFilter(if (tocTabSelected) unselectedText else selectedText)
    }

    /**
     * Applies the light or dark palette of the reading background to the sheet chrome, then to the
     * tabs and the go button. It needs sheet and goCurrent already bound.
     */
    private fun applyTheme() { val dark = ThemeColors.isDarkReadingBackground(this); val background = ThemeColors.backgroundColor(this); val text = ThemeColors.textColorFor(dark); sheet.setBackgroundColor(background); findViewById<View>(R.id.A8)?.setBackgroundColor(if (dark) 0xFF555555.toInt() else 0xFFD0D0D0.toInt()); findViewById<View>(R.id.H8)?.setBackgroundResource(if (dark) R.drawable.O7 else R.drawable.N7); findViewById<TextView>(R.id.n8).setTextColor(text); val divider = if (dark) 0xFF3C3C3C.toInt() else 0xFFE8E8E8.toInt(); findViewById<View>(R.id.C8)?.setBackgroundColor(divider); findViewById<View>(R.id.B8)?.setBackgroundColor(divider); findViewById<TextView>(R.id.G8)?.setTextColor(if (dark) 0xFF999999.toInt() else 0xFF888888.toInt()); findViewById<ImageView>(R.id.F8)?.setColorFilter(if (dark) 0xFF999999.toInt() else 0xFF888888.toInt()); findViewById<TextView>(R.id.k8)?.setTextColor(0xFF999999.toInt()); updateTabs(); updateGoCurrentTheme(dark) }
    /**
     * setGoMode calls this again after swapping the icon, so text and icon share one tint.
     */
    private fun updateGoCurrentTheme(dark: Boolean) { val color = if (dark) 0xFFEDEDED.toInt() else 0xFF333333.toInt(); goCurrent.setBackgroundResource(if (dark) R.drawable.L7 else R.drawable.K7); goCurrent.setTextColor(color); goCurrent.compoundDrawableTintList = ColorStateList.valueOf(color) }

    private fun showToc() {
        tocTabSelected = true
        userScrolled = false
        updateTabs()
        findViewById<View>(R.id.p8)?.visibility = View.VISIBLE
        findViewById<View>(R.id.l8)?.visibility = View.GONE
        // The list is rebuilt from the publication each time this tab is shown. currentIndex is
        // the first flattened entry that matches currentHref, or -1 when none does.
        val items = flattenLinks(ReadiumSession.publication?.tableOfContents.orEmpty())
        currentIndex = items.indexOfFirst { isCurrentLink(it.first) }
        val hasBought = intent.getBooleanExtra("readium_has_bought", false)
        // Falls back to 3 when the value is missing or not positive.
        val trialChap = intent.getIntExtra("readium_trial_chap", 3).let { if (it > 0) it else 3 }
        // Picking an unlocked entry returns its href, and picking a locked one returns
        // readium_need_pay instead; both then finish.
        list.adapter = TocAdapter(items, currentIndex, hasBought, trialChap, { link -> setResult(Activity.RESULT_OK, Intent().putExtra("readium_href", link.url().toString())); finish() }, { setResult(Activity.RESULT_OK, Intent().putExtra("readium_need_pay", true)); finish() })
        // Scrolling waits until the list has laid out the new adapter. The current entry is placed
        // 160 pixels below the top, and the go button is computed after that scroll.
        if (currentIndex >= 0) list.post { (list.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(currentIndex, 160); updateGoCurrent() } else updateGoCurrent()
    }
    /**
     * Depth-first, each parent before its children, paired with its nesting depth from 0. For A
     * with children A1 and A2, followed by B, the result is (A,0), (A1,1), (A2,1), (B,0).
     * Positions in this list serve as adapter positions, item numbers and the trial cut-off.
     */
    private fun flattenLinks(links: List<Link>, depth: Int = 0): List<Pair<Link, Int>> { val result = mutableListOf<Pair<Link, Int>>(); links.forEach { link -> result.add(link to depth); result.addAll(flattenLinks(link.children, depth + 1)) }; return result }
    /**
     * Matches when the hrefs are equal or either contains the other, so a current href of
     * ch3.xhtml#p2 still matches ch3.xhtml. An empty current href matches nothing.
     */
    private fun isCurrentLink(link: Link): Boolean = currentHref.isNotEmpty() && link.url().toString().let { it == currentHref || currentHref.contains(it) || it.contains(currentHref) }
    /**
     * Picks the button mode from the scroll state. The button is hidden when the list cannot
     * scroll. It offers the current entry when that entry exists and lies outside the visible
     * range. Otherwise it offers top when the list can scroll up, and bottom when the list is at
     * the top. For example, with the current entry visible and the list scrolled halfway down, it
     * offers top.
     */
    private fun updateGoCurrent() {
        // After a button tap, the mode set by scrollToCurrent is kept until the user drags.
        if (userScrolled && goCurrent.visibility == View.VISIBLE) return
        if (!tocTabSelected) { goMode = MODE_NONE; goCurrent.visibility = View.GONE; return }
        val lm = list.layoutManager as? LinearLayoutManager
        val total = list.adapter?.itemCount ?: 0
        if (lm == null || total <= 0) { goMode = MODE_NONE; goCurrent.visibility = View.GONE; return }
        val canUp = list.canScrollVertically(-1)
        val canDown = list.canScrollVertically(1)
        when {
            !canUp && !canDown -> { goMode = MODE_NONE; goCurrent.visibility = View.GONE }
            // The visible range includes partly shown rows, so a half-visible current entry counts
            // as visible.
            currentIndex >= 0 && currentIndex !in lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition() -> setGoMode(MODE_CURRENT)
            canUp -> setGoMode(MODE_TOP)
            else -> setGoMode(MODE_BOTTOM)
        }
    }

    /**
     * Shows the button with a fixed label and icon for the mode; any mode other than top or bottom
     * uses the current-entry label and icon.
     */
    private fun setGoMode(mode: Int) {
        goMode = mode
        goCurrent.visibility = View.VISIBLE
        when (mode) {
            MODE_TOP -> {
                goCurrent.text = "去顶部"
                goCurrent.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.X3, 0, 0, 0)
            }
            MODE_BOTTOM -> {
                goCurrent.text = "去底部"
                goCurrent.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.V3, 0, 0, 0)
            }
            else -> {
                goCurrent.text = "去当前"
                goCurrent.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.W3, 0, 0, 0)
            }
        }
        updateGoCurrentTheme(ThemeColors.isDarkReadingBackground(this))
    }

    private fun scrollToCurrent() {
        val lm = list.layoutManager as? LinearLayoutManager ?: return
        val total = list.adapter?.itemCount ?: 0
        // When the button is hidden, its NONE mode is treated as current.
        val mode = if (goMode == MODE_NONE) MODE_CURRENT else goMode
        when (mode) {
            MODE_TOP -> lm.scrollToPositionWithOffset(0, 0)
            MODE_BOTTOM -> if (total > 0) lm.scrollToPositionWithOffset(total - 1, 0)
            else -> if (currentIndex >= 0) lm.scrollToPositionWithOffset(currentIndex, 160)
        }
        // Marks the scroll as caused by the button, so the scroll listener does not overwrite the
        // next mode set below.
        userScrolled = true
        // The button cycles top -> current -> bottom -> top.
        setGoMode(when (mode) { MODE_TOP -> MODE_CURRENT; MODE_CURRENT -> MODE_BOTTOM; else -> MODE_TOP })
    }

    /**
     * currentIndex is a position in the same flattened list. Locking goes by position: without a
     * purchase, every position from trialChap on is locked, so a trialChap of 3 leaves items
     * numbered 1 to 3 open.
     */
    private class TocAdapter(private val items: List<Pair<Link, Int>>, private val currentIndex: Int, private val hasBought: Boolean, private val trialChap: Int, private val onClick: (Link) -> Unit, private val onLocked: () -> Unit) : RecyclerView.Adapter<TocViewHolder>() {
        /**
         * True when any entry is nested; in that case every top-level entry is drawn bold.
         */
        private val hasFreeChapter = items.any { it.second > 0 }
        override fun getItemCount(): Int = items.size; override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TocViewHolder = TocViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.o0, parent, false))
        override fun onBindViewHolder(holder: TocViewHolder, position: Int) {
            // Indentation is 28 pixels per depth level. Bold applies to the current entry, to any
            // entry with children, and to top-level entries when hasFreeChapter is set. Locked
            // rows hide the number and show the lock icon in its place.
            val (link, depth) = items[position]; val current = position == currentIndex; holder.titleView.text = link.title ?: link.url().toString(); holder.titleView.setPadding(depth * 28, 0, 0, 0); holder.titleView.setTypeface(null, if (current || link.children.isNotEmpty() || (hasFreeChapter && depth == 0)) Typeface.BOLD else Typeface.NORMAL); val dark = ThemeColors.isDarkReadingBackground(holder.itemView.context); holder.titleView.setTextColor(if (current) 0xFF8C1818.toInt() else if (dark) 0xFFEDEDED.toInt() else 0xFF333333.toInt()); val locked = !hasBought && position >= trialChap; holder.numberView.text = (position + 1).toString(); holder.numberView.setTextColor(if (current) 0xFF8C1818.toInt() else 0xFFBBBBBB.toInt()); holder.numberView.visibility = if (locked) View.GONE else View.VISIBLE; holder.lockIcon.visibility = if (locked) View.VISIBLE else View.GONE; if (locked) holder.lockIcon.setColorFilter(if (dark) 0xFF999999.toInt() else 0xFF8B8B8B.toInt()); holder.background.setBackgroundColor(if (dark) 0xFF3C3C3C.toInt() else 0xFFE8E8E8.toInt()); holder.currentMarker.visibility = if (current) View.VISIBLE else View.GONE
            // The locked flag is captured at each bind, so a recycled row takes the click action
            // of its latest position.
            holder.itemView.setOnClickListener { if (locked) onLocked() else onClick(link) }
        }
    }
    /**
     * Holds the five row views, each looked up once per inflated row.
     */
    private class TocViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) { val titleView: TextView = itemView.findViewById(R.id.Sa); val numberView: TextView = itemView.findViewById(R.id.Ra); val lockIcon: ImageView = itemView.findViewById(R.id.Qa); val background: View = itemView.findViewById(R.id.Pa); val currentMarker: View = itemView.findViewById(R.id.Na) }
}
