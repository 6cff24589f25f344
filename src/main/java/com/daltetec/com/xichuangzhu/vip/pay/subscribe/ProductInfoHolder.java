/*
 * Plain holder pairing a Huawei ProductInfo with a validity flag and count.
 */
package com.daltetec.com.xichuangzhu.vip.pay.subscribe;

import com.huawei.hms.iap.entity.ProductInfo;

class ProductInfoHolder {
    ProductInfo productInfo;
    public boolean isValid;
    public int count;
}
