/*
 * Builds the rows for a city picker: one header row, then one row per city option. buildItems
 * merges the given cities with the user's own city, drops the selected city, and drops duplicates
 * using PoetryWeatherCityOption.isSame. indexOfOption maps an option back to its row position and
 * falls back to position 0, the header.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CityListItem {
    /**
     * A header row is built with a null option, and getOption returns null for any row with this
     * flag set.
     */
    public final boolean isHeader;
    @Nullable
    public final PoetryWeatherCityOption option;

    private CityListItem(boolean isHeader, @Nullable PoetryWeatherCityOption option) {
        this.isHeader = isHeader;
        this.option = option;
    }

    public static List<CityListItem> buildItems(
            @Nullable List<PoetryWeatherCityOption> cities,
            @Nullable PoetryWeatherCityOption selectedCity,
            @Nullable PoetryWeatherCityOption myCity
    ) {
        List<CityListItem> items = new ArrayList<>();
        items.add(header());

        // myCity is added at the end, and only when no supplied city is the same as it. Example:
        // cities [A, B, A], selected B and myCity C produce header, A, C.
        List<PoetryWeatherCityOption> merged = new ArrayList<>();
        if (cities != null) {
            merged.addAll(cities);
        }
        if (myCity != null) {
            boolean exists = false;
            for (PoetryWeatherCityOption city : merged) {
                if (PoetryWeatherCityOption.isSame(city, myCity)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                merged.add(myCity);
            }
        }

        // Skip the selected city and any duplicates
        for (PoetryWeatherCityOption city : merged) {
            if (selectedCity != null && PoetryWeatherCityOption.isSame(city, selectedCity)) {
                continue;
            }
            boolean exists = false;
            // Checks the rows built so far, so a repeat inside cities keeps its first occurrence.
            // The cost grows with the square of the list size.
            for (CityListItem item : items) {
                if (item.isHeader) {
                    continue;
                }
                if (PoetryWeatherCityOption.isSame(item.option, city)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                items.add(ofOption(city));
            }
        }

        return items;
    }

    public static CityListItem ofOption(@NonNull PoetryWeatherCityOption option) {
        return new CityListItem(false, option);
    }

    public static int indexOfOption(@NonNull List<CityListItem> items, @Nullable PoetryWeatherCityOption option) {
        if (option == null) {
            // A null option returns 0, the header's position, just as a miss does below, so
            // callers cannot tell the two cases apart.
            return 0;
        }
        for (int index = 0; index < items.size(); index++) {
            CityListItem item = items.get(index);
            if (item.isHeader) {
                continue;
            }
            if (PoetryWeatherCityOption.isSame(item.option, option)) {
                return index;
            }
        }
        return 0;
    }

    public static CityListItem header() {
        return new CityListItem(true, null);
    }

    @Nullable
    public PoetryWeatherCityOption getOption() {
        return isHeader ? null : option;
    }
}
