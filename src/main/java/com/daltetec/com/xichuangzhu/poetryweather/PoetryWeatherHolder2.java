/*
 * Declares a public final class with no fields or methods.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

public final class PoetryWeatherHolder2 {
}
