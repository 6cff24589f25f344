/*
 * Runs word and book look-ups against a remote search service and hands the results either to a
 * caller's callback or to a dialog this object shows. sdkInit must run first: it reads the app's
 * package name and signature hash and builds the JD signer, and every http* method refuses to send
 * a request until that has succeeded. Each request builds a URL with getRequestUrl and signed
 * headers with getHeaderMap from the same arguments, then runs on DataService.launch. The response
 * is reshaped by jsonToData into a WordSearchContentInfoBean; any exception goes through
 * failureLogic, which turns it into a code and a message.
 */
package com.drarovex.sdk.search

import android.app.Activity
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.drarovex.auth.JD
import com.drarovex.sdk.bean.WordSearchContentBean
import com.drarovex.sdk.bean.WordSearchContentInfoBean
import com.drarovex.sdk.network.ApiPaths
import com.drarovex.sdk.network.DataService
import com.drarovex.sdk.network.JuDianOpenApiErrorCode
import com.drarovex.sdk.search.dialog.WordSearchDialog
import com.drarovex.sdk.utils.CommonUtils
import com.drarovex.sdk.utils.DeviceIdUtils
import com.drarovex.sdk.utils.SystemManager
import java.io.EOFException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import java.util.HashMap
import java.util.Locale
import javax.net.ssl.SSLHandshakeException
import retrofit2.HttpException

/**
 * A single shared object with one dialog. Each search takes the callback set by its caller when it
 * starts, so a second call made before the first answers does not take over the first's answer.
 */
object JuDianSearchManager {
    /**
     * Becomes true only in sdkTextSearchDialog and is never set back to false here; together with
     * a null callback it decides whether results go to mWordSearchDialog.
     */
    private var isShowDialog: Boolean = false
    var searchStartTime = 0L
    private var jd: JD? = null
    /**
     * Read when a request starts, and the http* methods keep that value in a local, so replacing
     * this field later does not redirect a request that is already running.
     */
    var mWordSearchCallback: WordSearchInfoCallback? = null
    var mContentBean: WordSearchContentInfoBean? = null
    private var mTypefacePath: String? = null
    private val transparentDialogBackground = false
    private val mBackgroundColor: String? = null
    private var mTextColor: String? = null
    private var mTypeface: Typeface? = null
    /**
     * Holds an empty PackageInfo until sdkInit fills it; getHeaderMap reads its packageName for
     * the x-jd-apk-pkg header.
     */
    private var packageInfo = PackageInfo()
    /**
     * Every http* method checks this flag before sending; while it is false they report an auth
     * error to the callback and send nothing.
     */
    private var initComplete = false
    private var md5Str = ""

    fun sdkInit(mToken: String, context: Context) {
        // An empty token stops setup here, before any field changes, so initComplete keeps its
        // earlier value.
        if (mToken.isEmpty()) {
            Log.e("JuDianOpenApi", "请检查token是否正确")
            return
        }
        try {
            val packageManager = context.packageManager
            // GET_SIGNATURES asks PackageManager to fill packageInfo.signatures, which the next
            // step reads.
            packageInfo = packageManager.getPackageInfo(
                context.packageName,
                PackageManager.GET_SIGNATURES
            )
            // If reading the signature throws, the error is only logged; md5Str keeps its earlier
            // value and setup goes on to build the signer.
            md5Str = CommonUtils.getSignValidString(packageInfo.signatures!![0].toByteArray())
                .toString()
        } catch (e: Exception) {
            Log.e("JuDianOpenApi", "获取应用签名异常$e")
        }

        try {
            // The device id passed here becomes the signer's distinctId, which getHeaderMap sends
            // as x-jd-distinct-id.
            jd = JD(mToken, "search", DeviceIdUtils().getDeviceId(context))
            Log.i("JuDianOpenApi", "聚典查词SDK初始化成功")
            initComplete = true
        } catch (e: Exception) {
            initComplete = false
            Log.e("JuDianOpenApi", "聚典查词SDK初始化失败", e)
        }
    }

