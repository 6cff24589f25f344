package com.daltetec.com.xichuangzhu.utils;

/**
 * Short confirmation texts by number: 0 saved, 1 published, 2 commented.
 */
public class PromptTexts {
    private static final String[] TEXTS = {"保存成功", "发布成功", "评论成功"};

    public static String get(int index) {
        return index >= 0 && index < TEXTS.length ? TEXTS[index] : "";
    }
}
