package com.daltetec.com.xichuangzhu;

/**
 * The styleable attribute arrays of the app's custom views, grouped as the views use them.
 */
public final class AppStyleables {

    private AppStyleables() {
    }

    public static final class SearchViewStyleable {
        /** barColor, barCount, frameDelay, barWidth (VoisePlayingIcon) */
        public static final int[] voisePlayingIconAttr = R.styleable.VoisePlayingIcon;

        private SearchViewStyleable() {
        }
    }
}
