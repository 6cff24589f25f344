/*
 * A card view that looks up a cleaned word and shows a dictionary preview for it. A lookup is
 * queued through JuDianRequestGate to the search SDK. The JSON reply is checked and a definition
 * is picked; a font is downloaded if one is given. The definition is then parsed and turned into
 * spans on a background thread and posted back to the UI thread. Every lookup or reset bumps
 * requestSerial, and each async step compares its captured token against it, so results for an
 * older word are dropped. The isMember flag and hostedOnPage decide the lock icon, overlay,
 * footer, colours and whether the body is cut to three lines with a hint.
 */
package com.daltetec.com.xichuangzhu.textviewselected

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.judian.DictExplainHelper
import com.daltetec.com.xichuangzhu.judian.EpochParser
import com.daltetec.com.xichuangzhu.judian.ExplainCountGuard
import com.daltetec.com.xichuangzhu.judian.HtmlRenderer
import com.daltetec.com.xichuangzhu.search.JuDianRequestGate
import com.daltetec.com.xichuangzhu.utils.IntentRouter
import com.drarovex.judiansdksample.bean.SearchResultBean
import com.drarovex.sdk.bean.WordSearchContentInfoBean
import com.drarovex.sdk.search.JuDianSearchManager
import com.drarovex.sdk.search.WordSearchInfoCallback
import java.io.File

/**
 * 字典预览卡片。
 */
class DictionaryPreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Called by openFullDictionary with the current word, or the body text as a fallback, when the
     * card is tapped while isMember is false.
     */
    interface OnOpenFullDictionaryListener {
        fun onOpenFullDictionary(word: String)
    }

    private val scrollView: NestedScrollView
    private val resultContainer: LinearLayout
    private val wordTitle: TextView
    private val lockIcon: ImageView
    private val bodyText: TextView
    private val openIcon: ImageView
    private val footerContainer: LinearLayout
    private val linkText: TextView
    private val overlayView: View
    private var openFullDictionaryListener: OnOpenFullDictionaryListener? = null

    /**
     * Cleaned word of the latest lookup, or empty after reset; applyRenderedBody sets it again
     * when a result is shown.
     */
    var openWord: String = ""
        private set

    /**
     * Chooses between overlay and footer in applyRenderedBody, the flag passed to HtmlRenderer
     * (its negation), the hint colour and whether openIcon is shown.
     */
    private var hostedOnPage: Boolean = false

    /**
     * Enabling recolours title, body, intro text and icons to colorSecondary and hides openIcon;
     * disabling only clears the flag and leaves the earlier colours and tints in place.
     */
    fun setHostedOnPage(enabled: Boolean) {
        hostedOnPage = enabled
        if (enabled) {
            openIcon.visibility = View.GONE
            val dark = ContextCompat.getColor(context, R.color.colorSecondary)
            val tint = ColorStateList.valueOf(dark)
            wordTitle.setTextColor(dark)
            bodyText.setTextColor(dark)
            findViewById<TextView?>(R.id.judian_intro_text)?.setTextColor(dark)
            ImageViewCompat.setImageTintList(lockIcon, tint)
            ImageViewCompat.setImageTintList(openIcon, tint)
            findViewById<ImageView?>(R.id.dict_card_drag)?.let { ImageViewCompat.setImageTintList(it, tint) }
        }
    }

    /**
     * xmlBody and typeface keep the last shown result so addToNotebook can rebuild the spans
     * later; reset clears both.
     */
    private var xmlBody: String = ""
    private var typeface: Typeface? = null
    private var isMember = false
    /**
     * Generation counter that is only ever incremented; each lookup takes the new value as its
     * token, and every later stage returns early when the two no longer match.
     */
    private var requestSerial = 0

    init {
        // The layout is attached to this view, and each lookup uses !!, so a missing id fails here
        // instead of at first use.
        LayoutInflater.from(context).inflate(R.layout.dictionary_preview_view, this, true)
        scrollView = findViewById(R.id.dictionary_preview_scroll)!!
        resultContainer = findViewById(R.id.dictionary_result_container)!!
        wordTitle = findViewById(R.id.dictionary_word_title)!!
        lockIcon = findViewById(R.id.dictionary_lock_icon)!!
        bodyText = findViewById(R.id.dictionary_preview_body)!!
        openIcon = findViewById(R.id.dictionary_open_icon)!!
        footerContainer = findViewById(R.id.dictionary_footer_container)!!
        linkText = findViewById(R.id.dictionary_footer_link_text)!!
        overlayView = findViewById(R.id.dictionary_overlay)!!
        overlayView.setBackgroundColor(Color.TRANSPARENT)

        // Both the overlay and its inner link prompt the upgrade flow.
        val overlayClick = OnClickListener {
            IntentRouter.promptVipUpgrade(context, true, 0)
        }
        overlayView.setOnClickListener(overlayClick)
        overlayView.findViewById<View?>(R.id.dictionary_overlay_link)?.setOnClickListener(overlayClick)
        // Taps on the open icon, the scroll area or the result container all go through
        // openFullDictionary. The lock icon is the exception: it calls addToNotebook.
        val openDictionary = OnClickListener { openFullDictionary() }
        openIcon.setOnClickListener(openDictionary)
        scrollView.setOnClickListener(openDictionary)
        resultContainer.isClickable = true
        lockIcon.setOnClickListener { addToNotebook() }
        resultContainer.setOnClickListener(openDictionary)

        linkText.setOnClickListener {
            IntentRouter.promptVipUpgrade(context, true, 0)
        }
        footerContainer.setOnClickListener {
            IntentRouter.promptVipUpgrade(context, true, 0)
        }

        findViewById<View>(R.id.judian_intro_link)!!.setOnClickListener {
            IntentRouter.openWebPage(
                context,
                "https://poetry-app.example/intro/dictionary.html",
                context.getString(R.string.judian_intro_title),
            )
        }
    }

    fun setOnOpenFullDictionaryListener(listener: OnOpenFullDictionaryListener?) {
        openFullDictionaryListener = listener
    }

    /**
     * Bumping requestSerial first means any SDK reply, font download or background render still in
     * flight for the old word finds a stale token and does nothing.
     */
    fun reset() {
        requestSerial++
        openWord = ""
        isMember = false
        openIcon.visibility = View.GONE
        footerContainer.visibility = View.GONE
        overlayView.visibility = View.GONE
        lockIcon.visibility = View.VISIBLE
        resultContainer.visibility = View.GONE
        wordTitle.text = ""
        bodyText.text = ""
        xmlBody = ""
        typeface = null
        DictExplainHelper.stop()
    }

    /**
     * Cleans the input the same way lookup does. For example, "《静夜思》1。" becomes "静夜思" and matches
     * if that is openWord. An input that cleans to empty never matches.
     */
    fun isCurrentWord(rawWord: String): Boolean {
        val word = cleanWord(rawWord)
        return word.isNotEmpty() && word == openWord
    }

    /**
     * If the cleaned word is empty, the card resets instead of searching. Otherwise it records the
     * word, takes a new token and shows a centred searching placeholder scrolled to the top. It
     * then queues the SDK call, passing the gate's done Runnable into WordSearchHandler, which
     * runs it on every path.
     */
    fun lookup(rawWord: String) {
        val word = cleanWord(rawWord)
        if (word.isEmpty()) {
            reset()
            return
        }
        openWord = word
        val token = ++requestSerial
        // 先设置界面状态，再排队调用 SDK 查询
        isMember = ExplainCountGuard.tryConsumeExplain(context)
        footerContainer.visibility = View.GONE
        overlayView.visibility = View.GONE
        lockIcon.visibility = if (isMember) View.GONE else View.VISIBLE
        openIcon.visibility = View.GONE
        resultContainer.visibility = View.GONE
        bodyText.textAlignment = TEXT_ALIGNMENT_CENTER
        bodyText.maxLines = Int.MAX_VALUE
        bodyText.text = context.getString(R.string.judian_searching)
        scrollView.scrollTo(0, 0)

        JuDianRequestGate.enqueue { done: Runnable ->
            JuDianSearchManager.sdkGetWordInfoByModules(
                word,
                WordSearchHandler(token, this, word, done),
                "",
            )
        }
    }

    /**
     * When isMember is true this prompts the upgrade flow and does not notify the listener. It
     * does nothing when both openWord and the body text are empty.
     */
    private fun openFullDictionary() {
        if (isMember) {
            IntentRouter.promptVipUpgrade(context, true, 0)
            return
        }
        val word = openWord.ifEmpty { bodyText.text?.toString().orEmpty() }
        if (word.isEmpty()) return
        openFullDictionaryListener?.onOpenFullDictionary(word)
    }

    /**
     * Each check that fails posts a guarded not-found. The checks run in order: empty body, a Gson
     * parse error or missing data, a non-empty message, a detail field in the raw JSON, and no
     * usable definition. Views are only touched through post.
     */
    private fun applySearchBody(word: String, body: String?, token: Int) {
        if (body.isNullOrEmpty()) {
            post { showNotFoundIfCurrent(token) }
            return
        }
        val contentBean: SearchResultBean? = try {
            Gson().fromJson(body, SearchResultBean::class.java)
        } catch (_: Exception) {
            null
        }
        if (contentBean?.data == null) {
            post { showNotFoundIfCurrent(token) }
            return
        }
        if (!contentBean.message.isNullOrEmpty()) {
            post { showNotFoundIfCurrent(token) }
            return
        }
        // Parses the raw JSON again. It returns true only when the top-level detail is a non-empty
        // string. Non-object JSON, or a detail that is null or not a primitive, makes the parser
        // throw, and that gives false.
        if (hasErrorDetail(body)) {
            post { showNotFoundIfCurrent(token) }
            return
        }

        val definition = pickDefinition(contentBean)
        if (definition.isNullOrEmpty()) {
            post { showNotFoundIfCurrent(token) }
            return
        }

        // 没有字体地址时直接用系统字体展示
        val fontUrl = contentBean.font?.ttf
        // With no font URL the definition is rendered with the default typeface and an empty font
        // path.
        if (fontUrl.isNullOrEmpty()) {
            loadFontAndShow(word, definition, null, token, "")
            return
        }
        downloadFontAndShow(fontUrl, word, definition, token)
    }

    fun hasErrorDetail(body: String): Boolean {
        return try {
            val root = JsonParser.parseString(body).asJsonObject
            !root.get("detail")?.asString.isNullOrEmpty()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Runs on AsyncTask's shared executor. The token is checked before parsing to skip stale work.
     * The first span build has no width; applyRenderedBody rebuilds it once the TextView has been
     * measured.
     */
    private fun loadFontAndShow(word: String, xml: String, typeface: Typeface?, token: Int, fontPath: String) {
        AsyncTask.execute {
            if (token != requestSerial) return@execute
            val handle = EpochParser.getInstance()
            val parsed = handle?.parseWordXml(xml, fontPath, false)
            if (parsed.isNullOrEmpty()) {
                post { showNotFoundIfCurrent(token) }
                return@execute
            }
            // A null span result still posts an empty builder, so the card shows an empty body
            // rather than not-found.
            val htmlSpans = HtmlRenderer.buildHtmlSpans(context, parsed, typeface, !hostedOnPage, 16f)
            val spanned = htmlSpans ?: SpannableStringBuilder()
            post { applyRenderedBody(token, word, parsed, typeface, spanned) }
        }
    }

    /**
     * A not-found that arrives after a newer lookup or a reset is ignored.
     */
    private fun showNotFoundIfCurrent(token: Int) {
        if (token != requestSerial) return
        resultContainer.visibility = View.GONE
        bodyText.text = context.getString(R.string.judian_not_found)
    }

    /**
     * Runs on the UI thread through post and checks the token again, since a new lookup may start
     * while the background render runs. With hostedOnPage, isMember shows the overlay; otherwise
     * isMember shows the footer.
     */
    private fun applyRenderedBody(
        token: Int,
        word: String,
        xml: String,
        typeface: Typeface?,
        body: SpannableStringBuilder,
    ) {
        if (token != requestSerial) return
        openWord = word
        xmlBody = xml
        this.typeface = typeface
        wordTitle.text = word
        resultContainer.visibility = View.VISIBLE
        lockIcon.visibility = if (isMember) View.GONE else View.VISIBLE

        if (hostedOnPage) {
            footerContainer.visibility = View.GONE
            overlayView.visibility = if (isMember) View.VISIBLE else View.GONE
        } else {
            overlayView.visibility = View.GONE
            footerContainer.visibility = if (isMember) View.VISIBLE else View.GONE
        }

        bodyText.textAlignment = TEXT_ALIGNMENT_VIEW_START
        // Extra spacing is 2dp scaled by density, so density 3 gives 6px. countLines reads these
        // values back, so line counts match the real layout.
        val d = resources.displayMetrics.density
        bodyText.setLineSpacing(2f * d, 1.1f)

        bodyText.text = body
        if (isMember) {
            // Caps the first, width-less pass at three lines until the layout listener can cut the
            // text properly.
            bodyText.maxLines = COLLAPSED_MAX_LINES
            bodyText.ellipsize = null
        } else {
            bodyText.maxLines = Int.MAX_VALUE
            bodyText.ellipsize = null
        }
        // One-shot listener: it removes itself first, so setting the text inside it does not
        // trigger it again.
        bodyText.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    bodyText.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    if (token != requestSerial) return
                    // For example, width 1080 with 48px padding on each side gives 984. A width of
                    // zero or less means no layout yet, and the first pass stays.
                    val contentWidth = bodyText.width - bodyText.paddingLeft - bodyText.paddingRight
                    if (contentWidth <= 0) return
                    val rebuilt = HtmlRenderer.buildHtmlSpans(
                        context,
                        xml,
                        typeface,
                        !hostedOnPage,
                        16f,
                        contentWidth,
                    ) ?: return
                    bodyText.text = if (isMember) truncateForMember(rebuilt, contentWidth) else rebuilt
                }
            },
        )
        openIcon.visibility = if (hostedOnPage) View.GONE else View.VISIBLE
    }

    /**
     * Returns the body unchanged if it fits in three lines. Otherwise it binary-searches the
     * longest prefix that, with "...", fits in three lines at a width one character narrower. It
     * then adds a styled hint on its own line that gives the full character count. maxLines is
     * raised so the hint is not clipped.
     */
    private fun truncateForMember(body: CharSequence, contentWidth: Int): CharSequence {
        val totalCharacters = HtmlRenderer.countCharacters(body)
        if (totalCharacters <= 0 || countLines(body, contentWidth) <= COLLAPSED_MAX_LINES) {
            bodyText.maxLines = COLLAPSED_MAX_LINES
            return body
        }

        val hint = "\uFF08会员可看" + totalCharacters + "字完整释义\uFF09"
        // The width of one CJK character is used as the margin held back from each line while
        // searching.
        val charWidth = bodyText.paint.measureText("\u5B57")
        val visibleWidth = (contentWidth - charWidth).toInt().coerceAtLeast(1)

        var low = 0
        var high = body.length
        var fitted = 0
        // For example, with a 500-character body, low 0 and high 500 narrow to the largest fitting
        // prefix in about nine layouts; fitted stays 0 if even "..." alone overflows.
        while (low <= high) {
            val mid = (low + high) ushr 1
            val candidate = SpannableStringBuilder(body.subSequence(0, mid))
            candidate.append("...")
            if (countLines(candidate, visibleWidth) <= COLLAPSED_MAX_LINES) {
                fitted = mid
                low = mid + 1
            } else {
                high = mid - 1
            }
        }

        // Trimming only shortens a prefix that already fit, so "..." follows visible text and no
        // new overflow is possible.
        while (fitted > 0 && body[fitted - 1].isWhitespace()) {
            fitted--
        }

        // The hint's line count is measured at the full content width, with a minimum of one.
        val extraLines = countLines(hint, contentWidth).coerceAtLeast(1)
        bodyText.maxLines = COLLAPSED_MAX_LINES + extraLines

        val spanned = SpannableStringBuilder(body.subSequence(0, fitted))
        spanned.append("...")
        spanned.append("\n")
        val hintStart = spanned.length
        spanned.append(hint)
        val hintColor = if (hostedOnPage) {
            ContextCompat.getColor(context, R.color.successColor)
        } else {
            0xB3FFFFFF.toInt()
        }
        spanned.setSpan(ForegroundColorSpan(hintColor), hintStart, spanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spanned.setSpan(AbsoluteSizeSpan(13, true), hintStart, spanned.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Adds 8dp of extra height, scaled by density, to the hint lines.
        spanned.setSpan(
            ExtraLineHeightSpan((8 * resources.displayMetrics.density).toInt()),
            hintStart,
            spanned.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
        return spanned
    }

    /**
     * Lays the text out with a copy of bodyText's paint, spacing, padding, break strategy and
     * hyphenation, so the count matches what the TextView would show. A width of zero or less, or
     * empty text, counts as zero lines, which truncateForMember treats as fitting.
     */
    private fun countLines(text: CharSequence, width: Int): Int {
        if (width <= 0 || text.isEmpty()) return 0
        return StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(bodyText.paint), width)
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(bodyText.lineSpacingExtra, bodyText.lineSpacingMultiplier)
            .setIncludePad(bodyText.includeFontPadding)
            .setBreakStrategy(bodyText.breakStrategy)
            .setHyphenationFrequency(bodyText.hyphenationFrequency)
            .build()
            .lineCount
    }

    private fun showNotFound() {
        resultContainer.visibility = View.GONE
        bodyText.text = context.getString(R.string.judian_not_found)
    }

    /**
     * Falls back to the default typeface when no downloader instance or font directory is
     * available. Every download uses the same file name in that directory.
     */
    private fun downloadFontAndShow(url: String, word: String, xml: String, token: Int) {
        val downloader = FontDownloader.getInstance() ?: return loadFontAndShow(word, xml, null, token, "")
        val fontDir = getFontDir()?.absolutePath ?: return loadFontAndShow(word, xml, null, token, "")
        downloader.download(url, fontDir, "dict_preview.ttf", object : FontDownloader.FontDownloadCallback {
            override fun onDownloading(progress: Int) {
                // 预览不显示下载进度
            }

            // A stale token or a null file ends here. If the typeface cannot be created, rendering
            // goes on with a null typeface but still passes the file path to the parser.
            override fun onDownloadSuccess(file: File?) {
                if (token != requestSerial || file == null) return
                val fontTf = try {
                    Typeface.createFromFile(file)
                } catch (_: Exception) {
                    null
                }
                loadFontAndShow(word, xml, fontTf, token, file.absolutePath)
            }

            override fun onDownloadFailed(e: Exception?) {
                // 字体下载失败时显示系统字体预览
                if (token != requestSerial) return
                loadFontAndShow(word, xml, null, token, "")
            }
        })
    }

    /**
     * Uses the first entry from getExternalFilesDirs, or null when the array is empty.
     */
    private fun getFontDir(): File? {
        val dirs = context.getExternalFilesDirs(null)
        return if (dirs.isNotEmpty()) dirs[0] else null
    }

    /**
     * With a rendered result, this rebuilds the spans at HtmlRenderer's default width, with the
     * flag false, and passes them to explainImagesIfIdle. Otherwise it calls toggleExplain with
     * the body view.
     */
    private fun addToNotebook() {
        val content = if (xmlBody.isNotEmpty()) {
            HtmlRenderer.buildHtmlSpans(
                context,
                xmlBody,
                typeface,
                false,
                16f,
                HtmlRenderer.defaultContentWidth(context),
            )
        } else {
            null
        }
        if (!content.isNullOrEmpty()) {
            DictExplainHelper.explainImagesIfIdle(context, openWord, content)
        } else {
            DictExplainHelper.toggleExplain(bodyText, openWord)
        }
    }

    /**
     * Strips ASCII digits, square brackets, 《 and 》, the full-width comma and the full-width full
     * stop, then trims. For example, "[2]春晓，" becomes "春晓".
     */
    private fun cleanWord(raw: String): String {
        return raw.replace("\\d".toRegex(), "")
            .replace("\\[".toRegex(), "")
            .replace("\\]".toRegex(), "")
            .replace("\\《".toRegex(), "")
            .replace("\\》".toRegex(), "")
            .replace("，".toRegex(), "")
            .replace("。".toRegex(), "")
            .trim()
    }

    /**
     * Returns the first non-empty field in the order baike, yuci, danzi, or null if none is set.
     */
    private fun pickDefinition(bean: SearchResultBean): String? {
        return bean.data?.shiwen?.baike?.takeIf { it.isNotEmpty() }
            ?: bean.data?.shiwen?.yuci?.takeIf { it.isNotEmpty() }
            ?: bean.data?.shiwen?.danzi?.takeIf { it.isNotEmpty() }
    }

    /**
     * Carries the lookup's token, view and word into the SDK callback. The gate's onDone runs in
     * finally, so it runs after a stale early return or an exception too.
     */
    private class WordSearchHandler(
        private val token: Int,
        private val view: DictionaryPreviewView,
        private val word: String,
        private val onDone: Runnable,
    ) : WordSearchInfoCallback {
        /**
         * A stale token drops the reply. Otherwise the body goes to applySearchBody, which posts
         * its own view updates.
         */
        override fun onSuccess(contentBean: WordSearchContentInfoBean) {
            try {
                if (token != view.requestSerial) return
                view.applySearchBody(word, contentBean.body, token)
            } finally {
                onDone.run()
            }
        }

        /**
         * The error code and message are not used; a current failure shows not-found on the UI
         * thread.
         */
        override fun onFailed(errorCode: Int, message: String) {
            try {
                if (token != view.requestSerial) return
                view.post { view.showNotFoundIfCurrent(token) }
            } finally {
                onDone.run()
            }
        }
    }

    companion object {
        /**
         * Body line limit while isMember is true; truncateForMember adds the hint's lines on top.
         */
        private const val COLLAPSED_MAX_LINES = 3
    }
}
