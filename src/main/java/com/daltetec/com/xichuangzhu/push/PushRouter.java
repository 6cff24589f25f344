/*
 * Turns a parsed push JSON object into a system notification whose tap intent carries the social_*
 * extras read by SocialNotificationTrampolineActivity. parsePayload pulls ids that may arrive as
 * plain strings or as nested objects with an objectId. It routes first by the string "kind", then
 * by a numeric notification kind. Each route helper sets the route, the channel, the group and the
 * tag together. handlePush then drops daily pushes when the preference is off, and tags
 * SocialNotifier reports as handled. Otherwise it copies the non-empty fields into the intent,
 * shows the notification and broadcasts a refresh signal.
 */
package com.daltetec.com.xichuangzhu.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;

import com.daltetec.com.xichuangzhu.utils.BroadcastUtils;

import org.json.JSONObject;

public final class PushRouter {

    /**
     * Mutable holder filled only by parsePayload. route, channelId, groupId and tag are always set
     * together by one of the three set*Route helpers. kind is "" when only a numeric kind was
     * sent, and topicKind is 0 when absent because optInt defaults to 0.
     */
    private static final class PushPayload {
        String kind;
        String route;
        String channelId;
        String groupId;
        String tag;
        String title;
        String content;
        String postId;
        String userId;
        String topicId;
        int topicKind;
        String topicReply;
        String listId;
        String collectionId;
        String planId;
        String bookId;
        String url;
        String quizId;
    }

    /**
     * Static-only utility; the private constructor prevents instances.
     */
    private PushRouter() {
    }

    /**
     * Returns false only for null arguments or an unroutable payload, which lets the caller fall
     * through. Every other path returns true, including the pushes it drops silently.
     */
    public static boolean handlePush(Context context, JSONObject object) {
        if (context == null || object == null) {
            return false;
        }
        PushPayload payload = parsePayload(object);
        if (payload == null) {
            return false;
        }
        // With daily notifications switched off, DAILY_WORK pushes are consumed silently. This
        // check uses the "daily:" tag, which both the string and numeric kinds produce.
        if (payload.tag.startsWith("daily:")
                && !AppPrefs.getBooleanWithDefault(context, "daily_notify", true)) {
            return true;
        }
        // If SocialNotifier already handled this tag, the push is still consumed.
        if (!SocialNotifier.isUnhandled(payload.tag)) {
            return true;
        }
        // putIfNotEmpty leaves absent ids off the intent, so the trampoline's getStringExtra
        // returns null for them rather than "".
        Intent intent = SocialNotifier.createTrampolineIntent(context);
        intent.putExtra("social_route", payload.route);
        intent.putExtra("social_tag", payload.tag);
        putIfNotEmpty(intent, "social_post_id", payload.postId);
        putIfNotEmpty(intent, "social_user_id", payload.userId);
        putIfNotEmpty(intent, "social_topic_id", payload.topicId);
        // topicKind is always written, even as 0, which matches the trampoline's getIntExtra
        // default of 0.
        intent.putExtra("social_topic_kind", payload.topicKind);
        putIfNotEmpty(intent, "social_topic_reply", payload.topicReply);
        putIfNotEmpty(intent, "social_list_id", payload.listId);
        putIfNotEmpty(intent, "social_collection_id", payload.collectionId);
        putIfNotEmpty(intent, "social_plan_id", payload.planId);
        putIfNotEmpty(intent, "social_book_id", payload.bookId);
        putIfNotEmpty(intent, "social_url", payload.url);
        putIfNotEmpty(intent, "social_quiz_id", payload.quizId);
        SocialNotifier.showNotification(context, payload.channelId, payload.groupId, payload.tag, payload.title, payload.content, intent);
        // After the notification is shown, an intent with action "com.main.receiver" and code 1 is
        // broadcast. Suppressed pushes skip this broadcast.
        BroadcastUtils.send(context, new Intent("com.main.receiver").putExtra("code", 1));
        return true;
    }