    /**
     * 根据文字查询
     * @param text 语句（词/短语/句子/文章段落)
     */
    fun sdkTextSearchDialog(
        activity: Activity, text: String?, offsetY: Int,
        maxHeight: Int,
    ) {
        // isShowDialog is set once mWordSearchDialog holds this dialog and before the request
        // starts, so both the success path and failureLogic also route results to the dialog, and
        // an earlier look-up that answers meanwhile never meets an unassigned dialog. The callback
        // is cleared so a callback left from an earlier call is not fired. A null text throws at
        // text!!. The request starts once the dialog is shown, so an answer that comes back at
        // once reaches this dialog and not an earlier one.
        mWordSearchCallback = null

        val message = "数据加载中"
        mWordSearchDialog =
            WordSearchDialog(
                activity, text!!, message, mBackgroundColor,
                mTextColor, transparentDialogBackground
            )
        isShowDialog = true
        mWordSearchDialog.positionBelow(offsetY, maxHeight)
        mWordSearchDialog.show(activity.fragmentManager, "word_search_dialog")
        // An empty modules string makes getRequestUrl add no extra query parameters to the content
        // URL.
        httpSearchWord(text, "")
    }

    /**
     * 根据文字查询
     * @param text 语句（词/短语/句子/文章段落)
     * @param callback 查词结果回调接口
     */
    fun sdkGetWordInfoByModules(
        text: String, callback: WordSearchInfoCallback, modules: String,
    ) {
        // The start time is stamped here, before the request, so a caller can measure elapsed time
        // once the callback fires.
        searchStartTime = System.currentTimeMillis()
        mWordSearchCallback = callback
        httpSearchWord(text, modules)
    }

    /**
     * 查询所有结构化模块
     */
    fun sdkGetStructType(text: String, callback: WordSearchInfoCallback) {
        mWordSearchCallback = callback
        // Passes empty params; the qualitative branch of getRequestUrl ignores params anyway.
        httpSearchType(text, SearchType().qualitative(), "")
    }

    /**
     * 查询所有书籍
     */
    fun sdkGetBooks(callback: WordSearchInfoCallback) {
        mWordSearchCallback = callback
        searchStartTime = System.currentTimeMillis()
        httpBooks()
    }

    /**
     * 根据文字及书籍代码查询
     * @param text 语句（词/短语/句子/文章段落)
     * @param callback 查词结果回调接口
     * @param bookIds 书籍id，多套书籍使用 ","做分割
     */
    fun sdkGetWordByBook(
        text: String, callback: WordSearchInfoCallback,
        bookIds: String,
    ) {
        mWordSearchCallback = callback
        searchStartTime = System.currentTimeMillis()
        httpSearchByBook(text, bookIds)
    }

    fun sdkGetWordSearchType(
        text: String,
        callback: WordSearchInfoCallback,
        type: String,
        params: String,
    ) {
        mWordSearchCallback = callback
        // Any type that matches none of the names below keeps this default, so the book-explain
        // endpoint is used.
        var searchType = SearchType().bookExplain()
        // Both sides are lowercased with the same locale, so the match ignores case: "Epoch"
        // becomes "epoch" and selects SearchType().epoch().
        val type = type.lowercase(Locale.getDefault())
        if (type == "WORDS".lowercase(Locale.getDefault())) {
            searchType = SearchType().bookExplain()
        } else if (type == "EPOCH".lowercase(Locale.getDefault())) {
            searchType = SearchType().epoch()
        } else if (type == "PLACE_NAME".lowercase(Locale.getDefault())) {
            searchType = SearchType().placeName()
        } else if (type == "ENGLISH".lowercase(Locale.getDefault())) {
            searchType = SearchType().english()
        } else if (type == "CHINESE_ENGLISH".lowercase(Locale.getDefault())) {
            searchType = SearchType().chineseEnglish()
        } else if (type == "BASIC".lowercase(Locale.getDefault())) {
            searchType = SearchType().basic()
        }
        // params go to getRequestUrl, which appends them under the parameter name of the chosen
        // branch, usually the book-id one.
        httpSearchType(text, searchType, params)
    }

