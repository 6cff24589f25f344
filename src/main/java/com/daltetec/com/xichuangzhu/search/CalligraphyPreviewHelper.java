/*
 * Fetches calligraphy image previews for a keyword from the search SDK and turns the returned JSON
 * body into Item records. Every request goes through requestBody, which queues the SDK call on
 * JuDianRequestGate, posts the body (or null on failure) to the main thread and then signals the
 * gate that it finished. fetchPreview builds on fetchOrigin, which first asks for both modules at
 * once and, only if that yields no image, asks for each module separately and waits for both
 * replies. parse finds the module object and collectImages walks it recursively, with addItem
 * building Items.
 */
package com.daltetec.com.xichuangzhu.search;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.drarovex.sdk.bean.WordSearchContentInfoBean;
import com.drarovex.sdk.search.JuDianSearchManager;
import com.drarovex.sdk.search.WordSearchInfoCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轻量拉取「书法」(shufa) / 「原流」(yuanliu) 图片预览。
 * - 预览卡：优先书法，无图再取原流；仍无图再试首字。
 */
public final class CalligraphyPreviewHelper {

    private static final String TAG = "CalligraphyPreview";
    /**
     * Main-looper handler through which every result is posted, including the immediate empty
     * result for a blank keyword, so callbacks always run on the main thread and never directly
     * inside the calling method.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Used only to parse the body into a generic JsonElement tree; no classes are bound through
     * it.
     */
    private static final Gson GSON = new Gson();

    private CalligraphyPreviewHelper() {
    }

    /**
     * 一张书法 / 原流图片及其说明。
     */
    public static class Item {
        /**
         * Taken from the first non-empty of img, image, url, imageUrl or src; addItem never
         * creates an Item without it.
         */
        public String imageUrl;
        /**
         * Built by addItem as author · dynasty, else author, else style, else dynasty, else an
         * empty string.
         */
        public String caption;
        /**
         * From the object's own groupName or classification, else the group name found for its key
         * in the enclosing fields object.
         */
        public String style;
        public String author;
        public String dynasty;
    }

    public interface Callback {
        void onResult(List<Item> items);
    }

    /** 书法、原流结果分开回调。 */
    public interface OriginCallback {
        void onResult(List<Item> shufaItems, List<Item> yuanliuItems);
    }

    /**
     * Delegates to fetchPreview, so it has the same fallback order and main-thread delivery.
     */
    public static void fetch(String keyword, int maxCount, Callback callback) {
        fetchPreview(keyword, maxCount, callback);
    }

    /**
     * 搜索命中预览：优先书法，无图取原流；都没有时再试首字，结果按 maxCount 截取。
     */
    public static void fetchPreview(String keyword, int maxCount, Callback callback) {
        // A keyword made only of spaces passes this check, trims to empty and then reaches the
        // empty-keyword branch of fetchOrigin, which also ends in an empty list.
        if (TextUtils.isEmpty(keyword)) {
            MAIN.post(() -> {
                if (callback != null) {
                    callback.onResult(Collections.emptyList());
                }
            });
            return;
        }
        String key = keyword.trim();
        fetchOrigin(key, (shufa, yuanliu) -> {
            List<Item> merged = new ArrayList<>();
            if (shufa != null) {
                merged.addAll(shufa);
            }
            // Yuanliu images are used only when shufa has none, so the two lists are never mixed.
            if (merged.isEmpty() && yuanliu != null) {
                merged.addAll(yuanliu);
            }
            // Counting code points instead of chars keeps a supplementary character from being
            // split; for a keyword such as 静夜思 the retry asks for 静 alone, while a one-character
            // keyword gets no retry.
            if (merged.isEmpty() && key.codePointCount(0, key.length()) > 1) {
                int end = key.offsetByCodePoints(0, 1);
                String first = key.substring(0, end);
                // The retry repeats the shufa-before-yuanliu choice and is not retried again, so
                // at most two fetchOrigin rounds run per call.
                fetchOrigin(first, (retryShufa, retryYuanliu) -> {
                    List<Item> retry = new ArrayList<>();
                    if (retryShufa != null) {
                        retry.addAll(retryShufa);
                    }
                    if (retry.isEmpty() && retryYuanliu != null) {
                        retry.addAll(retryYuanliu);
                    }
                    // With maxCount 3 and five retry items, the first three are delivered.
                    deliverLimited(retry, maxCount, callback);
                });
                // Returning here keeps the empty merged list from also being delivered, so the
                // callback fires once.
                return;
            }
            deliverLimited(merged, maxCount, callback);
        });
    }

