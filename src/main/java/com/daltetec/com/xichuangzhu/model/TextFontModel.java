/*
 * Mutable holder for one font choice: its display name, font and file URLs, size, numeric type and
 * source codes, plus flags for loaded, checked and VIP state and a free-form tag. The full
 * constructor sets every descriptive field, while the short one sets only type, name and load
 * state. Nothing here validates values or derives one field from another, so callers must keep the
 * URLs and isLoad consistent with each other.
 */
package com.daltetec.com.xichuangzhu.model;

public class TextFontModel {
    private String fontUrl;
    private String fontName;
    private int fontSize;
    private int type;
    private int fontSrc;
    private String fileUrl;
    /**
     * Both constructors assign isLoad from their argument, so this true initializer is always
     * replaced at construction.
     */
    private boolean isLoad = true;
    private boolean isChecked = false;
    private boolean isVip = false;
    private String tag;

    public TextFontModel(int type, String fontName, String fontUrl, int fontSize, String fileUrl, int fontSrc, boolean isLoad) {
        this.type = type;
        this.fontName = fontName;
        this.fontUrl = fontUrl;
        this.fontSize = fontSize;
        this.fileUrl = fileUrl;
        this.fontSrc = fontSrc;
        this.isLoad = isLoad;
    }

    /**
     * Leaves fontUrl, fileUrl and tag null and fontSize and fontSrc 0, so code reading those
     * fields from an instance built this way must handle null and zero.
     */
    public TextFontModel(int type, String fontName, boolean isLoad) {
        this.type = type;
        this.fontName = fontName;
        this.isLoad = isLoad;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setLoad(boolean load) {
        isLoad = load;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getFontSrc() {
        return fontSrc;
    }

    public void setFontSrc(int fontSrc) {
        this.fontSrc = fontSrc;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
