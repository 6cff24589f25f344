/*
 * Holds a request parsed from a wearable's JSON message: the url, optional params, and
 * requestType, which decides between a file download and an HTTP call.
 */
package com.daltetec.com.xichuangzhu.wear;

import java.util.HashMap;

public class WearModel {
    public String url;
    public HashMap<String, String> params;
    public String requestType;

    public boolean isFile() {
        // Comparing case-insensitively against the literal means a null requestType simply returns
        // false.
        return "FIlE".equalsIgnoreCase(requestType);
    }

    @Override
    public String toString() {
        return "WearModel{" +
                "url='" + url + '\'' +
                ", params=" + params +
                ", requestType='" + requestType + '\'' +
                '}';
    }
}
