// Stand-in for Huawei HMS account kit (not served here): a signed-in account (never produced here).
package com.huawei.hms.support.account.result;

public class AuthAccount {
    private String authorizationCode;

    public String getAuthorizationCode() {
        return authorizationCode;
    }
}
