/*
 * Looks up one word through JuDianSearchManager and shows the result inside a scroll view. setData
 * checks the viewing quota, then requestData queues a module request through JuDianRequestGate,
 * and Gson parses the returned body into searchResult. A successful result either downloads its
 * font first or renders the explanation at once. The response code then goes to MessageHandler,
 * which fills the calligraphy, origin and poem lists through bindModuleData or shows the not-found
 * tip. Explanation HTML is turned into spans in an AsyncTask and finished on the UI thread through
 * post. The mode setters must be called before setData because the request and render steps read
 * those flags.
 */
package com.daltetec.com.xichuangzhu.textviewselected

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.leancloud.LCUser
import com.cishu.judianapisample.bean.WordPinYinTabBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.judian.DictExplainHelper
import com.daltetec.com.xichuangzhu.judian.DictionaryTextUtils
import com.daltetec.com.xichuangzhu.judian.EpochParser
import com.daltetec.com.xichuangzhu.judian.ExplainCountGuard
import com.daltetec.com.xichuangzhu.judian.GsonUtil
import com.daltetec.com.xichuangzhu.judian.HtmlRenderer
import com.daltetec.com.xichuangzhu.login.LoginActivity
import com.daltetec.com.xichuangzhu.search.JuDianRequestGate
import com.daltetec.com.xichuangzhu.utils.CommonUtils2
import com.daltetec.com.xichuangzhu.utils.IntentRouter
import com.daltetec.com.xichuangzhu.utils.LogUtils
import com.drarovex.judiansdksample.adapter.ShiCiAdapter
import com.drarovex.judiansdksample.adapter.WordShuFaAdapter
import com.drarovex.judiansdksample.adapter.WordYuanLiuAdapter
import com.drarovex.judiansdksample.bean.SearchResultBean
import com.drarovex.judiansdksample.bean.WordShuFaListBean
import com.drarovex.judiansdksample.bean.WordYuanLiuListBean
import com.drarovex.sdk.bean.WordSearchContentInfoBean
import com.drarovex.sdk.search.JuDianSearchManager
import com.drarovex.sdk.search.WordSearchInfoCallback
import java.io.File

class SelectionCiView : ScrollView {

    private val TAG = "SelectionCiView"

    /**
     * Each view is looked up on first use, which only works after the constructor has inflated the
     * layout into this view; the !! turns a missing id into an immediate crash.
     */
    private val tvWordContentTitle: TextView by lazy { findViewById(R.id.tv_word_content_title)!! }
    private val wordtip: TextView by lazy { findViewById(R.id.word_tip)!! }
    private val tvWordXmlContent: TextView by lazy { findViewById(R.id.tv_word_xml_content)!! }
    private val dictionaryKeywordRow: LinearLayout by lazy { findViewById(R.id.dictionary_keyword_row)!! }
    private val tvDictionaryKeyword: TextView by lazy { findViewById(R.id.tv_dictionary_keyword)!! }
    private val btnDictionarySpeak: ImageView by lazy { findViewById(R.id.btn_dictionary_speak)!! }
    private val tvWordShiCiTitle: TextView by lazy { findViewById(R.id.tv_word_shi_ci_title)!! }
    private val rvUIShiCi: RecyclerView by lazy { findViewById(R.id.rv_shi_ci)!! }
    private val tvWordShuFaTitle: TextView by lazy { findViewById(R.id.tv_word_shu_fa_title)!! }
    private val rvShufa: RecyclerView by lazy { findViewById(R.id.rv_shu_fa)!! }
    private val tvWordYuanLiuTitle: TextView by lazy { findViewById(R.id.tv_word_yuan_liu_title)!! }
    private val rvYuanLiu: RecyclerView by lazy { findViewById(R.id.rv_yuan_liu)!! }
    private val expand: ImageView by lazy { findViewById(R.id.expand)!! }
    /**
     * Set by parseFields; when true and not in detail mode, a finished font download shows the
     * poem list instead of the explanation text.
     */
    private var matchedShici = false
    /**
     * Holds the stored view count read by canView(); showXmlWordContent increments it and writes
     * it back under timeKey.
     */
    private var viewCount = 0

    /** 试用解读模式：查词前经 [ExplainCountGuard] 校验，不占 canView 的 3 次/日 */
    private var useExplainTrial = false

    /**
     * 免费用户 3 次/日额度用完后展示限制态（截断正文，点击登录或开通会员）。
     */
    private var libraryQuotaPreview = false

    /** [libraryQuotaPreview] 且触发 3 次尝试上限后 true；其余场景保持 false。 */
    private var quotaLimited = false

    /**
     * Copied from canView() in setData; a successful render counts against the quota only when
     * this is true and trial mode is off.
     */
    private var canView = false
    /**
     * Typeface from the latest font download, used for the poem list on the lazy path.
     */
    private var fontTypeface: Typeface? = null
    /**
     * Typeface from the non-lazy font download; getDictionaryTypeface and the HTML renderer prefer
     * it over fontTypeface.
     */
    private var dictionaryTypeface: Typeface? = null
    private var resetPending = false
    private var showExpand = false
    /**
     * Pixel margin put above and below the loading tip by requestData when greater than zero.
     */
    var loadingTop = 0
    /**
     * When true, a response is merged into the existing searchResult instead of replacing it, so
     * an earlier non-lazy result must already be present.
     */
    private var lazyData = false
    /** 仅请求书法、原流模块 */
    private var calligraphyOriginMode = false
    /** 词典详情模式：只请求释文模块，隐藏诗词、书法、原流列表 */
    private var dictionaryDetailMode = false
    private var dictionaryLoadedListener: DictionaryLoadedListener? = null

