// Stand-in for Huawei HMS IAP (not served here): the products found (none).
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

public class ProductInfoResult {
    private final List<ProductInfo> productInfoList = new ArrayList<>();

    public List<ProductInfo> getProductInfoList() {
        return productInfoList;
    }

    public Status getStatus() {
        return Status.SUCCESS;
    }
}
