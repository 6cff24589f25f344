/*
 * Shows one swipeable weather page per city in a ViewPager2, under a shared header that shows the
 * city name and either a date line or the current temperature, with a row of position dots and
 * share and menu buttons. The city list is rebuilt from preferences and the store's current
 * snapshot through CityListItem.buildItems, and each page binds a snapshot looked up in the
 * singleton PoetryWeatherStore. The store calls back through StoreListener so that attached pages
 * and the header re-bind. A user swipe selects that page's city in the store, while moves made
 * from code set programmaticScroll so the selection is not sent back to the store. Measured header
 * and dots sizes become topInset and bottomInset, which are pushed to every page so its content
 * clears the overlaid chrome.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.StatusBarDarkMode;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

/**
 * Serves as the store listener and also as the PageListener given to every page view it creates,
 * so store updates and page events (swipe, action button, opening a work, scroll) all arrive here.
 */
public class PoetryWeatherActivity extends XCZBaseFragmentActivity implements PoetryWeatherStore.StoreListener,
        PoetryWeatherPageView.PageListener {

    /**
     * Intent extra keys; readCityFromIntent needs both coordinates and a non-empty name, while the
     * full name is optional.
     */
    public static final String EXTRA_CITY_NAME = "cityName";
    public static final String EXTRA_CITY_FULL_NAME = "cityFullName";
    public static final String EXTRA_LATITUDE = "latitude";
    public static final String EXTRA_LONGITUDE = "longitude";

    /**
     * onActivityResult reloads cities only when this request code comes back with RESULT_OK.
     */
    private static final int REQUEST_CITY_PICK = 1001;

    /**
     * Shared store; it is initialized in onCreate before any snapshot is read, this activity is
     * registered as a listener after the first load, and it is removed in onDestroy.
     */
    private final PoetryWeatherStore store = PoetryWeatherStore.getInstance();
    /**
     * Re-applies window and header colors, then notifies the adapter so every page is rebuilt with
     * the current preferences.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTheme();
            refreshAll();
        }
    };

    private View topBarView;
    private RelativeLayout headerLayout;
    private TextView cityNameView;
    private TextView temperatureView;
    private ImageView leadingIcon;
    private ImageView shareButton;
    private ImageView menuButton;
    private ViewPager2 viewPager;
    private LinearLayout dotsLayout;

    /**
     * Height of the header overlay in px, computed in updateInsets and passed to each page,
     * including pages bound later in onBindViewHolder.
     */
    private int topInset;
    /**
     * Space taken at the bottom by the dots capsule plus its margin, or by the margin alone when
     * the dots are hidden.
     */
    private int bottomInset;
    /**
     * Whether the current page has scrolled past its own header; refreshHeader replays it so a
     * theme change keeps the header state.
     */
    private boolean headerActive;

    /**
     * Bitmap from the most recent share; this activity owns it, recycles it before replacing it
     * and recycles it again in onDestroy.
     */
    private Bitmap snapshotBitmap;
    /**
     * Page model: an index is both the pager position and the dot index, and entry 0 may be the
     * header (local) item.
     */
    private List<CityListItem> cities = new ArrayList<>();
    private PageAdapter adapter;
    /**
     * Date text for the current page's time zone, cached by refreshHeader and reused by
     * updateTemperatureHeader and shareCard.
     */
    private String timeText = "";
    // Set while the pager is moved from code, so page selection is not handled as a user swipe
    private boolean programmaticScroll;

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
     * A null option launches with no city extras, so onCreate takes the refresh-and-locate path
     * instead.
     */
    public static void start(Context context, PoetryWeatherCityOption option) {
        Intent intent = new Intent(context, PoetryWeatherActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (option != null) {
            intent.putExtra(EXTRA_CITY_NAME, option.name);
            intent.putExtra(EXTRA_CITY_FULL_NAME, option.fullName);
            intent.putExtra(EXTRA_LATITUDE, option.latitude);
            intent.putExtra(EXTRA_LONGITUDE, option.longitude);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_weather);

        // Must run before getCurrentCityOption below reads store.getSnapshot().
        store.initialize(this);

        topBarView = findViewById(R.id.poetry_weather_top_bar);
        headerLayout = findViewById(R.id.poetry_weather_header);
        headerLayout.setClickable(true);
        cityNameView = findViewById(R.id.poetry_weather_city_name);
        temperatureView = findViewById(R.id.poetry_weather_temperature);
        leadingIcon = findViewById(R.id.poetry_weather_icon);
        shareButton = findViewById(R.id.poetry_weather_share);
        menuButton = findViewById(R.id.poetry_weather_menu);
        viewPager = findViewById(R.id.poetry_weather_view_pager);
        dotsLayout = findViewById(R.id.poetry_weather_dots);

        findViewById(R.id.poetry_weather_back).setOnClickListener(view -> finish());
        shareButton.setOnClickListener(view -> shareCard());
        menuButton.setOnClickListener(view -> showMenu());
        // Insets are handled by a listener on the top bar, and updateInsets is posted so it reads
        // the header height after layout rather than 0.
        ViewCompat.setOnApplyWindowInsetsListener(topBarView, this::onApplyWindowInsets);
        ViewCompat.requestApplyInsets(topBarView);
        headerLayout.post(this::updateInsets);

        // The adapter must exist before reloadCities, which calls notifyDataSetChanged on it.
        adapter = new PageAdapter();
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Moves made from code have already updated the header and dots themselves and
                // must not select a city in the store.
                if (programmaticScroll) {
                    return;
                }
                onPageChanged(position);
                refreshHeader();
                rebuildDots();
                // After a page switch, the header background follows the new page's own scroll
                // state instead of the previous page's state.
                PoetryWeatherPageView pageView = getCurrentPageView();
                updateTemperatureHeader(pageView != null && pageView.isScrolledPastHeader());
            }
        });

        // An intent city is selected when it differs from the store's current city, or whenever a
        // manual city is set. Otherwise the store refreshes, and location is requested only if it
        // is needed.
        PoetryWeatherCityOption intentOption = readCityFromIntent();
        PoetryWeatherCityOption currentOption = getCurrentCityOption();
        if (intentOption != null && isCityChanged(intentOption, currentOption)) {
            store.selectCity(this, intentOption);
        } else {
            store.refresh(this, false, false, true);
            requestLocationIfNeeded();
        }

        // preserveSelection is false here so the intent city's position wins over the saved manual
        // city.
        reloadCities(false);
        refreshTheme();
        store.addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daltetec.xcz.POETRY_WEATHER_THEME");
        filter.addAction("com.daltetec.xcz.POETRY_WEATHER_CALENDAR");
        filter.addAction("com.daltetec.xcz.POETRY_WEATHER_LIBRARY");
        ThemeHelper.registerReceiver(this, refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        store.removeListener(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; that exception is swallowed so destruction continues.
        try {
            unregisterReceiver(refreshReceiver);
        } catch (Exception ignored) {
        }
        recycleSnapshot();
        super.onDestroy();
    }

    @Override
    protected boolean padEdgeToEdgeSystemBars() {
        return false;
    }

    @Override
    protected void onResume() {
        // Keeps the old page (clamped to the new list size), then jumps to the manual city if it
        // moved, refreshes the store, and re-binds visible pages after the next layout pass.
        super.onResume();
        reloadCities(true);
        syncSelectedCity();
        store.refresh(this, false, false, true);
        viewPager.post(this::refreshVisiblePages);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a pick, the list is rebuilt without keeping the old position, and all pages are
        // recreated against the refreshed store.
        if (requestCode == REQUEST_CITY_PICK && resultCode == RESULT_OK) {
            reloadCities(false);
            store.refresh(this, true, false, false);
            refreshAll();
            refreshHeader();
        }
    }

    @Override
    public void onStoreUpdated() {
        refreshVisiblePages();
        refreshHeader();
    }

    @Override
    public void onSwipe() {
        if (!PoetryWeatherPreferences.isFullQuoteLibraryEnabled(this)) {
            if (!CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
                IntentRouter.promptVipUpgrade(this, true, 1);
            } else {
                ToastUtils.showMessage(getString(R.string.poetry_weather_apocalypse_disabled));
            }
            return;
        }
        store.requestQuote(this::showSnippetError);
    }

    @Override
    public void onActionClick() {
        // Runs location lookup, and the callback refreshes the store once permission is held.
        PoetryWeatherLocator.locateWithFlags(this, true, true, this::refreshAfterPermission);
    }

    @Override
    public void openWork(Integer workId) {
        if (workId == null || workId <= 0) {
            return;
        }
        Intent intent = AppPrefs.getDefaultedInt(this, "TRANS_LAYOUT") == 2
                ? new Intent(this, PoetryDetSecActivity.class)
                : new Intent(this, PoetryDetailAct.class);
        intent.putExtra("workId", workId);
        startActivity(intent);
    }

    @Override
    public void onScrollStateChanged(PoetryWeatherPageView pageView, boolean pastHeader) {
        // ViewPager2 keeps neighbouring pages attached, and their scroll events must not change
        // the shared header.
        if (pageView != getCurrentPageView()) {
            return;
        }
        updateTemperatureHeader(pastHeader);
    }

    /**
     * System bars and cutout set the side padding of the top bar and the top padding of the
     * header, and the dots are lifted 10dp above the navigation bar. Returning CONSUMED stops
     * children from applying the same insets again, and updateInsets is posted because the new
     * padding changes the header height only after layout.
     */
    private WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        Insets navigation = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        topBarView.setPadding(bars.left, 0, bars.right, 0);
        headerLayout.setPadding(0, bars.top, 0, 0);
        FrameLayout.LayoutParams dotsParams = (FrameLayout.LayoutParams) dotsLayout.getLayoutParams();
        dotsParams.bottomMargin = navigation.bottom + DensityUtils.dp2px(this, 10);
        dotsLayout.setLayoutParams(dotsParams);
        topBarView.post(this::updateInsets);
        return WindowInsetsCompat.CONSUMED;
    }

    private void updateInsets() {
        // Before the first layout the height is 0, so it is estimated as top padding plus 56dp;
        // for example, 72px padding with 56dp = 168px gives topInset = 240.
        int measuredHeaderHeight = headerLayout.getHeight();
        if (measuredHeaderHeight <= 0) {
            measuredHeaderHeight = headerLayout.getPaddingTop() + DensityUtils.dp2px(this, 56);
        }
        topInset = Math.max(0, measuredHeaderHeight);

        FrameLayout.LayoutParams dotsParams = (FrameLayout.LayoutParams) dotsLayout.getLayoutParams();
        int dotsHeight = dotsLayout.getHeight();
        // A visible but unmeasured dots row is assumed to be 28dp tall. For example, 84px + a
        // 156px bottom margin gives bottomInset = 240, while hidden dots give just the 156px
        // margin.
        if (dotsLayout.getVisibility() == View.VISIBLE && dotsHeight <= 0) {
            dotsHeight = DensityUtils.dp2px(this, 28);
        }
        bottomInset = Math.max(0,
                dotsLayout.getVisibility() == View.VISIBLE
                        ? dotsHeight + dotsParams.bottomMargin
                        : dotsParams.bottomMargin);

        // ViewPager2's first child is its internal RecyclerView. Only attached pages are updated
        // here, and pages bound later receive the insets in onBindViewHolder.
        View child = viewPager.getChildAt(0);
        if (child instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) child;
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                PoetryWeatherPageView pageView = findPageView(recyclerView.getChildAt(i));
                if (pageView != null) {
                    pageView.setChromeInsets(topInset, bottomInset);
                }
            }
        }
    }

    private void reloadCities(boolean preserveSelection) {
        // The old position and current option are read before the list is rebuilt, because the
        // rebuild changes what both refer to.
        int oldPosition = viewPager.getCurrentItem();
        PoetryWeatherCityOption currentOption = getCurrentCityOption();
        cities = CityListItem.buildItems(PoetryWeatherPreferences.getCustomCities(this),
                currentOption, PoetryWeatherPreferences.getManualCity(this));
        adapter.notifyDataSetChanged();

        // By default the target is the manual city's index. The intent city replaces it on a
        // non-preserving reload, and a preserving reload keeps the old position clamped to the
        // last index (old 3 with 2 cities gives 1; an empty list gives 0).
        int targetPosition = CityListItem.indexOfOption(cities, PoetryWeatherPreferences.getManualCity(this));
        PoetryWeatherCityOption intentOption = readCityFromIntent();
        if (!preserveSelection && intentOption != null) {
            targetPosition = CityListItem.indexOfOption(cities, intentOption);
        } else if (preserveSelection) {
            targetPosition = Math.min(oldPosition, Math.max(0, cities.size() - 1));
        }

        // ViewPager2 calls onPageSelected from inside setCurrentItem, so the flag only has to
        // cover this one call.
        programmaticScroll = true;
        viewPager.setCurrentItem(targetPosition, false);
        programmaticScroll = false;
        rebuildDots();
        refreshHeader();
        refreshAll();
    }

    private void syncSelectedCity() {
        // With no cities there is nothing to select; otherwise the pager jumps to the manual city
        // only when it differs from the current item.
        if (cities.isEmpty()) {
            return;
        }
        int targetPosition = CityListItem.indexOfOption(cities, PoetryWeatherPreferences.getManualCity(this));
        if (targetPosition != viewPager.getCurrentItem()) {
            programmaticScroll = true;
            viewPager.setCurrentItem(targetPosition, false);
            programmaticScroll = false;
            rebuildDots();
            refreshHeader();
            refreshAll();
        }
    }

    /**
     * notifyDataSetChanged makes onBindViewHolder create a fresh page view for each bound item, so
     * this is heavier than refreshVisiblePages.
     */
    private void refreshAll() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshTheme();
    }

    private void refreshVisiblePages() {
        if (adapter == null || cities.isEmpty()) {
            return;
        }
        ColorTheme theme = PoetryWeatherPreferences.getEffectiveTheme(this);
        View child = viewPager.getChildAt(0);
        if (!(child instanceof RecyclerView)) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) child;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View itemView = recyclerView.getChildAt(i);
            // Positions outside the list, such as NO_POSITION (-1) while an update is pending, are
            // skipped rather than indexed.
            int position = recyclerView.getChildViewHolder(itemView).getBindingAdapterPosition();
            if (position < 0 || position >= cities.size()) {
                continue;
            }
            PoetryWeatherPageView pageView = findPageView(itemView);
            if (pageView != null) {
                pageView.bind(buildSnapshot(cities.get(position)), theme);
            }
        }
    }

    /**
     * The location result itself is ignored; the store is refreshed only if permission is now
     * held.
     */
    private void refreshAfterLocation(PoetryWeatherLocator.LocationResult result) {
        if (PoetryWeatherLocator.hasLocationPermission(this)) {
            store.refresh(this, true, false, true);
        }
    }

    /**
     * Same check as refreshAfterLocation; it is used as the callback for the page's action button.
     */
    private void refreshAfterPermission(PoetryWeatherLocator.LocationResult result) {
        if (PoetryWeatherLocator.hasLocationPermission(this)) {
            store.refresh(this, true, false, true);
        }
    }

    /**
     * Also rebuilds the header and dots so their colors match the new theme.
     */
    private void refreshTheme() {
        ColorTheme theme = PoetryWeatherPreferences.getEffectiveTheme(this);
        topBarView.setBackgroundColor(theme.background);
        applyWindowStyle(theme);
        refreshHeader();
        rebuildDots();
    }

    private void refreshHeader() {
        ColorTheme theme = PoetryWeatherPreferences.getEffectiveTheme(this);
        PoetryWeatherSnapshot snapshot = getCurrentSnapshot();
        // Falls back to the loading string until the snapshot has a city name.
        String cityName = snapshot != null && !TextUtils.isEmpty(snapshot.cityName)
                ? snapshot.cityName
                : getString(R.string.poetry_weather_loading);
        cityNameView.setText(cityName);
        String timeZoneIdentifier = snapshot != null && !TextUtils.isEmpty(snapshot.timeZoneIdentifier)
                ? snapshot.timeZoneIdentifier
                : null;
        // Uses the snapshot's time zone when it has one, otherwise the device default.
        // TimeZone.getTimeZone returns GMT for an unknown id.
        TimeZone timeZone = timeZoneIdentifier != null
                ? TimeZone.getTimeZone(timeZoneIdentifier)
                : TimeZone.getDefault();
        timeText = AppPrefs.formatDateText(timeZone, PoetryWeatherPreferences.isLunarCalendar(this));

        cityNameView.setTextColor(theme.getTextColor());
        temperatureView.setTextColor(theme.getOverlayColor());
        leadingIcon.setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN);
        shareButton.setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN);
        menuButton.setColorFilter(theme.getTextColor(), PorterDuff.Mode.SRC_IN);
        updateTemperatureHeader(headerActive);
    }

    private void updateTemperatureHeader(boolean pastHeader) {
        // Stored so that refreshHeader and theme changes can replay this state.
        headerActive = pastHeader;
        ColorTheme theme = PoetryWeatherPreferences.getEffectiveTheme(this);
        headerLayout.setBackgroundColor(pastHeader ? theme.background : Color.TRANSPARENT);

        // Past the header, the text is the rounded temperature plus the condition, for example
        // 21.6 with "Cloudy" gives "22° Cloudy" (Math.round(-2.5) gives -2). Without valid weather
        // it falls back to the date text, and if that is empty the previous text stays.
        if (pastHeader) {
            PoetryWeatherSnapshot snapshot = getCurrentSnapshot();
            if (snapshot != null && snapshot.hasValidWeather && snapshot.temperatureCelsius != null) {
                String desc = TextUtils.isEmpty(snapshot.conditionText)
                        ? "" : snapshot.conditionText;
                temperatureView.setText(
                        (int) Math.round(snapshot.temperatureCelsius) + "° " + desc);
            } else if (!TextUtils.isEmpty(timeText)) {
                temperatureView.setText(timeText);
            }
        } else {
            temperatureView.setText(timeText);
        }
    }

    private void applyWindowStyle(ColorTheme theme) {
        // The window draws behind transparent system bars. The API 28 divider and API 29 contrast
        // enforcement are cleared so that no scrim or line is drawn over the themed background.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().setNavigationBarDividerColor(Color.TRANSPARENT);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            getWindow().setNavigationBarContrastEnforced(false);
        }

        // Light themes need dark bar icons; both the helper and the insets controller are set so
        // both paths agree.
        if (theme.isLight()) {
            StatusBarDarkMode.setDarkStatusBar(this);
        } else {
            StatusBarDarkMode.clearDarkStatusBar(this);
        }

        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(theme.isLight());
        controller.setAppearanceLightNavigationBars(theme.isLight());
    }

    private void shareCard() {
        PoetryWeatherSnapshot snapshot = getCurrentSnapshot();
        PoetryWeatherPageView page = getCurrentPageView();
        // Sharing is refused while the current page is loading or has no valid weather.
        if (snapshot == null || snapshot.isLoading || !snapshot.hasValidWeather) {
            ToastUtils.showMessage(getString(R.string.poetry_weather_share_unavailable));
            return;
        }

        // The image is rendered from the current page view plus the header's city text, date text
        // and theme; a null result shows the failure toast.
        Bitmap bitmap = PoetryShareImageRenderer.createShareImage(
                this,
                page,
                cityNameView.getText() == null ? "" : cityNameView.getText().toString(),
                timeText,
                PoetryWeatherPreferences.getEffectiveTheme(this));
        if (bitmap == null) {
            ToastUtils.showMessage(getString(R.string.poetry_weather_share_failed));
            return;
        }
        // The previous bitmap is recycled only after the new one exists, and the new bitmap stays
        // referenced until the next share or onDestroy.
        recycleSnapshot();
        snapshotBitmap = bitmap;

        ShareBottomSheetDialog shareDialog = new ShareBottomSheetDialog(this);
        shareDialog.setShareData(
                2,
                "",
                "",
                "",
                "",
                snapshotBitmap,
                0,
                null,
                0,
                true
        );
        shareDialog.show();
    }

    private void showSnippetError(PoetryWeatherQuoteSnippet snippet) {
        // Only a null snippet is reported here; a non-null snippet produces nothing in this
        // method.
        if (snippet == null) {
            ToastUtils.showMessage(getString(R.string.poetry_weather_unknown_epigraph));
        }
    }

    private void showMenu() {
        PoetryWeatherMenuPopup.showMenu(this, menuButton, new PoetryWeatherMenuPopup.MenuActions() {
            @Override
            public void onFontClick() {
                // The chosen font is saved first, then the visible pages are re-bound so they read
                // it from preferences.
                FontManager.getInstance().selectFontForResult(
                        PoetryWeatherActivity.this,
                        PoetryWeatherPreferences.getFontGroupId(PoetryWeatherActivity.this),
                        font -> {
                            PoetryWeatherPreferences.setFont(PoetryWeatherActivity.this, font);
                            refreshVisiblePages();
                        }
                );
            }

            @Override
            public void onThemeClick() {
                // No result is read; onResume rebuilds the pages when this activity returns.
                startActivity(new Intent(
                        PoetryWeatherActivity.this, PoetryWeatherThemePickerActivity.class));
            }

            @Override
            public void onQuoteLibraryClick() {
                toggleFeatureFlag();
            }

            @Override
            public void onWidgetClick() {
                startActivity(new Intent(PoetryWeatherActivity.this,
                        WidgetHubActivity.class).putExtra("widget_hub_category", "pw"));
            }

            @Override
            public void onCityClick() {
                startActivityForResult(new Intent(
                        PoetryWeatherActivity.this, PoetryWeatherCityPickerActivity.class),
                        REQUEST_CITY_PICK);
            }

            @Override
            public void onCalendarClick() {
                // Flips the calendar preference, and refreshHeader recomputes timeText in the new
                // format.
                PoetryWeatherPreferences.setLunarCalendar(
                        PoetryWeatherActivity.this,
                        !PoetryWeatherPreferences.isLunarCalendar(PoetryWeatherActivity.this));
                refreshHeader();
            }
        });
    }

    private void toggleFeatureFlag() {
        // A non-premium user gets the upgrade prompt and the preference is left untouched;
        // otherwise the flag is flipped and the toast reports the new state.
        if (!CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            IntentRouter.promptVipUpgrade(this, true, 1);
            return;
        }
        boolean enabled = PoetryWeatherPreferences.isFullQuoteLibraryEnabled(this);
        PoetryWeatherPreferences.setFullQuoteLibrary(this, !enabled);
        ToastUtils.showMessage(getString(
                !enabled ? R.string.poetry_weather_apocalypse_enabled : R.string.poetry_weather_apocalypse_disabled));
    }

    private PoetryWeatherPageView getCurrentPageView() {
        View child = viewPager.getChildAt(0);
        if (!(child instanceof RecyclerView)) {
            return null;
        }
        RecyclerView recyclerView = (RecyclerView) child;
        // Prefers the view at the pager's current position. It falls back to the first attached
        // page, which may not be the current one, for example right after a dataset change before
        // layout.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            PoetryWeatherPageView current = findPageView(
                    layoutManager.findViewByPosition(viewPager.getCurrentItem()));
            if (current != null) {
                return current;
            }
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            PoetryWeatherPageView pageView = findPageView(recyclerView.getChildAt(i));
            if (pageView != null) {
                return pageView;
            }
        }
        return null;
    }

    private void onPageChanged(int position) {
        // Guards against positions outside the list, for example after the list shrinks.
        if (position < 0 || position >= cities.size()) {
            return;
        }
        store.selectCity(this, cities.get(position).getOption());
    }

    private PoetryWeatherCityOption readCityFromIntent() {
        // Both coordinates and a non-empty name are required; otherwise there is no intent city.
        if (!getIntent().hasExtra(EXTRA_LATITUDE) || !getIntent().hasExtra(EXTRA_LONGITUDE)) {
            return null;
        }
        String cityName = getIntent().getStringExtra(EXTRA_CITY_NAME);
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }
        return new PoetryWeatherCityOption(
                cityName,
                getIntent().getDoubleExtra(EXTRA_LATITUDE, 0.0),
                getIntent().getDoubleExtra(EXTRA_LONGITUDE, 0.0),
                getIntent().getStringExtra(EXTRA_CITY_FULL_NAME));
    }

    private boolean isCityChanged(PoetryWeatherCityOption option, PoetryWeatherCityOption currentOption) {
        // Any saved manual city counts as a change, so the intent city is always selected. Without
        // one, a change means there is no current city or the intent city is not the same as it.
        if (PoetryWeatherPreferences.getManualCity(this) != null) {
            return true;
        }
        return currentOption == null || !PoetryWeatherCityOption.isSame(option, currentOption);
    }

    private PoetryWeatherCityOption getCurrentCityOption() {
        PoetryWeatherSnapshot snapshot = store.getSnapshot();
        // There is no current city without coordinates and a name. A fallback location is also
        // ignored while a manual city is set.
        if (snapshot == null || snapshot.latitude == null || snapshot.longitude == null || TextUtils.isEmpty(snapshot.cityName)) {
            return null;
        }
        if (PoetryWeatherPreferences.getManualCity(this) != null && snapshot.isFallbackLocation) {
            return null;
        }
        return new PoetryWeatherCityOption(snapshot.cityName,
                snapshot.latitude, snapshot.longitude);
    }

    private void requestLocationIfNeeded() {
        // Location is requested only when there is no manual city and permission is not yet
        // granted.
        if (PoetryWeatherPreferences.getManualCity(this) != null
                || PoetryWeatherLocator.hasLocationPermission(this)) {
            return;
        }
        PoetryWeatherLocator.locateWithFlags(this, true, false, this::refreshAfterLocation);
    }

    private PoetryWeatherSnapshot getCurrentSnapshot() {
        int position = viewPager.getCurrentItem();
        // Falls back to the store's main snapshot when the position is out of range, such as with
        // an empty list.
        if (position >= 0 && position < cities.size()) {
            return buildSnapshot(cities.get(position));
        }
        return store.getSnapshot();
    }

    private PoetryWeatherSnapshot buildSnapshot(CityListItem item) {
        // The header item shows the store's main snapshot, and other items use their cached
        // per-city snapshot. Until one exists, a loading placeholder with the city's name and
        // coordinates is shown.
        if (item.isHeader) {
            return store.getSnapshot();
        }
        PoetryWeatherSnapshot snapshot = store.findSnapshot(item.option);
        if (snapshot != null) {
            return snapshot;
        }
        return PoetryWeatherSnapshot.loading(item.option.name, item.option.latitude,
                item.option.longitude, false);
    }

    private void recycleSnapshot() {
        // Guarded so an already recycled bitmap is not recycled twice; the field is cleared either
        // way.
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
            snapshotBitmap.recycle();
        }
        snapshotBitmap = null;
    }

    private void rebuildDots() {
        dotsLayout.removeAllViews();
        // With zero or one city the dots are hidden, and bottomInset still has to be recomputed
        // because it shrinks to the margin alone.
        if (cities.size() <= 1) {
            dotsLayout.setVisibility(View.GONE);
            topBarView.post(this::updateInsets);
            return;
        }
        dotsLayout.setVisibility(View.VISIBLE);
        ColorTheme theme = PoetryWeatherPreferences.getEffectiveTheme(this);

        android.graphics.drawable.GradientDrawable capsule = new android.graphics.drawable.GradientDrawable();
        // The capsule uses the theme's darker color at alpha 200 of 255. The current dot is fully
        // opaque (255), and the others use alpha 80.
        capsule.setColor(ColorUtils.setAlphaComponent(theme.darkerColor, 200));
        capsule.setCornerRadius(DensityUtils.dp2px(this, 14));
        dotsLayout.setBackground(capsule);
        int pad = DensityUtils.dp2px(this, 12);
        int padV = DensityUtils.dp2px(this, 8);
        dotsLayout.setPadding(pad, padV, pad, padV);

        int current = viewPager.getCurrentItem();
        int dotSize = DensityUtils.dp2px(this, 7);
        int spacing = DensityUtils.dp2px(this, 8);

        for (int i = 0; i < cities.size(); i++) {
            int alpha = i == current ? 255 : 80;
            int color = ColorUtils.setAlphaComponent(theme.getTextColor(), alpha);

            View dot;
            // A header item at index 0 is drawn as a pin icon; every other entry is drawn as a 7dp
            // circle, with an 8dp left margin from the second entry on.
            if (i == 0 && cities.get(0).isHeader) {
                ImageView icon = new ImageView(this);
                icon.setImageResource(R.drawable.wx_local_pin);
                icon.setColorFilter(color);
                dot = icon;
            } else {
                dot = new View(this);
                android.graphics.drawable.GradientDrawable circle = new android.graphics.drawable.GradientDrawable();
                circle.setShape(android.graphics.drawable.GradientDrawable.OVAL);
                circle.setColor(color);
                dot.setBackground(circle);
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
            if (i > 0) {
                params.leftMargin = spacing;
            }
            dotsLayout.addView(dot, params);
        }
        
        // Posted because the dots row has its new size only after layout.
        topBarView.post(this::updateInsets);
    }

    /**
     * Depth-first search that returns the first match, since each page view sits inside a
     * FrameLayout container.
     */
    private PoetryWeatherPageView findPageView(View view) {
        if (view instanceof PoetryWeatherPageView) {
            return (PoetryWeatherPageView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                PoetryWeatherPageView pageView = findPageView(group.getChildAt(i));
                if (pageView != null) {
                    return pageView;
                }
            }
        }
        return null;
    }

    /**
     * Adapter with one page per cities entry, whose holder is a bare full-size FrameLayout.
     */
    private class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageViewHolder> {

        @NonNull
        @Override
        public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PageViewHolder(container);
        }

        @Override
        public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
            CityListItem item = cities.get(position);
            // Each bind clears the container and builds a new page view, so notifyDataSetChanged
            // recreates every page.
            holder.container.removeAllViews();
            PoetryWeatherPageView pageView = new PoetryWeatherPageView(holder.container.getContext(), item, PoetryWeatherActivity.this);
            holder.container.addView(pageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Insets are applied before bind so a newly created page lays out under the header and
            // above the dots.
            pageView.setChromeInsets(topInset, bottomInset);
            pageView.bind(buildSnapshot(item), PoetryWeatherPreferences.getEffectiveTheme(PoetryWeatherActivity.this));
        }

        @Override
        public int getItemCount() {
            return cities.size();
        }

        /**
         * ViewHolder that keeps a typed reference to the container so binds can swap its child.
         */
        class PageViewHolder extends RecyclerView.ViewHolder {
            final FrameLayout container;

            PageViewHolder(@NonNull FrameLayout itemView) {
                super(itemView);
                this.container = itemView;
            }
        }
    }
}
