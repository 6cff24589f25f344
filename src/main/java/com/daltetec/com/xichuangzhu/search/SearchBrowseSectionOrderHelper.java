/*
 * Defines the search browse sections and turns the stored preferences into the list the landing
 * draws. TITLES fixes the known ids and their default order. loadOrder and loadEnabledKeys each
 * parse one comma-joined string, and save writes both. visibleSections walks the order, skips
 * sections that are not shown, builds each section's tiles with tilesFor, filters them through
 * SearchBrowseRouter.filterSupported, and caps only the library section at its collapsed count. An
 * enabled section is still left out when no tiles survive the filter.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Sections of the search browse landing: their titles and tiles, the stored order and the set
 * shown, each kept as a comma-joined list of section ids in one private preferences file.
 */
public final class SearchBrowseSectionOrderHelper {

    /**
     * Public so that other code can open the same preferences file.
     */
    public static final String PREFS_NAME = "search_browse_section_order";
    private static final String KEY_ORDER = "SearchBrowseSectionOrder";
    private static final String KEY_ENABLED = "SearchBrowseSectionEnabled";

    /** Section id -> title, in default order. */
    private static final Map<String, String> TITLES = new LinkedHashMap<>();
    static {
        TITLES.put("library", "诗文分类");
        TITLES.put("learning", "学习");
        TITLES.put("voiceEval", "朗读测评");
        TITLES.put("exportPrint", "导出打印");
        TITLES.put("dictionary", "字典");
        TITLES.put("calligraphyOrigin", "书法字源");
        TITLES.put("calligraphyPractice", "书法练习");
        TITLES.put("creationTools", "创作工具");
        TITLES.put("cardMaking", "卡片制作");
        TITLES.put("community", "社区");
        TITLES.put("poetryTranslation", "诗词翻译");
        TITLES.put("aiAssistant", "AI 助手");
    }

    private SearchBrowseSectionOrderHelper() {
    }

    public static String titleForSection(Context context, String sectionId) {
        String title = TITLES.get(sectionId);
        // An unknown id is used as its own title and a null id gives "", so the result is never
        // null.
        return title != null ? title : (sectionId == null ? "" : sectionId);
    }

