/*
 * Network contract: posting a JSON body to a URL with an optional SSL factory, checking
 * connectivity against an OfflineMode, and checking for server blocking.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import javax.net.ssl.SSLSocketFactory
import okhttp3.Response
import org.json.JSONObject

internal interface IRemoteService {
    fun performRequest(url: String, data: JSONObject, ssl: SSLSocketFactory?): Response?

    fun isOnline(context: Context, offlineMode: OfflineMode?): Boolean
    fun checkIsAnalyticsServerBlocked()
}
