/*
 * Starts audio playback of poems from collections, authors, poem lists, study plans, liked works,
 * albums and single posts, driving the shared SpeechPlayer and opening the player screen. For the
 * work-based sources, works already on screen are played at once after a login and membership
 * check, while the full set is fetched through cloud functions in pages of 500 (at most 10 pages),
 * de-duplicated by object id. The finished list replaces the queue only if the player is still on
 * the same source id; with nothing on screen, playback waits for the fetch. Albums use one larger
 * request instead of paging. Helpers also build display titles and map titles back to type labels.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.AlbumDao;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XTTrack;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.PoetryList;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 播放入口：统一动态分页已加载内容，后台补齐剩余分页。
 */
public final class PlaybackLauncher {

    /**
     * Page cap per paged fetch: at most 10 × 500 = 5000 works are gathered even if every page
     * comes back full.
     */
    private static final int MAX_PAGES = 10;
    /**
     * Requested page size; a reply holding at least this many items is taken to mean another page
     * may follow.
     */
    private static final int PAGE_SIZE = 500;

    /**
     * Source type codes handed to the player, the album store and the items; labelForType and
     * buildTypeTitle turn them into display text.
     */
    public static final int TYPE_COLLECTION = 101;
    public static final int TYPE_AUTHOR = 102;
    public static final int TYPE_POEM_LIST = 103;
    public static final int TYPE_STUDY_PLAN = 104;
    public static final int TYPE_LIKED_WORKS = 105;
    public static final int TYPE_ALBUM = 106;
    /**
     * Fixed source id for liked works, which have no object id of their own; resumeIfCurrent
     * compares the player's source id with it.
     */
    public static final String LIKED_WORKS_KEY = "my_liked_works";

    private PlaybackLauncher() {
    }

    /**
     * Receives the result of a fetch: the callback classes feed it one page at a time, and
     * collectPages feeds the caller the merged list.
     */
    interface WorksListener {
        void onWorks(List<Works> works);
    }

    /**
     * Sends the request for one 1-based page and reports that page to the given listener;
     * collectPages supplies the listener that decides whether to go on.
     */
    private interface WorksPageFetcher {
        void fetchPage(int page, WorksListener listener);
    }

    /**
     * Starts at page 1 with a fresh list and id set, so works repeated across pages are kept only
     * once.
     */
    private static void collectAllWorks(WorksPageFetcher fetcher, WorksListener listener) {
        collectPages(fetcher, 1, new ArrayList<>(), new HashSet<>(), listener);
    }

    /**
     * Requests pages one after another, each request issued from inside the previous page's
     * callback, adding into the same list and id set. Example: pages returning 500, 500 and 120
     * new works stop after page 3 with 1120 works; a full page of 500 that adds only repeats stops
     * the loop at that page.
     */
    private static void collectPages(WorksPageFetcher fetcher,
                                     int page,
                                     List<Works> all,
                                     Set<String> ids,
                                     WorksListener listener) {
        fetcher.fetchPage(page, pageWorks -> {
            // fullSize counts raw items, including nulls and repeats, while added counts only new
            // works; the stop rule needs both.
            int fullSize = pageWorks == null ? 0 : pageWorks.size();
            int added = 0;
            if (pageWorks != null) {
                for (Works work : pageWorks) {
                    if (addUniqueWork(all, ids, work)) {
                        added++;
                    }
                }
            }
            // 非法分页也要收敛：只有“还有下一页 + 确实拿到新数据”才继续。
            if (fullSize >= PAGE_SIZE && page < MAX_PAGES && added > 0) {
                // Recursion depth is bounded by MAX_PAGES, and each level runs inside the previous
                // request's callback.
                collectPages(fetcher, page + 1, all, ids, listener);
                return;
            }
            // Reports the list that was filled in place; when the first page fails or is empty the
            // caller receives an empty list, not null.
            listener.onWorks(all);
        });
    }