    /** 内容已渲染时 true，错误占位时 false */
    private var explainContentReadyListener: ExplainContentReadyListener? = null

    /** 正文字体下载就绪后通知 */
    private var dictionaryTypefaceReadyListener: DictionaryTypefaceReadyListener? = null
    /**
     * Parsed response of the latest non-lazy request; the network callback, the font callback and
     * MessageHandler all read from it.
     */
    private var searchResult: SearchResultBean? = null
    /**
     * Scratch parse target for lazy responses; only its shufa, yuanliu, shici and font are copied
     * into searchResult.
     */
    var resultContentBeanTemp: SearchResultBean = SearchResultBean()

    private val words = ArrayList<String>()
    private val pinyinTabs = ArrayList<WordPinYinTabBean>()
    /**
     * Backing lists handed to the adapters in the constructor; they are changed in place and
     * followed by notifyDataSetChanged, since the vals cannot be replaced.
     */
    private val shiCiList = ArrayList<SearchResultBean.DataBean.ShiCiBean>()
    private val yuanLiuList = ArrayList<WordYuanLiuListBean>()
    private val shuFaCache = ArrayList<WordShuFaListBean>()
    private val shuFaList = ArrayList<WordShuFaListBean>()
    /**
     * Values of the response's fields map in iteration order, filled by parseFields.
     */
    private val fieldValues = ArrayList<String>()
    /**
     * Comma-separated module list passed to sdkGetWordInfoByModules; requestData sets it from the
     * mode flags and leaves it empty when neither mode is on.
     */
    var modulesParams: String = ""
    /**
     * Raw explanation HTML currently shown; cleared on error or tip, and read by speakWord and
     * findPinyinText.
     */
    private var content = ""
    private var shuFaAdapter: WordShuFaAdapter? = null
    private var yuanLiuAdapter: WordYuanLiuAdapter? = null
    private var shiCiAdapter: ShiCiAdapter? = null
    /**
     * Word after stripNonWordChars; compared with the response's query so results for a different
     * word are dropped.
     */
    private var requestWord = ""
    private var lastMessage = ""
    /**
     * Path of the downloaded font file, passed to the XML parser together with the explanation
     * source.
     */
    private var fontPath = ""
    private var expandListener: OnClickListener? = null
    /** 是否展示解读区顶部「词头 + 喇叭」条 */
    private var showKeywordRow = true
    /** 释文解析时是否保留头部 */
    private var showHead = true
    /**
     * Created during construction, so the no-argument Handler binds to the constructing thread's
     * Looper and handleMessage runs on that thread.
     */
    val messageHandler = MessageHandler()

