/*
 * Produces an AI outline for a book. generateWithId returns a cached outline from OutlinePrefs
 * when one exists; otherwise it checks login, the in-flight flag and the free-trial quota before
 * starting a chain of callbacks. AccessTokenCallback and ConversationCallback obtain a token and a
 * conversation id, and startStreamRequest then reads a streamed chat answer on a new thread.
 * handleSseLine merges each event line into answerBuffer, and formatted text is posted to the main
 * thread as partial updates, then as a final update that is also cached. The streaming flag,
 * answerBuffer, eventName and callback are shared, so one generator handles one request at a time.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.leancloud.LCUser;

import com.alibaba.fastjson.JSON;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.CozeReceiveData;
import com.fenrerex.reader.page.ChapterItem;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍 AI 大纲流式生成，支持本地缓存。
 */
public final class AiSummaryGenerator {

    /**
     * Network-driven calls arrive through mainHandler, while cache, login and quota results are
     * delivered synchronously on the calling thread. complete is true only for the cached text or
     * the final text. onError receives either the short codes "login" and "quota" or a user-facing
     * message.
     */
    public interface StreamCallback {
        void onUpdate(String summary, boolean complete);

        void onError(String toastMessage);
    }

    /**
     * Moves every callback triggered by the worker thread or the failure path onto the main
     * looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Answer text of the current stream; cleared before each new request and then replaced or
     * extended by handleSseLine.
     */
    private final StringBuilder answerBuffer = new StringBuilder();

    @Nullable
    private StreamCallback callback;
    /**
     * Set just before the token fetch and cleared on failure or after the stream ends; while it is
     * set, a generateWithId call without a cache hit returns silently.
     */
    private boolean streaming;
    /**
     * Name from the last event: line seen in the stream; it decides whether the next data line
     * replaces answerBuffer or extends it.
     */
    private String eventName = "";

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * 使用传入的书籍/目录生成大纲（有本地缓存则直接返回并回写缓存）。
     */
    public void generate(Context context,
                         @Nullable Book book,
                         @Nullable String titleFallback,
                         List<ChapterItem> chapters,
                         StreamCallback streamCallback) {
        String bookId = resolveBookId(book, titleFallback);
        generateWithId(context, bookId, book, titleFallback, chapters, streamCallback);
    }

    /**
     * 仅提供 bookId 与章节标题列表生成大纲（供无 ChapterItem 的调用方使用）。
     */
    public void generateFromTitles(Context context,
                                   String bookId,
                                   @Nullable String titleFallback,
                                   @Nullable List<String> chapterTitles,
                                   StreamCallback streamCallback) {
        // Stays null when there are no titles, so buildPrompt leaves the catalog empty; blank
        // titles are dropped instead of becoming empty chapters.
        List<ChapterItem> chapters = null;
        if (chapterTitles != null && !chapterTitles.isEmpty()) {
            chapters = new ArrayList<>();
            for (String chapterTitle : chapterTitles) {
                if (TextUtils.isEmpty(chapterTitle)) {
                    continue;
                }
                ChapterItem item = new ChapterItem();
                item.setTitle(chapterTitle);
                chapters.add(item);
            }
        }
        // Book is null here, so the prompt carries only the fallback title and these chapter
        // titles.
        generateWithId(context, bookId, null, titleFallback, chapters, streamCallback);
    }

