package com.daltetec.com.xichuangzhu.utils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * Simplified ↔ traditional Chinese, through opencc4j. The bundled texts are simplified; convert
 * follows the app's text mode ("2" = traditional).
 */
public class ChineseConverter {
    private static final ChineseConverter INSTANCE = new ChineseConverter();

    public static ChineseConverter getInstance() {
        return INSTANCE;
    }

    public String toTraditional(String text) {
        return text == null ? null : ZhConverterUtil.toTraditional(text);
    }

    public String toSimplified(String text) {
        return text == null ? null : ZhConverterUtil.toSimple(text);
    }

    /** Into the app's text mode: traditional in mode "2", otherwise unchanged. */
    public String convert(String text) {
        XichuangzhuApplication app = XichuangzhuApplication.getInstance();
        if (app != null && !"2".equals(app.getTextMode())) {
            return text;
        }
        return toTraditional(text);
    }

    public String convertToTraditional(String text) {
        return toTraditional(text);
    }

    public String convertToSimplified(String text) {
        return toSimplified(text);
    }

    /** The other script than the stored (simplified) one: traditional. */
    public String toAlternateText(String text) {
        return toTraditional(text);
    }

    public String toVariant(String text) {
        return toTraditional(text);
    }

    /** Back to the stored script: simplified. */
    public String toStandardText(String text) {
        return toSimplified(text);
    }

    public String toStandard(String text) {
        return toSimplified(text);
    }
}
