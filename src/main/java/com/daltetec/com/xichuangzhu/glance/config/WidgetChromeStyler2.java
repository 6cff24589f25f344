/*
 * Styles home-screen widget RemoteViews. Each entry point picks a legacy WidgetConfig (P, Q or Q1)
 * from LegacyWidgetChrome and has LegacyWidgetLayout lay out the views with it. It then derives
 * one ink color from a ColorTheme plus that config through LegacyWidgetInk, and tints the button
 * icons with that color. The full variants tint four buttons, while the compact variants leave out
 * the previous-track button. The icSettingsVisible flag is passed through to choose the play/pause
 * icon. applyResizedChrome adds header, padding and margin changes driven by widget height on top
 * of the compact path.
 */
package com.daltetec.com.xichuangzhu.glance.config;

import android.content.Context;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;

/** 应用小组件底板与前景图标墨色 */
public final class WidgetChromeStyler2 {

    /**
     * Private constructor, so this holder of static helpers cannot be instantiated from outside.
     */
    private WidgetChromeStyler2() {
    }

    /**
     * Full-size P-style path that lays out with the given minimum dimensions instead of plain
     * applyLayout, then tints all four buttons with the ink from the P theme.
     */
    public static void applyStyleWithTint(Context ctx, RemoteViews views, int appWidgetId,
            boolean icSettingsVisible, int minWidthDp, int minHeightDp) {
        WidgetConfig cfg = LegacyWidgetChrome.getLegacyPConfig(ctx);
        LegacyWidgetLayout.applyLayoutForSize(ctx, views, appWidgetId, cfg, minWidthDp,
                minHeightDp);
        int ink = LegacyWidgetInk.inkColor(getLegacyWeatherP(ctx), cfg);
        applyIconTints(ctx, views, ink, icSettingsVisible);
    }

    /**
     * Fixed P-style entry point: reads the P config and the P theme, then delegates to
     * applyStyleById.
     */
    public static void applyLegacyP(Context ctx, RemoteViews views, int appWidgetId,
            boolean icSettingsVisible) {
        WidgetConfig cfg = LegacyWidgetChrome.getLegacyPConfig(ctx);
        applyStyleById(ctx, views, appWidgetId, icSettingsVisible,
                com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId.LEGACY_P, cfg,
                getLegacyWeatherP(ctx));
    }

    /**
     * Lays out views for cfg without size hints, computes the ink from theme and cfg, then sets
     * and tints the four full-size icons.
     */
    public static void applyStyleById(Context ctx, RemoteViews views, int appWidgetId,
            boolean icSettingsVisible,
            com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId styleId,
            WidgetConfig cfg, ColorTheme theme) {
        LegacyWidgetLayout.applyLayout(ctx, views, appWidgetId, cfg);
        int ink = LegacyWidgetInk.inkColor(theme, cfg);
        applyIconTints(ctx, views, ink, icSettingsVisible);
    }

    /**
     * Q-style entry point on the compact path, so the previous-track button gets no icon or tint
     * here.
     */
    public static void applyLegacyQ(Context ctx, RemoteViews views, int appWidgetId,
            boolean icSettingsVisible) {
        WidgetConfig cfg = LegacyWidgetChrome.getLegacyQConfig(ctx);
        applyCompactStyle(ctx, views, appWidgetId, icSettingsVisible,
                com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId.LEGACY_Q, cfg,
                getLegacyWeatherQ(ctx));
    }