    /**
     * The payload is rejected unless it has a non-empty "kind" or a positive numeric kind.
     * "notificationKind" takes precedence, and "userNotificationKind" is read only when the first
     * is absent or not numeric. For example, {"userNotificationKind":6,"user":{"objectId":"u1"}}
     * gives kind "" and notificationKind 6. routeByKind then fails and the numeric route yields
     * route "user" with tag "user:u1".
     */
    private static PushPayload parsePayload(JSONObject object) {
        String kind = object.optString("kind");
        int notificationKind = object.optInt("notificationKind",
                object.optInt("userNotificationKind", 0));
        if (TextUtils.isEmpty(kind) && notificationKind <= 0) {
            return null;
        }
        PushPayload p = new PushPayload();
        p.kind = kind;
        // The title falls back to a fixed default string, and content prefers "alert" over
        // "content"; both end as "" or text, never null.
        p.title = firstNonEmpty(object.optString("title"), "西窗烛");
        p.content = firstNonEmpty(object.optString("alert"), object.optString("content"));
        p.postId = firstObjectId(object, "postId", "post");
        p.userId = firstObjectId(object, "userId", "user", "sender");
        p.topicId = firstObjectId(object, "topicId", "topic");
        p.topicKind = object.optInt("topicKind");
        // optString turns a nested object into its JSON text, so topicReply can hold JSON that the
        // trampoline detects with isJsonPayload. A plain "topicReplyId" string is used only when
        // "topicReply" is empty.
        p.topicReply = firstNonEmpty(object.optString("topicReply"), firstObjectId(object, "topicReplyId"));
        p.listId = firstObjectId(object, "listId", "list");
        p.collectionId = firstObjectId(object, "postCollectionId", "postCollection");
        p.planId = firstObjectId(object, "studyPlanId", "planId", "studyPlan");
        p.bookId = firstObjectId(object, "bookId", "book");
        p.url = object.optString("url");
        p.quizId = firstObjectId(object, "quizId", "quiz");

        // The short-circuit means a recognised string kind always wins; the numeric kind is
        // consulted only when the string kind is empty or unknown.
        boolean routed = routeByKind(p) || routeByNotificationKind(p, notificationKind);
        if (!routed) {
            return null;
        }
        if (TextUtils.isEmpty(p.tag)) {
            p.tag = firstNonEmpty(p.postId, p.topicId, p.userId, p.listId, p.collectionId, p.planId, p.quizId, p.bookId,
                    p.kind);
        }
        return p;
    }

    /**
     * Returns false for an empty or unrecognised kind. Tags take the form "prefix:id", and the id
     * may be "", for example "post:" when SHOW_POST carries no post id. The tag also identifies
     * the notification, so two pushes for the same post share one tag.
     */
    private static boolean routeByKind(PushPayload p) {
        String kind = p.kind;
        if (TextUtils.isEmpty(kind)) {
            return false;
        }
        if ("SHOW_POST".equals(kind)) {
            return setSocialRoute(p, "post", "post:" + p.postId);
        }
        // A reply id, when present, takes priority and yields route "topic_reply"; otherwise the
        // push falls back to the topic itself.
        if ("COMMENT_TOPIC_REPLY".equals(kind) || "LIKE_TOPIC_REPLY".equals(kind)) {
            if (!TextUtils.isEmpty(p.topicReply)) {
                return setActivityRoute(p, "topic_reply", "topicReply:" + p.topicReply);
            }
            return setActivityRoute(p, "topic", "topic:" + p.topicId);
        }
        // Without a post id, TIPPING gets route "notify_list" with the constant tag "tipping".
        // routeSocialIntent has no branch for that route, so it reaches the notification-list
        // fallback.
        if ("TIPPING".equals(kind)) {
            if (!TextUtils.isEmpty(p.postId)) {
                return setSocialRoute(p, "post", "post:" + p.postId);
            }
            return setSocialRoute(p, "notify_list", "tipping");
        }
        if ("SHOW_USER".equals(kind) || "FOLLOW_USER".equals(kind)) {
            return setSocialRoute(p, "user", "user:" + p.userId);
        }
        if ("SHOW_LIST".equals(kind)) {
            return setSocialRoute(p, "list", "list:" + p.listId);
        }
        if ("SHOW_STUDY_PLAN".equals(kind)) {
            return setContentRoute(p, "plan", "plan:" + p.planId);
        }
        if ("SHOW_POST_COLLECTION".equals(kind)) {
            return setContentRoute(p, "collection", "collection:" + p.collectionId);
        }
        if ("SHOW_WALLET".equals(kind)) {
            return setContentRoute(p, "wallet", "wallet");
        }
        if ("SHOW_MEMBERSHIP".equals(kind)) {
            return setContentRoute(p, "membership", "membership");
        }
        if ("SHOW_BOOK".equals(kind)) {
            return setContentRoute(p, "book", "book:" + p.bookId);
        }
        if ("SHOW_TOPIC".equals(kind) || "REDIRECT_TOPIC".equals(kind)) {
            return setActivityRoute(p, "topic", "topic:" + p.topicId);
        }
        // The "daily:" prefix is load-bearing. handlePush checks it against the daily_notify
        // preference, and the trampoline's isDailyRoute uses it to choose the post lookup over the
        // comment list.
        if ("DAILY_WORK".equals(kind)) {
            return setContentRoute(p, "post", "daily:" + p.postId);
        }
        // For web and market routes the full URL becomes part of the tag, so each distinct URL
        // gets its own notification identity.
        if ("REDIRECT_URL".equals(kind)) {
            return setContentRoute(p, "web", "url:" + p.url);
        }
        if ("REDIRECT_YOUZAN".equals(kind)) {
            return setContentRoute(p, "market", "market:" + p.url);
        }
        if ("REDIRECT_GUGONG".equals(kind)) {
            return setContentRoute(p, "gugong", "gugong");
        }
        if ("REDIRECT_QUIZ".equals(kind) || "SHOW_QUIZ".equals(kind)) {
            return setActivityRoute(p, "quiz", "quiz:" + p.quizId);
        }
        return false;
    }

