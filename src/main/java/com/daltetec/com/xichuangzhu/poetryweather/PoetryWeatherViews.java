/*
 * Fills a weather card's text views from a location name and an optional weather snapshot. It sets
 * the location label and the current clock time in the snapshot's time zone. It then shows either
 * the rounded temperature, condition and high/low range, or a placeholder temperature with a
 * loading or unavailable message. The single static method keeps no state, so callers can pass the
 * same views again whenever the snapshot changes.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class PoetryWeatherViews {

    private PoetryWeatherViews() {
    }

    static void bindViews(Context context, TextView locationTextView, TextView timeTextView,
                          TextView conditionTextView, TextView temperatureTextView,
                          TextView rangeTextView, String locationName, PoetryWeatherSnapshot weatherSnapshot) {
        locationTextView.setText(locationName);
        TimeZone timeZone = TimeZone.getDefault();
        // The device's default zone is kept when the snapshot is null or has an empty identifier;
        // TimeZone.getTimeZone falls back to GMT for an identifier it does not recognise.
        if (weatherSnapshot != null && !TextUtils.isEmpty(weatherSnapshot.timeZoneIdentifier)) {
            timeZone = TimeZone.getTimeZone(weatherSnapshot.timeZoneIdentifier);
        }

        DateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        sdf.setTimeZone(timeZone);
        // The clock shows the moment of binding in the chosen zone, not a time taken from the
        // snapshot.
        timeTextView.setText(sdf.format(new Date()));

        if (weatherSnapshot != null && weatherSnapshot.hasValidWeather && weatherSnapshot.temperatureCelsius != null) {
            // Math.round rounds half up before the cast, so 21.5 shows as 22° and -0.5 shows as
            // 0°.
            int temp = (int) Math.round(weatherSnapshot.temperatureCelsius);
            temperatureTextView.setText(temp + "°");
            conditionTextView.setText(TextUtils.isEmpty(weatherSnapshot.conditionText) ? "—" : weatherSnapshot.conditionText);

            // The range appears only when both bounds are present; otherwise it is set to GONE so
            // it takes no space in the layout.
            if (weatherSnapshot.highCelsius != null && weatherSnapshot.lowCelsius != null) {
                int high = (int) Math.round(weatherSnapshot.highCelsius);
                int low = (int) Math.round(weatherSnapshot.lowCelsius);
                rangeTextView.setText(context.getString(R.string.xcz_weather_high_low, high, low));
                rangeTextView.setVisibility(View.VISIBLE);
            } else {
                rangeTextView.setText("");
                rangeTextView.setVisibility(View.GONE);
            }
        } else {
            temperatureTextView.setText("--°");
            rangeTextView.setText("");
            rangeTextView.setVisibility(View.GONE);
            // A null snapshot shows the unavailable message; the loading message needs a snapshot
            // whose isLoading flag is set.
            if (weatherSnapshot != null && weatherSnapshot.isLoading) {
                conditionTextView.setText(R.string.xcz_weather_loading);
            } else {
                conditionTextView.setText(R.string.xcz_weather_unavailable);
            }
        }
    }
}
