/*
 * Turns raw weather values into short Chinese display text, and turns codes into the condition
 * kind that the rest of the display keys off. conditionFromWeatherCode classifies a numeric code
 * as a PoetryWeatherConditionKind. The kind-based methods then look up a one-character label, a
 * description, a slogan, a list of poem keywords or a symbol name; the symbol names are the
 * strings WeatherIconBinder's fallback matches by substring. The remaining methods bucket AQI,
 * PM2.5, UV, wind direction and wind speed, or the current hour, into labels.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import java.util.TimeZone;

public final class WeatherTextFormatter {

    private WeatherTextFormatter() {
    }

    /** AQI 数值分段对应的空气质量等级。 */
    public static String airQualityLevel(Integer aqi) {
        // Null returns null. Each bound is inclusive, so 100 gives "良" and 101 gives "轻度污染";
        // anything up to 50, negatives included, gives "优".
        if (aqi == null) {
            return null;
        }
        int a = aqi;
        if (a <= 50) {
            return "优";
        }
        if (a <= 100) {
            return "良";
        }
        if (a <= 150) {
            return "轻度污染";
        }
        if (a <= 200) {
            return "中度污染";
        }
        if (a <= 300) {
            return "重度污染";
        }
        return "严重污染";
    }

    /** PM2.5 浓度 → AQI（线性分段插值）。 */
    public static int pm25ToAqi(double pm25) {
        // Negative readings are clamped to 0, and readings at or above the last breakpoint return
        // 500. Otherwise the first segment whose upper breakpoint is at least c is interpolated
        // linearly. For 50, the segment 35–75 maps onto 50–100, so (100−50)/40 × (50−35) + 50 =
        // 68.75, which rounds to 69. A NaN input fails every comparison and ends at the final 500.
        double c = Math.max(0, pm25);
        double[] pmBp = {0, 35, 75, 115, 150, 250, 350, 500};
        int[] aqiBp = {0, 50, 100, 150, 200, 300, 400, 500};
        if (c >= pmBp[pmBp.length - 1]) {
            return 500;
        }
        for (int i = 0; i < pmBp.length - 1; i++) {
            if (c <= pmBp[i + 1]) {
                double span = pmBp[i + 1] - pmBp[i];
                if (span <= 0) {
                    return aqiBp[i];
                }
                return (int) Math.round((aqiBp[i + 1] - aqiBp[i]) / span * (c - pmBp[i]) + aqiBp[i]);
            }
        }
        return 500;
    }

    /**
     * CLEAR and CLEAR_NIGHT share "晴"; null and unlisted kinds give "天".
     */
    public static String weatherShortText(PoetryWeatherConditionKind kind) {
        if (kind == null) {
            return "天";
        }
        switch (kind) {
            case SNOW:
                return "雪";
            case CLOUDY:
                return "云";
            case RAIN:
                return "雨";
            case FOG:
                return "雾";
            case WIND:
                return "风";
            case CLEAR:
            case CLEAR_NIGHT:
                return "晴";
            case THUNDERSTORM:
                return "雷";
            default:
                return "天";
        }
    }

    public static String weatherDescription(PoetryWeatherConditionKind kind) {
        if (kind == null) {
            return "—";
        }
        switch (kind) {
            case SNOW:
                return "有雪";
            case CLOUDY:
                return "多云";
            case RAIN:
                return "有雨";
            case FOG:
                return "有雾";
            case WIND:
                return "有风";
            case CLEAR:
                return "晴朗";
            case CLEAR_NIGHT:
                return "晴朗无云";
            case THUNDERSTORM:
                return "雷雨";
            default:
                return "—";
        }
    }

    public static java.util.List<String> weatherKeywords(PoetryWeatherConditionKind kind) {
        // Null is folded into UNKNOWN so it shares the default list. The lists come from
        // Arrays.asList, so they are fixed-size and callers cannot add to them or remove from
        // them.
        if (kind == null) {
            kind = PoetryWeatherConditionKind.UNKNOWN;
        }
        switch (kind) {
            case RAIN:
                return java.util.Arrays.asList("雨", "潇潇", "沾衣", "夜雨");
            case CLOUDY:
                return java.util.Arrays.asList("云", "阴", "暮");
            case SNOW:
                return java.util.Arrays.asList("雪", "飞雪", "寒梅", "冬");
            case FOG:
                return java.util.Arrays.asList("雾", "烟波", "朦胧");
            case WIND:
                return java.util.Arrays.asList("风", "长风", "秋风");
            case CLEAR:
                return java.util.Arrays.asList("晴", "骄阳", "烈日", "炎", "夏");
            case THUNDERSTORM:
                return java.util.Arrays.asList("雷", "电", "骤雨");
            case CLEAR_NIGHT:
                return java.util.Arrays.asList("月", "夜", "星", "清夜");
            default:
                return java.util.Arrays.asList("清夜", "烟波");
        }
    }

    public static PoetryWeatherConditionKind conditionFromWeatherCode(int weatherCode, boolean isDay) {
        // Thunderstorm and snow codes are tested before the broad rain ranges, so 51–67 also turns
        // 56, 57, 66 and 67 into RAIN. isDay only matters for code 0. No code produces WIND, and
        // unlisted codes give UNKNOWN; for example, (3, false) gives CLOUDY.
        if (weatherCode == 95 || weatherCode == 96 || weatherCode == 99) {
            return PoetryWeatherConditionKind.THUNDERSTORM;
        }
        if ((weatherCode >= 71 && weatherCode <= 77) || weatherCode == 85 || weatherCode == 86) {
            return PoetryWeatherConditionKind.SNOW;
        }
        if ((weatherCode >= 51 && weatherCode <= 67) || (weatherCode >= 80 && weatherCode <= 82)) {
            return PoetryWeatherConditionKind.RAIN;
        }
        switch (weatherCode) {
            case 0:
                return isDay ? PoetryWeatherConditionKind.CLEAR : PoetryWeatherConditionKind.CLEAR_NIGHT;
            case 1:
            case 2:
            case 3:
                return PoetryWeatherConditionKind.CLOUDY;
            case 45:
            case 48:
                return PoetryWeatherConditionKind.FOG;
            default:
                return PoetryWeatherConditionKind.UNKNOWN;
        }
    }

    public static String weatherSlogan(PoetryWeatherConditionKind kind) {
        if (kind == null) {
            return "四时佳兴";
        }
        switch (kind) {
            case SNOW:
                return "银装素裹";
            case CLOUDY:
                return "云淡风轻";
            case RAIN:
                return "烟雨朦胧";
            case FOG:
                return "灯火阑珊";
            case CLEAR:
                return "天朗气清";
            case CLEAR_NIGHT:
                return "月白风清";
            case THUNDERSTORM:
                return "风雨如晦";
            case WIND:
                return "长风浩荡";
            default:
                return "四时佳兴";
        }
    }

    public static String chineseHourName(TimeZone zone) {
        // Reads the current time in the given zone, or in the default zone when null. Most names
        // cover two hours, with 23 and 0 both giving 子时 and 13 or 14 giving 未时; 21 and 22 reach
        // the default 亥时.
        java.util.Calendar cal = java.util.Calendar.getInstance(zone != null ? zone : TimeZone.getDefault());
        int hour = cal.get(java.util.Calendar.HOUR_OF_DAY);
        switch (hour) {
            case 23:
            case 0:
                return "子时";
            case 1:
            case 2:
                return "丑时";
            case 3:
            case 4:
                return "寅时";
            case 5:
            case 6:
                return "卯时";
            case 7:
            case 8:
                return "辰时";
            case 9:
            case 10:
                return "巳时";
            case 11:
            case 12:
                return "午时";
            case 13:
            case 14:
                return "未时";
            case 15:
            case 16:
                return "申时";
            case 17:
            case 18:
                return "酉时";
            case 19:
            case 20:
                return "戌时";
            default:
                return "亥时";
        }
    }

    public static String symbolNameForKind(PoetryWeatherConditionKind kind) {
        // Null and UNKNOWN share "cloud", which WeatherIconBinder's substring fallback maps to the
        // partly cloudy icon.
        if (kind == null) {
            return "cloud";
        }
        switch (kind) {
            case CLEAR:
                return "sun.max";
            case CLEAR_NIGHT:
                return "moon.stars";
            case RAIN:
                return "cloud.rain";
            case SNOW:
                return "cloud.snow";
            case FOG:
                return "cloud.fog";
            case WIND:
                return "wind";
            case THUNDERSTORM:
                return "cloud.bolt";
            default:
                return "cloud";
        }
    }

    public static String uvIndexLevel(Integer uvIndex) {
        // Null returns null. Bounds are inclusive: 2 gives 低, 6 gives 高, and 11 or more gives 极高.
        if (uvIndex == null) {
            return null;
        }
        if (uvIndex <= 2) {
            return "低";
        }
        if (uvIndex <= 5) {
            return "中等";
        }
        if (uvIndex <= 7) {
            return "高";
        }
        if (uvIndex <= 10) {
            return "很高";
        }
        return "极高";
    }

    public static String windDirectionText(Double degree) {
        if (degree == null) {
            return null;
        }
        String[] names = {"北", "东北", "东", "东南", "南", "西南", "西", "西北"};
        // Java's % keeps the sign, so −90 % 360 is −90, and the next step lifts it to 270.
        double normalized = degree % 360;
        if (normalized < 0) {
            normalized += 360;
        }
        // Adding 22.5 centers each 45° sector on its direction, and % 8 wraps the top sector back
        // to north. So 270 gives 292.5/45 = 6.5, which becomes 6 (西), while 350 gives 8.27, which
        // becomes 8 and then 0 (北).
        int index = (int) ((normalized + 22.5) / 45.0) % 8;
        return "风向" + names[index];
    }

    public static String windScaleText(Double windSpeed) {
        if (windSpeed == null) {
            return null;
        }
        double speed = windSpeed;
        int scale;
        // Each threshold is exclusive, so a speed exactly on a boundary goes to the higher level:
        // 3.4 gives 3, while 3.39 gives 2. Negative speeds give 0, and 32.7 or more, or NaN, gives
        // 12.
        if (speed < 0.3) {
            scale = 0;
        } else if (speed < 1.6) {
            scale = 1;
        } else if (speed < 3.4) {
            scale = 2;
        } else if (speed < 5.5) {
            scale = 3;
        } else if (speed < 8.0) {
            scale = 4;
        } else if (speed < 10.8) {
            scale = 5;
        } else if (speed < 13.9) {
            scale = 6;
        } else if (speed < 17.2) {
            scale = 7;
        } else if (speed < 20.8) {
            scale = 8;
        } else if (speed < 24.5) {
            scale = 9;
        } else if (speed < 28.5) {
            scale = 10;
        } else if (speed < 32.7) {
            scale = 11;
        } else {
            scale = 12;
        }
        return "风力 " + scale + " 级";
    }

}
