/*
 * Builds the PendingIntents behind home screen widget taps. Poem and quote taps open
 * ContentWidgetGateActivity with category extras, and refresh taps send a broadcast to the
 * widget's provider. Request codes are derived from the widget and a channel, and each intent
 * carries widget-specific action or data so the system keeps intents for different widgets apart.
 * The set*Click helpers create one PendingIntent and attach it to every given view id.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.glance.catalog.ContentWidgetGateActivity;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public final class WidgetPendingIntents {

    private static final int REQUEST_CODE_BROADCAST = 0;
    private static final int REQUEST_CODE_ACTIVITY = 1;
    private static final int REQUEST_CODE_QUOTE = 2;
    private static final int REQUEST_CODE_GATE = 3;

    private WidgetPendingIntents() {}

    /**
     * The action and the data both embed the category and the widget id. As a result, a poem
     * intent and a quote intent for the same widget differ under Intent.filterEquals, even though
     * both use the activity request code. Without that, FLAG_UPDATE_CURRENT would overwrite one
     * with the other. NEW_TASK is required to start an activity from outside an activity context,
     * and CLEAR_TOP clears any activities above an existing gate instance.
     */
    private static Intent buildLegacyIntent(Context context, int widgetId, String category) {
        Intent intent = new Intent(context, ContentWidgetGateActivity.class);
        intent.setAction("xcz.widget.legacy." + category + "." + widgetId);
        intent.setData(Uri.parse("xcz://widget/content/" + widgetId + "?c=" + category));
        intent.putExtra("xcz_content_category", category);
        intent.putExtra("xcz_content_widget_id", widgetId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void setPoemClick(RemoteViews views, Context context, int widgetId,
                                    int workId, int... viewIds) {
        PendingIntent pendingIntent = getPoemPendingIntent(context, widgetId, workId);
        for (int viewId : viewIds) {
            views.setOnClickPendingIntent(viewId, pendingIntent);
        }
    }

    public static void setQuoteClick(RemoteViews views, Context context, int widgetId, int... viewIds) {
        PendingIntent pendingIntent = getQuotePendingIntent(context, widgetId);
        for (int viewId : viewIds) {
            views.setOnClickPendingIntent(viewId, pendingIntent);
        }
    }

    public static void setRefreshClick(RemoteViews views, Context context,
                                       Class<?> widgetProviderClass,
                                       int widgetId, String action, int... viewIds) {
        PendingIntent pendingIntent = getRefreshPendingIntent(context, widgetProviderClass, widgetId, action);
        for (int viewId : viewIds) {
            views.setOnClickPendingIntent(viewId, pendingIntent);
        }
    }

    private static PendingIntent getCategoryPendingIntent(Context context, int widgetId,
                                                          String category) {
        Intent intent = buildLegacyIntent(context, widgetId, category);
        return PendingIntent.getActivity(
                context,
                encodeRequestCode(widgetId, REQUEST_CODE_ACTIVITY),
                intent,
                ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    /**
     * The work id is added only when positive, so 0 or a negative id opens the gate without one.
     */
    public static PendingIntent getPoemPendingIntent(Context context, int widgetId, int workId) {
        Intent intent = buildLegacyIntent(context, widgetId, "poem");
        if (workId > 0) {
            intent.putExtra("xcz_content_work_id", workId);
        }
        return PendingIntent.getActivity(
                context,
                encodeRequestCode(widgetId, REQUEST_CODE_ACTIVITY),
                intent,
                ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    public static PendingIntent getQuotePendingIntent(Context context, int widgetId) {
        return getCategoryPendingIntent(context, widgetId, "quote");
    }

    /**
     * The explicit component sends the broadcast only to the given provider, and the per-widget
     * data URI keeps each widget's refresh intent distinct.
     */
    public static PendingIntent getRefreshPendingIntent(Context context,
                                                        Class<?> widgetProviderClass,
                                                        int widgetId,
                                                        String action) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context, widgetProviderClass));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        intent.setData(Uri.parse("xcz://legacy-widget/refresh/" + widgetId));
        return PendingIntent.getBroadcast(
                context,
                encodeRequestCode(widgetId, REQUEST_CODE_BROADCAST),
                intent,
                ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
        );
    }

    /**
     * Packs the widget id and a channel from 0 to 3 into one code; for example, widget 42 gives
     * 420 for broadcasts, 421 for activities, 422 for quotes and 423 for the gate. Ids above
     * Integer.MAX_VALUE / 10 overflow and wrap around.
     */
    public static int encodeRequestCode(int widgetId, int channel) {
        return (widgetId * 10) + channel;
    }

    public static int broadcastRequestCode(int widgetId) {
        return encodeRequestCode(widgetId, REQUEST_CODE_BROADCAST);
    }

    public static int activityRequestCode(int widgetId) {
        return encodeRequestCode(widgetId, REQUEST_CODE_ACTIVITY);
    }

    public static int quoteRequestCode(int widgetId) {
        return encodeRequestCode(widgetId, REQUEST_CODE_QUOTE);
    }

    public static int gateRequestCode(int widgetId) {
        return encodeRequestCode(widgetId, REQUEST_CODE_GATE);
    }
}
