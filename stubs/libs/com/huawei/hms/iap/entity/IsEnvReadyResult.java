// Stand-in for Huawei HMS IAP (not served here): the result of isEnvReady.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    private String carrierId;

    public String getCarrierId() {
        return carrierId;
    }
}