    /**
     * 书法、原流同次请求里若有有效图 URL，即交付（另一路可为空列表）。
     * <p>
     * 仅当两类都没有图时，才分两路重试一次。
     */
    public static void fetchOrigin(String keyword, OriginCallback callback) {
        if (TextUtils.isEmpty(keyword)) {
            MAIN.post(() -> {
                if (callback != null) {
                    callback.onResult(Collections.emptyList(), Collections.emptyList());
                }
            });
            return;
        }
        String key = keyword.trim();
        requestBody(key, "shufa,yuanliu", body -> {
            // Integer.MAX_VALUE means no cap; trimming to the caller's count happens later in
            // deliverLimited.
            List<Item> shufa = parse(body, "shufa", Integer.MAX_VALUE);
            List<Item> yuanliu = parse(body, "yuanliu", Integer.MAX_VALUE);
            // Without a callback the body is still parsed, but nothing is delivered and no
            // fallback requests are made.
            if (callback == null) {
                return;
            }
            // 本次合并请求已有图：直接交付。
            if (!shufa.isEmpty() || !yuanliu.isEmpty()) {
                // One of the lists may be empty here; the other holds at least one image.
                callback.onResult(shufa, yuanliu);
                return;
            }
            // 合并为空时分两路重试，两路都返回后再回调一次。
            List<Item> pairShufa = new ArrayList<>();
            List<Item> pairYuanliu = new ArrayList<>();
            // Counts the two pending replies; each reply decrements it, and only the reply that
            // reaches zero, the later one, calls back.
            AtomicInteger done = new AtomicInteger(2);
            Runnable deliverPair = () -> {
                if (done.decrementAndGet() != 0) {
                    return;
                }
                callback.onResult(pairShufa, pairYuanliu);
            };
            // A failed request delivers a null body, which parse turns into an empty list, so a
            // failure still counts as one of the two replies.
            requestBody(key, "shufa", shufaBody -> {
                pairShufa.addAll(parse(shufaBody, "shufa", Integer.MAX_VALUE));
                deliverPair.run();
            });
            requestBody(key, "yuanliu", yuanliuBody -> {
                pairYuanliu.addAll(parse(yuanliuBody, "yuanliu", Integer.MAX_VALUE));
                deliverPair.run();
            });
        });
    }

    private static void deliverLimited(List<Item> items, int maxCount, Callback callback) {
        if (callback == null) {
            return;
        }
        // A maxCount of zero or less means no limit.
        if (maxCount > 0 && items.size() > maxCount) {
            // The sublist is copied so the delivered list does not stay a view of the larger one.
            callback.onResult(new ArrayList<>(items.subList(0, maxCount)));
        } else {
            callback.onResult(items);
        }
    }

    /** 只取书法图；单路无结果时用合并请求兜底。 */
    public static void fetchGlyphs(String glyph, Callback callback) {
        if (TextUtils.isEmpty(glyph)) {
            MAIN.post(() -> {
                if (callback != null) {
                    callback.onResult(Collections.emptyList());
                }
            });
            return;
        }
        // The same trimmed glyph is requested at most twice: once for shufa alone, then, if that
        // has no image, for both modules while still reading only the shufa part.
        request(glyph.trim(), "shufa", "shufa", items -> {
            if (callback == null) {
                return;
            }
            if (!items.isEmpty()) {
                callback.onResult(items);
                return;
            }
            // 单路未命中时，用合并拉取兜底。
            request(glyph.trim(), "shufa,yuanliu", "shufa", callback);
        });
    }

