/*
 * Computes the moon's phase for a timestamp by counting whole synodic months from a fixed
 * reference instant, then writes illumination, phase name, days until full moon and the current
 * cycle's start into the given metrics. The phase is the fraction of the current cycle already
 * elapsed: 0 is new and 0.5 is full.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

final class MoonPhaseCalculator {

  private static final double SYNODIC_MONTH_DAYS = 29.530588853;
  private static final long MOON_EPOCH_MILLIS = 947182440000L;

  private MoonPhaseCalculator() {
  }

  static void computeMoonPhase(PoetryWeatherDetailMetrics metrics, long timeMillis) {
    if (metrics == null) {
      return;
    }
    // Length of a synodic month in milliseconds.
    double monthLengthMillis = 2.5514428768992E9;
    long elapsed = timeMillis - MOON_EPOCH_MILLIS;
    long monthStartMillis = Math.round(Math.floor((double) elapsed / monthLengthMillis) * monthLengthMillis + MOON_EPOCH_MILLIS);
    double phase = ((double) timeMillis - monthStartMillis) / (24d * 60d * 60d * 1000d) / SYNODIC_MONTH_DAYS;

    // Illumination is (1 - cos 2πφ) / 2 as a percentage, so phase 0.25 gives 50 and phase 0.5
    // gives 100.
    metrics.moonIlluminationPercent = (int) Math.round(((1d - Math.cos(2d * Math.PI * phase)) / 2d) * 100d);
    metrics.moonPhaseName = getMoonPhaseName(phase);
    double daysUntilFullMoon = (0.5d - phase) * SYNODIC_MONTH_DAYS;
    // Past full moon the difference is negative and wraps to the next cycle: phase 0.75 gives
    // -7.38 days, plus 29.53 is 22.15, rounded to 22.
    if (daysUntilFullMoon < 0) {
      daysUntilFullMoon += SYNODIC_MONTH_DAYS;
    }
    metrics.daysUntilFullMoon = (int) Math.round(daysUntilFullMoon);
    metrics.moonMonthStartMillis = monthStartMillis;
  }

  private static String getMoonPhaseName(double phase) {
    if (phase < 0.03 || phase >= 0.97) {
      return "新月";
    }
    if (phase < 0.22) {
      return "蛾眉月";
    }
    if (phase < 0.28) {
      return "上弦月";
    }
    if (phase < 0.47) {
      return "盈凸月";
    }
    if (phase < 0.53) {
      return "满月";
    }
    if (phase < 0.72) {
      return "亏凸月";
    }
    if (phase < 0.78) {
      return "下弦月";
    }
    return "残月";
  }
}