    /**
     * Receives the SDK response code as what and a code-plus-body string as obj. Code 200 binds
     * module data only when data is present and the response message is null or empty. Every other
     * case shows the error tip. All paths report the load as finished with notifyAllowed(true).
     */
    inner class MessageHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            lastMessage = msg.obj.toString()
            when (msg.what) {
                200 -> {
                    if (searchResult?.data != null) {
                        val msgFromData = searchResult?.message
                        if (msgFromData.isNullOrEmpty()) {
                            bindModuleData()
                            notifyAllowed(true)
                            return
                        }
                    }
                    // Reached for a 200 response that has no data or has a non-empty message.
                    showErrorOnUi("未找到相关数据")
                    notifyAllowed(true)
                }
                else -> {
                    // Non-200 codes show the raw code and body string as the tip.
                    showErrorOnUi(msg.obj.toString())
                    notifyAllowed(true)
                }
            }
        }
    }

    /**
     * 遍历解析 fields，填充 fieldValues；
     * 并据此判断 matchedShici，用于决定字体就绪后展示诗词还是释义。
     */
    private fun parseFields(message: Map<String, String>) {
        // Clearing first keeps a previous word's values out of the comparison. Example: fields
        // {shici: A, shiwen: B} iterated in that order gives fieldValues [A, B] and matchedShici
        // true; with shiwen first it would be false. An empty map gives false.
        fieldValues.clear()
        // 遍历 Map 并输出结果：收集所有字段值
        for ((key, value) in message) {
            println("$key -> $value")
            fieldValues.add(value)
        }
        // 若第0个字段等于 message["shici"] 则置位
        matchedShici = fieldValues.isNotEmpty() && fieldValues[0] == message["shici"]
    }


    private fun bindModuleData() {
        // Only a response with a fields map reaches parseFields; without one, matchedShici keeps
        // its earlier value.
        if (searchResult != null && searchResult?.data != null && searchResult?.data?.fields != null) {
            val fields = searchResult?.data?.fields
            val message = GsonUtil().jsonToMap(fields)
            parseFields(message)
        }

        // Titles start hidden and the lists are emptied so a module missing from this response
        // shows no stale entries; each module block below shows its own title again.
        tvWordShuFaTitle.visibility = View.GONE
        tvWordYuanLiuTitle.visibility = View.GONE
        shuFaCache.clear()
        shuFaList.clear()
        yuanLiuList.clear()
        shiCiList.clear()

        // shufa
        if (searchResult != null && searchResult?.data != null && searchResult?.data?.shufa != null) {
            tvWordShuFaTitle.visibility = View.VISIBLE
            rvShufa.visibility = View.VISIBLE
            shuFaList.clear()
            // The calligraphy JSON is a map whose fields entry maps each category key to its
            // display name, while each key's own entry holds that category's items.
            val shufa = GsonUtil().jsonToMapList(searchResult?.data?.shufa)

            val sokufaCache = mutableListOf<WordShuFaListBean>()

            val fields = GsonUtil().jsonToMap(shufa["fields"])
            for ((key, value) in fields.entries) {
                val shufaListBean = WordShuFaListBean().apply {
                    shufaTypeName = value
                }

                // The raw map value is serialized again with Gson and parsed back with this
                // TypeToken to get typed DanziChild items.
                val childListType = object: TypeToken<List<SearchResultBean.DataBean.DanziChild>>(){}.type

                // Categories named in fields but without data are skipped. Example: fields {a: X,
                // b: Y} with data only under a yields one entry named X.
                if (shufa[key] != null){
                    val sokuDataChild = Gson().fromJson<ArrayList<SearchResultBean.DataBean.DanziChild>>(Gson().toJson(shufa[key]), childListType)
                    shufaListBean.shufaContent = sokuDataChild
                    sokufaCache.add(shufaListBean)
                }
            }
            shuFaList.addAll(sokufaCache)
            // The adapter was built over shuFaList in the constructor, so this refresh is what
            // makes the new rows appear.
            shuFaAdapter!!.notifyDataSetChanged()
            // In calligraphy/origin mode the calligraphy title sits at the top, so its top margin
            // is removed.
            if (calligraphyOriginMode) {
                val lp = tvWordShuFaTitle.layoutParams as RelativeLayout.LayoutParams
                lp.topMargin = 0
                tvWordShuFaTitle.layoutParams = lp
            }
        }

        // yuanliu
        if (searchResult != null && searchResult?.data != null && searchResult?.data?.yuanliu != null) {
            tvWordYuanLiuTitle.visibility = View.VISIBLE
            rvYuanLiu.visibility = View.VISIBLE
            yuanLiuList.clear()
            // Parsed the same way as calligraphy: fields names the categories, and each key's list
            // is converted to YuanliuChild items.
            val yuanliu = GsonUtil().jsonToMapList(searchResult?.data?.yuanliu)
            val yuanliuCache = mutableListOf<WordYuanLiuListBean>()

            val fields = GsonUtil().jsonToMap(yuanliu["fields"])
            for ((key, value) in fields.entries) {
                val yuanLiuListBean = WordYuanLiuListBean().apply {
                    yuanliuTypeName = value
                }

                val childListType = object: TypeToken<List<SearchResultBean.DataBean.YuanliuChild>>(){}.type

                if (yuanliu[key] != null){
                    val sokuDataChild = Gson().fromJson<ArrayList<SearchResultBean.DataBean.YuanliuChild>>(Gson().toJson(yuanliu[key]), childListType)
                    yuanLiuListBean.yuanliuContent = sokuDataChild
                    yuanliuCache.add(yuanLiuListBean)
                }
            }

            yuanLiuList.addAll(yuanliuCache)
            yuanLiuAdapter!!.notifyDataSetChanged()
            if (calligraphyOriginMode) {
                val lp = tvWordYuanLiuTitle.layoutParams as RelativeLayout.LayoutParams
                // Converts 16dp to pixels; at density 3.0 this is 48px of space between the
                // calligraphy section and the origin section.
                lp.topMargin = (16 * resources.displayMetrics.density).toInt()
                tvWordYuanLiuTitle.layoutParams = lp
            }
        }

        // Detail mode shows only the explanation, so every list, its title and the expand button
        // are hidden even when data arrived.
        if (dictionaryDetailMode) {
            tvWordShiCiTitle.visibility = View.GONE
            rvUIShiCi.visibility = View.GONE
            tvWordShuFaTitle.visibility = View.GONE
            rvShufa.visibility = View.GONE
            tvWordYuanLiuTitle.visibility = View.GONE
            rvYuanLiu.visibility = View.GONE
            expand?.visibility = View.GONE
        }

        // Posted to run after the current UI work. When both lists are empty the not-found tip
        // replaces the loading tip; otherwise the tip is hidden.
        if (calligraphyOriginMode) {
            post {
                expand?.visibility = View.GONE
                if (shuFaList.isEmpty() && yuanLiuList.isEmpty()) {
                    showErrorOnUi("未找到相关数据")
                } else {
                    wordtip.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Inflates the dialog layout into this ScrollView and wires each RecyclerView to an adapter
     * over its shared list; nested scrolling is off so the lists scroll with the outer view.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.ci_dialog, this, true)

        rvUIShiCi?.also { rv ->
            rv.layoutManager = LinearLayoutManager(context)
            if (shiCiAdapter == null) {
                shiCiAdapter = ShiCiAdapter(shiCiList)
            }
            rv.adapter = shiCiAdapter
            rv.isNestedScrollingEnabled = false
            shiCiAdapter!!.notifyDataSetChanged()
        }
        rvShufa?.also { rv ->
            rv.layoutManager = LinearLayoutManager(context)
            if (shuFaAdapter == null) {
                shuFaAdapter = WordShuFaAdapter(shuFaList)
            }
            rv.adapter = shuFaAdapter
            rv.isNestedScrollingEnabled = false
            shuFaAdapter!!.notifyDataSetChanged()
        }
        rvYuanLiu?.also { rv ->
            rv.layoutManager = LinearLayoutManager(context)
            if (yuanLiuAdapter == null) {
                yuanLiuAdapter = WordYuanLiuAdapter(yuanLiuList)
            }
            rv.adapter = yuanLiuAdapter
            rv.isNestedScrollingEnabled = false
            yuanLiuAdapter!!.notifyDataSetChanged()
        }
        // Opens a bottom sheet for the current word, then passes the click on to any expand
        // listener.
        expand?.setOnClickListener {
            val word = requestWord
            val dialog = SelectionBottomSheet(context, word)
            dialog.show()
            expandListener?.onClick(expand)
        }
        btnDictionarySpeak?.setOnClickListener { speakWord() }
    }

    /**
     * Runs on the UI thread via wordtip.post, so network and download callbacks can call it.
     * Clearing content also makes speakWord and findPinyinText see no text, and the content
     * listener hears false.
     */
    private fun showErrorOnUi(msg: String) {
        wordtip.post {
            wordtip.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(msg)) {
                wordtip.text = msg
            } else {
                wordtip.text = "未找到相关数据"
            }
            tvWordXmlContent.text = ""
            content = ""
            tvWordXmlContent.visibility = View.GONE
            dictionaryKeywordRow?.visibility = View.GONE
            expand?.visibility = View.GONE
            notifyContentReady(false)
        }
    }

    /**
     * Shows a prompt in place of content, and tapping it opens login or the VIP prompt. It reports
     * false to the loaded listener and true to the content listener.
     */
    private fun showTip(message: String) {
        wordtip.post {
            wordtip.visibility = View.VISIBLE
            wordtip.text = message
            wordtip.setTextColor(ContextCompat.getColor(context, R.color.color_icon_text))
            wordtip.textSize = 16f
            wordtip.setOnClickListener { openLoginOrVip() }
            tvWordXmlContent.text = ""
            content = ""
            tvWordXmlContent.visibility = View.GONE
            dictionaryKeywordRow?.visibility = View.GONE
            expand?.visibility = View.GONE
            notifyAllowed(false)
            notifyContentReady(true)
        }
    }

    /**
     * Only logs the code and message; the caller in onFailed sends the listener notifications.
     */
    private fun handleFailure(errorCode: Int, errorMsg: String) {
        val msg = "$errorCode:$errorMsg"
        post {
        }
        Log.e("onFailed UI示例", msg)

    }

    private fun clearContent() {
    }

    /**
     * Skipped in detail mode. Appends the response's poems to shiCiList and shows the section on
     * the UI thread with the given typeface; a null or empty poem list changes nothing.
     */
    private fun showShiCi(mtypeface: Typeface) {
        if (dictionaryDetailMode) {
            return
        }
        Log.d("showXML", "设置诗词数据")
        val shiLists = searchResult?.data?.shici
        if (shiLists != null){
            if (shiLists.isNotEmpty()){
                shiCiList.addAll(shiLists)

                post {
                    tvWordShiCiTitle.visibility = View.VISIBLE
                    rvUIShiCi.visibility = View.VISIBLE
                    shiCiAdapter!!.typeface = mtypeface
                    shiCiAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Picks the explanation source in the order baike, yuci, danzi, taking the first that parses
     * to non-empty text. A first entry with non-empty xml then overrides whichever was chosen.
     * Example: an empty baike, a yuci that parses to text and a present entries[0].xml give the
     * entries text.
     */
    private fun showXmlWordContent() {
        LogUtils.e("showXMLWordContent---")
        clearContent()
        var tempContent: String? = searchResult?.data?.shiwen?.baike?.let { EpochParser.getInstance()?.parseWordXml(it,fontPath,showHead) } ?: ""
        if (tempContent.isNullOrEmpty()){
            tempContent = searchResult?.data?.shiwen?.yuci?.let { EpochParser.getInstance()?.parseWordXml(it,fontPath,showHead) }
        }
        if (tempContent.isNullOrEmpty()){
            tempContent = searchResult?.data?.shiwen?.danzi?.let { EpochParser.getInstance()?.parseWordXml(it,fontPath,showHead) }
        }
        val entries = searchResult?.data?.entries
        if (entries != null && entries.isNotEmpty() && !entries[0].xml.isNullOrEmpty()) {
            tempContent = entries[0].xml?.let { EpochParser.getInstance()?.parseWordXml(it,fontPath,showHead) }
        }

        // Only a non-empty parse renders; null or empty falls through to the not-found tip.
        if (tempContent?.isEmpty() == false){
            setContent(tempContent!!)
            // Each rendered explanation adds one to the stored count under timeKey, which canView
            // compares with 3; trial lookups are not added here.
            if (canView && !useExplainTrial) {
                viewCount++
                AppPrefs.putInt(this.context, timeKey, viewCount)
            }
            // The expand button appears only when setSHowExpand enabled it.
            if (showExpand) {
                expand?.post { expand?.visibility = View.VISIBLE }
            }

        } else {
            showErrorOnUi("未找到相关数据")
        }
    }

    /**
     * Renders the current HTML to spans at the default content width. Non-empty spans go to
     * explainImagesIfIdle; with no content, the text view and word go to toggleExplain instead.
     */
    private fun speakWord() {
        val line = content
        val span: CharSequence? =
            if (line.isNotEmpty()) {
                HtmlRenderer.buildHtmlSpans(
                    context,
                    line,
                    getDictionaryTypeface(),
                    false,
                    16f,
                    HtmlRenderer.defaultContentWidth(context)
                )
            } else {
                null
            }
        if (span != null && span.isNotEmpty()) {
            DictExplainHelper.explainImagesIfIdle(context, requestWord, span)
        } else {
            DictExplainHelper.toggleExplain(tvWordXmlContent, requestWord)
        }
    }

    /**
     * The keyword row appears only in detail mode, with showKeywordRow on and a non-empty word.
     * Under quota limits the row stays but the speaker icon is hidden.
     */
    private fun refreshKeywordRowState() {
        if (!showKeywordRow || !dictionaryDetailMode || requestWord.isEmpty()) {
            dictionaryKeywordRow?.visibility = View.GONE
            return
        }
        tvDictionaryKeyword?.text = requestWord
        dictionaryKeywordRow?.visibility = View.VISIBLE
        btnDictionarySpeak?.visibility = if (!quotaLimited) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * Uses ClickOnlyLinkMovementMethod so link spans in the explanation react to taps, with a
     * faint tap highlight.
     */
    private fun setLinkMovementMethod(target: TextView) {
        target.movementMethod = ClickOnlyLinkMovementMethod
        target.highlightColor = 0x11007AFF
    }

    /**
     * 限制态下正文 / 词头条 / 喇叭：统一点登录或开通会员。
     */
    private fun bindClickListenersAll() {
        // Removing the movement method stops link spans from taking the tap, so every tap on the
        // text, row or speaker goes to openLoginOrVip.
        val openDialog = OnClickListener { openLoginOrVip() }
        tvWordXmlContent.setMovementMethod(null)
        tvWordXmlContent.setOnClickListener(openDialog)
        dictionaryKeywordRow?.setOnClickListener(openDialog)
        btnDictionarySpeak?.setOnClickListener(openDialog)
    }

    /**
     * Logged-out users go to the login screen; logged-in users get the VIP upgrade prompt.
     */
    private fun openLoginOrVip() {
        if (!CommonUtils2.isLoggedIn()) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        } else {
            IntentRouter.promptVipUpgrade(context, true, 0)
        }
    }

    /**
     * Downloads the font into the first external files directory. With cur false the font becomes
     * dictionaryTypeface and either poems or the explanation are shown. With cur true (the lazy
     * path) only fontTypeface and the poem list change. The two paths write to different file
     * names.
     */
    private fun downloadFont(url: String, cur: Boolean) {
        Log.v(TAG, "downLoadFont")
        val name = if (cur == false) "abc.tff" else "abcd.tff"
        FontDownloader.getInstance()!!.download(url, getExternalFontDir(context)!!.absolutePath, name, object : FontDownloader.FontDownloadCallback {
            override fun onDownloadSuccess(file: File?) {
                Log.v(TAG, "下载成功啦")
                val query = searchResult?.data?.query
                Log.e("downLoadFont query ", "$query" + "====" + requestWord)
                // 只有当词一致才显示
                if (matchesQueryText(requestWord, query)) {
                    Log.v(TAG, file!!.absolutePath)
                    fontTypeface = Typeface.createFromFile(file)
                    if (file.absolutePath != null) {
                        fontPath = file.absolutePath
                    }
                    if (!cur) {
                        dictionaryTypeface = Typeface.createFromFile(file)
                        applyPendingTypeface()
                        // matchedShici decides between poems and explanation, but detail mode
                        // always goes to the explanation.
                        if (matchedShici && !dictionaryDetailMode) {
                            showShiCi(dictionaryTypeface!!)
                            return
                        }
                        showXmlWordContent()
                    } else {
                        // Typeface.createFromFile throws on an unreadable font file; here the
                        // failure is only logged.
                        try {
                            fontTypeface = Typeface.createFromFile(file)
                            applyPendingTypeface()
                            showShiCi(fontTypeface!!)
                        } catch(e:Exception){
                            Log.e("createFromFile",e.message.toString())
                        }
                    }
                }

            }


            // A failed download ends the lookup with the not-found tip.
            override fun onDownloadFailed(e: Exception?) {
                Log.v(TAG, "下载失败啦:${e?.message}")
                showErrorOnUi("未找到相关数据")
            }

            override fun onDownloading(progress: Int) {

            }
        })
    }

    /**
     * Uses the primary external files directory, and returns null when the platform reports none.
     */
    private fun getExternalFontDir(context: Context): File? {
        val dirs = ContextCompat.getExternalFilesDirs(context, null)
        if (dirs.isEmpty()) {
            return null
        }
        return dirs[0]
    }

    /**
     * A per-user key built from the user's objectId gives each account its own count; logged-out
     * use shares one key.
     */
    private val timeKey: String
        get() {
            val user = LCUser.getCurrentUser()
            return if (user != null) "cidian_time_" + user.objectId else "cidian_time"
        }

    /**
     * Applies the host's text color and size (in sp) to the explanation, and the same color to the
     * keyword and as the speaker icon tint.
     */
    fun setTvColor(color: Int, size: Int) {
        tvWordXmlContent.setTextColor(color)
        tvWordXmlContent.setTextSize(size.toFloat())
        tvDictionaryKeyword?.setTextColor(color)
        btnDictionarySpeak?.let { iv ->
            ImageViewCompat.setImageTintList(iv, ColorStateList.valueOf(color))
        }
    }

    /**
     * Shows the loading tip, picks the modules for the current mode and queues the lookup through
     * JuDianRequestGate.
     */
    private fun requestData() {
        if (loadingTop > 0) {
            LogUtils.e("loadingTop==")
            (wordtip.layoutParams as RelativeLayout.LayoutParams).topMargin = loadingTop
            (wordtip.layoutParams as RelativeLayout.LayoutParams).bottomMargin = loadingTop
        }
        val msg = Message()
        // Calligraphy/origin mode asks only for shufa and yuanliu, and detail mode only for the
        // three shiwen parts; otherwise an empty string is sent.
        modulesParams = when {
            calligraphyOriginMode -> "shufa,yuanliu"
            dictionaryDetailMode -> "shiwen.danzi,shiwen.yuci,shiwen.baike"
            else -> ""
        }

        wordtip.text = "数据加载中..."
        wordtip.visibility = View.VISIBLE
        dictionaryKeywordRow?.visibility = View.GONE
        expand?.visibility = View.GONE

        // 入队时的查词词条，回调执行时 requestWord 可能已变
        val word = requestWord
        // Both callbacks call gateDone in finally, so the gate is released even when parsing or
        // rendering throws.
        JuDianRequestGate.enqueue { gateDone ->

            // 添加回调接口，接收返回的数据
            JuDianSearchManager.sdkGetWordInfoByModules(word, object : WordSearchInfoCallback {
                override fun onSuccess(searchContentInfoBean: WordSearchContentInfoBean) {
                    try {
                        Log.e("ui onSuccess ", "$searchContentInfoBean")
                        if (!lazyData) {
                            // 方式一：直接定义结果bean对象 使用Gson解析数据
                            searchResult = Gson().fromJson(
                                searchContentInfoBean.body,
                                SearchResultBean()::class.java
                            )
                            // The check uses requestWord at callback time, so after a newer
                            // setData an older response fails it; calligraphy/origin mode skips
                            // the check.
                            val query = searchResult?.data?.query
                            Log.e("ui onSuccess query ", "$query" + "====" + requestWord)
                            // 只有当词一致才显示；返回内容与搜索词不同则不展示，也不发送结果消息
                            if (!calligraphyOriginMode && !matchesQueryText(requestWord, query)) {
                                showErrorOnUi("未找到相关数据")
                                notifyAllowed(true)
                                // Returning here skips the handler message; finally still releases
                                // the gate.
                                return
                            }
                            // 书法/原流：不拉取 ttf
                            if (!calligraphyOriginMode) {
                                // A font URL delays rendering until downloadFont finishes; without
                                // one the explanation renders at once.
                                val ttf = searchResult?.font?.ttf
                                if (!ttf.isNullOrEmpty()) {
                                    downloadFont(ttf, false)
                                } else {
                                    showXmlWordContent()
                                }
                            }
                            val lazyFields = searchResult?.data?.lazyFields
                        } else {
                            // 方式二：直接定义结果bean对象 使用Gson解析数据
                            resultContentBeanTemp = Gson().fromJson(
                                searchContentInfoBean.body,
                                SearchResultBean()::class.java
                            )

                            //将临时实体类数据赋值给searchResult对象，渲染UI
                            if(searchResult?.data == null){
                                searchResult?.data = SearchResultBean.DataBean()
                            }
                            if(searchResult?.font == null){
                                searchResult?.font = SearchResultBean.FontBean()
                            }
                            // Only shufa, yuanliu, shici and font come from the lazy response; the
                            // explanation and query from the first response stay.
                            searchResult!!.data!!.shufa = resultContentBeanTemp.data!!.shufa
                            searchResult!!.data!!.yuanliu = resultContentBeanTemp.data!!.yuanliu
                            searchResult!!.data!!.shici = resultContentBeanTemp.data!!.shici
                            searchResult!!.font = resultContentBeanTemp.font

                            val ttf = searchResult?.font?.ttf
                            if (ttf != null){
                                downloadFont(ttf,true)
                            }
                        }
                        // The message is sent after both paths, so MessageHandler also runs
                        // bindModuleData for lazy responses.
                        msg.obj =
                            searchContentInfoBean.code.toString() + "  " + searchContentInfoBean.body
                        msg.what = searchContentInfoBean.code
                        messageHandler.sendMessage(msg)
                        println("onSuccess: UI示例:  ${searchContentInfoBean.code}   ${searchContentInfoBean.body}")
                    } finally {
                        gateDone.run()
                    }
                }

                // A failure reports the load as finished and no content.
                override fun onFailed(errorCode: Int, errorMsg: String) {
                    try {
                        handleFailure(errorCode, errorMsg)
                        notifyAllowed(true)
                        notifyContentReady(false)
                    } finally {
                        gateDone.run()
                    }
                }
            }, modulesParams)
        }

    }


    /**
     * 以给定模块重新设置 [modulesParams] 并在主线程重新请求。
     */
    private fun updateModules(list: List<String>) {
        // An empty list leaves modulesParams alone and sends no request.
        if (list.isNotEmpty()) {
            modulesParams = list.joinToString(",")
            Handler(Looper.getMainLooper()).post { requestData() }
        }
    }

    /**
     * Looks first for a bracketed pinyin run inside the current HTML. Only when none is found and
     * content is not blank does it fall back to DictionaryTextUtils.pinYinBeans, returning the
     * first non-empty cleaned pinyin.
     */
    fun findPinyinText(): String {
        val word = findPinyinWord(content)
        if (word.isNotEmpty()) {
            return word
        }
        if (content.isBlank()) {
            return ""
        }
        val beans = DictionaryTextUtils.pinYinBeans
        if (beans != null) {
            for (bean in beans) {
                val resultText = cleanPinyinText(bean?.pinyin)
                if (resultText.isNotEmpty()) {
                    return resultText
                }
            }
        }
        return ""
    }

    private fun findPinyinWord(html:String?):String{
        if(!html.isNullOrBlank()){
            // 匹配方括号里的内容
            val re = Regex("\\[([^\\[\\]]{2,80})]")
            for(r in re.findAll(html)){
                val value = r.groupValues.getOrNull(1) ?: continue
                // Bracketed groups without Latin or tone-marked letters are skipped; the first
                // group that has one wins.
                if(containsPinyinLetter(value)){
                    return cleanPinyinText(value)
                }
            }
        }
        return ""
    }

    private fun containsPinyinLetter(value:String):Boolean{
        return value.contains(Regex("[a-zA-Zāáǎàēéěèīíǐìōóǒòūúǔùǖǘǚǜü]"))
    }

    /**
     * Example: "  [ni   hao] " trims to "[ni   hao]", loses its brackets to become "ni   hao", and
     * its spaces collapse to "ni hao". A bare "[]" keeps its brackets because its length is only
     * 2.
     */
    private fun cleanPinyinText(raw:String?):String{
        if (raw.isNullOrBlank()) {
            return ""
        }
        var value = raw.trim()
        if (value.startsWith("[") && value.endsWith("]") && value.length > 2) {
            value = value.substring(1, value.length - 1).trim()
        }
        return value.replace(Regex("\\s+"), " ")
    }

    /** 查词结束或出现限制提示时通知 [dictionaryLoadedListener] */
    private fun notifyAllowed(loaded: Boolean) {
        // Posted so the listener runs on the UI thread even when called from SDK callbacks.
        post { dictionaryLoadedListener?.onLoaded(loaded) }
    }

    private fun notifyContentReady(ready: Boolean) {
        post { explainContentReadyListener?.onContentReady(ready) }
    }

    /**
     * 字体就绪后在主线程通知 [dictionaryTypefaceReadyListener]。
     */
    private fun applyPendingTypeface() {
        // Prefers the dictionary font, and does nothing when neither typeface is loaded.
        val tf = dictionaryTypeface ?: fontTypeface ?: return
        post { dictionaryTypefaceReadyListener?.onTypefaceReady(tf) }
    }

    /**
     * Stores the raw HTML, builds spans on a background thread and applies them on the UI thread.
     * With quotaLimited the text is cut to three lines with an ellipsis and every tap goes to
     * login or VIP. Otherwise lines are unlimited and links are clickable. An empty rendering
     * falls back to the not-found tip.
     */
    private fun setContent(b: String) {
        content = b
        object : AsyncTask<String?, String?, SpannableStringBuilder>() {
            override fun doInBackground(vararg strings: String?): SpannableStringBuilder? {
                return HtmlRenderer.buildHtmlSpans(context, b, dictionaryTypeface, false, 16f)
            }

            override fun onPostExecute(result: SpannableStringBuilder) {
                super.onPostExecute(result)
                post {
                    if (result.isNotEmpty()) {
                        wordtip.visibility = View.GONE
                        tvWordXmlContent.visibility = View.VISIBLE
                        if (dictionaryDetailMode) {
                            // Detail mode adds 2dp of extra line spacing and a 1.1 multiplier; at
                            // density 3.0 that is 6px extra.
                            val lineSpacingExtra = resources.displayMetrics.density * 2
                            tvWordXmlContent.setLineSpacing(lineSpacingExtra, 1.1f)
                        }
                        refreshKeywordRowState()
                        if (quotaLimited) {
                            tvWordXmlContent.maxLines = 3
                            tvWordXmlContent.ellipsize = android.text.TextUtils.TruncateAt.END
                            bindClickListenersAll()
                        } else {
                            tvWordXmlContent.maxLines = Int.MAX_VALUE
                            tvWordXmlContent.ellipsize = null
                            setLinkMovementMethod(tvWordXmlContent)
                        }
                        tvWordXmlContent.text = result
                        // The first pass renders without a measured width, so detail mode renders
                        // again once the view has been laid out.
                        if (dictionaryDetailMode) {
                            val capturedWord = b
                            renderWhenLaidOutText(capturedWord)
                        }
                        tvWordXmlContent.requestLayout()
                        notifyContentReady(true)
                    } else {
                        showErrorOnUi("未找到相关数据")
                    }
                }
            }
        }.execute()
    }

    /** 布局完成后按正文实际宽度重新渲染 */
    private fun renderWhenLaidOutText(b: String) {
        // The listener removes itself on the first layout pass, so it renders at most once; a
        // width of zero or less after padding keeps the first rendering.
        tvWordXmlContent.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                tvWordXmlContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Example: a 1080px view with 48px padding on each side renders at 984px.
                val width = tvWordXmlContent.width - tvWordXmlContent.paddingLeft - tvWordXmlContent.paddingRight
                if (width > 0) {
                    val builder = HtmlRenderer.buildHtmlSpans(context, b, dictionaryTypeface, false, 16f, width)
                    if (builder != null) {
                        refreshKeywordRowState()
                        setLinkMovementMethod(tvWordXmlContent)
                        tvWordXmlContent.text = builder
                    }
                }
            }
        })
    }

    /**
     * Same order of choice as applyPendingTypeface: dictionary font first, then the lazy font,
     * else null.
     */
    fun getDictionaryTypeface(): android.graphics.Typeface? = dictionaryTypeface ?: fontTypeface

    /** 供分享使用的解读正文视图。 */
    fun getExplainShareView(): TextView = tvWordXmlContent

    /**
     * True only when the explanation view is visible and has text; the tips live in another view
     * and do not count.
     */
    fun hasVisibleContent(): Boolean {
        return tvWordXmlContent.getVisibility() == VISIBLE && !TextUtils.isEmpty(tvWordXmlContent.getText())
    }

    /**
     * Blank input on either side counts as a match, so responses without a query are accepted.
     * Otherwise the trimmed strings match when equal or when either contains the other. Example:
     * 明月 and 明月光 match; 明月 and 清风 do not.
     */
    private fun matchesQueryText(request: String?, query: String?): Boolean {
        if (request.isNullOrBlank() || query.isNullOrBlank()) {
            return true
        }
        val a = request.trim()
        val b = query.trim()
        return a == b || a.contains(b) || b.contains(a)
    }

    fun isLazyData(): Boolean {
        return lazyData
    }

    fun setLazyData(lazyData: Boolean) {
        this.lazyData = lazyData
    }

    /**
     * Enabling detail mode also turns off the head. Disabling it leaves showHead as it was, so
     * call setShowHead afterwards to override.
     */
    fun setDictionaryDetailMode(detail: Boolean) {
        dictionaryDetailMode = detail
        if (detail) {
            showHead = false
        }
    }

    /**
     * Hiding takes effect at once; showing again waits for the next refreshKeywordRowState.
     */
    fun setShowKeywordRow(show: Boolean) {
        showKeywordRow = show
        if (!show) {
            dictionaryKeywordRow?.visibility = View.GONE
        }
    }

    fun setShowHead(showHead: Boolean) {
        this.showHead = showHead
    }

    fun setSHowExpand(showExpand: Boolean) {
        this.showExpand = showExpand
    }

    fun setUseExplainTrial(enabled: Boolean) {
        useExplainTrial = enabled
    }

    fun setLibraryQuotaPreview(enabled: Boolean) {
        libraryQuotaPreview = enabled
    }

    fun setExpandListener(listener: OnClickListener) {
        expandListener = listener
    }

    fun setOnDictionaryLoadedListener(listener: DictionaryLoadedListener?) {
        dictionaryLoadedListener = listener
    }

    fun setOnDictionaryTypefaceReadyListener(listener: DictionaryTypefaceReadyListener?) {
        dictionaryTypefaceReadyListener = listener
    }

    fun setOnExplainContentReadyListener(listener: ExplainContentReadyListener?) {
        explainContentReadyListener = listener
    }

    fun isQuotaLimited(): Boolean = quotaLimited

    fun setCalligraphyOriginMode(enabled: Boolean) {
        calligraphyOriginMode = enabled
    }

    /**
     * 紧凑卡片：去掉上下外边距，缩短留白。
     */
    fun setCompactCardMode(enabled: Boolean) {
        // Only removes margins; passing false does not restore them.
        if (!enabled) return
        findViewById<View>(R.id.ll_parent)?.let { root ->
            (root.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                topMargin = 0
                bottomMargin = 0
                height = ViewGroup.LayoutParams.WRAP_CONTENT
                root.layoutParams = this
            }
        }
        (tvWordXmlContent.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = 0
            tvWordXmlContent.layoutParams = this
        }
    }

    /**
     * Entry point for a lookup. In trial mode it asks ExplainCountGuard and shows the login/member
     * tip when tryConsumeExplain returns true, bypassing the daily quota. Otherwise members and
     * users under the count proceed, quota preview lets everyone else proceed in limited form, and
     * the rest get a login or membership tip depending on login state.
     */
    fun setData(word: String) {
        LogUtils.f(TAG, "setData:" + word + this)
        requestWord = stripNonWordChars(word)
        if (useExplainTrial) {
            if (ExplainCountGuard.tryConsumeExplain(context)) {
                showLoginOrMemberTip()
                return
            }
            requestData()
            return
        }
        val veteranOrVip = canView()
        // Example: with preview on, a non-member at count 3 gets quotaLimited true and canView
        // false, so content loads truncated and is not counted.
        quotaLimited = libraryQuotaPreview && !veteranOrVip
        canView = veteranOrVip
        if (!veteranOrVip && !quotaLimited) {
            showTip(if (CommonUtils2.isLoggedIn()) "请先开通会员" else "请先登录")
            return
        }
        requestData()
    }

    /**
     * Removes digits, square brackets, book-title marks and the full-width comma and period.
     * Example: "《春晓》1。" becomes "春晓".
     */
    fun stripNonWordChars(word: String): String {
        // 匹配数字、[、]、《、》、，、。并删除它们
        return word
            .replace(Regex("\\d"), "")
            .replace(Regex("\\["), "") // 删除 [
            .replace(Regex("\\]"), "") // 删除 ]
            .replace(Regex("\\《"), "") // 删除 《
            .replace(Regex("\\》"), "") // 删除 》
            .replace(Regex("，"), "") // 删除 ，
            .replace(Regex("。"), "") // 删除 。
    }

    /**
     * Clears the shown text and module lists, and removes queued handler messages so a pending
     * result for an older word is not bound. The adapters are not notified here.
     */
    fun reset() {
        tvWordXmlContent.text = ""
        content = ""
        shuFaCache.clear()
        shuFaList.clear()
        yuanLiuList.clear()
        shiCiList.clear()
        // 设置重置标志为true
        resetPending = true
        messageHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Members always pass. Others load the stored count for timeKey into viewCount and pass while
     * it is below 3, so the fourth counted lookup on a key is refused.
     */
    private fun canView(): Boolean {
        val currentUser = LCUser.getCurrentUser()
        if (currentUser != null && CommonUtils2.isMember(currentUser)) {
            return true
        }
        viewCount = AppPrefs.getDefaultedInt(context, timeKey)
        return viewCount < 3
    }

    fun showLoginOrMemberTip() {
        showTip(context.getString(R.string.explain_login_or_upgrade))
    }

    /**
     * Counts via HtmlRenderer.countCharacters; a hidden explanation counts as 0.
     */
    fun getContentLength(): Int {
        if (tvWordXmlContent.getVisibility() != View.VISIBLE) {
            return 0
        }
        return HtmlRenderer.countCharacters(tvWordXmlContent.getText())
    }

    /**
     * Called with true when a lookup finishes with a result or an error, and with false when a
     * login or membership tip is shown.
     */
    interface DictionaryLoadedListener {
        fun onLoaded(allowed: Boolean)
    }

    /**
     * Receives the loaded font on the UI thread, with the dictionary font preferred.
     */
    interface DictionaryTypefaceReadyListener {
        fun onTypefaceReady(typeface: Typeface)
    }

    /**
     * Receives true when explanation text or a tip is shown, and false on errors and failed
     * requests.
     */
    interface ExplainContentReadyListener {
        fun onContentReady(hasContent: Boolean)
    }

}
