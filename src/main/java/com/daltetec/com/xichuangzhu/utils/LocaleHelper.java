package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

import java.util.Locale;

/**
 * Keeps the screens' resources in the app's own locale: traditional Chinese (Taiwan) in text mode
 * "2", simplified Chinese otherwise, whatever the system locale is.
 */
public class LocaleHelper {

    public static Locale getAppLocale() {
        XichuangzhuApplication app = XichuangzhuApplication.getInstance();
        String mode = app != null ? app.getTextMode() : "1";
        return "2".equals(mode) ? Locale.TAIWAN : Locale.SIMPLIFIED_CHINESE;
    }

    /** A context whose resources use the app locale (for attachBaseContext). */
    public static Context wrapContext(Context base) {
        if (base == null) {
            return null;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(getAppLocale());
        return base.createConfigurationContext(config);
    }

    public static Context wrap(Context base) {
        return wrapContext(base);
    }

    /** Puts the app locale into the configuration (onConfigurationChanged). */
    public static void updateConfiguration(Configuration config) {
        if (config != null) {
            config.setLocale(getAppLocale());
        }
    }

    /** Puts the app locale into the resources, when they hold another one. */
    @SuppressWarnings("deprecation")
    public static void updateResources(Resources res) {
        if (res == null) {
            return;
        }
        Configuration config = res.getConfiguration();
        Locale locale = getAppLocale();
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    public static void updateConfig(Configuration config) { updateConfiguration(config); }
    public static void applyConfiguration(Configuration config) { updateConfiguration(config); }
    public static void applyToConfiguration(Configuration config) { updateConfiguration(config); }
    public static void updateLocale(Configuration config) { updateConfiguration(config); }
    public static void applyResources(Resources res) { updateResources(res); }
    public static void applyToResources(Resources res) { updateResources(res); }
    public static void applyLocale(Resources res) { updateResources(res); }
    public static void applyTo(Resources res) { updateResources(res); }
    public static void adjustResources(Resources res) { updateResources(res); }
}
