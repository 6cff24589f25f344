/*
 * Builds a vertical stack of rounded weather-detail cards from a PoetryWeatherSnapshot and its
 * PoetryWeatherDetailMetrics, and rebuilds every child on each bind call. bind decides which
 * sections exist by checking which values are non-null. It builds each card through shared helpers
 * (card background, icon header, value text, label/value rows) and adds each card either as a
 * full-width row or as a pair inside ColumnLayout. The colour fields assigned at the start of bind
 * are read by every helper, so cards can only be built after they are set. Nested views draw the
 * wind compass, the pressure gauge, the sunset arc and the gradient bar used for AQI and UV.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class WeatherDetailView extends LinearLayout {

    /**
     * Set from the ColorTheme in bind and read by createCardLayout, createTextView,
     * createSectionHeader and the drawn views, so each card uses whatever the most recent bind
     * assigned.
     */
    private int cardColor;
    private int primaryTextColor;
    private int secondaryTextColor;

    /**
     * No children exist until bind runs; each later section or card pair is stacked top to bottom.
     */
    WeatherDetailView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds the whole stack in a fixed order: air quality, pollen, history, temperature, wind,
     * clouds/snow, UV/elevation, precipitation/visibility, sea, sun/moon, humidity/pressure,
     * sunshine/daylight. Each card is skipped when its value is null, and addViewPair drops a pair
     * when both cards are null.
     */
    void bind(PoetryWeatherSnapshot snapshot, ColorTheme colorTheme, TimeZone timeZone) {
        // Cleared first so a second bind replaces the earlier cards instead of appending to them.
        // It also runs before the hide check, so a hidden view keeps no stale cards.
        removeAllViews();
        // Hidden when there is no snapshot, its weather is flagged invalid, or neither detail
        // metrics nor an AQI value exist. An AQI value alone is enough to show the air quality
        // card.
        if (snapshot == null || !snapshot.hasValidWeather || (snapshot.details == null && snapshot.aqiValue == null)) {
            setVisibility(GONE);
            return;
        }

        setVisibility(VISIBLE);
        // Must be assigned before any card is built, because createCardLayout fills its background
        // from cardColor and every text view takes one of the two text colours.
        cardColor = colorTheme.darkerColor;
        primaryTextColor = colorTheme.getTextColor();
        secondaryTextColor = colorTheme.getOverlayColor();
        PoetryWeatherDetailMetrics metrics = snapshot.details;
        // A 12dp gap, used by createRowParams as the top margin between stacked rows and by
        // ColumnLayout as the gap between paired columns.
        int verticalSpacing = DensityUtils.dpToPx(getContext(), 12);

        // The air quality card appears when there is an AQI value or any pollutant concentration;
        // inside it, either part may be missing.
        if (snapshot.aqiValue != null || hasAirQualityData(metrics)) {
            addView(createAirQualitySection(snapshot, metrics), createRowParams(verticalSpacing));
        }
        if (hasPollenData(metrics)) {
            addView(createPollenSection(metrics), createRowParams(verticalSpacing));
        }

        // hasHistoryData reads metrics fields directly, so the null check has to come first.
        if (metrics != null && hasHistoryData(metrics)) {
            addView(createHistorySection(snapshot, metrics), createRowParams(verticalSpacing));
        }

        // Every card below needs detail metrics. With metrics null, only the air quality card (if
        // one was added) remains.
        if (metrics == null) {
            return;
        }

        // The average card needs all three values: the difference for the title and both highs for
        // the bottom text. Otherwise, if there is an apparent temperature, it is shown as a lone
        // card in the left column.
        if (metrics.highMinusAverageCelsius != null && snapshot.highCelsius != null && metrics.averageHighCelsius != null) {
            // A plus sign is added only for a non-negative difference; negatives get their minus
            // sign from the rounded number. Example: 2.4 gives "+2°" and -1.6 gives "-2°". -0.4
            // gives "0°" with no sign, because the test uses the unrounded value.
            String title = metrics.highMinusAverageCelsius >= 0 ? "+" : "";
            title += (int) Math.round(metrics.highMinusAverageCelsius) + "°";
            String bottomText = "\u4eca\u5929 \u6700\u9ad8 " + (int) Math.round(snapshot.highCelsius) + "°";
            bottomText += "\n\u5e73\u5747\u503c \u6700\u9ad8 " + (int) Math.round(metrics.averageHighCelsius) + "°";
            View averageCard = createMetricCardFull(
                    R.drawable.detailicon_average,
                    "\u5e73\u5747",
                    title,
                    metrics.highMinusAverageCelsius >= 0 ? "\u9ad8\u4e8e\u65e5\u5747\u6700\u9ad8\u6e29" : "\u4f4e\u4e8e\u65e5\u5747\u6700\u9ad8\u6e29",
                    bottomText,
                    null,
                    false,
                    false,
                    true);
            // When the current temperature is missing, the comparison is false and the second
            // description text is chosen.
            View apparentCard = metrics.apparentTemperatureCelsius == null
                    ? null
                    : createMetricCardFull(
                    R.drawable.detailicon_thermometer,
                    "\u4f53\u611f\u6e29\u5ea6",
                    (int) Math.round(metrics.apparentTemperatureCelsius) + "°",
                    null,
                    snapshot.temperatureCelsius != null && metrics.apparentTemperatureCelsius >= snapshot.temperatureCelsius
                            ? "\u4f53\u611f\u6e29\u5ea6\u66f4\u9ad8"
                            : "\u4f53\u611f\u6e29\u5ea6\u66f4\u4f4e",
                    null,
                    false,
                    false,
                    true);
            addViewPair(averageCard, apparentCard, verticalSpacing);
        } else if (metrics.apparentTemperatureCelsius != null) {
            View apparentCard = createHighlightedMetricCard(
                    R.drawable.detailicon_thermometer,
                    "\u4f53\u611f\u6e29\u5ea6",
                    (int) Math.round(metrics.apparentTemperatureCelsius) + "°",
                    null,
                    null,
                    null,
                    false,
                    false);
            addViewPair(apparentCard, null, verticalSpacing);
        }

        // The wind card is always added once metrics exist. Its missing values show as a dash
        // rather than removing the card.
        addView(createWindSection(snapshot, metrics), createRowParams(verticalSpacing));

        View cloudCard = metrics.cloudCoverPercent == null
                ? null
                : createMetricCard(
                R.drawable.detailicon_clouds,
                getContext().getString(R.string.weather_detail_cloud_cover),
                (int) Math.round(metrics.cloudCoverPercent) + "%",
                null,
                null,
                null,
                false);
        // Snowfall is multiplied by 10 to go from centimetres to millimetres, then formatted with
        // one decimal: 0.35 cm becomes 3.5, and 0.0 becomes 0.
        View snowfallCard = metrics.snowfallCm == null
                ? null
                : createMetricCard(
                R.drawable.detailicon_snowflake,
                getContext().getString(R.string.weather_detail_snowfall),
                getContext().getString(R.string.weather_detail_precipitation_mm_value, formatDecimal(metrics.snowfallCm.doubleValue() * 10, 1)),
                "\u4eca\u5929",
                null,
                null,
                false);
        addViewPair(cloudCard, snowfallCard, verticalSpacing);

        // The marker position is the UV value divided by 11, then clamped by createGradientBar. An
        // index of 5 puts the marker at about 45% of the bar, and 13 pins it to the right end.
        // Values of 3 or more select the first description text.
        View uvCard = metrics.uvIndexValue == null
                ? null
                : createMetricCardFull(
                R.drawable.detailicon_uv_index,
                "\u7d2b\u5916\u7ebf\u6307\u6570",
                String.valueOf(metrics.uvIndexValue),
                metrics.uvCategoryText,
                metrics.uvIndexValue >= 3 ? "\u6ce8\u610f\u9632\u6652" : "\u7d2b\u5916\u7ebf\u8f83\u5f31",
                createGradientBar(metrics.uvIndexValue / 11f),
                false,
                false,
                true);
        View elevationCard = metrics.elevationMeters == null
                ? null
                : createMetricCardFull(
                R.drawable.detailicon_elevation,
                getContext().getString(R.string.weather_detail_elevation),
                getContext().getString(R.string.weather_detail_elevation_value, (int) Math.round(metrics.elevationMeters)),
                null,
                getContext().getString(R.string.weather_detail_elevation_caption),
                null,
                false,
                false,
                true);
        addViewPair(uvCard, elevationCard, verticalSpacing);

        // Precipitation is rounded to whole millimetres, so 0.4 shows as 0 while the summary text
        // still describes the day.
        View precipitationCard = metrics.precipitationMm == null
                ? null
                : createMetricCardFull(
                R.drawable.detailicon_precipitation,
                "\u964d\u6c34",
                (int) Math.round(metrics.precipitationMm) + " \u6beb\u7c73",
                "\u4eca\u5929",
                metrics.precipitationSummary,
                null,
                false,
                false,
                true);
        // Visibility of 10 km or more selects the first description text; anything lower,
        // including fractions such as 9.6 (shown rounded as 10), selects the second.
        View visibilityCard = metrics.visibilityKm == null
                ? null
                : createMetricCardFull(
                R.drawable.detailicon_eye,
                "\u80fd\u89c1\u5ea6",
                (int) Math.round(metrics.visibilityKm) + " \u516c\u91cc",
                null,
                metrics.visibilityKm >= 10 ? "\u89c6\u91ce\u975e\u5e38\u597d" : "\u80fd\u89c1\u5ea6\u4e00\u822c",
                null,
                false,
                false,
                true);
        addViewPair(precipitationCard, visibilityCard, verticalSpacing);

        // hasSeaData guarantees the sea card has at least one row below its header.
        if (hasSeaData(metrics)) {
            addView(createSeaSection(metrics), createRowParams(verticalSpacing));
        }

        // createSunTimesSection returns null when there is no sunset time, and the moon card is
        // skipped when there is no phase name. addViewPair then puts whichever card exists in the
        // left column.
        View sunCard = createSunTimesSection(metrics, timeZone);
        View moonCard = TextUtils.isEmpty(metrics.moonPhaseName) ? null : createMoonSection(metrics, timeZone);
        addViewPair(sunCard, moonCard, verticalSpacing);

        // Humidity is scaled by 100, so it is held as a fraction: 0.634 shows as 63%. With no dew
        // point the description is null, and createMetricCardFull leaves that line out.
        View humidityCard = metrics.humidity == null
                ? null
                : createMetricCardFull(
                R.drawable.detailicon_humidity,
                "\u6e7f\u5ea6",
                (int) Math.round(metrics.humidity * 100) + "%",
                null,
                metrics.dewPointCelsius == null ? null : "\u76ee\u524d\u9732\u70b9\u6e29\u5ea6\u4e3a " + (int) Math.round(metrics.dewPointCelsius) + "°",
                null,
                false,
                false,
                true);
        // The pressure card is built only for a non-null reading, because PressureGaugeView takes
        // the value as a primitive double.
        View pressureCard = metrics.pressureHPa == null ? null : createPressureSection(metrics);
        addViewPair(humidityCard, pressureCard, verticalSpacing);

        // Sunshine and daylight hours use one decimal with trailing zeros stripped: 12.25 shows as
        // 12.3, and 9.0 as 9.
        View sunshineCard = metrics.sunshineDurationHours == null
                ? null
                : createMetricCard(
                R.drawable.detailicon_clear_day,
                getContext().getString(R.string.weather_detail_sunshine_duration),
                getContext().getString(R.string.weather_detail_duration_hours, formatDecimal(metrics.sunshineDurationHours, 1)),
                "\u4eca\u5929",
                null,
                null,
                false);
        View daylightCard = metrics.daylightDurationHours == null
                ? null
                : createMetricCard(
                R.drawable.detailicon_clear_day,
                getContext().getString(R.string.weather_detail_daylight_duration),
                getContext().getString(R.string.weather_detail_duration_hours, formatDecimal(metrics.daylightDurationHours, 1)),
                "\u4eca\u5929",
                null,
                null,
                false);
        addViewPair(sunshineCard, daylightCard, verticalSpacing);
    }

    /**
     * The gauge has zero height with weight 1. In an unconstrained measure pass it reports the
     * size from its own onMeasure; once ColumnLayout gives the card an exact height, the weight
     * lets the gauge fill what is left below the header.
     */
    private View createPressureSection(PoetryWeatherDetailMetrics metrics) {
        LinearLayout card = createCardLayout();
        card.addView(createSectionHeader(R.drawable.detailicon_barometer, "\u6c14\u538b", false));
        PressureGaugeView gaugeView = new PressureGaugeView(getContext(), metrics.pressureHPa, metrics.pressureTrend, primaryTextColor, secondaryTextColor);
        LinearLayout.LayoutParams gaugeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
        gaugeParams.topMargin = DensityUtils.dpToPx(getContext(), 8);
        card.addView(gaugeView, gaugeParams);
        return card;
    }

    /**
     * Clamps to 0..1 so out-of-range AQI or UV values pin the marker to an end of the bar instead
     * of placing it outside.
     */
    private View createGradientBar(float fraction) {
        return new GradientBarView(getContext(), Math.max(0f, Math.min(1f, fraction)));
    }

    /**
     * Only the sunset time is required; a sunrise time, if present, becomes the description under
     * the arc. Times are 24-hour HH:mm in the given zone, or in the device default zone when none
     * is passed.
     */
    private View createSunTimesSection(PoetryWeatherDetailMetrics metrics, TimeZone timeZone) {
        if (metrics.sunsetMillis == null) {
            return null;
        }
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
        timeFormat.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        String sunrise = metrics.sunriseMillis == null
                ? null
                : "\u65e5\u51fa: " + timeFormat.format(metrics.sunriseMillis);
        return (LinearLayout) createMetricCard(
                R.drawable.detailicon_sunset,
                "\u65e5\u843d",
                timeFormat.format(metrics.sunsetMillis),
                null,
                sunrise,
                new SunArcView(getContext()),
                false);
    }

    /**
     * The value line, gradient bar and AQI caption are added only for an AQI value; pollutant rows
     * are appended afterwards either way.
     */
    private View createAirQualitySection(PoetryWeatherSnapshot snapshot, PoetryWeatherDetailMetrics metrics) {
        LinearLayout card = createCardLayout();
        card.addView(createSectionHeader(R.drawable.detailicon_air_quality, getContext().getString(R.string.weather_detail_air_quality), false));
        if (snapshot.aqiValue != null) {
            String category = snapshot.aqiCategoryText == null ? "" : snapshot.aqiCategoryText;
            // The category is appended after " - " only when non-empty: 42 with category X gives
            // "42 - X", and a null category shows just "42".
            String aqiText = snapshot.aqiValue + (TextUtils.isEmpty(category) ? "" : " - " + category);
            TextView aqiValueView = createTextView(28, primaryTextColor, true);
            aqiValueView.setText(aqiText);
            LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            valueParams.topMargin = DensityUtils.dpToPx(getContext(), 8);
            card.addView(aqiValueView, valueParams);

            // AQI is scaled against 300, so 150 puts the marker mid-bar and anything at or above
            // 300 pins it to the right end after clamping. Dividing by the float literal keeps the
            // fraction from being cut to a whole number.
            float fraction = snapshot.aqiValue / 300f;
            View barView = createGradientBar(fraction);
            LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(getContext(), 8));
            barParams.topMargin = DensityUtils.dpToPx(getContext(), 10);
            card.addView(barView, barParams);

            TextView aqiValueText = createTextView(12, secondaryTextColor, false);
            aqiValueText.setText(getContext().getString(R.string.weather_detail_aqi_value, snapshot.aqiValue));
            LinearLayout.LayoutParams qualityParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            qualityParams.topMargin = DensityUtils.dpToPx(getContext(), 8);
            card.addView(aqiValueText, qualityParams);
        }
        // addPollutantRows adds nothing when no concentration exists, so an AQI-only card ends at
        // the caption.
        addPollutantRows(card, metrics);
        return card;
    }

    /**
     * The header shows the phase name as its title. The illumination and next-full-moon rows
     * always appear, with a dash for missing values.
     */
    private View createMoonSection(PoetryWeatherDetailMetrics metrics, TimeZone timeZone) {
        LinearLayout card = createCardLayout();
        card.addView(createSectionHeader(R.drawable.detailicon_moon, metrics.moonPhaseName, false));
        card.addView(createLabelValueRow("\u7167\u5c04\u8303\u56f4", metrics.moonIlluminationPercent == null ? "\u2014" : metrics.moonIlluminationPercent + "%"));
        // A start time of zero or less is treated as absent, and the row is omitted.
        if (metrics.moonMonthStartMillis != null && metrics.moonMonthStartMillis > 0L) {
            // Month and day are unpadded and hours are 24-hour, so a start time could read 3/7
            // 04:05 in the chosen zone.
            SimpleDateFormat monthFormat = new SimpleDateFormat("M/d HH:mm", Locale.US);
            monthFormat.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
            card.addView(createLabelValueRow("\u6708\u521d", monthFormat.format(new Date(metrics.moonMonthStartMillis))));
        }
        String nextFullMoon = metrics.daysUntilFullMoon == null ? "\u2014" : metrics.daysUntilFullMoon + "\u5929";
        card.addView(createLabelValueRow("\u4e0b\u6b21\u6ee1\u6708", nextFullMoon));
        return card;
    }

    /**
     * The text rows take the width left over by weight, and a fixed 108dp square compass sits on
     * the right.
     */
    private View createWindSection(PoetryWeatherSnapshot snapshot, PoetryWeatherDetailMetrics metrics) {
        LinearLayout card = createCardLayout();
        card.addView(createSectionHeader(R.drawable.detailicon_wind, "\u98ce", false));

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout textColumn = new LinearLayout(getContext());
        textColumn.setOrientation(VERTICAL);
        textColumn.addView(createLabelValueRow("\u98ce\u529b", orDash(snapshot.windScaleText)));
        // Gusts are rounded to whole metres per second; a missing gust shows a dash.
        textColumn.addView(createLabelValueRow("\u9635\u98ce", metrics.windGustMetersPerSecond == null ? "\u2014" : (int) Math.round(metrics.windGustMetersPerSecond) + " \u7c73/\u79d2"));
        if (metrics.windSpeedMaxMetersPerSecond != null) {
            textColumn.addView(createLabelValueRow(getContext().getString(R.string.weather_detail_wind_max), getContext().getString(R.string.weather_detail_wind_value_ms, formatDecimal(metrics.windSpeedMaxMetersPerSecond, 1))));
        }
        // Degrees are appended to the direction text, or to the dash when that text is empty: a
        // bearing of 225.4 adds " 225°".
        String directionText = orDash(snapshot.windDirectionText);
        if (metrics.windDegrees != null) {
            directionText += " " + (int) Math.round(metrics.windDegrees) + "\u00b0";
        }
        textColumn.addView(createLabelValueRow("\u65b9\u5411", directionText));
        row.addView(textColumn, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        // A missing bearing draws the needle as for 0 degrees. The centre number is the first run
        // of digits in the wind-scale text, or 0 when there is none.
        CompassView compassView = new CompassView(getContext(),
                metrics.windDegrees == null ? 0 : metrics.windDegrees,
                parseFirstInteger(snapshot.windScaleText),
                primaryTextColor,
                secondaryTextColor);
        int compassSize = DensityUtils.dpToPx(getContext(), 108);
        LinearLayout.LayoutParams compassParams = new LinearLayout.LayoutParams(compassSize, compassSize);
        row.addView(compassView, compassParams);
        card.addView(row);
        return card;
    }

    /**
     * Each row is added only for a non-null value. Heights use one decimal with zeros stripped,
     * and sea temperature is rounded to whole degrees.
     */
    private View createSeaSection(PoetryWeatherDetailMetrics metrics) {
        LinearLayout card = createCardLayout();
        card.addView(createSectionHeader(R.drawable.detailicon_sea, getContext().getString(R.string.weather_detail_sea), false));
        if (metrics.waveHeightMeters != null) {
            card.addView(createLabelValueRow(getContext().getString(R.string.weather_detail_sea_wave_height), getContext().getString(R.string.weather_detail_height_meters, formatDecimal(metrics.waveHeightMeters, 1))));
        }
        if (metrics.swellWaveHeightMeters != null) {
            card.addView(createLabelValueRow(getContext().getString(R.string.weather_detail_swell_wave_height), getContext().getString(R.string.weather_detail_height_meters, formatDecimal(metrics.swellWaveHeightMeters, 1))));
        }
        if (metrics.seaTemperatureCelsius != null) {
            card.addView(createLabelValueRow(getContext().getString(R.string.weather_detail_sea_surface_temperature), (int) Math.round(metrics.seaTemperatureCelsius) + "°"));
        }
        return card;
    }

    private View createHistorySection(PoetryWeatherSnapshot snapshot, PoetryWeatherDetailMetrics metrics) {
        LinearLayout card = createCardLayout();
        card.addView(createSectionHeader(R.drawable.detailicon_history, getContext().getString(R.string.weather_detail_history), false));

        String primaryText = getContext().getString(R.string.weather_detail_last_year_today);
        // The condition is appended after a dot separator unless it is empty or already just the
        // dash placeholder; otherwise the header is the bare "last year today" string.
        String secondaryText = !TextUtils.isEmpty(metrics.historyConditionText) && !"\u2014".equals(metrics.historyConditionText)
                ? primaryText + "  \u00b7  " + metrics.historyConditionText
                : primaryText;
        TextView header = createTextView(18, primaryTextColor, true);
        header.setText(secondaryText);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        headerParams.topMargin = DensityUtils.dpToPx(getContext(), 10);
        card.addView(header, headerParams);

        String temperatureText = null;
        // The row label depends on which temperatures exist. Both values give "high° / low°", a
        // single value is shown under its own label, and neither adds no row.
        if (metrics.historyHighCelsius != null && metrics.historyLowCelsius != null) {
            temperatureText = (int) Math.round(metrics.historyHighCelsius) + "° / " + (int) Math.round(metrics.historyLowCelsius) + "°";
            card.addView(createLabelValueRow("\u6c14\u6e29", temperatureText));
        } else if (metrics.historyHighCelsius != null) {
            temperatureText = (int) Math.round(metrics.historyHighCelsius) + "°";
            card.addView(createLabelValueRow("\u6700\u9ad8", temperatureText));
        } else if (metrics.historyLowCelsius != null) {
            temperatureText = (int) Math.round(metrics.historyLowCelsius) + "°";
            card.addView(createLabelValueRow("\u6700\u4f4e", temperatureText));
        }

        // Formatted with one decimal and zeros stripped, so 0.0 shows as 0 and 2.35 as 2.4.
        if (metrics.historyPrecipitationMm != null) {
            String precipitationText = formatDecimal(metrics.historyPrecipitationMm, 1) + " \u6beb\u7c73";
            card.addView(createLabelValueRow("\u964d\u6c34", precipitationText));
        }

        String compare = null;
        // The difference is rounded from the unrounded values, so it can disagree with the shown
        // numbers. For example, a high of 25.4 against last year's 24.6 gives 0.8, rounded to 1,
        // although both would display as 25. Higher and lower each get their own text, with the
        // lower one using the magnitude.
        if (snapshot.highCelsius != null && metrics.historyHighCelsius != null) {
            int delta = (int) Math.round(snapshot.highCelsius - metrics.historyHighCelsius);
            if (delta == 0) {
                compare = "\u4e0e\u53bb\u5e74\u4eca\u65e5\u6700\u9ad8\u6e29\u76f8\u5f53";
            } else if (delta > 0) {
                compare = "\u6bd4\u53bb\u5e74\u4eca\u65e5\u6700\u9ad8\u6e29\u9ad8 " + delta + "°";
            } else {
                compare = "\u6bd4\u53bb\u5e74\u4eca\u65e5\u6700\u9ad8\u6e29\u4f4e " + Math.abs(delta) + "°";
            }
            TextView compareView = createTextView(12, secondaryTextColor, false);
            compareView.setText(compare);
            LinearLayout.LayoutParams compareParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            compareParams.topMargin = DensityUtils.dpToPx(getContext(), 8);
            card.addView(compareView, compareParams);
        }
        return card;
    }

    /**
     * Callers must pass non-null metrics; bind checks this before calling.
     */
    private static boolean hasHistoryData(PoetryWeatherDetailMetrics metrics) {
        return metrics.historyHighCelsius != null
                || metrics.historyLowCelsius != null
                || metrics.historyPrecipitationMm != null;
    }

    /**
     * Null-safe, so bind can call it without a separate check.
     */
    private static boolean hasSeaData(PoetryWeatherDetailMetrics metrics) {
        return metrics != null && (metrics.waveHeightMeters != null
                || metrics.swellWaveHeightMeters != null
                || metrics.seaTemperatureCelsius != null);
    }

    /**
     * True when any of the six pollen values exists; null metrics give false.
     */
    private static boolean hasPollenData(PoetryWeatherDetailMetrics metrics) {
        return metrics != null && (metrics.birchPollen != null
                || metrics.grassPollen != null
                || metrics.ragweedPollen != null
                || metrics.alderPollen != null
                || metrics.mugwortPollen != null
                || metrics.olivePollen != null);
    }

    /**
     * Also serves as the early exit in addPollutantRows, so this and the pollutant rows must cover
     * the same fields.
     */
    private static boolean hasAirQualityData(PoetryWeatherDetailMetrics metrics) {
        return metrics != null && (metrics.ozoneUgm3 != null
                || metrics.nitrogenDioxideUgm3 != null
                || metrics.sulphurDioxideUgm3 != null
                || metrics.carbonMonoxideUgm3 != null
                || metrics.pm10Ugm3 != null
                || metrics.pm25Ugm3 != null);
    }

    /**
     * Shares the clouds icon with the cloud cover card. Rows appear in a fixed order, one for each
     * non-null pollen value.
     */
    private View createPollenSection(PoetryWeatherDetailMetrics metrics) {
        LinearLayout card = createCardLayout();
        card.addView(createSectionHeader(R.drawable.detailicon_clouds, getContext().getString(R.string.weather_detail_pollen), false));
        addOptionalRow(card, R.string.weather_detail_pollen_birch, metrics.birchPollen);
        addOptionalRow(card, R.string.weather_detail_pollen_grass, metrics.grassPollen);
        addOptionalRow(card, R.string.weather_detail_pollen_ragweed, metrics.ragweedPollen);
        addOptionalRow(card, R.string.weather_detail_pollen_alder, metrics.alderPollen);
        addOptionalRow(card, R.string.weather_detail_pollen_mugwort, metrics.mugwortPollen);
        addOptionalRow(card, R.string.weather_detail_pollen_olive, metrics.olivePollen);
        return card;
    }

    /**
     * Pollen values are rounded to whole numbers through formatDecimal with zero digits (12.6
     * becomes 13) before filling the value string resource.
     */
    private void addOptionalRow(LinearLayout card, int labelRes, Double value) {
        if (value == null) {
            return;
        }
        card.addView(createLabelValueRow(
                getContext().getString(labelRes),
                getContext().getString(R.string.weather_detail_pollen_value, formatDecimal(value, 0))));
    }

    /**
     * The running count is also the index of the next row, so only the first pollutant present
     * gets no divider and the larger top gap. With CO missing, NO2 is index 0 and SO2 gets the
     * first divider. The return of the last call is dropped because no row follows it.
     */
    private void addPollutantRows(LinearLayout card, PoetryWeatherDetailMetrics metrics) {
        if (!hasAirQualityData(metrics)) {
            return;
        }
        int count = 0;
        count += addPollutantRow(card, "CO", getContext().getString(R.string.weather_detail_aqi_co), metrics.carbonMonoxideUgm3, count);
        count += addPollutantRow(card, "NO\u2082", getContext().getString(R.string.weather_detail_aqi_no2), metrics.nitrogenDioxideUgm3, count);
        count += addPollutantRow(card, "SO\u2082", getContext().getString(R.string.weather_detail_aqi_so2), metrics.sulphurDioxideUgm3, count);
        count += addPollutantRow(card, "PM\u2081\u2080", getContext().getString(R.string.weather_detail_aqi_pm10), metrics.pm10Ugm3, count);
        count += addPollutantRow(card, "PM\u2082.\u2085", getContext().getString(R.string.weather_detail_aqi_pm25), metrics.pm25Ugm3, count);
        addPollutantRow(card, "O\u2083", getContext().getString(R.string.weather_detail_aqi_o3), metrics.ozoneUgm3, count);
    }

    /** Adds one pollutant row (preceded by a divider unless it is the first) and returns how many rows were added. */
    private int addPollutantRow(LinearLayout card, String symbol, String name, Double value, int index) {
        if (value == null) {
            return 0;
        }
        // The divider uses the primary text colour at alpha 28 of 255, so it tracks the theme
        // while staying faint.
        if (index > 0) {
            View divider = new View(getContext());
            divider.setBackgroundColor(Color.argb(28, Color.red(primaryTextColor), Color.green(primaryTextColor), Color.blue(primaryTextColor)));
            LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 1));
            dividerParams.topMargin = DensityUtils.dpToPx(getContext(), 10);
            card.addView(divider, dividerParams);
        }

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 12dp above the first row and 10dp after each divider.
        rowParams.topMargin = DensityUtils.dpToPx(getContext(), index <= 0 ? 12 : 10);
        row.setLayoutParams(rowParams);

        TextView symbolView = createTextView(15, primaryTextColor, true);
        symbolView.setText(symbol);
        // A fixed 56dp symbol column lines up the names across rows; the name takes the remaining
        // width by weight, which pushes the value to the right edge.
        symbolView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 56), LayoutParams.WRAP_CONTENT));
        row.addView(symbolView);

        TextView nameView = createTextView(15, primaryTextColor, false);
        nameView.setText(name);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        nameView.setLayoutParams(nameParams);
        row.addView(nameView);

        TextView valueView = createTextView(15, secondaryTextColor, false);
        // Values below 1 read as "<1", and others are rounded to whole numbers.
        valueView.setText(formatValueOrLessThanOne(value));
        valueView.setGravity(Gravity.END);
        row.addView(valueView);
        card.addView(row);
        return 1;
    }

    /**
     * A plain card with no square tag and no bottom spacer, so it keeps its natural height unless
     * ColumnLayout stretches it.
     */
    private View createMetricCard(int iconRes, String title, String value, String subtitle, String description, View footerView, boolean keepIconColor) {
        return createMetricCardFull(iconRes, title, value, subtitle, description, footerView, keepIconColor, false, false);
    }

    /**
     * injectTrailingSpacer both tags the card, making its ColumnLayout row square, and adds the
     * bottom spacer.
     */
    private View createHighlightedMetricCard(int iconRes, String title, String value, String subtitle, String description, View footerView, boolean keepIconColor, boolean injectTrailingSpacer) {
        return createMetricCardFull(iconRes, title, value, subtitle, description, footerView, keepIconColor, injectTrailingSpacer, false);
    }

    /**
     * Children are stacked as header, value, optional subtitle, optional footer, optional spacer,
     * optional description. An empty or null subtitle or description adds no view.
     * consistentHeight adds the spacer without the square tag.
     */
    private View createMetricCardFull(int iconRes, String title, String value, String subtitle, String description, View footerView, boolean keepIconColor, boolean injectTrailingSpacer, boolean consistentHeight) {
        LinearLayout card = createCardLayout();
        if (injectTrailingSpacer) {
            // Tagged cards make the enclosing ColumnLayout square
            card.setTag(Boolean.TRUE);
        }
        card.addView(createSectionHeader(iconRes, title, keepIconColor));

        TextView valueView = createTextView(28, primaryTextColor, true);
        valueView.setText(value);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        valueParams.topMargin = DensityUtils.dpToPx(getContext(), 8);
        card.addView(valueView, valueParams);

        if (!TextUtils.isEmpty(subtitle)) {
            TextView subtitleView = createTextView(13, secondaryTextColor, false);
            subtitleView.setText(subtitle);
            card.addView(subtitleView);
        }

        if (footerView != null) {
            // Sunset arcs get a 12dp strip and every other footer (the gradient bars) gets 28dp,
            // each with an 8dp gap above.
            int footerHeight = footerView instanceof SunArcView
                    ? DensityUtils.dpToPx(getContext(), 12)
                    : DensityUtils.dpToPx(getContext(), 28);
            LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
            footerParams.topMargin = DensityUtils.dpToPx(getContext(), 8);
            card.addView(footerView, footerParams);
        }

        // The weight-1 spacer absorbs extra height when ColumnLayout forces an exact height, so
        // the description sits at the bottom of the card and descriptions in a pair line up.
        if (injectTrailingSpacer || consistentHeight) {
            View spacer = new View(getContext());
            LinearLayout.LayoutParams spacerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
            card.addView(spacer, spacerParams);
        }

        if (!TextUtils.isEmpty(description)) {
            TextView descriptionView = createTextView(12, secondaryTextColor, false);
            descriptionView.setText(description);
            LinearLayout.LayoutParams descriptionParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // No top margin when the spacer already separates the description from the content
            // above.
            descriptionParams.topMargin = injectTrailingSpacer || consistentHeight ? 0 : DensityUtils.dpToPx(getContext(), 6);
            card.addView(descriptionView, descriptionParams);
        }
        return card;
    }

    /**
     * Uses 16dp padding and a 16dp corner radius filled with cardColor, so bind must have set
     * cardColor before the first call.
     */
    private LinearLayout createCardLayout() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        int padding = DensityUtils.dpToPx(getContext(), 16);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(cardColor);
        background.setCornerRadius(DensityUtils.dpToPx(getContext(), 16));
        layout.setBackground(background);
        return layout;
    }

    private LinearLayout createSectionHeader(int iconRes, String title, boolean keepIconColor) {
        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(getContext());
        int iconSize = DensityUtils.dpToPx(getContext(), 14);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        icon.setLayoutParams(iconParams);
        icon.setImageResource(iconRes);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Keeping the icon colour removes both the colour filter and the tint, so the drawable
        // shows its own colours. Otherwise SRC_IN repaints every opaque pixel in the secondary
        // text colour.
        if (keepIconColor) {
            icon.clearColorFilter();
            icon.setImageTintList(null);
        } else {
            icon.setColorFilter(secondaryTextColor, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = createTextView(11, secondaryTextColor, true);
        titleView.setText(title);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = DensityUtils.dpToPx(getContext(), 6);

        header.addView(icon);
        header.addView(titleView, titleParams);
        return header;
    }

    /**
     * The fixed 72dp label width lines up the values of rows stacked in one card; both texts sit
     * left-aligned with 10dp above the row.
     */
    private LinearLayout createLabelValueRow(String label, String value) {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.topMargin = DensityUtils.dpToPx(getContext(), 10);
        row.setLayoutParams(rowParams);

        TextView labelView = createTextView(14, secondaryTextColor, false);
        labelView.setText(label);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dpToPx(getContext(), 72), LayoutParams.WRAP_CONTENT));

        TextView valueView = createTextView(16, primaryTextColor, true);
        valueView.setText(value);

        row.addView(labelView);
        row.addView(valueView);
        return row;
    }

    /**
     * Font padding is turned off so the dp margins set by callers are the visible gaps. Bold text
     * means the sans-serif-medium family in its normal style.
     */
    private TextView createTextView(int sizeSp, int color, boolean bold) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        textView.setTextColor(color);
        textView.setIncludeFontPadding(false);
        if (bold) {
            textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }
        return textView;
    }

    private void addViewsInRow(int spacing, View... views) {
        ArrayList<View> filtered = new ArrayList<>();
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    filtered.add(view);
                }
            }
        }
        if (filtered.isEmpty()) {
            return;
        }
        if (filtered.size() == 1) {
            addView(filtered.get(0), createRowParams(spacing));
            return;
        }

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        for (int i = 0; i < filtered.size(); i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            if (i > 0) {
                params.leftMargin = spacing;
            }
            row.addView(filtered.get(i), params);
        }
        addView(row, createRowParams(spacing));
    }

    /**
     * With only one non-null card, that card is the only ColumnLayout child, so it takes the left
     * column at half width rather than the full row.
     */
    private void addViewPair(View leftView, View rightView, int spacing) {
        if (leftView == null && rightView == null) {
            return;
        }
        ColumnLayout row = new ColumnLayout(getContext(), spacing);
        if (leftView != null) {
            row.addView(leftView);
        }
        if (rightView != null) {
            row.addView(rightView);
        }
        addView(row, createRowParams(spacing));
    }

    /**
     * Must be called before the view is added: the first child gets no top margin and later ones
     * get the spacing, so gaps appear only between rows.
     */
    private LayoutParams createRowParams(int spacing) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getChildCount() > 0) {
            params.topMargin = spacing;
        }
        return params;
    }

    /**
     * Java's \d matches ASCII digits by default, so "3-4" yields 3 and text without digits yields
     * 0. A digit run too long for an int makes parseInt throw, which also yields 0.
     */
    private static int parseFirstInteger(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("(\\d+)").matcher(value);
        if (matcher.find()) {
            try {
                return Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException ignored) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Null and empty both become the dash placeholder used throughout the cards.
     */
    private static String orDash(String value) {
        return TextUtils.isEmpty(value) ? "\u2014" : value;
    }

    /** Rounds to the given number of digits and strips trailing zeros. */
    private static String formatDecimal(double value, int digits) {
        // Zero or negative digit counts round to a whole number, so 12.5 becomes 13.
        if (digits <= 0) {
            return String.valueOf((int) Math.round(value));
        }
        double scale = Math.pow(10, digits);
        // Rounds at the requested precision first, then strips trailing zeros and a bare point.
        // 3.04 with one digit becomes 3.0, then "3". 1.26 becomes "1.3". 100.0 keeps the zeros of
        // its integer part, because the loop stops at the point, and ends as "100".
        value = Math.round(value * scale) / scale;
        String formatted = String.format(Locale.US, "%." + digits + "f", value);
        if (formatted.indexOf('.') >= 0) {
            while (formatted.endsWith("0")) {
                formatted = formatted.substring(0, formatted.length() - 1);
            }
            if (formatted.endsWith(".")) {
                formatted = formatted.substring(0, formatted.length() - 1);
            }
        }
        return formatted;
    }

    /**
     * The gauge diameter target is 108dp on tablets (as reported by ScreenUtils2) and 132dp
     * otherwise. PressureGaugeView uses it as its preferred width and to cap the ring radius at
     * half of it.
     */
    static int getGaugeSize(Context context) {
        return computeGaugeSize(context);
    }

    private static int computeGaugeSize(Context context) {
        return DensityUtils.dpToPx(context, ScreenUtils2.isSmallestWidthTablet(context) ? 108 : 132);
    }

    /**
     * Anything below 1, including zero, reads "<1" through the same string resource as other
     * values; 0.4 gives "<1" and 12.6 gives "13".
     */
    private String formatValueOrLessThanOne(double value) {
        if (value < 1d) {
            return getContext().getString(R.string.weather_detail_pollutant_value, "<1");
        }
        return getContext().getString(R.string.weather_detail_pollutant_value, formatDecimal(value, 0));
    }

    /** Lays out up to two children in equal-width columns with a shared height. */
    private static final class ColumnLayout extends ViewGroup {

        /**
         * A pixel gap between the two columns, subtracted before the width is halved.
         */
        private final int spacing;

        ColumnLayout(Context context, int spacingPx) {
            super(context);
            this.spacing = spacingPx;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
            int childCount = getChildCount();
            // An empty row takes no height.
            if (childCount == 0) {
                setMeasuredDimension(availableWidth, 0);
                return;
            }

            // Clamped at zero for when the spacing is wider than the available width.
            int columnWidth = Math.max(0, (availableWidth - spacing) / 2);
            int childWidthSpec = MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
            int unspecifiedHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int maxHeight = 0;
            boolean hasTaggedChild = false;
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (Boolean.TRUE.equals(child.getTag())) {
                    hasTaggedChild = true;
                }
                child.measure(childWidthSpec, unspecifiedHeightSpec);
                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            }
            int exactHeight = hasTaggedChild ? columnWidth : maxHeight;
            int childHeightSpec = MeasureSpec.makeMeasureSpec(exactHeight, MeasureSpec.EXACTLY);
            for (int i = 0; i < childCount; i++) {
                getChildAt(i).measure(childWidthSpec, childHeightSpec);
            }
            setMeasuredDimension(availableWidth, exactHeight);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // The column width is recomputed from the final width with the same formula as
            // onMeasure, so children fill the cells they were measured for.
            int columnWidth = Math.max(0, (getWidth() - spacing) / 2);
            int height = getHeight();
            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The first child starts at the left edge and later ones start after the first
                // column and the gap; each spans the full row height.
                int childLeft = i == 0 ? 0 : columnWidth + spacing;
                View child = getChildAt(i);
                child.layout(childLeft, 0, childLeft + columnWidth, height);
            }
        }
    }

    /**
     * Draws a wind dial: a ring of ticks, four cardinal labels, a needle turned by the bearing,
     * and the wind-scale number above a unit label in the centre.
     */
    private static final class CompassView extends View {

        /**
         * Degrees clockwise from the top of the dial, used directly as the canvas rotation with
         * 180 added.
         */
        private final double bearing;
        /**
         * The integer drawn in the centre; bind passes the first number parsed from the wind-scale
         * text.
         */
        private final int windScale;
        private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint cardinalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint needleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint needleFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path needlePath = new Path();

        CompassView(Context context, double bearing, int windScale, int primaryColor, int secondaryColor) {
            super(context);
            this.bearing = bearing;
            this.windScale = windScale;

            tickPaint.setStyle(Paint.Style.STROKE);
            tickPaint.setStrokeCap(Paint.Cap.ROUND);
            tickPaint.setColor(Color.argb(120, Color.red(secondaryColor), Color.green(secondaryColor), Color.blue(secondaryColor)));

            cardinalPaint.setColor(secondaryColor);
            cardinalPaint.setTextAlign(Paint.Align.CENTER);
            cardinalPaint.setTextSize(DensityUtils.dpToPx(context, 10));

            needleStrokePaint.setStyle(Paint.Style.STROKE);
            needleStrokePaint.setStrokeCap(Paint.Cap.ROUND);
            needleStrokePaint.setColor(primaryColor);

            needleFillPaint.setStyle(Paint.Style.FILL);
            needleFillPaint.setColor(primaryColor);

            valuePaint.setColor(primaryColor);
            valuePaint.setTextAlign(Paint.Align.CENTER);
            valuePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            valuePaint.setTextSize(DensityUtils.dpToPx(context, 18));

            unitPaint.setColor(primaryColor);
            unitPaint.setTextAlign(Paint.Align.CENTER);
            unitPaint.setTextSize(DensityUtils.dpToPx(context, 10));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float radius = Math.min(cx, cy) - DensityUtils.dpToPx(getContext(), 2);
            float outerRadius = radius - DensityUtils.dpToPx(getContext(), 13);
            float shortInner = outerRadius - DensityUtils.dpToPx(getContext(), 6);
            float longInner = outerRadius - DensityUtils.dpToPx(getContext(), 9);

            tickPaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 1.2f));
            // Draws 72 ticks, one every 5 degrees, and every multiple of 30 is 3dp longer.
            // Subtracting 90 puts 0 degrees at the top, because screen angles start on the
            // positive x axis and grow clockwise.
            for (int degree = 0; degree < 360; degree += 5) {
                double radians = Math.toRadians(degree - 90);
                float inner = degree % 30 == 0 ? longInner : shortInner;
                float x1 = cx + (float) Math.cos(radians) * inner;
                float y1 = cy + (float) Math.sin(radians) * inner;
                float x2 = cx + (float) Math.cos(radians) * outerRadius;
                float y2 = cy + (float) Math.sin(radians) * outerRadius;
                canvas.drawLine(x1, y1, x2, y2, tickPaint);
            }

            // Cardinal labels sit 5dp inside the outer radius at top, bottom, right and left,
            // centred on those points by drawCenteredText.
            drawCenteredText(canvas, "\u5317", cx, cy - radius + DensityUtils.dpToPx(getContext(), 5), cardinalPaint);
            drawCenteredText(canvas, "\u5357", cx, cy + radius - DensityUtils.dpToPx(getContext(), 5), cardinalPaint);
            drawCenteredText(canvas, "\u4e1c", cx + radius - DensityUtils.dpToPx(getContext(), 5), cy, cardinalPaint);
            drawCenteredText(canvas, "\u897f", cx - radius + DensityUtils.dpToPx(getContext(), 5), cy, cardinalPaint);

            String valueText = String.valueOf(windScale);
            float valueTextHeight = -valuePaint.ascent() + valuePaint.descent();
            float unitTextHeight = -unitPaint.ascent() + unitPaint.descent();
            float textSpacing = DensityUtils.dpToPx(getContext(), 1);
            // The value and unit lines form one block, value plus 1dp plus unit, centred on cy.
            // Each baseline is the top of its line minus the negative ascent.
            float valueTop = cy - (valueTextHeight + textSpacing + unitTextHeight) / 2f;
            float valueBaseline = valueTop - valuePaint.ascent();
            float unitBaseline = valueTop + valueTextHeight + textSpacing - unitPaint.ascent();
            float textGap = DensityUtils.dpToPx(getContext(), 5);
            // Half-height of the central text block; the needle stem is not drawn inside it
            float textClearance = Math.max(cy - (valueTop - textGap), (unitBaseline + unitPaint.descent() + textGap) - cy);

            // The needle spans the full diameter of the tick ring, from its top edge to its bottom
            // edge before rotation.
            float needleStart = cy - outerRadius;
            float needleEnd = cy + outerRadius;

            canvas.save();
            // The needle is drawn pointing up in the unrotated frame and then turned clockwise by
            // bearing plus 180. A bearing of 0 puts the arrowhead at the bottom, and 90 puts it on
            // the left.
            canvas.rotate((float) (bearing + 180f), cx, cy);
            needleStrokePaint.setStrokeWidth(DensityUtils.dpToPx(getContext(), 2.2f));

            float stemTopGap = DensityUtils.dpToPx(getContext(), 9);
            float upperStemBottom = cy - textClearance;
            // Each stem half is skipped when the text block leaves it no length, as can happen in
            // a very small view.
            if (upperStemBottom > needleStart + stemTopGap) {
                canvas.drawLine(cx, upperStemBottom, cx, needleStart + stemTopGap, needleStrokePaint);
            }

            float finGap = DensityUtils.dpToPx(getContext(), 2);
            float lowerStemTop = cy + textClearance;
            if (needleEnd > lowerStemTop + finGap) {
                canvas.drawLine(cx, lowerStemTop, cx, needleEnd, needleStrokePaint);
            }

            // The arrowhead triangle runs from the tip down 9dp and is 11dp wide at its base,
            // where the upper stem ends.
            needlePath.reset();
            float headWidth = DensityUtils.dpToPx(getContext(), 5.5f);
            float headTop = needleStart + stemTopGap;
            needlePath.moveTo(cx, needleStart);
            needlePath.lineTo(cx - headWidth, headTop);
            needlePath.lineTo(cx + headWidth, headTop);
            needlePath.close();
            canvas.drawPath(needlePath, needleFillPaint);

            float tailRadius = DensityUtils.dpToPx(getContext(), 3.2f);
            canvas.drawCircle(cx, needleEnd, tailRadius, needleFillPaint);
            // Restored before the centre text is drawn so the number and unit stay upright.
            canvas.restore();

            canvas.drawText(valueText, cx, valueBaseline, valuePaint);
            canvas.drawText("\u7ea7", cx, unitBaseline, unitPaint);
        }

        /**
         * Centres text vertically on cy: the baseline is moved down by half of ascent plus
         * descent, with ascent negative.
         */
        private static void drawCenteredText(Canvas canvas, String text, float cx, float cy, Paint paint) {
            float baseline = cy - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(text, cx, baseline, paint);
        }
    }

    /**
     * Draws a pressure dial: a 250-degree arc of ticks open at the bottom, one highlighted tick at
     * the reading, the rounded value with a unit caption, an optional trend arrow, and two end
     * labels along the bottom edge.
     */
    private static final class PressureGaugeView extends View {

        /**
         * Readings from 980 to 1046 hPa map to 0..1 along the arc, and readings outside are pinned
         * to the ends. The 47 ticks split the 66 hPa span into 46 steps of about 1.43 hPa.
         */
        private static final float minPressureHPa = 980f;
        private static final float maxPressureHPa = 1046f;
        private static final int tickCount = 47;
        /**
         * The arc extends 35 degrees below horizontal on each side.
         */
        private static final float arcHalfAngle = (float) Math.toRadians(35d);

        private final double pressureHPa;
        private final Integer pressureTrend;
        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path trendPath = new Path();

        PressureGaugeView(Context context, double pressureHPa, Integer pressureTrend, int primaryColor, int secondaryColor) {
            super(context);
            this.pressureHPa = pressureHPa;
            this.pressureTrend = pressureTrend;

            int red = Color.red(primaryColor);
            int green = Color.green(primaryColor);
            int blue = Color.blue(primaryColor);

            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            arcPaint.setColor(Color.argb(150, red, green, blue));

            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
            progressPaint.setColor(primaryColor);

            valuePaint.setColor(primaryColor);
            valuePaint.setTextAlign(Paint.Align.CENTER);
            valuePaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

            unitPaint.setColor(primaryColor);
            unitPaint.setTextAlign(Paint.Align.CENTER);

            scalePaint.setColor(secondaryColor);
            scalePaint.setTextAlign(Paint.Align.CENTER);

            markerPaint.setStyle(Paint.Style.FILL);
            markerPaint.setColor(primaryColor);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int targetSize = WeatherDetailView.getGaugeSize(getContext());
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY || width <= 0) {
                width = width <= 0 ? targetSize : Math.min(width, targetSize);
            }
            int height = Math.round(Math.min(width, targetSize) * 0.78f);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            if (heightMode == MeasureSpec.EXACTLY) {
                height = heightSize;
            } else if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
            setMeasuredDimension(Math.max(width, 0), Math.max(height, 0));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float inset = DensityUtils.dpToPx(getContext(), 4);
            float scaleTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
            scalePaint.setTextSize(scaleTextSize);
            float labelHeight = scaleTextSize + DensityUtils.dpToPx(getContext(), 2);
            float horizontalPadding = DensityUtils.dpToPx(getContext(), 6);
            float stroke = DensityUtils.dpToPx(getContext(), 8);
            float sideLeft = (float) Math.sin(arcHalfAngle);
            float maxRingRadiusX = cx - horizontalPadding;
            // The ring's top sits at the inset and its arc ends lie radius times sin 35° below the
            // centre, so its vertical extent is radius times (1 + sin 35°). That must fit above
            // the bottom label strip.
            float maxRingRadiusY = (getHeight() - inset - labelHeight) / (1f + sideLeft);
            // The radius is the smallest of half the target size, the horizontal room and the
            // vertical room; cy then places the top of the ring at the inset.
            float ringRadius = Math.min((float) WeatherDetailView.getGaugeSize(getContext()) / 2f,
                    Math.min(maxRingRadiusX, maxRingRadiusY));
            float cy = inset + ringRadius;
            // Each tick runs inward from the ring by the larger of 8dp and 11% of the radius.
            float trackRadius = ringRadius - Math.max(stroke, ringRadius * 0.11f);

            boolean tablet = ScreenUtils2.isSmallestWidthTablet(getContext());
            float valueScale = tablet ? 0.26f : 0.32f;
            // Text sizes and stroke widths grow with the radius but never fall below their dp
            // minimums. Tablets use a smaller ratio for the value text.
            valuePaint.setTextSize(Math.max(DensityUtils.dpToPx(getContext(), 24), ringRadius * valueScale));
            unitPaint.setTextSize(Math.max(DensityUtils.dpToPx(getContext(), 11), ringRadius * 0.125f));

            arcPaint.setStrokeWidth(Math.max(DensityUtils.dpToPx(getContext(), 1.5f), ringRadius * 0.02f));
            progressPaint.setStrokeWidth(Math.max(DensityUtils.dpToPx(getContext(), 4.4f), ringRadius * 0.058f));

            // 1013 hPa gives (1013 - 980) / 66 = 0.5 and tick index round(0.5 × 46) = 23, the top
            // of the arc.
            float progress = (float) Math.max(0d, Math.min(1d, (pressureHPa - minPressureHPa) / (maxPressureHPa - minPressureHPa)));
            int tickIndex = Math.round(progress * (tickCount - 1));
            for (int i = 0; i < tickCount; i++) {
                // The grey tick at the reading's position is skipped so the highlighted line is
                // not drawn over it. That line also reaches 1dp past the track at both ends.
                if (i == tickIndex) {
                    continue;
                }
                drawRadialLine(canvas, cx, cy, trackRadius, ringRadius, i / (float) (tickCount - 1), arcPaint);
            }

            drawRadialLine(canvas,
                    cx,
                    cy,
                    trackRadius - DensityUtils.dpToPx(getContext(), 1),
                    ringRadius + DensityUtils.dpToPx(getContext(), 1),
                    progress,
                    progressPaint);

            // A null or zero trend draws no arrow and removes its space from the text block;
            // positive values point the arrow up and negative values point it down.
            boolean hasTrend = pressureTrend != null && pressureTrend != 0;
            float valueHeight = -valuePaint.ascent();
            float unitBaseline = DensityUtils.dpToPx(getContext(), 3) - unitPaint.ascent();
            float trendHeight = hasTrend ? DensityUtils.dpToPx(getContext(), 15) : 0f;
            float stackGap = hasTrend ? DensityUtils.dpToPx(getContext(), 5) : 0f;
            // The block is the arrow (15dp), the gap (5dp), the value's ascent and the unit's
            // baseline offset. Its top is 0.72 of its height above cy (0.56 on tablets), so part
            // of the text falls below the centre.
            float blockHeight = trendHeight + stackGap + valueHeight + unitBaseline;
            float verticalScale = tablet ? 0.56f : 0.72f;
            float blockTop = cy - (verticalScale * blockHeight);
            if (hasTrend) {
                drawTrendArrow(canvas, cx, blockTop, pressureTrend > 0);
            }
            float valueBaseline = blockTop + trendHeight + stackGap + valueHeight;
            // Rounded and grouped with US separators, so 1013.4 shows as "1,013".
            canvas.drawText(String.format(Locale.US, "%,d", Math.round(pressureHPa)), cx, valueBaseline, valuePaint);
            canvas.drawText("百帕", cx, valueBaseline + unitBaseline, unitPaint);

            float lowWidth = scalePaint.measureText("\u4f4e");
            float captionHalfWidth = unitPaint.measureText("\u767e\u5e15") / 2f;
            // Each end label sits at the larger of two offsets: clear of the unit caption plus
            // 8dp, or 10dp inside the arc ends' horizontal reach. Both labels share a baseline
            // that keeps their descent on the bottom edge.
            float sideLimit = (float) Math.cos(arcHalfAngle) * ringRadius - DensityUtils.dpToPx(getContext(), 10);
            float scaleOffset = Math.max(captionHalfWidth + (lowWidth / 2f) + DensityUtils.dpToPx(getContext(), 8), sideLimit);
            float labelBaseline = getHeight() - scalePaint.descent();
            canvas.drawText("\u4f4e", cx - scaleOffset, labelBaseline, scalePaint);
            canvas.drawText("\u9ad8", cx + scaleOffset, labelBaseline, scalePaint);
        }

        /** Draws a radial tick on the gauge arc at the given position (0 = left end, 1 = right end). */
        private static void drawRadialLine(Canvas canvas, float cx, float cy, float innerRadius, float outerRadius, float progress, Paint paint) {
            // The angle runs from π + 35° at progress 0 down to -35° at progress 1, sweeping
            // lower-left over the top to lower-right; progress 0.5 gives 90 degrees, straight up.
            // Y subtracts the sine because screen y grows downward.
            double angle = Math.PI + arcHalfAngle - (progress * ((Math.PI + (arcHalfAngle * 2f))));
            float cosValue = (float) Math.cos(angle);
            float sinValue = (float) Math.sin(angle);
            canvas.drawLine(
                    cx + (cosValue * innerRadius),
                    cy - (sinValue * innerRadius),
                    cx + (cosValue * outerRadius),
                    cy - (sinValue * outerRadius),
                    paint);
        }

        /**
         * Geometry: a 3dp-wide shaft from 0 to 7dp and a 12dp-wide head from 7dp to a tip at 13dp,
         * pointing down. An up arrow is the same path turned 180 degrees about its vertical
         * midpoint, so both occupy the same box below top.
         */
        private void drawTrendArrow(Canvas canvas, float centerX, float top, boolean up) {
            float halfHeadHeight = DensityUtils.dpToPx(getContext(), 7);
            float shaftWidth = DensityUtils.dpToPx(getContext(), 1.5f);
            float halfHeadWidth = DensityUtils.dpToPx(getContext(), 6);
            float bodyHeight = DensityUtils.dpToPx(getContext(), 6);
            float arrowHeight = halfHeadHeight + bodyHeight;
            canvas.save();
            canvas.translate(centerX, top);
            if (up) {
                canvas.rotate(180f, 0f, arrowHeight / 2f);
            }
            trendPath.reset();
            trendPath.moveTo(0f, arrowHeight);
            trendPath.lineTo(-halfHeadWidth, halfHeadHeight);
            trendPath.lineTo(-shaftWidth, halfHeadHeight);
            trendPath.lineTo(-shaftWidth, 0f);
            trendPath.lineTo(shaftWidth, 0f);
            trendPath.lineTo(shaftWidth, halfHeadHeight);
            trendPath.lineTo(halfHeadWidth, halfHeadHeight);
            trendPath.close();
            canvas.drawPath(trendPath, markerPaint);
            canvas.restore();
        }
    }

    /**
     * Draws one fixed orange-tinted curve across the footer strip; the sunrise and sunset times
     * themselves are shown as text on the card.
     */
    private static final class SunArcView extends View {

        private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        SunArcView(Context context) {
            super(context);
            arcPaint.setStyle(Paint.Style.STROKE);
            arcPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
            arcPaint.setStrokeCap(Paint.Cap.ROUND);
            arcPaint.setColor(0xCCFF9500);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float width = getWidth();
            float height = getHeight();
            // Skips drawing until the view has a real size, because the curve is derived from it.
            if (width <= 0 || height <= 0) {
                return;
            }
            Path path = new Path();
            // A quadratic curve from the left edge to the right edge at 72% of the height, with
            // its control point 15% above the top. At the middle it reaches 0.25×0.72 +
            // 0.5×(-0.15) + 0.25×0.72 = 28.5% of the height.
            path.moveTo(0f, height * 0.72f);
            path.quadTo(width / 2f, -height * 0.15f, width, height * 0.72f);
            canvas.drawPath(path, arcPaint);
        }
    }

    /**
     * Horizontal colour bar with a round marker at a fixed fraction, which callers clamp to 0..1.
     */
    private static final class GradientBarView extends View {

        private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float fraction;

        GradientBarView(Context context, float fraction) {
            super(context);
            this.fraction = fraction;
            markerPaint.setColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The bar is a quarter of the view height, at least 4px, and centred vertically. A
            // 28px-tall view gives a 7px bar starting at y 10.5, and the marker radius equals the
            // bar thickness.
            float height = Math.max(4f, getHeight() / 4f);
            float top = (getHeight() - height) / 2f;
            float width = getWidth();

            // Recreated on each draw so it spans the current width; a null positions array spreads
            // the four colours evenly from left to right.
            LinearGradient gradient = new LinearGradient(
                    0f, 0f, width, 0f,
                    new int[]{
                            0xFF4CD964,
                            0xFFFFCC00,
                            0xFFFF9500,
                            0xFFFF3B30
                    },
                    null,
                    Shader.TileMode.CLAMP);
            barPaint.setShader(gradient);
            canvas.drawRoundRect(0f, top, width, top + height, height / 2f, height / 2f, barPaint);

            // The marker is placed at the fraction of the width, so 0.5 on a 300px bar centres it
            // at x 150; at 0 or 1 half of it extends past the bar's end.
            float markerX = width * fraction;
            canvas.drawCircle(markerX, getHeight() / 2f, height, markerPaint);
        }
    }
}
