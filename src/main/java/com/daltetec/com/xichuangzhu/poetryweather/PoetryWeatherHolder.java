/*
 * Declares a final class that has no fields, methods or explicit constructors.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

public final class PoetryWeatherHolder {}
