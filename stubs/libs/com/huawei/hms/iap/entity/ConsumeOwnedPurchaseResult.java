// Stand-in for Huawei HMS IAP (not served here): never produced: nothing is owned.
package com.huawei.hms.iap.entity;

public class ConsumeOwnedPurchaseResult {
}