    /**
     * Requests the given modules but parses only imageModule, with no count limit.
     */
    private static void request(String keyword, String modules, String imageModule, Callback callback) {
        requestBody(keyword, modules, body -> {
            if (callback != null) {
                callback.onResult(parse(body, imageModule, Integer.MAX_VALUE));
            }
        });
    }

    /**
     * Receives the raw body on the main thread, or null when the SDK reports failure, returns no
     * data or throws.
     */
    interface BodyCallback {
        void onBody(String body);
    }

    private static void requestBody(String keyword, String modules, BodyCallback bodyCallback) {
        // Every path below, whether success, failure or a thrown exception, runs finished in a
        // finally after the body callback, so the gate learns the request ended even if that
        // callback throws.
        JuDianRequestGate.enqueue(finished -> {
            try {
                JuDianSearchManager.INSTANCE.sdkGetWordInfoByModules(
                        keyword,
                        new WordSearchInfoCallback() {
                            @Override
                            public void onFailed(int code, String message) {
                                Log.w(TAG, code + ":" + message);
                                MAIN.post(() -> {
                                    try {
                                        if (bodyCallback != null) {
                                            bodyCallback.onBody(null);
                                        }
                                    } finally {
                                        finished.run();
                                    }
                                });
                            }

                            @Override
                            public void onSuccess(WordSearchContentInfoBean data) {
                                // The body is read before posting, so only the string is carried
                                // into the main-thread runnable.
                                String body = data == null ? null : data.getBody();
                                MAIN.post(() -> {
                                    try {
                                        if (bodyCallback != null) {
                                            bodyCallback.onBody(body);
                                        }
                                    } finally {
                                        finished.run();
                                    }
                                });
                            }
                        },
                        modules);
            } catch (Throwable t) {
                // Catching Throwable means an error while starting the SDK call still posts a null
                // body and releases the gate.
                Log.w(TAG, t);
                MAIN.post(() -> {
                    try {
                        if (bodyCallback != null) {
                            bodyCallback.onBody(null);
                        }
                    } finally {
                        finished.run();
                    }
                });
            }
        });
    }

    /**
     * The two-argument form reads the shufa module.
     */
    static List<Item> parse(String body, int maxCount) {
        return parse(body, "shufa", maxCount);
    }

    /**
     * Always returns a new list, which is empty on a blank body, JSON that is not an object or a
     * missing module; parse errors are logged, not thrown.
     */
    static List<Item> parse(String body, String imageModule, int maxCount) {
        List<Item> items = new ArrayList<>();
        if (TextUtils.isEmpty(body) || TextUtils.isEmpty(imageModule)) {
            return items;
        }
        try {
            JsonObject root = asObject(GSON.fromJson(body, JsonElement.class));
            if (root == null) {
                return items;
            }
            // The module is looked up first under data, then at the top level, matching bodies
            // such as {data:{shufa:{...}}} or {shufa:{...}}.
            JsonObject data = firstObject(root, "data");
            JsonObject module = firstObject(data, imageModule);
            if (module == null) {
                module = firstObject(root, imageModule);
            }
            // Only for shufa does a missing module fall back to scanning all of data, and then no
            // group names are available.
            if (module == null && data != null && "shufa".equals(imageModule)) {
                // 书法图片可能直接散落在 data 下。
                collectImages(data, null, items, maxCount);
                return items;
            }
            if (module == null) {
                return items;
            }
            // The module's fields object maps entry keys to group names that serve as a fallback
            // style.
            JsonObject moduleFields = firstObject(module, "fields");
            collectImages(module, moduleFields, items, maxCount);
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return items;
    }

    /**
     * Walks root's entries in order, skipping fields and lazyFields. Arrays add one Item per
     * element object with an image, an object with an image becomes one Item, and any other object
     * is searched recursively. The walk stops once out reaches maxCount.
     */
    private static void collectImages(JsonObject root, JsonObject fields, List<Item> out, int maxCount) {
        if (root == null) {
            return;
        }
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if ("fields".equals(entry.getKey()) || "lazyFields".equals(entry.getKey())) {
                continue;
            }
            String group = null;
            JsonElement value = entry.getValue();
            // 分组名在 fields 里，与当前条目的 key 同名。
            if (fields != null && fields.has(entry.getKey()) && !fields.get(entry.getKey()).isJsonNull()) {
                // A group value that cannot be read as a string is ignored, and group stays null.
                try {
                    group = fields.get(entry.getKey()).getAsString();
                } catch (Exception ignored) {
                }
            }
            if (value == null || value.isJsonNull()) {
                continue;
            }
            if (value.isJsonArray()) {
                for (JsonElement child : value.getAsJsonArray()) {
                    JsonObject obj = asObject(child);
                    addItem(obj, group, out);
                    // Elements that are not objects or have no image URL add nothing, but the walk
                    // still goes on to the next one.
                    if (out.size() >= maxCount) {
                        return;
                    }
                }
            } else if (value.isJsonObject()) {
                JsonObject obj = value.getAsJsonObject();
                if (hasImage(obj)) {
                    addItem(obj, group, out);
                    if (out.size() >= maxCount) {
                        return;
                    }
                } else {
                    // Nested objects are searched with their own fields object, so group names
                    // from an outer level are not carried deeper.
                    collectImages(obj, firstObject(obj, "fields"), out, maxCount);
                    if (out.size() >= maxCount) {
                        return;
                    }
                }
            }
        }
    }

