/*
 * App-widget provider for one MIUI widget that renders the LEGACY_P_WHITE poem style through
 * LegacyWidgetMiuiWhiteBinder. onReceive sends the standard or MIUI update action, its own refresh
 * actions and option changes to helpers, each wrapped in XczAppWidgetProviderBase.runAsync.
 * onUpdate records each id in the static appWidgetIds list, which ACTION_REFRESH_ALL replays and
 * onDeleted trims. It also skips any id updated within the last 5000 ms according to
 * lastUpdateTimes. Only ACTION_REFRESH passes forceRefresh=true to WidgetContentLoader.fetchPoem;
 * every other path goes through updateWidget with false.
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
import java.util.concurrent.CopyOnWriteArrayList;

public class XCZAppWidgetMiui4 extends AppWidgetProvider {
    private static final String TAG = "XCZAppWidget4";
    public static final String ACTION_REFRESH = "com.valdafen.miui.refresh";
    public static final String ACTION_REFRESH_ALL = "com.valdafen.miui.refresh.all4";
    /**
     * Ids seen by onUpdate, held in process memory only; a new process starts empty, so
     * ACTION_REFRESH_ALL does nothing until onUpdate has run again.
     */
    private static final List<Integer> appWidgetIds = new CopyOnWriteArrayList<>();
    /**
     * Maps each widget id to the time in ms of its last accepted onUpdate; ids with no entry are
     * treated as never updated.
     */
    public static final Map<Integer, Long> lastUpdateTimes = new ConcurrentHashMap<>();

    private void updateWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId) {
        buildAndUpdateWidget(appWidgetManager, context, appWidgetId, false);
    }

    /**
     * Builds the RemoteViews in one synchronous pass, so fetchPoem returns before updateAppWidget
     * runs. ACTION_REFRESH and this class are passed to the binder; onReceive answers that same
     * action with a forced refresh.
     */
    private void buildAndUpdateWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId, boolean forceRefresh) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        WidgetStyleId styleId = WidgetStyleId.LEGACY_P_WHITE;
        RemoteViews remoteViews = LegacyWidgetMiuiWhiteBinder.buildWorkWidget(
                context,
                appWidgetId,
                WidgetContentLoader.fetchPoem(context, styleId, appWidgetId, forceRefresh),
                styleId,
                ACTION_REFRESH,
                XCZAppWidgetMiui4.class,
                options);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    private void refreshWidget(AppWidgetManager appWidgetManager, Context context, int appWidgetId) {
        updateWidget(appWidgetManager, context, appWidgetId);
    }

    private void dispatchUpdate(Context context, int[] appWidgetIds) {
        // Goes through this provider's own onUpdate, so the 5000 ms throttle and id recording
        // apply to these broadcasts too.
        onUpdate(context.getApplicationContext(), AppWidgetManager.getInstance(context), appWidgetIds);
    }

    /**
     * Bypasses onUpdate, so neither lastUpdateTimes nor appWidgetIds is touched; a missing id
     * extra arrives here as -1 and is passed on unchanged.
     */
    private void forceRefreshWidget(Context context, int appWidgetId) {
        Context appCtx = context.getApplicationContext();
        buildAndUpdateWidget(AppWidgetManager.getInstance(appCtx), appCtx, appWidgetId, true);
    }

    private void dispatchUpdateAll(Context context, int[] appWidgetIds) {
        onUpdate(context.getApplicationContext(), AppWidgetManager.getInstance(context), appWidgetIds);
    }

    private void updateWidgetOptions(Context context, int appWidgetId) {
        Context appCtx = context.getApplicationContext();
        updateWidget(AppWidgetManager.getInstance(appCtx), appCtx, appWidgetId);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        // The lambda captures final copies of the arguments, and it takes the application context
        // rather than the receiver's context.
        final Context appContext = context.getApplicationContext();
        final AppWidgetManager awm = appWidgetManager;
        final int wid = appWidgetId;
        XczAppWidgetProviderBase.runInBackground(() -> refreshWidget(awm, appContext, wid));
    }


    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.i("app===", "onDeleted=====" + appWidgetIds);
        // Removing via Integer.valueOf matters, because list.remove(int) would remove by index
        // instead of by value.
        for (int appId : appWidgetIds) {
            List<Integer> list = XCZAppWidgetMiui4.appWidgetIds;
            if (list.contains(appId)) {
                LogUtils.logTagged("app===", "appIds4 delete=====" + appId);
                list.remove(Integer.valueOf(appId));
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
        if (intent != null) {
            String action = intent.getAction();
            Log.i(TAG, "onReceive action:" + action + ",current:" + System.currentTimeMillis() + ", lastSize:" + lastUpdateTimes.size());
            // Both the standard and the MIUI update actions are expected to carry
            // EXTRA_APPWIDGET_IDS; a broadcast without that extra is ignored.
            if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) || "miui.appwidget.action.APPWIDGET_UPDATE".equals(action)) {
                final int[] ids = intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
                if (ids != null) {
                    XczAppWidgetProviderBase.runAsync(this, context, () -> dispatchUpdate(context, ids));
                }

            } else if (ACTION_REFRESH.equals(action)) {
                final int appId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
                XczAppWidgetProviderBase.runAsync(this, context, () -> forceRefreshWidget(context, appId));
            } else if (ACTION_REFRESH_ALL.equals(action)) {
                // Skipped when no id has been recorded. The list is copied into an array before
                // runAsync, so later changes to the list do not affect this dispatch.
                if (appWidgetIds.size() != 0) {
                    final int[] idsRefresh = WidgetRepository.toIntArray(appWidgetIds);
                    XczAppWidgetProviderBase.runAsync(this, context, () -> dispatchUpdateAll(context, idsRefresh));
                }
            } else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED.equals(action)){
                int appId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    XczAppWidgetProviderBase.runAsync(this, context, () -> updateWidgetOptions(context, appId));
                }
            } else {
                super.onReceive(context, intent);
            }
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
        Log.i("app===", "onRestored=====");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWM, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.i(TAG, "onUpdate widgetId=" + appWidgetId);
            // The synchronized check-then-add stops concurrent onUpdate calls from adding the same
            // id twice; CopyOnWriteArrayList alone does not make contains plus add atomic.
            List<Integer> appIds = XCZAppWidgetMiui4.appWidgetIds;
            synchronized (appIds) {
                if (!appIds.contains(appWidgetId)) {
                    Log.i(TAG, "add appId" + appWidgetId);
                    appIds.add(appWidgetId);
                }
            }
            Map<Integer, Long> map = lastUpdateTimes;
            // An id with no entry starts at 0, so its first update passes the 5000 ms check.
            long lastMills = 0;
            if (map != null && map.get(appWidgetId) != null) {
                lastMills = map.get(appWidgetId);
            }
            Log.i(TAG, "onUpdate lastMills=" + lastMills);
            // Example: an update at t=20000 followed by one at t=23000 gives 3000 < 5000 and is
            // skipped. One at t=26000 gives 6000, passes, and becomes the new reference time.
            if (System.currentTimeMillis() - lastMills < 5000) {
                Log.i(TAG, "update less than 10s , return");
            } else {
                // The time is stored before rendering, so even if updateWidget throws, further
                // updates for this id are refused for 5000 ms.
                map.put(appWidgetId, System.currentTimeMillis());
                Bundle options = appWM.getAppWidgetOptions(appWidgetId);
                // Writes the miuiEditUri option into this id's options bundle and stores it before
                // the widget is rendered.
                options.putString("miuiEditUri","xcz://com.valdafen.widget/WidgetMiuiSettingsActivity?wid=m4");
                appWM.updateAppWidgetOptions(appWidgetId, options);
                updateWidget(appWM, context, appWidgetId);
            }
        }
    }


}
