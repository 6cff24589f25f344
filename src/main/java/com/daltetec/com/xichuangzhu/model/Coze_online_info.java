/*
 * Bot profile bean that holds an id, name, description, icon URL and nested prompt and onboarding
 * objects. The two nested objects are created up front, so getPrompt_info and getOnboarding_info
 * return a usable object before any setter runs. The four strings stay null until they are set.
 */
package com.daltetec.com.xichuangzhu.model;

public class Coze_online_info {
    private String bot_id;
    private String description;
    private String icon_url;
    private String name;
    private Coze_prompt_info prompt_info = new Coze_prompt_info();
    private Coze_onboarding_info onboarding_info = new Coze_onboarding_info();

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

    public Coze_onboarding_info getOnboarding_info() {
        return onboarding_info;
    }

    public Coze_prompt_info getPrompt_info() {
        return prompt_info;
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

    /**
     * Replaces the object created up front; passing null makes getOnboarding_info return null.
     */
    public void setOnboarding_info(Coze_onboarding_info onboarding_info) {
        this.onboarding_info = onboarding_info;
    }

    public void setPrompt_info(Coze_prompt_info prompt_info) {
        this.prompt_info = prompt_info;
    }
}
