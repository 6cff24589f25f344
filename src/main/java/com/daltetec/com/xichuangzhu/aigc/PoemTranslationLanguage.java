/*
 * Lists the target languages for poem translation. Each constant pairs a Chinese display name, a
 * lowercase language code and the bot id to use, and a code string can be mapped back to its
 * constant.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.text.TextUtils;

import androidx.annotation.Nullable;

/**
 * 诗词 AI 翻译可选语言。
 */
public enum PoemTranslationLanguage {
    ENGLISH("英语", "en", "YOUR_EN_TRANSLATION_BOT_ID"),
    FRENCH("法语", "fr", "YOUR_FR_TRANSLATION_BOT_ID"),
    SPANISH("西班牙语", "es", "YOUR_ES_TRANSLATION_BOT_ID"),
    JAPANESE("日语", "ja", "YOUR_JA_TRANSLATION_BOT_ID"),
    KOREAN("韩语", "ko", "YOUR_KO_TRANSLATION_BOT_ID"),
    GERMAN("德语", "de", "YOUR_DE_TRANSLATION_BOT_ID"),
    ITALIAN("意大利语", "it", "YOUR_IT_TRANSLATION_BOT_ID"),
    RUSSIAN("俄语", "ru", "YOUR_RU_TRANSLATION_BOT_ID"),
    PORTUGUESE("葡萄牙语", "pt", "YOUR_PT_TRANSLATION_BOT_ID");

    public final String displayTitle;
    public final String languageCode;
    public final String botId;

    PoemTranslationLanguage(String displayTitle, String languageCode, String botId) {
        this.displayTitle = displayTitle;
        this.languageCode = languageCode;
        this.botId = botId;
    }

    @Nullable
    public static PoemTranslationLanguage fromLanguageCode(@Nullable String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return null;
        }
        String code = languageCode.trim().toLowerCase();
        for (PoemTranslationLanguage language : values()) {
            if (language.languageCode.equals(code)) {
                return language;
            }
        }
        return null;
    }
}
