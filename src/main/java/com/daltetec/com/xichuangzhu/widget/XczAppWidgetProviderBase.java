/*
 * Base app-widget provider that moves the broadcasts it recognises onto one shared background
 * thread, and provides loading of a random review based on the user's subscriptions for subclasses
 * to show. onReceive sends custom actions (those accepted by isCustomAction) to onCustomIntent,
 * update broadcasts to onUpdate, and options changes to notifyOptionsChanged. Each of these runs
 * inside runWithGuard, which keeps the broadcast open with goAsync and finishes it exactly once:
 * when the work ends or after a 9-second guard, whichever comes first. Any other action gets the
 * framework's default handling. loadWidgetReview first calls loadSubscriptions, which fills the
 * protected lists that the selected query then reads.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectFileCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 统一处理壳子、Guard、自定义 Intent（子类仅覆写 {@link #onCustomIntent} + {@link #isCustomAction}）。
 */
public class XczAppWidgetProviderBase extends AppWidgetProvider {

    private static final String TAG = "AppWidgetProviderBase";

    /** 单线程池，不主动 shutdown。 */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "xcz-legacy-widget");
        t.setPriority(Thread.NORM_PRIORITY - 1);
        return t;
    });

    /** 超时后强制 finish PendingResult */
    private static final long GUARD_TIMEOUT_MS = 9_000L;

    /**
     * Bound to the main looper, so the guard timer fires even while the worker thread is busy.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Nullable
    private static BroadcastReceiver.PendingResult acquirePendingResult(AppWidgetProvider self) {
        try {
            return self.goAsync();
        } catch (RuntimeException e) {
            Log.w(TAG, "goAsync unavailable", e);
            return null;
        }
    }

    /** 在单线程池中执行任务，异常仅记录日志。 */
    public static void runInBackground(Runnable work) {
        executor.execute(() -> {
            try {
                work.run();
            } catch (Exception e) {
                Log.e(TAG, "widget executor task failed", e);
            }
        });
    }

    /**
     * Lets another provider use the same guarded path as onReceive, with that provider's own
     * goAsync result.
     */
    public static void runAsync(AppWidgetProvider provider, Context context, Runnable work) {
        BroadcastReceiver.PendingResult pendingResult = null;
        try {
            pendingResult = provider.goAsync();
        } catch (RuntimeException e) {
            Log.w(TAG, "goAsync unavailable, run without pending result", e);
        }
        runWithGuard(pendingResult, context, work);
    }

    /**
     * Guard + 后台线程 + 必定 finish。
     */
    private static void runWithGuard(@Nullable BroadcastReceiver.PendingResult pendingResult, Context context,
            Runnable work) {
        final Context appCtx = context.getApplicationContext();
        // With no pending result there is nothing to finish, so the work is only queued, with no
        // timer.
        if (pendingResult == null) {
            executor.execute(() -> {
                try {
                    work.run();
                } catch (Exception e) {
                    Log.e(TAG, "widget async task failed", e);
                }
            });
            return;
        }

        // Shared by the guard and the worker; compareAndSet lets only the first caller finish. For
        // example, if the work takes 12 s, the guard finishes the result at 9 s, and the worker's
        // finally at 12 s finds the flag set and skips.
        final AtomicBoolean finished = new AtomicBoolean(false);
        final Runnable finishOnce = () -> {
            if (finished.compareAndSet(false, true)) {
                try {
                    pendingResult.finish();
                } catch (IllegalStateException ex) {
                    Log.w(TAG, "pending result already finished (system timeout or duplicate)");
                }
            }
        };
        final Runnable guardTimeout = () -> {
            Log.w(TAG, "widget async exceeded guard, finish pending result");
            finishOnce.run();
        };
        // Scheduled before queuing, so the 9 seconds also count time spent waiting behind earlier
        // tasks on the single thread.
        mainHandler.postDelayed(guardTimeout, GUARD_TIMEOUT_MS);

        executor.execute(() -> {
            try {
                work.run();
            } catch (Exception e) {
                Log.e(TAG, "widget async task failed", e);
            } finally {
                // In finally, so the guard is removed and the result finished even when the work
                // throws.
                mainHandler.removeCallbacks(guardTimeout);
                finishOnce.run();
            }
        });
    }

    /**
     * Receives the application context and runs on the background thread.
     */
    protected void onCustomIntent(Context context, Intent intent) {
        // 子类覆写
    }

    /**
     * Returning false by default means the base class treats no action as custom.
     */
    protected boolean isCustomAction(@Nullable String action) {
        return false;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        // Queued on the shared thread with no goAsync, so nothing holds a broadcast open for this
        // path.
        executor.execute(
                () -> updateWidgetOptions(context.getApplicationContext(), appWidgetManager, appWidgetId, newOptions));
    }

    private void updateWidgetOptions(Context appCtx, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        notifyOptionsChanged(appCtx, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();

        // Checked before the standard actions, so a subclass that accepts an update or options
        // action here takes it over.
        if (isCustomAction(action)) {
            runWithGuard(acquirePendingResult(this), context, () -> handleCustomIntent(context, intent));
            return;
        }

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
            // The id array may be missing; updateWidgets then returns without calling onUpdate.
            final int[] appWidgetIds = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            runWithGuard(acquirePendingResult(this), context, () -> updateWidgets(appWidgetIds, context));
            return;
        }

        if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)) {
            // A missing id falls back to INVALID_APPWIDGET_ID, which applyOptions treats as
            // nothing to do.
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            final Bundle options = intent.getBundleExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS);
            runWithGuard(acquirePendingResult(this), context, () -> applyOptions(appWidgetId, context, options));
            return;
        }
        // 壳 Provider 本身不处理 ENABLED/DISABLED 等，直接 super
        super.onReceive(context, intent);
    }

    private void handleCustomIntent(Context context, Intent intent) {
        Context appCtx = context.getApplicationContext();
        onCustomIntent(appCtx, intent);
    }

    private void updateWidgets(@Nullable int[] appWidgetIds, Context context) {
        // Null or empty ids skip onUpdate entirely.
        if (appWidgetIds == null || appWidgetIds.length <= 0) {
            return;
        }
        Context appCtx = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appCtx);
        // onUpdate runs on the worker thread with the application context, not on the main thread.
        onUpdate(appCtx, appWidgetManager, appWidgetIds);
    }

    private void applyOptions(int appWidgetId, Context context, @Nullable Bundle newOptions) {
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            return;
        }
        Context appCtx = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appCtx);
        // Null options are replaced by Bundle.EMPTY before subclasses see them.
        notifyOptionsChanged(appCtx, appWidgetManager, appWidgetId, newOptions != null ? newOptions : Bundle.EMPTY);
    }

    protected Review loadWidgetReview(Context context, long uid) {
        // Must run first: it fills the id and name lists that the branches below read.
        List<QuoteSubscription> dao = loadSubscriptions(context);
        LogUtils.logWithTag(TAG, "getDataFromDb:" + dao);
        ReviewDao reviewDao = new ReviewDao(context);
        List<Review> newData;
        if (dao != null && dao.size() > 0) {
            newData = new ArrayList<>();
            QuoteSubscription quoteSubscription = dao.get(0);
            // The "all" tag takes the same queries as having no saved subscription.
            if ("all".equals(quoteSubscription.getTag())) {
                // Every branch has two queries: uid 1L uses one DAO method, and any other uid uses
                // a variant that takes the uid.
                if (uid == 1L) {
                    newData = reviewDao.randomExcludingAuthor();
                } else {
                    newData = reviewDao.randomReviews(uid);
                }
            } else if (quoteSubscription.isXuanJi() || quoteSubscription.isZhuTi() || quoteSubscription.isKind()) {
                if (uid == 1L) {
                    Review fr = reviewDao.randomFromCollections(collectionIds, kindIds);
                    if (fr != null) {
                        newData.add(fr);
                    }
                } else {
                    List<CollectionQuotes> filterReview = reviewDao.randomCollectionQuotesByFilters(uid, collectionIds,
                            kindIds);
                    if (filterReview != null && filterReview.size() > 0) {
                        for (CollectionQuotes quote : filterReview) {
                            Review nr = reviewDao.findReviewById(quote.getQuote_id());
                            if (nr != null) {
                                newData.add(nr);
                            }
                        }
                    }
                }
            } else if (quoteSubscription.isAuthor()) {
                List<Review> random;
                if (uid == 1L) {
                    random = reviewDao.randomByAuthorIds(authorIds);
                } else {
                    random = reviewDao.randomByAuthors(uid, authorIds);
                }
                if (random != null) {
                    newData.addAll(random);
                }
            } else if (quoteSubscription.isDynasty()) {
                List<Review> random;
                if (uid == 1L) {
                    random = reviewDao.randomByDynasty(dynastyNames);
                } else {
                    random = reviewDao.randomByDynastyLimited(uid, dynastyNames);
                }
                if (random != null) {
                    newData.addAll(random);
                }
            } else if (quoteSubscription.isTiCai()) {
                List<Review> random;
                if (uid == 1L) {
                    random = reviewDao.randomByKind(tiCaiIds);
                } else {
                    random = reviewDao.randomByKindLimited(uid, tiCaiIds);
                }
                if (random != null) {
                    newData.addAll(random);
                }
            }
        } else {
            if (uid == 1L) {
                newData = reviewDao.randomExcludingAuthor();
            } else {
                newData = reviewDao.randomReviews(uid);
            }
        }
        LogUtils.logWithTag(TAG, "newData:" + newData);
        // Only the first review is returned. The result is null when the query gave nothing or the
        // first subscription matched no branch.
        if (newData != null && newData.size() > 0) {
            Review review = newData.get(0);
            LogUtils.e("widget:" + review);
            return review;
        }
        return null;
    }

    protected void notifyOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        // Default behaviour is the framework's; subclasses override this to redraw for new
        // options.
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    protected List<QuoteSubscription> loadSubscriptions(Context context) {
        List<QuoteSubscription> dao = null;
        try {
            // A read failure is printed and leaves the list null, which loadWidgetReview treats as
            // no subscription.
            dao = (List<QuoteSubscription>) ObjectFileCache.readObjectFromFile(context, "QUOTE_SUBSCRIBE_SEL_WID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dao != null && dao.size() > 0) {
            QuoteSubscription quoteSubscription = dao.get(0);
            // The first entry picks one category, and only entries of that category are collected.
            // For example, [collection A, kind B, author C] gives collectionIds [A] and kindIds
            // [B], and C is ignored.
            if (quoteSubscription.isXuanJi() || quoteSubscription.isZhuTi() || quoteSubscription.isKind()) {
                collectionIds = new ArrayList<>();
                kindIds = new ArrayList<>();
                for (QuoteSubscription sub : dao) {
                    if (sub.isXuanJi() || sub.isZhuTi()) {
                        collectionIds.add(sub.getId());
                    } else if (sub.isKind()) {
                        kindIds.add(sub.getId());
                    }
                }
            } else if (quoteSubscription.isAuthor()) {
                authorIds = new ArrayList<>();
                authorNames = new ArrayList<>();
                for (QuoteSubscription sub : dao) {
                    if (sub.isAuthor()) {
                        authorIds.add(sub.getId());
                        authorNames.add(sub.getName());
                    }
                }
            } else if (quoteSubscription.isDynasty()) {
                dynastyNames = new ArrayList<>();
                for (QuoteSubscription sub : dao) {
                    if (sub.isDynasty()) {
                        dynastyNames.add(sub.getName());
                    }
                }
            } else if (quoteSubscription.isTiCai()) {
                tiCaiIds = new ArrayList<>();
                for (QuoteSubscription sub : dao) {
                    if (sub.isTiCai()) {
                        tiCaiIds.add(sub.getId());
                    }
                }
            }
        }
        return dao;
    }

    /**
     * Filled per instance by loadSubscriptions; a category that is not rebuilt keeps the lists
     * from an earlier call.
     */
    protected List<String> collectionIds;
    protected List<String> kindIds;

    protected List<String> authorNames;
    protected List<String> authorIds;
    protected List<String> dynastyNames;
    protected List<String> tiCaiIds;
}