    /**
     * Replaces the player's queue with the given works, starts at the first playable one and opens
     * the player screen.
     */
    public static void playWorks(Context context, List<Works> works, String collectionId, String collectionName, String collectionCover, int collectionType) {
        // Calls from any other thread, such as fetch callbacks, are re-posted to the main looper,
        // so player setup and the activity start run on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> playWorks(context, works, collectionId, collectionName, collectionCover, collectionType));
            return;
        }
        // The check runs here as well, so the path that plays only after a fetch finishes
        // re-checks login and membership at that moment.
        if (!canPlay(context)) {
            return;
        }
        // Works without an object id are dropped, so a non-empty input can still give an empty
        // queue and the "no works" toast.
        List<SpeechContent> playItems = toPlayItems(works, collectionType, collectionName);
        if (playItems.isEmpty()) {
            ToastUtils.showMessage("暂无作品");
            return;
        }
        SpeechPlayer player = SpeechPlayer.getInstance();
        player.setPlaybackMode(0);
        player.setSourceInfo(true, collectionName, collectionId, collectionType);
        player.setPlaylist(playItems, playItems.get(0));
        player.setPlaybackSource("work", false);
        // Recording the source in the local album store is best effort: any exception is swallowed
        // so a storage failure cannot stop playback.
        try {
            new AlbumDao(XichuangzhuApplication.appContext).upsertAlbum(collectionId, collectionName, collectionCover, collectionType);
        } catch (Exception ignored) {
        }
        // The first item serves both as the playlist start and as the current item.
        player.setCurrentItem(playItems.get(0));
        Intent playerIntent = new Intent(context, XFSpeechActivity.class);
        context.startActivity(playerIntent);
        // Only base fragment activities also show the floating player; other contexts just open
        // the player screen.
        if (context instanceof XCZBaseFragmentActivity) {
            ((XCZBaseFragmentActivity) context).showFloatPlayer();
        }
    }

    /**
     * Takes a list of any element type; filterWorks keeps only Works, so other items shown on
     * screen are ignored.
     */
    public static void playCollection(Context context,
                                      Collections collection,
                                      List<?> ejectedWorks) {
        if (collection == null || !canPlay(context)) {
            return;
        }
        String collectionId = collection.getId();
        String collectionName = collection.getName();
        String collectionCover = collection.getCover(200);
        List<Works> eject = filterWorks(ejectedWorks);
        if (!eject.isEmpty()) {
            playWorks(context, eject, collectionId, collectionName, collectionCover, TYPE_COLLECTION);
            // The background refetch runs only for online collections; otherwise the works on
            // screen are the whole queue.
            if (collection.isOnLine()) {
                // When the fetch completes, resumeIfCurrent swaps in the full list only if the
                // player is still on this collection id.
                loadCollectionWorks(collectionId, lazyLoaded -> resumeIfCurrent(collectionId, lazyLoaded));
            }
            return;
        }
        // With nothing on screen, playback waits for every page; an empty result ends in the toast
        // inside playWorks.
        loadCollectionWorks(collectionId, loaded -> playWorks(context, loaded, collectionId, collectionName, collectionCover, TYPE_COLLECTION));
    }

    /**
     * Pages a collection through a cloud function by collection id; each reply is converted by
     * CollectionWorksCallback.
     */
    private static void loadCollectionWorks(String collectionId, WorksListener listener) {
        collectAllWorks(
                (page, callback) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("collectionId", collectionId);
                    params.put("page", page);
                    params.put("perPage", PAGE_SIZE);
                    CloudApi.callFunction("getWorksByCollectionLocalId", params, new CollectionWorksCallback(callback));
                },
                listener
        );
    }

    public static void playAuthor(Context context,
                                  String authorId,
                                  String authorName,
                                  List<Works> ejectedWorks) {
        if (!canPlay(context)) {
            return;
        }
        // Unlike collections, the author refetch after playing the works on screen always runs.
        if (ejectedWorks != null && !ejectedWorks.isEmpty()) {
            playWorks(context, ejectedWorks, authorId, authorName, "", TYPE_AUTHOR);
            playAuthorWorks(authorId, loaded -> resumeIfCurrent(authorId, loaded));
            return;
        }
        // Author playback has no cover, so an empty string is stored as the cover.
        playAuthorWorks(authorId, loaded -> playWorks(context, loaded, authorId, authorName, "", TYPE_AUTHOR));
    }

    /**
     * Fetches all of an author's works page by page; nothing plays here, the listener decides what
     * to do with the result.
     */
    private static void playAuthorWorks(String authorId, WorksListener listener) {
        collectAllWorks(
                (page, callback) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("page", page);
                    params.put("perPage", PAGE_SIZE);
                    params.put("authorId", authorId);
                    params.put("kind", "all");
                    // Text mode "2" adds the tr flag; the mode is read for every page, so a change
                    // during the fetch affects later pages.
                    if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                        params.put("tr", true);
                    }
                    CloudApi.callFunction("getWorksByAuthor2", params, new WorksCallback(callback));
                },
                listener
        );
    }

    /**
     * Same as playAlbum with isPositive false, which sends order 0 to the track request.
     */
    public static boolean playAlbumDefaultOrder(Context context,
                                                XTAlbum album,
                                                List<XTTrack> tracks,
                                                int startIndex) {
        return playAlbum(context, album, tracks, startIndex, false);
    }

    /**
     * Returns false without touching the player when the inputs are invalid or no track yields an
     * item; returns true once local playback has started, before the full track list arrives.
     */
    public static boolean playAlbum(Context context,
                                    XTAlbum album,
                                    List<XTTrack> tracks,
                                    int startIndex,
                                    boolean isPositive) {
        // startIndex must point inside tracks; with 3 tracks only 0, 1 and 2 pass.
        if (context == null || album == null || tracks == null || startIndex < 0 || startIndex >= tracks.size()) {
            return false;
        }
        XTTrack startTrack = tracks.get(startIndex);
        List<SpeechContent> items = toTrackItems(album, tracks);
        if (items.isEmpty()) {
            return false;
        }
        // Looked up by track id or works id rather than by index, because toTrackItems skips null
        // tracks and positions can shift; falls back to the first item.
        SpeechContent startItem = findTrackItem(items, startTrack);
        playAlbumItems(context, album, items, startItem == null ? items.get(0) : startItem);

        // Refetches the album in one request and replaces the queue, keeping the current item,
        // only if the player still holds this album id.
        fetchAlbumTracks(album, isPositive, result -> {
            if (result == null || result.isEmpty()) {
                return;
            }
            List<SpeechContent> newItems = toTrackItems(album, result);
            if (newItems.isEmpty()) {
                return;
            }
            SpeechPlayer player = SpeechPlayer.getInstance();
            if (!TextUtils.equals(album.getObjectId(), player.getSourceId())) {
                return;
            }
            player.setPlaylist(newItems, player.getCurrentItem());
            player.play();
        });
        return true;
    }

    /**
     * Builds a one-item queue from the post's audio; returns false with a toast when the post has
     * no audio URL.
     */
    public static boolean playPost(Context context, LikePost post) {
        if (context == null || post == null) {
            return false;
        }
        SpeechContent item = buildPostItem(post);
        if (item == null) {
            ToastUtils.showMessage("暂无内容可播");
            return false;
        }
        SpeechPlayer player = SpeechPlayer.getInstance();
        player.setPlaybackMode(0);
        // Unlike playWorks, this path turns autoplay off, passes true to setPlaybackSource, and
        // sets no source info or album record.
        player.setAutoPlay(false);
        player.setPlaylist(java.util.Collections.singletonList(item), item);
        player.setPlaybackSource("work", true);
        player.setCurrentItem(item);
        Intent playerIntent = new Intent(context, XFSpeechActivity.class);
        context.startActivity(playerIntent);
        if (context instanceof XCZBaseFragmentActivity) {
            ((XCZBaseFragmentActivity) context).showFloatPlayer();
        }
        return true;
    }

    /**
     * Liked works use LIKED_WORKS_KEY as their source id so resumeIfCurrent can tell whether the
     * player is still on them.
     */
    public static void playLikedWorks(Context context, List<Works> ejectedWorks) {
        if (!canPlay(context)) {
            return;
        }
        if (ejectedWorks != null && !ejectedWorks.isEmpty()) {
            playWorks(context, ejectedWorks, LIKED_WORKS_KEY, "作品收藏", "", TYPE_LIKED_WORKS);
            loadLikedWorks(loaded -> resumeIfCurrent(LIKED_WORKS_KEY, loaded));
            return;
        }
        loadLikedWorks(loaded -> playWorks(context, loaded, LIKED_WORKS_KEY, "作品收藏", "", TYPE_LIKED_WORKS));
    }

    /**
     * Pages through the user's liked works; replies are already Works and pass through
     * LikedWorksCallback unchanged.
     */
    private static void loadLikedWorks(WorksListener listener) {
        collectAllWorks(
                (page, callback) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("page", page);
                    params.put("perPage", PAGE_SIZE);
                    if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                        params.put("tr", true);
                    }
                    CloudApi.callFunction("getLikedWorks2", params, new LikedWorksCallback(callback));
                },
                listener
        );
    }

    /**
     * Unlike collections, poem lists always refetch in the background after the works on screen
     * start playing.
     */
    public static void playPoetryList(Context context,
                                      PoetryList poListData,
                                      List<?> ejectedWorks) {
        if (poListData == null || !canPlay(context)) {
            return;
        }
        String listId = poListData.getObjectId();
        String listName = poListData.getName();
        String listCover = poListData.getCoverimg();
        List<Works> eject = filterWorks(ejectedWorks);
        if (!eject.isEmpty()) {
            playWorks(context, eject, listId, listName, listCover, TYPE_POEM_LIST);
            loadListWorks(listId, lazyLoaded -> resumeIfCurrent(listId, lazyLoaded));
            return;
        }
        loadListWorks(listId, loaded -> playWorks(context, loaded, listId, listName, listCover, TYPE_POEM_LIST));
    }

    private static void loadListWorks(String listId, WorksListener listener) {
        collectAllWorks(
                (page, callback) -> {
                    Map<String, Object> params = new HashMap<>();
                    params.put("listId", listId);
                    params.put("page", page);
                    params.put("perPage", PAGE_SIZE);
                    if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                        params.put("tr", true);
                    }
                    // List replies are relation objects, so LikedObjectsCallback pulls each
                    // object's work field out.
                    CloudApi.callFunction("getListWorks2", params, new LikedObjectsCallback(callback));
                },
                listener
        );
    }

    /**
     * Plays a study plan's works, unstudied first and then studied, using either the given id or
     * the plan object's id.
     */
    public static void playStudyPlan(Context context,
                                     StudyPlan studyPlan,
                                     String studyPlanId,
                                     List<Works> ejectedWorks) {
        if (!canPlay(context)) {
            return;
        }
        // A non-empty studyPlanId wins over the plan object's id; with neither, a toast is shown
        // and nothing plays.
        String planId = TextUtils.isEmpty(studyPlanId) ? (studyPlan == null ? "" : studyPlan.getObjectId()) : studyPlanId;
        if (TextUtils.isEmpty(planId)) {
            ToastUtils.showMessage("暂无作品");
            return;
        }
        // A null plan falls back to a generic name shown by the player.
        final String planName = studyPlan == null ? "学习计划" : studyPlan.getName();
        if (ejectedWorks != null && !ejectedWorks.isEmpty()) {
            playWorks(context, ejectedWorks, planId, planName, "", TYPE_STUDY_PLAN);
            loadStudyPlanWorks(planId, lazyLoaded -> resumeIfCurrent(planId, lazyLoaded));
            return;
        }
        loadStudyPlanWorks(planId, loaded -> playWorks(context, loaded, planId, planName, "", TYPE_STUDY_PLAN));
    }

    /**
     * Has its own paging loop because replies wrap works in StudyPlanWork and the caller needs the
     * id set back to keep merging across the two phases.
     */
    private static void fetchStudyPlanPage(String studyPlanId,
                                           boolean unstudied,
                                           int page,
                                           List<Works> allWorks,
                                           Set<String> seenIds,
                                           StudyPlanPageCallback listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlanId);
        params.put("page", page);
        params.put("perPage", PAGE_SIZE);
        if ("2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
            params.put("tr", true);
        }
        // unstudied only selects which cloud function is called; the parameters are the same for
        // both.
        CloudApi.callFunction(unstudied ? "getUnstudiedWorksOfStudyPlan2" : "getStudiedWorksOfStudyPlan2", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> result, LCException e) {
                // Same stop rule as collectPages: continue only on a full page, below MAX_PAGES,
                // that added at least one new work.
                int fullSize = 0;
                int added = 0;
                if (result != null) {
                    fullSize = result.size();
                    for (StudyPlanWork relation : result) {
                        Works works = relation == null ? null : relation.getWorks();
                        if (addIfNew(allWorks, seenIds, works)) {
                            added++;
                        }
                    }
                }
                if (fullSize >= PAGE_SIZE && page < MAX_PAGES && added > 0) {
                    fetchStudyPlanPage(studyPlanId, unstudied, page + 1, allWorks, seenIds, listener);
                    return;
                }
                // Hands back the same list and set objects it was given, so the next phase keeps
                // adding to them.
                listener.onResult(new WorksPage(allWorks, seenIds));
            }
        });
    }

    /**
     * Starts one study-plan phase at page 1 with the given accumulators.
     */
    private static void fetchStudyPlanFirstPage(String studyPlanId,
                                                boolean unstudied,
                                                List<Works> allWorks,
                                                Set<String> seenIds,
                                                StudyPlanPageCallback listener) {
        fetchStudyPlanPage(studyPlanId, unstudied, 1, allWorks, seenIds, listener);
    }

    /**
     * Each phase pages up to MAX_PAGES, so the merged list can hold up to 2 × 10 × 500 works; a
     * work found in both phases appears once, at its unstudied position.
     */
    private static void loadStudyPlanWorks(String studyPlanId, WorksListener listener) {
        List<Works> allWorks = new ArrayList<>();
        Set<String> seenIds = new HashSet<>();
        // 先取未学作品，再取已学作品，两者去重合并。
        fetchStudyPlanFirstPage(studyPlanId, true, allWorks, seenIds, unstudiedPage ->
                fetchStudyPlanFirstPage(studyPlanId, false, unstudiedPage.works, unstudiedPage.workIds, finalPage ->
                        listener.onWorks(finalPage.works)
                )
        );
    }

    /**
     * Short label for a source type; unknown codes give an empty string.
     */
    public static String labelForType(int collectionType) {
        switch (collectionType) {
            case TYPE_COLLECTION:
                return "分类";
            case TYPE_AUTHOR:
                return "作者";
            case TYPE_POEM_LIST:
                return "诗单";
            case TYPE_STUDY_PLAN:
                return "学习计划";
            case TYPE_LIKED_WORKS:
                return "收藏";
            case TYPE_ALBUM:
                return "专栏";
            default:
                return "";
        }
    }

    /**
     * fallbackClassification becomes the name inside the brackets and sourceName is put in front
     * with a full-width bar. Example: sourceName "唐诗", type 103, fallback "春" gives "唐诗｜诗单《春》"; an
     * unknown type gives "" whatever the names.
     */
    public static String formatTypeTitle(String sourceName, int collectionType, String fallbackClassification) {
        String resolved = buildTypeTitle(collectionType, fallbackClassification);
        if (TextUtils.isEmpty(resolved)) {
            return "";
        }
        String source = sourceName == null ? "" : sourceName.trim();
        if (TextUtils.isEmpty(source)) {
            return resolved;
        }
        return source + "｜" + resolved;
    }

    /**
     * Liked works ignore the name; other known types show just the type word when the trimmed name
     * is empty.
     */
    private static String buildTypeTitle(int collectionType, String sourceName) {
        String name = sourceName == null ? "" : sourceName.trim();
        switch (collectionType) {
            case TYPE_COLLECTION:
                return TextUtils.isEmpty(name) ? "文库分类" : "文库分类《" + name + "》";
            case TYPE_AUTHOR:
                return TextUtils.isEmpty(name) ? "作者" : "作者《" + name + "》";
            case TYPE_POEM_LIST:
                return TextUtils.isEmpty(name) ? "诗单" : "诗单《" + name + "》";
            case TYPE_STUDY_PLAN:
                return TextUtils.isEmpty(name) ? "学习计划" : "学习计划《" + name + "》";
            case TYPE_LIKED_WORKS:
                return "作品收藏";
            case TYPE_ALBUM:
                return TextUtils.isEmpty(name) ? "专栏" : "专栏《" + name + "》";
            default:
                return "";
        }
    }

    /**
     * Maps a headline back to a label from labelForType by substring tests, checked in order, so a
     * headline containing both 学习计划 and 诗单 yields 学习计划; headlines about audio are grouped under
     * 专栏.
     */
    public static String classifyTitle(String headline) {
        if (TextUtils.isEmpty(headline)) {
            return "";
        }
        if (headline.contains("学习计划")) {
            return "学习计划";
        }
        if (headline.contains("诗单")) {
            return "诗单";
        }
        if (headline.contains("文库分类") || headline.contains("分类《")) {
            return "分类";
        }
        if (headline.contains("作品收藏")) {
            return "收藏";
        }
        // Needs the bracketed form or a leading 作者, so the word appearing later in a title without
        // brackets does not match.
        if (headline.contains("作者《") || headline.startsWith("作者")) {
            return "作者";
        }
        if (headline.contains("音频《") || headline.startsWith("音频")
                || headline.contains("专栏《") || headline.startsWith("专栏")) {
            return "专栏";
        }
        return "";
    }

    /**
     * Returns true only with a context, a passing checkLoginOrRedirect and a member user;
     * non-members get the VIP upgrade prompt and false.
     */
    public static boolean canPlay(Context context) {
        if (context == null || !CommonUtils2.checkLoginOrRedirect(context)) {
            return false;
        }
        boolean isMember = CommonUtils2.isMember(LCUser.getCurrentUser());
        if (!isMember) {
            IntentRouter.promptVipUpgrade(context, true, 1);
            return false;
        }
        return true;
    }

    /**
     * Album counterpart of playWorks: same player setup, but with the album's title and id as the
     * source and a chosen start item; it does not switch to the main thread.
     */
    private static void playAlbumItems(Context context, XTAlbum album, List<SpeechContent> items, SpeechContent startItem) {
        SpeechPlayer player = SpeechPlayer.getInstance();
        player.setPlaybackMode(0);
        player.setSourceInfo(true, album.getTitle(), album.getObjectId(), TYPE_ALBUM);
        player.setPlaylist(items, startItem);
        player.setPlaybackSource("work", false);
        try {
            // appContext is checked for null here, and the upsert stays best effort with
            // exceptions swallowed.
            if (XichuangzhuApplication.appContext != null) {
                new AlbumDao(XichuangzhuApplication.appContext)
                        .upsertAlbum(album.getObjectId(), album.getTitle(), album.getCoverUrl(), TYPE_ALBUM);
            }
        } catch (Exception ignored) {
        }
        player.setCurrentItem(startItem);
        Intent playerIntent = new Intent(context, XFSpeechActivity.class);
        context.startActivity(playerIntent);
        if (context instanceof XCZBaseFragmentActivity) {
            ((XCZBaseFragmentActivity) context).showFloatPlayer();
        }
    }

    /**
     * Skips null works and works without an object id; each item carries the source type and name
     * for display.
     */
    private static List<SpeechContent> toPlayItems(List<Works> works, int collectionType, String sourceName) {
        List<SpeechContent> items = new ArrayList<>();
        if (works != null) {
            for (Works work : works) {
                if (work == null || TextUtils.isEmpty(work.getObjectId())) {
                    continue;
                }
                SpeechContent item = new SpeechContent();
                item.setWorks(work);
                item.setVisible(true);
                item.setSource(collectionType, sourceName);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Null album or tracks give an empty list; null tracks are skipped, so item positions can
     * differ from track positions.
     */
    private static List<SpeechContent> toTrackItems(XTAlbum album, List<XTTrack> tracks) {
        List<SpeechContent> items = new ArrayList<>();
        if (album == null || tracks == null) {
            return items;
        }
        for (XTTrack track : tracks) {
            SpeechContent item = buildTrackItem(album, track);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Packs track data into SpeechContent fields: subtitle holds the track id, fallback title the
     * track title, dynasty the description, mode the album type and note the cover URL.
     */
    private static SpeechContent buildTrackItem(XTAlbum album, XTTrack track) {
        if (track == null) {
            return null;
        }
        SpeechContent item = new SpeechContent();
        Works works = track.getWorks();
        if (works != null && !TextUtils.isEmpty(works.getObjectId())) {
            item.setWorks(works);
        }
        item.setVisible(true);
        item.setSource(TYPE_ALBUM, album.getTitle());
        item.setSubtitle(track.getObjectId());
        item.setFallbackTitle(track.getTitle());
        item.setDynasty(track.getDesc());
        item.setMode(album.getType());
        item.setNote(album.getCoverUrl());
        // For album types other than 1, the play URL goes into headline and the duration into
        // pageIndex.
        if (album.getType() != 1) {
            item.setHeadline(track.getPlayUrl());
            item.setPageIndex(track.getDuration());
        }
        // Type 0 takes avatar, author and author id from the track's user first, then fills any
        // still empty from the track's post; types 2 and 3 use the album cover with no author.
        if (album.getType() == 0) {
            String avatar = "";
            String author = "";
            String authorId = "";
            if (track.getUser() != null) {
                authorId = track.getUser().getObjectId();
                author = track.getUser().getUsername();
                try {
                    // Any exception from the avatar lookup leaves the avatar empty so the post can
                    // fill it.
                    avatar = track.getUser().getLCFile("avatar").getUrl();
                } catch (Exception ignored) {
                }
            }
            LikePost post = track.getPost();
            if (post != null) {
                if (TextUtils.isEmpty(avatar)) {
                    avatar = post.getAvatarUrl(150);
                }
                if (TextUtils.isEmpty(author)) {
                    author = post.getAuthorName();
                }
                if (TextUtils.isEmpty(authorId) && post.getUser() != null) {
                    authorId = post.getUser().getObjectId();
                }
            }
            item.setLines(avatar, author, authorId);
        } else if (album.getType() == 2 || album.getType() == 3) {
            item.setLines(album.getCoverUrl(), "", "");
        }
        // Items without works get text to read: only the description when hasHeadline is true,
        // else title and description joined by 。. Example: title "静夜思" with empty description and
        // no headline gives "静夜思。"; both empty gives "。", which is rejected.
        if (item.getWorks() == null) {
            String title = track.getTitle() == null ? "" : track.getTitle();
            String desc = track.getDesc() == null ? "" : track.getDesc();
            String text = item.hasHeadline() ? desc.trim() : ((title + "。" + desc).trim());
            if (!TextUtils.isEmpty(text) && !"。".equals(text)) {
                item.setCustomText(text);
            }
        }
        return item;
    }

    /**
     * Returns null when the post has no audio URL; the duration is cast to int for pageIndex,
     * dropping any fraction.
     */
    private static SpeechContent buildPostItem(LikePost post) {
        if (post == null || TextUtils.isEmpty(post.getAudioUrl())) {
            return null;
        }
        SpeechContent item = new SpeechContent();
        item.setPlaying(true);
        Works works = post.getWorks();
        if (works != null && !TextUtils.isEmpty(works.getObjectId())) {
            item.setWorks(works);
        }
        item.setHeadline(post.getAudioUrl());
        item.setPageIndex((int) post.getDuration());
        item.setSubtitle(post.getObjectId());
        String userId = post.getUser() == null ? "" : post.getUser().getObjectId();
        item.setLines(post.getAvatarUrl(150), post.getAuthorName(), userId);
        return item;
    }

    /**
     * A null list gives an empty list; elements that are not Works are dropped.
     */
    private static List<Works> filterWorks(List<?> ejectedWorks) {
        List<Works> eject = new ArrayList<>();
        if (ejectedWorks != null) {
            for (Object obj : ejectedWorks) {
                if (obj instanceof Works) {
                    eject.add((Works) obj);
                }
            }
        }
        return eject;
    }

    /**
     * Matches a track by its own id against an item's subtitle or id, then by its works id against
     * the item id; the first matching item in list order wins.
     */
    private static SpeechContent findTrackItem(List<SpeechContent> items, XTTrack track) {
        if (items == null || track == null) {
            return null;
        }
        String trackId = track.getObjectId();
        LCObject trackWorks = track.getWorks();
        String worksId = trackWorks == null ? "" : trackWorks.getObjectId();
        for (SpeechContent item : items) {
            if (item == null) {
                continue;
            }
            if (!TextUtils.isEmpty(trackId) && (TextUtils.equals(trackId, item.getSubtitle()) || TextUtils.equals(trackId, item.getId()))) {
                return item;
            }
            if (!TextUtils.isEmpty(worksId) && TextUtils.equals(worksId, item.getId())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces the queue with the fully loaded works only if the player is active and still on
     * sourceId, otherwise the result is dropped so a source chosen since is not disturbed; the
     * source type and name are read back from the player.
     */
    private static void resumeIfCurrent(String sourceId, List<Works> allWorks) {
        SpeechPlayer player = SpeechPlayer.getInstance();
        if (!player.isActive() || !TextUtils.equals(sourceId, player.getSourceId()) || allWorks == null || allWorks.isEmpty()) {
            return;
        }
        List<SpeechContent> playItems = toPlayItems(allWorks, player.getSourceType(), player.getSourceName());
        if (playItems.isEmpty()) {
            return;
        }
        player.setPlaylist(playItems, player.getCurrentItem());
        player.play();
    }


    private interface AlbumTracksCallback {
        void onTracks(List<XTTrack> tracks);
    }

    /**
     * Requests page 1 only, with perPage taken from the album's track count and clamped to
     * 100..1000. Example: 40 tracks gives 100, 350 gives 350, 2000 gives 1000, so at most 1000
     * tracks come back.
     */
    private static void fetchAlbumTracks(XTAlbum album, boolean isPositive, AlbumTracksCallback callback) {
        if (album == null || callback == null) {
            return;
        }
        int expectedCount = Math.max(album.getTrackCount(), 100);
        int perPage = Math.min(Math.max(expectedCount, 100), 1000);
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", perPage);
        params.put("albumId", album.getObjectId());
        params.put("order", isPositive ? 1 : 0);
        params.put("supportAI", true);
        CloudApi.callFunction("getXTTracksByAlbum", params, new FunctionCallback<List<XTTrack>>() {
            @Override
            public void done(List<XTTrack> result, LCException e) {
                // The result is passed on even on error, possibly null; playAlbum ignores null or
                // empty results.
                callback.onTracks(result);
            }
        });
    }

    /**
     * Package-visible wrapper around addUniqueWork, used by the study-plan pager.
     */
    static boolean addIfNew(List<Works> works, Set<String> ids, Works w) {
        return addUniqueWork(works, ids, w);
    }

    private interface StudyPlanPageCallback {
        void onResult(WorksPage page);
    }

    /**
     * Carries the gathered list together with its id set, so the studied phase keeps removing
     * repeats of unstudied works.
     */
    private static final class WorksPage {
        final List<Works> works;
        final java.util.Set<String> workIds;

        WorksPage(List<Works> works, java.util.Set<String> workIds) {
            this.works = works;
            this.workIds = workIds;
        }
    }

    /**
     * Returns true only when the work was appended: null works, empty ids and ids already in the
     * set are rejected. The id goes into the set before the work into the list, so both must keep
     * the same contents.
     */
    private static boolean addUniqueWork(List<Works> works, Set<String> ids, Works work) {
        if (work == null || TextUtils.isEmpty(work.getObjectId()) || !ids.add(work.getObjectId())) {
            return false;
        }
        works.add(work);
        return true;
    }

}
