/*
 * Builds parameter maps for library work searches and sends them through CloudApi.callFunction.
 * params fills keyword, tr, page and perPage along with an uncached flag and a client tag. search
 * sets those two entries again on whatever map it is given, or a new one if it is null, before
 * making the call.
 */
package com.daltetec.com.xichuangzhu.search;

import cn.leancloud.callback.FunctionCallback;

import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public final class LibraryWorkSearchRpc {

    private LibraryWorkSearchRpc() {
    }

    public static Map<String, Object> params(String query, int tr, int page, int perPage) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", query);
        params.put("tr", tr);
        params.put("page", page);
        params.put("perPage", perPage);
        params.put("cache", Boolean.FALSE);
        params.put("client", "ios");
        return params;
    }

    public static void search(String functionName, Map<String, Object> params, FunctionCallback<?> callback) {
        // A non-null map is changed in place, so the caller's map also gets the two added entries.
        Map<String, Object> out = params == null ? new HashMap<String, Object>() : params;
        // Every call asks for uncached results and carries the client tag.
        out.put("cache", Boolean.FALSE);
        out.put("client", "ios");
        CloudApi.callFunction(functionName, out, callback);
    }
}
