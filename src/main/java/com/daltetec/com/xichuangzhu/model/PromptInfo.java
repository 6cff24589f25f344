package com.daltetec.com.xichuangzhu.model;

/**
 * The AI agent's prompt (its "prompt_info": the instructions the agent was given).
 */
public class PromptInfo {
    private String prompt = "";

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }
}