    /** Every section id in stored order; unknown ids are dropped and missing ones appended. */
    public static List<String> loadOrder(Context context) {
        // The value is null when nothing has ever been saved. In that case the loop is skipped and
        // the default order is returned.
        String raw = prefs(context).getString(KEY_ORDER, null);
        Set<String> ordered = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(raw)) {
            // Tokens are trimmed and kept only if TITLES knows them. A repeated id keeps its first
            // position. For example, "dictionary, library,foo" gives dictionary, then library,
            // with foo dropped, and the other ten ids follow in TITLES order.
            for (String token : raw.split(",")) {
                if (TITLES.containsKey(token.trim())) {
                    ordered.add(token.trim());
                }
            }
        }
        // addAll leaves ids that are already present in place and appends only the missing ones.
        // The result therefore always holds every known id exactly once.
        ordered.addAll(TITLES.keySet());
        return new ArrayList<>(ordered);
    }

    /** The ids shown; with nothing stored, every section. */
    public static Set<String> loadEnabledKeys(Context context) {
        String raw = prefs(context).getString(KEY_ENABLED, null);
        Set<String> enabled = new LinkedHashSet<>();
        // A missing value means everything is shown. A saved empty string splits into one blank
        // token, which is skipped, so it means nothing is shown.
        if (raw == null) {
            enabled.addAll(TITLES.keySet());
            return enabled;
        }
        // Unlike loadOrder, these ids are not checked against TITLES. An unknown id has no effect,
        // because visibleSections only walks ids from loadOrder.
        for (String token : raw.split(",")) {
            if (!TextUtils.isEmpty(token.trim())) {
                enabled.add(token.trim());
            }
        }
        return enabled;
    }

    /**
     * Both keys go in one edit. The comma join relies on ids without commas, which holds for every
     * TITLES key. An empty enabledKeys is saved as "", which loadEnabledKeys reads as nothing
     * shown.
     */
    public static void save(Context context, List<String> order, Collection<String> enabledKeys) {
        prefs(context).edit()
                .putString(KEY_ORDER, TextUtils.join(",", order))
                .putString(KEY_ENABLED, TextUtils.join(",", enabledKeys))
                .apply();
    }

    /** The shown sections in stored order, each with its tiles (routes the router supports). */
    public static List<SearchBrowseModels.Section> visibleSections(Context context) {
        Set<String> enabled = loadEnabledKeys(context);
        List<SearchBrowseModels.Section> sections = new ArrayList<>();
        for (String id : loadOrder(context)) {
            if (!enabled.contains(id)) {
                continue;
            }
            SearchBrowseModels.Section section = new SearchBrowseModels.Section();
            section.sectionId = id;
            section.title = titleForSection(context, id);
            // Filtering can remove tiles, so a section may end up with fewer tiles than tilesFor
            // creates, or none at all.
            section.tiles = SearchBrowseRouter.filterSupported(tilesFor(context, id));
            // Only the library section gets a cap. Every other section gets Integer.MAX_VALUE,
            // which no list size can exceed, so those sections never show a more button.
            section.maxVisibleTags = "library".equals(id)
                    ? SearchBrowseLandingLayoutMetrics.libraryCollapsedTileCount(context) : Integer.MAX_VALUE;
            // The library section starts with 2 + 5 + 7 = 14 tiles. If all 14 pass the filter and
            // the collapsed count is 8, then 14 > 8 and the more button is shown.
            section.showsMoreButton = section.tiles.size() > section.maxVisibleTags;
            if (!section.tiles.isEmpty()) {
                sections.add(section);
            }
        }
        return sections;
    }

    /** Genre and dynasty tiles of the library section; each opens the works hub filtered. */
    public static List<SearchBrowseModels.Tile> libraryGenreTiles(Context context) {
        List<SearchBrowseModels.Tile> tiles = new ArrayList<>();
        // Each code becomes both the tile id suffix and the single kindCodes entry. For example,
        // shi gives the id genre_shi with kindCodes [shi].
        String[][] kinds = {{"shi", "诗"}, {"ci", "词"}, {"qu", "曲"}, {"fu", "赋"}, {"wen", "文"}};
        for (String[] kind : kinds) {
            // All genre and dynasty tiles share one destination. Only their payload tells them
            // apart.
            SearchBrowseModels.Tile tile = tile("genre_" + kind[0], kind[1], "worksFilter");
            tile.payload.kindCodes = Arrays.asList(kind[0]);
            tiles.add(tile);
        }
        // Built the same way as the genres, but the key goes into dynastyKeys. For example, tang
        // gives the id dynasty_tang.
        String[][] dynasties = {{"preQin", "先秦"}, {"hanWeiLiuChao", "汉魏六朝"}, {"tang", "唐"},
                {"song", "宋"}, {"yuan", "元"}, {"ming", "明"}, {"qing", "清"}};
        for (String[] dynasty : dynasties) {
            SearchBrowseModels.Tile tile = tile("dynasty_" + dynasty[0], dynasty[1], "worksFilter");
            tile.payload.dynastyKeys = Arrays.asList(dynasty[0]);
            tiles.add(tile);
        }
        return tiles;
    }

    private static List<SearchBrowseModels.Tile> tilesFor(Context context, String sectionId) {
        List<SearchBrowseModels.Tile> tiles = new ArrayList<>();
        // Only ids from loadOrder arrive here, and each one is a TITLES key with its own case. The
        // default branch returns an empty list, which visibleSections then drops.
        switch (sectionId) {
            case "library":
                tiles.add(tile("authors", "作者", "authors"));
                tiles.add(tile("dynasties", "朝代", "dynasties"));
                tiles.addAll(libraryGenreTiles(context));
                break;
            case "learning":
                tiles.add(tile("poetryCalendar", "诗词日历", "poetryCalendar"));
                tiles.add(tile("poetryWeather", "天气诗词", "poetryWeather"));
                tiles.add(tile("collectRank", "作品收藏排行", "collectRank"));
                // This tile shares the collectRank destination with the tile above. Its payload
                // section "quote" is what sets it apart.
                SearchBrowseModels.Tile quoteRank = tile("collectRankQuote", "名句收藏排行", "collectRank");
                quoteRank.payload.section = "quote";
                tiles.add(quoteRank);
                break;
            case "voiceEval":
                tiles.add(tile("speechEval", "朗读测评", "speechEval"));
                break;
            case "exportPrint":
                // Export and print share one destination. The feature field tells the receiving
                // screen which action to run.
                SearchBrowseModels.Tile export = tile("exportPDF", "导出 PDF", "selectWorkFeature");
                export.payload.feature = "exportPDF";
                tiles.add(export);
                SearchBrowseModels.Tile print = tile("printPDF", "打印", "selectWorkFeature");
                print.payload.feature = "printPDF";
                tiles.add(print);
                break;
            case "dictionary":
                tiles.add(tile("dictionaryModal", "查字典", "dictionaryModal"));
                break;
            case "calligraphyOrigin":
                tiles.add(tile("calligraphyOriginSearch", "书法字源", "calligraphyOriginSearch"));
                break;
            case "calligraphyPractice":
                tiles.add(tile("poemCalligraphy", "诗词字帖", "poemCalligraphy"));
                tiles.add(tile("cardQuoteCopybook", "名句字帖", "cardQuoteCopybook"));
                break;
            case "creationTools":
                tiles.add(tile("immediateCompose", "即兴创作", "immediateCompose"));
                tiles.add(tile("textAIWriting", "AI 写作", "textAIWriting"));
                break;
            case "cardMaking":
                tiles.add(tile("cardQuoteShare", "名句卡片", "cardQuoteShare"));
                tiles.add(tile("cardWorkShare", "作品卡片", "cardWorkShare"));
                break;
            case "community":
                tiles.add(tile("hotPostsByLikes", "热门帖子", "hotPostsByLikes"));
                tiles.add(tile("channelsSquare", "频道广场", "channelsSquare"));
                break;
            case "poetryTranslation":
                // Each language code is both the tile id suffix and the payload's
                // translationLanguage. For example, en gives the id poemTranslation_en.
                String[][] languages = {{"en", "译成英语"}, {"ja", "译成日语"}, {"fr", "译成法语"}};
                for (String[] language : languages) {
                    SearchBrowseModels.Tile translate = tile("poemTranslation_" + language[0], language[1], "poemTranslation");
                    translate.payload.translationLanguage = language[0];
                    tiles.add(translate);
                }
                break;
            case "aiAssistant":
                tiles.add(tile("libraryAISearch", "AI 搜索", "libraryAISearch"));
                tiles.add(tile("discoverAgent", "智能体", "discoverAgent"));
                break;
            default:
                break;
        }
        return tiles;
    }

    /**
     * Each tile gets its own new Payload, so a caller can set payload fields without affecting
     * other tiles.
     */
    private static SearchBrowseModels.Tile tile(String id, String title, String destination) {
        SearchBrowseModels.Tile tile = new SearchBrowseModels.Tile();
        tile.id = id;
        tile.title = title;
        tile.destination = destination;
        tile.payload = new SearchBrowseModels.Payload();
        return tile;
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
