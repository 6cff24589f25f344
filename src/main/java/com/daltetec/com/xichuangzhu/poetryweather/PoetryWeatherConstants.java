package com.daltetec.com.xichuangzhu.poetryweather;

/**
 * Has no members; declared final, so it cannot be subclassed.
 */
public final class PoetryWeatherConstants {
}
