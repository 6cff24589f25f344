/*
 * Builds a validated, immutable ad entry from an untyped cloud response map. fromMap returns null
 * unless objectId, pic and product.productId are non-empty strings and position is a number, so
 * callers drop bad entries by checking for null. The raw product map is kept and turned into a
 * VipProductInfo only on demand.
 */
package com.daltetec.com.xichuangzhu.membership;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.model.VipProductInfo;

import java.util.Map;

public final class MembershipAdItem {
    public final String objectId;
    public final String pic;
    public final int position;
    /**
     * The product sub-map as received; fromMap guarantees it holds a non-empty productId.
     */
    public final Map<String, Object> productMap;

    private MembershipAdItem(String objectId, String pic, int position, Map<String, Object> productMap) {
        this.objectId = objectId;
        this.pic = pic;
        this.position = position;
        this.productMap = productMap;
    }

    public static MembershipAdItem fromMap(Map map) {
        if (map == null) {
            return null;
        }
        Object objectId = map.get("objectId");
        if (!(objectId instanceof String) || TextUtils.isEmpty((String) objectId)) {
            return null;
        }
        Object pic = map.get("pic");
        if (!(pic instanceof String) || TextUtils.isEmpty((String) pic)) {
            return null;
        }
        // Any Number is accepted and then truncated by intValue, so 1.7 becomes position 1.
        Object position = map.get("position");
        if (!(position instanceof Number)) {
            return null;
        }
        Object rawProduct = map.get("product");
        if (!(rawProduct instanceof Map)) {
            return null;
        }
        Map product = (Map) rawProduct;
        Object productId = product.get("productId");
        if (!(productId instanceof String) || TextUtils.isEmpty((String) productId)) {
            return null;
        }
        return new MembershipAdItem(
                (String) objectId,
                (String) pic,
                ((Number) position).intValue(),
                product
        );
    }

    /**
     * The conversion runs again on every call; the banner calls this on each tap.
     */
    public VipProductInfo toProduct() {
        return VipProductInfo.fromMembershipMap(productMap);
    }
}
