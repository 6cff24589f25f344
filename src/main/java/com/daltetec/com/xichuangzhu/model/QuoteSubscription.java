/*
 * Represents a subscribable quote filter with a display name and a tag string saying which kind it
 * is: author, dynasty, theme, genre, anthology or category, some of them also prefixed with
 * "action". The is* methods compare the tag against these constants. getName converts the stored
 * name to the script chosen by the application's text mode on each call. Three rounding flags
 * (top, bottom and whole) and the subscribed flag are plain mutable state that defaults to false.
 * The object is Serializable, so all its instance fields travel with it.
 */
package com.daltetec.com.xichuangzhu.model;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.io.IOException;
import java.io.Serializable;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class QuoteSubscription implements Serializable {
    /**
     * Tags are compared by exact equality, so a tag matches an is* check only if it equals one of
     * these strings or an "action" + constant combination.
     */
    public static  final String TAG_AUTHOR = "作者";
    public static  final String TAG_DYNASTY = "朝代";
    public static  final String TAG_ZHUTI = "主题";
    public static  final String TAG_TICAI = "体裁";
    public static  final String TAG_XUANJI = "选集";
    public static  final String TAG_KIND = "类别";

    /**
     * Used as a prefix: "action" + TAG_KIND gives "action类别", the tag that isKindAction matches.
     */
    public static  final String TAG_ACTION = "action";
    public static  final String TAG_TITLE = "title";
    public static  final String TAG_ALL = "all";

    public boolean isTopRound() {
        return topRound;
    }

    public void setTopRound(boolean topRound) {
        this.topRound = topRound;
    }

    /**
     * id stays null when the object is built with the two-argument constructor.
     */
    private String id;
    private String name;
    /**
     * desc and extras have no setter or constructor argument here, and toString is their only
     * reader in this class.
     */
    private String desc;
    private String tag;
    private boolean isSub;
    private String extras;
    private boolean topRound = false;

    public boolean isBottomRound() {
        return bottomRound;
    }

    public void setBottomRound(boolean bottomRound) {
        this.bottomRound = bottomRound;
    }

    private boolean bottomRound = false;

    public boolean isRound() {
        return isRound;
    }

    public void setRound(boolean round) {
        isRound = round;
    }

    private boolean isRound = false;

    public QuoteSubscription(String name, String tag){
        this.name = name;
        this.tag = tag;
    }

    public QuoteSubscription(String name, String tag ,String  id){
        this.name = name;
        this.tag = tag;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Text mode "2" converts to traditional and any other mode to simplified. If the converter
     * throws, the stored name is returned unchanged.
     */
    public String getName() {
        // Text mode is read on every call, so a mode change shows up the next time the name is
        // read, without rebuilding the object.
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().toTraditional(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                return ChineseConverter.getInstance().toSimplified(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return name;
    }

    public String getTag() {
        return tag;
    }

    public boolean isSubscribed() {
        return isSub;
    }

    /**
     * The constant is the receiver of equals, so a null tag returns false instead of throwing.
     */
    public boolean isAuthor(){
        return TAG_AUTHOR.equals(tag);
    }

    public boolean isDynasty(){
        return TAG_DYNASTY.equals(tag);
    }

    public boolean isKind(){
        return TAG_KIND.equals(tag);
    }

    public boolean isZhuTi(){
        return TAG_ZHUTI.equals(tag);
    }
    public boolean isXuanJi(){
        return TAG_XUANJI.equals(tag);
    }
    public boolean isTiCai(){
        return TAG_TICAI.equals(tag);
    }

    /**
     * There is no action variant for TAG_TICAI, so a tag of "action" + TAG_TICAI matches none of
     * the is* methods.
     */
    public boolean isKindAction(){
        return (TAG_ACTION+TAG_KIND).equals(tag);
    }

    public boolean isAuthorAction(){
        return (TAG_ACTION+ TAG_AUTHOR).equals(tag);
    }

    public boolean isDynastyAction(){
        return (TAG_ACTION+ TAG_DYNASTY).equals(tag);
    }

    public boolean isZhuTiAction(){
        return (TAG_ACTION+ TAG_ZHUTI).equals(tag);
    }
    public boolean isXuanJiAction(){
        return (TAG_ACTION+ TAG_XUANJI).equals(tag);
    }

    public void setSubscribed(boolean subscribed) {
        isSub = subscribed;
    }

    /**
     * Prints the raw stored name rather than getName's converted one, and leaves out the three
     * rounding flags.
     */
    @Override
    public String toString() {
        return "QuoteSubscription{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", desc='" + desc + '\'' +
                ", tag='" + tag + '\'' +
                ", isSub=" + isSub +
                ", extras='" + extras + '\'' +
                '}';
    }
}
