/*
 * Lays out one day of a forecast list as a horizontal row: weekday, an icon with an optional
 * precipitation percentage beneath it, the low temperature, a stretchable temperature bar and the
 * high temperature. The constructor builds the child views once, and bind fills them from a
 * PoetryWeatherDailyItem and can be called again to reuse the row. The bar places each day's
 * low-to-high span inside the rangeMin-to-rangeMax passed to bind, so rows bound with the same
 * range share one scale.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;

final class ForecastDayRow extends LinearLayout {
    private final TextView weekdayView;
    private final ImageView iconView;
    private final TextView precipView;
    private final TextView lowView;
    private final TemperatureBar rangeBar;
    private final TextView highView;
    private final LinearLayout tempColumn;

    ForecastDayRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int vertical = DensityUtils.dpToPx(context, 2);
        setPadding(0, vertical, 0, vertical);
        // Two dp of padding above and below, with a 40dp floor on height even when the
        // precipitation line is hidden.
        setMinimumHeight(DensityUtils.dpToPx(context, 40));

        weekdayView = createLabel(context, 15);
        // The weekday, icon column, low and high labels all get the same fixed width from
        // PoetryWeatherLayout.toDp(context, 36), so columns line up across rows whatever the text
        // length.
        LayoutParams weekdayParams = new LayoutParams(PoetryWeatherLayout.toDp(context, 36), LayoutParams.WRAP_CONTENT);
        weekdayView.setLayoutParams(weekdayParams);

        tempColumn = new LinearLayout(context);
        tempColumn.setOrientation(VERTICAL);
        tempColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams tempParams = new LayoutParams(PoetryWeatherLayout.toDp(context, 36), LayoutParams.WRAP_CONTENT);
        tempParams.leftMargin = PoetryWeatherLayout.toDp(context, 12);
        iconView = new ImageView(context);
        int iconSize = DensityUtils.dpToPx(context, 22);
        // A 22dp square icon sits in the vertical tempColumn above the precipitation text.
        iconView.setLayoutParams(new LayoutParams(iconSize, iconSize));
        precipView = createLabel(context, 11);
        precipView.setGravity(Gravity.CENTER);
        // Fixed light-blue precipitation text that does not follow the colours passed to bind.
        precipView.setTextColor(0xFF73B8FF);
        tempColumn.addView(iconView);
        tempColumn.addView(precipView);

        lowView = createLabel(context, 14);
        lowView.setGravity(Gravity.END);
        LayoutParams lowParams = new LayoutParams(PoetryWeatherLayout.toDp(context, 36), LayoutParams.WRAP_CONTENT);
        lowParams.leftMargin = PoetryWeatherLayout.toDp(context, 12);
        lowView.setLayoutParams(lowParams);

        rangeBar = new TemperatureBar(context);
        // Width 0 with weight 1 lets the 6dp-high bar take all space left after the fixed-width
        // columns.
        LayoutParams barParams = new LayoutParams(0, DensityUtils.dpToPx(context, 6), 1);
        barParams.leftMargin = PoetryWeatherLayout.toDp(context, 8);
        barParams.rightMargin = PoetryWeatherLayout.toDp(context, 8);

        highView = createLabel(context, 14);
        highView.setGravity(Gravity.END);
        highView.setLayoutParams(new LayoutParams(PoetryWeatherLayout.toDp(context, 36), LayoutParams.WRAP_CONTENT));

        addView(weekdayView);
        // tempParams and barParams are applied here through addView, while the other children
        // already carry their params.
        addView(tempColumn, tempParams);
        addView(lowView);
        addView(rangeBar, barParams);
        addView(highView);
    }

    private static TextView createLabel(Context context, int sp) {
        TextView label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        label.setIncludeFontPadding(false);
        return label;
    }

    void bind(
            PoetryWeatherDailyItem item,
            double rangeMin,
            double rangeMax,
            int textColor,
            int secondaryColor,
            boolean dark) {
        weekdayView.setText(item.weekdayLabel);
        weekdayView.setTextColor(textColor);
        WeatherIconBinder.setDailyIcon(iconView, item);

        // The percentage shows only when dark is true and the chance is known and at least 0.10,
        // e.g. 0.234 shows 23%; 0.08 hides the line with GONE so it takes no space.
        if (dark && item.precipitationChance != null && item.precipitationChance >= 0.10) {
            precipView.setVisibility(VISIBLE);
            precipView.setText((int) Math.round(item.precipitationChance * 100) + "%");
        } else {
            precipView.setVisibility(GONE);
        }

        // Temperatures are rounded to whole degrees, e.g. 12.6 shows 13°; the low uses the
        // secondary colour and the high the main text colour.
        lowView.setText((int) Math.round(item.lowCelsius) + "°");
        highView.setText((int) Math.round(item.highCelsius) + "°");
        lowView.setTextColor(secondaryColor);
        highView.setTextColor(textColor);

        // The bar's track is tinted from secondaryColor.
        rangeBar.setRange(item.lowCelsius, item.highCelsius, rangeMin, rangeMax, secondaryColor);
    }

    /**
     * Draws a rounded track across its full width and a rounded filled segment between two
     * fractions of that width; setRange stores the fractions and onDraw paints them.
     */
    private static final class TemperatureBar extends View {
        private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float startFraction = 0f;
        private float endFraction = 1f;

        TemperatureBar(Context context) {
            super(context);
        }

        void setRange(double low, double high, double rangeMin, double rangeMax, int accentColor) {
            // Span is at least one degree, so equal or reversed range limits cannot divide by zero
            // or flip the bar.
            double span = Math.max(rangeMax - rangeMin, 1);
            // Example: range 10–30 with low 15 and high 25 gives span 20, start 0.25 and end 0.75.
            startFraction = (float) Math.max(0, Math.min((low - rangeMin) / span, 0.92));
            // The start is capped at 0.92 and the end forced at least 0.08 past it, so a low equal
            // to the high still draws a segment; low and high of 30 in a 10–30 range give 0.92 to
            // 1.0.
            endFraction = (float) Math.min(1, Math.max(startFraction + 0.08, Math.min((high - rangeMin) / span, 1)));
            // Keeps the accent's RGB and replaces its alpha with 0x28 (40 of 255) for a faint
            // track.
            bgPaint.setColor((accentColor & 0x00FFFFFF) | 0x28000000);
            // invalidate makes onDraw run again with the new fractions and colour.
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float h = getHeight();
            float w = getWidth();
            // A radius of half the height gives fully rounded ends.
            float radius = h / 2f;
            canvas.drawRoundRect(0, 0, w, h, radius, radius, bgPaint);
            float left = startFraction * w;
            float right = endFraction * w;
            // The gradient spans only the filled segment, so every segment shows the full
            // blue-to-orange sweep whatever its width.
            barPaint.setShader(new LinearGradient(
                    left, 0, right, 0, 0xFF6EC3FF, 0xFFFF8C33, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(left, 0, right, h, radius, radius, barPaint);
        }
    }
}
