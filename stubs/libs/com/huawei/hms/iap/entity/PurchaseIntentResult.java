// Stand-in for Huawei HMS IAP (not served here): never produced: no purchase can start here.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

public class PurchaseIntentResult {
    public Status getStatus() {
        return Status.SUCCESS;
    }
}
