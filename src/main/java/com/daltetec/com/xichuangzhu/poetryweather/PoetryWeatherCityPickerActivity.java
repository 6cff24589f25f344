/*
 * Shows a list of weather locations, lets the user pick one, and stores the choice before closing
 * with RESULT_OK. The list holds an automatic current-location row, the user's custom cities
 * (which can be swiped away) and the preset hot cities. reloadOptions rebuilds the flat items list
 * on every resume and asks the shared PoetryWeatherStore to refresh weather for each listed city.
 * The store calls back through onStoreUpdated while the activity is started, and CityAdapter
 * redraws everything from items. The btnBack view opens the search screen with request code 100,
 * and a RESULT_OK reply from it closes this picker as well.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class PoetryWeatherCityPickerActivity extends XCZBaseFragmentActivity implements PoetryWeatherStore.StoreListener {

    /**
     * View types read by CityAdapter; TYPE_CURRENT and TYPE_OPTION share the city row layout, and
     * only TYPE_TITLE gets the header layout.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CURRENT = 1;
    private static final int TYPE_OPTION = 2;

    /**
     * Rows in display order: current location, then the custom section title and its cities if any
     * exist, then the hot section title and the presets; reloadOptions clears and refills the list
     * in place.
     */
    private final List<ListItem> items = new ArrayList<>();
    private final PoetryWeatherStore weatherManager = PoetryWeatherStore.getInstance();
    private CityAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poetry_weather_city_picker);

        // The shared store is initialized before any listener registration, refresh or selection
        // uses it.
        weatherManager.initialize(this);
        // Request code 100 is the one matched in onActivityResult.
        findViewById(R.id.btnBack).setOnClickListener(v -> startActivityForResult(
                new Intent(this, PoetryWeatherCitySearchActivity.class),
                100));

        RecyclerView recyclerView = findViewById(R.id.city_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CityAdapter();
        recyclerView.setAdapter(adapter);
        // Swiping left removes a custom city
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Only rows built as selectable, which are custom cities, can be swiped; titles,
                // the current-location row, presets and out-of-range positions such as -1 during a
                // layout pass return 0, which disables the gesture.
                int position = viewHolder.getBindingAdapterPosition();
                if (position < 0 || position >= items.size() || !items.get(position).selectable) {
                    return 0;
                }
                return ItemTouchHelper.LEFT;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                int position = viewHolder.getBindingAdapterPosition();
                if (position < 0 || position >= items.size()) {
                    return;
                }
                ListItem item = items.get(position);
                if (!item.selectable || item.option == null) {
                    // A refused swipe leaves the row visually slid out, so rebinding it puts it
                    // back in place.
                    adapter.notifyItemChanged(position);
                    return;
                }
                PoetryWeatherPreferences.removeCustomCity(PoetryWeatherCityPickerActivity.this, item.option);
                // Rebuilding also drops the swiped row from the adapter through the full notify in
                // reloadOptions.
                reloadOptions();
                // If no manual city remains after the removal, the store is switched to automatic
                // location by selecting null.
                if (PoetryWeatherPreferences.getManualCity(PoetryWeatherCityPickerActivity.this) == null) {
                    weatherManager.selectCity(PoetryWeatherCityPickerActivity.this, null);
                }
            }
        }).attachToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on each resume picks up cities added by the search screen; the refresh flags
        // are passed as they stand.
        reloadOptions();
        weatherManager.refresh(this, false, false, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so store updates reach the adapter only
        // while the activity is started.
        weatherManager.addListener(this);
    }

    @Override
    protected void onStop() {
        weatherManager.removeListener(this);
        super.onStop();
    }

    @Override
    public void onStoreUpdated() {
        // Guards against the store calling back before onCreate has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen has already saved and selected its city when it returns RESULT_OK, so
        // the picker only needs to close.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Builds the rows and the list of cities whose weather the store should refresh.
     */
    private void reloadOptions() {
        items.clear();
        items.add(ListItem.ofCurrentLocation());

        List<PoetryWeatherCityOption> customCities = PoetryWeatherPreferences.getCustomCities(this);
        PoetryWeatherCityOption manualCity = PoetryWeatherPreferences.getManualCity(this);
        // The manual city is added to the custom list and the list is read again, so the current
        // selection is listed among the custom cities.
        if (manualCity != null) {
            PoetryWeatherPreferences.addCustomCity(this, manualCity);
            customCities = PoetryWeatherPreferences.getCustomCities(this);
        }
        List<PoetryWeatherCityOption> allOptions = new ArrayList<>();

        // The custom section and its title appear only when at least one custom city exists.
        if (!customCities.isEmpty()) {
            items.add(ListItem.ofTitle(getString(R.string.weather_city_custom_section)));
            for (PoetryWeatherCityOption option : customCities) {
                // Custom rows are selectable, which allows the swipe to delete them; preset rows
                // below are not, even when the same city is also custom.
                items.add(ListItem.ofOption(option, true));
                allOptions.add(option);
            }
        }

        items.add(ListItem.ofTitle(getString(R.string.weather_city_hot_section)));
        for (PoetryWeatherCityOption option : PoetryWeatherPreferences.PRESET_CITIES) {
            items.add(ListItem.ofOption(option, false));
            allOptions.add(option);
        }
        // Every shown city goes to the store; a city present in both sections is passed twice.
        weatherManager.refreshCities(allOptions);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A null option means automatic location and is not added to the custom cities; any other
     * choice is saved so it reappears in the custom section.
     */
    private void selectOption(PoetryWeatherCityOption option) {
        if (option != null) {
            PoetryWeatherPreferences.addCustomCity(this, option);
        }
        weatherManager.selectCity(this, option);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * One list row: type selects the layout, title is used only by headers, option only by city
     * rows, and selectable marks swipe-deletable custom cities.
     */
    private static final class ListItem {

        final int type;

        final String title;

        final PoetryWeatherCityOption option;

        final boolean selectable;

        private ListItem(int type, String title, PoetryWeatherCityOption option, boolean selectable) {
            this.type = type;
            this.title = title;
            this.option = option;
            this.selectable = selectable;
        }

        static ListItem ofTitle(String title) {
            return new ListItem(TYPE_TITLE, title, null, false);
        }

        static ListItem ofCurrentLocation() {
            return new ListItem(TYPE_CURRENT, null, null, false);
        }

        static ListItem ofOption(PoetryWeatherCityOption option, boolean selectable) {
            return new ListItem(TYPE_OPTION, null, option, selectable);
        }
    }

    private class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            return items.get(position).type;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            // TYPE_CURRENT and TYPE_OPTION both fall through to the city option layout.
            if (viewType == TYPE_TITLE) {
                return new HeaderViewHolder(layoutInflater.inflate(R.layout.item_poetry_weather_city_header, parent, false));
            }
            return new CityViewHolder(layoutInflater.inflate(R.layout.item_poetry_weather_city_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ListItem item = items.get(position);
            // A null manual city means automatic location is the active choice.
            PoetryWeatherCityOption selected = PoetryWeatherPreferences.getManualCity(PoetryWeatherCityPickerActivity.this);

            if (holder instanceof HeaderViewHolder) {
                ((HeaderViewHolder) holder).titleView.setText(item.title);
                return;
            }

            CityViewHolder cityHolder = (CityViewHolder) holder;
            if (item.type == TYPE_CURRENT) {
                // The current-location row gets the accent border exactly when no manual city is
                // set.
                boolean currentSelected = selected == null;
                cityHolder.container.setBackground(createItemBackground(currentSelected));
                PoetryWeatherSnapshot snapshot = weatherManager.getSnapshot();
                String title = getString(R.string.weather_auto_location);
                // While the snapshot is loading, or lacks a city name, the row shows the generic
                // auto-location label instead of a name.
                String cityName = snapshot != null && !TextUtils.isEmpty(snapshot.cityName) && !snapshot.isLoading
                        ? snapshot.cityName
                        : title;
                PoetryWeatherViews.bindViews(PoetryWeatherCityPickerActivity.this, cityHolder.cityNameView,
                        cityHolder.extraView, cityHolder.weatherView, cityHolder.temperatureView, cityHolder.detailView,
                        cityName, snapshot);
                cityHolder.itemView.setOnClickListener(v -> onLocationClick(v));
                return;
            }

            // isSame decides whether this city row gets the selected border.
            boolean optionSelected = PoetryWeatherCityOption.isSame(selected, item.option);
            cityHolder.container.setBackground(createItemBackground(optionSelected));
            PoetryWeatherSnapshot snapshot = resolveSnapshot(item.option);
            PoetryWeatherViews.bindViews(PoetryWeatherCityPickerActivity.this, cityHolder.cityNameView,
                    cityHolder.extraView, cityHolder.weatherView, cityHolder.temperatureView, cityHolder.detailView,
                    item.option.pickerListTitle(), snapshot);
            cityHolder.itemView.setOnClickListener(v -> onOptionClick(item, v));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        private void onLocationClick(View v) {
            // With permission already granted the choice is applied at once; otherwise
            // locateWithFlags runs with its flags as given and the callback checks permission
            // again.
            if (PoetryWeatherLocator.hasLocationPermission(PoetryWeatherCityPickerActivity.this)) {
                selectOption(null);
                return;
            }
            PoetryWeatherLocator.locateWithFlags(PoetryWeatherCityPickerActivity.this, true, true, this::onLocationPermissionResult);
        }

        private void onLocationPermissionResult(PoetryWeatherLocator.LocationResult result) {
            // The location result itself is ignored; only the permission state decides, so a
            // denial leaves the picker open.
            if (PoetryWeatherLocator.hasLocationPermission(PoetryWeatherCityPickerActivity.this)) {
                selectOption(null);
            }
        }

        private void onOptionClick(@NonNull ListItem item, View v) {
            selectOption(item.option);
        }
    }

    private static final class HeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView titleView;

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            // The header layout's root view is cast directly, so it must be a TextView or binding
            // fails with ClassCastException.
            titleView = (TextView) itemView;
        }
    }

    private static final class CityViewHolder extends RecyclerView.ViewHolder {

        final View container;
        final TextView cityNameView;
        final TextView temperatureView;
        final TextView weatherView;
        final TextView detailView;
        final TextView extraView;

        CityViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.city_option_container);
            cityNameView = itemView.findViewById(R.id.city_name);
            temperatureView = itemView.findViewById(R.id.temperature);
            weatherView = itemView.findViewById(R.id.weather_title);
            detailView = itemView.findViewById(R.id.weather_detail);
            extraView = itemView.findViewById(R.id.weather_extra);
        }
    }

    /**
     * A new background is built on every bind: muted fill with a 12dp corner radius, plus a 2dp
     * accent stroke only when selected.
     */
    private GradientDrawable createItemBackground(boolean selected) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.bg_card_muted));
        background.setCornerRadius(DensityUtils.dpToPx(this, 12.0F));
        if (selected) {
            background.setStroke(DensityUtils.dpToPx(this, 2.0F), getResources().getColor(R.color.accent));
        }
        return background;
    }

    // Prefers a valid cached snapshot while the live one is still loading
    private PoetryWeatherSnapshot resolveSnapshot(PoetryWeatherCityOption option) {
        // The store's live snapshot for this city; it may be null.
        PoetryWeatherSnapshot snapshot = weatherManager.findSnapshot(option);
        if (snapshot != null && snapshot.isLoading) {
            PoetryWeatherSnapshot cached = weatherManager.getCachedSnapshot(option);
            if (cached != null && cached.hasValidWeather) {
                return cached;
            }
        }
        // Otherwise the live snapshot is returned as is, even when it is null or still loading
        // without a usable cache.
        return snapshot;
    }
}
