/*
 * Checks one full weather fetch for fixed coordinates against a local server that is kept up for
 * the whole class. The fetch helper turns the callback API into a blocking call: either callback
 * stores its argument in a one-slot array and releases a latch, and the test thread waits on that
 * latch. The test then asserts current conditions, the daily forecast, the alert text and the
 * detail metrics.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import com.daltetec.com.xichuangzhu.LocalServers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.annotation.NonNull;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The weather of the poetry weather screen, as WeatherFetcher gathers it (forecast, air quality,
 * nmc.cn warnings, marine, last year) from the local weather server (PoetryWeatherConstants,
 * stubs/server WeatherServer on 127.0.0.1:8902, seed/weather.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeatherFetcherTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8902);

    /**
     * Returns either the PoetryWeatherData or the Exception the fetcher reported, so callers must
     * check the type. If neither callback runs within 15 seconds, an assertion fails instead of
     * the test hanging.
     */
    private static Object fetch(double lat, double lng) throws InterruptedException {
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals yet must hand a value back.
        Object[] out = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        WeatherFetcher.fetchWeather(lat, lng, new WeatherFetcher.WeatherCallback() {
            @Override
            public void onSuccess(@NonNull PoetryWeatherData report) {
                out[0] = report;
                latch.countDown();
            }

            @Override
            public void onFailure(@NonNull Exception e) {
                out[0] = e;
                latch.countDown();
            }
        });
        // await returns false on timeout, and assertTrue turns that into a failure with a message.
        // A countDown also happens-before the return from await, so out[0] is visible to this
        // thread.
        assertTrue("weather within 15 s", latch.await(15, TimeUnit.SECONDS));
        return out[0];
    }

    @Test
    public void shanghaiWeatherWithForecastAlertsAndSea() throws Exception {
        Object result = fetch(31.2, 121.4);
        // Checked before the cast, with the result's text as the message. A failure callback then
        // shows its exception instead of a ClassCastException below.
        assertTrue(String.valueOf(result), result instanceof PoetryWeatherData);
        PoetryWeatherData report = (PoetryWeatherData) result;
        assertEquals(9.6, report.currentTemperature, 0.01);
        assertEquals(PoetryWeatherConditionKind.RAIN, report.conditionKind);
        assertEquals("Asia/Shanghai", report.timeZoneId);
        assertTrue(report.dailyItems.size() >= 7);
        // The message prints the whole alert text when it does not start with 明天.
        assertTrue(report.alertText, report.alertText.startsWith("明天"));
        assertNotNull(report.detailMetrics);
        assertEquals(12.0, report.detailMetrics.elevationMeters, 0.01);
        assertEquals(1.2, report.detailMetrics.waveHeightMeters, 0.01);
        boolean windWarning = false;
        // Any alert whose title contains the phrase sets the flag, and |= keeps it true once set,
        // so the order of the alerts does not matter.
        for (PoetryWeatherAlert alert : report.detailMetrics.alerts) {
            windWarning |= alert.title.contains("大风蓝色预警");
        }
        assertTrue("station warning of Shanghai", windWarning);
    }
}
