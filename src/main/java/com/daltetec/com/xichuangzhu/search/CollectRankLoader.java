/*
 * Ranks works or quotes by how often users collected them and caches each finished list on disk as
 * JSON. For the WEEK, MONTH and YEAR spans, a background thread splits a rolling window into time
 * slices and counts LikeWork or LikeQuote rows per slice on a small thread pool. It merges the
 * counts, sorts them and resolves display text, first from the local database and then from the
 * cloud. For ALL, Work or Quote rows are paged in likesCount order through query callbacks
 * instead. Separately, static state caches a per-user purchase access level resolved from paged
 * expense records, and limitOf turns that level into an entry limit.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.vip.models.ExpenseRecord;
import com.valdafen.commonlib.api.CloudApi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收藏热度榜。
 * 区间档（周/月/年）：按时间切片并行聚合 LikeWork / LikeQuote 的 createdAt，热度为区间内的收藏次数；
 * 按收藏次数降序排列，并列再按 id 升序。
 * 每次区间查询使用独立 generation，过期请求的结果不再回调。
 * LikeWork 优先统计数值 workId；只有 work 指针时先按 objectId 聚合，再批量映射为 workId。
 * 全部档按 Work / Quote 的 likesCount 分页排序。
 * 最终结果写入磁盘缓存。
 */
public final class CollectRankLoader {

    /**
     * Receives the finished ranking. load hands it the same list it has just passed to writeCache,
     * so the list may be empty when nothing was found or a query failed.
     */
    public interface Callback {
        void onResult(List<Item> items);
    }

    /**
     * Receives one of the ACCESS_* levels. The call comes at once when a level is already cached
     * for the signed-in user, otherwise when the expense lookup settles.
     */
    public interface PurchaseCallback {
        void onAccess(int access);
    }

    /**
     * One ranked row. For works, workId is the work's numeric id. For quotes, it is the id of the
     * quote's work (0 when unknown), and the quote itself, including its quoteId, travels in
     * review. The constructor clamps a negative heat to 0 and turns null strings into "".
     */
    public static final class Item {
        public final int workId;
        public final int heat;
        public final String title;
        public final String subtitle;
        public final String authorName;
        public final Review review;

        Item(int id, int heat, String title, String subtitle, String author, Review review) {
            this.workId = id;
            this.heat = Math.max(0, heat);
            this.title = title == null ? "" : title;
            this.subtitle = subtitle == null ? "" : subtitle;
            this.authorName = author == null ? "" : author;
            this.review = review;
        }
    }

    /**
     * Only KIND_QUOTE selects quote handling. Every other kind value, including null, is treated
     * as work by load, loadSpan and cacheFile.
     */
    public static final String KIND_WORK = "work";
    public static final String KIND_QUOTE = "quote";

    /**
     * rememberPreview uses PREVIEW as the max part of the cache key, so its file is the same one
     * load(ctx, kind, 3, Span.ALL, cb) writes.
     */
    public static final int PREVIEW = 3;
    public static final int LIST = 30;
    public static final int FREE_LIMIT = 10;
    /**
     * 三年档可见条数上限。
     */
    public static final int MAX = 100;
    /**
     * The limit limitOf returns for ACCESS_TEN_YEAR.
     */
    public static final int UNLIMITED = 500;

    /**
     * Levels are ordered integers, so effectiveAccess can combine two sources with Math.max. A
     * higher level maps to more entries in limitOf: 0, MAX, then UNLIMITED.
     */
    public static final int ACCESS_LOCKED = 0;
    public static final int ACCESS_THREE_YEAR = 1;
    public static final int ACCESS_TEN_YEAR = 2;

    /**
     * Each non-ALL span is a rolling window that ends at the moment of the call. WEEK reaches back
     * 30 days, MONTH 90 days and YEAR one calendar year (see spanStart). ALL ranks by the stored
     * likesCount instead.
     */
    public enum Span {WEEK, MONTH, YEAR, ALL}

    /**
     * QUERY_PAGE caps one likesCount page in fetchWorks and fetchQuotes. LIKE_PAGE and
     * LIKE_SLICE_PAGES together cap the like rows read for one time slice at 8 × 1000 = 8000.
     */
    private static final int QUERY_PAGE = 1000;
    private static final int LIKE_PAGE = 1000;
    private static final int LIKE_SLICE_PAGES = 8;
    /** 按 objectId 批量查询 Work 时每批的数量。 */
    private static final int BATCH = 50;
    /** 并行切片的线程数。 */
    private static final int BATCH_PARALLEL = 4;
    /**
     * Expense records are read 15 per page for at most 30 pages, so at most 450 records are
     * examined for one user.
     */
    private static final int EXPENSE_PAGE = 15;
    private static final int EXPENSE_PAGES = 30;
    /**
     * Marks that no level is resolved for purchaseUserId. Integer.MIN_VALUE can never equal an
     * ACCESS_* level.
     */
    private static final int PURCHASE_UNKNOWN = Integer.MIN_VALUE;
    /**
     * Applied to each slice future separately, while rankSpan waits on them one after another in
     * submission order. A whole span load can therefore wait longer than 25 seconds in total.
     */
    private static final long SLICE_TIMEOUT_SECONDS = 25;
    /**
     * 会员商品标识中的时长，例如 3year、36m。
     */
    private static final Pattern DURATION_MONTHS =
            Pattern.compile("(\\d+)(year|month|y|m)");

    /**
     * Every loadSpan call increments this. Slice readers, the merge loop and the final delivery
     * compare it with the value they captured, so once a newer span load starts, older ones stop
     * paging and never call back.
     */
    private static final AtomicInteger SPAN_GENERATION = new AtomicInteger();
    /**
     * Callbacks waiting for the current expense lookup; finishPurchase drains them all at once.
     */
    private static final List<PurchaseCallback> PURCHASE_WAITERS = new ArrayList<PurchaseCallback>();

    /**
     * The cached purchase level is valid only for purchaseUserId, which is "" when no user is
     * signed in. purchaseInFlight keeps repeated resolve calls from starting a second expense
     * lookup.
     */
    private static int purchaseAccess = PURCHASE_UNKNOWN;
    private static String purchaseUserId = "";
    private static boolean purchaseInFlight;

    private CollectRankLoader() {
    }

    /**
     * 全部档热度前 N，结果写入磁盘缓存。
     */
    public static void load(Context ctx, String kind, int max, Callback cb) {
        load(ctx, kind, max, Span.ALL, cb);
    }

