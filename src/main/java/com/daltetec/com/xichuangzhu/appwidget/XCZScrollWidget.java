/*
 * Home-screen widget that shows a random work from WorksDao: its title, its dynasty and author,
 * and body text laid out by the work's layout value. onUpdate fills the views for the widget IDs
 * the system passes in. onReceive does the same work for its own refresh broadcast and pushes the
 * result to every instance of this provider. Both install the same two click targets: one re-sends
 * the refresh broadcast, and the other opens the main screen with the work's detail screen on top.
 */
package com.daltetec.com.xichuangzhu.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.widget.RemoteViews;

import com.daltetec.com.xichuangzhu.ActivityRouter;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class XCZScrollWidget extends AppWidgetProvider {
    /**
     * Custom action for the refresh button. The explicit component set on the intent delivers it
     * to this provider, and onReceive ignores every other action once the base class has handled
     * it.
     */
    private final String refreshAction = "com.valdafen.refresh_s";

    public XCZScrollWidget() {
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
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
    public void onReceive(Context context, Intent intent) {
        // The base call dispatches the standard widget broadcasts, such as updates to onUpdate,
        // before the action filter below.
        super.onReceive(context, intent);
        RemoteViews remoteViews = null;
        LogUtils.e("appw---onReceive--" + intent.getAction());
        if (!refreshAction.equals(intent.getAction())) return;

        // A stored 0 selects one_widget_layout; any other value selects one_widget_layout_dark.
        int bg = AppPrefs.getDefaultedInt(context, "WIDGETBG");
        if (bg == 0) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.one_widget_layout);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.one_widget_layout_dark);
        }

        WorksDao dao = new WorksDao(context);
        // If no work is returned, the text views keep whatever the layout itself holds, and the
        // body click opens only the main screen.
        Works shici = dao.getRandomShiCi();
        if (shici != null) {
            remoteViews.setTextViewText(R.id.appwidget_text, shici.getTitle());
            remoteViews.setTextViewText(R.id.appwidget_tag, shici.getDynasty() + " · " + shici.getAuthor());
            // Carriage returns are dropped. The indent layout fills appwidget_text_jny and the
            // center layout fills appwidget_text_cnt, each blanking the other view. Any other
            // layout value sets neither body view here.
            String content = shici.getContent().replaceAll("\r", "");
            if ("indent".equals(shici.getLayout())) {
                SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                // LeadingMarginSpan.Standard(90, 0) indents the first line by 90 px and the
                // following lines by none. The span covers the whole text.
                spannable.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                remoteViews.setTextViewText(R.id.appwidget_text_jny, spannable);
                remoteViews.setTextViewText(R.id.appwidget_text_cnt, "");
            } else if ("center".equals(shici.getLayout())) {
                remoteViews.setTextViewText(R.id.appwidget_text_cnt, content);
                remoteViews.setTextViewText(R.id.appwidget_text_jny, "");
            }
        }

        // A stored 0 keeps the layout's own text colors. Any other value is applied as one color
        // to the label, title, tag and both body views.
        int seleColor = AppPrefs.getDefaultedInt(context, "WIDGETCOLOR");
        if (seleColor != 0) {
            remoteViews.setTextColor(R.id.appwidget_poem_label, seleColor);
            remoteViews.setTextColor(R.id.appwidget_text, seleColor);
            remoteViews.setTextColor(R.id.appwidget_text_cnt, seleColor);
            remoteViews.setTextColor(R.id.appwidget_text_jny, seleColor);
            remoteViews.setTextColor(R.id.appwidget_tag, seleColor);
        }

        //点击诗字
        Intent refreshIntent = new Intent(refreshAction);
        refreshIntent.setComponent(new ComponentName(context, XCZScrollWidget.class));
        // With FLAG_UPDATE_CURRENT, a later build with the same request code and action updates
        // the existing broadcast PendingIntent instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 13, refreshIntent, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.appwidget_play_btn, pendingIntent);

        //点其它
        Intent mainIntent = ActivityRouter.newMainIntent(context);
        if (shici != null) {
            Intent intentPoem;
            // TRANS_LAYOUT 2 picks PoetryDetSecActivity; any other value picks PoetryDetailAct.
            // The work travels as its toString text under the key Works.
            int layout = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
            if (layout == 2) {
                intentPoem = new Intent(context, PoetryDetSecActivity.class);
            } else {
                intentPoem = new Intent(context, PoetryDetailAct.class);
            }
            intentPoem.putExtra(Works.class.getSimpleName(), shici.toString());
            Intent[] intents = {mainIntent, intentPoem};
            remoteViews.setOnClickPendingIntent(R.id.appwidget_one_brefl_layout, PendingIntent.getActivities(context, 13, intents, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        } else {
            Intent[] intents = {mainIntent};
            remoteViews.setOnClickPendingIntent(R.id.appwidget_one_brefl_layout, PendingIntent.getActivities(context, 13, intents, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        }

        // A refresh broadcast carries no widget IDs, so all instances of this provider are looked
        // up and given the same views.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        ComponentName componentName = new ComponentName(context, XCZScrollWidget.class);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Same build as in onReceive, except that the views go only to the IDs the system passed
        // in.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        RemoteViews remoteViews;
        int bg = AppPrefs.getDefaultedInt(context, "WIDGETBG");
        if (bg == 0) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.one_widget_layout);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.one_widget_layout_dark);
        }
        WorksDao dao = new WorksDao(context);
        Works shici = dao.getRandomShiCi();
        if (shici != null) {
            remoteViews.setTextViewText(R.id.appwidget_text, shici.getTitle());
            remoteViews.setTextViewText(R.id.appwidget_tag, shici.getDynasty() + " · " + shici.getAuthor());
            // The raw content is set first and then replaced by the layout branch below. For a
            // layout other than indent or center it stays, carriage returns included.
            remoteViews.setTextViewText(R.id.appwidget_text_cnt, shici.getContent());
            String content = shici.getContent().replaceAll("\r", "");
            if ("indent".equals(shici.getLayout())) {
                SpannableStringBuilder spannable = new SpannableStringBuilder(content);
                spannable.setSpan(new LeadingMarginSpan.Standard(90, 0), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                remoteViews.setTextViewText(R.id.appwidget_text_jny, spannable);
                remoteViews.setTextViewText(R.id.appwidget_text_cnt, "");
            } else if ("center".equals(shici.getLayout())) {
                remoteViews.setTextViewText(R.id.appwidget_text_cnt, content);
                remoteViews.setTextViewText(R.id.appwidget_text_jny, "");
            }
        }

        int seleColor = AppPrefs.getDefaultedInt(context, "WIDGETCOLOR");
        if (seleColor != 0) {
            remoteViews.setTextColor(R.id.appwidget_poem_label, seleColor);
            remoteViews.setTextColor(R.id.appwidget_text, seleColor);
            remoteViews.setTextColor(R.id.appwidget_text_cnt, seleColor);
            remoteViews.setTextColor(R.id.appwidget_text_jny, seleColor);
            remoteViews.setTextColor(R.id.appwidget_tag, seleColor);
        }
        //点击 循环
        Intent refreshIntent = new Intent(refreshAction);
        refreshIntent.setComponent(new ComponentName(context, XCZScrollWidget.class));
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 13, refreshIntent, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));
        remoteViews.setOnClickPendingIntent(R.id.appwidget_play_btn, pendingIntent);

        //点其它
        Intent mainIntent = ActivityRouter.newMainIntent(context);
        if (shici != null) {
            Intent intentPoem;
            int layout = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
            if (layout == 2) {
                intentPoem = new Intent(context, PoetryDetSecActivity.class);
            } else {
                intentPoem = new Intent(context, PoetryDetailAct.class);
            }
            intentPoem.putExtra(Works.class.getSimpleName(), shici.toString());
            Intent[] intents = {mainIntent, intentPoem};
            remoteViews.setOnClickPendingIntent(R.id.appwidget_one_brefl_layout, PendingIntent.getActivities(context, 13, intents, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        } else {
            Intent[] intents = {mainIntent};
            remoteViews.setOnClickPendingIntent(R.id.appwidget_one_brefl_layout, PendingIntent.getActivities(context, 13, intents, ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)));
        }

        // One RemoteViews instance serves every ID passed in, so all of them show the same work.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
