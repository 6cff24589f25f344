/*
 * A dialog fragment that shows a dictionary lookup for one word, placed on screen relative to an
 * anchor line. A caller creates it with an activity, title and body, may call positionAbove or
 * positionBelow, and then passes the search response to bindContent. bindContent parses the JSON
 * into result, fills tabTitles, starts a font download and renders through showSearchResults and
 * populateResult. populateResult builds HTML from the 释文 entries, and showExplanation turns it
 * into styled text on a background task. A global layout listener moves the window whenever its
 * height changes, and a finished font download stores the typeface in companion fields shared by
 * every instance before rendering again.
 */
package com.drarovex.sdk.search.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.drarovex.sdk.bean.SearchResultByModuleBean
import com.drarovex.sdk.bean.WordSearchContentInfoBean
import com.daltetec.com.xichuangzhu.judian.DictionaryTextUtils
import com.daltetec.com.xichuangzhu.textviewselected.FontDownloader
import com.drarovex.sdk.search.JuDianSearchManager
import com.drarovex.sdk.utils.ParseXmlUtil
import com.drarovex.sdk.utils.UIUtils
import java.io.File
import com.daltetec.com.xichuangzhu.R

/**
 * Arguments arrive through constructors and are kept in a Bundle too, so the framework can recreate
 * the dialog through the no-argument constructor; onCreate reads them back with the activity.
 */
