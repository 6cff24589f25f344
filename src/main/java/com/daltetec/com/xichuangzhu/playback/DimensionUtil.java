package com.daltetec.com.xichuangzhu.playback;

import java.util.Locale;

/**
 * Time texts of the speech player.
 */
public final class DimensionUtil {
    private DimensionUtil() {
    }

    /** Milliseconds as "mm:ss" (or "h:mm:ss" from one hour). For example 95000 gives "01:35". */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
