/*
 * Plain mutable holders for the browse landing configuration: a Config lists Sections, each
 * Section holds Tiles, and each Tile can carry a Payload of routing parameters. There are no
 * constructors or validation. The numeric payload fields are boxed, so an absent value stays null
 * instead of becoming 0.
 */
package com.daltetec.com.xichuangzhu.search;

import java.util.Collections;
import java.util.List;

public final class SearchBrowseModels {

    private SearchBrowseModels() {
    }

    public static class Config {
        public List<Section> sections;
    }

    public static class Section {
        public String sectionId;
        public String title;
        public List<Tile> tiles;
        /** tiles 为空时由 {@link #allTiles()} 使用 */
        public List<Tile> fallbackTiles;
        public boolean showsMoreButton;
        public String moreDestination;
        public Payload morePayload;
        /**
         * A negative value is treated as 0, and 0 makes visibleTiles empty.
         */
        public int maxVisibleTags;

        List<Tile> allTiles() {
            // An empty tiles list falls back exactly as a null one does. If both are null, the
            // result is an empty list.
            List<Tile> primary = tiles != null && !tiles.isEmpty() ? tiles : fallbackTiles;
            return primary != null ? primary : Collections.emptyList();
        }

        List<Tile> visibleTiles() {
            List<Tile> all = allTiles();
            int limit = Math.max(0, maxVisibleTags);
            if (all.size() <= limit) return all;
            // subList returns a view backed by the source list, not a copy.
            return all.subList(0, limit);
        }
    }

    public static class Tile {
        public String id;
        public String title;
        public String symbolName;
        public String destination;
        public Payload payload;
    }

    public static class Payload {
        public String mode;
        public String action;
        public String tab;
        public String aigcMode;
        public String translationLanguage;
        public String module;
        public String calligraphyOriginTab;
        public String widgetHubCategory;
        public String bookId;
        public String bookCategoryId;
        public String bookTagId;
        public String bookTagName;
        public String collectionKindName;
        public String collectionName;
        public String weatherCityFull;
        public String weatherCityName;
        /**
         * Coordinates stay null when the payload carries no location.
         */
        public Double weatherLat;
        public Double weatherLon;
        public String section;
        public String feature;
        public Integer calendarYear;
        public Integer calendarMonth;
        public Integer calendarDay;
        public List<String> authorNames;
        public List<String> kindCodes;
        public List<String> dynastyKeys;
        public Integer pagerIndex;
    }
}