    /**
     * The checks run in a fixed order. The cache is read before login and quota, so a cached
     * outline needs no user and costs no trial. The quota is consumed only after the in-flight
     * check, so a duplicate call does not use up a trial.
     */
    public void generateWithId(Context context,
                               String bookId,
                               @Nullable Book book,
                               @Nullable String titleFallback,
                               List<ChapterItem> chapters,
                               StreamCallback streamCallback) {
        // The callback is replaced even when this call returns early, so later updates from a
        // running stream go to the newest caller.
        callback = streamCallback;
        String resolvedId = TextUtils.isEmpty(bookId) ? resolveBookId(book, titleFallback) : bookId;
        // Cached text goes through the formatter and is written back, so the stored copy is
        // replaced by its formatted form.
        String cached = SummaryFormatter.Sections.format(OutlinePrefs.getString(context, resolvedId));
        if (!TextUtils.isEmpty(cached)) {
            OutlinePrefs.putString(context, resolvedId, cached);
            if (streamCallback != null) {
                streamCallback.onUpdate(cached, true);
            }
            return;
        }
        if (LCUser.getCurrentUser() == null) {
            if (streamCallback != null) {
                streamCallback.onError("login");
            }
            return;
        }
        // A second call during a stream returns without invoking any callback.
        if (streaming) {
            return;
        }
        // The trial is consumed here, before any network call; nothing in this class returns it
        // after a failed request.
        if (!AigcTextFreeTrialStore.tryConsume(context, AigcTextFreeTrialStore.Scene.AI_SEARCH)) {
            if (streamCallback != null) {
                streamCallback.onError("quota");
            }
            return;
        }
        streaming = true;
        // Reset before the new stream, so text and the event name from an earlier answer cannot
        // carry into this one.
        answerBuffer.setLength(0);
        eventName = "";
        if (streamCallback != null) {
            // The empty, incomplete update lets the UI show a loading state while the token is
            // fetched.
            streamCallback.onUpdate("", false);
        }
        final String question = buildPrompt(book, titleFallback, chapters);
        final String fallbackId = resolvedId;
        final Context requestContext = context;
        // Work continues asynchronously in AccessTokenCallback, and this method returns
        // immediately.
        AigcApi.fetchCozeToken(new AccessTokenCallback(this, requestContext, fallbackId, question));
    }

    /**
     * Book fields take priority over the fallback title. The catalog comes from book.getCatalog()
     * when present and from chapters otherwise, and holds at most 18 non-empty names joined by 、.
     * For example, 25 catalog entries with the third one blank yield entries 1, 2 and 4 to 19.
     */
    static String buildPrompt(@Nullable Book book,
                              @Nullable String titleFallback,
                              List<ChapterItem> chapters) {
        String title = book != null && !TextUtils.isEmpty(book.getTitle())
                ? book.getTitle() : (titleFallback == null ? "" : titleFallback);
        String author = book == null ? "" : nullToEmpty(book.getAuthor());
        String press = book == null ? "" : nullToEmpty(book.getPressName());
        String desc = book == null ? "" : nullToEmpty(book.getDesc());

        StringBuilder catalog = new StringBuilder();
        // A book with a non-null catalog uses that catalog even if every name is empty, and
        // chapters is then ignored.
        if (book != null && book.getCatalog() != null) {
            List<?> catalogItems = book.getCatalog();
            int max = Math.min(catalogItems.size(), 18);
            int added = 0;
            for (int i = 0; i < catalogItems.size() && added < max; i++) {
                String name = extractChapterName(catalogItems.get(i));
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                if (catalog.length() > 0) {
                    catalog.append("、");
                }
                catalog.append(name);
                added++;
            }
        } else if (chapters != null) {
            int limit = Math.min(chapters.size(), 18);
            int added = 0;
            for (int i = 0; i < chapters.size() && added < limit; i++) {
                ChapterItem chapter = chapters.get(i);
                if (chapter == null || TextUtils.isEmpty(chapter.getTitle())) {
                    continue;
                }
                if (catalog.length() > 0) {
                    catalog.append("、");
                }
                catalog.append(chapter.getTitle());
                added++;
            }
        }

        // Missing book fields appear as empty values after their labels, and the catalog may be
        // empty.
        return "请根据以下书籍信息，用中文生成一份简明「AI 大纲」，帮助读者快速了解本书。\n"
                + "格式要求：\n"
                + "1. 用 3 到 6 个小节，每节以 Markdown 二级标题开头，例如 ## 编者小识\n"
                + "2. 每节 2 到 4 句，介绍本书定位、内容结构、阅读建议或特色\n"
                + "3. 不要编造具体页码，不要输出开场白或结尾客套\n\n"
                + "书名：" + title + "\n作者：" + author + "\n出版社：" + press + "\n简介：" + desc
                + "\n目录：" + catalog;
    }

