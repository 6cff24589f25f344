package com.daltetec.com.xichuangzhu.playback;

import android.text.TextUtils;

/** Keys under which a spoken text is stored: the source's own key, else one made from title and text. */
public final class TextKeys {
    private TextKeys() {
    }

    /** The source key when the text is part of the source's text, else "". */
    public static String keyFromSource(String text, String sourceText, String sourceKey) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(sourceText) || !sourceText.contains(text)) {
            return "";
        }
        return sourceKey == null ? "" : sourceKey;
    }

    /** "title#text" when both are given, else "". */
    public static String keyFromTitle(String text, String title) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(title)) {
            return "";
        }
        return keyFromTitleAndText(title, text);
    }

    public static String keyFromTitleAndText(String title, String text) {
        return (title == null ? "" : title) + "#" + (text == null ? "" : text);
    }
}
