/*
 * Declares an empty public final class with no members or behavior.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

public final class PoetryWeatherPlaceholder {
}