    /**
     * A catalog entry is read either as a map, by its "name" key, or as any other object, through
     * a public field called name via reflection. Anything that fails, including a null item, gives
     * an empty string.
     */
    private static String extractChapterName(Object item) {
        if (item instanceof Map) {
            Object name = ((Map<?, ?>) item).get("name");
            return name == null ? "" : String.valueOf(name);
        }
        try {
            Object name = item.getClass().getField("name").get(item);
            return name == null ? "" : String.valueOf(name);
        } catch (Exception e) {
            return "";
        }
    }

    private static String nullToEmpty(@Nullable String value) {
        return value == null ? "" : value;
    }

    /**
     * Falls back to the title when the book has no object id, so such books share a cache entry by
     * title; with neither, it returns an empty string.
     */
    static String resolveBookId(@Nullable Book book, @Nullable String titleFallback) {
        if (book != null && !TextUtils.isEmpty(book.getObjectId())) {
            return book.getObjectId();
        }
        return titleFallback == null ? "" : titleFallback;
    }

    /**
     * Clears the flag at once on the calling thread and posts onError to the main thread. It is
     * called from the worker thread and from the token and conversation callbacks.
     */
    private void failStreaming(String message) {
        streaming = false;
        mainHandler.post(() -> dispatchError(message));
    }

    private void launchRequestThread(Context context, String bookId, String accessToken,
                                     String conversationId, String question) {
        // Each request runs on a new thread, and nothing keeps a reference to it.
        new Thread(() -> runChatRequest(question, conversationId, accessToken, context, bookId)).start();
    }

    private void runChatRequest(String question, String conversationId, String accessToken,
                                Context context, String bookId) {
        try {
            // Builds a single user question message; stream true requests an event stream, which
            // the loop below reads line by line.
            JSONObject payload = new JSONObject();
            JSONArray messages = new JSONArray();
            JSONObject message = new JSONObject();
            message.put("content", question);
            message.put("content_type", "text");
            message.put("role", "user");
            message.put("type", "question");
            messages.put(message);
            payload.put("bot_id", "YOUR_COZE_BOT_ID");
            // user_id is the signed-in user's object id; generateWithId checked login before the
            // request chain began.
            payload.put("user_id", LCUser.getCurrentUser().getObjectId());
            payload.put("stream", true);
            payload.put("auto_save_history", false);
            payload.put("additional_messages", messages);

            Request request = new Request.Builder()
                    .url(AigcApi.COZE_BASE_URL + "/v3/chat?conversation_id=" + conversationId)
                    .post(RequestBody.create(payload.toString(), MediaType.parse("application/json; charset=utf-8")))
                    .header("Authorization", "Bearer " + accessToken)
                    .build();

            // try-with-resources closes the response when the stream ends or an exception leaves
            // the block.
            try (Response response = httpClient.newCall(request).execute()) {
                // A missing body or a status outside 200–299 ends the stream with the generic
                // failure message.
                if (response.body() == null || !response.isSuccessful()) {
                    failStreaming("生成失败，请稍后重试");
                    return;
                }
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.body().byteStream()));
                String line;
                // readLine blocks until the server sends a line or closes the stream, so this loop
                // runs as long as the answer lasts.
                while ((line = reader.readLine()) != null) {
                    handleSseLine(line);
                }
            }

