/*
 * Turns a browse tile from search into a screen launch, or into a short "empty result" snackbar
 * when the tile's data can't lead anywhere. filterSupported and isSupported use the SUPPORTED set
 * to drop tiles with unknown destinations before they are shown. When one is tapped, open (from
 * the search fragment) or openTile (from any Context, for a few destinations) records the tile id
 * with SearchBrowseUsageStore. It then switches on the destination and calls a helper that reads
 * the tile's payload and builds the Intent extras. Helpers that find missing or unmatched payload
 * data call showEmpty, which does nothing when no attached host fragment is given.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import cn.leancloud.LCUser;

import com.google.android.material.snackbar.Snackbar;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.agent.ConversationActivity;
import com.daltetec.com.xichuangzhu.ai.AiWriteActivity;
import com.daltetec.com.xichuangzhu.aigc.PoemTranslationLanguage;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BookTagListActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.channel.ChannelCircleActivity;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.channel.RecordActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.glance.config.WidgetHubActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.XmLyAlbumListActivity;
import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.pictures.PictureMainActivity;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.ExpertGalleryActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchCidianActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicSubActivity;
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarActivity;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherActivity;
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherCityOption;
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SearchBrowseRouter {
    /**
     * Destinations that filterSupported lets through; every string here has its own case in
     * open(), and anything else would reach open's default branch and show the empty snackbar.
     */
    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "authors", "dynasties", "mainTab", "dictionaryModal",
            "libraryAISearch", "discoverAgent", "speechEval",
            "cardQuoteShare", "cardWorkShare", "cardQuoteCopybook",
            "selectWorkFeature", "poemTranslation", "discoverModule",
            "discoverSection", "bookTag", "book", "bookWorks",
            "hotPostsByLikes", "immediateCompose", "createPagerIndex",
            "channelsSquare", "worksFilter", "collection", "collectionKind",
            "textAIWriting", "aigcGenerate", "poetryCalendar", "poetryWeather",
            "calligraphyOriginSearch", "poemCalligraphy", "systemWidgetSetup",
            "collectRank"
    ));
    /**
     * Maps payload dynasty keys to the dynasty labels passed on to the works hub; one key may
     * expand to several labels, e.g. "hanWeiLiuChao" gives four.
     */
    private static final Map<String, List<String>> DYNASTY_KEYS = new HashMap<>();
    static {
        DYNASTY_KEYS.put("tang", Arrays.asList("唐"));
        DYNASTY_KEYS.put("song", Arrays.asList("宋"));
        DYNASTY_KEYS.put("yuan", Arrays.asList("元"));
        DYNASTY_KEYS.put("ming", Arrays.asList("明"));
        DYNASTY_KEYS.put("qing", Arrays.asList("清"));
        DYNASTY_KEYS.put("preQin", Arrays.asList("上古", "商", "周", "秦"));
        DYNASTY_KEYS.put("hanWeiLiuChao", Arrays.asList("汉", "三国", "晋", "南北朝"));
    }

    private SearchBrowseRouter() {}

    /**
     * Returns a new list in the input's order, skipping null tiles and tiles whose destination
     * isn't in SUPPORTED; a null input gives an empty list, never null.
     */
    static List<SearchBrowseModels.Tile> filterSupported(List<SearchBrowseModels.Tile> tiles) {
        List<SearchBrowseModels.Tile> result = new ArrayList<>();
        if (tiles == null) {
            return result;
        }
        for (SearchBrowseModels.Tile tile : tiles) {
            if (tile != null && isSupported(tile.destination)) {
                result.add(tile);
            }
        }
        return result;
    }

    static boolean isSupported(String destination) {
        // The null check comes first because HashSet.contains would accept null but a null
        // destination must never count as supported.
        return destination != null && SUPPORTED.contains(destination);
    }

    static void open(SearchHostFragment host, SearchBrowseModels.Tile tile) {
        // A detached fragment has no context, so requireContext below would throw; returning early
        // makes a tap during teardown a silent no-op.
        if (host == null || tile == null || !host.isAdded()) {
            return;
        }
        Context context = host.requireContext();
        // Usage is recorded before dispatch, so a tap counts even when the destination later ends
        // in the empty snackbar.
        if (!TextUtils.isEmpty(tile.id)) {
            SearchBrowseUsageStore.recordUsage(context, tile.id);
        }
        String destination = tile.destination;
        SearchBrowseModels.Payload payload = tile.payload;
        // Each case returns right after launching; the destination string must match a SUPPORTED
        // entry exactly, including case.
        switch (destination) {
            case "authors":
                openAuthorsHub(context, context.getString(R.string.browse_author_library));
                return;
            case "dynasties":
                openAuthorsHub(context, context.getString(R.string.browse_dynasty_library));
                return;
            case "mainTab":
                openMainTab(context, payload);
                return;
            case "dictionaryModal":
                context.startActivity(new Intent(context, SearchCidianActivity.class).putExtra("selection_popup", true));
                return;
            case "libraryAISearch":
                openSmartSearch(host);
                return;
            case "discoverAgent":
                context.startActivity(new Intent(context, ConversationActivity.class));
                return;
            case "speechEval":
                // Speech evaluation reuses the work picker, passing the payload's mode (or null)
                // through as the picker's mode extra.
                openSelectWork(context, destination, null, payload == null ? null : payload.mode, tile.title);
                return;
            // Both quote destinations share one picker; the destination string tells the picker
            // which feature to continue into.
            case "cardQuoteCopybook":
            case "cardQuoteShare":
                openSelectQuote(context, destination, tile.title);
                return;
            case "cardWorkShare":
                openSelectWork(context, destination, null, null, tile.title);
                return;
            case "selectWorkFeature":
                openSelectWork(context, destination, payload == null ? null : payload.feature, null, tile.title);
                return;
            case "poemTranslation":
                openPoemTranslation(context, host, payload, tile.title);
                return;
            case "discoverModule":
                // The helper returns false when the payload has no recognised module, which is the
                // only case that ends in the snackbar here.
                if (!openDiscoverModule(context, payload)) {
                    showEmpty(host);
                }
                return;
            case "discoverSection":
                if (!openDiscoverSection(context, payload)) {
                    showEmpty(host);
                }
                return;
            case "bookTag":
                // The tag id is required while the tag name and category id are passed as they
                // are, even if null.
                if (payload == null || TextUtils.isEmpty(payload.bookTagId)) {
                    showEmpty(host);
                } else {
                    BookTagListActivity.start(context, payload.bookTagName, payload.bookTagId, payload.bookCategoryId);
                }
                return;
            case "book":
                openBook(context, host, payload);
                return;
            case "bookWorks":
                openBookWorks(context, host, tile);
                return;
            case "hotPostsByLikes":
                context.startActivity(new Intent(context, SearchBrowseHotPostsActivity.class));
                return;
            case "immediateCompose":
                openImmediateCompose(context);
                return;
            case "createPagerIndex":
                // A missing payload or pagerIndex falls back to page 0 of main tab 1; the -1
                // middle argument matches what openMainTab below passes for the same call.
                int pagerIndex = payload == null || payload.pagerIndex == null ? 0 : payload.pagerIndex;
                IntentRouter.navigateMainTab(context, 1, -1, pagerIndex);
                return;
            case "channelsSquare":
                context.startActivity(new Intent(context, ChannelCircleActivity.class));
                return;
            case "worksFilter":
                openWorksFilter(context, host, tile);
                return;
            case "collection":
                openCollection(context, host, payload);
                return;
            case "collectionKind":
                openCollectionKind(context, host, payload);
                return;
            case "textAIWriting":
                context.startActivity(new Intent(context, AiWriteActivity.class));
                return;
            case "aigcGenerate":
                openAigcGenerate(context, payload);
                return;
            case "poetryCalendar":
                openPoetryCalendar(context, payload);
                return;
            case "poetryWeather":
                openPoetryWeather(context, tile);
                return;
            case "calligraphyOriginSearch":
                openCalligraphyOrigin(context, payload);
                return;
            case "poemCalligraphy":
                openPoemCalligraphy(context);
                return;
            case "systemWidgetSetup":
                openWidgetHub(context, payload);
                return;
            case "collectRank":
                openCollectRank(context, payload);
                return;
            // Reached only by destinations outside these cases, for instance tiles that skipped
            // filterSupported.
            default:
                showEmpty(host);
        }
    }

    /**
     * Entry point for callers without a search fragment: only the three destinations below are
     * handled, and with a null host their failures produce no snackbar. Any other destination
     * still has its usage recorded but opens nothing.
     */
    public static void openTile(Context context, SearchBrowseModels.Tile tile) {
        if (context == null || tile == null || TextUtils.isEmpty(tile.destination)) {
            return;
        }
        if (!TextUtils.isEmpty(tile.id)) {
            SearchBrowseUsageStore.recordUsage(context, tile.id);
        }
        switch (tile.destination) {
            case "worksFilter":
                openWorksFilter(context, null, tile);
                return;
            case "collection":
                openCollection(context, null, tile.payload);
                return;
            case "collectionKind":
                openCollectionKind(context, null, tile.payload);
                return;
            default:
                return;
        }
    }

    /**
     * Rejects the tile with the snackbar when the payload's translationLanguage isn't recognised
     * by PoemTranslationLanguage.fromLanguageCode, i.e. when that returns null.
     */
    private static void openPoemTranslation(Context context, SearchHostFragment host,
                                            SearchBrowseModels.Payload payload, String title) {
        String languageCode = payload == null ? null : payload.translationLanguage;
        if (PoemTranslationLanguage.fromLanguageCode(languageCode) == null) {
            showEmpty(host);
            return;
        }
        // The work is picked first; the language code travels as the picker's mode.
        openSelectWork(context, "poemTranslation", null, languageCode, title);
    }

    /**
     * Starts the AI search from the host's activity, seeding it with whatever keyword the search
     * fragment currently holds.
     */
    private static void openSmartSearch(SearchHostFragment host) {
        AigcNavigator.startSearchAllowEmpty(host.requireActivity(), host.currentKeyword());
    }

    /**
     * Composing is gated on a bound phone number; when ensurePhoneBound returns false nothing is
     * launched here.
     */
    private static void openImmediateCompose(Context context) {
        if (!PhoneBindChecker.ensurePhoneBound(context)) {
            return;
        }
        // The extras ask the composer to show the work and image sections without making either
        // one required.
        Intent intent = new Intent(context, NormalWriteActivity.class);
        intent.putExtra("showWork", true);
        intent.putExtra("showImg", true);
        intent.putExtra("needImg", false);
        intent.putExtra("needWork", false);
        context.startActivity(intent);
    }

    /**
     * Opens the works hub scoped to a single book, using the tile title as the screen title; an
     * empty or missing bookId shows the snackbar instead.
     */
    private static void openBookWorks(Context context, SearchHostFragment host, SearchBrowseModels.Tile tile) {
        SearchBrowseModels.Payload payload = tile == null ? null : tile.payload;
        String bookId = payload == null ? null : payload.bookId;
        if (TextUtils.isEmpty(bookId)) {
            showEmpty(host);
            return;
        }
        Intent intent = new Intent(context, SearchBrowseWorksHubActivity.class);
        intent.putExtra("title", tile.title);
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    /**
     * Same bookId check as openBookWorks, but it opens the book's intro page rather than its works
     * list.
     */
    private static void openBook(Context context, SearchHostFragment host, SearchBrowseModels.Payload payload) {
        String bookId = payload == null ? null : payload.bookId;
        if (TextUtils.isEmpty(bookId)) {
            showEmpty(host);
            return;
        }
        context.startActivity(new Intent(context, BookIntroActivity.class).putExtra("bookId", bookId));
    }

    /**
     * Both the author and dynasty tiles open the same hub activity; only the title string passed
     * in differs.
     */
    private static void openAuthorsHub(Context context, String title) {
        Intent intent = new Intent(context, SearchBrowseAuthorsHubActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * The date is forwarded only when year, month and day are all present; a partial date is
     * dropped and the calendar opens with no extras.
     */
    private static void openPoetryCalendar(Context context, SearchBrowseModels.Payload payload) {
        Intent intent = new Intent(context, PoetryCalendarActivity.class);
        if (payload != null && payload.calendarYear != null && payload.calendarMonth != null
                && payload.calendarDay != null) {
            intent.putExtra("year", payload.calendarYear);
            intent.putExtra("month", payload.calendarMonth);
            intent.putExtra("day", payload.calendarDay);
        }
        context.startActivity(intent);
    }

    /**
     * Public so other callers can open the weather screen directly; a null city is passed straight
     * to PoetryWeatherActivity.start.
     */
    public static void openPoetryWeather(Context context, PoetryWeatherCityOption city) {
        PoetryWeatherActivity.start(context, city);
    }

    /**
     * Builds a city only when name, latitude and longitude are all set; weatherCityFull is
     * optional and may be null. Otherwise null is passed on.
     */
    private static void openPoetryWeather(Context context, SearchBrowseModels.Tile tile) {
        SearchBrowseModels.Payload payload = tile == null ? null : tile.payload;
        PoetryWeatherCityOption city = null;
        if (payload != null && payload.weatherCityName != null
                && payload.weatherLat != null && payload.weatherLon != null) {
            city = new PoetryWeatherCityOption(
                    payload.weatherCityName,
                    payload.weatherLat,
                    payload.weatherLon,
                    payload.weatherCityFull
            );
        }
        openPoetryWeather(context, city);
    }

    private static void openPoemCalligraphy(Context context) {
        // Without a logged-in LeanCloud user the login screen opens instead, and the composer is
        // not started afterwards by this code.
        if (LCUser.getCurrentUser() == null) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
            return;
        }
        context.startActivity(new Intent(context, PoemCalligraphyComposerActivity.class));
    }

    private static void openCalligraphyOrigin(Context context, SearchBrowseModels.Payload payload) {
        Intent intent = new Intent(context, CalligraphyOriginSearchActivity.class);
        // The tab extra is added only when the payload names one, so the origin search otherwise
        // opens with no tab extra.
        if (payload != null && payload.calligraphyOriginTab != null) {
            intent.putExtra("calligraphyOriginTab", payload.calligraphyOriginTab);
        }
        context.startActivity(intent);
    }

    private static void openWidgetHub(Context context, SearchBrowseModels.Payload payload) {
        Intent intent = new Intent(context, WidgetHubActivity.class);
        // An empty or missing category leaves the extra out, rather than putting an empty string.
        String kind = payload == null ? null : payload.widgetHubCategory;
        if (!TextUtils.isEmpty(kind)) {
            intent.putExtra("widget_hub_category", kind);
        }
        context.startActivity(intent);
    }

    private static void openCollectRank(Context context, SearchBrowseModels.Payload payload) {
        // Any section other than "quote", including null or an unknown value, falls back to
        // "work", so the rank screen always gets one of those two kinds.
        String section = payload == null ? null : payload.section;
        if (!"quote".equals(section)) {
            section = "work";
        }
        context.startActivity(new Intent(context, CollectRankActivity.class)
                .putExtra("kind", section));
    }

    /**
     * The destination is carried as an extra so the quote picker knows which card feature to
     * continue into once a quote is chosen.
     */
    private static void openSelectQuote(Context context, String destination, String title) {
        Intent intent = new Intent(context, SearchBrowseSelectQuoteActivity.class);
        intent.putExtra("destination", destination);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Shared by several destinations; feature and mode may be null and are still put as extras, so
     * the picker must handle missing values.
     */
    private static void openSelectWork(Context context, String destination, String feature, String mode,
                                       String title) {
        Intent intent = new Intent(context, SearchBrowseSelectWorkActivity.class);
        intent.putExtra("destination", destination);
        intent.putExtra("feature", feature);
        intent.putExtra("mode", mode);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private static void openAigcGenerate(Context context, SearchBrowseModels.Payload payload) {
        // Both "digitalHuman" and "digital_human" select mode 3, and a null or unknown aigcMode
        // keeps mode 1. The null second argument means no works are preselected.
        String kind = payload == null ? null : payload.aigcMode;
        // 1 = default composer, 2 = video, 3 = digital human
        int mode = 1;
        if ("video".equals(kind)) {
            mode = 2;
        } else if ("digitalHuman".equals(kind) || "digital_human".equals(kind)) {
            mode = 3;
        }
        AigcNavigator.openComposerForWorks(context, null, mode);
    }

    /**
     * Looks the collection up by name in the local CollectionDao; an empty name or no match shows
     * the snackbar.
     */
    private static void openCollection(Context context, SearchHostFragment host, SearchBrowseModels.Payload payload) {
        String name = payload == null ? null : payload.collectionName;
        if (name == null || name.isEmpty()) {
            showEmpty(host);
            return;
        }
        CollectionDao dao = new CollectionDao(context);
        Collections collection = dao.findCollectionByName(name);
        if (collection == null) {
            showEmpty(host);
            return;
        }
        // A collection with kind id "28" opens the book intro using its bookId instead of the
        // category list.
        if ("28".equals(collection.getKind_id())) {
            Intent intent = new Intent(context, BookIntroActivity.class);
            intent.putExtra("bookId", collection.getBookId());
            context.startActivity(intent);
            return;
        }
        // The collection itself travels as an extra keyed by the Collections class's simple name,
        // with "from" set to FragmentCategory's simple name.
        Intent intent = new Intent(context, CatagoryListAct.class);
        intent.putExtra("from", FragmentCategory.class.getSimpleName());
        intent.putExtra(Collections.class.getSimpleName(), collection);
        context.startActivity(intent);
    }

    /**
     * Resolves a collection kind by name and opens its list; empty names and unknown kinds show
     * the snackbar.
     */
    private static void openCollectionKind(Context context, SearchHostFragment host, SearchBrowseModels.Payload payload) {
        String name = payload == null ? null : payload.collectionKindName;
        if (name == null || name.isEmpty()) {
            showEmpty(host);
            return;
        }
        // The name "课本" is routed before the database lookup, so it opens the books screen even if
        // no kind row with that name exists.
        if ("课本".equals(name)) {
            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
            return;
        }
        CollectionDao dao = new CollectionDao(context);
        CollectionKinds kind = dao.findCollectionKindByName(name);
        if (kind == null) {
            showEmpty(host);
            return;
        }
        // A kind found with id "6" also opens the books screen, so both checks lead to the same
        // activity.
        if ("6".equals(kind.getId())) {
            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
            return;
        }
        context.startActivity(new Intent(context, CatagoryMoreActivity.class)
                .putExtra("kindId", kind.getId())
                .putExtra("kindName", kind.getName()));
    }

    /**
     * Returns true once an activity is started and false for a null payload, null module or an
     * unrecognised module, leaving the snackbar to the caller.
     */
    private static boolean openDiscoverModule(Context context, SearchBrowseModels.Payload payload) {
        if (payload == null || payload.module == null) {
            return false;
        }
        // Only the game modules read the tab; a missing pagerIndex starts them on inner tab 0.
        int tab = payload.pagerIndex == null ? 0 : payload.pagerIndex;
        switch (payload.module) {
            // The three game modules share GameTabActivity and differ only in the kind value, e.g.
            // "feihua" with pagerIndex 2 sends kind 3 and innerTab 2.
            case "quiz":
                context.startActivity(new Intent(context, GameTabActivity.class)
                        .putExtra("kind", 100)
                        .putExtra("innerTab", tab));
                return true;
            case "jielong":
                context.startActivity(new Intent(context, GameTabActivity.class)
                        .putExtra("kind", 2)
                        .putExtra("innerTab", tab));
                return true;
            case "feihua":
                context.startActivity(new Intent(context, GameTabActivity.class)
                        .putExtra("kind", 3)
                        .putExtra("innerTab", tab));
                return true;
            case "shareImage":
                Intent intent = new Intent(context, ExpertGalleryActivity.class);
                // Only the "paintingTextMore" action adds type 1; any other action opens the
                // gallery without a type extra.
                if ("paintingTextMore".equals(payload.action)) {
                    intent.putExtra("type", 1);
                }
                context.startActivity(intent);
                return true;
            case "shareImageHome":
                context.startActivity(new Intent(context, PictureMainActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * Same contract as openDiscoverModule: true once a screen is launched, false for a null
     * payload, a null section or an unknown section.
     */
    private static boolean openDiscoverSection(Context context, SearchBrowseModels.Payload payload) {
        if (payload == null || payload.section == null) {
            return false;
        }
        switch (payload.section) {
            case "topic":
                context.startActivity(new Intent(context, TopicSubActivity.class)
                        .putExtra("kind", 1));
                return true;
            case "postCollection":
                context.startActivity(new Intent(context, PostSubListActivity.class)
                        .putExtra("type", 0));
                return true;
            case "list":
                context.startActivity(new Intent(context, PostSubListActivity.class)
                        .putExtra("type", 1));
                return true;
            case "studyPlan":
                context.startActivity(new Intent(context, SquareMoreActivity.class)
                        .putExtra("from", "topic"));
                return true;
            case "postTag":
                context.startActivity(new Intent(context, TagSquareActivity.class));
                return true;
            // The four book sections share BooksMoreActivity; "book" sends no bookTab, the others
            // send 0, 1 or 3.
            case "book":
                context.startActivity(new Intent(context, BooksMoreActivity.class));
                return true;
            case "bookCategory":
                context.startActivity(new Intent(context, BooksMoreActivity.class)
                        .putExtra("bookTab", 0));
                return true;
            case "bookList":
                context.startActivity(new Intent(context, BooksMoreActivity.class)
                        .putExtra("bookTab", 1));
                return true;
            case "bookVip":
                context.startActivity(new Intent(context, BooksMoreActivity.class)
                        .putExtra("bookTab", 3));
                return true;
            case "studyRecord":
                context.startActivity(new Intent(context, RecordActivity.class));
                return true;
            case "album":
                context.startActivity(new Intent(context, XmLyAlbumListActivity.class));
                return true;
            default:
                return false;
        }
    }

    /**
     * Maps the payload's tab name to a main tab index, default 0 for a null payload or an unknown
     * name. The pager index defaults to -1, meaning none.
     */
    private static void openMainTab(Context context, SearchBrowseModels.Payload payload) {
        int index = 0;
        int pagerIndex = -1;
        if (payload != null) {
            if ("create".equals(payload.tab)) {
                index = 1;
            } else if ("discover".equals(payload.tab)) {
                index = 2;
            } else if ("search".equals(payload.tab)) {
                index = 3;
            } else if ("me".equals(payload.tab)) {
                index = 4;
            }
            if (payload.pagerIndex != null) {
                pagerIndex = payload.pagerIndex;
            }
        }
        // Only tabs 0 and 1 use a pager index. For example tab "discover" with pagerIndex 2 gives
        // index 2 and falls through to a plain openMainTab, so the 2 is ignored.
        if (index == 0 && pagerIndex >= 0) {
            IntentRouter.openMainTabWithIndex(context, index, pagerIndex);
        } else if (index == 1 && pagerIndex >= 0) {
            IntentRouter.navigateMainTab(context, index, -1, pagerIndex);
        } else {
            IntentRouter.openMainTab(context, index);
        }
    }

    /**
     * Reads tile.payload without a null check on the tile, so both callers must pass a non-null
     * tile; open and openTile both guard for that.
     */
    private static void openWorksFilter(Context context, SearchHostFragment host, SearchBrowseModels.Tile tile) {
        SearchBrowseModels.Payload payload = tile.payload;
        // The dynasty keys and kind codes are filtered to known values, so a payload holding only
        // unknown ones ends in the empty snackbar.
        ArrayList<String> dynasties = resolveDynasties(payload == null ? null : payload.dynastyKeys);
        ArrayList<String> kindCodes = resolveKindCodes(payload == null ? null : payload.kindCodes);
        // Author names are copied into a new ArrayList because putStringArrayListExtra needs an
        // ArrayList and the payload holds a plain List.
        ArrayList<String> authorNames = payload == null || payload.authorNames == null
                ? new ArrayList<>() : new ArrayList<>(payload.authorNames);
        // At least one filter must survive; e.g. dynastyKeys ["bogus"], kindCodes ["xyz"] and no
        // authors gives three empty lists and the snackbar.
        if (dynasties.isEmpty() && kindCodes.isEmpty() && authorNames.isEmpty()) {
            showEmpty(host);
            return;
        }
        // All three lists are always sent, empty ones included, so the hub receives every key.
        Intent intent = new Intent(context, SearchBrowseWorksHubActivity.class);
        intent.putExtra("title", tile.title);
        intent.putStringArrayListExtra("dynasties", dynasties);
        intent.putStringArrayListExtra("kindCodes", kindCodes);
        intent.putStringArrayListExtra("authorNames", authorNames);
        context.startActivity(intent);
    }

    /**
     * Expands keys in their given order and silently skips unknown ones; duplicates are kept. E.g.
     * ["tang", "preQin", "bogus"] gives 唐, 上古, 商, 周, 秦.
     */
    static ArrayList<String> resolveDynasties(List<String> keys) {
        ArrayList<String> result = new ArrayList<>();
        if (keys == null) {
            return result;
        }
        for (String key : keys) {
            List<String> values = DYNASTY_KEYS.get(key);
            if (values != null) {
                result.addAll(values);
            }
        }
        return result;
    }

    /**
     * Keeps only the five recognised codes shi, ci, wen, qu and fu, in input order and with
     * duplicates. A null list gives an empty list.
     */
    static ArrayList<String> resolveKindCodes(List<String> codes) {
        ArrayList<String> result = new ArrayList<>();
        if (codes == null) {
            return result;
        }
        for (String code : codes) {
            if ("shi".equals(code) || "ci".equals(code) || "wen".equals(code) || "qu".equals(code) || "fu".equals(code)) {
                result.add(code);
            }
        }
        return result;
    }

    /**
     * No-op when there is no host (the openTile path), when the fragment is detached, or when it
     * has no view to anchor the snackbar.
     */
    private static void showEmpty(SearchHostFragment host) {
        if (host == null || !host.isAdded()) {
            return;
        }
        View root = host.getView();
        if (root != null) {
            Snackbar.make(root, R.string.browse_empty_result, Snackbar.LENGTH_SHORT).show();
        }
    }
}