    /**
     * 按区间加载热度前 N，结果写入磁盘缓存后回调。
     */
    public static void load(final Context ctx, final String kind, final int max,
                            Span span, final Callback cb) {
        // A null span becomes ALL here and in cached, so both address the same cache file.
        final Span s = span == null ? Span.ALL : span;
        // The wrapper writes the result under the key (kind, max, span) before passing it on.
        // writeCache ignores an empty list, so a failed or empty load leaves the earlier cached
        // list in place.
        final Callback done = new Callback() {
            @Override
            public void onResult(List<Item> items) {
                writeCache(ctx, kind, max, s, items);
                if (cb != null) {
                    cb.onResult(items);
                }
            }
        };
        // ALL runs entirely through cloud query callbacks on likesCount. The other spans count
        // individual like records on a background thread.
        if (s == Span.ALL) {
            if (KIND_QUOTE.equals(kind)) {
                loadQuotes(ctx, max, done);
            } else {
                loadWorks(ctx, max, done);
            }
            return;
        }
        loadSpan(ctx, kind, max, s, done);
    }

    /** 读取磁盘缓存的榜单。 */
    public static List<Item> cached(Context ctx, String kind, int limit, Span span) {
        if (span == null) {
            span = Span.ALL;
        }
        // The limit is part of the cache file name, so it must equal the max given to load. For
        // example, a list loaded with max 30 is found only with limit 30.
        List<Item> exact = readCache(ctx, kind, limit, span);
        // readCache already returns null for a missing, unreadable or empty file. With this check
        // an empty list also comes back as null, so callers need only test for null.
        if (exact != null && !exact.isEmpty()) {
            return exact;
        }
        return null;
    }

    /** 缓存榜单前 {@value #PREVIEW} 条作为预览。 */
    public static void rememberPreview(Context ctx, String kind, List<Item> items) {
        // Nothing is written for a null context or a null or empty list.
        if (ctx == null || items == null || items.isEmpty()) {
            return;
        }
        // For example, 10 items keep the first 3, while 2 items are kept as they are.
        int n = Math.min(PREVIEW, items.size());
        List<Item> head = new ArrayList<Item>(items.subList(0, n));
        // Stored under Span.ALL whatever span the items came from, so cached(ctx, kind, PREVIEW,
        // null) or cached(ctx, kind, PREVIEW, Span.ALL) returns them, and a later write to that
        // key replaces them.
        writeCache(ctx, kind, PREVIEW, Span.ALL, head);
    }

    public static void resolvePurchaseAccess(PurchaseCallback cb) {
        final LCUser user = LCUser.getCurrentUser();
        final String userId = user == null ? "" : String.valueOf(user.getObjectId());
        // A different signed-in user, or a sign-out, which yields "", discards the cached level,
        // so one user's purchases are never reported for another.
        if (!userId.equals(purchaseUserId)) {
            purchaseUserId = userId;
            purchaseAccess = PURCHASE_UNKNOWN;
        }
        // A known level answers synchronously, without queuing the callback.
        if (purchaseAccess != PURCHASE_UNKNOWN) {
            if (cb != null) {
                cb.onAccess(purchaseAccess);
            }
            return;
        }
        // A signed-out user resolves to ACCESS_LOCKED at once. Queuing the callback first lets
        // finishPurchase deliver it together with any earlier waiters.
        if (user == null) {
            if (cb != null) {
                PURCHASE_WAITERS.add(cb);
            }
            finishPurchase(ACCESS_LOCKED);
            return;
        }
        if (cb != null) {
            PURCHASE_WAITERS.add(cb);
        }
        // Only the first caller starts a lookup; later callers just wait in PURCHASE_WAITERS.
        if (purchaseInFlight) {
            return;
        }
        purchaseInFlight = true;
        // Paging starts at page 1 with a best of 0 months, which accessLevelForMonths maps to
        // ACCESS_LOCKED.
        fetchExpensePage(userId, 1, ACCESS_LOCKED);
    }

    public static boolean isPurchaseResolved() {
        LCUser user = LCUser.getCurrentUser();
        String uid = user == null ? "" : String.valueOf(user.getObjectId());
        // True only when a level is cached for the user signed in right now. It turns false after
        // a user switch until resolvePurchaseAccess runs for the new user.
        return uid.equals(purchaseUserId) && purchaseAccess != PURCHASE_UNKNOWN;
    }

    public static int effectiveAccess(LCUser user) {
        // The result is the higher of the membership level and the purchased level. An unresolved
        // purchase counts as 0 (ACCESS_LOCKED), leaving membership alone. purchaseAccess is the
        // level cached for purchaseUserId, whichever user is passed in.
        int server = accessOf(user);
        int purchased = purchaseAccess == PURCHASE_UNKNOWN ? 0 : purchaseAccess;
        return Math.max(server, purchased);
    }

    public static int accessOf(LCUser user) {
        if (!CommonUtils2.isPremiumMember(user)) {
            return ACCESS_LOCKED;
        }
        if (CommonUtils2.isLifetimeMember(user)) {
            return ACCESS_TEN_YEAR;
        }
        // Example traces: "vip-3year" gives 36 months and ACCESS_THREE_YEAR, and "12m" gives 12
        // months and ACCESS_LOCKED. A missing or unrecognised identifier gives 0 and falls through
        // to ACCESS_THREE_YEAR below.
        int months = durationMonths(user.getString("membershipProductIdentifier"));
        if (months >= 120) {
            return ACCESS_TEN_YEAR;
        }
        if (months >= 36) {
            return ACCESS_THREE_YEAR;
        }
        // A recognised duration shorter than 36 months locks the ranking even for a premium
        // member.
        if (months > 0) {
            return ACCESS_LOCKED;
        }
        // A premium member whose identifier yields no duration still gets ACCESS_THREE_YEAR.
        return ACCESS_THREE_YEAR;
    }

    public static int limitOf(int access) {
        // ACCESS_LOCKED and any value that is not a known level get 0 entries.
        if (access == ACCESS_TEN_YEAR) {
            return UNLIMITED;
        }
        if (access == ACCESS_THREE_YEAR) {
            return MAX;
        }
        return 0;
    }

    // ---- 区间热度：按时间切片聚合 Like 收藏次数 ----

