package com.cishu.judianapisample.bean;

import java.io.Serializable;

/**
 * One reading of a dictionary entry: its pinyin and the explanation text under it.
 */
public class WordPinYinTabBean implements Serializable {
    private String pinyin;
    private String content;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
