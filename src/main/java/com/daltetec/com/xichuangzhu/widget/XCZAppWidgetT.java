/*
 * Runs a home-screen widget that shows one poem in the P layout. Each update picks a poem:
 * WidgetContentLoader is tried first, and if it finds none, a random work is drawn from the local
 * database using the subscription filters, with their names passed through ChineseConverter. The
 * result goes into styled RemoteViews with text sized to fit the widget, and click intents are
 * bound before AppWidgetManager receives the views. Two custom broadcast actions arrive through
 * onCustomIntent: refresh redraws with a new poem, and collect redraws the given poem with
 * collectApply styling and calls a cloud function. A static conversion cache is shared by all
 * instances and guarded by synchronized blocks.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.ActivityRouter;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetClickTargetStore;
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetPoetryClickResolver;
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetChrome;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetInk;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetRemoteText;
import com.daltetec.com.xichuangzhu.glance.config.LegacyWidgetPoemTypography;
import com.daltetec.com.xichuangzhu.glance.config.PoetryTextStyler;
import com.daltetec.com.xichuangzhu.glance.config.WidgetChromeStyler2;
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfig;
import com.daltetec.com.xichuangzhu.glance.config.WidgetContentLoader;
import com.daltetec.com.xichuangzhu.glance.config.WidgetSizes;
import com.daltetec.com.xichuangzhu.me.WidgetSettingActivity;
import com.daltetec.com.xichuangzhu.poetry.ExcerptSubscribeActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;
import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 古诗（P 版式）
public class XCZAppWidgetT extends XczAppWidgetProviderBase {

    private static final String TAG = "XCZAppWidgetT";
    /**
     * Maps an input name to its converted form, or to itself when conversion fails; entries are
     * never removed.
     */
    private static final Map<String, String> cache = new HashMap<>();

    private final String refreshAction = "com.valdafen.refresht";
    private final String collectAction = "com.valdafen.collectt";

    /**
     * Returns the loader's pick when there is one. Otherwise loadSubscriptions must run first,
     * because it fills the filter fields that the following lines convert and pass to
     * getRandomWork.
     */
    private Works loadWorks(Context context, int appWidgetId, boolean avoidPrimary) {
        Works works = WidgetContentLoader.fetchPoem(context, WidgetStyleId.LEGACY_P, appWidgetId, avoidPrimary);
        if (works != null) {
            LogUtils.info(TAG, "works(picked):" + works);
            return works;
        }
        loadSubscriptions(context);
        dynastyNames = resolveAll(dynastyNames);
        authorNames = resolveAll(authorNames);
        works = new WorksDao(context).getRandomWork(dynastyNames, authorNames, tiCaiIds, collectionIds);
        LogUtils.info(TAG, "works(legacy):" + works);
        return works;
    }

    private RemoteViews buildRemoteViews(Context context, int appWidgetId, boolean avoidPrimary) {
        Works works = loadWorks(context, appWidgetId, avoidPrimary);
        return createRemoteViews(context, appWidgetId, works, false);
    }

    private int getLayoutId(Context context) {
        return LegacyWidgetChrome.getPoemLayout(context);
    }

    /**
     * Prefers the local id, which bindClickIntents stores as a String. It falls back to the remote
     * workId and returns null when neither id yields a work.
     */
    private Works worksFromIntent(Context context, Intent intent) {
        WorksDao worksDao = new WorksDao(context);
        String localWorkId = intent.getStringExtra("localWorkId");
        if (!TextUtils.isEmpty(localWorkId)) {
            Works w = worksDao.findWorkById(localWorkId);
            if (w != null) {
                return w;
            }
        }
        String workId = intent.getStringExtra("workId");
        if (TextUtils.isEmpty(workId)) {
            return null;
        }
        return worksDao.findWorkByRemoteId(workId);
    }

    private void refreshWidget(Context context, int appWidgetId, Works w, boolean like) {
        applyUpdate(context, appWidgetId, w, like, false);
    }

    /**
     * -1 is the default onCustomIntent uses when the intent carries no widget id, so nothing is
     * drawn then. If rendering throws, the bare layout with chrome is tried, then the bare layout
     * alone, so the widget always receives some views.
     */
    private void applyUpdate(Context context, int appWidgetId, Works works, boolean like, boolean avoidPrimary) {
        if (appWidgetId == -1) {
            return;
        }
        RemoteViews remoteViews;
        try {
            if (like) {
                remoteViews = createRemoteViews(context, appWidgetId, works, true);
            } else {
                remoteViews = buildRemoteViews(context, appWidgetId, avoidPrimary);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "update failed", e);
            try {
                remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
                WidgetChromeStyler2.applyLegacyP(context, remoteViews, R.id.poem_ll, false);
            } catch (RuntimeException e2) {
                Log.e(TAG, "update fallback failed", e2);
                remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
            }
        }
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * The lock is held only around map access, so two threads may convert the same key at once;
     * both store the same result. A failed conversion caches the key itself, so it is not retried.
     */
    private static String resolveTranslation(String key) {
        if (key == null) {
            return null;
        }
        synchronized (cache) {
            final String s = cache.get(key);
            if (s != null) {
                return s;
            }
        }
        String result = key;
        try {
            String hans = ChineseConverter.getInstance().convert(key);
            if (hans != null) {
                result = hans;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (cache) {
            cache.put(key, result);
        }
        return result;
    }

    /**
     * Null or empty input comes back as the same reference; otherwise a new list keeps the order
     * and converts each entry.
     */
    private static List<String> resolveAll(List<String> codes) {
        if (codes == null || codes.isEmpty()) {
            return codes;
        }
        List<String> result = new ArrayList<>(codes.size());
        for (String code : codes) {
            result.add(resolveTranslation(code));
        }
        return result;
    }

    private void bindClickIntents(Context context, int appWidgetId, RemoteViews views, Works works) {
        // With no poem the click target gets local id 0.
        int localId = works == null ? 0 : works.getLocalWorkId();
        WidgetPendingIntents.setPoemClick(views, context, appWidgetId, localId,
                R.id.poem_ll, R.id.tv_poem_title, R.id.poem_line, R.id.poem_content_area, R.id.quote_appendix);

        Intent openApp = ActivityRouter.newMainIntent(context);
        Intent refreshIntent = new Intent(context, WidgetSettingActivity.class);
        refreshIntent.setAction(refreshAction);
        refreshIntent.putExtra("id", appWidgetId);
        refreshIntent.putExtra("style_key", WidgetStyleId.LEGACY_P.getKey());
        refreshIntent.putExtra("legacy_poem_tab", true);
        // getActivities launches the main screen with the settings screen on top, so pressing back
        // leads to the main screen. The request code plus 1 on the excerpt intent keeps the two
        // activity PendingIntents of one widget apart.
        views.setOnClickPendingIntent(R.id.poem_refresh, PendingIntent.getActivities(context,
                WidgetPendingIntents.gateRequestCode(appWidgetId), new Intent[]{openApp, refreshIntent},
                ThemeHelper.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

        Intent openExcerpt = new Intent(context, ExcerptSubscribeActivity.class);
        openExcerpt.putExtra("from", 1);
        views.setOnClickPendingIntent(R.id.poem_module, PendingIntent.getActivities(context,
                WidgetPendingIntents.gateRequestCode(appWidgetId) + 1, new Intent[]{openApp, openExcerpt},
                ThemeHelper.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

        // The explicit component sends the collect broadcast to this provider, where
        // worksFromIntent reads the ids back.
        Intent likeIntent = new Intent(collectAction);
        likeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        if (works != null) {
            likeIntent.putExtra("localWorkId", String.valueOf(works.getLocalWorkId()));
            likeIntent.putExtra("workId", works.getObjectId());
        }
        likeIntent.setComponent(new ComponentName(context, XCZAppWidgetT.class));
        views.setOnClickPendingIntent(R.id.widget_collect_tv, PendingIntent.getBroadcast(context,
                WidgetPendingIntents.quoteRequestCode(appWidgetId), likeIntent,
                ThemeHelper.getPendingFlags(PendingIntent.FLAG_UPDATE_CURRENT)));

        WidgetPendingIntents.setRefreshClick(views, context, XCZAppWidgetT.class, appWidgetId, refreshAction,
                R.id.tv_poem_hint_refresh, R.id.img_refresh);
    }

    private RemoteViews createRemoteViews(Context context, int appWidgetId, Works works, boolean collectApply) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId(context));
        ColorTheme wt = WidgetChromeStyler2.getLegacyWeatherP(context);
        // Width and height in dp come from the host's size options and drive the chrome, the text
        // width and the line fitting below.
        Bundle options = AppWidgetManager.getInstance(context).getAppWidgetOptions(appWidgetId);
        int widthDp = WidgetSizes.INSTANCE.getMinDimension(options, false);
        int heightDp = WidgetSizes.INSTANCE.getMinDimension(options, true);

        WidgetChromeStyler2.applyStyleWithTint(context, remoteViews, R.id.poem_ll, collectApply, widthDp, heightDp);

        if (LegacyWidgetChrome.isLegacyPEnabled(context)) {
            remoteViews.setViewVisibility(R.id.fl_widget_quote_widget, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.fl_widget_quote_widget, View.GONE);
        }

        LogUtils.debug("appw--t-works:" + works);
        if (works != null) {
            String dynasty = works.getDynasty();
            String title = works.getTitle();
            String author = works.getAuthor();
            String content = works.getContent() == null ? "" : works.getContent();
            String dynAuthor = dynasty + " · " + author;
            WidgetConfig cfg = LegacyWidgetChrome.getLegacyPConfig(context);
            int primaryInk = LegacyWidgetInk.textColor(wt, cfg);
            int secondaryInk = LegacyWidgetInk.inkColor(wt, cfg);
            int contentMaxDp = LegacyWidgetRemoteText.widthPx(context, widthDp);
            float titleSp = LegacyWidgetPoemTypography.getTitleSize(cfg);
            float dynSp = LegacyWidgetPoemTypography.getSubtitleSize(cfg);
            float bodyBase = LegacyWidgetPoemTypography.getBodySize(cfg);

            LegacyWidgetRemoteText.bindTitleAuthor(context, remoteViews, cfg, title, dynAuthor, titleSp, dynSp,
                    primaryInk, secondaryInk, contentMaxDp);

            // Carriage returns are removed before measuring, so only newline characters separate
            // lines.
            content = content.replace("\r", "");
            remoteViews.setTextColor(R.id.poem_content, primaryInk);
            remoteViews.setTextViewText(R.id.quote_appendix, "");
            remoteViews.setViewVisibility(R.id.quote_appendix, View.GONE);
            String kind = PoetryTextStyler.INSTANCE.resolveKindCode(works.getKind(), works.getKind_cn());
            boolean poemKind = PoetryTextStyler.INSTANCE.isIndentedKind(kind);
            // lyricKind is true only when poemKind is false, so the two layout modes never apply
            // together.
            boolean lyricKind = !poemKind && PoetryTextStyler.INSTANCE.isCenteredKind(kind);

            // The line count that fits must be computed before bindBodyText, which takes it as input.
            int contentFontSp = LegacyWidgetRemoteText.fitBodyLines(
                    context,
                    heightDp,
                    titleSp,
                    dynSp,
                    bodyBase,
                    cfg.getFontRaw(),
                    content,
                    contentMaxDp,
                    poemKind,
                    lyricKind
            );
            LegacyWidgetRemoteText.bindBodyText(
                    context,
                    remoteViews,
                    cfg,
                    content,
                    bodyBase,
                    primaryInk,
                    contentMaxDp,
                    lyricKind,
                    poemKind,
                    contentFontSp
            );
            // The selection is saved only when a poem was drawn; click handling later resolves
            // this widget's poem from it.
            WidgetPoetryClickResolver.savePoemSelection(context, appWidgetId, works.getLocalWorkId());
        }
        // Clicks are bound even when works is null, so the refresh and open buttons keep working
        // on an empty widget.
        bindClickIntents(context, appWidgetId, remoteViews, works);

        return remoteViews;
    }

    /**
     * The callback body is empty, so the widget neither waits for the cloud result nor reacts to
     * it.
     */
    private void sendLikeWork(String workId) {
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        CloudApi.callFunction("likeWork", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {

            }
        });
    }

    @Override
    protected boolean isCustomAction(String action) {
        return refreshAction.equals(action) || collectAction.equals(action);
    }

    @Override
    protected void onCustomIntent(Context context, Intent intent) {
        // Refresh reloads with avoidPrimary true. Collect redraws the poem named in the intent
        // first, then sends the like with the remote workId.
        final String action = intent.getAction();
        LogUtils.debug("appw--t-onReceive--" + action);
        if (refreshAction.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            LogUtils.debug("appw--t-appId--" + appWidgetId);
            applyUpdate(context, appWidgetId, null, false, true);
        } else if (collectAction.equals(action)) {
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
            LogUtils.debug("appw--t-appId--" + appWidgetId);
            refreshWidget(context, appWidgetId, worksFromIntent(context, intent), true);
            sendLikeWork(intent.getStringExtra("workId"));
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Each widget id is redrawn on its own with a freshly loaded poem and avoidPrimary false.
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            LogUtils.debug("appw--t-onUpdate=" + appWidgetId);
            refreshWidget(context, appWidgetId, null, false);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Stored click targets are cleared for each removed widget before the base class handles
        // the deletion.
        for (int id : appWidgetIds) {
            WidgetClickTargetStore.clear(context, id);
        }
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }
}
