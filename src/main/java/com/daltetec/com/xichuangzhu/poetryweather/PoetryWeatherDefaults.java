/*
 * Collects shared constants: the fallback city with its coordinates, the snapshot cache lifetime
 * used by PoetryWeatherCache.isFresh, and two integer counts.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

/**
 * 默认城市与应用常量。
 */
public final class PoetryWeatherDefaults {

    private PoetryWeatherDefaults() {}

    /** 默认城市：上海市。 */
    public static final double defaultLatitude = 31.2304;
    public static final double defaultLongitude = 121.4737;
    public static final String defaultCity = "上海市";

    /** 天气快照缓存有效期：30 分钟（毫秒）。 */
    public static final long cacheTtlMillis = 30 * 60 * 1000L;

    public static final int slotCount = 8;

    public static final int pageSize = 28;
}
