/*
 * Plain mutable holder for one VIP icon entry: an integer kind plus a string resource id, tier and
 * title, with a no-argument constructor, getters and setters, and no validation or derived values.
 */
package com.daltetec.com.xichuangzhu.model;

public class VipIcon {

    public VipIcon() {
    }

    private int kind;
    private String resId;
    private String tier;
    private String title;

    public int getKind() {
        return kind;
    }

    public String getResId() {
        return resId;
    }

    public String getTier() {
        return tier;
    }

    public String getTitle() {
        return title;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
