/*
 * Drives a home-screen quote widget: each update picks a review, renders it into RemoteViews with
 * theme colours, typography and size-aware chrome, then wires its click targets. Updates come from
 * onUpdate, from resizes via notifyOptionsChanged and from two custom broadcasts, refresh and
 * collect, and all of them reach performUpdate. performUpdate falls back to simpler layouts when
 * building throws, so any call with a valid widget id still pushes views. Collect re-renders the
 * named review in its liked state and reports the like to a cloud function. Rendering saves each
 * widget's quote selection, and onDeleted clears the stored click targets.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.ActivityRouter;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetClickTargetStore;
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetPoetryClickResolver;
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetChrome;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetInk;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetQuoteTypography;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetRemoteText;
import com.daltetec.com.xichuangzhu.glance.config.WidgetChromeStyler2;
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfig;
import com.daltetec.com.xichuangzhu.glance.config.WidgetContentLoader;
import com.daltetec.com.xichuangzhu.glance.config.WidgetSizes;
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import java.util.HashMap;
import java.util.Map;

public class XCZAppWidget extends XczAppWidgetProviderBase {

    private static final String TAG = "XCZAppWidget";

    /**
     * Used as the action of the refresh broadcast and of the settings intent; isCustomAction
     * claims it so onCustomIntent handles it.
     */
    public static final String ACTION_REFRESH = "com.valdafen.refresh";
    /**
     * Broadcast action for the like/collect button, carrying appWidgetId and reviewId extras.
     */
    private final String ACTION_COLLECT = "com.valdafen.collect";
    /**
     * Asks the content loader for a quote under the LEGACY_Q style for this widget, passing
     * refresh through; when that yields null it falls back to the base class's loadWidgetReview
     * with argument 1.
     */
    private Review loadReview(Context context, int appWidgetId, boolean refresh) {
        Review r = WidgetContentLoader.fetchQuote(context, WidgetStyleId.LEGACY_Q, appWidgetId, refresh);
        return r != null ? r : loadWidgetReview(context, 1);
    }

    private RemoteViews buildViewsWithLoadedReview(Context context, int appWidgetId, boolean refresh) {
        return buildRemoteViews(context, appWidgetId, loadReview(context, appWidgetId, refresh), false);
    }


    private int getLayoutId(Context context) {
        return LegacyWidgetChrome.getFullLayout(context);
    }

    /**
     * Returns null when the intent has no reviewId extra (default 0); otherwise it looks the
     * review up by its id as a string, and that lookup may also return null.
     */
    private Review loadReviewFromIntent(Context context, Intent intent) {
        int reviewId = intent.getIntExtra("reviewId", 0);
        if (reviewId == 0) {
            return null;
        }
        return new ReviewDao(context).findReviewById(String.valueOf(reviewId));
    }

    private void updateWidget(Context context, int appWidgetId, Review review, boolean likable) {
        performUpdate(context, appWidgetId, review, likable, false);
    }

    /**
     * -1 is the default of the appWidgetId extra, so a broadcast without it is dropped rather than
     * updating an invalid id.
     */
    private void performUpdate(Context context, int appWidgetId, Review review, boolean likable, boolean refresh) {
        if (appWidgetId == -1) {
            return;
        }

        RemoteViews views;
        try {
            // A supplied review, or the liked state, is rendered as given, and a fresh quote is
            // loaded only when neither is present; onUpdate passes (null, false) and so loads,
            // while a resize that passes a stored review keeps showing it.
            if (likable || review != null) {
                views = buildRemoteViews(context, appWidgetId, review, likable);
            } else {
                views = buildViewsWithLoadedReview(context, appWidgetId, refresh);
            }
        } catch (RuntimeException ex) {
            Log.e(TAG, "update failed", ex);
            try {
                views = new RemoteViews(context.getPackageName(), getLayoutId(context));
                WidgetChromeStyler2.applyLegacyQ(context, views, R.id.layout_top, false);
            } catch (RuntimeException fallback) {
                Log.e(TAG, "update fallback failed", fallback);
                views = new RemoteViews(context.getPackageName(), getLayoutId(context));
            }
        }

        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * Runs on every build because each build starts from a new RemoteViews with no click handlers
     * set.
     */
    private void bindClickIntents(Context context, int appWidgetId, RemoteViews views, Review review) {
        WidgetPendingIntents.setQuoteClick(views, context, appWidgetId,
                R.id.layout_top, R.id.layout_bottom, R.id.quote_like, R.id.xicizhu);
        Intent clickIntent = ActivityRouter.newMainIntent(context);
        Intent settingIntent = new Intent(context, WidgetSettingActivity.class);
        settingIntent.setAction(ACTION_REFRESH);
        settingIntent.putExtra("id", appWidgetId);
        settingIntent.putExtra("style_key", WidgetStyleId.LEGACY_Q.getKey());
        // The main screen and the settings screen launch as one stack with settings on top, so
        // backing out of settings lands on the main screen. The request code is computed from the
        // widget id, and FLAG_UPDATE_CURRENT replaces the extras of a matching existing
        // PendingIntent.
        PendingIntent clickPending = PendingIntent.getActivities(context, WidgetPendingIntents.activityRequestCode(appWidgetId),
                new Intent[]{clickIntent, settingIntent}, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_go, clickPending);
        views.setOnClickPendingIntent(R.id.txt_quote, clickPending);
        views.setOnClickPendingIntent(R.id.quote_txt, clickPending);

        // The explicit component makes the broadcast reach this provider. reviewId is 0 when there
        // is no review or it has no id, and loadReviewFromIntent treats 0 as no review.
        Intent gotoIntent = new Intent(ACTION_COLLECT);
        gotoIntent.putExtra("appWidgetId", appWidgetId);
        gotoIntent.putExtra("reviewId", review == null
                || review.getId() == null ? 0 : review.getId());
        gotoIntent.setComponent(new ComponentName(context, XCZAppWidget.class));
        PendingIntent gotoPending = PendingIntent.getBroadcast(context, WidgetPendingIntents.broadcastRequestCode(appWidgetId), gotoIntent,
                ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_collection, gotoPending);

        // Raw resource ids of the views that send this widget's refresh broadcast.
        int[] refreshIds = {2131366263, 2131366264};
        WidgetPendingIntents.setRefreshClick(views, context, XCZAppWidget.class, appWidgetId, ACTION_REFRESH, refreshIds);
    }

    /**
     * Builds fresh views on each call; with a null review only chrome, visibility and click wiring
     * are applied, and no text is bound.
     */
    private RemoteViews buildRemoteViews(Context context, int appWidgetId, Review review, boolean likable) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        ColorTheme theme = WidgetChromeStyler2.getLegacyWeatherQ(context);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetSizes sizes = WidgetSizes.INSTANCE;
        // The minimum width, then the minimum height, from the host's widget options size the
        // chrome to the widget's current size.
        int minWidth = sizes.getMinDimension(options, false);
        int minHeight = sizes.getMinDimension(options, true);
        WidgetChromeStyler2.applyResizedChrome(context, views, R.id.layout_top, likable, minWidth, minHeight);

        // One setting shows or hides the quote_txt and collection views together.
        boolean showActions = LegacyWidgetChrome.isLegacyQEnabled(context);
        views.setViewVisibility(R.id.quote_txt, showActions ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.layout_collection, showActions ? View.VISIBLE : View.GONE);

        if (review != null) {
            // Dynasty, a spaced middle dot, then the author; a null part becomes the text "null"
            // through string concatenation.
            String subtitle = review.getDynasty() + " · " + review.getAuthor();
            WidgetConfig cfg = LegacyWidgetChrome.getLegacyQConfig(context);
            float quoteSizeSp = LegacyWidgetQuoteTypography.getConfiguredQuoteSize(cfg);
            float subtitleSizeSp = LegacyWidgetQuoteTypography.getQuoteSize(cfg);
            int quoteArgb = LegacyWidgetInk.textColor(theme, cfg);
            int subtitleArgb = LegacyWidgetInk.inkColor(theme, cfg);
            LegacyWidgetRemoteText.bindQuote(context, views, cfg, review.getQuote(),
                    subtitle, quoteSizeSp, subtitleSizeSp, quoteArgb, subtitleArgb,
                    LegacyWidgetRemoteText.widgetMinWidthPx(context));
            // Null ids are stored as 0, and the selection is saved under this widget id for the
            // click resolver.
            int reviewId = review.getId() == null ? 0 : review.getId();
            int workId = review.getWork_id() == null ? 0 : review.getWork_id();
            WidgetPoetryClickResolver.saveQuoteSelection(context, appWidgetId, workId, reviewId);
        }
        bindClickIntents(context, appWidgetId, views, review);
        return views;
    }

    /**
     * Calls the likeQuote cloud function with the review id as quoteLocalId and does not wait for
     * it; the callback ignores both the result and the error.
     */
    private void sendLikeRequest(int reviewId) {
        Map<String, Object> map = new HashMap<>();
        map.put("quoteLocalId", reviewId);
        CloudApi.callFunction("likeQuote", map, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
            }
        });
    }

    @Override
    protected void onCustomIntent(Context context, Intent intent) {
        LogUtils.e("appw---onReceive--" + intent.getAction());
        // Refresh passes no review and refresh=true, so performUpdate loads a new quote.
        if (ACTION_REFRESH.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", -1);
            LogUtils.e("appw---appId--" + appWidgetId);
            performUpdate(context, appWidgetId, null, false, true);
        } else if (ACTION_COLLECT.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", -1);
            LogUtils.e("appw---appId--" + appWidgetId);
            // Collect re-renders in the liked state with the review named in the intent; if that
            // is null, only the chrome shows. The like is then sent with the same id, which is 0
            // when the extra is absent.
            Review showReview = loadReviewFromIntent(context, intent);
            updateWidget(context, appWidgetId, showReview, true);
            sendLikeRequest(intent.getIntExtra("reviewId", 0));
        }
    }

    @Override
    protected boolean isCustomAction(String action) {
        return ACTION_REFRESH.equals(action) || ACTION_COLLECT.equals(action);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            WidgetClickTargetStore.clear(context, id);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int appWidgetId : appWidgetIds) {
            LogUtils.e("appw--onUpdate=" + appWidgetId);
            updateWidget(context, appWidgetId, null, false);
        }
    }

    @Override
    protected void notifyOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.notifyOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        WidgetClickTargetStore.Target target = WidgetClickTargetStore.load(context, appWidgetId);
        Review showReview = null;
        if (target.getReviewId() > 0) {
            ReviewDao reviewDao = new ReviewDao(context);
            showReview = reviewDao.findReviewById(String.valueOf(target.getReviewId()));
        }
        updateWidget(context, appWidgetId, showReview, false);
    }

}
