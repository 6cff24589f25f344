package com.daltetec.com.xichuangzhu.model;

/**
 * Whether a membership of the given months can be bought on top of the current one, at which
 * price, and the server's message when it cannot.
 */
public class VipGapInfo {
    public int months;
    public boolean canCharge;
    public String message;
    public int price;

    @Override
    public String toString() {
        return "VipGapInfo{months=" + months + ", canCharge=" + canCharge + ", message=" + message + ", price=" + price + "}";
    }
}
