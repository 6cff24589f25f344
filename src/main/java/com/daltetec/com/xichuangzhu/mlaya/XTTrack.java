/*
 * Gives typed access to the LeanCloud class "XTTrack". Most getters read one named field.
 * getDuration and getPlayUrl accept several stored forms of the same field. The album, post and
 * work pointers are returned cast to their model classes.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.text.TextUtils;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.Map;

@LCClassName("XTTrack")
public class XTTrack extends LCObject {


    public int getKind() {
        return getInt("kind");
    }

    public String getSpeaker() {
        return getString("speaker");
    }
    public String getTitle() {
        return getString("title");
    }

    public String getDesc() {
        return getString("desc");
    }

    public long getXmId(){
        return getLong("xmId");
    }

    public int getDuration(){
        // A positive int reading is returned as is. Otherwise the field is read as a double and
        // the cast truncates it toward zero.
        int duration = getInt("duration");
        if(duration>0){
            return duration;
        }
        return (int)getDouble("duration");
    }

    public String getPlayUrl() {
        // Tries these sources in order: the audioUrl string, the audio field read through
        // getLCFile, the raw audio value as an LCFile, and then a map with a url entry. When none
        // of them yields a URL it returns an empty string rather than null.
        String url = getString("audioUrl");
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        // 尝试安全读取 LCFile 类型
        try {
            LCFile file = getLCFile("audio");
            if (file != null && !TextUtils.isEmpty(file.getUrl())) {
                return file.getUrl();
            }
        } catch (Exception ignored) {
            // 非 File 类型，忽略
        }
        // 直接读取 audio 字段中的 url
        Object audio = get("audio");
        if (audio instanceof LCFile) {
            String fileUrl = ((LCFile) audio).getUrl();
            if (!TextUtils.isEmpty(fileUrl)) {
                return fileUrl;
            }
        } else if (audio instanceof Map) {
            // String.valueOf turns the entry into text, so the literal text "null" is rejected
            // here along with empty text.
            Object urlValue = ((Map<?, ?>) audio).get("url");
            if (urlValue != null) {
                String str = String.valueOf(urlValue);
                if (!TextUtils.isEmpty(str) && !"null".equals(str)) {
                    return str;
                }
            }
        }
        return "";
    }



    public LCUser getUser() {
        return (LCUser) getLCObject("user");
    }

    public XTAlbum getAlbum() {
        // Each pointer is cast to its model class, so a stored object of another class makes the
        // cast throw.
        return (XTAlbum) getLCObject("album");
    }

    public LikePost getPost(){
        return (LikePost) getLCObject("post");
    }

    public Works getWorks(){
        return (Works) getLCObject("work");
    }

    public int getType(){
        return getInt("type");
    }

    public int getPlaysCount() {
        return getInt("playsCount");
    }

    public boolean isPaid() {
        return getBoolean("isPaid");
    }

}
