/*
 * Fetches membership ads from the cloud for each placement (popup, the "me" banner and the work
 * page), caches them in memory and decides when the popup dialog may appear. Each fetch checks the
 * current user, the cache and a 24-hour cooldown before calling getMembershipAd or
 * getMembershipAdsForWork. Every result reaches callers through dispatch on the main thread.
 * Concurrent popup or me requests share one network call: later callers queue as waiters and are
 * all answered when it finishes. A logged-out user, or one that shouldSkipAds accepts, wipes the
 * popup and me caches, resets their cooldowns and closes any open popup.
 */
package com.daltetec.com.xichuangzhu.membership;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Membership ad fetch, cache, and premium popup dispatch.
 */
public final class MembershipAdManager {

    /**
     * Values sent as the position parameter of getMembershipAd.
     */
    public static final int POSITION_POPUP = 0;
    public static final int POSITION_ME = 1;

    /**
     * 24 hours, used both as the dismissal cooldown and as the work-page cache lifetime.
     */
    private static final long AD_COOLDOWN_MS = 24L * 60 * 60 * 1000;
    private static final MembershipAdManager INSTANCE = new MembershipAdManager();

    /**
     * Callbacks that arrived while a request was already in flight; guarded by this.
     */
    private final List<Callback<List<MembershipAdItem>>> meWaiters = new ArrayList<>();
    private final List<Callback<MembershipAdItem>> popupWaiters = new ArrayList<>();

    private CachedAds cachedMeAds;
    private CachedAds cachedWorkAds;
    private CachedAds cachedPopupAd;

    /**
     * These flags are read and written only inside synchronized blocks, so two callers cannot both
     * start a request.
     */
    private boolean meRequestInFlight;
    private boolean popupRequestInFlight;
    /**
     * Zero means no cooldown is active; see isWithinDismissCooldown.
     */
    private long meBannerDismissedAtMs;
    /**
     * Set when the user closes the popup, not when it is shown, so a popup closed by
     * dismissPopupWithoutCooldown starts no cooldown.
     */
    private long lastPopupPresentedAtMs;
    /**
     * Weak references, so a finished activity and its dialog can be collected while still recorded
     * here.
     */
    private WeakReference<Activity> popupHostActivity;
    private WeakReference<MembershipAdPopupDialog> currentPopup;

    private MembershipAdManager() {
    }

    public static MembershipAdManager get() {
        return INSTANCE;
    }

    public void showPopupIfNeeded(Activity activity) {
        if (!canHostPopup(activity)) {
            return;
        }
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            clearPopupAndMeCache();
            return;
        }
        if (shouldSkipAds(user)) {
            clearPopupAndMeCache();
            return;
        }
        if (isPopupShowing()) {
            return;
        }
        if (isWithinDismissCooldown(lastPopupPresentedAtMs)) {
            return;
        }

        // A cached popup item is shown at once, with no network call.
        MembershipAdItem cachedPopup = cachedPopupItem();
        if (cachedPopup != null) {
            presentPopup(activity, cachedPopup);
            return;
        }

