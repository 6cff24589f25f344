package com.daltetec.com.xichuangzhu.search;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of the "searchAuthors" cloud function: the keyword (converted to simplified text when
 * needed) and tr, "1" when the keyword was converted from traditional text, else "0".
 */
public final class LibraryAuthorSearchRpc {

    private LibraryAuthorSearchRpc() {
    }

    public static Map<String, Object> params(String keyword, String tr) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("tr", tr);
        return params;
    }
}
