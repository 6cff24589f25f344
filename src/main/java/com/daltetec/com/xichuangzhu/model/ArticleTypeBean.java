/*
 * Plain Java holder for one article type: name, bot, example text, prompt and an array of
 * sub-kinds, with getters, setters and two constructors.
 */
package com.daltetec.com.xichuangzhu.model;

public class ArticleTypeBean {

    private String name;
    private String bot;
    private String example;

    private String prompt;

    public void setSubKinds(String[] subKinds) {
        this.subKinds = subKinds;
    }

    private String[] subKinds;

    public String getBot() {
        return bot;
    }

    public String getExample() {
        return example;
    }

    public String getName() {
        return name;
    }

    public String getPrompt() {
        return prompt;
    }

    /**
     * Returns the array field itself, so changes to its elements also appear in this bean.
     */
    public String[] getSubKinds() {
        return subKinds;
    }

    public void setBot(String bot) {
        this.bot = bot;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    /**
     * Leaves prompt and subKinds null; set them through their setters.
     */
    public ArticleTypeBean(String name, String bot, String example) {
        this.name = name;
        this.bot = bot;
        this.example = example;
    }
    public ArticleTypeBean() {

    }
}
