/*
 * Keeps the excerpt projector's display options in AppPrefs through a process-wide singleton that
 * caches nothing. Each getter reads its preference with a fixed default. Each setter writes the
 * value and then synchronously calls the one registered listener. The projector activity registers
 * itself as that listener and re-applies every option on each call, so a single setter change
 * reaches the screen immediately.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

/**
 * 抄录视频展播 — 持久化设置，通过 AppPrefs 存储。
 */
public final class ExcerptVideoSettings {

    /**
     * Values are stored under these key strings; renaming one makes its getter fall back to the
     * default.
     */
    private static final String SPEAK_KEY = "excerptVideoSpeak";
    private static final String SPOTLIGHT_KEY = "excerptVideoSpotlight";
    private static final String TWINKLE_KEY = "excerptVideoTwinkle";
    private static final String SHADOW_KEY = "excerptVideoShadow";
    private static final String ADVANCE_SEC_KEY = "excerptVideoAdvanceSec";
    private static final String CONTRAST_KEY = "excerptVideoContrast";
    private static final String COLUMN_TAP_KEY = "excerptVideoColumnTap";
    private static final String REVEAL_KEY = "excerptVideoReveal";
    private static final String FADE_KEY = "excerptVideoFade";
    private static final String LAYOUT_KEY = "excerptVideoLayout";
    private static final String SNOWFALL_KEY = "excerptVideoSnowfall";
    private static final String LANDSCAPE_KEY = "excerptVideoLandscape";
    private static final String SCALE_KEY = "excerptVideoScale";

    /**
     * getLayout defaults to LAYOUT_MODE_FIRST; setLayout stores any int without checking it
     * against these three.
     */
    public static final int LAYOUT_MODE_FIRST = 0;
    public static final int LAYOUT_MODE_SECOND = 1;
    public static final int LAYOUT_MODE_THIRD = 2;

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ExcerptVideoSettings INSTANCE = new ExcerptVideoSettings();

    public static ExcerptVideoSettings getInstance() {
        return INSTANCE;
    }

    private ExcerptVideoSettings() {
    }

    /**
     * Every getter and setter reads this static field, so it must be set before the first call.
     */
    private static Context appContext() {
        return XichuangzhuApplication.appContext;
    }

    // ── 朗读 ──

    public boolean isSpeakEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), SPEAK_KEY, false);
    }

    public void setSpeakEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), SPEAK_KEY, v);
        notifyListener();
    }

    // ── 灯光笼罩 ──

    public boolean isSpotlightEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), SPOTLIGHT_KEY, true);
    }

    public void setSpotlightEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), SPOTLIGHT_KEY, v);
        notifyListener();
    }

    // ── 微光闪烁 ──

    public boolean isTwinkleEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), TWINKLE_KEY, true);
    }

    public void setTwinkleEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), TWINKLE_KEY, v);
        notifyListener();
    }

    // ── 阴影效果 ──

    public boolean isShadowEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), SHADOW_KEY, true);
    }

    public void setShadowEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), SHADOW_KEY, v);
        notifyListener();
    }

    // ── 自动切换时间（秒，0=不切换） ──

    public int getAdvanceSec() {
        // Defaults to 0, which the activity treats as auto-advance off.
        return AppPrefs.getInt2(appContext(), ADVANCE_SEC_KEY, 0);
    }

    public void setAdvanceSec(int sec) {
        AppPrefs.putInt(appContext(), ADVANCE_SEC_KEY, sec);
        notifyListener();
    }

    // ── 自适应明暗墨色（默认开启）──

    public boolean isContrastEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), CONTRAST_KEY, true);
    }

    public void setContrastEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), CONTRAST_KEY, v);
        notifyListener();
    }

    // ── 点按翻页（默认开启）──

    public boolean isColumnTapEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), COLUMN_TAP_KEY, true);
    }

    public void setColumnTapEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), COLUMN_TAP_KEY, v);
        notifyListener();
    }

    // ── 逐字显现（默认开启）──

    public boolean isRevealEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), REVEAL_KEY, true);
    }

    public void setRevealEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), REVEAL_KEY, v);
        notifyListener();
    }

    // ── 渐显切换（默认开启）──

    public boolean isFadeEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), FADE_KEY, true);
    }

    public void setFadeEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), FADE_KEY, v);
        notifyListener();
    }

    // ── 版面模式 ──

    public int getLayout() {
        return AppPrefs.getInt2(appContext(), LAYOUT_KEY, LAYOUT_MODE_FIRST);
    }

    public void setLayout(int layout) {
        AppPrefs.putInt(appContext(), LAYOUT_KEY, layout);
        notifyListener();
    }

    // ── 雪花飘落（默认开启）──

    public boolean isSnowfallEnabled() {
        return AppPrefs.getBooleanWithDefault(appContext(), SNOWFALL_KEY, true);
    }

    public void setSnowfallEnabled(boolean v) {
        AppPrefs.putBoolean(appContext(), SNOWFALL_KEY, v);
        notifyListener();
    }

    // ── 横屏 ──

    public boolean isLandscape() {
        return AppPrefs.getBooleanWithDefault(appContext(), LANDSCAPE_KEY, false);
    }

    public void setLandscape(boolean v) {
        AppPrefs.putBoolean(appContext(), LANDSCAPE_KEY, v);
        notifyListener();
    }

    // ── 文字缩放 70-140% ──

    public int getScale() {
        // The scale is clamped on both read and write. A stored 200 reads back as 140, and
        // setScale(50) stores 70.
        return Math.max(70, Math.min(140, AppPrefs.getInt2(appContext(), SCALE_KEY, 100)));
    }

    public void setScale(int scalePercent) {
        AppPrefs.putInt(appContext(), SCALE_KEY, Math.max(70, Math.min(140, scalePercent)));
        notifyListener();
    }

    // ── 通知监听器 ──

    public interface ExcerptVideoSettingsListener {
        void onSettingsChanged();
    }

    /**
     * A single slot: setListener replaces any earlier listener, and null stops notifications.
     */
    private ExcerptVideoSettingsListener listener;

    public void setListener(ExcerptVideoSettingsListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on the setter's thread, right after the preference is written.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onSettingsChanged();
        }
    }
}
