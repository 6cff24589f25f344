/*
 * Typed LeanCloud wrapper over the server class "AgentVoice" that mixes record reads with plain
 * Java fields. getName, getVoiceId and getAvatarUrl read the record. The matching setters write
 * only the Java fields, so a value set through them is not returned by those getters.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.io.Serializable;
import java.util.List;

@LCClassName("AgentVoice")
public class AgentVoice2 extends LCObject implements Serializable {
    /**
     * 名称
     */
    public String getName() {
        return getString("name");
    }

    public String getVoiceId() {
        return getString("voiceId");
    }

    /**
     * 来源
     */
    public int getSource() {
        return getInt("source");
    }


    /**
     * 音频URL
     */
    public String getPreviewAudio() {
        return getString("previewAudio");
    }

    /**
     * 标签
     */
    public List<AgentVoiceTag> getTags() {
        // Returns the stored list, or null when the field is unset.
        List<AgentVoiceTag> t = getList("tags");
        return t != null ? t : null;
    }

    /**
     * 封面头像
     */
    public String getAvatarUrl() {
        LCFile image = getLCFile("avatar");
        return image != null ? image.getUrl() : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The stored value is tried first. A string is trimmed and returned if it is non-empty. Any
     * other non-null value is turned into a string, trimmed, and returned unless it is empty or
     * "null". Example: a stored " #1A2B3C " gives "#1A2B3C". Next the trimmed Java field is tried,
     * and last getString on the record.
     */
    public String getBgColorHex() {
        Object rawStored = null;
        try {
            rawStored = get("bgColorHex");
        } catch (Exception ignored) {
        }
        if (rawStored instanceof String) {
            String s = ((String) rawStored).trim();
            if (!s.isEmpty()) {
                return s;
            }
        } else if (rawStored != null) {
            String s = String.valueOf(rawStored).trim();
            if (!s.isEmpty() && !"null".equalsIgnoreCase(s)) {
                return s;
            }
        }
        if (bgColorHex != null && !bgColorHex.trim().isEmpty()) {
            return bgColorHex.trim();
        }
        return getString("bgColorHex");
    }

    public String name;
    private String voiceId;
    public String avatarUrl;
    public String bgColorHex;
    private boolean selected;
}
