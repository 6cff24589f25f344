/*
 * Searches the appreciation, translation, intro and annotation text of works in the local
 * database, and falls back to the cloud for appreciations only. Every search runs on one shared
 * single-thread executor, so searches are handled one after another in submit order, and every
 * result list reaches the caller through a Handler on the main looper. search handles one kind and
 * searchAll fills a map for all kinds; both call queryLocal, and when the local appreciation list
 * is empty they call searchAppreciationFromCloud, whose query callback posts to the main looper
 * itself. Snippets from both sources go through preferredRaw and SearchPlainText.snippet.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkAccessorySearchHelper {

    /**
     * One worker thread for all searches, so local database queries from this class never run at
     * the same time as each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private WorkAccessorySearchHelper() {
    }

    /**
     * Receives one kind's results on the main thread; every path here passes a non-null list,
     * which may be empty.
     */
    public interface KindCallback {
        void onResult(List<WorkAccessorySearchResult> results);
    }

    /**
     * Receives results keyed by kind on the main thread; the map is an EnumMap, so it iterates in
     * enum declaration order, and searchAll fills an entry for every kind before calling back.
     */
    public interface AllCallback {
        void onResult(Map<WorkAccessorySearchKind, List<WorkAccessorySearchResult>> byKind);
    }

    /**
     * Picks the _tr getter when tr is set, so the value read matches the column that
     * kind.column(tr) filtered on; an unlisted kind gives null, which queryLocal skips.
     */
    private static String fieldValue(LocalWorks work, WorkAccessorySearchKind kind, boolean tr) {
        switch (kind) {
            case APPRECIATION:
                return tr ? work.getAppreciations_tr() : work.getAppreciation();
            case TRANSLATION:
                return tr ? work.getTranslation_tr() : work.getTranslation();
            case INTRO:
                return tr ? work.getIntro_tr() : work.getIntro();
            case ANNOTATION:
                return tr ? work.getAnnotation_tr() : work.getAnnotation();
            default:
                return null;
        }
    }

    /**
     * Shared main-looper handler, used by the cloud callback to move results onto the UI thread.
     */
    static Handler mainHandler() {
        return MAIN;
    }

    /**
     * Package-level entry to preferredRaw; for every kind except APPRECIATION it returns
     * preferredValue unchanged.
     */
    static String preferredText(WorkAccessorySearchKind kind, String preferredValue, String fallbackValue) {
        return preferredRaw(kind, preferredValue, fallbackValue);
    }

    /** For appreciations, prefers the first matching book excerpt when there is one. */
    private static String preferredRaw(WorkAccessorySearchKind kind, String preferredValue, String fallbackValue) {
        if (kind == WorkAccessorySearchKind.APPRECIATION) {
            String f = SearchPlainText.firstMatchingBookShortContent(preferredValue, fallbackValue);
            if (!TextUtils.isEmpty(f)) {
                return f;
            }
        }
        return preferredValue;
    }

    /**
     * Runs a LIKE query on the local LocalWorks table for one kind and turns the matching rows
     * into results in ascending id order. A limit of zero or below means no limit. Any exception
     * is printed and the rows built before it are returned, so callers always get a list, possibly
     * empty.
     */
    private static List<WorkAccessorySearchResult> queryLocal(Context ctx, WorkAccessorySearchKind kind,
                                                              String keyword, int limit, boolean tr) {
        List<WorkAccessorySearchResult> out = new ArrayList<>();
        // An empty or null keyword gives an empty list without opening the database; for
        // APPRECIATION the caller then goes to the cloud, which also answers an empty keyword with
        // an empty list.
        if (TextUtils.isEmpty(keyword)) {
            return out;
        }
        try {
            DbHelper db = DbHelper.getInstance(ctx, false);
            QueryBuilder<LocalWorks, ?> qb = db.createDao(LocalWorks.class).queryBuilder();
            String col = kind.column(tr);
            // Substring match on the trimmed keyword: for keyword " moon " the pattern is %moon%.
            qb.where().like(col, "%" + keyword.trim() + "%");
            qb.orderBy("id", true);
            if (limit > 0) {
                qb.limit((long) limit);
            }
            List<LocalWorks> list = db.createDao(LocalWorks.class).query(qb.prepare());
            if (list != null) {
                for (LocalWorks work : list) {
                    // fieldValue reads the same column the LIKE matched on, so each snippet comes
                    // from the text that contained the keyword.
                    String value = fieldValue(work, kind, tr);
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }
                    WorkAccessorySearchResult item = new WorkAccessorySearchResult();
                    item.workLocalId = work.getId();
                    item.title = work.getTitle();
                    item.author = work.getAuthor();
                    item.dynasty = work.getDynasty();
                    item.kind = kind;
                    // For appreciations preferredRaw may replace the full text with a book
                    // excerpt, chosen with the keyword passed as its second value; the result is
                    // then cut by SearchPlainText.snippet around the keyword.
                    item.snippet = SearchPlainText.snippet(preferredRaw(kind, value, keyword), keyword);
                    // A row is kept if it has a snippet or a title, so only a row lacking both is
                    // dropped here.
                    if (!TextUtils.isEmpty(item.snippet) || !TextUtils.isEmpty(item.title)) {
                        out.add(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Searches a single kind: local first, then the cloud only for APPRECIATION with no local
     * hits. Other kinds with no local hits report an empty list. A null callback means the results
     * are discarded.
     */
    public static void search(Context context, WorkAccessorySearchKind kind, String keyword, int limit,
                              KindCallback callback) {
        // A null kind, which fromCategory returns for categories with no accessory kind, is
        // answered with an empty list posted to the main looper, without using the executor or the
        // context.
        if (kind == null) {
            MAIN.post(() -> { if (callback != null) callback.onResult(Collections.emptyList()); });
            return;
        }
        // Only the application context is captured, so the background task holds no Activity
        // reference.
        final Context app = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            // Text mode "2" selects the _tr columns; it is read inside the task, so each search
            // uses the mode in effect when it runs.
            boolean tr = XichuangzhuApplication.getInstance().getTextMode().equals("2");
            List<WorkAccessorySearchResult> local = queryLocal(app, kind, keyword, limit, tr);
            if (local.isEmpty() && kind == WorkAccessorySearchKind.APPRECIATION) {
                // No post here, because searchAppreciationFromCloud already delivers on the main
                // looper.
                searchAppreciationFromCloud(keyword, limit, cloud-> {
                    if (callback != null) {
                        callback.onResult(cloud);
                    }
                });
            } else {
                List<WorkAccessorySearchResult> finalLocal = local;
                MAIN.post(() -> {
                    if (callback != null) {
                        callback.onResult(finalLocal);
                    }
                });
            }
        });
    }

    /**
     * Fills one list per kind, each capped at limitPerKind, and reports the whole map once.
     * Non-appreciation kinds are queried locally; appreciations come from the local table, or from
     * the cloud only when that is empty.
     */
    public static void searchAll(Context context, String keyword, int limitPerKind, AllCallback callback) {
        final Context app = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            Map<WorkAccessorySearchKind, List<WorkAccessorySearchResult>> byKind =
                    new EnumMap<>(WorkAccessorySearchKind.class);
            boolean tr = XichuangzhuApplication.getInstance().getTextMode().equals("2");
            for (WorkAccessorySearchKind kind : WorkAccessorySearchKind.values()) {
                if (kind == WorkAccessorySearchKind.APPRECIATION) {
                    continue;
                }
                byKind.put(kind, queryLocal(app, kind, keyword, limitPerKind, tr));
            }
            // Appreciation is queried last, so the cloud fallback is decided after every other
            // kind is already in the map.
            List<WorkAccessorySearchResult> local = queryLocal(app, WorkAccessorySearchKind.APPRECIATION, keyword,
                    limitPerKind, tr);
            if (!local.isEmpty()) {
                byKind.put(WorkAccessorySearchKind.APPRECIATION, local);
                MAIN.post(() -> {
                    if (callback != null) {
                        callback.onResult(byKind);
                    }
                });
                return;
            }
            // The appreciation entry is added inside the cloud callback, which runs on the main
            // looper, and the same map is then handed to the caller.
            searchAppreciationFromCloud(keyword, limitPerKind, cloudResults -> {
                byKind.put(WorkAccessorySearchKind.APPRECIATION, cloudResults);
                if (callback != null) {
                    callback.onResult(byKind);
                }
            });
        });
    }

    /**
     * Queries the cloud Works class for appreciations containing keyword, ordered by workId, and
     * fetches only the listed keys. An empty keyword posts an empty list without a query. An error
     * and a null list both produce an empty result.
     */
    private static void searchAppreciationFromCloud(String keyword, int limit, KindCallback callback) {
        if (TextUtils.isEmpty(keyword)) {
            mainHandler().post(() -> {
                if (callback != null) {
                    callback.onResult(new ArrayList<>());
                }
            });
            return;
        }
        // The cloud column is chosen by isStandardTextMode, a separate check from the text-mode
        // string that picks the local columns.
        boolean standard = XichuangzhuApplication.getInstance().isStandardTextMode();
        String column = standard ? "appreciations" : "appreciationsTr";
        LCQuery<Works> query = LCQuery.getQuery(Works.class);
        query.whereContains(column, keyword);
        // At least one row is requested: a limit of 0 asks for 1 here, while the local query
        // treats 0 as no limit.
        query.limit(Math.max(1, limit));
        query.orderByAscending("workId");
        query.selectKeys(Arrays.asList("workId", "title", "titleTr", "authorName", "authorNameTr",
                "dynasty", "dynastyTr", "appreciations", "appreciationsTr", "localId"));
        CloudApi.find(query, new FindCallback<Works>() {
            @Override
            public void done(List<Works> list, LCException e) {
                List<WorkAccessorySearchResult> out = new ArrayList<>();
                if (e == null && list != null) {
                    for (Works w : list) {
                        // In non-standard mode an empty appreciationsTr falls back to
                        // appreciations; a row with neither is skipped.
                        String text = standard ? w.getString("appreciations")
                                : w.getString("appreciationsTr");
                        if (TextUtils.isEmpty(text)) {
                            text = w.getString("appreciations");
                        }
                        if (TextUtils.isEmpty(text)) {
                            continue;
                        }
                        WorkAccessorySearchResult item = new WorkAccessorySearchResult();
                        // Results link to a local work by localId; when that is zero or below,
                        // workId is used, so localId 0 and workId 57 give workLocalId "57".
                        int localId = w.getLocalWorkId();
                        if (localId <= 0) {
                            localId = w.getInt("workId");
                        }
                        item.workLocalId = String.valueOf(localId);
                        // remoteId is set only on cloud results; local results leave it null.
                        item.remoteId = w.getObjectId();
                        item.title = w.getTitle();
                        item.author = w.getAuthor();
                        item.dynasty = w.getDynasty();
                        item.kind = WorkAccessorySearchKind.APPRECIATION;
                        // Passes keyword as the fallback just as queryLocal does, so cloud and
                        // local appreciation snippets are built the same way.
                        String full = preferredText(WorkAccessorySearchKind.APPRECIATION, text, keyword);
                        item.snippet = SearchPlainText.snippet(full, keyword);
                        out.add(item);
                    }
                }
                List<WorkAccessorySearchResult> finalOut = out;
                mainHandler().post(() -> {
                    if (callback != null) {
                        callback.onResult(finalOut);
                    }
                });
            }
        });
    }
}
