/*
 * Produces AI translation, annotation and appreciation text for a work by streaming answers from a
 * chat API over OkHttp, caches them through WorkBodyAiStore, and re-renders the bound TextView and
 * tab views on the main thread. Full-body requests go through startOrQueueView, startGeneration, a
 * token and conversation lookup, and runGenerationThread, and only one runs at a time under the
 * generating flag while later ones wait in pendingViews. Quote translations use a separate keyed
 * queue that runs at most two tasks at once, from translateInternal or prefetchWorks through
 * processQuoteTask to finishQuoteTask. The activeKeys, pendingKeys and taskLock guarded
 * collections are static, process-wide state that all of these paths share.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.alibaba.fastjson.JSON;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.aigc.AigcApi;
import com.daltetec.com.xichuangzhu.aigc.AigcTextFreeTrialStore;
import com.daltetec.com.xichuangzhu.aigc.WorkTextFormatter;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.AgentConversation;
import com.daltetec.com.xichuangzhu.model.Appreciation;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.model.CozeReceiveData;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PoetryAppConView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabBotView;
import com.daltetec.com.xichuangzhu.widget.PoetryContentTabView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WorkBodyAiClient {
    /**
     * Minimum gap between view refreshes while a stream is arriving, so partial text re-renders at
     * most about five times a second.
     */
    private static final long UPDATE_INTERVAL_MS = 200L;
    /**
     * Plain text up to this length is sent to the model as one part; longer text is split into
     * batches of at most MAX_BATCH_CHARS.
     */
    private static final int MAX_CHUNK_CHARS = 1600;
    private static final int MAX_BATCH_CHARS = 1000;
    /**
     * A cached access token and the cached quote conversation id are each reused for ten minutes
     * after they were fetched.
     */
    private static final long TOKEN_TTL_MS = 10 * 60 * 1000L;
    /**
     * Only the two most recently quoted works are kept for a follow-up full translation once the
     * quote queue goes idle.
     */
    private static final int MAX_RECENT_TASKS = 2;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The long read timeout covers slow streamed answers, and a call timeout of zero puts no cap
     * on the whole call in OkHttp.
     */
    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(180, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .callTimeout(0, TimeUnit.SECONDS)
            .build();
    /**
     * Keys of work and kind pairs that are generating or waiting in pendingViews. Its monitor also
     * guards generating, refreshScheduled and pendingViews.
     */
    private static final Set<String> activeKeys = new HashSet<>();
    /**
     * Keys marked after a failed or aborted generation. While a key is here startOrQueueView
     * refuses it and runNextPending drops queued requests for it. fetchTranslation and clearKind
     * remove the marks.
     */
    private static final Set<String> pendingKeys = new HashSet<>();
    /**
     * Work keys whose translation has already been discarded once for a stanza-count mismatch, so
     * the reset happens at most once per key in this process.
     */
    private static final Set<String> mismatchedKeys = new HashSet<>();
    private static final Object tokenLock = new Object();
    private static final List<TokenCallback> tokenCallbacks = new ArrayList<>();
    /**
     * Requests that arrived while another generation was running, served first in, first out by
     * runNextPending.
     */
    private static final List<PendingView> pendingViews = new ArrayList<>();
    /**
     * Callers waiting for a whole-work translation, matched by work key in notifyResultCallbacks.
     */
    private static final List<PendingResult> resultCallbacks = new ArrayList<>();
    /**
     * Guards the quote queue state: keyedCallbacks, taskQueue, queuedKeys, recentTasks,
     * runningTasks, and the cached conversation with its timestamp and request flag.
     */
    private static final Object taskLock = new Object();
    private static final List<KeyedCallback> keyedCallbacks = new ArrayList<>();
    /**
     * Quote tasks not yet started; index 0 is the next one to run.
     */
    private static final List<TranslationTask> taskQueue = new ArrayList<>();
    /**
     * Keys of quote tasks that are queued or running. A key leaves the set only in finishQuoteTask
     * or when translateInternal finds the text already cached, which blocks duplicates of running
     * tasks.
     */
    private static final Set<String> queuedKeys = new HashSet<>();
    private static final List<ConversationCallback> conversationCallbacks = new ArrayList<>();
    private static final List<TranslationTask> recentTasks = new ArrayList<>();
    private static String accessToken = "";
    private static long tokenFetchTime;
    private static boolean tokenLoading;
    private static boolean refreshScheduled;
    private static boolean generating;
    private static int runningTasks;
    /**
     * Conversation reused by quote tasks, timed by lastTokenTime against TOKEN_TTL_MS.
     */
    private static String conversationId = "";
    private static long lastTokenTime;
    private static boolean tokenRequesting;

    private WorkBodyAiClient() {
    }

    /**
     * Same as bindAppreciationView with no placeholder view to toggle.
     */
    public static void bindView(PoetryAppConView view, Works works, AppreciationTab tab) {
        bindAppreciationView(view, null, works, tab);
    }

    /**
     * Shows the AI text by copying it into the localContent of a fresh tab, so the view renders it
     * the way it renders local text. The empty view is shown only when the original tab also has
     * local text or entries; any null view or missing AI text hides what is present.
     */
    public static void bindAppreciationView(PoetryAppConView view, View emptyView, Works works, AppreciationTab tab) {
        if (view == null) {
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }
        if (tab == null || TextUtils.isEmpty(tab.aiContent)) {
            view.setVisibility(View.GONE);
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            return;
        }
        AppreciationTab aiTab = new AppreciationTab();
        aiTab.title = tab.title;
        aiTab.localContent = tab.aiContent;
        view.setVisibility(View.VISIBLE);
        view.setData(works, aiTab);
        if (emptyView != null) {
            emptyView.setVisibility(hasAppreciationContent(tab) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Looks up the two tab views from the root of the given view and refreshes each one only when
     * it is found, has the expected type and is visible.
     */
    public static void refreshTabs(View source, Works works) {
        if (source == null || works == null) {
            return;
        }
        View root = source.getRootView();
        if (root == null) {
            return;
        }
        View appreciation = root.findViewById(R.id.poetry_content_tab);
        if (appreciation instanceof PoetryContentTabView && appreciation.getVisibility() == View.VISIBLE) {
            PoetryContentTabView tabView = (PoetryContentTabView) appreciation;
            tabView.updateWorks(works);
        }
        View annotation = root.findViewById(R.id.poetry_content_tab_bot);
        if (annotation instanceof PoetryContentTabBotView && annotation.getVisibility() == View.VISIBLE) {
            PoetryContentTabBotView tabView = (PoetryContentTabBotView) annotation;
            tabView.updateWorks(works);
        }
    }

    /**
     * Starts or queues a generation that may open the login screen, consume a free trial and show
     * a mismatch toast on failure.
     */
    static void refreshView(TextView textView, Works works, WorkBodyAiStore.Kind kind, String fallbackText) {
        startOrQueueView(textView, works, kind, fallbackText, true, true);
    }

    public static boolean hasPending(Works works) {
        return hasAnyPending(works);
    }

    /**
     * Looks for the three bracketed note markers in a fixed order and styles the last occurrence
     * of the first one found with the hint color at 80 percent size. A SpannableStringBuilder
     * passed in is changed in place; other text is copied first. Null context, empty text or no
     * marker returns the input as is.
     */
    public static CharSequence highlightNoteSuffix(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return text;
        }
        String value = text.toString();
        int idx = -1;
        String marker = null;
        for (int resId : new int[]{R.string.aifanyi, R.string.aishangxiduanci, R.string.airesult}) {
            String candidate = "（" + context.getString(resId) + "）";
            int found = value.lastIndexOf(candidate);
            if (found >= 0) {
                idx = found;
                marker = candidate;
                break;
            }
        }
        if (idx < 0 || marker == null) {
            return text;
        }
        SpannableStringBuilder builder = text instanceof SpannableStringBuilder
                ? (SpannableStringBuilder) text
                : new SpannableStringBuilder(text);
        builder.setSpan(
                new ForegroundColorSpan(context.getResources().getColor(R.color.tran_hint)),
                idx,
                idx + marker.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        builder.setSpan(
                new RelativeSizeSpan(0.8f),
                idx,
                idx + marker.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return builder;
    }

    /**
     * Answers at once with cached text, or with an empty string when nothing is cached and no
     * translation is running. It never starts a generation; it only waits on one already underway.
     */
    public static void getTranslationAsync(Context context, Works works, ResultCallback callback) {
        if (callback == null) {
            return;
        }
        if (works == null) {
            callback.onResult("");
            return;
        }
        String cached = getTranslationIfCached(context, works);
        if (!TextUtils.isEmpty(cached)) {
            callback.onResult(cached);
            return;
        }
        if (!isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION)) {
            callback.onResult("");
            return;
        }
        synchronized (resultCallbacks) {
            resultCallbacks.add(new PendingResult(works, callback));
        }
    }

    /**
     * Returns empty while a translation is generating, because onStreamChunk keeps writing partial
     * text into the work during the stream.
     */
    public static String getTranslationIfCached(Context context, Works works) {
        if (isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION)) {
            return "";
        }
        return getTranslationText(context, works);
    }

    /**
     * Adds one appreciation tab only when the work has analysis entries, plain appreciation text
     * or AI appreciation; otherwise the list is left unchanged.
     */
    public static void addAppreciationTabs(Context context, List<AppreciationTab> tabs, Works works) {
        if (context == null || tabs == null || works == null) {
            return;
        }
        List<Appreciation> appreciationList = works.getAppreciation();
        boolean hasAnalysis = appreciationList != null && !appreciationList.isEmpty();
        String fallback = works.getAppreciationText();
        String fanganAi = buildAiText(context, works, WorkBodyAiStore.Kind.APPRECIATION, R.string.airesult);
        if (!hasAnalysis && TextUtils.isEmpty(fallback) && TextUtils.isEmpty(fanganAi)) {
            return;
        }
        AppreciationTab fangan = AppreciationTab.newShangxiTab(context);
        if (hasAnalysis) {
            fangan.entries = appreciationList;
        }
        fangan.localContent = fallback;
        fangan.aiContent = fanganAi;
        tabs.add(fangan);
    }

    /**
     * Aligns both the stored and the AI translation with the source lines through attachTags and
     * adds the AI note marker to the AI copy. Returns null when both sides are empty, so callers
     * can skip the tab.
     */
    public static AppreciationTab buildTranslationTab(Context context, Works works) {
        if (context == null || works == null) {
            return null;
        }
        AppreciationTab tab = new AppreciationTab();
        tab.title = context.getString(R.string.aishangxiduanci1);
        tab.localKey = "translation";
        tab.localContent = PoetryLineAligner.attachTags(
                works.getContent(),
                works.getTranslation()
        );
        String ocrAi = PoetryLineAligner.attachTags(
                works.getContent(),
                getAiText(context, works, WorkBodyAiStore.Kind.TRANSLATION)
        );
        tab.aiContent = appendNoteSuffix(ocrAi, context.getString(R.string.aifanyi));
        return hasTabContent(tab) ? tab : null;
    }

    /**
     * Builds the annotation tab from local notes and AI notes with their marker, or returns null
     * when neither exists.
     */
    public static AppreciationTab buildAnnotationTab(Context context, Works works) {
        if (context == null || works == null) {
            return null;
        }
        AppreciationTab tab = new AppreciationTab();
        tab.title = context.getString(R.string.shizizhujie);
        tab.localKey = "annotation";
        tab.localContent = works.getAnnotation();
        tab.aiContent = buildAiText(context, works, WorkBodyAiStore.Kind.ANNOTATION, R.string.aishangxiduanci);
        return hasTabContent(tab) ? tab : null;
    }

    /**
     * Clears any failure mark for this work's translation so a new attempt may start, then
     * registers the callback before the generating check so a running generation also answers it.
     * A detached TextView stands in as target; since it is never attached, updateView falls back
     * to a global display refresh. No login screen and no error toast are used on this path.
     */
    public static void fetchTranslation(Context context, Works works, ResultCallback callback) {
        if (context == null || works == null) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        String cached = getTranslationText(context, works);
        if (!TextUtils.isEmpty(cached)) {
            if (callback != null) {
                callback.onResult(cached);
            }
            return;
        }
        synchronized (pendingKeys) {
            WorkBodyAiStore.removeKeys(pendingKeys, works, WorkBodyAiStore.Kind.TRANSLATION);
        }
        if (callback != null) {
            synchronized (resultCallbacks) {
                resultCallbacks.add(new PendingResult(works, callback));
            }
        }
        if (isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION)) {
            return;
        }
        // Application context keeps the throwaway view from holding an activity.
        TextView probe = new TextView(context.getApplicationContext());
        startOrQueueView(probe, works, WorkBodyAiStore.Kind.TRANSLATION, null, false, false);
    }

    /**
     * Urgent tasks survive the pruning done by prefetchWorks; otherwise identical to
     * translateQueued.
     */
    public static void translatePrioritized(Context context, Works works, String content, ResultCallback callback) {
        translateInternal(context, works, content, callback, true);
    }

    public static void translateQueued(Context context, Works works, String content, ResultCallback callback) {
        translateInternal(context, works, content, callback, false);
    }

    /**
     * Discards a stored whole-work translation whose stanza count differs from the source, only
     * for qu, fu and wen forms without a per-work translation unit and when no generation is
     * running or marked failed. For example a three-stanza source with a two-stanza translation
     * clears the text and returns true, and a second call for the same key returns false.
     */
    static boolean resetMismatchedTranslation(Context context, Works works, String translation) {
        if (works == null || TextUtils.isEmpty(translation)) {
            return false;
        }
        if (WorkDisplaySettings.usesWorkTranslationUnit(context, works)) {
            return false;
        }
        if (!PoetryLineAligner.isQu(works) && !PoetryLineAligner.isFu(works) && !PoetryLineAligner.isWen(works)) {
            return false;
        }
        WorkBodyAiStore.Kind kind = WorkBodyAiStore.Kind.TRANSLATION;
        if (isGenerating(works, kind) || isPendingFor(works, kind)) {
            return false;
        }
        List<String> sourceStanzas;
        List<String> translationStanzas;
        // Qu works with more than one numbered stanza compare numbered splits first and fall back
        // to a plain stanza split of the translation when counts differ; single-stanza qu works
        // use plain splits on both sides.
        if (PoetryLineAligner.isQu(works)) {
            sourceStanzas = PoetryLineAligner.splitNumberedStanzas(works.getContent());
            if (sourceStanzas.size() > 1) {
                translationStanzas = PoetryLineAligner.splitNumberedStanzas(translation);
                if (translationStanzas.size() != sourceStanzas.size()) {
                    translationStanzas = PoetryLineAligner.splitStanzas(translation);
                }
            } else {
                sourceStanzas = PoetryLineAligner.splitStanzas(works.getContent());
                translationStanzas = PoetryLineAligner.splitStanzas(translation);
            }
        } else {
            sourceStanzas = PoetryLineAligner.splitStanzas(works.getContent());
            translationStanzas = PoetryLineAligner.splitStanzas(translation);
        }
        // A single-stanza source is never treated as mismatched.
        if (sourceStanzas.size() <= 1 || translationStanzas.size() == sourceStanzas.size()) {
            return false;
        }
        String workKey = WorkBodyAiStore.getWorkKey(works);
        synchronized (mismatchedKeys) {
            if (TextUtils.isEmpty(workKey) || !mismatchedKeys.add(workKey)) {
                return false;
            }
        }
        works.clearAiTranslation();
        WorkBodyAiStore.clearSaved(context, works, kind);
        return true;
    }

    public static String getTranslationText(Context context, Works works) {
        return getAiText(context, works, WorkBodyAiStore.Kind.TRANSLATION);
    }

    /**
     * Pairs works with texts by index up to the shorter list and skips empty or already cached
     * pairs. Under the lock it drops non-urgent queued tasks not in the new batch, then pushes the
     * batch to the front in reverse order. Example: tasks A, B, C enqueue as C, then B, then A,
     * leaving A, B, C at the head.
     */
    public static void prefetchWorks(Context context, List<Works> works, List<String> translations) {
        if (context == null || works == null || translations == null || works.isEmpty()) {
            return;
        }
        Context appContext = context.getApplicationContext();
        List<TranslationTask> tasks = new ArrayList<>();
        int size = Math.min(works.size(), translations.size());
        for (int i = 0; i < size; i++) {
            Works item = works.get(i);
            String value = translations.get(i);
            if (item == null || TextUtils.isEmpty(value)) {
                continue;
            }
            if (!TextUtils.isEmpty(WorkBodyAiStore.loadCachedTranslation(appContext, item, value))) {
                continue;
            }
            String key = WorkBodyAiStore.buildTranslationKey(item, value);
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            tasks.add(new TranslationTask(appContext, item, value, key, false));
        }
        synchronized (taskLock) {
            Set<String> keepKeys = new HashSet<>();
            for (TranslationTask task : tasks) {
                keepKeys.add(task.key);
            }
            Iterator<TranslationTask> iterator = taskQueue.iterator();
            while (iterator.hasNext()) {
                TranslationTask queued = iterator.next();
                if (!queued.urgent && !keepKeys.contains(queued.key)) {
                    iterator.remove();
                    queuedKeys.remove(queued.key);
                }
            }
            for (int i = tasks.size() - 1; i >= 0; i--) {
                enqueueTask(tasks.get(i), true);
            }
        }
        startQueuedTasks();
    }

    public static void clearTranslationAndAppreciation() {
        clearKind(WorkBodyAiStore.Kind.TRANSLATION);
        clearKind(WorkBodyAiStore.Kind.APPRECIATION);
    }

    public static void clearAnnotationAndAppreciation() {
        clearKind(WorkBodyAiStore.Kind.ANNOTATION);
        clearKind(WorkBodyAiStore.Kind.APPRECIATION);
    }

    /**
     * True while any key of this work and kind is in activeKeys, which includes requests waiting
     * in pendingViews.
     */
    static boolean isGenerating(Works works, WorkBodyAiStore.Kind kind) {
        synchronized (activeKeys) {
            return WorkBodyAiStore.hasAnyKey(activeKeys, works, kind);
        }
    }

    static boolean hasAnyPending(Works works) {
        return isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION)
                || isGenerating(works, WorkBodyAiStore.Kind.ANNOTATION)
                || isGenerating(works, WorkBodyAiStore.Kind.APPRECIATION);
    }

    static boolean isPendingFor(Works works, WorkBodyAiStore.Kind kind) {
        synchronized (pendingKeys) {
            return WorkBodyAiStore.hasAnyKey(pendingKeys, works, kind);
        }
    }

    /**
     * Starts appreciation only when no AI text is in memory or in the store, without login prompt
     * or failure toast.
     */
    static void loadAppreciation(TextView textView, Works works, String fallbackText) {
        if (textView == null || works == null) {
            return;
        }
        Context context = textView.getContext();
        WorkBodyAiStore.Kind kind = WorkBodyAiStore.Kind.APPRECIATION;
        if (!TextUtils.isEmpty(getAiText(context, works, kind))) {
            return;
        }
        startOrQueueView(textView, works, kind, fallbackText, false, false);
    }

    /**
     * Looks at the in-memory field on the work first, then at the persisted cache, and runs any
     * value found through storeAiText. A null context limits the lookup to the in-memory field.
     * The work must not be null.
     */
    static String getAiText(Context context, Works works, WorkBodyAiStore.Kind kind) {
        if (kind == WorkBodyAiStore.Kind.TRANSLATION) {
            String value = works.getAiTranslation();
            if (!TextUtils.isEmpty(value)) {
                return storeAiText(context, works, kind, value);
            }
        } else if (kind == WorkBodyAiStore.Kind.ANNOTATION) {
            String value = works.getAiAnnotation();
            if (!TextUtils.isEmpty(value)) {
                return storeAiText(context, works, kind, value);
            }
        } else {
            String value = works.getAiAppreciation();
            if (!TextUtils.isEmpty(value)) {
                return storeAiText(context, works, kind, value);
            }
        }
        if (context == null) {
            return "";
        }
        String saved = WorkBodyAiStore.loadCached(context, works, kind);
        if (!TextUtils.isEmpty(saved)) {
            return storeAiText(context, works, kind, saved);
        }
        return saved;
    }

    /**
     * Returns the cleaned text, and when cleaning changed it writes the cleaned form back to the
     * work and to the store, persistent with a context and memory-only without. If cleaning leaves
     * nothing, the raw text is returned unchanged.
     */
    private static String storeAiText(Context context, Works works, WorkBodyAiStore.Kind kind, String raw) {
        String cleaned = cleanResponse(raw);
        if (TextUtils.isEmpty(cleaned)) {
            return raw == null ? "" : raw;
        }
        if (!cleaned.equals(raw)) {
            setAiField(works, kind, cleaned);
            if (context != null) {
                WorkBodyAiStore.save(context, works, kind, cleaned);
            } else {
                WorkBodyAiStore.cacheInMemory(works, kind, cleaned);
            }
        }
        return cleaned;
    }

    /**
     * Ensures the note marker sits alone on the last line. Example with note X: "abc" becomes
     * "abc\n（X）", and "abc（X）" also becomes "abc\n（X）". Text already containing the marker or the
     * bare note elsewhere is left as is.
     */
    static String appendNoteSuffix(String content, String note) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(note)) {
            return content == null ? "" : content;
        }
        String marker = "（" + note + "）";
        String spaced = "\n" + marker;
        if (content.endsWith(spaced)) {
            return content;
        }
        // A marker glued to the last line is moved onto its own line
        if (content.endsWith(marker)) {
            return content.substring(0, content.length() - marker.length()) + spaced;
        }
        if (content.contains(marker) || content.contains(note)) {
            return content;
        }
        return content + spaced;
    }

    /**
     * Only loads and normalizes what is already in memory or in the store; it starts no network
     * request.
     */
    static void prefetchAll(Context context, Works works) {
        if (works == null) {
            return;
        }
        getAiText(context, works, WorkBodyAiStore.Kind.TRANSLATION);
        getAiText(context, works, WorkBodyAiStore.Kind.ANNOTATION);
        getAiText(context, works, WorkBodyAiStore.Kind.APPRECIATION);
    }

    /**
     * Starts a whole-work translation in the background with no callback, unless the work has no
     * content or a translation is already running.
     */
    private static void prefetchTranslation(Context context, Works works) {
        if (context == null || works == null || TextUtils.isEmpty(works.getContent())) {
            return;
        }
        if (isGenerating(works, WorkBodyAiStore.Kind.TRANSLATION)) {
            return;
        }
        fetchTranslation(context, works, null);
    }

    /**
     * Remembers a quoted work once per work key, dropping the oldest entry when more than
     * MAX_RECENT_TASKS are held.
     */
    private static void trackRecentTask(TranslationTask task) {
        if (task == null || task.works == null || TextUtils.isEmpty(task.works.getContent())) {
            return;
        }
        synchronized (taskLock) {
            String key = WorkBodyAiStore.getWorkKey(task.works);
            Iterator<TranslationTask> iterator = recentTasks.iterator();
            while (iterator.hasNext()) {
                TranslationTask item = iterator.next();
                if (item.works != null && key.equals(WorkBodyAiStore.getWorkKey(item.works))) {
                    return;
                }
            }
            recentTasks.add(task);
            while (recentTasks.size() > MAX_RECENT_TASKS) {
                recentTasks.remove(0);
            }
        }
    }

    /**
     * Runs only when no quote task is running or queued. The list is copied and cleared under the
     * lock, and the full translations start outside it.
     */
    private static void flushRecentTasks() {
        List<TranslationTask> tasks;
        synchronized (taskLock) {
            if (runningTasks > 0 || !taskQueue.isEmpty() || recentTasks.isEmpty()) {
                return;
            }
            tasks = new ArrayList<>(recentTasks);
            recentTasks.clear();
        }
        for (TranslationTask task : tasks) {
            prefetchTranslation(task.appContext, task.works);
        }
    }

    /**
     * Answers at once from the cache or with empty text for bad input. Otherwise it registers the
     * callback and queues the task at the front in one locked step, so a finishing task cannot
     * miss the callback. Both the urgent and the queued variant go to the front.
     */
    private static void translateInternal(Context context, Works works, String content, ResultCallback callback, boolean urgent) {
        if (context == null || TextUtils.isEmpty(content)) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        Context appContext = context.getApplicationContext();
        String cached = WorkBodyAiStore.loadCachedTranslation(appContext, works, content);
        if (!TextUtils.isEmpty(cached)) {
            if (callback != null) {
                callback.onResult(cached);
            }
            return;
        }
        String key = WorkBodyAiStore.buildTranslationKey(works, content);
        if (TextUtils.isEmpty(key)) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        synchronized (taskLock) {
            if (callback != null) {
                keyedCallbacks.add(new KeyedCallback(key, callback));
            }
            enqueueTask(new TranslationTask(appContext, works, content, key, urgent), true);
        }
        // Checks the cache again after queuing: if another task saved this text in the meantime,
        // the queued task is withdrawn and every waiter for the key is answered here on the
        // calling thread.
        String nowCached = WorkBodyAiStore.loadCachedTranslation(appContext, works, content);
        if (!TextUtils.isEmpty(nowCached)) {
            List<ResultCallback> callbacks = new ArrayList<>();
            synchronized (taskLock) {
                int queuedIndex = indexOfQueued(key);
                if (queuedIndex >= 0) {
                    taskQueue.remove(queuedIndex);
                }
                queuedKeys.remove(key);
                Iterator<KeyedCallback> iterator = keyedCallbacks.iterator();
                while (iterator.hasNext()) {
                    KeyedCallback item = iterator.next();
                    if (key.equals(item.key)) {
                        callbacks.add(item.callback);
                        iterator.remove();
                    }
                }
            }
            for (ResultCallback item : callbacks) {
                if (item != null) {
                    item.onResult(nowCached);
                }
            }
            return;
        }
        startQueuedTasks();
    }

    /**
     * Drops every active and failure-marked key containing "_KIND_" for this kind, along with
     * queued views of that kind. The running generation and the generating flag are left as they
     * are.
     */
    private static void clearKind(WorkBodyAiStore.Kind kind) {
        String suffix = "_" + kind.name() + "_";
        synchronized (activeKeys) {
            removeKeysContaining(activeKeys, suffix);
            Iterator<PendingView> iterator = pendingViews.iterator();
            while (iterator.hasNext()) {
                PendingView item = iterator.next();
                if (item.kind == kind) {
                    iterator.remove();
                }
            }
        }
        synchronized (pendingKeys) {
            removeKeysContaining(pendingKeys, suffix);
        }
    }

    /**
     * Collects matches first so the set is not changed while being iterated.
     */
    private static void removeKeysContaining(Set<String> keys, String marker) {
        Set<String> toRemove = new HashSet<>();
        for (String key : keys) {
            if (key.contains(marker)) {
                toRemove.add(key);
            }
        }
        keys.removeAll(toRemove);
    }

    /**
     * Ignores empty content, so a blank result never overwrites the field.
     */
    private static void saveAiField(Works works, WorkBodyAiStore.Kind kind, String content) {
        if (works == null || kind == null || TextUtils.isEmpty(content)) {
            return;
        }
        setAiField(works, kind, content);
    }

    private static void setAiField(Works works, WorkBodyAiStore.Kind kind, String content) {
        if (kind == WorkBodyAiStore.Kind.TRANSLATION) {
            works.setAiTranslation(content);
        } else if (kind == WorkBodyAiStore.Kind.ANNOTATION) {
            works.setAiAnnotation(content);
        } else {
            works.setAiAppreciation(content);
        }
    }

    /**
     * Adds the kind's note marker to the AI text; with no context the note is empty and the text
     * comes back unmarked.
     */
    private static String buildAiText(Context context, Works works, WorkBodyAiStore.Kind kind, int noteResId) {
        String content = getAiText(context, works, kind);
        String note = context == null ? "" : context.getString(noteResId);
        return appendNoteSuffix(content, note);
    }

    private static boolean hasTabContent(AppreciationTab tab) {
        return tab != null && (!TextUtils.isEmpty(tab.localContent) || !TextUtils.isEmpty(tab.aiContent));
    }

    public static String getAiContent(AppreciationTab tab) {
        if (tab == null || TextUtils.isEmpty(tab.aiContent)) {
            return "";
        }
        return tab.aiContent;
    }

    private static boolean hasAppreciationContent(AppreciationTab tab) {
        if (tab == null) {
            return false;
        }
        if (!TextUtils.isEmpty(tab.localContent)) {
            return true;
        }
        return tab.entries != null && !tab.entries.isEmpty();
    }

    public static String getAppreciationText(Context context, Works works) {
        return getAiText(context, works, WorkBodyAiStore.Kind.APPRECIATION);
    }

    /**
     * Tags the view with the work key and fallback so later updates render only if the view still
     * shows this work. Both locks are taken in activeKeys then pendingKeys order, the same order
     * runNextPending uses. A work and kind that is active or marked failed is ignored; otherwise
     * it is marked active and either queued or started right away.
     */
    private static void startOrQueueView(TextView textView, Works works, WorkBodyAiStore.Kind kind, String fallbackText, boolean showLoginTip, boolean autoSend) {
        if (textView == null || works == null || kind == null) {
            return;
        }
        Context context = textView.getContext();
        textView.setTag(R.id.work_body_source_tag, WorkBodyAiStore.getWorkKey(works));
        textView.setTag(R.id.work_body_fallback_tag, fallbackText);
        synchronized (activeKeys) {
            synchronized (pendingKeys) {
                if (WorkBodyAiStore.hasAnyKey(activeKeys, works, kind)
                        || WorkBodyAiStore.hasAnyKey(pendingKeys, works, kind)) {
                    return;
                }
                WorkBodyAiStore.addKeys(activeKeys, works, kind);
                // Only one generation runs at a time; later requests wait in pendingViews
                if (generating) {
                    pendingViews.add(new PendingView(context.getApplicationContext(), textView, works, kind, fallbackText, showLoginTip, autoSend));
                    return;
                }
                generating = true;
            }
        }
        startGeneration(context, textView, works, kind, fallbackText, showLoginTip, autoSend);
    }

    /**
     * Each early exit goes through abortGeneration so the key is released, the generating flag
     * cleared and the next queued request started. With showLoginTip a missing user opens the
     * login screen and a free trial is consumed, using the translation scene for translations and
     * the appreciation scene for the other kinds. The error toast text is set only for autoSend
     * requests.
     */
    private static void startGeneration(Context context, TextView textView, Works works, WorkBodyAiStore.Kind kind, String fallbackText, boolean showLoginTip, boolean autoSend) {
        if (context == null || works == null || kind == null) {
            abortGeneration(works, kind);
            return;
        }
        if (textView != null) {
            textView.setTag(R.id.work_body_source_tag, WorkBodyAiStore.getWorkKey(works));
            textView.setTag(R.id.work_body_fallback_tag, fallbackText);
        }
        LCUser currentUser = LCUser.getCurrentUser();
        if (currentUser == null) {
            abortGeneration(works, kind);
            if (showLoginTip) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
            return;
        }
        if (showLoginTip) {
            AigcTextFreeTrialStore.Scene trialScene = kind == WorkBodyAiStore.Kind.TRANSLATION
                    ? AigcTextFreeTrialStore.Scene.TRANSLATION
                    : AigcTextFreeTrialStore.Scene.APPRECIATION;
            if (!AigcTextFreeTrialStore.tryConsume(context, trialScene)) {
                abortGeneration(works, kind);
                AigcTrialDialogs.showTrialDialog(context, trialScene);
                return;
            }
        }
        String prompt = buildPrompt(works, kind);
        if (TextUtils.isEmpty(prompt)) {
            abortGeneration(works, kind);
            return;
        }
        WeakReference<TextView> viewRef = new WeakReference<>(textView);
        String userId = currentUser.getObjectId();
        String note = autoSend ? context.getString(R.string.aifanyipipeicuowu) : "";
        Context appContext = context.getApplicationContext();
        // Token, then a new conversation, then a worker thread for the streaming calls; an empty
        // value at either step ends in finishWithError.
        fetchAccessToken(token -> {
            if (TextUtils.isEmpty(token)) {
                finishWithError(works, kind, note, viewRef);
                return;
            }
            fetchConversation(conversation -> {
                if (TextUtils.isEmpty(conversation)) {
                    finishWithError(works, kind, note, viewRef);
                    return;
                }
                runGenerationThread(appContext, works, viewRef, kind, token, conversation, prompt, userId, note);
            });
        });
    }

    /**
     * Appreciation is sent as one part with the whole-work prompt, while translation and
     * annotation are split into parts with their own prompts. Each part is streamed, and an empty
     * answer is retried once on a newly created conversation that is kept for the parts after it.
     * The first part that still fails stops the loop, keeping the parts already done.
     */
    private static void runGenerationThread(Context context, Works works, WeakReference<TextView> viewRef, WorkBodyAiStore.Kind kind, String token, String conversation, String prompt, String userId, String note) {
        new Thread(() -> {
            List<String> parts = kind == WorkBodyAiStore.Kind.APPRECIATION
                    ? new ArrayList<>()
                    : splitWorkForAi(works);
            if (kind == WorkBodyAiStore.Kind.APPRECIATION) {
                parts.add("");
            } else if (parts.isEmpty()) {
                finishWithError(works, kind, note, viewRef);
                return;
            }
            StringBuilder output = new StringBuilder();
            long[] lastUpdate = new long[]{0L};
            String currentConversation = conversation;
            for (int i = 0; i < parts.size(); i++) {
                String partPrompt = kind == WorkBodyAiStore.Kind.APPRECIATION
                        ? prompt
                        : buildChunkPrompt(works, kind, parts.get(i), i, parts.size());
                // The text of earlier parts is passed in so streamed updates show all text so far,
                // not just the current part.
                String prefix = output.toString();
                String answer = streamCozeChat(token, currentConversation, partPrompt, userId, partial ->
                        onStreamChunk(context, works, kind, viewRef, prefix, partial, lastUpdate));
                if (TextUtils.isEmpty(answer)) {
                    String newConversation = createConversationId();
                    if (!TextUtils.isEmpty(newConversation)) {
                        currentConversation = newConversation;
                    }
                    answer = streamCozeChat(token, currentConversation, partPrompt, userId, partial ->
                            onStreamChunk(context, works, kind, viewRef, prefix, partial, lastUpdate));
                }
                if (TextUtils.isEmpty(answer)) {
                    break;
                }
                // A translated part is made to start with the source part's bracket tag when it
                // has one.
                if (kind == WorkBodyAiStore.Kind.TRANSLATION) {
                    answer = prependQuoteLine(parts.get(i), answer);
                }
                // Parts of ci, poetry-form or tagged translations are separated by a blank line,
                // other parts by a single newline.
                if (output.length() > 0) {
                    output.append(kind == WorkBodyAiStore.Kind.TRANSLATION &&
                    (PoetryLineAligner.isCi(works) || PoetryLineAligner.isPoetryForm(works)
                            || PoetryLineAligner.firstBracketTag(parts.get(i)) != null)
                            ? "\n\n" : "\n");
                }
                output.append(answer);
            }
            String processed = cleanResponse(output.toString());
            // When nothing usable came back, falls back to whatever is cached for this kind.
            if (TextUtils.isEmpty(processed)) {
                processed = cleanResponse(WorkBodyAiStore.loadCached(context, works, kind));
            }
            if (TextUtils.isEmpty(processed)) {
                finishWithError(works, kind, note, viewRef);
                return;
            }
            // The result is saved and the key released before the main-thread post, so views and
            // callbacks see the finished text and no longer see the kind as generating.
            WorkBodyAiStore.save(context, works, kind, processed);
            saveAiField(works, kind, processed);
            synchronized (activeKeys) {
                WorkBodyAiStore.removeKeys(activeKeys, works, kind);
                generating = false;
            }
            String result = processed;
            mainHandler.post(() -> {
                updateView(viewRef, works, false);
                if (kind == WorkBodyAiStore.Kind.TRANSLATION) {
                    notifyResultCallbacks(works, result);
                }
                runNextPending();
            });
        }).start();
    }

    /**
     * Marks the work and kind as failed, clears generating, and on the main thread shows the note
     * if any, re-renders the view, answers translation waiters with empty text and starts the next
     * queued request.
     */
    private static void finishWithError(Works works, WorkBodyAiStore.Kind kind, String note, WeakReference<TextView> viewRef) {
        releaseKind(works, kind);
        synchronized (activeKeys) {
            generating = false;
        }
        mainHandler.post(() -> {
            if (!TextUtils.isEmpty(note)) {
                ToastUtils.showMessage(note);
            }
            refreshViewNoScroll(viewRef, works);
            if (kind == WorkBodyAiStore.Kind.TRANSLATION) {
                notifyResultCallbacks(works, "");
            }
            runNextPending();
        });
    }

    /**
     * Like finishWithError without the toast or view refresh; runNextPending runs on the calling
     * thread.
     */
    private static void abortGeneration(Works works, WorkBodyAiStore.Kind kind) {
        releaseKind(works, kind);
        synchronized (activeKeys) {
            generating = false;
        }
        if (kind == WorkBodyAiStore.Kind.TRANSLATION) {
            mainHandler.post(() -> notifyResultCallbacks(works, ""));
        }
        runNextPending();
    }

    /**
     * Moves the keys from active to failure-marked, which blocks automatic retries until the marks
     * are cleared.
     */
    private static void releaseKind(Works works, WorkBodyAiStore.Kind kind) {
        synchronized (activeKeys) {
            WorkBodyAiStore.removeKeys(activeKeys, works, kind);
        }
        synchronized (pendingKeys) {
            WorkBodyAiStore.addKeys(pendingKeys, works, kind);
        }
    }

    /**
     * Runs one quote translation with no streaming callback. It shares a cached conversation with
     * other quote tasks, and on an empty answer it drops that cache and creates a new conversation
     * on the worker thread, saving it for later tasks. Every exit goes through finishQuoteTask so
     * the running count and waiters are settled.
     */
    private static void processQuoteTask(TranslationTask task) {
        LCUser currentUser = LCUser.getCurrentUser();
        String prompt = buildQuotePrompt(task.works, task.content);
        if (currentUser == null || TextUtils.isEmpty(prompt)) {
            finishQuoteTask(task, "", true);
            return;
        }
        String userId = currentUser.getObjectId();
        fetchAccessToken(token -> {
            if (TextUtils.isEmpty(token)) {
                finishQuoteTask(task, "", true);
                return;
            }
            fetchConversationCached(conversation -> {
                if (TextUtils.isEmpty(conversation)) {
                    finishQuoteTask(task, "", true);
                    return;
                }
                new Thread(() -> {
                    String answer = streamCozeChat(token, conversation, prompt, userId, null);
                    if (TextUtils.isEmpty(answer)) {
                        resetConversationId();
                        String newConversation = createConversationId();
                        if (!TextUtils.isEmpty(newConversation)) {
                            saveConversationId(newConversation);
                            answer = streamCozeChat(token, newConversation, prompt, userId, null);
                        }
                    }
                    finishQuoteTask(task, answer, true);
                }, "quote-translation").start();
            });
        });
    }

    /**
     * Removes and answers every waiter whose work has the same key, running the callbacks outside
     * the lock; a null result is passed as empty text.
     */
    private static void notifyResultCallbacks(Works works, String result) {
        if (works == null) {
            return;
        }
        String key = WorkBodyAiStore.getWorkKey(works);
        List<ResultCallback> callbacks = new ArrayList<>();
        synchronized (resultCallbacks) {
            Iterator<PendingResult> iterator = resultCallbacks.iterator();
            while (iterator.hasNext()) {
                PendingResult item = iterator.next();
                if (item.works != null && key.equals(WorkBodyAiStore.getWorkKey(item.works))) {
                    callbacks.add(item.callback);
                    iterator.remove();
                }
            }
        }
        String value = result == null ? "" : result;
        for (ResultCallback callback : callbacks) {
            if (callback != null) {
                callback.onResult(value);
            }
        }
    }

    /**
     * Saves a non-empty cleaned answer under the work and quoted content, and records the work for
     * a later full translation. It then frees the task slot and key, collects all callbacks for
     * the key under the lock, and on the main thread answers them before starting more tasks and
     * flushing recent ones.
     */
    private static void finishQuoteTask(TranslationTask task, String result, boolean success) {
        String processed = cleanResponse(result);
        if (success && !TextUtils.isEmpty(processed) && task != null) {
            WorkBodyAiStore.saveTranslation(task.appContext, task.works, task.content, processed);
            trackRecentTask(task);
        }
        List<ResultCallback> callbacks = new ArrayList<>();
        synchronized (taskLock) {
            if (success && runningTasks > 0) {
                runningTasks--;
            }
            if (task != null) {
                queuedKeys.remove(task.key);
                Iterator<KeyedCallback> iterator = keyedCallbacks.iterator();
                while (iterator.hasNext()) {
                    KeyedCallback item = iterator.next();
                    if (task.key.equals(item.key)) {
                        callbacks.add(item.callback);
                        iterator.remove();
                    }
                }
            }
            result = processed == null ? "" : processed;
        }
        String finalResult = result;
        mainHandler.post(() -> {
            for (ResultCallback callback : callbacks) {
                if (callback != null) {
                    callback.onResult(finalResult);
                }
            }
            startQueuedTasks();
            flushRecentTasks();
        });
    }

    /**
     * Moves tasks from the head of the queue while fewer than two are running, and starts them
     * outside the lock.
     */
    private static void startQueuedTasks() {
        List<TranslationTask> tasks = new ArrayList<>();
        synchronized (taskLock) {
            while (runningTasks < 2 && !taskQueue.isEmpty()) {
                tasks.add(taskQueue.remove(0));
                runningTasks++;
            }
        }
        for (TranslationTask task : tasks) {
            processQuoteTask(task);
        }
    }

    /**
     * Caller must hold taskLock. A queued key is moved to the front when requested; a key that is
     * running, and so in queuedKeys but not in taskQueue, is not added again.
     */
    private static void enqueueTask(TranslationTask task, boolean front) {
        if (task == null || TextUtils.isEmpty(task.key)) {
            return;
        }
        int index = indexOfQueued(task.key);
        if (index >= 0) {
            if (front && index > 0) {
                taskQueue.add(0, taskQueue.remove(index));
            }
            return;
        }
        if (!queuedKeys.add(task.key)) {
            return;
        }
        if (front) {
            taskQueue.add(0, task);
        } else {
            taskQueue.add(task);
        }
    }

    /**
     * Linear scan; the queue holds only pending quote tasks.
     */
    private static int indexOfQueued(String key) {
        for (int i = 0; i < taskQueue.size(); i++) {
            if (key.equals(taskQueue.get(i).key)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reuses a token younger than ten minutes, calling back synchronously inside the lock.
     * Otherwise the callback is queued, and only the first caller starts the request, so
     * concurrent callers share one fetch and all get the same token, or empty text on failure.
     */
    private static void fetchAccessToken(TokenCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (tokenLock) {
            if (!TextUtils.isEmpty(accessToken) && System.currentTimeMillis() - tokenFetchTime < TOKEN_TTL_MS) {
                callback.onToken(accessToken);
                return;
            }
            tokenCallbacks.add(callback);
            if (tokenLoading) {
                return;
            }
            tokenLoading = true;
        }
        AigcApi.fetchCozeToken(new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException cloudError) {
                String token = "";
                // The cloud function result is read as a map holding an access_token string; any
                // other shape yields an empty token.
                if (result instanceof HashMap) {
                    Object value = ((Map<?, ?>) result).get("access_token");
                    if (value instanceof String) {
                        token = (String) value;
                    }
                }
                List<TokenCallback> callbacks;
                synchronized (tokenLock) {
                    tokenLoading = false;
                    if (!TextUtils.isEmpty(token)) {
                        accessToken = token;
                        tokenFetchTime = System.currentTimeMillis();
                    }
                    callbacks = new ArrayList<>(tokenCallbacks);
                    tokenCallbacks.clear();
                }
                // Callbacks run outside the lock on the cloud callback's thread.
                for (TokenCallback item : callbacks) {
                    item.onToken(token);
                }
            }
        });
    }

    /**
     * Creates a new conversation on every call and retries once; the callback gets an empty id if
     * both attempts fail. The callback must not be null.
     */
    private static void fetchConversation(ConversationCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("agentId", "YOUR_COZE_BOT_ID");
        AigcApi.createConversation(params, new FunctionCallback<AgentConversation>() {
            @Override
            public void done(AgentConversation conversationItem, LCException cloudError) {
                if (conversationItem == null || TextUtils.isEmpty(conversationItem.getConversationId())) {
                    AigcApi.createConversation(params, new FunctionCallback<AgentConversation>() {
                        @Override
                        public void done(AgentConversation secondConversation, LCException secondError) {
                            if (secondConversation == null || TextUtils.isEmpty(secondConversation.getConversationId())) {
                                callback.onConversation("");
                                return;
                            }
                            callback.onConversation(secondConversation.getConversationId());
                        }
                    });
                    return;
                }
                callback.onConversation(conversationItem.getConversationId());
            }
        });
    }

    /**
     * Same coalescing as fetchAccessToken: a conversation younger than ten minutes is reused, and
     * concurrent callers share one creation request.
     */
    private static void fetchConversationCached(ConversationCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (taskLock) {
            if (!TextUtils.isEmpty(conversationId) && System.currentTimeMillis() - lastTokenTime < TOKEN_TTL_MS) {
                callback.onConversation(conversationId);
                return;
            }
            conversationCallbacks.add(callback);
            if (tokenRequesting) {
                return;
            }
            tokenRequesting = true;
        }
        fetchConversation(convId -> {
            List<ConversationCallback> callbacks;
            synchronized (taskLock) {
                tokenRequesting = false;
                if (!TextUtils.isEmpty(convId)) {
                    conversationId = convId;
                    lastTokenTime = System.currentTimeMillis();
                }
                callbacks = new ArrayList<>(conversationCallbacks);
                conversationCallbacks.clear();
            }
            for (ConversationCallback item : callbacks) {
                item.onConversation(convId);
            }
        });
    }

    /**
     * Runs on the worker thread for each streamed update. It writes the combined text to memory
     * and to the work so re-renders show partial output, and refreshes at most once per
     * UPDATE_INTERVAL_MS. The one-element array keeps the throttle time across parts. Example:
     * prefix "A" and partial "B" for a ci translation give "A\n\nB".
     */
    private static void onStreamChunk(Context context, Works works, WorkBodyAiStore.Kind kind, WeakReference<TextView> viewRef, String prefix, String partial, long[] lastUpdate) {
        String cleaned = cleanResponse(partial);
        if (TextUtils.isEmpty(cleaned)) {
            return;
        }
        String separator = kind == WorkBodyAiStore.Kind.TRANSLATION &&
                (PoetryLineAligner.isCi(works) || PoetryLineAligner.isPoetryForm(works)) ? "\n\n" : "\n";
        String value = TextUtils.isEmpty(prefix) ? cleaned : prefix + separator + cleaned;
        WorkBodyAiStore.cacheInMemory(works, kind, value);
        setAiField(works, kind, value);
        long now = System.currentTimeMillis();
        if (now - lastUpdate[0] >= UPDATE_INTERVAL_MS) {
            lastUpdate[0] = now;
            scheduleViewRefresh(viewRef, works);
        }
    }

    /**
     * Allows only one refresh post in flight; the flag is cleared on the main thread before
     * rendering, so updates arriving during the render schedule another.
     */
    private static void scheduleViewRefresh(WeakReference<TextView> viewRef, Works works) {
        synchronized (activeKeys) {
            if (refreshScheduled) {
                return;
            }
            refreshScheduled = true;
        }
        mainHandler.post(() -> {
            synchronized (activeKeys) {
                refreshScheduled = false;
            }
            updateView(viewRef, works, true);
        });
    }

    private static void refreshViewNoScroll(WeakReference<TextView> viewRef, Works works) {
        updateView(viewRef, works, false);
    }

    /**
     * Renders only into a live, attached view whose tag is missing or matches this work.
     * skipDisplay, used while streaming, skips the tab refresh and the global refresh. A final
     * update with no view to render triggers a global display refresh.
     */
    private static void updateView(WeakReference<TextView> viewRef, Works works, boolean skipDisplay) {
        TextView view = viewRef == null ? null : viewRef.get();
        boolean updatedView = false;
        if (view != null && works != null && view.isAttachedToWindow()) {
            Object tag = view.getTag(R.id.work_body_source_tag);
            if (tag == null || WorkBodyAiStore.getWorkKey(works).equals(String.valueOf(tag))) {
                Object fallbackTag = view.getTag(R.id.work_body_fallback_tag);
                String fallback = fallbackTag instanceof String ? (String) fallbackTag : null;
                WorkTextRenderer.showWorkAsync(view, works, fallback);
                updatedView = true;
                if (!skipDisplay) {
                    refreshTabs(view, works);
                }
            }
        }
        if (!skipDisplay && !updatedView) {
            WorkDisplaySettings.refreshDisplay();
        }
    }

    /**
     * Does nothing while a generation runs. Queued requests marked failed are dropped along with
     * their active keys, and the first remaining one is marked active and started. A view that has
     * been collected is replaced by the stored application context, with no view to render into.
     */
    private static void runNextPending() {
        PendingView pendingView = null;
        synchronized (activeKeys) {
            synchronized (pendingKeys) {
                if (generating) {
                    return;
                }
                // Skip queued requests that have failed in the meantime
                while (!pendingViews.isEmpty()) {
                    PendingView item = pendingViews.remove(0);
                    if (!WorkBodyAiStore.hasAnyKey(pendingKeys, item.works, item.kind)) {
                        pendingView = item;
                        break;
                    }
                    WorkBodyAiStore.removeKeys(activeKeys, item.works, item.kind);
                }
                if (pendingView == null) {
                    return;
                }
                if (!WorkBodyAiStore.hasAnyKey(activeKeys, pendingView.works, pendingView.kind)) {
                    WorkBodyAiStore.addKeys(activeKeys, pendingView.works, pendingView.kind);
                }
                generating = true;
            }
        }
        PendingView next = pendingView;
        TextView target = next.viewRef.get();
        Context resolvedContext = target == null ? next.appContext : target.getContext();
        if (target != null) {
            target.setTag(R.id.work_body_source_tag, WorkBodyAiStore.getWorkKey(next.works));
            target.setTag(R.id.work_body_fallback_tag, next.fallbackText);
        }
        startGeneration(resolvedContext, target, next.works, next.kind, next.fallbackText, next.showLoginTip, next.autoSend);
    }

    /**
     * Caches a non-empty conversation id with a fresh timestamp for later quote tasks.
     */
    private static void saveConversationId(String id) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        synchronized (taskLock) {
            conversationId = id;
            lastTokenTime = System.currentTimeMillis();
        }
    }

    /**
     * Forces the next fetchConversationCached call to create a new conversation.
     */
    private static void resetConversationId() {
        synchronized (taskLock) {
            conversationId = "";
            lastTokenTime = 0L;
        }
    }

    /**
     * Prompt over the whole formatted text of the work, used for single-part requests and
     * appreciation.
     */
    private static String buildPrompt(Works works, WorkBodyAiStore.Kind kind) {
        String content = WorkTextFormatter.formatFullText(works);
        return buildPromptText(kind, "", content, works);
    }

    /**
     * Passes no work, so the source hint is computed for no content.
     */
    private static String buildPromptWithHeader(WorkBodyAiStore.Kind kind, String header, String content) {
        return buildPromptText(kind, header, content, null);
    }

    /**
     * Empty content gives an empty prompt, which callers treat as failure. Text mode "2" asks for
     * traditional characters, anything else for simplified. For translation the form decides the
     * layout rules, checked in the order ci, qu, fu, wen, poetry form, then a line-by-line
     * default. Annotation allows 40 entries for the whole work and 20 for a headed part, and every
     * other kind gets the appreciation prompt.
     */
    private static String buildPromptText(WorkBodyAiStore.Kind kind, String header, String content, Works works) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        String language = XichuangzhuApplication.getInstance() != null && "2".equals(XichuangzhuApplication.getInstance().getTextMode())
                ? "请用繁体中文输出。"
                : "请用简体中文输出。";
        String headerPart = TextUtils.isEmpty(header) ? "" : header + "\n";
        String sourceHint = buildSourceHint(works);
        if (kind == WorkBodyAiStore.Kind.TRANSLATION) {
            if (PoetryLineAligner.isCi(works)) {
                boolean splitHint = hasSplittableContent(works);
                String format = splitHint
                        ? "要求：按【其一】【其二】分首翻译；每一首先单独写一行对应【标题】，再写该首白话，首与首之间空一行；首内按阕分段，不要一行一译。"
                        : "要求：按阕翻译，不要一行一译；空行分开的是阕，上阕以句号、问号或叹号收句时其后即是下一阕；每一阕各写一整段白话，阕与阕之间空一行；阕内不要按诗句或逗号拆成多行。";
                return "请将下面词作译成通俗现代汉语白话。\n" + headerPart + format + sourceHint + language + "\n\n" + content;
            }
            if (PoetryLineAligner.isQu(works)) {
                return "请将下面曲作译成通俗现代汉语白话。\n" + headerPart
                        + "要求：按曲牌翻译，不要一行一译；原文里【一枝花】【梁州】这类标题是曲牌；每个曲牌前单独写一行【曲牌名】，再写一整段白话，曲牌与曲牌之间空一行；段内不要按诗句或逗号拆成多行。"
                        + sourceHint + language + "\n\n" + content;
            }
            if (PoetryLineAligner.isFu(works)) {
                return "请将下面赋作译成通俗现代汉语白话。\n" + headerPart
                        + "要求：按段翻译，不要一行一译；原文每一行是一段，空行分开的也是段；每一段各写一整段白话，段与段之间空一行；段内不要按诗句或逗号拆成多行。"
                        + sourceHint + language + "\n\n" + content;
            }
            if (PoetryLineAligner.isWen(works)) {
                return "请将下面作品译成通俗现代汉语白话。\n" + headerPart
                        + "要求：按段翻译，不要一行一译；原文每一行是一段，空行分开的也是段；每一段各写一整段白话，段与段之间空一行；段内不要按诗句或逗号拆成多行。"
                        + sourceHint + language + "\n\n" + content;
            }
            if (PoetryLineAligner.isPoetryForm(works)) {
                return "请将下面作品译成通俗现代汉语白话。\n" + headerPart
                        + "要求：按段翻译，不要一行一译；空行分开的是段，一段以句号、问号或叹号收句时其后即是下一段；每一段各写一整段白话，段与段之间空一行；段内不要按诗句或逗号拆成多行。"
                        + sourceHint + language + "\n\n" + content;
            }
            boolean splitHint = hasSplittableContent(works);
            String format = splitHint
                    ? "要求：按【其一】【其二】分首；每一首先单独写一行对应【标题】，再按原文换行顺序翻译该首，用换行分隔；"
                    : "要求：严格按原文换行顺序翻译，每行一句译文，写完一行再写下一行，用换行分隔；";
            return "请将下面作品译成通俗现代汉语白话。\n" + headerPart + format + sourceHint + language + "\n\n" + content;
        }
        if (kind == WorkBodyAiStore.Kind.ANNOTATION) {
            String limit = TextUtils.isEmpty(header) ? "最多40条" : "最多20条";
            return "请为下面作品中的难词、典故做注释。\n" + headerPart + "要求：每行一条，格式必须是「词条：解释」；词条必须是原文中出现的词语；只注释真正难懂的词，" + limit + "；只输出注释列表，不要前言或总结。" + language + "\n\n" + content;
        }
        return "请为下面作品写一篇简明赏析。\n" + headerPart + "要求：介绍主题、艺术手法与情感，约200到400字；只输出赏析正文，不要标题、分点编号或前后说明。" + language + "\n\n" + content;
    }

    /**
     * Packs consecutive non-empty parts, joined by a blank line, into batches of at most
     * MAX_BATCH_CHARS. A single part longer than that stays whole. Example: parts of 600 and 500
     * characters need 600+500+2 = 1102, so they become two batches.
     */
    private static List<String> mergeParagraphs(List<String> parts) {
        List<String> result = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (builder.length() > 0 && builder.length() + part.length() + 2 > MAX_BATCH_CHARS) {
                result.add(builder.toString().trim());
                builder.setLength(0);
            }
            if (builder.length() > 0) {
                builder.append("\n\n");
            }
            builder.append(part);
        }
        if (builder.length() > 0) {
            result.add(builder.toString().trim());
        }
        return result;
    }

    /**
     * A single part uses the whole-work prompt. Otherwise the header depends on the case: a
     * bracket-tagged translation part names its tag, a ci part is one stanza, a qu or poetry-form
     * part asks for one paragraph per line when it has several lines, and anything else is just
     * numbered.
     */
    private static String buildChunkPrompt(Works works, WorkBodyAiStore.Kind kind, String part, int index, int total) {
        if (total <= 1) {
            return buildPrompt(works, kind);
        }
        String tag = PoetryLineAligner.firstBracketTag(part);
        if (kind == WorkBodyAiStore.Kind.TRANSLATION && tag != null) {
            String header = "这是" + tag + "，只译这一首。先单独写一行" + tag + "，再写该首白话。";
            return buildPromptText(kind, header, prependSourceTitle(works, part, index), works);
        }
        if (kind == WorkBodyAiStore.Kind.TRANSLATION && PoetryLineAligner.isCi(works)) {
            String header = "这是全文第" + (index + 1) + "/" + total + "阕，只译这一阕，输出一整段白话，不要按句拆行。";
            return buildPromptText(kind, header, prependSourceTitle(works, part, index), works);
        }
        if (kind == WorkBodyAiStore.Kind.TRANSLATION && (PoetryLineAligner.isQu(works) || PoetryLineAligner.isPoetryForm(works))) {
            int lines = countNonEmptyLines(part);
            String header = lines > 1
                    ? "这是全文第" + (index + 1) + "/" + total + "块，这一块有" + lines + "行原文，每一行译成一段白话，段与段之间空一行。"
                    : "这是全文第" + (index + 1) + "/" + total + "段，只译这一段，输出一整段白话，不要按句拆行。";
            return buildPromptText(kind, header, prependSourceTitle(works, part, index), works);
        }
        String header = "这是全文第" + (index + 1) + "/" + total + "段，只处理这一段。";
        return buildPromptText(kind, header, prependSourceTitle(works, part, index), works);
    }

    /**
     * Only the first part gets the title, taken as the text that formatFullText places before the
     * trimmed content. If the formatted text does not end with the content, the part is returned
     * unchanged.
     */
    private static String prependSourceTitle(Works works, String part, int index) {
        if (index > 0) {
            return part;
        }
        String full = WorkTextFormatter.formatFullText(works);
        String content = works == null || works.getContent() == null ? "" : works.getContent().trim();
        if (TextUtils.isEmpty(content) || !full.endsWith(content)) {
            return part;
        }
        String title = full.substring(0, full.length() - content.length()).trim();
        return TextUtils.isEmpty(title) ? part : title + "\n" + part;
    }

    /**
     * Prefixes the answer with the chunk's bracket tag unless the answer already starts with the
     * same tag.
     */
    private static String prependQuoteLine(String chunk, String translated) {
        String tag = PoetryLineAligner.firstBracketTag(chunk);
        if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(translated)
                || tag.equals(PoetryLineAligner.firstBracketTag(translated))) {
            return translated;
        }
        return tag + "\n" + translated.trim();
    }

    /**
     * Works with numbered stanzas or bracket tags get a hint to keep those tags; others get a
     * plain output-only hint.
     */
    private static String buildSourceHint(Works works) {
        String hint = "只输出译文，不要标题、注释、分析或前后说明。";
        if (hasSplittableContent(works)) {
            hint = "原文里的【其一】【其二】或【曲牌名】必须原样保留，每一首前单独一行写对应【标题】；不要另起作品名、注释、分析或前后说明。";
        }
        return hint;
    }

    /**
     * Blank quotes yield an empty prompt, which makes processQuoteTask finish with no result.
     */
    private static String buildQuotePrompt(Works works, String content) {
        String quote = content == null ? "" : content.trim();
        if (TextUtils.isEmpty(quote)) {
            return "";
        }
        String language = XichuangzhuApplication.getInstance() != null && "2".equals(XichuangzhuApplication.getInstance().getTextMode())
                ? "请用繁体中文输出。"
                : "请用简体中文输出。";
        String source = buildSourceLine(works);
        return "请只把下面这一则摘录译成通俗现代汉语白话。\n要求：只译摘录本身，不要翻译作品的其余部分；按摘录的换行顺序翻译，每行一句译文，用换行分隔；只输出译文，不要标题、注释、分析或前后说明。\n"
                + language + (TextUtils.isEmpty(source) ? "" : "\n出自：" + source)
                + "\n\n" + quote;
    }

    /**
     * Example: dynasty "D", author "A" and title "T" give "D · A《T》", and only author "A" with
     * title "T" gives "A《T》".
     */
    private static String buildSourceLine(Works works) {
        if (works == null) {
            return "";
        }
        String dynasty = works.getDynasty() == null ? "" : works.getDynasty().trim();
        String author = works.getAuthor() == null ? "" : works.getAuthor().trim();
        String title = works.getTitle() == null ? "" : works.getTitle().trim();
        String source = dynasty + author;
        if (!TextUtils.isEmpty(dynasty) && !TextUtils.isEmpty(author)) {
            source = dynasty + " · " + author;
        }
        if (!TextUtils.isEmpty(title)) {
            source += "《" + title + "》";
        }
        return source.trim();
    }

    /**
     * True when the content has numbered stanzas or any bracket tag.
     */
    private static boolean hasSplittableContent(Works works) {
        if (works == null || TextUtils.isEmpty(works.getContent())) {
            return false;
        }
        return !PoetryLineAligner.splitNumberedStanzas(works.getContent()).isEmpty()
                || PoetryLineAligner.firstBracketTag(works.getContent()) != null;
    }

    /**
     * Counts lines that are not blank after dropping carriage returns.
     */
    private static int countNonEmptyLines(String content) {
        if (TextUtils.isEmpty(content)) {
            return 0;
        }
        String[] lines = content.replace("\r", "").split("\n", -1);
        int count = 0;
        for (String line : lines) {
            if (!TextUtils.isEmpty(line.trim())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tries numbered stanzas first, then a stanza split for qu, fu and wen or a smart split for ci
     * and poetry forms, batching each with mergeParagraphs. It falls back to splitText when these
     * give nothing, which returns an empty list only for blank content.
     */
    private static List<String> splitWorkForAi(Works works) {
        String content = works == null || works.getContent() == null ? "" : works.getContent();
        List<String> texts = PoetryLineAligner.splitNumberedStanzas(content);
        if (!texts.isEmpty()) {
            return mergeParagraphs(texts);
        }
        if (PoetryLineAligner.isQu(works) || PoetryLineAligner.isFu(works) || PoetryLineAligner.isWen(works)) {
            texts = PoetryLineAligner.splitStanzas(content);
            if (!texts.isEmpty()) {
                return mergeParagraphs(texts);
            }
        } else if (PoetryLineAligner.isCi(works) || PoetryLineAligner.isPoetryForm(works)) {
            texts = PoetryLineAligner.splitSmart(content);
            if (!texts.isEmpty()) {
                return mergeParagraphs(texts);
            }
        }
        return splitText(content);
    }

    /**
     * Text up to MAX_CHUNK_CHARS goes out as one part. Longer text is grouped line by line into
     * batches of at most MAX_BATCH_CHARS, and a batch that still runs over is cut at a sentence
     * break, with the remainder carried into the next batch.
     */
    private static List<String> splitText(String content) {
        String text = content == null ? "" : content.replace("\r", "").trim();
        List<String> result = new ArrayList<>();
        if (text.isEmpty()) {
            return result;
        }
        if (text.length() <= MAX_CHUNK_CHARS) {
            result.add(text);
            return result;
        }
        String[] paragraphs = text.split("\n+");
        StringBuilder builder = new StringBuilder();
        for (String paragraph : paragraphs) {
            if (TextUtils.isEmpty(paragraph)) {
                continue;
            }
            if (builder.length() > 0 && builder.length() + paragraph.length() + 1 > MAX_BATCH_CHARS) {
                flushBuilder(result, builder);
            }
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(paragraph);
            while (builder.length() > MAX_BATCH_CHARS) {
                int cut = findSentenceBreak(builder.toString(), MAX_BATCH_CHARS);
                String value = builder.substring(0, cut).trim();
                result.add(value);
                String rest = builder.substring(cut).trim();
                builder.setLength(0);
                builder.append(rest);
            }
        }
        flushBuilder(result, builder);
        return result;
    }

    /**
     * Scans back from the limit down to just above half of it for a sentence-ending mark or
     * newline and cuts after it. Example: a limit of 1000 scans indices 1000 down to 501, and with
     * no mark found the cut falls at 1000.
     */
    private static int findSentenceBreak(String text, int limit) {
        if (text.length() <= limit) {
            return text.length();
        }
        int start = Math.min(limit, text.length() - 1);
        for (int i = start; i > limit / 2; i--) {
            char value = text.charAt(i);
            if (value == '。' || value == '！' || value == '？' || value == '；' || value == '\n') {
                return i + 1;
            }
        }
        return limit;
    }

    private static void flushBuilder(List<String> result, StringBuilder builder) {
        if (builder.length() == 0) {
            return;
        }
        result.add(builder.toString().trim());
        builder.setLength(0);
    }

    /**
     * Trims the text, strips a code fence when there is a newline after the opening fence and a
     * closing fence later, then collapses a doubled answer.
     */
    private static String cleanResponse(String text) {
        if (text == null) {
            return "";
        }
        String value = text.trim();
        if (value.startsWith("```")) {
            int start = value.indexOf('\n');
            int end = value.lastIndexOf("```");
            if (start > 0 && end > start) {
                value = value.substring(start + 1, end).trim();
            }
        }
        return removeDuplicatedHalves(value);
    }

    /**
     * Tries split points from the middle down to a third of the length and returns one copy when
     * both halves match. Example: a 12-character sentence written twice, 24 characters in all,
     * matches at half 12. Text under 20 characters is returned unchanged.
     */
    private static String removeDuplicatedHalves(String text) {
        if (text == null || text.length() < 20) {
            return text == null ? "" : text;
        }
        String value = text.trim();
        int total = value.length();
        int minHalf = Math.max(10, total / 3);
        for (int half = total / 2; half >= minHalf; half--) {
            String left = value.substring(0, half).trim();
            String right = value.substring(half).trim();
            if (left.length() >= 10 && left.equals(right)) {
                return left;
            }
        }
        return value;
    }

    // Reads the server-sent event stream; deltas are merged, a completed event replaces the text if it is longer
    private static String streamCozeChat(String token, String conversation, String prompt, String userId, StreamCallback callback) {
        // Sends one user question with streaming on and history saving on, to the given
        // conversation.
        StringBuilder builder = new StringBuilder();
        try {
            JSONObject payload = new JSONObject();
            JSONArray messages = new JSONArray();
            JSONObject item = new JSONObject();
            item.put("content", prompt);
            item.put("content_type", "text");
            item.put("role", "user");
            item.put("type", "question");
            messages.put(item);
            payload.put("bot_id", "YOUR_COZE_BOT_ID");
            payload.put("user_id", userId);
            payload.put("stream", true);
            payload.put("auto_save_history", true);
            payload.put("additional_messages", messages);
            Request request = new Request.Builder()
                    .url(AigcApi.COZE_BASE_URL + "/v3/chat?conversation_id=" + conversation)
                    .post(RequestBody.create(payload.toString(), MediaType.parse("application/json; charset=utf-8")))
                    .header("Authorization", "Bearer " + token)
                    .header("Content-Type", "application/json")
                    .build();
            try (Response response = httpClient.newCall(request).execute()) {
                // A failed or bodiless response returns the empty cleaned builder, which callers
                // read as no answer.
                if (response.body() == null || !response.isSuccessful()) {
                    return cleanResponse(builder.toString());
                }
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.body().byteStream(), StandardCharsets.UTF_8));
                String eventName = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    line = line.trim();
                    // An event line names the kind of the data lines that follow it.
                    if (line.startsWith("event:")) {
                        eventName = line.substring(6).trim();
                        continue;
                    }
                    if (!line.contains("data:")) {
                        continue;
                    }
                    String data = line.substring(line.indexOf("data:") + 5).trim();
                    // The quoted end marker and blank data carry no text.
                    if (TextUtils.isEmpty(data) || "\"[DONE]\"".equals(data)) {
                        continue;
                    }
                    CozeReceiveData chunk;
                    try {
                        chunk = JSON.parseObject(data, CozeReceiveData.class);
                    } catch (Exception ignored) {
                        continue;
                    }
                    // Only answer messages with content are used; other message types and
                    // unparsable lines are skipped.
                    if (chunk == null || !"answer".equals(chunk.type) || TextUtils.isEmpty(chunk.content)) {
                        continue;
                    }
                    if (eventName.contains("message.completed") || eventName.contains("chat.completed")) {
                        if (chunk.content.length() >= builder.length()) {
                            builder.setLength(0);
                            builder.append(chunk.content);
                            if (callback != null) {
                                callback.onPartial(builder.toString());
                            }
                        }
                        // Resetting the name makes later data lines count as deltas again.
                        eventName = "";
                        continue;
                    }
                    appendStreamChunk(builder, chunk.content);
                    if (callback != null) {
                        callback.onPartial(builder.toString());
                    }
                }
            }
        } catch (Exception ignored) {
            // Any exception ends the stream, and callers get whatever text was gathered before it.
            return cleanResponse(builder.toString());
        }
        return cleanResponse(builder.toString());
    }

    /**
     * Merges a streamed piece whether it is a full snapshot or a delta. Example with "ab" held:
     * "abc" replaces it, "b" is dropped as a repeat, and "cd" is appended to give "abcd".
     */
    private static void appendStreamChunk(StringBuilder builder, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (builder.length() == 0) {
            builder.append(part);
            return;
        }
        String current = builder.toString();
        if (part.startsWith(current)) {
            builder.setLength(0);
            builder.append(part);
        } else if (!current.endsWith(part)) {
            builder.append(part);
        }
    }

    // Blocks the calling worker thread for up to eight seconds while a new conversation is created
    private static String createConversationId() {
        // The one-element array lets the callback hand the id back to the waiting thread, and an
        // empty id means failure or timeout.
        final String[] idHolder = new String[]{""};
        final Object lock = new Object();
        HashMap<String, Object> params = new HashMap<String, Object>() {{
            put("agentId", "YOUR_COZE_BOT_ID");
        }};
        AigcApi.createConversation(params, new FunctionCallback<AgentConversation>() {
            @Override
            public void done(AgentConversation conversation, LCException cloudError) {
                // Notifying under the same lock wakes the thread waiting below.
                synchronized (lock) {
                    if (conversation != null) {
                        idHolder[0] = conversation.getConversationId();
                    }
                    lock.notifyAll();
                }
            }
        });
        synchronized (lock) {
            try {
                lock.wait(8000);
            } catch (InterruptedException ignored) {
                // Restores the interrupt flag so the worker thread can still see it.
                Thread.currentThread().interrupt();
            }
        }
        return idHolder[0] == null ? "" : idHolder[0];
    }

    /**
     * Receives result text, with an empty string meaning failure or no content.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    private interface TokenCallback {
        void onToken(String token);
    }

    private interface ConversationCallback {
        void onConversation(String conversationId);
    }

    private interface StreamCallback {
        void onPartial(String partialText);
    }

    /**
     * Queued request state. The view is held weakly so a queued request does not keep it alive,
     * and the application context lets generation continue if it is collected.
     */
    private static final class PendingView {
        final Context appContext;
        final WeakReference<TextView> viewRef;
        final Works works;
        final WorkBodyAiStore.Kind kind;
        final String fallbackText;
        final boolean showLoginTip;
        final boolean autoSend;

        PendingView(Context appContext, TextView viewRef, Works works, WorkBodyAiStore.Kind kind, String fallbackText, boolean showLoginTip, boolean autoSend) {
            this.appContext = appContext;
            this.viewRef = new WeakReference<>(viewRef);
            this.works = works;
            this.kind = kind;
            this.fallbackText = fallbackText;
            this.showLoginTip = showLoginTip;
            this.autoSend = autoSend;
        }
    }

    /**
     * A waiter for a whole-work translation, matched by the work's key.
     */
    private static final class PendingResult {
        final Works works;
        final ResultCallback callback;

        PendingResult(Works works, ResultCallback callback) {
            this.works = works;
            this.callback = callback;
        }
    }

    /**
     * A waiter for one quote translation key.
     */
    private static final class KeyedCallback {
        final String key;
        final ResultCallback callback;

        KeyedCallback(String key, ResultCallback callback) {
            this.key = key;
            this.callback = callback;
        }
    }

    /**
     * One quote translation job. Its key identifies the work and quoted content, and urgent tasks
     * survive the pruning done by prefetchWorks.
     */
    private static final class TranslationTask {
        final Context appContext;
        final Works works;
        final String content;
        final String key;
        final boolean urgent;

        TranslationTask(Context appContext, Works works, String content, String key, boolean urgent) {
            this.appContext = appContext;
            this.works = works;
            this.content = content;
            this.key = key;
            this.urgent = urgent;
        }
    }
}
