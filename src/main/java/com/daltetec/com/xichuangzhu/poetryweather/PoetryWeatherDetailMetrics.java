/*
 * Holds the detail readings for a weather view as public fields with no logic of its own: dew
 * point, visibility, UV, pressure, history against average, moon, marine, precipitation, wind,
 * sun, air quality and pollen values, and alerts. Boxed types let any reading be left null. The
 * class is Serializable, so an instance can be written out as a whole.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import java.io.Serializable;
import java.util.ArrayList;

public final class PoetryWeatherDetailMetrics implements Serializable {
    public Double dewPointCelsius;
    public Double visibilityKm;
    public Integer uvIndexValue;
    public String uvCategoryText;
    public Double pressureHPa;
    /**
     * historyDate is kept as text, unlike sunriseMillis and sunsetMillis, which are epoch
     * milliseconds.
     */
    public String historyDate;
    public String historyConditionText;
    public Double historyHighCelsius;
    public Double historyLowCelsius;
    public Double historyPrecipitationMm;
    public Double averageHighCelsius;
    public Double highMinusAverageCelsius;
    /** 月相名。 */
    public String moonPhaseName;
    /** 月面照亮百分比。 */
    public Integer moonIlluminationPercent;
    /** 距下次满月天数。 */
    public Integer daysUntilFullMoon;
    /**
     * Serializing this object also serializes the list, so each PoetryWeatherAlert in it must be
     * serializable for that to succeed.
     */
    public ArrayList<PoetryWeatherAlert> alerts;
    // —— 海洋 ——
    public Double waveHeightMeters;
    public Double seaTemperatureCelsius;
    // —— 降水 ——
    public String precipitationSummary;
    public Double precipitationMm;
    public Double snowfallCm;
    // —— 气压趋势 ——
    public Integer pressureTrend;
    // —— 体感 / 云 / 风况 / 日照 ——
    public Double apparentTemperatureCelsius;
    public Double humidity;
    /** 云量百分比。 */
    public Double cloudCoverPercent;
    /** 阵风（米/秒）。 */
    public Double windGustMetersPerSecond;
    /** 最大风速（米/秒）。 */
    public Double windSpeedMaxMetersPerSecond;
    /** 风向（度）。 */
    public Double windDegrees;
    /** 日照时长（小时）。 */
    public Double sunshineDurationHours;
    /** 日出（epoch ms）。 */
    public Long sunriseMillis;
    /** 日落（epoch ms）。 */
    public Long sunsetMillis;
    // —— 空气质量（微克/立方米） ——
    public Double pm25Ugm3;
    public Double pm10Ugm3;
    public Double ozoneUgm3;
    public Double nitrogenDioxideUgm3;
    public Double sulphurDioxideUgm3;
    public Double carbonMonoxideUgm3;
    public Double dustUgm3;
    // —— 花粉 ——
    public Double grassPollen;
    public Double mugwortPollen;
    public Double ragweedPollen;
    public Double birchPollen;
    public Double alderPollen;
    public Double olivePollen;
    // —— 涌浪 ——
    public Double swellWaveHeightMeters;
    // —— 海拔 ——
    public Double elevationMeters;
    // —— 日长 ——
    public Double daylightDurationHours;
    // —— 月相 ——
    public Long moonMonthStartMillis;
}
