/*
 * Checks generated images with a cloud scan before they are accepted. runReview turns a parsed
 * result into an ordered, de-duplicated list of non-video URLs, then reviewStep checks them one at
 * a time and stops at the first failure. For each check, reviewItem saves the URL as an LCFile,
 * passes the file's object id to the scanUserShareImage cloud function and reads a true/false flag
 * from the reply. Static state, locked on approvedKeys, remembers URLs that passed and queues
 * callers waiting on a check already running for the same URL. The caller's ReviewCallback
 * receives its outcome on the main thread.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片内容审核：上传图片后调用云函数检查，通过的地址会被记住。
 */
public final class AigcReviewer {

    /**
     * Failure text used when no verdict could be obtained: a save error, a cloud function error,
     * an unreadable reply, or, in runReview, nothing to scan and no URLs at all.
     */
    public static final String contentPendingMessage =
            "\u5185\u5bb9\u5ba1\u6838\u672a\u5b8c\u6210\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002";
    /**
     * Failure text used only when the scan reply carries a false flag.
     */
    public static final String imageRejectedMessage =
            "\u56fe\u7247\u5ba1\u6838\u4e0d\u901a\u8fc7\uff0c\u8bf7\u8c03\u6574\u63cf\u8ff0\u540e\u91cd\u8bd5\u3002";

    /**
     * Posts callbacks to the main looper when runOnMainThread is called from another thread.
     */
    private static final Handler mainHandler =
            new Handler(Looper.getMainLooper());
    /**
     * Trimmed URLs that passed a scan. The set is only ever added to, so a URL that passed is not
     * scanned again while the class stays loaded. It is also the lock that guards
     * pendingCallbacks.
     */
    private static final Set<String> approvedKeys =
            new LinkedHashSet<>();
    /**
     * Maps a URL to the callbacks waiting on its scan. A key is present only from the first
     * reviewItem call for that URL until finishPending.
     */
    private static final Map<String, List<InternalCallback>> pendingCallbacks =
            new HashMap<>();

    private AigcReviewer() {}

    /**
     * Outcome of runReview; every call to it goes through runOnMainThread.
     */
    public interface ReviewCallback {

        void onPass();

        void onFail(String message);
    }

    /**
     * A null callback makes this a no-op. When no item is left to scan, hasNoUrls decides the
     * outcome: if every URL was skipped as video and hasNoUrls() is false, the review passes
     * without any scan. When called on the main thread, the callback can run before this method
     * returns.
     */
    public static void runReview(
            boolean coverFirst,
            AigcResultParser.ParsedResult parsed,
            ReviewCallback callback) {
        if (callback == null) {
            return;
        }
        List<ReviewItem> items = buildReviewItems(coverFirst, parsed);
        if (items.isEmpty()) {
            if (parsed != null && !parsed.hasNoUrls()) {
                runOnMainThread(callback::onPass);
            } else {
                runOnMainThread(() -> callback.onFail(contentPendingMessage));
            }
            return;
        }
        reviewStep(items, 0, callback);
    }

    /**
     * With coverFirst, the cover is scanned before the images. Otherwise the cover is used only
     * when no image URL survives filtering. Example: coverFirst false, images [a.jpg, a.jpg] and
     * cover c.jpg give [a.jpg] only.
     */
    private static List<ReviewItem> buildReviewItems(
            boolean coverFirst, AigcResultParser.ParsedResult parsed) {
        List<ReviewItem> out = new ArrayList<>();
        if (parsed == null) {
            return out;
        }
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        if (coverFirst) {
            addUniqueItem(out, seen, parsed.coverUrl);
            for (String url : parsed.imageUrls) {
                addUniqueItem(out, seen, url);
            }
        } else {
            for (String url : parsed.imageUrls) {
                addUniqueItem(out, seen, url);
            }
            if (out.isEmpty()) {
                addUniqueItem(out, seen, parsed.coverUrl);
            }
        }
        return out;
    }

    private static void addUniqueItem(
            List<ReviewItem> out, Set<String> seen, String url) {
        // Blank URLs, and URLs that isVideoUrl accepts, are never scanned.
        if (TextUtils.isEmpty(url) || AigcResultParser.isVideoUrl(url)) {
            return;
        }
        // The trimmed form is the key for de-duplication and for both static maps, so " a.jpg" and
        // "a.jpg" share one scan.
        String trimmed = url.trim();
        if (seen.add(trimmed)) {
            out.add(new ReviewItem(trimmed));
        }
    }

    /**
     * Advances recursively from each item's onPass, so items are scanned strictly in order. The
     * first onFail ends the chain and later items are never touched. Continuations run on
     * whichever thread delivered the item result; only the final outcome moves to the main thread.
     */
    private static void reviewStep(
            List<ReviewItem> items, int index, ReviewCallback callback) {
        if (index >= items.size()) {
            runOnMainThread(callback::onPass);
            return;
        }
        ReviewItem item = items.get(index);
        reviewItem(item, new InternalCallback() {
            @Override
            public void onPass() {
                reviewStep(items, index + 1, callback);
            }

            @Override
            public void onFail(String message) {
                final String msg = message;
                runOnMainThread(() -> callback.onFail(msg));
            }
        });
    }

