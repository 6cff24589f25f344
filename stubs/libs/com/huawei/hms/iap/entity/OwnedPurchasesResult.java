// Stand-in for Huawei HMS IAP (not served here): the purchases owned: none.
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList = new ArrayList<>();
    private final List<String> inAppSignature = new ArrayList<>();

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    public List<String> getInAppSignature() {
        return inAppSignature;
    }

    /**
     * This value is fixed here, unlike the library, which returns the algorithm the store reports.
     */
    public String getSignatureAlgorithm() {
        return "SHA256WithRSA/PSS";
    }

    public String getContinuationToken() {
        return null;
    }
}
