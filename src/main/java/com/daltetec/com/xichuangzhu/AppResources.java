package com.daltetec.com.xichuangzhu;

/**
 * The styleable attribute arrays of the app's custom views, by the names the views use.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StyleableAttrs {
        /** frameColor, cornerColor, cornerLength, cornerStrokeWidth, frameStrokeWidth */
        public static final int[] MyFindView = R.styleable.MyFindView;
        /** tabType, icon, title */
        public static final int[] MainTabView = R.styleable.MainTabView;
        /** orientation */
        public static final int[] CN = R.styleable.CN;
        /** hint */
        public static final int[] CustomSearchView = R.styleable.CustomSearchView;

        private StyleableAttrs() {
        }
    }
}
