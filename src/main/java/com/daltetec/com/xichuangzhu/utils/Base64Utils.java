package com.daltetec.com.xichuangzhu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text to and from URL-safe Base64 without padding or line breaks, so the result can name a file.
 */
public class Base64Utils {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encodeBase64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String decodeBase64(String encoded) {
        return new String(Base64.decode(encoded, FLAGS), StandardCharsets.UTF_8);
    }
}
