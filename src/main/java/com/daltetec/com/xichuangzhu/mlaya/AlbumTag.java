/*
 * AlbumTag gives typed access to the XTAlbumTag server class, exposing the tag name. It also holds
 * eleven fixed tag ID constants used to pick a drawable icon. getTagIconRes compares an ID string
 * against those constants and returns the matching drawable, falling back to xm_jingxuan for any
 * other ID.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.R;

@LCClassName("XTAlbumTag")
public class AlbumTag extends LCObject {
    /**
     * These must stay compile-time String constants because they are used as switch case labels;
     * editing one changes which ID gets which icon.
     */
    public static final String TAG_SHIGE_ID = "5b1b429dfb4ffe0031345778";
    public static final String TAG_YINYUE_ID = "5b1b42e0fe88c200367d108d";
    public static final String TAG_ERTONG_ID = "5b1b431d9f5454003d83356c";
    public static final String TAG_GUOXUE_ID = "5b1b441f67f356003191f352";
    public static final String TAG_WENXUE_ID = "5b1b4424a22b9d0034acff35";
    public static final String TAG_WENHUA_ID = "5b1b448e17d009005ba0272d";
    public static final String TAG_JIAOYU_ID = "5b1b46acd50eee0031e9af9d";
    public static final String TAG_FOXUE_ID = "5b1b45099f54540035fe9bd0";
    public static final String TAG_SHENGHUO_ID = "5b1b446ba22b9d0034ad012e";
    public static final String TAG_YUWEN_ID = "5b1a62df9f5454003b06faba";
    public static final String TAG_XIQU_ID = "5b1dde5917d009003b14b61f";

    public String getName(){
        return this.getString("name");
    }

    public AlbumTag(){}

    /**
     * The String switch matches with equals, so the ID must match exactly, including case. A null
     * id throws NullPointerException before any case is tried.
     */
    public static int getTagIconRes(String id) {
        int resId;
        switch (id) {
            case TAG_SHIGE_ID:
                resId = R.drawable.xm_shige;
                break;
            case TAG_YINYUE_ID:
                resId = R.drawable.xm_yinyue;
                break;
            case TAG_ERTONG_ID:
                resId = R.drawable.xm_ertong;
                break;
            case TAG_GUOXUE_ID:
                resId = R.drawable.xm_guoxue;
                break;
            case TAG_WENXUE_ID:
                resId = R.drawable.xm_wenxue;
                break;
            case TAG_WENHUA_ID:
                resId = R.drawable.xm_wenhua;
                break;
            case TAG_JIAOYU_ID:
                resId = R.drawable.xm_jiaoyu;
                break;
            case TAG_FOXUE_ID:
                resId = R.drawable.xm_foxue;
                break;
            case TAG_SHENGHUO_ID:
                resId = R.drawable.xm_shenghuo;
                break;
            case TAG_YUWEN_ID:
                resId = R.drawable.xm_yuwen;
                break;
            case TAG_XIQU_ID:
                resId = R.drawable.xm_xiqu;
                break;
            // Any ID not listed above, including an empty string, falls back to the xm_jingxuan
            // icon.
            default:
                resId = R.drawable.xm_jingxuan;
                break;

        }
        return resId;
    }
}
