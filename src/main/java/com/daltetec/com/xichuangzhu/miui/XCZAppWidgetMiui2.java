/*
 * Home-screen widget provider that renders a quote in a white legacy style, built by
 * LegacyWidgetMiuiWhiteBinder from content fetched by WidgetContentLoader. onReceive handles
 * system update intents, a per-widget refresh action, a refresh-all action and option changes, and
 * hands each to background work through XczAppWidgetProviderBase. onUpdate records each id in
 * activeAppIds and allows at most one render per id every 5 seconds through lastUpdateMillis.
 * Before rendering, it writes an edit-page URI into the widget options. A forced refresh skips
 * both onUpdate and the throttle.
 */
package com.daltetec.com.xichuangzhu.miui;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetMiuiWhiteBinder;
import com.daltetec.com.xichuangzhu.glance.config.WidgetContentLoader;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.widget.XczAppWidgetProviderBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * implementation of App Widget functionality.
 */
public class XCZAppWidgetMiui2 extends AppWidgetProvider {
    private static final String TAG = "XCZAppWidget2";

    /**
     * Widget id to the time in ms its last throttled render started; public so the settings screen
     * can clear it, and concurrent because background tasks write it.
     */
    public static final Map<Integer, Long> lastUpdateMillis = new ConcurrentHashMap<>();
    public static final String ACTION_REFRESH = "com.valdafen.miui.refresh";
    public static final String ACTION_REFRESH_ALL2 = "com.valdafen.miui.refresh.all2";
    private static final String ACTION_UPDATE_OPTIONS = "android.appwidget.action.APPWIDGET_UPDATE_OPTIONS";
    /**
     * Ids seen by onUpdate since this process started, removed on delete; all access synchronizes
     * on the list itself, and refresh-all sends to exactly these ids.
     */
    private static final List<Integer> activeAppIds = new ArrayList<>();

    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        renderWidget(context, appWidgetManager, widgetId, false);
    }

    /**
     * Fetches a quote (a fresh one when forceRefresh is true), builds the views with the refresh
     * action and this class, then pushes them for the one id.
     */
    private void renderWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, boolean forceRefresh) {
        Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
        WidgetStyleId styleId = WidgetStyleId.LEGACY_Q_WHITE;
        RemoteViews views = LegacyWidgetMiuiWhiteBinder.buildReviewWidget(
                context,
                widgetId,
                WidgetContentLoader.fetchQuote(context, styleId, widgetId, forceRefresh),
                styleId,
                ACTION_REFRESH,
                XCZAppWidgetMiui2.class,
                options);
        appWidgetManager.updateAppWidget(widgetId, views);
    }

    private void refreshWidget(Context context, AppWidgetManager appWidgetManager, int widgetId) {
        updateWidget(context, appWidgetManager, widgetId);
    }

    /**
     * Goes through onUpdate, so the 5-second throttle and id tracking apply.
     */
    private void refreshWidgets(Context context, int[] ids) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context.getApplicationContext(), appWidgetManager, ids);
    }

    /**
     * Renders directly with forceRefresh true, bypassing onUpdate, so neither the throttle nor
     * lastUpdateMillis is involved.
     */
    private void forceRefreshWidget(Context context, int widgetId) {
        Context appContext = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        renderWidget(appContext, appWidgetManager, widgetId, true);
    }

    private void refreshAllWidgets(Context context, int[] ids) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        onUpdate(context.getApplicationContext(), appWidgetManager, ids);
    }

    private void refreshWidgetOptions(Context context, int widgetId) {
        Context appContext = context.getApplicationContext();
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
        updateWidget(appContext, appWidgetManager, widgetId);
    }


    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        final Context appContext = context.getApplicationContext();
        // The application context is captured for the background task instead of the callback's
        // context.
        XczAppWidgetProviderBase.runInBackground(() -> refreshWidget(appContext, appWidgetManager, appWidgetId));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        synchronized (activeAppIds) {
            // Removal happens under the list lock, so it cannot race with onUpdate or refresh-all.
            for (Integer wId : appWidgetIds) {
                if (activeAppIds.contains(wId)) {
                    LogUtils.log("app===", "appIds4 delete=====" + wId);
                    activeAppIds.remove(wId);

                }
            }
        }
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
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Log.i(TAG, "onReceive action:" + action + ",current:" + System.currentTimeMillis() + ", lastSize:" + lastUpdateMillis.size());
        // Both update actions take the same path; an intent with no id array does nothing.
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                || "miui.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
            final int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (ids != null) {
                XczAppWidgetProviderBase.runAsync(this, context, () -> refreshWidgets(context, ids));
            }
            return;
        } else if (ACTION_REFRESH.equals(action)) {
            final int id = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            XczAppWidgetProviderBase.runAsync(this, context, () -> forceRefreshWidget(context, id));
            return;
        } else if (ACTION_REFRESH_ALL2.equals(action)) {
            final int[] ids;
            synchronized (activeAppIds) {
                // The ids are copied under the lock, so the background task works on a snapshot;
                // an empty list sends nothing.
                ids = activeAppIds.size() != 0 ? WidgetRepository.toIntArray(activeAppIds) : null;
            }
            if (ids != null) {
                XczAppWidgetProviderBase.runAsync(this, context, () -> refreshAllWidgets(context, ids));
            }
            return;
        } else if (ACTION_UPDATE_OPTIONS.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // An intent without a valid id is ignored.
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                intent.getBundleExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS);
                XczAppWidgetProviderBase.runAsync(this, context, () -> refreshWidgetOptions(context, appWidgetId));
            }
            return;
        }
        // Any other action goes to the base class, which dispatches to onDeleted, onEnabled and
        // the other callbacks.
        super.onReceive(context, intent);

    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {

        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int i = 0; i < appWidgetIds.length; i++) {
            final int appId = appWidgetIds[i];
            Log.i(TAG, "onUpdate widgetId=" + appId);
            synchronized (activeAppIds) {
                if (!activeAppIds.contains(appId)) {
                    Log.i(TAG, "add appId" + appId);
                    activeAppIds.add(appId);
                }
            }
            // With no entry lastRef stays 0, so a widget's first update always passes the check.
            long lastRef = 0;
            if (lastUpdateMillis != null && lastUpdateMillis.get(appId) != null) {
                lastRef = lastUpdateMillis.get(appId);
            }
            Log.i(TAG, "onUpdate lastMills=" + lastRef);
            long curMills = System.currentTimeMillis();
            // Example: last render at 10000 ms and now at 13000 gives 3000 < 5000, so it is
            // skipped; at 15000 it proceeds. The time is stored before rendering, so a failed
            // render still blocks the next 5 seconds.
            if (curMills - lastRef < 5000) {
                Log.i(TAG, "update less than 10s , return");
                continue;
            }
            lastUpdateMillis.put(appId, curMills);

            Bundle options = appWidgetManager.getAppWidgetOptions(appId);
            //设置 MIUI 编辑页入口
            options.putString("miuiEditUri", "xcz://com.valdafen.widget/WidgetMiuiSettingsActivity?wid=m2");
            // The options are written back before rendering, so renderWidget reads the bundle that
            // includes the edit URI.
            appWidgetManager.updateAppWidgetOptions(appId, options);

            updateWidget(context, appWidgetManager, appId);
        }
    }

}