    private static void loadSpan(final Context ctx, String kind, final int max, final Span span,
                                 final Callback done) {
        // Claiming a new generation here marks every earlier span load as stale.
        final int gen = SPAN_GENERATION.incrementAndGet();
        final boolean quote = KIND_QUOTE.equals(kind);
        // A max below 1 still ranks at least one entry.
        final int batch = Math.max(1, max);
        // The window is fixed once on the calling thread. For example, MONTH at time T covers [T −
        // 90 days, T).
        final Date from = spanStart(span);
        final Date to = new Date();
        // A plain thread is used because rankSpan blocks on synchronous queries and futures.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<int[]> ranks = new ArrayList<int[]>();
                // Any exception from rankSpan, including a failed pointer lookup, leaves ranks
                // empty. An empty result is then presented and is not cached.
                try {
                    ranks = rankSpan(quote, batch, span, from, to, gen);
                } catch (Exception e) {
                    LogUtils.e("collect rank span " + e.getMessage());
                }
                // A stale result is dropped without calling done, so only the newest span request
                // reaches its callback.
                if (gen != SPAN_GENERATION.get()) {
                    return;
                }
                if (quote) {
                    presentQuotes(ctx, ranks, done);
                } else {
                    presentWorks(ctx, ranks, done);
                }
            }
        }, "collect-rank").start();
    }

    /**
     * 并行统计各时间片的收藏次数，合并后按热度降序取前 max 条，每项为 {id, 次数}。
     */
    private static List<int[]> rankSpan(final boolean quote, final int max, Span span,
                                        final Date from, final Date to, final int gen) throws Exception {
        // ids maps a numeric work or quote id to its count merged over all slices. objectIds maps
        // a Work objectId to the count of work likes that carry only a pointer; quote likes never
        // need it.
        final Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
        final Map<String, Integer> objectIds = quote
                ? null
                : new HashMap<String, Integer>();
        // For example, WEEK covers 30 days in 3-day slices, giving 10 slices. YEAR covers 365 or
        // 366 days in 7-day slices, giving 52 full slices plus one short one.
        List<long[]> slices = slicesOf(from, to, sliceDays(span));
        // At most four slices query at the same time; the rest wait in the pool's queue.
        ExecutorService pool = Executors.newFixedThreadPool(BATCH_PARALLEL);
        try {
            List<Future<SliceCount>> futures = new ArrayList<Future<SliceCount>>();
            for (final long[] slice : slices) {
                futures.add(pool.submit(new Callable<SliceCount>() {
                    @Override
                    public SliceCount call() {
                        return countSliceLikes(quote, new Date(slice[0]), new Date(slice[1]),
                                gen);
                    }
                }));
            }
            // Results are merged on this thread in submission order, so the shared maps are
            // written by one thread only.
            for (Future<SliceCount> future : futures) {
                // A newer load stops the merge early. loadSpan then drops the partial ranking
                // through its own generation check.
                if (gen != SPAN_GENERATION.get()) {
                    break;
                }
                SliceCount count;
                try {
                    // A slice that fails or times out is skipped, so its likes are simply not
                    // counted.
                    count = future.get(SLICE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
                } catch (Exception e) {
                    LogUtils.e("collect rank slice " + e.getMessage());
                    continue;
                }
                mergeCounts(ids, count.ids);
                if (objectIds != null) {
                    mergeObjectCounts(objectIds, count.objectIds);
                }
            }
        } finally {
            // shutdownNow interrupts any slice still running after a break or a timeout.
            pool.shutdownNow();
        }
        // Pointer-only likes are resolved only while this load is still current. An LCException
        // from that lookup propagates out of rankSpan.
        if (!quote && objectIds != null && !objectIds.isEmpty() && gen == SPAN_GENERATION.get()) {
            resolveWorkPointers(objectIds, ids);
        }
        List<int[]> ranks = new ArrayList<int[]>();
        for (Map.Entry<Integer, Integer> entry : ids.entrySet()) {
            // Only positive ids with positive counts are ranked.
            if (entry.getKey() == null || entry.getKey() <= 0
                    || entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }
            ranks.add(new int[]{entry.getKey(), entry.getValue()});
        }
        // Sorting is by heat descending, then by id ascending. For example, {7,5}, {3,5}, {9,8}
        // sort to {9,8}, {3,5}, {7,5}.
        Collections.sort(ranks, new Comparator<int[]>() {
            @Override
            public int compare(int[] a, int[] b) {
                int byHeat = Integer.compare(b[1], a[1]);
                if (byHeat != 0) {
                    return byHeat;
                }
                return Integer.compare(a[0], b[0]);
            }
        });
        // A copied sublist is returned rather than a view of the full list.
        if (ranks.size() > max) {
            return new ArrayList<int[]>(ranks.subList(0, max));
        }
        return ranks;
    }

    /**
     * Counts owned by a single slice task. Each pool thread fills only its own maps until rankSpan
     * merges them.
     */
    private static final class SliceCount {
        final Map<Integer, Integer> ids = new HashMap<Integer, Integer>();
        final Map<String, Integer> objectIds = new HashMap<String, Integer>();
    }

    /**
     * Never throws. If the retry also fails, the failure is logged and the counts the retry
     * gathered before failing are returned.
     */
    private static SliceCount countSliceLikes(boolean quote, Date from, Date to, int gen) {
        SliceCount count = new SliceCount();
        try {
            readLikePages(quote, from, to, gen, count);
        } catch (Exception first) {
            // 首次查询失败时丢弃已计入的部分结果，再完整重读一次，避免重复计数。
            count.ids.clear();
            count.objectIds.clear();
            try {
                readLikePages(quote, from, to, gen, count);
            } catch (Exception e) {
                LogUtils.e("collect rank likes " + e.getMessage());
            }
        }
        return count;
    }

    private static void readLikePages(boolean quote, Date from, Date to, int gen,
                                      SliceCount count) throws LCException {
        // Each like row counts as one collection.
        String table = quote ? "LikeQuote" : "LikeWork";
        // The generation is re-checked before every page, so a superseded load stops querying.
        for (int page = 0; page < LIKE_SLICE_PAGES && gen == SPAN_GENERATION.get(); page++) {
            LCQuery<LCObject> query = new LCQuery<LCObject>(table);
            // The half-open range [from, to) matches slicesOf, so a like on a slice boundary is
            // counted in exactly one slice.
            query.whereGreaterThanOrEqualTo("createdAt", from);
            query.whereLessThan("createdAt", to);
            // The secondary objectId order makes the row order total, so skip-based pages stay
            // consistent even when many likes share a createdAt.
            query.orderByAscending("createdAt");
            query.addAscendingOrder("objectId");
            // Page p skips p × 1000 rows; for example, page 2 skips 2000. The loop ends after page
            // 7, so rows past the 8000th in one slice are not read.
            query.skip(page * LIKE_PAGE);
            query.limit(LIKE_PAGE);
            if (quote) {
                query.selectKeys(Arrays.asList("quoteId"));
            } else {
                query.selectKeys(Arrays.asList("workId", "work"));
            }
            // find() is synchronous and runs on a pool thread.
            List<LCObject> like = query.find();
            if (like == null || like.isEmpty()) {
                return;
            }
            for (LCObject object : like) {
                absorbLike(quote, object, count);
            }
            // A page shorter than LIKE_PAGE means the slice has no more rows.
            if (like.size() < LIKE_PAGE) {
                break;
            }
        }
    }

    /**
     * A null row is ignored.
     */
    private static void absorbLike(boolean quote, LCObject like, SliceCount count) {
        if (like == null) {
            return;
        }
        if (quote) {
            // A quote like counts under its quoteId. addCount ignores ids of 0 or less.
            addCount(count.ids, like.getInt("quoteId"), 1);
            return;
        }
        // A positive numeric workId is preferred. Otherwise the like is counted by the Work
        // pointer's objectId, and a like with neither is not counted.
        int id = like.getInt("workId");
        if (id > 0) {
            addCount(count.ids, id, 1);
            return;
        }
        String objectId = likeWorkObjectId(like);
        if (!TextUtils.isEmpty(objectId)) {
            addObjectCount(count.objectIds, objectId, 1);
        }
    }

    /**
     * The field is read first as an LCObject pointer. If that yields no objectId or throws, it is
     * read as a raw Map with an "objectId" key. "" means no pointer was found.
     */
    private static String likeWorkObjectId(LCObject like) {
        try {
            LCObject work = like.getLCObject("work");
            if (work != null && !TextUtils.isEmpty(work.getObjectId())) {
                return work.getObjectId();
            }
        } catch (Exception ignored) {
        }
        Object raw = like.get("work");
        if (raw instanceof Map) {
            Object objectId = ((Map<?, ?>) raw).get("objectId");
            if (objectId != null) {
                return String.valueOf(objectId);
            }
        }
        return "";
    }

    /**
     * 把只有 work 指针的收藏按 objectId 批量查出 workId，并计入 workIds。
     */
    private static void resolveWorkPointers(Map<String, Integer> objectIds,
                                            Map<Integer, Integer> workIds) throws LCException {
        // Blank keys are skipped so they never reach the query.
        List<String> keys = new ArrayList<String>();
        for (String objectId : objectIds.keySet()) {
            if (!TextUtils.isEmpty(objectId)) {
                keys.add(objectId);
            }
        }
        // Keys are queried in batches of 50. For example, 120 objectIds give batches 0–49, 50–99
        // and 100–119, which is three queries.
        for (int offset = 0; offset < keys.size(); offset += BATCH) {
            List<String> chunk = keys.subList(offset, Math.min(keys.size(), offset + BATCH));
            LCQuery<LCObject> query = new LCQuery<LCObject>("Work");
            query.whereContainedIn("objectId", chunk);
            // The limit is set to the batch size so the query's default limit does not cut off
            // matching rows.
            query.limit(chunk.size());
            query.selectKeys(Arrays.asList("workId"));
            List<LCObject> works = query.find();
            // A null result skips only this batch; its pointer likes stay uncounted.
            if (works == null) {
                continue;
            }
            for (LCObject work : works) {
                if (work == null) {
                    continue;
                }
                // Each Work row adds the full count for its objectId to its numeric workId,
                // merging with likes that carried workId directly. For example, an objectId with 4
                // likes whose work already has 3 ends at 7.
                Integer delta = objectIds.get(work.getObjectId());
                if (delta != null) {
                    addCount(workIds, work.getInt("workId"), delta);
                }
            }
        }
    }

    /**
     * Clamps a negative count to 0.
     */
    private static int rawHeat(int absoluteHeat) {
        return Math.max(0, absoluteHeat);
    }

    // ---- 展示内容批量拉取：先查本地库，缺失的再查云端 ----

    private static void presentWorks(final Context ctx, final List<int[]> ranks,
                                     final Callback done) {
        // An empty ranking answers at once, without touching the database or the network.
        if (ranks.isEmpty()) {
            if (done != null) {
                done.onResult(new ArrayList<Item>());
            }
            return;
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int[] rank : ranks) {
            ids.add(rank[0]);
        }
        // Local works are keyed by their local work id, which is matched against the ranked ids.
        final Map<Integer, Works> local = new HashMap<Integer, Works>();
        if (ctx != null) {
            WorksDao dao = new WorksDao(ctx.getApplicationContext());
            List<Works> found = dao.findWorksByIdKeys(ids);
            if (found != null) {
                for (Works w : found) {
                    if (w != null && w.getLocalWorkId() > 0) {
                        local.put(w.getLocalWorkId(), w);
                    }
                }
            }
        }
        // Only ids missing locally, or whose local title is blank, are looked up in the cloud.
        final List<Integer> queryIds = new ArrayList<Integer>();
        for (Integer id : ids) {
            Works w = local.get(id);
            if (w == null || StringUtils.isBlank(w.getTitle())) {
                queryIds.add(id);
            }
        }
        // When everything is found locally, delivery happens synchronously on the calling thread.
        if (queryIds.isEmpty()) {
            deliverWorks(ranks, local, new HashMap<Integer, LCObject>(), done);
            return;
        }
        final LCQuery<LCObject> query = new LCQuery<LCObject>("Work");
        // One query covers all missing ids, with the limit set to their count.
        query.whereContainedIn("workId", queryIds);
        query.limit(queryIds.size());
        query.selectKeys(Arrays.asList("title", "titleTr", "dynasty", "dynastyTr",
                "authorName", "authorNameTr", "workId"));
        CloudApi.findInBackground(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> rows, LCException e) {
                Map<Integer, LCObject> remote = new HashMap<Integer, LCObject>();
                // A failed query leaves remote empty. Then only the locally resolved works are
                // delivered.
                if (e == null && rows != null) {
                    for (LCObject row : rows) {
                        if (row != null) {
                            remote.put(row.getInt("workId"), row);
                        }
                    }
                }
                forwardDeliverWorks(ranks, local, remote, done);
            }
        });
    }

    /**
     * Keeps the order and heat of ranks. A non-blank local title wins; otherwise the cloud row
     * supplies the text, which has no subtitle. Ids found in neither place, or with a blank title,
     * are dropped, so fewer items than ranks may be delivered.
     */
    private static void deliverWorks(List<int[]> ranks, Map<Integer, Works> local,
                                     Map<Integer, LCObject> remote, Callback done) {
        boolean trad = useTraditional();
        List<Item> items = new ArrayList<Item>();
        for (int[] rank : ranks) {
            int id = rank[0];
            Works localWork = local.get(id);
            String title;
            String subtitle;
            String author;
            if (localWork != null && !StringUtils.isBlank(localWork.getTitle())) {
                title = localWork.getTitle();
                subtitle = localWork.getSubTitle();
                author = localWork.getAuthor();
            } else {
                LCObject row = remote.get(id);
                if (row == null) {
                    continue;
                }
                title = pickText(trad, row.getString("titleTr"), row.getString("title"));
                subtitle = "";
                author = pickText(trad, row.getString("authorNameTr"), row.getString("authorName"));
            }
            if (StringUtils.isBlank(title)) {
                continue;
            }
            items.add(new Item(id, rawHeat(rank[1]), title, subtitle, author, null));
        }
        if (done != null) {
            done.onResult(items);
        }
    }

    private static void presentQuotes(final Context ctx, final List<int[]> ranks,
                                      final Callback done) {
        // An empty ranking answers at once, without touching the database or the network.
        if (ranks.isEmpty()) {
            if (done != null) {
                done.onResult(new ArrayList<Item>());
            }
            return;
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int[] rank : ranks) {
            ids.add(rank[0]);
        }
        final Map<Integer, Review> local = new HashMap<Integer, Review>();
        if (ctx != null) {
            ReviewDao dao = new ReviewDao(ctx.getApplicationContext());
            List<Review> found = dao.findByIds(ids);
            if (found != null) {
                for (Review r : found) {
                    if (r != null && r.getId() != null) {
                        local.put(r.getId(), r);
                    }
                }
            }
        }
        final List<Integer> queryIds = new ArrayList<Integer>();
        for (Integer id : ids) {
            Review r = local.get(id);
            // A quote counts as missing when there is no local review or its quote text is blank.
            if (r == null || StringUtils.isBlank(r.getQuote())) {
                queryIds.add(id);
            }
        }
        // When every quote is found locally, delivery happens synchronously on the calling thread.
        if (queryIds.isEmpty()) {
            deliverQuotes(ranks, local, new HashMap<Integer, LCObject>(), done);
            return;
        }
        final LCQuery<LCObject> query = new LCQuery<LCObject>("Quote");
        query.whereContainedIn("quoteId", queryIds);
        query.limit(queryIds.size());
        query.selectKeys(Arrays.asList("quote", "quoteTr", "authorName", "quoteId", "workId"));
        CloudApi.findInBackground(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> rows, LCException e) {
                Map<Integer, LCObject> remote = new HashMap<Integer, LCObject>();
                if (e == null && rows != null) {
                    for (LCObject row : rows) {
                        if (row != null) {
                            remote.put(row.getInt("quoteId"), row);
                        }
                    }
                }
                forwardDeliverQuotes(ranks, local, remote, done);
            }
        });
    }

    /**
     * Same shape as deliverWorks, except that the text is arranged by quoteLines and each item
     * carries a Review for the quote.
     */
    private static void deliverQuotes(List<int[]> ranks, Map<Integer, Review> local,
                                      Map<Integer, LCObject> remote, Callback done) {
        boolean trad = useTraditional();
        List<Item> items = new ArrayList<Item>();
        for (int[] rank : ranks) {
            int id = rank[0];
            Review localReview = local.get(id);
            String title;
            String subtitle;
            String author;
            Review display = null;
            if (localReview != null && !StringUtils.isBlank(localReview.getQuote())) {
                String[] lines = quoteLines(localReview.getQuote(), localReview.getWork(), localReview.getAuthor());
                title = lines[0];
                subtitle = lines[1];
                author = lines[2];
                display = localReview;
            } else {
                LCObject row = remote.get(id);
                if (row == null) {
                    continue;
                }
                String q = pickText(trad, row.getString("quoteTr"), row.getString("quote"));
                // A cloud row has no work name, so the quote text becomes the title and the
                // subtitle stays empty.
                String[] lines = quoteLines(q, "", row.getString("authorName"));
                title = lines[0];
                subtitle = lines[1];
                author = lines[2];
                // A minimal Review is built from the cloud row so the item still carries its quote
                // id, text and author.
                Review r = new Review();
                r.setId(id);
                r.setQuote(q);
                r.setAuthor(author);
                display = r;
            }
            // A positive work_id on the review wins, then the cloud row's workId. remote.get(id)
            // is null for a locally served quote, which gives 0 there.
            int wid = resolveQuoteWorkId(display, rowWorkId(remote.get(id)));
            if (display != null && wid > 0) {
                display.setWork_id(wid);
            }
            if (StringUtils.isBlank(title)) {
                continue;
            }
            // Item.workId holds the resolved work id, not the quote id; the quote id lives in
            // display.
            items.add(new Item(wid, rawHeat(rank[1]), title, subtitle, author, display));
        }
        if (done != null) {
            done.onResult(items);
        }
    }

    // ---- 全部档：按 likesCount 分页排序 ----

    private static void loadWorks(final Context ctx, int max, Callback done) {
        // Paging starts at skip 0 with an empty accumulator; a max below 1 becomes 1.
        fetchWorks(ctx, Math.max(1, max), 0, new ArrayList<Item>(), done);
    }

    /**
     * Package-visible entry through which fetchWorks schedules its next page.
     */
    static void fetchWorksPage(final Context ctx, final int limit, final int skip,
                               final List<Item> acc, final Callback done) {
        fetchWorks(ctx, limit, skip, acc, done);
    }

    /**
     * 分页拉取 likesCount 降序的作品，直到凑够 limit 条或没有更多数据。
     */
    private static void fetchWorks(final Context ctx, final int limit, final int skip,
                                   final List<Item> acc, final Callback done) {
        // The page size is what is still missing, capped at 1000. For example, limit 30 with 28
        // gathered asks for 2.
        final int page = Math.min(QUERY_PAGE, limit - acc.size());
        LCQuery<LCObject> query = new LCQuery<LCObject>("Work");
        // Only works with at least one like are fetched, in descending likesCount order.
        query.whereGreaterThan("likesCount", 0);
        query.orderByDescending("likesCount");
        query.skip(skip);
        query.limit(page);
        query.selectKeys(Arrays.asList("title", "titleTr", "dynasty", "dynastyTr",
                "authorName", "authorNameTr", "workId", "likesCount"));
        CloudApi.findInBackground(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                int got = 0;
                // A failure or an empty page leaves got at 0, which ends paging and delivers what
                // has been gathered.
                if (e == null && list != null && !list.isEmpty()) {
                    got = list.size();
                    List<Integer> ids = new ArrayList<Integer>();
                    for (LCObject row : list) {
                        int workId = row == null ? 0 : row.getInt("workId");
                        if (workId > 0) {
                            ids.add(workId);
                        }
                    }
                    final Map<Integer, Works> local = new HashMap<Integer, Works>();
                    if (ctx != null && !ids.isEmpty()) {
                        WorksDao dao = new WorksDao(ctx.getApplicationContext());
                        List<Works> found = dao.findWorksByIdKeys(ids);
                        if (found != null) {
                            for (Works w : found) {
                                if (w != null && w.getLocalWorkId() > 0) {
                                    local.put(w.getLocalWorkId(), w);
                                }
                            }
                        }
                    }
                    boolean trad = useTraditional();
                    for (LCObject row : list) {
                        if (row == null) {
                            continue;
                        }
                        int workId = row.getInt("workId");
                        // Heat is the stored likesCount, clamped at 0.
                        int raw = rawHeatOf(row.getInt("likesCount"));
                        Works localWork = local.get(workId);
                        String title;
                        String subtitle;
                        String author;
                        if (localWork != null && !StringUtils.isBlank(localWork.getTitle())) {
                            title = localWork.getTitle();
                            subtitle = localWork.getSubTitle();
                            author = localWork.getAuthor();
                        } else {
                            title = pickText(trad, row.getString("titleTr"), row.getString("title"));
                            subtitle = "";
                            author = pickText(trad, row.getString("authorNameTr"), row.getString("authorName"));
                        }
                        // Rows with blank titles are dropped but still counted in got, which
                        // advances the skip for the next page.
                        if (StringUtils.isBlank(title)) {
                            continue;
                        }
                        acc.add(new Item(workId, raw, title, subtitle, author, null));
                    }
                }
                // Paging continues only after a full page while still short. For example, limit
                // 30: the first page returns 30 rows, 2 of them blank, leaving 28. The next page
                // asks for 2 rows at skip 30. A short page means the data is exhausted.
                if (got >= page && acc.size() < limit) {
                    fetchWorksPage(ctx, limit, skip + got, acc, done);
                    return;
                }
                if (done != null) {
                    done.onResult(acc);
                }
            }
        });
    }

    private static void loadQuotes(final Context ctx, int max, Callback done) {
        // Same start as loadWorks: skip 0, an empty accumulator and at least one entry.
        fetchQuotes(ctx, Math.max(1, max), 0, new ArrayList<Item>(), done);
    }

    static void fetchQuotesPage(final Context ctx, final int limit, final int skip,
                                final List<Item> acc, final Callback done) {
        fetchQuotes(ctx, limit, skip, acc, done);
    }

    /**
     * 分页拉取 likesCount 降序的摘句，直到凑够 limit 条或没有更多数据。
     */
    private static void fetchQuotes(final Context ctx, final int limit, final int skip,
                                    final List<Item> acc, final Callback done) {
        // The page size is what is still missing, capped at 1000, as in fetchWorks.
        final int page = Math.min(QUERY_PAGE, limit - acc.size());
        LCQuery<LCObject> query = new LCQuery<LCObject>("Quote");
        query.whereGreaterThan("likesCount", 0);
        query.orderByDescending("likesCount");
        query.skip(skip);
        query.limit(page);
        query.selectKeys(Arrays.asList("quote", "quoteTr", "authorName", "dynasty",
                "quoteId", "workId", "likesCount"));
        CloudApi.findInBackground(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                int got = 0;
                if (e == null && list != null && !list.isEmpty()) {
                    got = list.size();
                    List<Integer> ids = new ArrayList<Integer>();
                    for (LCObject row : list) {
                        int quoteId = row == null ? 0 : row.getInt("quoteId");
                        if (quoteId > 0) {
                            ids.add(quoteId);
                        }
                    }
                    final Map<Integer, Review> local = new HashMap<Integer, Review>();
                    if (ctx != null && !ids.isEmpty()) {
                        ReviewDao dao = new ReviewDao(ctx.getApplicationContext());
                        List<Review> found = dao.findByIds(ids);
                        if (found != null) {
                            for (Review r : found) {
                                if (r != null && r.getId() != null) {
                                    local.put(r.getId(), r);
                                }
                            }
                        }
                    }
                    boolean trad = useTraditional();
                    for (LCObject row : list) {
                        if (row == null) {
                            continue;
                        }
                        int quoteId = row.getInt("quoteId");
                        int raw = rawHeatOf(row.getInt("likesCount"));
                        // The row's workId is only a fallback; resolveQuoteWorkId prefers a
                        // positive work_id on the review.
                        int workId = row.getInt("workId");
                        Review localReview = local.get(quoteId);
                        String title;
                        String subtitle;
                        String author;
                        Review display = null;
                        if (localReview != null && !StringUtils.isBlank(localReview.getQuote())) {
                            String[] lines = quoteLines(localReview.getQuote(), localReview.getWork(),
                                    localReview.getAuthor());
                            title = lines[0];
                            subtitle = lines[1];
                            author = lines[2];
                            display = localReview;
                        } else {
                            String quote = pickText(trad, row.getString("quoteTr"), row.getString("quote"));
                            String[] lines = quoteLines(quote, "", row.getString("authorName"));
                            title = lines[0];
                            subtitle = lines[1];
                            author = lines[2];
                            // A Review is built only for a positive quote id with non-blank text.
                            // Otherwise the item has no review and is cached with quoteId 0.
                            if (quoteId > 0 && !StringUtils.isBlank(quote)) {
                                Review display2 = new Review();
                                display2.setId(quoteId);
                                display2.setQuote(quote);
                                display2.setAuthor(author);
                                display2.setDynasty(row.getString("dynasty"));
                                display = display2;
                            }
                        }
                        if (display != null) {
                            workId = resolveQuoteWorkId(display, workId);
                            if (workId > 0) {
                                display.setWork_id(workId);
                            }
                        }
                        if (StringUtils.isBlank(title)) {
                            continue;
                        }
                        // As with span results, the item's workId is the work id, and the quote is
                        // reached through display.
                        acc.add(new Item(workId, raw, title, subtitle, author, display));
                    }
                }
                // Same continuation rule as fetchWorks: only a full page with the list still short
                // asks for more.
                if (got >= page && acc.size() < limit) {
                    fetchQuotesPage(ctx, limit, skip + got, acc, done);
                    return;
                }
                if (done != null) {
                    done.onResult(acc);
                }
            }
        });
    }

    /**
     * Returns {title, subtitle, author}. For example, quote "Q" with work " W " gives {"W", "Q",
     * author}, and with no work it gives {"Q", "", author}. readCache reverses this by testing
     * whether the subtitle is empty.
     */
    private static String[] quoteLines(String q, String work, String author) {
        String quote = q == null ? "" : q;
        String workName = StringUtils.trimOrEmpty(work);
        String writer = author == null ? "" : author;
        if (!StringUtils.isBlank(workName)) {
            return new String[]{workName, quote, writer};
        }
        return new String[]{quote, "", writer};
    }

    /**
     * A positive local work_id wins; otherwise the cloud value is used, clamped at 0.
     */
    private static int quoteWorkId(Review local, int remoteWorkId) {
        if (local != null && local.getWork_id() != null && local.getWork_id() > 0) {
            return local.getWork_id();
        }
        return Math.max(0, remoteWorkId);
    }

    static int resolveQuoteWorkId(Review display, int rowWorkId) {
        return quoteWorkId(display, rowWorkId);
    }

    static int rawHeatOf(int likesCount) {
        return rawHeat(likesCount);
    }

    private static int rowWorkId(LCObject row) {
        return row == null ? 0 : row.getInt("workId");
    }

    /**
     * ALL leaves the time unchanged, which would give no slices, but load never routes ALL here.
     */
    private static Date spanStart(Span span) {
        Calendar c = Calendar.getInstance();
        if (span == Span.WEEK) {
            c.add(Calendar.DAY_OF_YEAR, -30);
        } else if (span == Span.MONTH) {
            c.add(Calendar.DAY_OF_YEAR, -90);
        } else if (span == Span.YEAR) {
            c.add(Calendar.YEAR, -1);
        }
        return c.getTime();
    }

    /**
     * YEAR, and any other value, uses 7-day slices.
     */
    private static int sliceDays(Span span) {
        if (span == Span.WEEK) {
            return 3;
        }
        if (span == Span.MONTH) {
            return 6;
        }
        return 7;
    }

    /** 把 [from, to) 按 days 天切成若干时间片。 */
    private static List<long[]> slicesOf(Date from, Date to, int days) {
        // Null bounds, or from not before to, give an empty list.
        List<long[]> out = new ArrayList<long[]>();
        if (from == null || to == null) {
            return out;
        }
        long start = from.getTime();
        long end = to.getTime();
        // Days below 1 count as 1; the 24L factor keeps the multiplication in long.
        long step = Math.max(1, days) * 24L * 60L * 60L * 1000L;
        long cur = start;
        // For example, days 0 to 10 with a 3-day step give [0,3), [3,6), [6,9) and [9,10). The
        // last slice is cut at end.
        while (cur < end) {
            long next = Math.min(end, cur + step);
            out.add(new long[]{cur, next});
            cur = next;
        }
        return out;
    }

    private static int durationMonths(String identifier) {
        if (TextUtils.isEmpty(identifier)) {
            return 0;
        }
        // Case and hyphens are normalised first. For example, "Premium-3-Year" becomes
        // "premium3year", which contains "3year" and yields 36.
        String id = identifier.toLowerCase(Locale.US).replace("-", "");
        // Ten-year markers are tested before three-year ones, so an identifier matching both
        // yields 120.
        if (id.contains("十年")
                || id.contains("10year")
                || hasDurationToken(id, "10y")
                || hasDurationToken(id, "120m")) {
            return 120;
        }
        if (id.contains("三年")
                || id.contains("3year")
                || hasDurationToken(id, "36m")
                || hasDurationToken(id, "3y")) {
            return 36;
        }
        // Every digits-plus-unit match is taken, years are multiplied by 12, and the largest value
        // wins. For example, "plan2y6m" yields 24 and 6, so 24.
        int best = 0;
        Matcher matcher = DURATION_MONTHS.matcher(id);
        while (matcher.find()) {
            int value = Integer.parseInt(matcher.group(1));
            if (matcher.group(2).startsWith("y")) {
                value *= 12;
            }
            if (value > best) {
                best = value;
            }
        }
        if (best > 0) {
            return best;
        }
        // Bare numbers are a last resort when no unit matched. For example, "vip120" yields 120
        // and "vip36" yields 36.
        if (hasDurationToken(id, "120")) {
            return 120;
        }
        if (hasDurationToken(id, "36")) {
            return 36;
        }
        return 0;
    }

    private static boolean hasDurationToken(String value, String token) {
        // An occurrence counts only when it starts the string or follows a non-digit. For example,
        // "plan10y" matches "10y", while "plan110y" does not, because its "10y" follows '1'.
        for (int idx = 0; idx < value.length(); ) {
            idx = value.indexOf(token, idx);
            if (idx < 0) {
                return false;
            }
            if (idx == 0 || !Character.isDigit(value.charAt(idx - 1))) {
                return true;
            }
            idx += token.length();
        }
        return false;
    }

    /**
     * Below 36 months, including 0, the result is ACCESS_LOCKED.
     */
    private static int accessForMonths(int months) {
        if (months >= 120) {
            return ACCESS_TEN_YEAR;
        }
        if (months >= 36) {
            return ACCESS_THREE_YEAR;
        }
        return ACCESS_LOCKED;
    }

    static boolean isPremiumCard(ExpenseRecord row) {
        return isPremiumCardPurchase(row);
    }

    private static boolean isPremiumCardPurchase(ExpenseRecord row) {
        // Only membership records of at least 36 months qualify. An isPremium of Boolean false
        // excludes a record, while a missing or non-Boolean value lets it count.
        if (row == null || !"membership".equals(row.getKind())) {
            return false;
        }
        if (row.getMonths() < 36) {
            return false;
        }
        Object premium = row.get("isPremium");
        return !(premium instanceof Boolean) || ((Boolean) premium).booleanValue();
    }

    static int accessLevelForMonths(int months) {
        return accessForMonths(months);
    }

    /**
     * best carries the longest qualifying duration, in months, seen on earlier pages.
     */
    private static void fetchExpensePage(final String userId, final int page, final int best) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("perPage", String.valueOf(EXPENSE_PAGE));
        CloudApi.callFunctionInBackground("getExpenseRecords", params,
                new FunctionCallback<List<ExpenseRecord>>() {
                    @Override
                    public void done(List<ExpenseRecord> rows, LCException e) {
                        // A reply for a user who is no longer current is ignored, and no waiter is
                        // called for it.
                        if (!userId.equals(getPurchaseUserId())) {
                            return;
                        }
                        // A failed call ends the lookup with the level earned by the pages read so
                        // far.
                        if (e != null || rows == null) {
                            finishPurchaseAccess(accessLevelForMonths(best));
                            return;
                        }
                        int apex = best;
                        for (ExpenseRecord row : rows) {
                            if (!isPremiumCardPurchase(row)) {
                                continue;
                            }
                            apex = Math.max(apex, row.getMonths());
                        }
                        // Paging stops on an empty or short page, after page 30, or once 120
                        // months is reached, since no higher level exists. For example, page 1 has
                        // 15 rows with a best of 36, so page 2 is fetched. Page 2 has 4 rows, so
                        // the lookup ends at ACCESS_THREE_YEAR.
                        if (rows.isEmpty() || rows.size() < EXPENSE_PAGE
                                || page >= EXPENSE_PAGES || apex >= 120) {
                            finishPurchaseAccess(accessLevelForMonths(apex));
                        } else {
                            queueExpensePage(userId, page + 1, apex);
                        }
                    }
                });
    }

    /**
     * Traditional text is used only when requested and non-empty; otherwise the simplified text is
     * used, and null becomes "".
     */
    private static String pickText(boolean trad, String traditional, String simplified) {
        if (trad && !TextUtils.isEmpty(traditional)) {
            return traditional;
        }
        return simplified == null ? "" : simplified;
    }

    private static boolean useTraditional() {
        // True only when an application instance exists and its text mode equals "2".
        return XichuangzhuApplication.getInstance() != null
                && "2".equals(XichuangzhuApplication.getInstance().getTextMode());
    }

    static void forwardDeliverQuotes(List<int[]> ranks, Map<Integer, Review> local,
                                     Map<Integer, LCObject> remote, Callback done) {
        deliverQuotes(ranks, local, remote, done);
    }

    static void forwardDeliverWorks(List<int[]> ranks, Map<Integer, Works> local,
                                    Map<Integer, LCObject> remote, Callback done) {
        deliverWorks(ranks, local, remote, done);
    }

    static void queueExpensePage(String userId, int page, int best) {
        fetchExpensePage(userId, page, best);
    }

    static String getPurchaseUserId() {
        return purchaseUserId;
    }

    static void finishPurchaseAccess(int access) {
        finishPurchase(access);
    }

    /**
     * The level is stored before the waiters are called. The waiters are copied and cleared first,
     * so a waiter that calls resolvePurchaseAccess again gets the cached level, or lands in a
     * fresh list, without disturbing this loop.
     */
    private static void finishPurchase(int access) {
        purchaseAccess = access;
        purchaseInFlight = false;
        List<PurchaseCallback> waiters = new ArrayList<PurchaseCallback>(PURCHASE_WAITERS);
        PURCHASE_WAITERS.clear();
        for (PurchaseCallback waiter : waiters) {
            if (waiter != null) {
                waiter.onAccess(access);
            }
        }
    }

    // ---- 内存合并 / 磁盘缓存 ----

    private static void addCount(Map<Integer, Integer> ids, int id, int delta) {
        // Non-positive ids and deltas are ignored.
        if (id <= 0 || delta <= 0) {
            return;
        }
        Integer cur = ids.get(id);
        // The sum is taken in long and saturates. For example, Integer.MAX_VALUE − 1 plus 5 stores
        // Integer.MAX_VALUE.
        long next = (cur == null ? 0L : cur) + delta;
        ids.put(id, next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
    }

    private static void addObjectCount(Map<String, Integer> ids, String objectId, int delta) {
        // Empty objectIds and non-positive deltas are ignored; sums saturate at Integer.MAX_VALUE
        // as in addCount.
        if (TextUtils.isEmpty(objectId) || delta <= 0) {
            return;
        }
        Integer cur = ids.get(objectId);
        long next = (cur == null ? 0L : cur) + delta;
        ids.put(objectId, next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
    }

    private static void mergeCounts(Map<Integer, Integer> target, Map<Integer, Integer> delta) {
        // A null map adds nothing. Each entry goes through addCount, so invalid ids and counts are
        // filtered again.
        if (delta == null) {
            return;
        }
        for (Map.Entry<Integer, Integer> entry : delta.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                addCount(target, entry.getKey(), entry.getValue());
            }
        }
    }

    private static void mergeObjectCounts(Map<String, Integer> target, Map<String, Integer> delta) {
        if (delta == null) {
            return;
        }
        for (Map.Entry<String, Integer> entry : delta.entrySet()) {
            if (entry.getValue() != null) {
                addObjectCount(target, entry.getKey(), entry.getValue());
            }
        }
    }

    private static File cacheFile(Context ctx, String kind, int max, Span span) {
        // Produces names such as "quote-MONTH-90d-raw-30.json" under the "collect-rank" folder in
        // the app cache dir. Callers must pass a non-null context.
        String k = KIND_QUOTE.equals(kind) ? KIND_QUOTE : KIND_WORK;
        return new File(new File(ctx.getApplicationContext().getCacheDir(), "collect-rank"),
                k + "-" + spanKey(span) + "-raw-" + max + ".json");
    }

    private static String spanKey(Span span) {
        if (span == Span.WEEK) {
            return "WEEK-30d";
        }
        if (span == Span.MONTH) {
            return "MONTH-90d";
        }
        if (span == Span.YEAR) {
            return "YEAR-1y";
        }
        return "ALL-raw";
    }

    private static void writeCache(Context ctx, String kind, int max, Span span, List<Item> items) {
        // Empty results are never written, so they cannot overwrite an earlier list.
        if (ctx == null || items == null || items.isEmpty()) {
            return;
        }
        try {
            JSONArray arr = new JSONArray();
            for (Item it : items) {
                JSONObject o = new JSONObject();
                o.put("workId", it.workId);
                o.put("heat", it.heat);
                o.put("title", it.title);
                o.put("subtitle", it.subtitle);
                o.put("authorName", it.authorName);
                // A quote item stores its quote id; a work item stores 0, which readCache uses to
                // tell the kinds apart.
                o.put("quoteId", it.review == null || it.review.getId() == null ? 0 : it.review.getId());
                arr.put(o);
            }
            JSONObject root = new JSONObject();
            // readCache does not read savedAt; a cached list is returned however old it is.
            root.put("savedAt", System.currentTimeMillis());
            root.put("items", arr);
            File f = cacheFile(ctx, kind, max, span);
            File dir = f.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // The whole file is rewritten on each save.
            FileOutputStream out = new FileOutputStream(f);
            try {
                out.write(root.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Write failures are only logged; the callback still receives the items.
            LogUtils.e("collect rank cache " + e.getMessage());
        }
    }

    private static List<Item> readCache(Context ctx, String kind, int max, Span span) {
        if (ctx == null) {
            return null;
        }
        File f = cacheFile(ctx, kind, max, span);
        if (!f.isFile()) {
            return null;
        }
        try {
            String json = new String(readBytes(f), "UTF-8");
            JSONObject root = new JSONObject(json);
            JSONArray arr = root.optJSONArray("items");
            // A file without items reads as no cache.
            if (arr == null || arr.length() == 0) {
                return null;
            }
            List<Item> out = new ArrayList<Item>();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                int quoteId = o.optInt("quoteId");
                String title = o.optString("title");
                String subtitle = o.optString("subtitle");
                String author = o.optString("authorName");
                int wid = o.optInt("workId");
                Review review = null;
                // For a quote, a Review is rebuilt. An empty subtitle means the title holds the
                // quote text; otherwise the title is the work name and the subtitle is the quote,
                // mirroring quoteLines.
                if (quoteId > 0) {
                    review = new Review();
                    review.setId(quoteId);
                    review.setAuthor(author);
                    if (wid > 0) {
                        review.setWork_id(wid);
                    }
                    if (TextUtils.isEmpty(subtitle)) {
                        review.setQuote(title);
                    } else {
                        review.setWork(title);
                        review.setQuote(subtitle);
                    }
                }
                out.add(new Item(o.optInt("workId"), o.optInt("heat"), title,
                        subtitle, author, review));
            }
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the whole file into memory in 4 KB chunks and closes the stream even when reading
     * fails.
     */
    private static byte[] readBytes(File f) throws Exception {
        FileInputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) >= 0) {
                bos.write(buf, 0, n);
            }
            return bos.toByteArray();
        } finally {
            in.close();
        }
    }
}