        // Only a weak reference is captured, so the pending request does not keep the activity
        // alive.
        WeakReference<Activity> weakActivity = new WeakReference<>(activity);
        fetchPopupIfNeeded(item -> {
            Activity host = weakActivity.get();
            // The user, the activity and the popup state may all have changed while the request
            // ran, so every precondition is checked again before presenting.
            if (!canHostPopup(host) || item == null) {
                return;
            }
            if (LCUser.getCurrentUser() == null || shouldSkipAds(LCUser.getCurrentUser())) {
                return;
            }
            if (isPopupShowing() || isWithinDismissCooldown(lastPopupPresentedAtMs)) {
                return;
            }
            presentPopup(host, item);
        });
    }

    private void fetchPopupIfNeeded(Callback<MembershipAdItem> callback) {
        MembershipAdItem cached = cachedPopupItem();
        if (cached != null) {
            dispatch(callback, cached);
            return;
        }
        if (isWithinDismissCooldown(lastPopupPresentedAtMs)) {
            dispatch(callback, null);
            return;
        }

        // Only the first caller sends the request; later callers are parked in popupWaiters and
        // answered by finishPopupFetch.
        synchronized (this) {
            if (popupRequestInFlight) {
                popupWaiters.add(callback);
                return;
            }
            popupRequestInFlight = true;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("position", POSITION_POPUP);
        params.put("platform", "android");

        CloudApi.callFunction("getMembershipAd", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object data, LCException e) {
                // On failure the cache is left as it is, unless the user logged out or no longer
                // sees ads, in which case everything is cleared; every waiter still receives null.
                if (e != null || LCUser.getCurrentUser() == null || shouldSkipAds(LCUser.getCurrentUser())) {
                    if (LCUser.getCurrentUser() == null || shouldSkipAds(LCUser.getCurrentUser())) {
                        clearPopupAndMeCache();
                    }
                    finishPopupFetch(callback, null);
                    return;
                }
                List<MembershipAdItem> items = filterPicItems(parseAdItems(data));
                // Only the first valid item is ever shown as a popup, but the whole list is
                // cached.
                MembershipAdItem first = items.isEmpty() ? null : items.get(0);
                if (first != null) {
                    cachedPopupAd = new CachedAds(items, System.currentTimeMillis());
                } else {
                    // An empty result leaves no cache, so the next call makes a fresh request.
                    cachedPopupAd = null;
                }
                finishPopupFetch(callback, first);
            }
        });
    }

    public void dismissPopupForActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // The popup is closed when it belongs to this activity or when its host is unknown, for
        // example never recorded or already collected. A popup owned by another activity is left
        // open.
        Activity host = popupHostActivity == null ? null : popupHostActivity.get();
        if (host != null && host != activity) {
            return;
        }
        dismissPopupWithoutCooldown();
    }

    public void clearCache() {
        clearPopupAndMeCache();
        // Also drops the work-page cache, which clearPopupAndMeCache keeps.
        cachedWorkAds = null;
    }

    /**
     * Always answers with a list, which is empty when ads are skipped, the banner was dismissed or
     * the request fails.
     */
    public void fetchMeAdIfNeeded(Callback<List<MembershipAdItem>> callback) {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            clearPopupAndMeCache();
            dispatch(callback, new ArrayList<>());
            return;
        }
        if (shouldSkipAds(user)) {
            clearPopupAndMeCache();
            dispatch(callback, new ArrayList<>());
            return;
        }
        // Any stored result is served, even an empty list, with no expiry. It is replaced only
        // after clearMeCache, markMeBannerDismissed or clearPopupAndMeCache. A copy is handed out
        // so callers cannot change the cache.
        if (cachedMeAds != null) {
            dispatch(callback, new ArrayList<>(cachedMeAds.items));
            return;
        }
        if (isWithinDismissCooldown(meBannerDismissedAtMs)) {
            dispatch(callback, new ArrayList<>());
            return;
        }

        synchronized (this) {
            if (meRequestInFlight) {
                meWaiters.add(callback);
                return;
            }
            meRequestInFlight = true;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("position", POSITION_ME);
        params.put("platform", "android");

        CloudApi.callFunction("getMembershipAd", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object data, LCException e) {
                if (e != null || LCUser.getCurrentUser() == null || shouldSkipAds(LCUser.getCurrentUser())) {
                    if (LCUser.getCurrentUser() == null || shouldSkipAds(LCUser.getCurrentUser())) {
                        clearPopupAndMeCache();
                    }
                    finishMeFetch(callback, new ArrayList<>());
                    return;
                }
                List<MembershipAdItem> items = filterPicItems(parseAdItems(data));
                // Unlike the popup, an empty result is cached too, so later calls return it
                // without a new request.
                cachedMeAds = new CachedAds(items, System.currentTimeMillis());
                finishMeFetch(callback, items);
            }
        });
    }

    public void fetchWorkPageAds(Callback<List<MembershipAdItem>> callback) {
        LCUser user = LCUser.getCurrentUser();
        // Membership here is judged by CommonUtils2.isMember rather than by shouldSkipAds.
        if (CommonUtils2.isMember(user)) {
            cachedWorkAds = null;
            dispatch(callback, new ArrayList<>());
            return;
        }
        // The cache is served only while it is non-empty and less than 24 hours old; ads cached 25
        // hours ago trigger a new request. There is no in-flight guard here, so overlapping calls
        // each send a request.
        CachedAds ads = validWorkCache();
        if (ads != null && !ads.items.isEmpty()
                && System.currentTimeMillis() - ads.cachedAtMs < AD_COOLDOWN_MS) {
            dispatch(callback, ads.items);
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("platform", "android");
        CloudApi.callFunction("getMembershipAdsForWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object data, LCException e) {
                // Data is parsed whatever e holds; an empty parse clears the cache, so the next
                // call asks again.
                List<MembershipAdItem> items = filterPicItems(parseAdItems(data));
                if (!items.isEmpty()) {
                    cachedWorkAds = new CachedAds(items, System.currentTimeMillis());
                } else {
                    cachedWorkAds = null;
                }
                dispatch(callback, items);
            }
        });
    }

    /**
     * True only for a user who sees ads, who has at least one cached me ad and who has not
     * dismissed the banner in the last 24 hours.
     */
    public boolean shouldShowMeBanner() {
        LCUser user = LCUser.getCurrentUser();
        if (user == null) {
            return false;
        }
        if (shouldSkipAds(user)) {
            return false;
        }
        CachedAds ads = validMeCache();
        if (ads == null || ads.items.isEmpty()) {
            return false;
        }
        return !isWithinDismissCooldown(meBannerDismissedAtMs);
    }

    public List<MembershipAdItem> cachedMeAds() {
        CachedAds ads = validMeCache();
        if (ads == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(ads.items);
    }

    public List<MembershipAdItem> cachedWorkAds() {
        CachedAds ads = validWorkCache();
        if (ads == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(ads.items);
    }

    /**
     * Starts the 24-hour cooldown and drops the cache, so fetchMeAdIfNeeded answers empty until
     * the cooldown ends.
     */
    public void markMeBannerDismissed() {
        meBannerDismissedAtMs = System.currentTimeMillis();
        cachedMeAds = null;
    }

    public void clearMeCache() {
        cachedMeAds = null;
    }

    /**
     * Ads are skipped for no user, for premiumLifetimeMembership alone, or for lifetimeMembership
     * and premiumMembership together. lifetimeMembership alone still sees ads.
     */
    public boolean shouldSkipAds(LCUser user) {
        if (user == null) {
            return true;
        }
        if (user.getBoolean("premiumLifetimeMembership")) {
            return true;
        }
        return user.getBoolean("lifetimeMembership") && user.getBoolean("premiumMembership");
    }

    private boolean canHostPopup(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed()
                && AppUtils.isActivityAlive(activity);
    }

    private boolean isPopupShowing() {
        MembershipAdPopupDialog dialog = currentPopup == null ? null : currentPopup.get();
        return dialog != null && dialog.isShowing();
    }

    /**
     * With the 24-hour window, a timestamp 23 hours old is within the cooldown and one 25 hours
     * old is not.
     */
    private static boolean isWithinDismissCooldown(long timestampMs) {
        if (timestampMs <= 0) {
            return false;
        }
        return System.currentTimeMillis() - timestampMs < AD_COOLDOWN_MS;
    }

    private MembershipAdItem cachedPopupItem() {
        if (cachedPopupAd == null || cachedPopupAd.items.isEmpty()) {
            return null;
        }
        return cachedPopupAd.items.get(0);
    }

    /**
     * A stored empty list counts as no cache.
     */
    private CachedAds validMeCache() {
        return cachedMeAds == null || cachedMeAds.items.isEmpty() ? null : cachedMeAds;
    }

    private CachedAds validWorkCache() {
        return cachedWorkAds == null || cachedWorkAds.items.isEmpty() ? null : cachedWorkAds;
    }

    private void presentPopup(Activity activity, MembershipAdItem item) {
        if (!canHostPopup(activity) || item == null || isPopupShowing()) {
            return;
        }
        MembershipAdPopupDialog dialog = new MembershipAdPopupDialog(activity, item);
        // Only a close by the user starts the popup cooldown and drops the cached popup, so after
        // 24 hours showPopupIfNeeded fetches afresh.
        dialog.setOnUserCloseListener(() -> {
            lastPopupPresentedAtMs = System.currentTimeMillis();
            cachedPopupAd = null;
            currentPopup = null;
            popupHostActivity = null;
        });
        currentPopup = new WeakReference<>(dialog);
        popupHostActivity = new WeakReference<>(activity);
        dialog.show();
        // If show did not take effect, the references are cleared so dismissPopupForActivity finds
        // nothing to close.
        if (!dialog.isShowing()) {
            currentPopup = null;
            popupHostActivity = null;
        }
    }

    private void clearPopupAndMeCache() {
        cachedPopupAd = null;
        cachedMeAds = null;
        // Resetting the timestamps lifts both cooldowns, so a user who signs in again is not held
        // to the earlier cooldown.
        lastPopupPresentedAtMs = 0;
        meBannerDismissedAtMs = 0;
        dismissPopupWithoutCooldown();
    }

    private void dismissPopupWithoutCooldown() {
        // Calls from other threads, such as a cloud callback, are re-posted so the dialog is
        // dismissed only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::dismissPopupWithoutCooldown);
            return;
        }
        MembershipAdPopupDialog dialog = currentPopup == null ? null : currentPopup.get();
        // References are cleared before dismissing, so nothing here still points at the closing
        // dialog.
        currentPopup = null;
        popupHostActivity = null;
        if (dialog != null) {
            dialog.dismissWithoutCooldown();
        }
    }

    private void finishPopupFetch(Callback<MembershipAdItem> callback, MembershipAdItem item) {
        List<Callback<MembershipAdItem>> waiters;
        // The waiter list is swapped out under the lock and the callbacks run after the lock is
        // released. A caller arriving now starts a new request instead of waiting on the finished
        // one.
        synchronized (this) {
            popupRequestInFlight = false;
            waiters = new ArrayList<>(popupWaiters);
            popupWaiters.clear();
        }
        dispatch(callback, item);
        for (Callback<MembershipAdItem> waiter : waiters) {
            dispatch(waiter, item);
        }
    }

    private void finishMeFetch(Callback<List<MembershipAdItem>> callback, List<MembershipAdItem> items) {
        List<Callback<List<MembershipAdItem>>> waiters;
        synchronized (this) {
            meRequestInFlight = false;
            waiters = new ArrayList<>(meWaiters);
            meWaiters.clear();
        }
        dispatch(callback, items);
        for (Callback<List<MembershipAdItem>> waiter : waiters) {
            dispatch(waiter, items);
        }
    }

    /**
     * Every result is delivered by posting to the main looper, so even a cached value arrives
     * after the calling method has returned.
     */
    private static <T> void dispatch(Callback<T> callback, T value) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(value);
            }
        });
    }

    /**
     * Accepts either a list of ad maps or a single ad map. Entries that are not maps, or that fail
     * MembershipAdItem.fromMap, are dropped, and the result is never null.
     */
    private static List<MembershipAdItem> parseAdItems(Object data) {
        List<MembershipAdItem> items = new ArrayList<>();
        if (data instanceof List) {
            for (Object obj : (List) data) {
                if (obj instanceof Map) {
                    MembershipAdItem item = MembershipAdItem.fromMap((Map) obj);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
            if (!items.isEmpty()) {
                return items;
            }
        }
        if (data instanceof Map) {
            MembershipAdItem item = MembershipAdItem.fromMap((Map) data);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Returns a new list that keeps only non-null items with a non-empty pic.
     */
    private static List<MembershipAdItem> filterPicItems(List<MembershipAdItem> items) {
        List<MembershipAdItem> result = new ArrayList<>();
        for (MembershipAdItem item : items) {
            if (item != null && item.pic != null && !item.pic.isEmpty()) {
                result.add(item);
            }
        }
        return result;
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    /**
     * One fetch result with the time it was stored; only the work-page path reads cachedAtMs.
     */
    private static final class CachedAds {
        final List<MembershipAdItem> items;
        final long cachedAtMs;

        CachedAds(List<MembershipAdItem> items, long cachedAtMs) {
            this.items = items;
            this.cachedAtMs = cachedAtMs;
        }
    }
}
