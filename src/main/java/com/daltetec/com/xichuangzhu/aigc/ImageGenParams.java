/*
 * Decides whether a resolution counts as the default and reads the default image count from a
 * loosely typed options map. It returns 3 whenever the map's shape or the value does not fit.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.text.TextUtils;

import java.util.Map;

/**
 * 图片生成参数的读取：默认分辨率的判断，以及从 aigcOptions 配置（{data:{image:{imageCount}}} 或
 * 直接 {image:{imageCount}}）读出默认张数。
 */
final class ImageGenParams {

    /** 未指定或 2k 为默认分辨率；高清（如 3k）不算。 */
    static final String DEFAULT_RESOLUTION = "2k";
    static final int DEFAULT_IMAGE_COUNT = 3;

    private ImageGenParams() {}

    static boolean isDefaultResolution(String resolution) {
        return TextUtils.isEmpty(resolution) || DEFAULT_RESOLUTION.equalsIgnoreCase(resolution.trim());
    }

    static int getImageCount(Object options) {
        if (!(options instanceof Map)) {
            return DEFAULT_IMAGE_COUNT;
        }
        Map root = (Map) options;
        Object data = root.get("data");
        // A map under "data" takes precedence; otherwise the root itself is read as the config.
        Map config = data instanceof Map ? (Map) data : root;
        Object image = config.get("image");
        if (!(image instanceof Map)) {
            return DEFAULT_IMAGE_COUNT;
        }
        Object count = ((Map) image).get("imageCount");
        if (count instanceof Number) {
            // Numbers are truncated, e.g. 2.7 gives 2, and the value is not clamped.
            return ((Number) count).intValue();
        }
        try {
            // A string such as " 4 " parses to 4; anything unparsable gives 3.
            return count == null ? DEFAULT_IMAGE_COUNT : Integer.parseInt(String.valueOf(count).trim());
        } catch (NumberFormatException e) {
            return DEFAULT_IMAGE_COUNT;
        }
    }
}
