/*
 * Drives a second quote widget that renders under the LEGACY_Q_1 style with the one-quote layout
 * and fixed chrome, binding no subtitle. onUpdate and the refresh broadcast load a quote through
 * loadReview. The collect broadcast re-renders the review named in the intent in its liked state
 * and reports the like to a cloud function. performUpdate is the only place views reach
 * AppWidgetManager, and it substitutes a bare layout when building throws; onDeleted clears the
 * stored click targets.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import java.util.HashMap;
import java.util.Map;

public class XCZAppWidgetO extends XczAppWidgetProviderBase {

    private static final String TAG = "XCZAppWidgetO";

    /**
     * Refresh and collect actions checked in isCustomAction and onCustomIntent; the refresh action
     * is also set on the settings intent.
     */
    private final String ACTION_REFRESH_O = "com.valdafen.refresho";
    private final String ACTION_COLLECT_O = "com.valdafen.collecto";

    /**
     * Fetches a quote for this widget under the LEGACY_Q_1 style and falls back to the base
     * class's loadWidgetReview with argument 1 when the loader returns null.
     */
    private Review loadReview(Context context, int appWidgetId, boolean refresh) {
        Review r = WidgetContentLoader.fetchQuote(context, WidgetStyleId.LEGACY_Q_1, appWidgetId, refresh);
        return r != null ? r : loadWidgetReview(context, 1);
    }

    private RemoteViews buildViewsWithLoadedReview(Context context, int appWidgetId, boolean refresh) {
        return buildRemoteViews(context, appWidgetId, loadReview(context, appWidgetId, refresh), false);
    }

    private int getLayoutId(Context context) {
        return LegacyWidgetChrome.getOneLayout(context);
    }

    /**
     * A missing reviewId extra reads as 0 and yields null; otherwise the DAO lookup by string id
     * decides the result, which may also be null.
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
     * -1 marks a broadcast without an appWidgetId extra, and such a broadcast is ignored.
     */
    private void performUpdate(Context context, int appWidgetId, Review review, boolean likable, boolean refresh) {
        if (appWidgetId == -1) {
            return;
        }
        RemoteViews views;
        try {
            // Only the liked state renders the review it is given; every other call loads a quote
            // and ignores the review argument. onUpdate's (null, false, false) and refresh's
            // (null, false, true) both load, the latter with refresh on.
            views = likable
                    ? buildRemoteViews(context, appWidgetId, review, true)
                    : buildViewsWithLoadedReview(context, appWidgetId, refresh);
        } catch (RuntimeException ex) {
            // A failed build is replaced by the unstyled layout so the widget still receives
            // views.
            Log.e(TAG, "update failed", ex);
            views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        }
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    /**
     * Called from every build to wire the tap targets on the fresh views.
     */
    private void bindClickIntents(Context context, int appWidgetId, RemoteViews views, Review review) {
        // Only the top and bottom areas get the quote click here.
        WidgetPendingIntents.setQuoteClick(views, context, appWidgetId,
                R.id.layout_top, R.id.layout_bottom);
        Intent clickIntent = ActivityRouter.newMainIntent(context);
        Intent settingIntent = new Intent(context, WidgetSettingActivity.class);
        settingIntent.setAction(ACTION_REFRESH_O);
        settingIntent.putExtra("id", appWidgetId);
        settingIntent.putExtra("style_key", WidgetStyleId.LEGACY_Q_1.getKey());
        // Opens the main screen with settings stacked on top; the request code is computed from
        // the widget id, and FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent.
        PendingIntent clickPending = PendingIntent.getActivities(context, WidgetPendingIntents.activityRequestCode(appWidgetId),
                new Intent[]{clickIntent, settingIntent}, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_go, clickPending);
        views.setOnClickPendingIntent(R.id.txt_quote, clickPending);
        views.setOnClickPendingIntent(R.id.quote_txt, clickPending);

        // An explicit component routes the collect broadcast back to this provider; reviewId falls
        // back to 0, which loadReviewFromIntent reads as no review.
        Intent gotoIntent = new Intent(ACTION_COLLECT_O);
        gotoIntent.putExtra("appWidgetId", appWidgetId);
        gotoIntent.putExtra("reviewId", review == null
                || review.getId() == null ? 0 : review.getId());
        gotoIntent.setComponent(new ComponentName(context, XCZAppWidgetO.class));
        PendingIntent gotoPending = PendingIntent.getBroadcast(context, WidgetPendingIntents.broadcastRequestCode(appWidgetId), gotoIntent,
                ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        views.setOnClickPendingIntent(R.id.layout_collection, gotoPending);

        // Raw resource ids of the views wired to send this widget's refresh broadcast.
        int[] refreshIds = {2131366263, 2131366264};
        WidgetPendingIntents.setRefreshClick(views, context, XCZAppWidgetO.class, appWidgetId, ACTION_REFRESH_O, refreshIds);
    }

    /**
     * Fresh views on each call; the chrome is applied without reading size options, and a null
     * review leaves only chrome and clicks.
     */
    private RemoteViews buildRemoteViews(Context context, int appWidgetId, Review review, boolean likable) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getLayoutId(context));
        ColorTheme theme = WidgetChromeStyler2.getLegacyWeatherQ1(context);
        WidgetChromeStyler2.applyLegacyQ1(context, views, R.id.layout_top, likable);
        if (review != null) {
            WidgetConfig owCfg = LegacyWidgetChrome.getLegacyQ1Config(context);
            float quoteSizeSpO = LegacyWidgetQuoteTypography.getConfiguredQuoteSize(owCfg);
            float subSizeSpO = LegacyWidgetQuoteTypography.getQuoteSize(owCfg);
            int quoteArgbO = LegacyWidgetInk.textColor(theme, owCfg);
            int subArgbO = LegacyWidgetInk.inkColor(theme, owCfg);
            // The subtitle argument is empty, so only the quote carries text, while sizes and
            // colours still come from this style's config and theme.
            LegacyWidgetRemoteText.bindQuote(context, views, owCfg, review.getQuote(),
                    "", quoteSizeSpO, subSizeSpO, quoteArgbO, subArgbO,
                    LegacyWidgetRemoteText.widgetMinWidthPx(context));
            // Null ids become 0 before the selection is saved for this widget id.
            int reviewId = review.getId() == null ? 0 : review.getId();
            int workId = review.getWork_id() == null ? 0 : review.getWork_id();
            WidgetPoetryClickResolver.saveQuoteSelection(context, appWidgetId, workId, reviewId);
        }
        bindClickIntents(context, appWidgetId, views, review);
        return views;
    }

    /**
     * Calls the likeQuote cloud function with quoteLocalId set to the review id and does not wait
     * for it; the callback ignores both the result and the error.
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
    protected boolean isCustomAction(String action) {
        // Lists the two actions this provider handles in onCustomIntent.
        return ACTION_REFRESH_O.equals(action) || ACTION_COLLECT_O.equals(action);
    }

    @Override
    protected void onCustomIntent(Context context, Intent intent) {
        LogUtils.e("appw--o-onReceive--" + intent.getAction());
        // Refresh loads a new quote with refresh=true; collect renders the liked state for the
        // intent's review, then sends the like with the same id, 0 if absent.
        if (ACTION_REFRESH_O.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", -1);
            LogUtils.e("appw--o-appId--" + appWidgetId);
            performUpdate(context, appWidgetId, null, false, true);
        } else if (ACTION_COLLECT_O.equals(intent.getAction())) {
            int appWidgetId = intent.getIntExtra("appWidgetId", -1);
            LogUtils.e("appw--o-appId--" + appWidgetId);
            Review showReview = loadReviewFromIntent(context, intent);
            updateWidget(context, appWidgetId, showReview, true);
            sendLikeRequest(intent.getIntExtra("reviewId", 0));
        }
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
        // After the base update, each id is rendered with a newly loaded quote.
        for (int appWidgetId : appWidgetIds) {
            LogUtils.e("appw--onUpdate=" + appWidgetId);
            updateWidget(context, appWidgetId, null, false);
        }
    }
}
