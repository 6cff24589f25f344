/*
 * Holds a selectable city with its coordinates and an optional full place name, and derives a
 * cache key, list titles and a loose equality test from them.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

/**
 * 城市选项（名称 + 经纬度）。
 */
public final class PoetryWeatherCityOption implements Serializable {
    public String name;
    public double latitude;
    public double longitude;
    /** 完整地名；为空时取 name。 */
    public String fullName;

    public PoetryWeatherCityOption() {
    }

    public String browseKey() {
        // Locale.US keeps a decimal point; e.g. 上海市 at 31.2304, 121.4737 gives
        // 上海市|31.2304|121.4737, and a null name leaves the first field empty.
        return String.format(Locale.US, "%s|%.4f|%.4f", name != null ? name : "", latitude, longitude);
    }

    public String listTitle() {
        return TextUtils.isEmpty(fullName) ? name : fullName;
    }

    /** 列表主行：去掉完整地名最后一个逗号及其后的部分。 */
    public String pickerListTitle() {
        if (TextUtils.isEmpty(fullName) || TextUtils.equals(fullName, name)) {
            return name;
        }
        // For "Pudong, Shanghai, China" this returns "Pudong, Shanghai"; with no comma, or one
        // only at index 0, fullName is returned unchanged.
        int lastComma = fullName.lastIndexOf(',');
        if (lastComma > 0) {
            return fullName.substring(0, lastComma).trim();
        }
        return fullName;
    }

    public PoetryWeatherCityOption(String name, double latitude, double longitude) {
        this(name, latitude, longitude, name);
    }

    public PoetryWeatherCityOption(String name, double latitude, double longitude, String fullName) {
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        // An empty fullName falls back to name, so both title methods then return name.
        this.fullName = !TextUtils.isEmpty(fullName) ? fullName : name;
    }

    public static boolean isSame(PoetryWeatherCityOption lhs, PoetryWeatherCityOption rhs) {
        if (lhs == null || rhs == null) {
            return false;
        }
        // Equal when names match, else when full names match, else when both latitude and
        // longitude differ by less than 0.01 degrees; a null side is never equal.
        if (!TextUtils.isEmpty(lhs.name) && lhs.name.equals(rhs.name)) {
            return true;
        }
        if (!TextUtils.isEmpty(lhs.fullName) && lhs.fullName.equals(rhs.fullName)) {
            return true;
        }
        return Math.abs(lhs.latitude - rhs.latitude) < 0.01 && Math.abs(lhs.longitude - rhs.longitude) < 0.01;
    }
}