@SuppressLint("ValidFragment")
class WordSearchDialog(
    activity: Activity?,
    var title: String,
    private var bodyText: String
) : DialogFragment() {
    /**
     * Set in init only when a non-null activity is passed, and again in onCreate; any method that
     * uses it before either has run throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    val logTag = "JuDianWordSearchDialog"
    private var rootLayout: FrameLayout? = null
    private var titleView: TextView? = null
    private var hintView: TextView? = null
    private var contentView: TextView? = null
    private var sourceView: TextView? = null
    private var spareWebView: WebView? = null
    private var explanationWebView: WebView? = null
    /**
     * Filled by bindContent; showSearchResults shows the tab strip only when this list is
     * non-empty, and populateResult renders an explanation only when it contains "释文".
     */
    var tabTitles: MutableList<String> = ArrayList()
    var scrollView: MaxHeightScrollView? = null
    private var tabStrip: SlidingTabStrip? = null
    private var textTypefacePath: String? = null
    /**
     * Stays 0 until positionAbove or positionBelow is called; the layout listener then treats the
     * top half like BELOW_POSITION and leaves p.y untouched in the lower half.
     */
    private var positionMode = 0
    /**
     * Screen y of the anchor, compared with half the screen height to choose between placing the
     * dialog above it and placing it below it.
     */
    private var anchorY = 0
    private var lineHeight = 0
    /**
     * Root height the window was last positioned for; the layout listener repositions only when
     * the measured height differs from it.
     */
    private var lastHeight = 0
    /**
     * Zero means no caller limit, so onCreateView falls back to setMaxHeightDensity(210).
     */
    private var maxHeight = 0
    private var selectedTab: Int = 0
    /**
     * Parsed by bindContent from the response body; showSearchResults and the tab listener unwrap
     * it with !!, so both need bindContent to have run first.
     */
    var result: SearchResultByModuleBean? = null
    var timeStamp: Long = 0
    var contentInfo: WordSearchContentInfoBean? = null
    var keepOpen: Boolean = false
    private var transparentBackground: Boolean = false
    private var bgColor: String? = null
    private var color: String? = null
    /**
     * Called from onDismiss after the fragment's own dismiss handling.
     */
    var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Runs for every constructor before any secondary constructor body, so the Bundle created here
     * already exists when those bodies add their keys.
     */
    init {
        if (activity != null) this.activity = activity
        arguments = Bundle().apply { putString("title", title); putString("bodyText", bodyText) }
    }

    /**
     * Constructor the framework uses to recreate the dialog; activity stays unset here, and the
     * empty strings are replaced from the Bundle in onCreate.
     */
    constructor() : this(null, "", "")

    constructor(
        context: Activity,
        title: String,
        content: String,
        transparentBackground: Boolean
    ) : this(context, title, content) {
        this.transparentBackground = transparentBackground
        // arguments was created in init, so this adds the flag to the same Bundle that holds the
        // title and body.
        arguments.putBoolean("transparentBackground", transparentBackground)
    }

    constructor(
        context: Activity,
        title: String,
        content: String, bgColor: String?, color: String?, transparentBackground: Boolean
    ) : this(context, title, content) {
        // Colors are kept as strings and parsed with Color.parseColor in onCreateView; a null or
        // empty value keeps the layout's default colors.
        this.transparentBackground = transparentBackground
        this.bgColor = bgColor
        this.color = color
        arguments.putBoolean("transparentBackground", transparentBackground)
        arguments.putString("bgColor", bgColor)
        arguments.putString("color", color)
    }


    @SuppressLint("SetJavaScriptEnabled")
    fun showError(errorCode: Int, text: String) {
        Log.e(logTag, "$errorCode  $text")
        activity.runOnUiThread {
            contentView?.text = text
        }
    }

    /**
     * Switches to plain-text mode by hiding the web view, source line and tab strip. It can be
     * called from any thread and does nothing before onCreateView has set contentView.
     */
    fun showContent(text: String?) {
        activity.runOnUiThread {
            explanationWebView?.visibility = View.GONE
            if (contentView == null) return@runOnUiThread
            contentView!!.visibility = View.VISIBLE
            contentView!!.text = text
            sourceView!!.visibility = View.GONE
            tabStrip!!.visibility = View.GONE
        }
    }

    /**
     * With at least one tab the result is rendered and the strip is shown; otherwise a fixed
     * not-found message goes through showContent. The tab listener ignores the selected index and
     * renders the whole result again.
     */
    fun showSearchResults() {
        if (tabTitles.size >= 1) {
            activity.runOnUiThread {
                tabStrip!!.visibility = View.VISIBLE
                tabStrip!!.setTitles(tabTitles)
                tabStrip!!.setTabIndex(selectedTab, true)
                populateResult(result!!)
                tabStrip!!.setOnTabSelectedIndexListener { populateResult(result!!) }
            }
        } else {
            showContent("未找到相关释义")
        }
    }

    /**
     * Places the dialog above the anchor line.
     */
    fun positionAbove(offsetY: Int, lineHeight: Int) {
        // Only stores values; the layout listener applies them the next time the root height
        // changes, so call this before the dialog first lays out.
        positionMode = ABOVE_POSITION
        anchorY = offsetY
        this.lineHeight = lineHeight
    }

    /**
     * Places the dialog below the anchor line, limiting the scroll area height.
     */
    fun positionBelow(offsetY: Int, maxHeight: Int) {
        positionMode = BELOW_POSITION
        anchorY = offsetY
        this.maxHeight = maxHeight
    }

    /**
     * contentInfo is not read here; onCreateView restores it from savedInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity = getActivity()
        title = arguments.getString("title", "")
        bodyText = arguments.getString("bodyText", "")
        transparentBackground = arguments.getBoolean("transparentBackground")
        bgColor = arguments.getString("bgColor")
        color = arguments.getString("color")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the response is saved, so a recreated dialog can rebuild its result with
        // bindContent.
        outState.putSerializable("contentInfo", contentInfo)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background leaves only the layout's own background visible,
        // including the rounded one drawn when bgColor is set.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = View.inflate(getActivity(), R.layout.word_search_dialog, null)
        rootLayout = view as FrameLayout
        titleView = rootLayout!!.findViewById(R.id.title)
        hintView = rootLayout!!.findViewById(R.id.hint)
        contentView = rootLayout!!.findViewById(R.id.content)
        titleView?.text = if (TextUtils.isEmpty(title)) "" else title
        if (!TextUtils.isEmpty(bodyText)) {
            contentView?.text = bodyText
        } else {
            contentView?.text = ""
        }
        // A title longer than 100 characters replaces any body text with a fixed too-long message.
        if (title.length>100) {
            contentView?.text =  "查词字符长度过长"
        }

        sourceView = rootLayout!!.findViewById(R.id.source)
        explanationWebView = rootLayout!!.findViewById<View>(R.id.web_view) as WebView
        val settings = explanationWebView!!.settings
        settings.javaScriptEnabled = true
        settings.loadWithOverviewMode = true
        explanationWebView!!.setBackgroundColor(Color.TRANSPARENT)
        explanationWebView!!.webChromeClient = ChromeClient()
        explanationWebView!!.isHorizontalScrollBarEnabled = false
        explanationWebView!!.isVerticalScrollBarEnabled = false
        explanationWebView!!.isLongClickable = true
        // Returning true consumes the long press, so the WebView does not start its default
        // long-press handling.
        explanationWebView!!.setOnLongClickListener { true }

        scrollView = rootLayout!!.findViewById<View>(R.id.scroll_view) as MaxHeightScrollView
        if (maxHeight == 0) {
            scrollView!!.setMaxHeightDensity(210)
        } else {
            scrollView!!.setMaxHeight(maxHeight)
        }

        tabStrip = rootLayout!!.findViewById<View>(R.id.tab_strip) as SlidingTabStrip
        tabStrip!!.visibility = View.GONE

        textTypefacePath = JuDianSearchManager.textTypefacePath


        // Computed once when the view is created and reused by every run of the layout listener.
        val halfScreenHeight: Int = UIUtils.getScreenHeight(activity) / 2
        // Example with anchorY 1500, half 1000, status bar 60, height 400 and lineHeight 50: ABOVE
        // gives 1500-60-400-50-10 = 980 and BELOW gives 1040. With anchorY 300, ABOVE gives 250
        // and any other mode gives 240. All values are top offsets, because gravity is TOP.
        rootLayout!!.viewTreeObserver.addOnGlobalLayoutListener {
            val height = rootLayout!!.height
            // Layout passes that keep the same height leave the window attributes alone.
            if (lastHeight != height) {
                val window = dialog!!.window!!
                val p = window.attributes
                if (anchorY > halfScreenHeight) {
                    if (positionMode == ABOVE_POSITION) {
                        p.y = anchorY - UIUtils.getStatusBarHeight(activity) - height - lineHeight - DEFAULT_MARGIN
                    } else if (positionMode == BELOW_POSITION) {
                        p.y = anchorY - UIUtils.getStatusBarHeight(activity) - height
                    }
                } else {
                    if (positionMode == ABOVE_POSITION) {
                        p.y = anchorY - UIUtils.getStatusBarHeight(activity) + 10
                    } else {
                        p.y = anchorY - UIUtils.getStatusBarHeight(activity)
                    }
                }
                window.attributes = p
                window.setGravity(Gravity.TOP)
                lastHeight = height
            }
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; the
        // background gets corners of 8 dp.
        if (!TextUtils.isEmpty(bgColor)) {
            val windowBackground: LinearLayout = rootLayout!!.findViewById(R.id.background)!!
            val gradientDrawable = GradientDrawable()
            gradientDrawable.setColor(Color.parseColor(bgColor))
            gradientDrawable.cornerRadius = UIUtils.dp2px(activity, 8f)
            windowBackground.setBackground(gradientDrawable)
        }
        if (!TextUtils.isEmpty(color)) {
            titleView!!.setTextColor(Color.parseColor(color))
            contentView!!.setTextColor(Color.parseColor(color))
            sourceView!!.setTextColor(Color.parseColor(color))
        }
        // A dialog recreated after its answer came shows that answer again.
        (savedInstanceState?.getSerializable("contentInfo") as WordSearchContentInfoBean?)?.let { bindContent(it, timeStamp) }

        return rootLayout
    }

    /**
     * A null or empty source hides the line instead of showing an empty label.
     */
    private fun setSource(sourceStr: String?) {
        if (TextUtils.isEmpty(sourceStr)) {
            sourceView!!.visibility = View.GONE
            return
        }
        sourceView!!.visibility = View.VISIBLE
        sourceView!!.text = sourceStr
    }

    private fun applyTypeface(typeface: Typeface?) {
        if (typeface == null) {
            return
        }
        titleView!!.typeface = typeface
        contentView!!.typeface = typeface
        sourceView!!.typeface = typeface
        tabStrip!!.setTypeface(typeface, Typeface.NORMAL)
    }

    private fun loadTypefaceFromPath(typefacePath: String?) {
        if (TextUtils.isEmpty(typefacePath)) {
            return
        }
        var tf: Typeface? = null
        try {
            tf = Typeface.createFromFile(typefacePath)
        } catch (e: Exception) {
            Log.e("setTypeface eer", e.message!!)
        }
        titleView!!.typeface = tf
        contentView!!.typeface = tf
        sourceView!!.typeface = tf
        tabStrip!!.setTypeface(tf, Typeface.NORMAL)
        titleView!!.requestLayout()
        contentView!!.requestLayout()
        sourceView!!.requestLayout()
        tabStrip!!.requestLayout()
    }


    @SuppressLint("StaticFieldLeak")
    private fun populateResult(resultContentBean: SearchResultByModuleBean) {
        explanationWebView!!.visibility = View.GONE
        contentView!!.visibility = View.VISIBLE

        var html: String? = ""
        titleView!!.text = ""
        if (resultContentBean.data != null) {
            if (resultContentBean.data!!.query != null) {
                hintView!!.visibility = View.GONE
                titleView!!.text = resultContentBean.data!!.query
            }
        }

        if (resultContentBean.data != null) {
            if (resultContentBean.data!!.correctWord != null) {
                hintView!!.visibility = View.VISIBLE
                hintView!!.text = "您可能要搜索的是"
                hintView!!.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC)
                titleView!!.text = resultContentBean.data!!.correctWord
            }

        }



        // The three checks run in order danzi, yuci, baike, and each overwrites html, so the last
        // non-null entry wins. For example, with danzi and baike both present only baike is shown,
        // and with none present an empty string is rendered.
        if (tabTitles.contains("释文")) {
            if (resultContentBean.data != null) {
                if (resultContentBean.data!!.shiwen != null) {
                    if (resultContentBean.data!!.shiwen!!.danzi != null) {
                        html = ParseXmlUtil().getInstance()?.setWordXmlContent(resultContentBean.data!!.shiwen!!.danzi!!, fontFilePath)
                    }
                }
            }
            if (resultContentBean.data != null) {
                if (resultContentBean.data!!.shiwen != null) {
                    if (resultContentBean.data!!.shiwen!!.yuci != null) {
                        html = ParseXmlUtil().getInstance()?.setWordXmlContent(resultContentBean.data!!.shiwen!!.yuci!!, fontFilePath)
                    }
                }

            }
            if (resultContentBean.data != null) {
                if (resultContentBean.data!!.shiwen != null) {
                    if (resultContentBean.data!!.shiwen!!.baike != null) {
                        html = ParseXmlUtil().getInstance()?.setWordXmlContent(resultContentBean.data!!.shiwen!!.baike!!, fontFilePath)
                    }
                }
            }
            showExplanation(html!!)
            setSource("聚典数据开放平台")
        }
        // Returns the scroll area to the top so new content starts at its first line.
        scrollView!!.fullScroll(ScrollView.FOCUS_UP)
        scrollView!!.smoothScrollTo(0, 0)
    }

    @SuppressLint("StaticFieldLeak")
    private fun showExplanation(explanation: String) {
        object : AsyncTask<String?, String?, SpannableStringBuilder?>() {
            @SuppressLint("StaticFieldLeak")
            override fun doInBackground(vararg strings: String?): SpannableStringBuilder {
                return DictionaryTextUtils.fromHtmlWithImages(activity, explanation, bgColor, color, sharedTypeface)
            }

            override fun onPostExecute(spannableStringBuilder: SpannableStringBuilder?) {
                super.onPostExecute(spannableStringBuilder)
                if (sharedTypeface != null) {
                    contentView!!.typeface = sharedTypeface
                }
                contentView!!.text = spannableStringBuilder
                contentView!!.requestLayout()
            }
        }.execute()
    }

    /**
     * Starts a plain background thread and returns at once when the response carries no ttf URL.
     * Any exception is swallowed, so a failure leaves the current font in place.
     */
    fun loadFontAsync(content: SearchResultByModuleBean) {
        Thread {
            try {
                if (content.font == null || content.font!!.ttf == null) return@Thread

                downloadFont(content.font!!.ttf!!)
            } catch (ignored: Exception) {
            }
        }.start()
    }

    /**
     * On success the typeface and file path go into the companion fields, and showSearchResults
     * renders again on the UI thread. That pass gives fontFilePath to ParseXmlUtil, so each
     * bindContent with a font URL ends in two renders, while a failed download keeps the first
     * one.
     */
    private fun downloadFont(url: String) {
        System.currentTimeMillis()
        FontDownloader.getInstance()!!.download(
            url,
            findFontDirectory(activity)!!.absolutePath,
            "abc.tff",
            object : FontDownloader.FontDownloadCallback {
                override fun onDownloadSuccess(file: File?) {
                    Log.v("TAG", "下载成功啦")
                    Log.v("TAG   ", file!!.absolutePath)
                    sharedTypeface = Typeface.createFromFile(file)
                    if (file.absolutePath != null) {
                        fontFilePath = file.absolutePath
                    }
                    activity.runOnUiThread {
                        showSearchResults()
                    }
                }

                override fun onDownloading(progress: Int) {}
                override fun onDownloadFailed(e: Exception?) {}
            })
    }

    /**
     * Uses the first external files directory that ContextCompat returns and returns null when the
     * array is empty; downloadFont unwraps that null with !!.
     */
    private fun findFontDirectory(context: Context): File? {
        val directories = ContextCompat.getExternalFilesDirs(context, null)
        if (directories.size == 0) {
            return null
        }
        return directories[0]

    }


    /**
     * 绑定内容
     */
    fun bindContent(contentInfo: WordSearchContentInfoBean, timeStamp: Long) {
        this.contentInfo = contentInfo
        this.timeStamp = timeStamp
        val gs = Gson()
        val content = contentInfo.body
        SearchResultByModuleBean()
        result = gs.fromJson(content, SearchResultByModuleBean::class.java)
        val message = result!!.message
        if (message != null) {
            showContent(message)
            return
        }

        if (null != result && null != result!!.data && null != result!!.data!!.fields) {
            tabTitles.clear()
            if (result!!.data!!.fields!!.shiwen != null) {
                tabTitles.add(result!!.data!!.fields!!.shiwen!!)
            }
        }

        loadFontAsync(result!!)
        showSearchResults()
    }


    override fun onStart() {
        super.onStart()
        // Width and dimming are applied each time the dialog starts, after its window exists.
        applyWindowLayout()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        applyWindowLayout()
    }

    /**
     * When transparentBackground is set, dimming is turned off. The width is the screen width
     * minus 120 pixels (1080 gives 960), the current height is kept, and the background is set
     * transparent again.
     */
    private fun applyWindowLayout() {
        val window = dialog!!.window
        if (transparentBackground) {
            val lp = window!!.attributes
            lp.dimAmount = 0f
            window.attributes = lp
        }
        val metric: DisplayMetrics = DisplayMetrics()
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric)
        val width: Int = metric.widthPixels - 120
        window!!.setLayout(width, dialog!!.window!!.getAttributes().height)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
    }


    /**
     * Returning false from onConsoleMessage keeps the default console handling, and every page
     * permission request is denied.
     */
    private class ChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            return false
        }

        override fun onPermissionRequest(request: PermissionRequest) {
            request.deny()
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (null != dismissListener) {
            dismissListener!!.onDismiss(dialog)
        }
    }


    companion object {
        private const val ABOVE_POSITION = 100
        private const val BELOW_POSITION = 101
        /**
         * Companion fields are shared by every instance: a successful download in any dialog sets
         * them, and later renders in all dialogs read them.
         */
        private var sharedTypeface: Typeface? = null
        private var fontFilePath = ""
        /**
         * Pixel gap used only when placing the dialog above an anchor in the lower half of the
         * screen.
         */
        private const val DEFAULT_MARGIN = 10
    }
}
