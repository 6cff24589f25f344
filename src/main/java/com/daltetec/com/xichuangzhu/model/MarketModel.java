/*
 * A plain holder for an image link, a target link and a title.
 */
package com.daltetec.com.xichuangzhu.model;

public class MarketModel {
    public String imageUrl;
    public String url;
    public String title;
}