    /**
     * A cached pass calls onPass while the lock is held, and that call can start the next item's
     * reviewItem. Java monitors are reentrant, so the nested synchronized block can take the same
     * lock again.
     */
    private static void reviewItem(ReviewItem item, InternalCallback callback) {
        // 已通过的地址直接放行；同一地址正在审核时只排队等待结果
        synchronized (approvedKeys) {
            if (approvedKeys.contains(item.text)) {
                callback.onPass();
                return;
            }
            List<InternalCallback> queue = pendingCallbacks.get(item.text);
            if (queue != null) {
                queue.add(callback);
                return;
            }
            List<InternalCallback> fresh = new ArrayList<>();
            fresh.add(callback);
            pendingCallbacks.put(item.text, fresh);
        }

        // The URL is wrapped as an LCFile and saved, so the cloud function can refer to it by
        // object id.
        final LCFile file = new LCFile("aigc_gen.jpg", item.text, null);
        CloudApi.saveFile(file, new SaveCallback() {
            @Override
            public void done(LCException e) {
                // The save must have no error and must produce a non-empty object id, because that
                // id is the fileId the scan reads.
                if (e == null && !TextUtils.isEmpty(file.getObjectId())) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("fileId", file.getObjectId());
                    params.put("kind", "quote");
                    CloudApi.callFunction("scanUserShareImage",
                            params,
                            new FunctionCallback<Object>() {
                                @Override
                                public void done(Object object, LCException innerError) {
                                    // Errors and unreadable replies count as pending, not as
                                    // rejection. Neither these nor rejections are cached, so the
                                    // same URL is scanned again in a later review.
                                    if (innerError != null) {
                                        finishCheck(item.text, false, contentPendingMessage);
                                        return;
                                    }
                                    Boolean valid = toValidity(object);
                                    if (valid == null) {
                                        finishCheck(
                                                item.text, false, contentPendingMessage);
                                        return;
                                    }
                                    // Here the flag decides: true caches the URL and passes every
                                    // waiter, false fails all waiters with the rejection text.
                                    finishCheck(
                                            item.text, valid, imageRejectedMessage);
                                }
                            });
                } else {
                    finishCheck(item.text, false, contentPendingMessage);
                }
            }
        });
    }

    /**
     * Runs the action inline when already on the main thread, so results can arrive synchronously;
     * otherwise it posts to mainHandler.
     */
    private static void runOnMainThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }

    /**
     * Removes the waiters and records a pass in one locked step, then notifies them outside the
     * lock, in queue order. Because the URL is recorded first, a waiter that reviews the same URL
     * again hits the cache. A null list means no scan was pending for the key.
     */
    private static void finishPending(String key, boolean valid, String message) {
        List<InternalCallback> callbacks;
        synchronized (approvedKeys) {
            callbacks = pendingCallbacks.remove(key);
            if (valid) {
                approvedKeys.add(key);
            }
        }
        if (callbacks == null) {
            return;
        }
        for (InternalCallback cb : callbacks) {
            if (valid) {
                cb.onPass();
            } else {
                cb.onFail(message);
            }
        }
    }

    /**
     * Per-item result; unlike ReviewCallback, it may be invoked on any thread.
     */
    private interface InternalCallback {

        void onPass();

        void onFail(String message);
    }

    /**
     * Holds one trimmed URL to scan.
     */
    private static final class ReviewItem {

        final String text;

        ReviewItem(String text) {
            this.text = text;
        }
    }

    /**
     * Returns the first non-null argument, or null when all arguments are null or the array itself
     * is null.
     */
    private static Object firstNonNull(Object... values) {
        if (values == null) {
            return null;
        }
        for (Object v : values) {
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /**
     * Accepts a bare Boolean, or a map whose first non-null value among pass, isValid and valid is
     * a Boolean. Only that first value is checked: {pass: "yes", valid: true} gives null, which
     * callers treat as pending.
     */
    private static Boolean parseResultFlag(Object result) {
        if (result instanceof Boolean) {
            return (Boolean) result;
        }
        if (result instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) result;
            Object value = firstNonNull(
                    map.get("pass"), map.get("isValid"), map.get("valid"));
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }
        return null;
    }

    /**
     * Package-visible entry points that delegate to the private helpers in this class.
     */
    static Boolean toValidity(Object object) {
        return parseResultFlag(object);
    }

    static void finishCheck(String key, boolean valid, String message) {
        finishPending(key, valid, message);
    }

    static void dispatchMain(Runnable action) {
        runOnMainThread(action);
    }

    /**
     * Resumes a review chain at index; an index at or past the end passes immediately.
     */
    static void reviewFrom(
            List<ReviewItem> items, int index, ReviewCallback callback) {
        reviewStep(items, index, callback);
    }
}
