/*
 * Keeps a process-wide cache of one channel's posts keyed by calendar day. It fills the cache from
 * the cloud by paging a cloud function newest-first and by per-month queries, then notifies
 * registered listeners, and on some updates the desktop calendar widgets. Callers start loading
 * with reset or refreshIfStale, ask for older months with ensureMonthLoaded, and read through
 * lookupDay and getToday, which turn a missing day into a reason such as loading, not yet
 * published or empty. Paging and refresh share the loading flag, the page counter and the
 * generation counter, so after a reset, replies to earlier page requests are ignored. Static
 * helpers derive quote, attribution and Review text from a post.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PoetryCalendarStore {
    public static final int PUBLISH_HOUR = 9;
    public static final int RECENT_DAY_COUNT = 3;
    /**
     * Minimum gap between two page-1 refreshes once today's post is due; loadLatest stamps
     * lastRefreshTime before its request, so a failed refresh also waits this long.
     */
    private static final long REFRESH_INTERVAL_MS = 60_000L;

    private static final PoetryCalendarStore INSTANCE = new PoetryCalendarStore();

    private final int pageSize = 30;
    /**
     * One post per day, the newest one created on that day; days after today are never stored.
     */
    private final Map<CalendarDay, LikePost> postsByDay = new HashMap<>();
    private final List<StoreListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * True while a page request from loadNextPage or loadLatest is out; the two share it, so at
     * most one of them runs at a time. Month queries do not set it.
     */
    private boolean loading;
    /**
     * Number of cloud-function pages merged so far, 0 before the first; paging stops at 200.
     */
    private int currentPage;
    private boolean reachedEnd;
    private long lastRefreshTime;
    private boolean loadFailed;
    /**
     * Raised by reset; page callbacks compare it with the value they captured and drop replies
     * that predate the reset.
     */
    private int generation;
    /**
     * Months keyed as year-month whose query has answered, even with no posts, next to months
     * whose query is still out; loadMonth keeps a month in at most one of the two sets.
     */
    private final Set<String> loadedMonths = new HashSet<>();
    private final Set<String> pendingMonths = new HashSet<>();

    /**
     * Oldest day whose month query failed; paging goes on until the cache reaches back to it. Null
     * while none has failed.
     */
    private CalendarDay earliestDay;


    public enum TodayAvailability {
        PUBLISHED,
        PENDING_BEFORE_PUBLISH,
        DELAYED_AFTER_PUBLISH,
        LOADING
    }

    public interface StoreListener {
        void onStoreUpdated();
    }

    public static final class TodayState {
        public CalendarDay day;
        public CalendarDay resolvedDay;
        public LikePost post;
        public TodayAvailability availability;
        public boolean usingPreviousDay;
        public String quote;
        public String attribution;
    }

    /**
     * Result of lookupDay: resolvedDay differs from day only when yesterday's post stands in for
     * today, and post is null whenever emptyReason is not NONE.
     */
    public static final class DayLookup {
        public CalendarDay day;
        public CalendarDay resolvedDay;
        public LikePost post;
        public boolean usedPreviousDay;
        public EmptyReason emptyReason = EmptyReason.NONE;
    }

    public enum EmptyReason {
        NONE,
        LOADING,
        PENDING_BEFORE_PUBLISH,
        DELAYED_AFTER_PUBLISH,
        EMPTY_DAY
    }

    private PoetryCalendarStore() {
    }

    public static PoetryCalendarStore getInstance() {
        return INSTANCE;
    }

    public void addListener(StoreListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(StoreListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Fresh copy sorted by CalendarDay ordering, so sorting or changing it leaves the cache
     * untouched.
     */
    public List<CalendarDay> getSortedDays() {
        List<CalendarDay> days = new ArrayList<>(postsByDay.keySet());
        Collections.sort(days);
        return days;
    }

    public LikePost postFor(CalendarDay day) {
        return postsByDay.get(day);
    }

    /**
     * Premium members get any day back; for others a day outside the last RECENT_DAY_COUNT days is
     * replaced by today, the first entry of recentDays.
     */
    public CalendarDay resolveAccessibleDay(CalendarDay day) {
        if (isAccessible(day)) {
            return day;
        }
        List<CalendarDay> recentDays = recentDays(RECENT_DAY_COUNT);
        if (recentDays.isEmpty()) {
            return CalendarDay.today();
        }
        return recentDays.get(0);
    }

    public boolean isAccessible(CalendarDay day) {
        if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return true;
        }
        return isRecent(day);
    }

    public boolean isRecent(CalendarDay day) {
        return recentDays(RECENT_DAY_COUNT).contains(day);
    }

    /**
     * Walks back from today, newest first; count 3 gives today, yesterday and the day before, and
     * count 0 or less gives an empty list.
     */
    public List<CalendarDay> recentDays(int count) {
        List<CalendarDay> days = new ArrayList<>();
        CalendarDay day = CalendarDay.today();
        for (int i = 0; i < count; i++) {
            days.add(day);
            day = day.previous();
        }
        return days;
    }

    /**
     * 今天已有内容则不刷新；未到 9 点不刷新；距上次刷新不足 60 秒也不刷新。
     */
    private boolean shouldRefresh() {
        CalendarDay today = CalendarDay.today();
        if (postsByDay.containsKey(today)) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        if (now.get(Calendar.HOUR_OF_DAY) < PUBLISH_HOUR) {
            return false;
        }
        return System.currentTimeMillis() - lastRefreshTime >= REFRESH_INTERVAL_MS;
    }

    /**
     * Drops the cache and all paging and month state, then starts again at page 1 with a snapshot
     * notification. Raising generation before clearing loading lets the new request start at once
     * while replies to older ones are ignored.
     */
    public void reset() {
        currentPage = 0;
        reachedEnd = false;
        loadFailed = false;
        earliestDay = null;
        loadedMonths.clear();
        pendingMonths.clear();
        lastRefreshTime = 0;
        postsByDay.clear();
        generation++;
        loading = false;
        loadNextPage(true);
    }

    /**
     * Does nothing while a page request is out; re-fetches page 1 when today's post is due and
     * missing, otherwise starts the first page if none has been loaded yet.
     */
    public void refreshIfStale() {
        if (loading) {
            return;
        }
        if (shouldRefresh()) {
            loadLatest(false);
            return;
        }
        if (currentPage <= 0) {
            loadNextPage(true);
        }
    }

    public void ensureMonthLoaded(CalendarDay day) {
        // Null days, future days and already cached days need no query.
        if (day == null || day.isAfter(CalendarDay.today()) || postsByDay.containsKey(day)) {
            return;
        }
        loadMonth(day);
    }

    /**
     * 按月单独查询该日期所在月份的帖子，用于向历史月份导航。
     */
    private void loadMonth(CalendarDay day) {
        String key = monthKey(day);
        // A month is queried at most once until reset, even when its answer held no posts.
        if (loadedMonths.contains(key) || pendingMonths.contains(key)) {
            return;
        }
        pendingMonths.add(key);
        final Channel ch;
        try {
            // If the channel pointer cannot be built, the month falls back to paging back toward
            // this day through retreatEarliestDay.
            ch = LCObject.createWithoutData(Channel.class, "56ebd926f3609a00545a5a73");
        } catch (LCException e) {
            pendingMonths.remove(key);
            retreatEarliestDay(day);
            return;
        }
        Calendar from = Calendar.getInstance();
        from.clear();
        // Calendar months are 0-based, hence month - 1; the range runs from the first of the month
        // inclusive to the first of the next month exclusive, e.g. month 3 gives March 1 up to but
        // not including April 1.
        from.set(day.year, day.month - 1, 1, 0, 0, 0);
        Calendar to = (Calendar) from.clone();
        to.add(Calendar.MONTH, 1);

        LCQuery<LikePost> query = LCQuery.getQuery(LikePost.class);
        query.whereEqualTo("channel", ch);
        query.whereGreaterThanOrEqualTo("createdAt", from.getTime());
        query.whereLessThan("createdAt", to.getTime());
        query.include("work");
        query.orderByDescending("createdAt");
        query.setLimit(40);

        CloudApi.findInBackground(query, new FindCallback<LikePost>() {
            @Override
            public void done(List<LikePost> list, LCException e) {
                // A failed query leaves the month neither loaded nor pending, so it can be asked
                // for again, and meanwhile paging is pushed back toward this day.
                pendingMonths.remove(key);
                if (e != null) {
                    retreatEarliestDay(day);
                    return;
                }
                loadedMonths.add(key);
                if (list != null && !list.isEmpty()) {
                    cachePosts(list);
                }
                dispatchUpdate(false);
            }
        });
    }

    private static String monthKey(CalendarDay day) {
        return day.year + "-" + day.month;
    }

    private boolean coversDay(CalendarDay day) {
        // latestLoadedDay yields the smallest, oldest cached day, so this is true once paging has
        // reached back to day or past it; an empty cache covers nothing.
        CalendarDay latest = latestLoadedDay();
        return latest != null && latest.compareTo(day) <= 0;
    }

    private CalendarDay latestLoadedDay() {
        CalendarDay latest = null;
        for (CalendarDay candidate : postsByDay.keySet()) {
            if (latest == null || candidate.compareTo(latest) < 0) {
                latest = candidate;
            }
        }
        return latest;
    }

    private void retreatEarliestDay(CalendarDay day) {
        // Only ever moves earliestDay further back. Clearing loadFailed lets loadIfNeeded retry
        // paging after an earlier page error.
        if (earliestDay == null || day.compareTo(earliestDay) < 0) {
            earliestDay = day;
        }
        loadFailed = false;
        loadIfNeeded();
        dispatchUpdate(false);
    }

    private void loadNextPage(boolean includeSnapshot) {
        // Each call fetches one page; a run of pages comes from loadIfNeeded calling back in after
        // each success.
        if (loading || reachedEnd || currentPage >= 200) {
            return;
        }
        loading = true;
        if (includeSnapshot) {
            notifyStoreUpdated();
        }

        final int nextPage = currentPage + 1;
        // Captured so a reply arriving after reset is dropped without touching the new state.
        final int requestGeneration = generation;
        Map<String, Object> params = new HashMap<>();
        params.put("channelId", "56ebd926f3609a00545a5a73");
        params.put("page", nextPage);
        params.put("perPage", pageSize);
        CloudApi.callFunction("getChannelPosts2", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, LCException e) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                if (e != null) {
                    loadFailed = true;
                    dispatchUpdate(false);
                    return;
                }
                // An empty page marks the end; the widget refresh is allowed only when it was the
                // first page.
                if (posts == null || posts.isEmpty()) {
                    reachedEnd = true;
                    dispatchUpdate(nextPage == 1);
                    return;
                }

                cachePosts(posts);
                currentPage = nextPage;
                // A short page, e.g. 12 posts against a pageSize of 30, is taken as the last one.
                if (posts.size() < pageSize) {
                    reachedEnd = true;
                }
                dispatchUpdate(nextPage == 1);
                // Keeps paging while earliestDay is still older than everything cached.
                loadIfNeeded();
            }
        });
    }

    /**
     * Re-fetches only page 1 and merges it, so a newly published post reaches the cache without
     * discarding deeper pages.
     */
    private void loadLatest(boolean includeSnapshot) {
        if (loading) {
            return;
        }
        loading = true;
        lastRefreshTime = System.currentTimeMillis();
        final int requestGeneration = generation;
        if (includeSnapshot) {
            notifyStoreUpdated();
        }

        Map<String, Object> params = new HashMap<>();
        params.put("channelId", "56ebd926f3609a00545a5a73");
        params.put("page", 1);
        params.put("perPage", pageSize);
        CloudApi.callFunction("getChannelPosts2", params, new FunctionCallback<List<LikePost>>() {
            @Override
            public void done(List<LikePost> posts, LCException e) {
                if (requestGeneration != generation) {
                    return;
                }
                loading = false;
                // Unlike loadNextPage this does not set loadFailed, so a failed refresh does not
                // block later paging.
                if (e != null) {
                    notifyStoreUpdated();
                    return;
                }
                if (posts != null && !posts.isEmpty()) {
                    cachePosts(posts);
                    // Counts page 1 as done only when nothing was paged yet, so later paging
                    // continues from page 2 instead of repeating page 1.
                    if (currentPage == 0) {
                        currentPage = 1;
                    }
                }
                notifyStoreUpdated();
                loadIfNeeded();
            }
        });
    }

    private void loadIfNeeded() {
        // Pages further back only when a failed month query asked for a day older than the cache;
        // stops at the end, after a page error or at the 200-page cap.
        if (loading || reachedEnd || loadFailed) {
            return;
        }
        if (earliestDay != null && currentPage < 200 && !coversDay(earliestDay)) {
            loadNextPage(false);
        }
    }

    private void cachePosts(List<LikePost> posts) {
        // 不缓存晚于今天的日期；同一天保留创建时间最新的帖子。
        CalendarDay today = CalendarDay.today();
        for (LikePost post : posts) {
            if (post == null || post.getCreatedAt() == null) {
                continue;
            }
            CalendarDay day = CalendarDay.fromMillis(post.getCreatedAt().getTime());
            if (day.isAfter(today)) {
                continue;
            }
            LikePost existing = postsByDay.get(day);
            // For example, posts on one day at 09:00 and 10:00 leave only the 10:00 one, whichever
            // arrives first; a cached post without createdAt is always replaced.
            if (existing == null || existing.getCreatedAt() == null || post.getCreatedAt().after(existing.getCreatedAt())) {
                postsByDay.put(day, post);
            }
        }
    }

    private void notifyStoreUpdated() {
        dispatchUpdate(true);
    }

    /**
     * Listeners always hear of the change; the widget refresh is optional and any Throwable it
     * raises is swallowed so a load callback cannot fail on it. The copy-on-write list lets a
     * listener add or remove listeners while being notified.
     */
    private void dispatchUpdate(boolean allowWidgetRefresh) {
        for (StoreListener listener : listeners) {
            listener.onStoreUpdated();
        }
        if (allowWidgetRefresh) {
            try {
                XichuangzhuApplication app = XichuangzhuApplication.getInstance();
                if (app != null) {
                    StyleWidgetDesktopRefresh.refreshCalendarWidgets(app);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    public DayLookup lookupDay(CalendarDay day) {
        DayLookup state = new DayLookup();
        state.day = day;
        if (day == null) {
            state.emptyReason = EmptyReason.EMPTY_DAY;
            return state;
        }
        // 首次加载中且尚无数据时显示加载态。
        if (loading && postsByDay.isEmpty()) {
            state.emptyReason = EmptyReason.LOADING;
            return state;
        }
        // A cached post wins over every other state, even while a load is running.
        LikePost post = postsByDay.get(day);
        if (post != null) {
            state.post = post;
            state.resolvedDay = day;
            state.usedPreviousDay = false;
            state.emptyReason = EmptyReason.NONE;
            return state;
        }

        CalendarDay today = CalendarDay.today();
        // An uncached day whose data may still arrive shows loading rather than empty.
        if (isDayPending(day)) {
            state.emptyReason = EmptyReason.LOADING;
            return state;
        }

        if (day.equals(today)) {
            // 今天未到 9 点时回退显示前一天的内容。
            Calendar now = Calendar.getInstance();
            if (now.get(Calendar.HOUR_OF_DAY) < PUBLISH_HOUR) {
                CalendarDay previousDay = today.previous();
                LikePost previous = postsByDay.get(previousDay);
                if (previous != null) {
                    state.post = previous;
                    state.resolvedDay = previousDay;
                    state.usedPreviousDay = true;
                    state.emptyReason = EmptyReason.NONE;
                    return state;
                }
                state.emptyReason = EmptyReason.PENDING_BEFORE_PUBLISH;
                return state;
            }
            // From PUBLISH_HOUR on, a missing post for today is reported as delayed.
            state.emptyReason = EmptyReason.DELAYED_AFTER_PUBLISH;
            return state;
        }

        // Any other settled past day simply has no post.
        state.emptyReason = EmptyReason.EMPTY_DAY;
        return state;
    }

    /** 该日期仍待加载：位于最早所需日期之后、已加载的最早日期之前，且尚未拿到响应。 */
    private boolean isDayPending(CalendarDay day) {
        if (day == null || postsByDay.containsKey(day)) {
            return false;
        }
        // 该月已拿到过响应（即便无数据）→ 已定局，不显示加载。
        if (loadedMonths.contains(monthKey(day))) {
            return false;
        }
        // 该月的按月查询正在进行 → pending。
        if (pendingMonths.contains(monthKey(day))) {
            return true;
        }
        // Beyond the month checks, a day counts as pending only inside an active paging run toward
        // earliestDay; e.g. with earliestDay on the 1st and the oldest cached day on the 10th, the
        // 5th is pending while a missing 12th is not.
        if (earliestDay == null
                || day.compareTo(earliestDay) < 0
                || reachedEnd || loadFailed
                || currentPage >= 200) {
            return false;
        }
        CalendarDay latest = latestLoadedDay();
        // With an empty cache the day is pending only while a page request is out.
        if (latest == null) {
            return loading;
        }
        return day.compareTo(latest) < 0;
    }

    public TodayState getToday() {
        DayLookup lookup = lookupDay(CalendarDay.today());
        TodayState state = new TodayState();
        state.day = lookup.day;
        state.resolvedDay = lookup.resolvedDay;
        state.post = lookup.post;
        state.usingPreviousDay = lookup.usedPreviousDay;

        // Yesterday's post standing in for today still fills the quote but reports
        // PENDING_BEFORE_PUBLISH; any empty reason other than LOADING and PENDING_BEFORE_PUBLISH
        // becomes DELAYED_AFTER_PUBLISH.
        if (lookup.post != null) {
            fillToday(state, lookup.post);
            state.availability = lookup.usedPreviousDay
                    ? TodayAvailability.PENDING_BEFORE_PUBLISH
                    : TodayAvailability.PUBLISHED;
            return state;
        }

        if (lookup.emptyReason == EmptyReason.LOADING) {
            state.availability = TodayAvailability.LOADING;
            return state;
        }

        if (lookup.emptyReason == EmptyReason.PENDING_BEFORE_PUBLISH) {
            state.availability = TodayAvailability.PENDING_BEFORE_PUBLISH;
            return state;
        }

        state.availability = TodayAvailability.DELAYED_AFTER_PUBLISH;
        return state;
    }

    private void fillToday(TodayState state, LikePost post) {
        state.quote = quoteOf(post);
        state.attribution = attributionOf(post);
    }

    /**
     * Prefers the post's own quote, trimmed and with newlines turned to spaces; otherwise the
     * first line of the trimmed work content, e.g. "A\nB" gives "A"; otherwise an empty string.
     */
    public static String quoteOf(LikePost post) {
        if (post == null) {
            return "";
        }
        String quote = post.getQuote();
        if (!TextUtils.isEmpty(quote)) {
            return quote.trim().replace('\n', ' ');
        }
        Works works = post.getWorks();
        if (works != null && !TextUtils.isEmpty(works.getContent())) {
            String base = works.getContent().trim();
            int firstLine = base.indexOf('\n');
            return firstLine > 0 ? base.substring(0, firstLine) : base;
        }
        return "";
    }

    /**
     * Joins dynasty and author as dynasty, space, middle dot, space, author when both are
     * non-empty, else whichever is present; unlike authorOf and dynastyOf it does not trim them.
     */
    public static String attributionOf(LikePost post) {
        if (post == null || post.getWorks() == null) {
            return "";
        }
        Works works = post.getWorks();
        String dynasty = works.getDynasty();
        String author = works.getAuthor();
        if (!TextUtils.isEmpty(dynasty) && !TextUtils.isEmpty(author)) {
            return dynasty + " " + '\u00b7' + " " + author;
        }
        if (!TextUtils.isEmpty(author)) {
            return author;
        }
        return TextUtils.isEmpty(dynasty) ? "" : dynasty;
    }

    public static String authorOf(LikePost post) {
        if (post == null || post.getWorks() == null) {
            return "";
        }
        String author = post.getWorks().getAuthor();
        return author == null ? "" : author.trim();
    }

    public static String dynastyOf(LikePost post) {
        if (post == null || post.getWorks() == null) {
            return "";
        }
        String dynasty = post.getWorks().getDynasty();
        return dynasty == null ? "" : dynasty.trim();
    }

    /**
     * A null post gives an empty Review; work and title are both set to the work's title, and only
     * when that title is non-empty.
     */
    public static Review toReview(LikePost post) {
        Review review = new Review();
        if (post == null) {
            return review;
        }
        review.setQuote(quoteOf(post));
        review.setAuthor(authorOf(post));
        review.setDynasty(dynastyOf(post));
        Works works = post.getWorks();
        if (works != null && !TextUtils.isEmpty(works.getTitle())) {
            review.setWork(works.getTitle());
            review.setTitle(works.getTitle());
        }
        return review;
    }
}