    /**
     * Q-style path for a known widget size. Compact layout and tints are applied first, then the
     * header, forecast-temperature and spacing changes keyed on minHeightDp.
     */
    public static void applyResizedChrome(Context ctx, RemoteViews views, int appWidgetId,
            boolean icSettingsVisible,
            int minWidthDp, int minHeightDp) {
        WidgetConfig cfg = LegacyWidgetChrome.getLegacyQConfig(ctx);
        LegacyWidgetLayout.applyLayoutForSize(ctx, views, appWidgetId, cfg, minWidthDp,
                minHeightDp);
        int ink = LegacyWidgetInk.inkColor(getLegacyWeatherQ(ctx), cfg);
        applyCompactIconTints(ctx, views, ink, icSettingsVisible);
        // When the height is zero or negative, the size-based changes below are skipped and only
        // the layout and tints already applied remain.
        if (minHeightDp <= 0 || views == null) {
            return;
        }
        android.util.DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // RemoteViews has setViewLayoutHeight and setViewLayoutWidth only from Android 12 (S), so
        // older devices keep the sizes from the layout XML.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // The header gets the full minimum widget height in pixels, truncated by the int cast;
            // for example, 110 dp at density 2.0 gives 220 px.
            int headerH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    minHeightDp, dm);
            views.setViewLayoutHeight(R.id.widget_yiqing_header, headerH,
                    android.util.TypedValue.COMPLEX_UNIT_PX);
            // The forecast-temperatures box becomes a fixed 20 dp square, which is 60 px at
            // density 3.0.
            int meta = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    dm);
            views.setViewLayoutWidth(R.id.widget_yiqing_forecast_temps, meta,
                    android.util.TypedValue.COMPLEX_UNIT_PX);
            views.setViewLayoutHeight(R.id.widget_yiqing_forecast_temps, meta,
                    android.util.TypedValue.COMPLEX_UNIT_PX);
        }
        // 矮尺寸下收紧上下内边距与间距
        if (minHeightDp <= 120) {
            // Two bands apply here: up to 80 dp uses 4 dp of padding, and 81 to 120 dp uses 6 dp.
            // For example, 100 dp at density 2.0 gives 12 px.
            int headerPadV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    minHeightDp <= 80 ? 4 : 6, dm);
            // setViewPadding takes pixels and is not gated on S, so it runs on all versions;
            // horizontal padding is forced to 0.
            views.setViewPadding(R.id.widget_yiqing_content, 0, headerPadV, 0,
                    headerPadV);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // The body-pair margins follow the same bands, 2 dp or 4 dp. They are passed in
                // dip units, so no manual conversion is needed.
                int bpV = minHeightDp <= 80 ? 2 : 4;
                views.setViewLayoutMargin(R.id.widget_yiqing_body_pair,
                        RemoteViews.MARGIN_TOP,
                        bpV,
                        android.util.TypedValue.COMPLEX_UNIT_DIP);
                views.setViewLayoutMargin(R.id.widget_yiqing_body_pair,
                        RemoteViews.MARGIN_BOTTOM,
                        bpV,
                        android.util.TypedValue.COMPLEX_UNIT_DIP);
            }
        }
    }

    /**
     * Q1-style entry point: the Q1 config and the Q1 theme go through the compact path.
     */
    public static void applyLegacyQ1(Context ctx, RemoteViews views, int appWidgetId,
            boolean icSettingsVisible) {
        WidgetConfig cfg = LegacyWidgetChrome.getLegacyQ1Config(ctx);
        applyCompactStyle(ctx, views, appWidgetId, icSettingsVisible,
                com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId.LEGACY_Q_1, cfg,
                getLegacyWeatherQ1(ctx));
    }

    /**
     * Same steps as applyStyleById, but it applies the three-icon compact tint set.
     */
    public static void applyCompactStyle(Context ctx, RemoteViews views, int appWidgetId,
            boolean icSettingsVisible,
            com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId styleId,
            WidgetConfig cfg, ColorTheme theme) {
        LegacyWidgetLayout.applyLayout(ctx, views, appWidgetId, cfg);
        final int ink = LegacyWidgetInk.inkColor(theme, cfg);
        applyCompactIconTints(ctx, views, ink, icSettingsVisible);
    }

    /**
     * Each of these getters returns the theme that LegacyWidgetLayout supplies for that style.
     */
    public static ColorTheme getLegacyWeatherP(Context ctx) {
        return LegacyWidgetLayout.getLegacyPTheme(ctx);
    }

    public static ColorTheme getLegacyWeatherQ(Context ctx) {
        return LegacyWidgetLayout.getLegacyQTheme(ctx);
    }

    public static ColorTheme getLegacyWeatherQ1(Context ctx) {
        return LegacyWidgetLayout.getLegacyQ1Theme(ctx);
    }

    /**
     * 以纯色 Tint 设置 ImageView（兼容 Android 12+ 的 setImageTintList 与旧版 setColorFilter）。
     */
    private static void setIconWithTint(RemoteViews views, int viewId, int iconRes, int color) {
        // The drawable is replaced first; the calls below then color whatever image the view now
        // shows.
        views.setImageViewResource(viewId, iconRes);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // valueOf builds a single-color list, so pressed, disabled and normal states all get
            // the same ink.
            android.content.res.ColorStateList csl = android.content.res.ColorStateList
                    .valueOf(color);
            views.setColorStateList(viewId, "setImageTintList", csl);
        } else {
            // Below S, the int color goes to ImageView.setColorFilter, which RemoteViews invokes
            // by method name.
            views.setInt(viewId, "setColorFilter", color);
        }
    }

    /**
     * Tints the toggle, refresh, previous and play/pause buttons; icSettingsVisible true shows the
     * pause drawable, and false shows the play drawable.
     */
    public static void applyIconTints(Context ctx, RemoteViews views, int iconInkRgb,
            boolean icSettingsVisible) {
        setIconWithTint(views, R.id.widget_btn_toggle,
                R.drawable.ic_widget_btn_toggle_eye_open, iconInkRgb);
        setIconWithTint(views, R.id.widget_yiqing_action_refresh,
                R.drawable.ic_widget_btn_refresh, iconInkRgb);
        setIconWithTint(views, R.id.widget_btn_mp_previous,
                R.drawable.ic_widget_btn_prev, iconInkRgb);
        setIconWithTint(views, R.id.widget_btn_mp_playpause,
                icSettingsVisible ? R.drawable.widget_button_pause : R.drawable.widget_button_play,
                iconInkRgb);
    }

    /**
     * Compact set: the same as applyIconTints but without the previous-track button, which is left
     * untouched.
     */
    public static void applyCompactIconTints(Context ctx, RemoteViews views, int iconInkRgb,
            boolean icSettingsVisible) {
        setIconWithTint(views, R.id.widget_btn_toggle,
                R.drawable.ic_widget_btn_toggle_eye_open, iconInkRgb);
        setIconWithTint(views, R.id.widget_yiqing_action_refresh,
                R.drawable.ic_widget_btn_refresh, iconInkRgb);
        setIconWithTint(views, R.id.widget_btn_mp_playpause,
                icSettingsVisible ? R.drawable.widget_button_pause : R.drawable.widget_button_play,
                iconInkRgb);
    }
}
