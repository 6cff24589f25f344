/*
 * Declares an empty public final class that defines no fields or methods.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

public final class PoetryWeatherReserved {
}
