/*
 * Wraps a LeanCloud UserBook record that points to a book and holds a price and an optional expiry
 * date, from which the purchased and expired states are derived.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.util.Date;

@LCClassName("UserBook")
public class UserBook extends LCObject {

    public Book getBook() {
        return this.getLCObject("book");
    }

    public Date getExpiredAt() {
        return this.getDate("expiredAt");
    }

    public double getPrice() {
        return this.getDouble("price");
    }

    /**
     * A price above zero counts as purchased. Numbers are compared directly and other values are
     * parsed as text, so "12.5" counts as purchased while null, "0" or "free" do not.
     */
    public boolean isPurchased() {
        Object priceValue = this.get("price");
        if (priceValue == null) {
            return false;
        }
        if (priceValue instanceof Number) {
            return ((Number) priceValue).doubleValue() > 0;
        }
        try {
            return Double.parseDouble(String.valueOf(priceValue)) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private Date getExpiredDate() {
        return getExpiredAt();
    }

    /**
     * A missing expiry date means the book never expires; otherwise it counts as expired once the
     * current time is strictly after that date.
     */
    public boolean isExpired() {
        Date expiredDate = getExpiredDate();
        if (expiredDate == null) {
            return false;
        }
        return new Date().after(expiredDate);
    }
}
