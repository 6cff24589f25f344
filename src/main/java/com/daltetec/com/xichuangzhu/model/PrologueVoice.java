/*
 * Describes a voice entry with a name, model type, system-voice flag, voice id, and preview audio
 * and text. Unlike the other LCObject models here, it keeps these values in plain Java fields
 * behind ordinary getters and setters. These accessors never read or write the object's stored
 * keys, so the values exist only once something sets them. The class is registered under the
 * "PrologueVoice" class name and also implements Serializable.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import java.io.Serializable;

@LCClassName("PrologueVoice")
public class PrologueVoice extends LCObject implements Serializable {

    private String name;
    private String model_type;
    /**
     * Defaults to false until setIs_system_voice is called.
     */
    private boolean is_system_voice;
    private String voice_id;
    private String preview_audio;
    private String preview_text;

    public String getModel_type() {
        return model_type;
    }

    public String getName() {
        return name;
    }

    public String getPreview_audio() {
        return preview_audio;
    }

    public String getPreview_text() {
        return preview_text;
    }

    public String getVoice_id() {
        return voice_id;
    }

    public boolean isIs_system_voice() {
        return is_system_voice;
    }

    public void setIs_system_voice(boolean is_system_voice) {
        this.is_system_voice = is_system_voice;
    }

    public void setModel_type(String model_type) {
        this.model_type = model_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPreview_audio(String preview_audio) {
        this.preview_audio = preview_audio;
    }

    public void setPreview_text(String preview_text) {
        this.preview_text = preview_text;
    }

    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }

}