    // Fallback for pushes that only carry a numeric notification kind.
    private static boolean routeByNotificationKind(PushPayload p, int notificationKind) {
        // Each group of numeric kinds reuses the route and tag shape of a branch in routeByKind.
        // No numeric kind maps to the "notify_list" or "gugong" routes.
        if (notificationKind == 2
                || notificationKind == 3
                || notificationKind == 4
                || notificationKind == 5
                || notificationKind == 11
                || notificationKind == 15
                || notificationKind == 19
                || notificationKind == 20
                || notificationKind == 21
                || notificationKind == 22) {
            return setSocialRoute(p, "post", "post:" + p.postId);
        }
        if (notificationKind == 6
                || notificationKind == 34) {
            return setSocialRoute(p, "user", "user:" + p.userId);
        }
        if (notificationKind == 9
                || notificationKind == 10) {
            if (!TextUtils.isEmpty(p.topicReply)) {
                return setActivityRoute(p, "topic_reply", "topicReply:" + p.topicReply);
            }
            return setActivityRoute(p, "topic", "topic:" + p.topicId);
        }
        if (notificationKind == 14
                || notificationKind == 28
                || notificationKind == 29
                || notificationKind == 30
                || notificationKind == 32) {
            return setActivityRoute(p, "topic", "topic:" + p.topicId);
        }
        if (notificationKind == 23) {
            return setSocialRoute(p, "list", "list:" + p.listId);
        }
        if (notificationKind == 24) {
            return setContentRoute(p, "collection", "collection:" + p.collectionId);
        }
        if (notificationKind == 25
                || notificationKind == 27) {
            return setContentRoute(p, "plan", "plan:" + p.planId);
        }
        if (notificationKind == 16
                || notificationKind == 17
                || notificationKind == 36) {
            return setContentRoute(p, "membership", "membership");
        }
        if (notificationKind == 33) {
            return setContentRoute(p, "book", "book:" + p.bookId);
        }
        if (notificationKind == 37
                || notificationKind == 38
                || notificationKind == 39) {
            return setContentRoute(p, "wallet", "wallet");
        }
        if (notificationKind == 18
                || notificationKind == 31) {
            return setActivityRoute(p, "quiz", "quiz:" + p.quizId);
        }
        if (notificationKind == 12) {
            return setContentRoute(p, "web", "url:" + p.url);
        }
        if (notificationKind == 13) {
            return setContentRoute(p, "market", "market:" + p.url);
        }
        if (notificationKind == 35) {
            return setContentRoute(p, "post", "daily:" + p.postId);
        }
        return false;
    }

    /**
     * The three set*Route helpers differ only in channel and group ids, and each always returns
     * true so routing branches can return their result directly.
     */
    private static boolean setSocialRoute(PushPayload p, String route, String tag) {
        p.route = route;
        p.channelId = "channel_social";
        p.groupId = "xcz.social";
        p.tag = tag;
        return true;
    }

    private static boolean setActivityRoute(PushPayload p, String route, String tag) {
        p.route = route;
        p.channelId = "channel_activity";
        p.groupId = "xcz.activity";
        p.tag = tag;
        return true;
    }

    private static boolean setContentRoute(PushPayload p, String route, String tag) {
        p.route = route;
        p.channelId = "channel_content";
        p.groupId = "xcz.content";
        p.tag = tag;
        return true;
    }

    /**
     * Returns the first non-empty value among the keys, in order. A nested object contributes its
     * "objectId", a string contributes itself, and other types such as numbers are skipped. For
     * example, with keys userId, user, sender and {"user":{"objectId":"a"}}, it returns "a". It
     * returns "" rather than null when nothing matches.
     */
    private static String firstObjectId(JSONObject object, String... keys) {
        for (String key : keys) {
            Object value = object.opt(key);
            if (value instanceof JSONObject) {
                String objectId = ((JSONObject) value).optString("objectId");
                if (!TextUtils.isEmpty(objectId)) {
                    return objectId;
                }
            } else if (value instanceof String) {
                String stringValue = (String) value;
                if (!TextUtils.isEmpty(stringValue)) {
                    return stringValue;
                }
            }
        }
        return "";
    }

    /**
     * Never returns null: a null varargs array or all-empty values yield "".
     */
    private static String firstNonEmpty(String... values) {
        if (values == null) {
            return "";
        }
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    /**
     * Skipping empty values keeps the extra absent, so the receiving side sees null rather than an
     * empty string.
     */
    private static void putIfNotEmpty(Intent intent, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            intent.putExtra(key, value);
        }
    }
}
