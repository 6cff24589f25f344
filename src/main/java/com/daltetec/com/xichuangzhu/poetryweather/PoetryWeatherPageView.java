/*
 * Builds and fills one city's scrolling weather page: a header with greeting, slogan and a
 * vertically set quote, a block for current temperature and tonight's conditions, a forecast card
 * with an hourly strip and three day rows, a detail view, and a card of up to ten days. The
 * constructor creates the whole view tree once, and bind then repaints every view from a snapshot
 * and a theme, keeping both so a later size change can rebuild only the hourly strip when the
 * column count changes. Header touches go through a gesture detector: a horizontal fling calls
 * onSwipe and a confirmed tap calls openWork. Scrolling, binding and inset changes each report,
 * through onScrollStateChanged, whether the page has scrolled past the current temperature.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class PoetryWeatherPageView extends NestedScrollView {

    /**
     * Callbacks to the host; the page may be built with a null listener, and every call site here
     * checks for that first.
     */
    public interface PageListener {
        void onSwipe();

        void openWork(Integer workId);

        void onActionClick();

        /**
         * The boolean passed here is the result of checkScrolledPastHeader at the moment of the
         * call.
         */
        void onScrollStateChanged(PoetryWeatherPageView pageView, boolean scrolledPastCity);
    }

    /**
     * The city this page shows; the page only stores it and hands it back from getModel.
     */
    private final CityListItem cityListItem;
    private final PageListener listener;

    private final LinearLayout content;
    private final RelativeLayout headerLayout;
    private final TextView timeGreet;
    private final TextView weatherSlogan;
    private final TextView quoteLineFirst;
    private final TextView quoteLineSecond;
    private final TextView quoteHint;
    private final TextView aqiToday;
    private final TextView currentTempView;
    private final TextView headerConditionTextView;
    private final ProgressBar headerProgress;
    private final TextView todayTempView;
    private final TextView todayTimeTextView;
    private final TextView todayConditionTextView;
    private final TextView windDirectionTextView;
    private final TextView windScaleTextView;
    private final TextView tapLocateView;
    private final LinearLayout forecastSection;
    private final ImageView hourlyIcon;
    private final TextView hourlyTitle;
    private final LinearLayout hourlyContainer;
    private final LinearLayout dailyList;
    private final WeatherDetailView detailView;
    private final LinearLayout dailyCard;
    private final ImageView dailyIcon;
    private final TextView dailyTitle;
    private final LinearLayout dailyContainer;

    /**
     * The last arguments given to bind, kept so onSizeChanged and refreshHourlyIfWidthChanged can
     * rebuild the hourly strip without a new bind call.
     */
    private PoetryWeatherSnapshot boundSnapshot;
    private ColorTheme boundTheme;
    /**
     * Starts at -1 so no real column count matches it before the first bind records one.
     */
    private int lastHourlyColumns = -1;

    /**
     * Views are created in dependency order: each view that a RelativeLayout rule names must
     * already have its generated id, so anchors are created before the views placed below or
     * beside them.
     */
    public PoetryWeatherPageView(Context context, CityListItem cityListItem, PageListener listener) {
        super(context);
        this.cityListItem = cityListItem;
        this.listener = listener;
        // Fill viewport stretches the single content child to at least the visible height when the
        // page is shorter than the screen.
        setFillViewport(true);
        setClipToPadding(false);
        // Clipping is off so card shadows or content drawn into the padding set by setChromeInsets
        // are not cut off at the edges.
        setClipChildren(false);
        setFitsSystemWindows(false);
        setOverScrollMode(OVER_SCROLL_NEVER);

        int padding = DensityUtils.dpToPx(context, 16);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int contentPadding = DensityUtils.dpToPx(context, 4);
        // Content has 16dp on the left and right, 4dp on top and 16dp on the bottom; the 4dp value
        // is reused as extra side margin for the header and today blocks, putting their text 20dp
        // from the edge.
        content.setPadding(padding, contentPadding, padding, DensityUtils.dpToPx(context, 16));
        addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        headerLayout = new RelativeLayout(context);
        // The 180dp minimum keeps a stable tap and swipe area for the quote even when the quote
        // columns are empty.
        headerLayout.setMinimumHeight(DensityUtils.dpToPx(context, 180));
        LinearLayout.LayoutParams headerLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayoutParams.leftMargin = contentPadding;
        headerLayoutParams.rightMargin = contentPadding;
        headerLayout.setLayoutParams(headerLayoutParams);

        timeGreet = createTextView(context, 13);
        timeGreet.setId(View.generateViewId());
        weatherSlogan = createTextView(context, 13);
        weatherSlogan.setId(View.generateViewId());
        quoteLineFirst = createQuoteLine(context);
        quoteLineFirst.setId(View.generateViewId());
        quoteLineSecond = createQuoteLine(context);
        quoteLineSecond.setId(View.generateViewId());
        quoteHint = createTextView(context, 14);
        quoteHint.setGravity(Gravity.CENTER);
        quoteHint.setId(View.generateViewId());

        RelativeLayout.LayoutParams greetingParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        greetingParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        greetingParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerLayout.addView(timeGreet, greetingParams);

        RelativeLayout.LayoutParams sloganParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        sloganParams.addRule(RelativeLayout.BELOW, timeGreet.getId());
        sloganParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        sloganParams.topMargin = DensityUtils.dpToPx(context, 6);
        headerLayout.addView(weatherSlogan, sloganParams);

        RelativeLayout.LayoutParams firstQuoteParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first quote line sits in the top-right corner, and the second is anchored to its
        // left, so the two vertical columns read from right to left.
        firstQuoteParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        firstQuoteParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        firstQuoteParams.topMargin = DensityUtils.dpToPx(context, 8);
        firstQuoteParams.rightMargin = DensityUtils.dpToPx(context, 20);
        headerLayout.addView(quoteLineFirst, firstQuoteParams);

        RelativeLayout.LayoutParams secondQuoteParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // LEFT_OF plus ALIGN_TOP places the second column beside the first, 22dp apart, starting
        // at the same height.
        secondQuoteParams.addRule(RelativeLayout.LEFT_OF, quoteLineFirst.getId());
        secondQuoteParams.addRule(RelativeLayout.ALIGN_TOP, quoteLineFirst.getId());
        secondQuoteParams.rightMargin = DensityUtils.dpToPx(context, 22);
        headerLayout.addView(quoteLineSecond, secondQuoteParams);

        RelativeLayout.LayoutParams quoteHintParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The hint sits in the middle of the header and is only visible when bindQuote has no
        // quote to show.
        quoteHintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        headerLayout.addView(quoteHint, quoteHintParams);
        // Must run after headerLayout and the three quote views exist, since setupGestures changes
        // their clickable flags and attaches the touch listener to the header.
        setupGestures(context);
        content.addView(headerLayout);
        // Every scroll change, however small, re-evaluates and reports whether the temperature
        // line has been passed.
        setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> onContentScrolled(v, scrollX, scrollY, oldScrollX, oldScrollY));

        RelativeLayout todayLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams todayLayoutParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        todayLayoutParams.topMargin = DensityUtils.dpToPx(context, 16);
        todayLayoutParams.leftMargin = contentPadding;
        todayLayoutParams.rightMargin = contentPadding;
        todayLayout.setLayoutParams(todayLayoutParams);

        aqiToday = createTextView(context, 13);
        aqiToday.setId(View.generateViewId());
        // Starts hidden; bind shows it only when the snapshot carries an AQI value.
        aqiToday.setVisibility(GONE);
        RelativeLayout.LayoutParams aqiParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        aqiParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        aqiParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        todayLayout.addView(aqiToday, aqiParams);

        currentTempView = new TextView(context);
        currentTempView.setId(View.generateViewId());
        currentTempView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 72);
        currentTempView.setTypeface(Typeface.create("sans-serif-thin", Typeface.NORMAL));
        currentTempView.setIncludeFontPadding(false);

        RelativeLayout.LayoutParams tempParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tempParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        // The temperature hangs below the AQI line; bind sets its top margin to 0 when the AQI
        // line is hidden and to 8dp when it is shown.
        tempParams.addRule(RelativeLayout.BELOW, aqiToday.getId());
        tempParams.topMargin = DensityUtils.dpToPx(context, 8);
        todayLayout.addView(currentTempView, tempParams);

        headerConditionTextView = new TextView(context);
        headerConditionTextView.setId(View.generateViewId());
        headerConditionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        headerConditionTextView.setTypeface(Typeface.create("serif", Typeface.BOLD));
        headerConditionTextView.setIncludeFontPadding(false);
        RelativeLayout.LayoutParams conditionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        conditionParams.addRule(RelativeLayout.RIGHT_OF, currentTempView.getId());
        // Baseline alignment lines up the large condition character with the bottom of the
        // temperature digits despite the different sizes and fonts.
        conditionParams.addRule(RelativeLayout.ALIGN_BASELINE, currentTempView.getId());
        conditionParams.leftMargin = DensityUtils.dpToPx(context, 8);
        todayLayout.addView(headerConditionTextView, conditionParams);

        todayTempView = createTextView(context, 13);
        todayTempView.setId(View.generateViewId());
        todayTempView.setGravity(Gravity.CENTER_HORIZONTAL);
        todayTempView.setLineSpacing(DensityUtils.dpToPx(context, 1), 1.0f);
        // If the asset font cannot be loaded the default typeface stays; either way bind later
        // replaces it with the preference typeface.
        try {
            todayTempView.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/wyue.otf"));
        } catch (Exception ignored) {
        }
        RelativeLayout.LayoutParams todayTempParams = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 20),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        todayTempParams.addRule(RelativeLayout.BELOW, currentTempView.getId());
        todayTempParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        todayTempParams.topMargin = DensityUtils.dpToPx(context, 20);
        todayLayout.addView(todayTempView, todayTempParams);

        todayConditionTextView = createTextView(context, 15);
        todayConditionTextView.setId(View.generateViewId());
        RelativeLayout.LayoutParams todayConditionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The tonight condition starts level with the top of the vertical label, 16dp to its
        // right, and the tonight temperature range sits under it.
        todayConditionParams.addRule(RelativeLayout.ALIGN_TOP, todayTempView.getId());
        todayConditionParams.addRule(RelativeLayout.RIGHT_OF, todayTempView.getId());
        todayConditionParams.leftMargin = DensityUtils.dpToPx(context, 16);
        todayLayout.addView(todayConditionTextView, todayConditionParams);

        todayTimeTextView = createTextView(context, 13);
        todayTimeTextView.setId(View.generateViewId());
        RelativeLayout.LayoutParams todayTimeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        todayTimeParams.addRule(RelativeLayout.BELOW, todayConditionTextView.getId());
        todayTimeParams.addRule(RelativeLayout.ALIGN_START, todayConditionTextView.getId());
        todayTimeParams.topMargin = DensityUtils.dpToPx(context, 4);
        todayLayout.addView(todayTimeTextView, todayTimeParams);

        windDirectionTextView = createTextView(context, 15);
        windDirectionTextView.setId(View.generateViewId());
        windDirectionTextView.setGravity(Gravity.END);
        RelativeLayout.LayoutParams windDirectionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Wind direction is right-aligned on the same row as the tonight condition, with the wind
        // scale below it.
        windDirectionParams.addRule(RelativeLayout.ALIGN_TOP, todayConditionTextView.getId());
        windDirectionParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        todayLayout.addView(windDirectionTextView, windDirectionParams);

        windScaleTextView = createTextView(context, 13);
        windScaleTextView.setGravity(Gravity.END);
        RelativeLayout.LayoutParams windScaleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        windScaleParams.addRule(RelativeLayout.BELOW, windDirectionTextView.getId());
        windScaleParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        windScaleParams.topMargin = DensityUtils.dpToPx(context, 4);
        todayLayout.addView(windScaleTextView, windScaleParams);

        tapLocateView = createTextView(context, 13);
        // Visibility of this action is decided in bind; the click only forwards to the listener.
        tapLocateView.setOnClickListener(v -> {
            if (listener != null) listener.onActionClick();
        });
        RelativeLayout.LayoutParams tapLocateParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tapLocateParams.addRule(RelativeLayout.BELOW, todayTimeTextView.getId());
        tapLocateParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        tapLocateParams.topMargin = DensityUtils.dpToPx(context, 8);
        todayLayout.addView(tapLocateView, tapLocateParams);

        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                DensityUtils.dpToPx(context, 28),
                DensityUtils.dpToPx(context, 28));
        // Top and bottom alignment make the 28dp spinner span the temperature's height, just to
        // its right.
        progressParams.addRule(RelativeLayout.ALIGN_TOP, currentTempView.getId());
        progressParams.addRule(RelativeLayout.ALIGN_BOTTOM, currentTempView.getId());
        progressParams.addRule(RelativeLayout.RIGHT_OF, currentTempView.getId());
        progressParams.leftMargin = DensityUtils.dpToPx(context, 12);
        todayLayout.addView(headerProgress, progressParams);

        content.addView(todayLayout);

        // The forecast card holds a header row, the hourly strip and three day rows, in that
        // vertical order.
        forecastSection = createCard(context, 20);
        LinearLayout.LayoutParams forecastSectionParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        forecastSectionParams.topMargin = DensityUtils.dpToPx(context, 20);
        forecastSection.setLayoutParams(forecastSectionParams);

        LinearLayout forecastHeader = new LinearLayout(context);
        forecastHeader.setOrientation(LinearLayout.HORIZONTAL);
        forecastHeader.setGravity(Gravity.CENTER_VERTICAL);

        hourlyIcon = new ImageView(context);
        // Despite the name, this 18dp value is the width and height of the hourly header icon.
        int hourlySidePadding = DensityUtils.dpToPx(context, 18);
        hourlyIcon.setLayoutParams(new LinearLayout.LayoutParams(hourlySidePadding, hourlySidePadding));
        hourlyIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        hourlyIcon.setImageResource(R.drawable.ic_chat_16px);

        hourlyTitle = createTextView(context, 14);
        LinearLayout.LayoutParams hourlyTitleParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        hourlyTitleParams.leftMargin = DensityUtils.dpToPx(context, 8);
        forecastHeader.addView(hourlyIcon);
        forecastHeader.addView(hourlyTitle, hourlyTitleParams);

        hourlyContainer = new LinearLayout(context);
        hourlyContainer.setOrientation(LinearLayout.HORIZONTAL);
        hourlyContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The hourly strip has a fixed 72dp height, so the slot views placed in it must fit within
        // that.
        LinearLayout.LayoutParams hourlyContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(context, 72));
        hourlyContainerParams.topMargin = DensityUtils.dpToPx(context, 20);
        hourlyContainer.setLayoutParams(hourlyContainerParams);

        dailyList = new LinearLayout(context);
        dailyList.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dailyListParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dailyListParams.topMargin = DensityUtils.dpToPx(context, 20);
        dailyList.setLayoutParams(dailyListParams);

        forecastSection.addView(forecastHeader);
        forecastSection.addView(hourlyContainer);
        forecastSection.addView(dailyList);
        content.addView(forecastSection);

        // The detail view fills itself from the same snapshot, theme and time zone in bind.
        detailView = new WeatherDetailView(context);
        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        detailParams.topMargin = DensityUtils.dpToPx(context, 12);
        detailView.setLayoutParams(detailParams);
        content.addView(detailView);

        // A second card listing up to ten upcoming days, filled by bindDailyList.
        dailyCard = createCard(context, 20);
        LinearLayout.LayoutParams dailyCardParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dailyCardParams.topMargin = DensityUtils.dpToPx(context, 12);
        dailyCard.setLayoutParams(dailyCardParams);

        LinearLayout dailyCardHeader = new LinearLayout(context);
        dailyCardHeader.setOrientation(LinearLayout.HORIZONTAL);
        dailyCardHeader.setGravity(Gravity.CENTER_VERTICAL);

        dailyIcon = new ImageView(context);
        int dailyIconSize = DensityUtils.dpToPx(context, 16);
        dailyIcon.setLayoutParams(new LinearLayout.LayoutParams(dailyIconSize, dailyIconSize));
        dailyIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        dailyIcon.setImageResource(R.drawable.calendar_16px);

        dailyTitle = createTextView(context, 13);
        dailyTitle.setText(R.string.poetry_weather_daily_forecast);
        LinearLayout.LayoutParams dailyTitleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dailyTitleParams.leftMargin = DensityUtils.dpToPx(context, 6);
        dailyCardHeader.addView(dailyIcon);
        dailyCardHeader.addView(dailyTitle, dailyTitleParams);

        dailyContainer = new LinearLayout(context);
        dailyContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams dailyContainerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dailyContainerParams.topMargin = DensityUtils.dpToPx(context, 16);
        dailyContainer.setLayoutParams(dailyContainerParams);

        dailyCard.addView(dailyCardHeader);
        dailyCard.addView(dailyContainer);
        content.addView(dailyCard);
    }

    public View getContentView() {
        return content;
    }

    /**
     * Repaints the page: colors and fonts first, then the header and today texts, then the quote,
     * forecast preview, details and daily list. Snapshot may be null; each branch falls back to
     * empty text, a dash or a hidden view. Theme must not be null since its colors are read right
     * away.
     */
    public void bind(PoetryWeatherSnapshot snapshot, ColorTheme theme) {
        boundSnapshot = snapshot;
        boundTheme = theme;
        // Recording the column count here means a later onSizeChanged only rebuilds the hourly
        // strip if the count has changed since this bind.
        lastHourlyColumns = PoetryWeatherLayout.getColumnCount(getContext());
        int primary = theme.getTextColor();
        int secondary = theme.getOverlayColor();
        setBackgroundColor(theme.background);

        timeGreet.setTextColor(secondary);
        weatherSlogan.setTextColor(secondary);
        aqiToday.setTextColor(secondary);
        quoteLineSecond.setTextColor(primary);
        quoteLineFirst.setTextColor(primary);
        quoteHint.setTextColor(secondary);
        currentTempView.setTextColor(primary);
        headerConditionTextView.setTextColor(primary);
        todayTempView.setTextColor(secondary);
        todayConditionTextView.setTextColor(primary);
        todayTimeTextView.setTextColor(secondary);
        windDirectionTextView.setTextColor(primary);
        windScaleTextView.setTextColor(secondary);
        tapLocateView.setTextColor(secondary);
        hourlyTitle.setTextColor(primary);
        // SRC_IN keeps the icon's shape and replaces its color with the theme color.
        hourlyIcon.setColorFilter(primary, PorterDuff.Mode.SRC_IN);
        dailyTitle.setTextColor(secondary);
        dailyIcon.setColorFilter(secondary, PorterDuff.Mode.SRC_IN);
        // Replaces the translucent white background set by createCard with the theme's darker
        // color, using the same 20dp radius.
        setRoundedBackground(forecastSection, theme.darkerColor, 20);
        setRoundedBackground(dailyCard, theme.darkerColor, 20);

        // The preference typeface overrides the fonts set in the constructor, including the asset
        // font on the tonight label; the condition character keeps a bold style.
        Typeface quoteTypeface = PoetryWeatherPreferences.getTypeface(getContext());
        quoteLineSecond.setTypeface(quoteTypeface);
        quoteLineFirst.setTypeface(quoteTypeface);
        headerConditionTextView.setTypeface(quoteTypeface, Typeface.BOLD);
        timeGreet.setTypeface(quoteTypeface);
        weatherSlogan.setTypeface(quoteTypeface);
        todayTempView.setTypeface(quoteTypeface);

        // The greeting, hourly selection, details and daily filtering all use this one zone, so
        // they agree on the city's local time.
        TimeZone timeZone = resolveTimeZone(snapshot);
        timeGreet.setText(WeatherTextFormatter.chineseHourName(timeZone));
        weatherSlogan.setText(WeatherTextFormatter.weatherSlogan(
                snapshot == null ? PoetryWeatherConditionKind.UNKNOWN : snapshot.kind()));

        // AQI text has three cases: a value of 42 with category text "Good" gives "42 · Good", a
        // value of 42 with empty category gives "42", and a null value hides the line.
        if (snapshot != null && snapshot.aqiValue != null && !TextUtils.isEmpty(snapshot.aqiCategoryText)) {
            aqiToday.setVisibility(VISIBLE);
            aqiToday.setText(snapshot.aqiValue + " \u00b7 " + snapshot.aqiCategoryText);
        } else if (snapshot != null && snapshot.aqiValue != null) {
            aqiToday.setVisibility(VISIBLE);
            aqiToday.setText(String.valueOf(snapshot.aqiValue));
        } else {
            aqiToday.setVisibility(GONE);
            aqiToday.setText("");
        }
        // The margin follows the AQI visibility just set, so the temperature moves up flush when
        // there is no AQI line.
        RelativeLayout.LayoutParams currentTempLayoutParams = (RelativeLayout.LayoutParams) currentTempView.getLayoutParams();
        if (currentTempLayoutParams != null) {
            currentTempLayoutParams.topMargin = aqiToday.getVisibility() == VISIBLE
                    ? DensityUtils.dpToPx(getContext(), 8)
                    : 0;
            currentTempView.setLayoutParams(currentTempLayoutParams);
        }

        // A spinner only replaces the temperature when loading and there is no usable temperature
        // yet; loading while valid weather is shown keeps the old numbers on screen.
        boolean showsBlockingProgress = snapshot != null
                && snapshot.isLoading
                && (!snapshot.hasValidWeather || snapshot.temperatureCelsius == null);
        headerProgress.setVisibility(showsBlockingProgress ? VISIBLE : GONE);

        // Rounding uses Math.round, so 23.5 gives "24°" and -0.4 gives "0°"; the min width is
        // reset in case an earlier loading bind set it.
        if (snapshot != null && snapshot.hasValidWeather && snapshot.temperatureCelsius != null) {
            currentTempView.setMinWidth(0);
            currentTempView.setVisibility(VISIBLE);
            headerConditionTextView.setVisibility(VISIBLE);
            currentTempView.setText((int) Math.round(snapshot.temperatureCelsius) + "\u00b0");
        } else if (showsBlockingProgress) {
            // An empty temperature with a 72dp minimum width keeps the space to the spinner's left
            // reserved, since the spinner is placed to the right of this view.
            currentTempView.setMinWidth(DensityUtils.dpToPx(getContext(), 72));
            currentTempView.setText("");
            currentTempView.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the row's layout steady while the spinner shows.
            headerConditionTextView.setVisibility(INVISIBLE);
        } else {
            currentTempView.setVisibility(VISIBLE);
            headerConditionTextView.setVisibility(VISIBLE);
            currentTempView.setText("--\u00b0");
        }
        // During the blocking spinner the condition character is left as it was, because that view
        // is invisible anyway.
        if (!showsBlockingProgress) {
            // A null snapshot or empty condition falls back to a fixed single character.
            headerConditionTextView.setText(snapshot == null || TextUtils.isEmpty(snapshot.conditionCharacter)
                    ? "天"
                    : snapshot.conditionCharacter);
        }

        todayTempView.setText(toVerticalText(getResources().getString(R.string.poetry_weather_tonight)));
        // Nested choice: while the spinner shows the locating text appears; otherwise the tonight
        // condition, or an em dash when it is missing.
        todayConditionTextView.setText(showsBlockingProgress
                ? getResources().getString(R.string.poetry_weather_locating)
                : snapshot == null || TextUtils.isEmpty(snapshot.tonightConditionText)
                ? "—" : snapshot.tonightConditionText);
        // Both tonight bounds are needed; for low 12.4 and high 18.6 the text is "12 - 19"
        // followed by a space and a unit character, else the line is blank.
        if (snapshot == null || snapshot.tonightLowCelsius == null || snapshot.tonightHighCelsius == null) {
            todayTimeTextView.setText("");
        } else {
            todayTimeTextView.setText((int) Math.round(snapshot.tonightLowCelsius) + " - "
                    + (int) Math.round(snapshot.tonightHighCelsius)
                    + " \u5ea6");
        }
        windDirectionTextView.setText(snapshot == null
                ? ""
                : nullToEmpty(snapshot.windDirectionText));
        windScaleTextView.setText(snapshot == null ? "" : nullToEmpty(snapshot.windScaleText));
        // The locate action appears only for a fallback location once loading has finished.
        boolean showLocateButton = snapshot != null && snapshot.isFallbackLocation && !snapshot.isLoading;
        tapLocateView.setVisibility(showLocateButton ? VISIBLE : GONE);
        tapLocateView.setText(R.string.poetry_weather_tap_locate);
        // The quote, forecast card, detail view and daily card each decide their own visibility
        // from the snapshot, so they can be reordered without affecting one another.
        bindQuote(snapshot);
        bindForecastPreview(snapshot, theme, timeZone);
        detailView.bind(snapshot, theme, timeZone);
        bindDailyList(snapshot, theme, timeZone);
        // Posted so the check runs after layout, when currentTempView has a height and real
        // position; run now it might take the rough scrollY fallback.
        post(this::notifyScrollState);
    }

    /**
     * Applies top and bottom chrome insets as this view's padding; the early return skips relayout
     * when the same values arrive again.
     */
    public void setChromeInsets(int topInset, int bottomInset) {
        if (chromeTopInset == topInset && chromeBottomInset == bottomInset) return;
        // Negative insets are clamped to zero before being stored and applied.
        chromeTopInset = Math.max(0, topInset);
        chromeBottomInset = Math.max(0, bottomInset);
        // With clip-to-padding off, content scrolls under the padded areas instead of being cut
        // off at them, and the inset shifts content's position, so the scroll state is rechecked
        // after layout.
        setPadding(0, chromeTopInset, 0, chromeBottomInset);
        setClipToPadding(false);
        post(this::notifyScrollState);
    }

    /**
     * Computed fresh on every call from the current scroll offset and layout.
     */
    public boolean isScrolledPastHeader() {
        return checkScrolledPastHeader();
    }

    public CityListItem getModel() {
        return cityListItem;
    }

    /**
     * Font padding is off so text edges line up closely with RelativeLayout alignment rules.
     */
    private TextView createTextView(Context context, int textSize) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    /**
     * Quote columns use 28sp text centered within the column and 2dp extra line spacing between
     * the stacked characters.
     */
    private TextView createQuoteLine(Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setLineSpacing(DensityUtils.dpToPx(context, 2), 1.0f);
        textView.setIncludeFontPadding(false);
        return textView;
    }

    // Puts each character on its own line for vertical display.
    private String toVerticalText(String text) {
        // Null or empty input gives ""; otherwise "ABC" becomes "A\nB\nC", with no leading or
        // trailing newline.
        if (TextUtils.isEmpty(text)) return "";
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < text.length(); index++) {
            if (index > 0) builder.append('\n');
            builder.append(text.charAt(index));
        }
        return builder.toString();
    }

    private String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Uses the snapshot's zone id when one is given, and the device default zone for a null
     * snapshot or an empty id.
     */
    private TimeZone resolveTimeZone(PoetryWeatherSnapshot snapshot) {
        if (snapshot == null || TextUtils.isEmpty(snapshot.timeZoneIdentifier)) {
            return TimeZone.getDefault();
        }
        TimeZone timeZone = TimeZone.getTimeZone(snapshot.timeZoneIdentifier);
        return timeZone == null ? TimeZone.getDefault() : timeZone;
    }

    /**
     * A new drawable is built on each call, so cards never share one mutable background.
     */
    private void setRoundedBackground(View view, int color, int radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(DensityUtils.dpToPx(view.getContext(), radiusDp));
        view.setBackground(drawable);
    }

    /**
     * Builds a vertical card with 16dp padding on all sides and a translucent white rounded
     * background, which bind later replaces with the theme color.
     */
    private LinearLayout createCard(Context context, int radiusDp) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(context, 16);
        card.setPadding(padding, padding, padding, padding);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0x1AFFFFFF);
        drawable.setCornerRadius(DensityUtils.dpToPx(context, radiusDp));
        card.setBackground(drawable);
        return card;
    }

    /**
     * The quote views are made non-clickable so touches on them fall through to the header, which
     * alone handles taps and swipes.
     */
    private void setupGestures(Context context) {
        quoteLineSecond.setClickable(false);
        quoteLineFirst.setClickable(false);
        quoteHint.setClickable(false);
        headerLayout.setClickable(true);
        GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true makes the touch listener report the down event as handled, so the
                // rest of the gesture is fed to the detector.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as a swipe only when horizontal speed exceeds vertical and 600
                // pixels per second: vx -900 and vy 200 swipes; vx 500 does not.
                if (Math.abs(velocityX) > Math.abs(velocityY) && Math.abs(velocityX) > 600) {
                    if (listener != null) listener.onSwipe();
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap opens the work of the bound quote; the id is an Integer and is passed on
                // unchanged, even if null.
                if (boundSnapshot != null
                        && boundSnapshot.quote != null
                        && listener != null) {
                    listener.openWork(boundSnapshot.quote.workId);
                    return true;
                }
                return false;
            }
        });
        // Keeps parents from intercepting touches while the header handles a gesture.
        final float[] downPoint = new float[2];
        headerLayout.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downPoint[0] = event.getX();
                downPoint[1] = event.getY();
            }
            // Deltas are measured from the down point, not from the previous move, so the
            // direction is judged on the whole drag so far.
            float deltaX = Math.abs(event.getX() - downPoint[0]);
            float deltaY = Math.abs(event.getY() - downPoint[1]);
            // The 8 is raw pixels: a move with dx 20 and dy 5 is horizontal, dy 15 and dx 3 is
            // vertical, and equal deltas above 8 count as horizontal.
            boolean isHorizontalScroll = event.getActionMasked() == MotionEvent.ACTION_MOVE
                    && deltaX > 8 && deltaX >= deltaY;
            boolean isVerticalScroll = event.getActionMasked() == MotionEvent.ACTION_MOVE
                    && deltaY > 8 && deltaY > deltaX;
            // Every ancestor is told not to intercept, not just the direct parent. The flag is
            // cleared again on a vertical drag, up or cancel, so outer scrolling can take over.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN || isHorizontalScroll) {
                ViewParent parent = v.getParent();
                while (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    parent = parent.getParent();
                }
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL
                    || isVerticalScroll) {
                ViewParent parent = v.getParent();
                while (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(false);
                    parent = parent.getParent();
                }
            }
            // The detector's result becomes the listener's result, so an unhandled move or up
            // falls through to the header's own click handling.
            return detector.onTouchEvent(event);
        });
    }

    /**
     * Shows the quote only with valid weather and non-empty quote content of at most 28
     * characters; otherwise both columns are cleared and the centered hint is shown instead.
     */
    private void bindQuote(PoetryWeatherSnapshot snapshot) {
        if (snapshot == null || !snapshot.hasValidWeather
                || snapshot.quote == null
                || TextUtils.isEmpty(snapshot.quote.content)
                || snapshot.quote.content.length() > 28) {
            quoteLineSecond.setText("");
            quoteLineFirst.setText("");
            quoteHint.setVisibility(VISIBLE);
            // Loading is checked first, so a loading snapshot shows an empty hint even if it
            // already has valid weather.
            if (snapshot != null && snapshot.isLoading) {
                quoteHint.setText("");
            } else if (snapshot != null && snapshot.hasValidWeather) {
                quoteHint.setText(R.string.poetry_weather_missing_quote);
            } else {
                quoteHint.setText(R.string.poetry_weather_key_hint);
            }
            return;
        }

        quoteHint.setVisibility(GONE);
        // Needs at least one preview line, since the first is read without a size check; a second
        // line fills the left column and any further lines are ignored.
        List<String> lines = snapshot.quote.getPreviewLines();
        quoteLineFirst.setText(toVerticalText(lines.get(0)));
        quoteLineSecond.setText(lines.size() > 1 ? toVerticalText(lines.get(1)) : "");
    }

    private void bindForecastPreview(PoetryWeatherSnapshot snapshot, ColorTheme theme, TimeZone timeZone) {
        // While loading without weather the card stays visible with the locating title, an hourly
        // strip of empty slots, and three faded rows.
        if (snapshot != null && snapshot.isLoading && !snapshot.hasValidWeather) {
            forecastSection.setVisibility(VISIBLE);
            hourlyTitle.setText(getResources().getString(R.string.poetry_weather_locating));
            hourlyContainer.removeAllViews();
            dailyList.removeAllViews();
            bindHourly(Collections.emptyList(), theme);
            // Placeholder rows while loading.
            for (int index = 0; index < 3; index++) {
                // Each row gets equal zero temperatures against a 0 to 1 range, giving rows of the
                // same shape whose only text is a blank weekday.
                PoetryWeatherDailyItem item = new PoetryWeatherDailyItem();
                item.weekdayLabel = " ";
                item.highCelsius = 0d;
                item.lowCelsius = 0d;
                ForecastDayRow row = new ForecastDayRow(getContext());
                row.bind(item, 0d, 1d, theme.getTextColor(), theme.getOverlayColor(), true);
                row.setAlpha(0.28f);
                dailyList.addView(row);
            }
            // The ten-day card is hidden while loading; bindDailyList, run later in bind, also
            // hides it because the snapshot has no valid weather.
            dailyCard.setVisibility(GONE);
            return;
        }
        if (snapshot == null || !snapshot.hasValidWeather) {
            forecastSection.setVisibility(GONE);
            return;
        }

        forecastSection.setVisibility(VISIBLE);
        hourlyTitle.setText(TextUtils.isEmpty(snapshot.forecastHint) ? "" : snapshot.forecastHint);
        hourlyContainer.removeAllViews();
        // The column count decides how many upcoming hours nextHours returns, and so how many
        // slots get filled.
        int hourlyColumns = PoetryWeatherLayout.getColumnCount(getContext());
        List<PoetryWeatherHourlyItem> hours = PoetryWeatherHourlyItem.nextHours(snapshot.hourly, hourlyColumns, timeZone);
        hourlyContainer.setGravity(Gravity.CENTER_VERTICAL);
        bindHourly(hours, theme);

        dailyList.removeAllViews();
        List<PoetryWeatherDailyItem> days = PoetryWeatherDailyItem.takeUpcoming(snapshot.daily, timeZone, 3);
        // One low and high across the shown days is handed to each row, so their bars share a
        // scale: lows 8 and 10 with highs 15 and 19 give 8 to 19. With no days the extremes stay
        // unset but no row is built.
        double minTemp = Double.MAX_VALUE;
        double maxTemp = -Double.MAX_VALUE;
        for (PoetryWeatherDailyItem item : days) {
            minTemp = Math.min(minTemp, item.lowCelsius);
            maxTemp = Math.max(maxTemp, item.highCelsius);
        }
        for (PoetryWeatherDailyItem item : days) {
            ForecastDayRow row = new ForecastDayRow(getContext());
            row.bind(item, minTemp, maxTemp, theme.getTextColor(), theme.getOverlayColor(), true);
            dailyList.addView(row);
        }
    }

    /**
     * Non-tablet screens get the fixed six-slot layout; tablets get one slot per column with
     * flexible gaps between them.
     */
    private void bindHourly(List<PoetryWeatherHourlyItem> hours, ColorTheme theme) {
        Context context = getContext();
        List<PoetryWeatherHourlyItem> safeHours = hours == null ? Collections.emptyList() : hours;
        if (!ScreenUtils2.isSmallestWidthTablet(context)) {
            bindHourlyFixed(context, safeHours, theme);
            return;
        }

        int columns = PoetryWeatherLayout.getColumnCount(context);
        int itemWidth = PoetryWeatherLayout.toDp(context, 34);
        // The weight sum equals the spacer count: with 5 columns there are 5 slots of 34dp and 4
        // spacers of weight 1 sharing the spare width evenly; with one column there are no spacers
        // and a sum of 0.
        hourlyContainer.setWeightSum(Math.max(columns - 1, 0));
        hourlyContainer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        for (int column = 0; column < columns; column++) {
            if (column > 0) {
                hourlyContainer.addView(createSpacer(), new LinearLayout.LayoutParams(
                        0,
                        1,
                        1.0f));
            }
            // The first slot hugs the start, the last hugs the end, and those between are
            // centered, so the strip spans the full width.
            int gravity = column == 0 ? Gravity.START : column == columns - 1 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
            hourlyContainer.addView(createHourlySlot(safeHours, column, theme, gravity, true),
                    new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Lays out six slots for hours 0 to 5: slots 0 to 2 and 5 use createFixedWidthParams(36),
     * separated by spacers from createFixedHeightParams, while slots 3 and 4 share a nested row
     * with createWeightedParams, splitting its width evenly. Indexes past the list give empty
     * slots.
     */
    private void bindHourlyFixed(Context context, List<PoetryWeatherHourlyItem> hours, ColorTheme theme) {
        hourlyContainer.setWeightSum(0f);
        hourlyContainer.addView(createHourlySlot(hours, 0, theme, Gravity.START, false),
                PoetryWeatherLayout.createFixedWidthParams(context, 36));
        hourlyContainer.addView(createSpacer(), PoetryWeatherLayout.createFixedHeightParams(context, 12));
        hourlyContainer.addView(createHourlySlot(hours, 1, theme, Gravity.CENTER_HORIZONTAL, false),
                PoetryWeatherLayout.createFixedWidthParams(context, 36));
        hourlyContainer.addView(createSpacer(), PoetryWeatherLayout.createFixedHeightParams(context, 12));
        hourlyContainer.addView(createHourlySlot(hours, 2, theme, Gravity.END, false),
                PoetryWeatherLayout.createFixedWidthParams(context, 36));
        hourlyContainer.addView(createSpacer(), PoetryWeatherLayout.createFixedHeightParams(context, 8));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);
        bottom.addView(createHourlySlot(hours, 3, theme, Gravity.CENTER_HORIZONTAL, false),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(createHourlySlot(hours, 4, theme, Gravity.CENTER_HORIZONTAL, false),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        hourlyContainer.addView(bottom, PoetryWeatherLayout.createWeightedParams());
        hourlyContainer.addView(createSpacer(), PoetryWeatherLayout.createFixedHeightParams(context, 8));
        hourlyContainer.addView(createHourlySlot(hours, 5, theme, Gravity.END, false),
                PoetryWeatherLayout.createFixedWidthParams(context, 36));
    }

    /**
     * A blank view whose size comes entirely from the layout params it is added with.
     */
    private View createSpacer() {
        return new View(getContext());
    }

    /**
     * Stacks an hour label, a 22dp icon and a temperature vertically, all using the same gravity
     * as the slot.
     */
    private View createHourlyItemView(PoetryWeatherHourlyItem hour, ColorTheme theme, int gravity, boolean fillWidth) {
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(LinearLayout.VERTICAL);
        item.setGravity(gravity);

        TextView hourText = createTextView(getContext(), 12);
        hourText.setTextColor(theme.getOverlayColor());
        hourText.setText(hour.hourLabel);
        hourText.setGravity(gravity);
        hourText.setMaxLines(1);

        // On tablets the texts get a fixed 34dp width to match the slot; in the fixed phone layout
        // they fill the slot's width.
        int textWidth = fillWidth ? PoetryWeatherLayout.toDp(getContext(), 34) : ViewGroup.LayoutParams.MATCH_PARENT;
        LinearLayout.LayoutParams hourTextParams = new LinearLayout.LayoutParams(
                textWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView icon = new ImageView(getContext());
        int sidePadding = DensityUtils.dpToPx(getContext(), 22);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(sidePadding, sidePadding);
        iconParams.topMargin = DensityUtils.dpToPx(getContext(), 6);
        iconParams.gravity = gravity;
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        WeatherIconBinder.setHourlyIcon(icon, hour);

        TextView temp = createTextView(getContext(), 14);
        temp.setTextColor(theme.getTextColor());
        temp.setGravity(gravity);
        temp.setMaxLines(1);
        // Sunrise and sunset entries show a fixed two-character label instead of a temperature;
        // otherwise the rounded temperature, so 7.5 gives "8°".
        temp.setText(
                "sunrise".equals(hour.getKind()) || "sunset".equals(hour.getKind())
                        ? ("sunrise".equals(hour.getKind()) ? "日出" : "日落")
                        : (int) Math.round(hour.temperatureCelsius) + "\u00b0");

        LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
                textWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tempParams.topMargin = DensityUtils.dpToPx(getContext(), 6);
        item.addView(hourText, hourTextParams);
        item.addView(icon, iconParams);
        item.addView(temp, tempParams);
        return item;
    }

    /**
     * An index outside the list yields an empty slot instead of failing, so the layout keeps its
     * positions when fewer hours are known.
     */
    private View createHourlySlot(List<PoetryWeatherHourlyItem> hours,
                                  int index,
                                  ColorTheme theme,
                                  int gravity,
                                  boolean fillWidth) {
        LinearLayout slot = new LinearLayout(getContext());
        slot.setOrientation(LinearLayout.VERTICAL);
        slot.setGravity(gravity);
        if (index >= 0 && index < hours.size()) {
            slot.addView(createHourlyItemView(hours.get(index), theme, gravity, fillWidth));
        }
        return slot;
    }

    private void bindDailyList(PoetryWeatherSnapshot snapshot, ColorTheme theme, TimeZone timeZone) {
        dailyContainer.removeAllViews();
        // A missing or empty daily list hides the card; the rows were already removed above, so no
        // stale days remain.
        if (snapshot == null || !snapshot.hasValidWeather || snapshot.daily == null || snapshot.daily.isEmpty()) {
            dailyCard.setVisibility(GONE);
            return;
        }
        dailyCard.setVisibility(VISIBLE);

        // At most ten upcoming days are listed: fourteen upcoming gives ten rows. If filtering
        // leaves no days, the card stays visible with no rows.
        List<PoetryWeatherDailyItem> upcomingDays = PoetryWeatherDailyItem.filterUpcoming(snapshot.daily, timeZone);
        int maxDays = Math.min(10, upcomingDays.size());

        // The shared low and high cover only the days that are shown, so bars are scaled among the
        // visible rows.
        double minTemp = Double.MAX_VALUE;
        double maxTemp = -Double.MAX_VALUE;
        for (int i = 0; i < maxDays; i++) {
            minTemp = Math.min(minTemp, upcomingDays.get(i).lowCelsius);
            maxTemp = Math.max(maxTemp, upcomingDays.get(i).highCelsius);
        }

        for (int i = 0; i < maxDays; i++) {
            ForecastDayRow row = new ForecastDayRow(getContext());
            row.bind(upcomingDays.get(i), minTemp, maxTemp,
                    theme.getTextColor(), theme.getOverlayColor(), true);
            dailyContainer.addView(row);
        }
    }

    /**
     * Called after bind, after inset changes and on every scroll, each time recomputing the state
     * from the current layout.
     */
    private void notifyScrollState() {
        if (listener != null) {
            listener.onScrollStateChanged(this, checkScrolledPastHeader());
        }
    }

    /**
     * Runs posted from onSizeChanged, so it rechecks the stored state; it rebuilds only the hourly
     * strip from the stored snapshot and theme, leaving the day rows as they are.
     */
    private void refreshHourlyIfWidthChanged() {
        if (boundSnapshot == null || boundTheme == null || !boundSnapshot.hasValidWeather) {
            return;
        }
        int columns = PoetryWeatherLayout.getColumnCount(getContext());
        // Equal counts mean the same hours and slots would be rebuilt, so nothing is done.
        if (columns == lastHourlyColumns) {
            return;
        }
        lastHourlyColumns = columns;
        TimeZone timeZone = resolveTimeZone(boundSnapshot);
        hourlyContainer.removeAllViews();
        List<PoetryWeatherHourlyItem> hours = PoetryWeatherHourlyItem.nextHours(
                boundSnapshot.hourly, columns, timeZone);
        hourlyContainer.setGravity(Gravity.CENTER_VERTICAL);
        bindHourly(hours, boundTheme);
    }

    /**
     * The scroll positions passed in are not needed; the state is read from the view itself.
     */
    private void onContentScrolled(androidx.core.widget.NestedScrollView v,
                                   int scrollX,
                                   int scrollY,
                                   int oldScrollX,
                                   int oldScrollY) {
        notifyScrollState();
    }

    /**
     * True once the scroll offset plus 36dp reaches the top of the temperature view in this view's
     * coordinates, found by adding each ancestor's top up to this view. Example: tops 20, 200 and
     * 0 give 220; at a 36dp threshold of 72px the result turns true at scrollY 148.
     */
    private boolean checkScrolledPastHeader() {
        int threshold = DensityUtils.dpToPx(getContext(), 36);
        // Before layout the view has no height, so a plain scroll offset above the threshold is
        // used instead.
        if (currentTempView.getHeight() <= 0) {
            return getScrollY() > threshold;
        }
        int headerBottom = currentTempView.getTop();
        ViewParent parent = currentTempView.getParent();
        while (parent instanceof View && parent != this) {
            headerBottom += ((View) parent).getTop();
            parent = parent.getParent();
        }
        return getScrollY() + threshold >= headerBottom;
    }

    /**
     * Last applied insets, compared in setChromeInsets to skip repeated identical calls.
     */
    private int chromeTopInset;
    private int chromeBottomInset;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing to rebuild before the first bind or when the new width is zero.
        if (w <= 0 || boundSnapshot == null || boundTheme == null) {
            return;
        }
        int newColumns = PoetryWeatherLayout.getColumnCount(getContext());
        // Only a changed count schedules a rebuild, and the posted method checks the count again
        // before rebuilding.
        if (newColumns != lastHourlyColumns) {
            post(this::refreshHourlyIfWidthChanged);
        }
    }

}