    /**
     * Maps a request exception to a code and a message. The callback is tried first, and the
     * dialog is used only when there is no callback.
     */
    private fun failureLogic(e: Throwable, callback: WordSearchInfoCallback?) {
        val message: String
        val code: Int
        when (e) {
            is HttpException -> {
                // HTTP 429 gets a fixed message; for any other HTTP status the message is the
                // response's error body, and the HTTP status itself becomes the code.
                if (e.code() == 429) {
                    message = "请求过于频繁"
                } else {
                    val response = e.response()
                    message = if (response != null) response.errorBody()?.string()!! else ""
                }
                code = e.code()
            }
            is SocketTimeoutException -> {
                message = "请求超时"
                code = JuDianOpenApiErrorCode().ERROR_API_REQUEST_TIMEOUT
            }
            is UnknownHostException -> {
                message = "网络异常"
                code = JuDianOpenApiErrorCode().ERROR_NET
            }
            is ConnectException -> {
                message = "网络异常"
                code = JuDianOpenApiErrorCode().ERROR_NET
            }
            is SSLHandshakeException -> {
                message = "请检查设备时间设置是否正确"
                code = JuDianOpenApiErrorCode().ERROR_SSL_HANDSHAKE
            }
            is EOFException -> {
                message = "未找到相关数据"
                // An EOFException is treated as an empty result and uses code 0, not one of the
                // JuDianOpenApiErrorCode values.
                code = 0
            }
            else -> {
                e.printStackTrace()
                message = "其他错误:$e"
                code = JuDianOpenApiErrorCode().ERROR_OTHER
            }
        }

        Log.e("JuDianOpenApi", " $code $message")
        // Only the callback captured when the request started is passed in here, not the current
        // value of mWordSearchCallback.
        callback?.onFailed(code, message)
        // isShowDialog is set only by sdkTextSearchDialog, after it assigns mWordSearchDialog.
        if (callback == null && isShowDialog) {
            mWordSearchDialog.showError(code, message)
        }
        return
    }