    private static void addItem(JsonObject sub, String groupName, List<Item> out) {
        if (sub == null) {
            return;
        }
        // Keys are tried in this order and the first non-empty trimmed value wins, so an object
        // with both img and url uses img.
        String imageUrl = firstText(sub, "img", "image", "url", "imageUrl", "src");
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }
        Item item = new Item();
        item.imageUrl = imageUrl;
        item.author = textOf(sub, "author");
        item.dynasty = textOf(sub, "dynasty");
        // The object's own groupName or classification takes precedence over the group name from
        // the enclosing fields.
        item.style = firstText(sub, "groupName", "classification");
        if (TextUtils.isEmpty(item.style)) {
            item.style = groupName;
        }
        // Author A and dynasty B give "A · B"; with no author but both a style and a dynasty, the
        // style is used.
        if (!TextUtils.isEmpty(item.author) && !TextUtils.isEmpty(item.dynasty)) {
            item.caption = item.author + " · " + item.dynasty;
        } else if (!TextUtils.isEmpty(item.author)) {
            item.caption = item.author;
        } else if (!TextUtils.isEmpty(item.style)) {
            item.caption = item.style;
        } else if (!TextUtils.isEmpty(item.dynasty)) {
            item.caption = item.dynasty;
        } else {
            item.caption = "";
        }
        out.add(item);
    }

    private static boolean hasImage(JsonObject obj) {
        return !TextUtils.isEmpty(firstText(obj, "img", "image", "url", "imageUrl", "src"));
    }

    private static JsonObject asObject(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonObject()) {
            return null;
        }
        return element.getAsJsonObject();
    }

    /**
     * Returns null when the key is absent or its value is not a JSON object, so lookups can be
     * chained without checks.
     */
    private static JsonObject firstObject(JsonObject root, String key) {
        if (root == null || TextUtils.isEmpty(key) || !root.has(key)) {
            return null;
        }
        return asObject(root.get(key));
    }

    private static String firstText(JsonObject root, String... keys) {
        if (root == null) {
            return null;
        }
        for (String key : keys) {
            String value = textOf(root, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * A value of only spaces comes back as an empty string, not null, and firstText treats it as
     * empty and moves on; values that cannot be read as a string, such as objects, give null.
     */
    private static String textOf(JsonObject root, String key) {
        if (root == null || !root.has(key) || root.get(key).isJsonNull()) {
            return null;
        }
        try {
            String text = root.get(key).getAsString();
            return TextUtils.isEmpty(text) ? null : text.trim();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Gives other classes in this package the shared main-thread handler.
     */
    static Handler getMainHandler() {
        return MAIN;
    }
}
