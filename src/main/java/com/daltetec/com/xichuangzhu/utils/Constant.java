/*
 * Holds app-wide constants: request codes, intent action strings, a font asset path and image
 * URLs. It also holds mutable static fields that screens read and write as shared process-wide
 * flags and values.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.graphics.Typeface;

public class Constant {

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final int REQ_CODE_CHANGE_PHONE = 5711;
    public static final int REQ_CODE_CHANGE_PASWD = 5712;


    public static final int REQ_CODE_POST_COMMENT = 211;
    public static final int REQ_CODE_REPLY_COMMENT = 212;

    public static final int REQ_CODE_ORI_UPDATE = 27;

    // 注册、绑定手机、修改密码的参数
    public static final String INTENT_ACTION_REGISTER = "REGISTER_APP";
    public static final String INTENT_ACTION_BINDPHONE = "BIND_PHONE_NUM";
    public static final String INTENT_ACTION_CHGPHONE = "CHANGE_PHONE_NUM";
    public static final String INTENT_ACTION_RESTPASW = "RESET_PASSWORD";

    public static final String HUAWENFANGSONG = "fonts/wyue.otf";
    public static final String LOGO = "http://cdn.example/logo.png";
    public static final String DEFAULT_AVATAR_URL = "http://static.example/c3b740afe0edc90abe7e.png";

    /**
     * These static fields start at false, an empty string, null or zero each time the process
     * starts, and keep their last assigned value until the process ends.
     */
    public static boolean hasEditQuote = false;
    public static boolean hasDayChannel = false;
    public static boolean hasSelectChannel = false;
    public static String staticPostID = "";
    public static boolean hasReward = false;
    public static boolean hasAddCouplet = false;
    public static final int REQ_CODE_ADD_ERRATA = 542;
    public static final int REQ_CODE_ADD_RECMD = 541;
    public static String followedUser = "";
    /**
     * Stays null until some caller assigns a Typeface, so readers must handle null.
     */
    public static Typeface poetryTypeFace = null;
    public static int poetryTypeFaceNum = 0;
    // 喜马拉雅
    public static boolean xmlyHasPaid = false;
    public static String xtAlbumID = "";

    /** Set when a book was bought in this run, so book screens reload their state. */
    public static boolean hasBuyBook = false;
}