    /**
     * Builds the request headers. The signature covers the same GET URL that getRequestUrl returns
     * for these arguments, so callers must pass the same text, searchType and params to both.
     */
    private fun getHeaderMap(text: String, searchType: Int, params: String): Map<String, String> {
        // The date is taken once and goes into both the signed headers and the sent x-jd-date
        // header, so the two always match.
        val date = CommonUtils.getDateToUTCString("yyyyMMdd'T'HHmmss'Z'")
        val packageName = packageInfo.packageName
        val apkPkg = packageName.trim()
        val headMap = HashMap<String, String>()
        var authorization = ""
        try {
            val headers = HashMap<String, String>()
            headers["host"] = ApiPaths.BASE_URL
            headers["x-jd-date"] = date
            headers["x-jd-apk-pkg"] = apkPkg
            headers["x-jd-apk-md5"] = md5Str
            // If the signer is missing or signing throws, the exception is printed and
            // authorization stays an empty string; the request is still built.
            authorization = jd!!.generateAuthorization(
                "GET", getRequestUrl(text, searchType, params), null, date, headers
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        headMap["authorization"] = authorization
        headMap["x-jd-apk-pkg"] = apkPkg
        headMap["x-jd-date"] = date
        headMap["x-jd-version"] = "3"
        // The distinct-id header is added only when sdkInit created the signer; otherwise just an
        // error is logged.
        if (jd != null) {
            val distinctId = jd!!.distinctId
            headMap["x-jd-distinct-id"] = distinctId
        } else {
            Log.e("JuDianOpenApi", "初始化失败，请检查初始化方法传值是否正确")
        }
        // x-jd-device and x-jd-version are sent but are not part of the signed header set above.
        headMap["x-jd-device"] = SystemManager.getUserDevice()
        try {
            headMap["x-jd-apk-md5"] = md5Str
        } catch (e: Exception) {
            Log.e("JuDianOpenApi", "缺少apk签名")
        }
        return headMap
    }

    /**
     * Picks the endpoint for searchType and appends the query. Only the text is URL-encoded; the
     * comma-separated params are added as they are.
     */
    private fun getRequestUrl(text: String, searchType: Int, params: String): String {
        var textStr = ""
        try {
            // If encoding throws, textStr stays empty and the URL is built with an empty q value.
            textStr = URLEncoder.encode(text, "utf-8")
        } catch (e: Exception) {
        }

        var strUrl = ""
        // SearchType values are compared one branch at a time; a value that matches no branch
        // leaves the URL empty.
        if (searchType == SearchType().content()) {
            val map = HashMap<String, String>()
            map["q"] = text
            strUrl = "${ApiPaths.BASE_URL}/sdk/search/content?q=$textStr&fontIn=body&maxSize=100"
            if (params.trim().isNotEmpty()) {
                strUrl += multipleParams(params, ParamType().fieldsParam())
            }
        } else if (searchType == SearchType().bookExplain()) {
            strUrl = "${ApiPaths.BASE_URL}/sdk/search/book/explain?q=$textStr&fontIn=body&maxSize=100"
            if (params.trim().isNotEmpty()) {
                strUrl += multipleParams(params, ParamType().bookIdParam())
            }
        } else if (searchType == SearchType().bookList()) {
            // The book list takes no query, so text and params are ignored here.
            strUrl = "${ApiPaths.BASE_URL}/sdk/search/client"
        } else if (searchType == SearchType().english()) {
            strUrl =
                "${ApiPaths.BASE_URL}/sdk/search/book/explain/english?q=$textStr&fontIn=body&maxSize=100"
            if (params.trim().isNotEmpty()) {
                strUrl += multipleParams(params, ParamType().bookIdParam())
            }
        } else if (searchType == SearchType().chineseEnglish()) {
            strUrl =
                "${ApiPaths.BASE_URL}/sdk/search/book/explain/chinese_english?q=$textStr&fontIn=body&maxSize=100"
            if (params.trim().isNotEmpty()) {
                strUrl += multipleParams(params, ParamType().bookIdParam())
            }
        } else if (searchType == SearchType().placeName()) {
            strUrl = "${ApiPaths.BASE_URL}/sdk/search/ancient_modern_place_name/basic?q=$textStr&fontIn=body"
            if (params.trim().isNotEmpty()) {
                strUrl += multipleParams(params, ParamType().bookIdParam())
            }
        } else if (searchType == SearchType().epoch()) {
            strUrl = "${ApiPaths.BASE_URL}/sdk/search/epoch/conversion?q=$textStr"
            if (params.trim().isNotEmpty()) {
                strUrl += multipleParams(params, ParamType().bookIdParam())
            }
        } else if (searchType == SearchType().basic()) {
            strUrl = "${ApiPaths.BASE_URL}/sdk/search/word/basic?q=$textStr"
            if (params.trim().isNotEmpty()) {
                // For basic look-ups, params become stroke-filter parameters; for example "3,5"
                // adds one stroke-filter parameter with value 3 and another with value 5.
                strUrl += multipleParams(params, ParamType().strokeFilterParam())
            }
        } else if (searchType == SearchType().qualitative()) {
            strUrl = "${ApiPaths.BASE_URL}/sdk/search/qualitative?q=$textStr"
        }
        return strUrl
    }

    /**
     * Each call answers into its own bean and to the callback it started with, so a later call
     * neither takes over an earlier answer nor empties its bean. mContentBean is the newest bean.
     */
    private fun httpSearchWord(paramText: String, modules: String) {
        val bean = WordSearchContentInfoBean()
        mContentBean = bean
        val callback = mWordSearchCallback
        // The dialog is captured only when there is no callback and a dialog has been shown, so
        // callback searches never update the dialog.
        val dialog = if (callback == null && isShowDialog) mWordSearchDialog else null
        if (!initComplete) {
            callback?.onFailed(
                JuDianOpenApiErrorCode().ERROR_AUTH,
                "权限不正确，请检查SDK TOKEN是否正确"
            )
            return
        }
        // 获取XHeaderMap
        val mBookIdHeaderMap = getHeaderMap(paramText, SearchType().content(), modules)
        val url = getRequestUrl(paramText, SearchType().content(), modules)
        // The first lambda runs the request; the second gets any exception it throws.
        DataService.launch({
            // 发起请求
            DataService.getSearchContent2(url, mBookIdHeaderMap)?.let {
                // 组成返回结果
                bean.let { it1 ->
                    it1.code = 200
                    it1.body = jsonToData(
                        Gson().toJsonTree(it).asJsonObject.toString(),
                        SearchType().content()
                    )
                }
            }
            // If the service returns null, body stays null and neither onSuccess nor failureLogic
            // is called.
            bean.body?.also {
                it.let {
                    callback?.onSuccess(bean)
                    if (dialog != null) {
                        dialog.bindContent(bean, 0)
                    }
                }
            }
        }, {
            // An error is reported if this is a callback search, or if the dialog that started it
            // is still the current one; an error for a dialog that has since been replaced is
            // dropped.
            if (dialog == null || dialog === mWordSearchDialog) this.failureLogic(it, callback)
        })
    }

    /**
     * Searches the given comma-separated book ids through the book-explain endpoint. The dialog
     * check is done when the answer arrives, not when the request starts.
     */
    private fun httpSearchByBook(paramText: String, bookIds: String) {
        val bean = WordSearchContentInfoBean()
        mContentBean = bean
        val callback = mWordSearchCallback
        if (!initComplete) {
            callback?.onFailed(
                JuDianOpenApiErrorCode().ERROR_AUTH,
                "权限不正确，请检查SDK TOKEN是否正确"
            )
            return
        }
        // 获取XHeaderMap
        val mBookIdHeaderMap = getHeaderMap(paramText, SearchType().bookExplain(), bookIds)
        val url = getRequestUrl(paramText, SearchType().bookExplain(), bookIds)
        DataService.launch({
            // 发起请求
            DataService.getWordByBook2(url, mBookIdHeaderMap)?.let {
                // 组成返回结果
                bean.let { it1 ->
                    it1.code = 200
                    it1.body = jsonToData(
                        Gson().toJsonTree(it).asJsonObject.toString(),
                        SearchType().bookExplain()
                    )
                }
            }
            bean.body?.also {
                it.let {
                    callback?.onSuccess(bean)
                    // This reads isShowDialog and mWordSearchDialog when the answer arrives, so a
                    // dialog shown after the request started can receive it.
                    if (callback == null && isShowDialog) {
                        mWordSearchDialog?.bindContent(bean, 0)
                    }
                }
            }
        }, {
            this.failureLogic(it, callback)
        })
    }

    /**
     * Serves sdkGetStructType and sdkGetWordSearchType. Results go only to the captured callback,
     * never to the dialog.
     */
    private fun httpSearchType(paramText: String, searchType: Int, params: String) {
        val bean = WordSearchContentInfoBean()
        mContentBean = bean
        val callback = mWordSearchCallback
        if (!initComplete) {
            callback?.onFailed(
                JuDianOpenApiErrorCode().ERROR_AUTH,
                "权限不正确，请检查SDK TOKEN是否正确"
            )
            return
        }
        // 获取XHeaderMap
        val headerMap = getHeaderMap(paramText, searchType, params)
        val url = getRequestUrl(paramText, searchType, params)
        DataService.launch({
            // 发起请求
            DataService.getWord2(url, headerMap)?.let {
                // 组成返回结果
                bean.let { it1 ->
                    it1.code = 200
                    // For epoch, basic and qualitative the response is serialised as it is; the
                    // other types call asJsonObject, which in Gson throws when the response is not
                    // a JSON object.
                    if(searchType == SearchType().epoch() || searchType == SearchType().basic() || searchType == SearchType().qualitative()){
                        it1.body = jsonToData(Gson().toJsonTree(it).toString(), searchType)
                    }else{
                        it1.body = jsonToData(Gson().toJsonTree(it).asJsonObject.toString(), searchType)
                    }
                }
            }
            bean.body?.also {
                it.let {
                    callback?.onSuccess(bean)
                }
            }
        }, {
            this.failureLogic(it, callback)
        })
    }

    /**
     * Fetches the client's book list, signed with empty text and params.
     */
    private fun httpBooks() {
        val bean = WordSearchContentInfoBean()
        mContentBean = bean
        val callback = mWordSearchCallback
        if (!initComplete) {
            callback?.onFailed(
                JuDianOpenApiErrorCode().ERROR_AUTH,
                "权限不正确，请检查SDK TOKEN是否正确"
            )
            return
        }
        // 获取XHeaderMap
        val mBooksHeaderMap = getHeaderMap("", SearchType().bookList(), "")
        DataService.launch({
            // 发起请求
            DataService.getBookList2(mBooksHeaderMap)?.let {
                // 组成返回结果
                bean.let { it1 ->
                    it1.code = 200
                    // The list response is stored through its toString and does not pass through
                    // jsonToData.
                    it1.body = it.toString()
                }
            }
            bean.body?.also {
                it.let { callback?.onSuccess(bean) }
            }
        }, {
            this.failureLogic(it, callback)
        })
    }

    /**
     * 数据重组
     */
    private fun jsonToData(jsonStr: String, type: Int): String {
        // Epoch, basic and qualitative responses are wrapped as raw JSON in a new bean's data and
        // returned through the bean's toString. Other types are parsed into WordSearchContentBean,
        // given a not-found message when data is null, and serialised again with Gson.
        val wordSearchContentBean = WordSearchContentBean()
        if(type == SearchType().epoch() || type == SearchType().basic() || type == SearchType().qualitative()){
            wordSearchContentBean.data = jsonStr
            if (wordSearchContentBean.data == null) {
                wordSearchContentBean.message = "未找到相关数据"
            }
            return wordSearchContentBean.toString()
        }else{
            val gson = Gson()
            val data: WordSearchContentBean =
                gson.fromJson(jsonStr, WordSearchContentBean().javaClass)
            if (data.data == null) {
                data.message = "未找到相关数据"
            }
            // When the response names a font id, ttf and woff download URLs built from BASE_URL
            // are set; a null or empty id leaves the font fields as they came.
            data.font?.let {
                val id = it.id
                if (id != null && id.isNotEmpty()) {
                    it.ttf = "${ApiPaths.BASE_URL}/font/$id.ttf?v=2"
                    it.woff = "${ApiPaths.BASE_URL}/font/$id.woff?v=2"
                }
            }
            return Gson().toJson(data)
        }
    }

    /**
     * Splits params on commas and adds one query pair per piece. For example "12,34" with name p
     * gives "&p=12&p=34"; an empty piece still adds "&p=".
     */
    private fun multipleParams(params: String, paramTypeStr: String): String {
        var bookIdStr = ""
        val split = params.split(",")
        for (i in split) {
            bookIdStr += "&$paramTypeStr=$i"
        }
        return bookIdStr
    }

    /**
     * Builds a string the same way as multipleParams, one "&name=value" pair per comma-separated
     * piece.
     */
    private fun multipleModules(modules: String, paramTypeStr: String): String {
        var modulesStr = ""
        val split = modules.split(",")
        for (i in split) {
            modulesStr += "&$paramTypeStr=$i"
        }
        return modulesStr
    }

    val textTypeface: Typeface?
        get() {
            // The typeface is rebuilt from mTypefacePath only when one already exists and the path
            // is not empty; in that case every read loads the file again.
            if (mTypeface != null && !TextUtils.isEmpty(mTypefacePath)) {
                mTypeface = Typeface.createFromFile(mTypefacePath)
            }
            return mTypeface
        }

    val textTypefacePath: String?
        get() = mTypefacePath


    /**
     * Reading this before sdkTextSearchDialog assigns it throws
     * UninitializedPropertyAccessException; the code that reads it first checks isShowDialog,
     * which is set only after the assignment.
     */
    private lateinit var mWordSearchDialog: WordSearchDialog




}
