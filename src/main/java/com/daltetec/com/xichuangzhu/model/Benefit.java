/*
 * Plain Java holder for one benefit entry: an int kind, an imgUrl and a DarkUrl, a market URL and
 * a title, with only getters and setters.
 */
package com.daltetec.com.xichuangzhu.model;

public class Benefit {

    private int kind;
    private String imgUrl;
    /**
     * The field name is capitalized; getDarkUrl and setDarkUrl are its accessors, so any mapping
     * by field name must use "DarkUrl".
     */
    private String DarkUrl;
    private String marketUrl;
    private String title;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMarketUrl() {
        return marketUrl;
    }

    public int getKind() {
        return kind;
    }

    public String getDarkUrl() {
        return DarkUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setDarkUrl(String darkUrl) {
        DarkUrl = darkUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setMarketUrl(String marketUrl) {
        this.marketUrl = marketUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
