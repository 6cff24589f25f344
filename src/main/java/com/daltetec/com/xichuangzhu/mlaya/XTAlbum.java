/*
 * Gives typed access to the LeanCloud class "XTAlbum". Each getter reads one named field of the
 * stored object, so renaming a server field means changing its key string here. getCoverUrl falls
 * back from a string field to a file field. isBottom is a local flag kept outside the stored
 * fields.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.text.TextUtils;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

@LCClassName("XTAlbum")
public class XTAlbum extends LCObject {
    /**
     * Possible values of the type field; getType returns the raw int and does not check it against
     * these.
     */
    public static final int TYPE_POST=0;
    public static final int TYPE_AI=1;
    public static final int TYPE_ORIGINAL=2;
    public static final int TYPE_COOP=3;

    /**
     * Held only in this instance; no put call stores it in the object's fields.
     */
    private boolean isBottom;

    public boolean isBottom() {
        return isBottom;
    }

    public void setBottom(boolean bottom) {
        isBottom = bottom;
    }
    public String getTitle() {
        return getString("title");
    }

    public String getDesc() {
        return getString("desc");
    }

    public String getCoverUrl() {
        // Prefers the coverUrl string. If that is null or empty, the URL of the cover file is used
        // when it is present and non-empty. Any exception from reading cover is swallowed, so the
        // result can remain null or empty.
        String url = getString("coverUrl");
        if(TextUtils.isEmpty(url)){
            //处理cover的格式问题
            try {
                LCFile file = getLCFile("cover");
                if(file!=null&&!TextUtils.isEmpty(file.getUrl())){
                    url = file.getUrl();
                }
            }catch (Exception e){

            }
        }
        return url;
    }

    public int getXmId(){
        return getInt("xmId");
    }

    /**
     * The stored keys are tracksCount and freeTracksCount, which differ from the method names.
     */
    public int getTrackCount(){
        return getInt("tracksCount");
    }

    public int getFreeTrackCount(){
        return getInt("freeTracksCount");
    }

    public int getKind(){
        return getInt("kind");
    }


    public LCUser getUser() {
        // The stored user pointer must be an LCUser instance, or this cast throws
        // ClassCastException.
        return (LCUser) getLCObject("user");
    }

    public int getType(){
        return getInt("type");
    }

    public double getCoins(){
        return getDouble("coins");
    }

    public String getSpeaker(){
        return getString("speaker");
    }

    public boolean hasSample(){
        return getBoolean("hasSample");
    }

    public String getXmlyIntro(){
        return getString("richDesc");
    }

    public String getIntroCover(){
        return getString("richDescImageUrl");
    }

    public String getAnnouncerIntro(){
        return getString("speakerDesc");
    }

    public String getAnnouncerCover(){
        return getString("speakerDescImageUrl");
    }

    public String getBuyIntro(){
        return getString("buyNotes");
    }

    public String getBuyCover(){
        return getString("buyNotesImageUrl");
    }

    public int getIntroHeight(){
        return getInt("richDescImageHeight");
    }
    public int getAnnouHeight(){
        return getInt("speakerDescImageHeight");
    }


    public String getCommentIvUrl(){
        return getString("xmCommentsImageUrl");
    }

    public int getOutHeight(){
        return getInt("outlineImageHeight");
    }

    public String getOutLineUrl(){
        return getString("outlineImageUrl");
    }

    public boolean isXMPaid() {
        return getBoolean("isXMPaid");
    }

    public int getPayKind(){
        return getInt("payKind");
    }

    public boolean isBought(){
        return getBoolean("isBought");
    }
}
