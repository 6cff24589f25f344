/*
 * LeanCloud class "XTAlbumTag", which exposes a tag's name and maps known tag object ids to
 * drawable icons. The constants are the object ids of specific tags, and getTagIcon switches on
 * them.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.R;

@LCClassName("XTAlbumTag")
public class XTAlbumTag extends LCObject {
    /**
     * Fixed object ids compared in getTagIcon; an id must equal one of these exactly to get its
     * matching icon.
     */
    public static final String WENXUE = "5b1b4424a22b9d0034acff35";
    public static final String ERTONG = "5b1b431d9f5454003d83356c";
    public static final String SHIGE = "5b1b429dfb4ffe0031345778";
    public static final String YINYUE = "5b1b42e0fe88c200367d108d";
    public static final String GUOXUE = "5b1b441f67f356003191f352";
    public static final String JIAOYU = "5b1b46acd50eee0031e9af9d";
    public static final String FOXUE = "5b1b45099f54540035fe9bd0";
    public static final String SHENGHUO = "5b1b446ba22b9d0034ad012e";
    public static final String WENHUA = "5b1b448e17d009005ba0272d";
    public static final String XIQU = "5b1dde5917d009003b14b61f";
    public static final String YUWEN = "5b1a62df9f5454003b06faba";

    public String getName() {
        return getString("name");
    }

    /**
     * Matches the id against the constants by string equality, and any other id gets the as_dtl
     * drawable. tagId must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    public static int getTagIcon(String tagId){
        switch (tagId){
            case YUWEN:
                return R.drawable.as_yw;
            case XIQU:
                return R.drawable.as_xq;
            case SHIGE:
                return R.drawable.as_sg;
            case WENHUA:
                return R.drawable.as_wh;
            case ERTONG:
                return R.drawable.as_et;
            case YINYUE:
                return R.drawable.as_yy;
            case GUOXUE:
                return R.drawable.as_gx;
            case WENXUE:
                return R.drawable.as_wx;
            case SHENGHUO:
                return R.drawable.as_sh;
            case JIAOYU:
                return R.drawable.as_jy;
            case FOXUE:
                return R.drawable.as_fx;
            default:
                return R.drawable.as_dtl;

        }
    }

}
