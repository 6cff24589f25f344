// Stand-in for Huawei HMS HUAWEI ID (not served here): a signed-in HUAWEI ID (never produced here).
package com.huawei.hms.support.hwid.result;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHuaweiId {
    private String authorizationCode;

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("serverAuthCode", authorizationCode);
        return o;
    }
}