            // streaming is cleared before the final post, so a new generate call can start while
            // the final update is still queued.
            streaming = false;
            // The final text is trimmed and formatted once more. Only a non-empty outline is
            // cached, so an empty answer leaves no entry and triggers a new request next time.
            String result = SummaryFormatter.Sections.format(answerBuffer.toString().trim());
            if (!TextUtils.isEmpty(result)) {
                OutlinePrefs.putString(context, bookId, result);
            }
            // The complete update is sent even when result is empty.
            mainHandler.post(() -> dispatchFinalResult(result));
        } catch (Exception e) {
            failStreaming("生成失败，请稍后重试");
        }
    }

    /**
     * Handles one line of the event stream. An event: line stores its name, and a data: line is
     * parsed as CozeReceiveData; only answer messages with content change answerBuffer.
     */
    private void handleSseLine(String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        String trimmed = line.trim();
        if (trimmed.startsWith("event:")) {
            eventName = trimmed.substring(6).trim();
            return;
        }
        if (!trimmed.contains("data:")) {
            return;
        }
        // Everything after the first data: is the payload; a quoted [DONE] marker is skipped.
        String data = trimmed.substring(trimmed.indexOf("data:") + 5).trim();
        if (TextUtils.isEmpty(data) || "\"[DONE]\"".equals(data)) {
            return;
        }
        CozeReceiveData rd;
        try {
            // A payload that does not parse is ignored instead of ending the stream.
            rd = JSON.parseObject(data, CozeReceiveData.class);
        } catch (Exception ignored) {
            return;
        }
        if (rd == null || !"answer".equals(rd.type) || TextUtils.isEmpty(rd.content)) {
            return;
        }
        // On a completed event, the content replaces the buffer instead of being appended, but
        // only if it is at least as long as the buffer. For example, with a 120-character buffer,
        // completed content of 80 characters changes nothing.
        if (eventName.contains("message.completed") || eventName.contains("chat.completed")) {
            if (rd.content.length() >= answerBuffer.length()) {
                answerBuffer.setLength(0);
                answerBuffer.append(rd.content);
                dispatchAccumulated();
            }
            return;
        }
        // Content from any other event is merged by appendAnswer.
        appendAnswer(rd.content);
        dispatchAccumulated();
    }

    /**
     * Merges a chunk that may be either a delta or the whole text so far. An empty buffer takes
     * the chunk, a chunk that starts with the current text replaces it, a chunk the buffer already
     * ends with is dropped, and anything else is appended. For example, with buffer "ab", chunk
     * "abc" gives "abc", chunk "b" leaves "ab", and chunk "c" gives "abc".
     */
    private void appendAnswer(String chunk) {
        String current = answerBuffer.toString();
        if (current.length() == 0) {
            answerBuffer.append(chunk);
        } else if (chunk.startsWith(current)) {
            answerBuffer.setLength(0);
            answerBuffer.append(chunk);
        } else if (!current.endsWith(chunk)) {
            answerBuffer.append(chunk);
        }
    }

    /**
     * Formatting runs on the worker thread, and only the finished string is posted, so the main
     * thread never reads the buffer while it changes.
     */
    private void dispatchAccumulated() {
        String text = SummaryFormatter.Sections.format(answerBuffer.toString());
        mainHandler.post(() -> dispatchPartialResult(text));
    }

    /**
     * Like the other two dispatchers, this reads callback at delivery time and drops the update
     * when it is null.
     */
    private void dispatchPartialResult(String text) {
        if (callback != null) {
            callback.onUpdate(text, false);
        }
    }

    private void dispatchFinalResult(String text) {
        if (callback != null) {
            callback.onUpdate(text, true);
        }
    }

    private void dispatchError(String message) {
        if (callback != null) {
            callback.onError(message);
        }
    }

    /**
     * These static entry points give AccessTokenCallback and ConversationCallback access to the
     * private launcher and failure path of a given generator.
     */
    static void startStreamRequest(AiSummaryGenerator generator, Context context,
                                   String bookId, String accessToken,
                                   String conversationId, String question) {
        generator.launchRequestThread(context, bookId, accessToken, conversationId, question);
    }

    static void failStreaming(AiSummaryGenerator generator, String message) {
        generator.failStreaming(message);
    }
}
