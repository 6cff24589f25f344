/*
 * Plain bean that describes a bot: its id, name, description, icon URL, nested onboarding and
 * prompt info, and a list of AgentVoice entries. No field is initialised, so each getter returns
 * null until its setter has run.
 */
package com.daltetec.com.xichuangzhu.model;

import java.util.List;

public class CozeOnlineInfo {

    private String bot_id;
    private String description;
    private String icon_url;
    private String name;
    /**
     * Typed as Onboarding_info, a different class from the Coze_onboarding_info that
     * Coze_online_info uses.
     */
    private Onboarding_info onboarding_info;
    private PromptInfo prompt_info;
    private List<AgentVoice> voice_info_list;

    public String getBot_id() {
        return bot_id;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getName() {
        return name;
    }

    public Onboarding_info getOnboarding_info() {
        return onboarding_info;
    }

    public PromptInfo getPrompt_info() {
        return prompt_info;
    }

    public List<AgentVoice> getVoice_info_list() {
        return voice_info_list;
    }

    public void setBot_id(String bot_id) {
        this.bot_id = bot_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnboarding_info(Onboarding_info onboarding_info) {
        this.onboarding_info = onboarding_info;
    }

    public void setPrompt_info(PromptInfo prompt_info) {
        this.prompt_info = prompt_info;
    }

    /**
     * Keeps the caller's list reference, so edits made to that list afterwards are visible through
     * getVoice_info_list.
     */
    public void setVoice_info_list(List<AgentVoice> voice_info_list) {
        this.voice_info_list = voice_info_list;
    }
}
