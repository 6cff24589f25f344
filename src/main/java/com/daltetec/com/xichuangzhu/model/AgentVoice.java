/*
 * Plain Java holder for one voice option: language, model type, display name, preview audio and
 * text, voice id, and whether it is a system voice. It has no logic beyond getters and setters.
 * Its snake_case field names are kept as they stand in the accessor names.
 */
package com.daltetec.com.xichuangzhu.model;

public class AgentVoice {
    /**
     * Language defaults to "中文" and "zh" until a setter or a field-based mapper replaces it. Every
     * other field starts null or false.
     */
    private String language_name = "中文";
    private String language_code = "zh";
    private String model_type;
    private String name;
    private String preview_audio;
    private String voice_id;
    private String vpreview_text;
    private boolean is_system_voice;

    public String getLanguage_code() {
        return language_code;
    }

    public String getLanguage_name() {
        return language_name;
    }

    public String getModel_type() {
        return model_type;
    }

    public String getName() {
        return name;
    }

    public String getPreview_audio() {
        return preview_audio;
    }

    public String getVoice_id() {
        return voice_id;
    }

    public String getVpreview_text() {
        return vpreview_text;
    }

    /**
     * The boolean accessor keeps the field name, which gives the doubled "is" prefix.
     */
    public boolean isIs_system_voice() {
        return is_system_voice;
    }

    public void setIs_system_voice(boolean is_system_voice) {
        this.is_system_voice = is_system_voice;
    }

    public void setLanguage_code(String language_code) {
        this.language_code = language_code;
    }

    public void setLanguage_name(String language_name) {
        this.language_name = language_name;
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

    public void setVoice_id(String voice_id) {
        this.voice_id = voice_id;
    }

    public void setVpreview_text(String vpreview_text) {
        this.vpreview_text = vpreview_text;
    }
}
