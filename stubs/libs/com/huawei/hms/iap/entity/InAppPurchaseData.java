// Stand-in for Huawei HMS IAP (not served here): reads the purchase JSON of the store.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final String productId;
    private final String purchaseToken;
    private final String developerPayload;
    private final int purchaseState;
    private final int consumptionState;
    private final String subscriptionId;
    private final boolean subIsvalid;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        purchaseToken = o.optString("purchaseToken");
        developerPayload = o.optString("developerPayload");
        purchaseState = o.optInt("purchaseState", -1);
        consumptionState = o.optInt("consumptionState");
        subscriptionId = o.optString("subscriptionId");
        subIsvalid = o.optBoolean("subIsvalid");
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public int getConsumptionState() {
        return consumptionState;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public boolean isSubValid() {
        return subIsvalid;
    }
}
