/*
 * Holds a named colour as a six-digit hex string without the leading #, with a display name and
 * subtitle, and converts it to an Android colour int.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.graphics.Color;

/**
 * 命名颜色条目：十六进制色值、显示名与副标题。
 */
final class ColorSpec {
    final String hexColor;    // 6位HEX，无#
    final String displayName;
    final String subtitle;

    ColorSpec(String hexColor, String displayName, String subtitle) {
        this.hexColor = hexColor; this.displayName = displayName; this.subtitle = subtitle;
    }

    /**
     * A hex that Color.parseColor rejects gives dark grey rgb(40, 40, 40) instead of an exception.
     */
    int toColor() {
        try { return Color.parseColor("#" + hexColor); } catch (Exception e) { return Color.rgb(40, 40, 40); }
    }
}
