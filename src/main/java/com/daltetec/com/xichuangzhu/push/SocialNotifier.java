/*
 * Posts app notifications into three channels and tracks which notification ids are showing under
 * each group tag, so that it can bundle them under a summary. showNotification skips keys marked
 * handled, makes sure the channel groups and channels exist, derives an id from the key, records
 * that id under its tag and posts the notification. When a tag holds two or more ids, the new
 * notification joins that group and the tag's summary is refreshed. cancelNotification does the
 * reverse: it drops the id from all three tags and refreshes the summaries. The handled-key list
 * and the id sets are static and kept only in memory, so they start empty in each new process.
 */
package com.daltetec.com.xichuangzhu.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.daltetec.com.xichuangzhu.R;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public final class SocialNotifier {

    /**
     * Channel ids are public so callers can choose the channel passed to showNotification;
     * createChannelGroups registers all three.
     */
    public static final String SOCIAL_CHANNEL_ID = "channel_social";
    public static final String CONTENT_CHANNEL_ID = "channel_content";
    public static final String ACTIVITY_CHANNEL_ID = "channel_activity";
    /**
     * Group tags are both keys into postedIdsByTag and the group passed to setGroup. Only these
     * three get summaries from updateGroupNotifications; any other non-empty tag is counted but
     * never summarised.
     */
    static final String SOCIAL_GROUP_TAG = "xcz.social";
    static final String CONTENT_GROUP_TAG = "xcz.content";
    static final String ACTIVITY_GROUP_TAG = "xcz.activity";
    /**
     * Offset added to the key's hash to form a notification id; see notificationIdFor.
     */
    private static final int BASE_NOTIFICATION_ID = 3100;
    /**
     * Summary ids are fixed per tag, so each refresh replaces that tag's previous summary instead
     * of stacking a new one.
     */
    private static final int SOCIAL_GROUP_NOTIFICATION_ID = 2000;
    private static final int CONTENT_GROUP_NOTIFICATION_ID = 2001;
    private static final int ACTIVITY_GROUP_NOTIFICATION_ID = 2002;

    /**
     * Extra keys and route values are public so callers can build the intent passed to
     * showNotification.
     */
    public static final String EXTRA_ROUTE = "social_route";
    public static final String EXTRA_POST_ID = "social_post_id";
    public static final String EXTRA_USER_ID = "social_user_id";
    public static final String EXTRA_TOPIC_ID = "social_topic_id";
    public static final String EXTRA_TOPIC_KIND = "social_topic_kind";
    public static final String EXTRA_TOPIC_REPLY = "social_topic_reply";
    public static final String EXTRA_LIST_ID = "social_list_id";
    public static final String EXTRA_COLLECTION_ID = "social_collection_id";
    public static final String EXTRA_PLAN_ID = "social_plan_id";
    public static final String EXTRA_BOOK_ID = "social_book_id";
    public static final String EXTRA_URL = "social_url";
    public static final String EXTRA_QUIZ_ID = "social_quiz_id";
    public static final String EXTRA_TAG = "social_tag";
    public static final String NOTIFY_LIST_TYPE = "notify_list";
    public static final String QUIZ_TYPE = "quiz";

    public static final String POST_ROUTE = "post";
    public static final String USER_ROUTE = "user";
    public static final String TOPIC_ROUTE = "topic";
    public static final String TOPIC_REPLY_ROUTE = "topic_reply";
    public static final String LIST_ROUTE = "list";
    public static final String COLLECTION_ROUTE = "collection";
    public static final String PLAN_ROUTE = "plan";
    public static final String BOOK_ROUTE = "book";
    public static final String WALLET_ROUTE = "wallet";
    public static final String MEMBERSHIP_ROUTE = "membership";
    public static final String WEB_ROUTE = "web";
    public static final String MARKET_ROUTE = "market";
    public static final String GUGONG_ROUTE = "gugong";

    /**
     * Keys whose notifications must not be posted; contains() is a linear scan of this list.
     */
    private static final List<String> handledKeys = new LinkedList<>();
    /**
     * Ids currently posted per group tag. A set holds each id once, so reposting the same key does
     * not raise the count.
     */
    private static final Map<String, Set<Integer>> postedIdsByTag = new HashMap<>();

    private SocialNotifier() {
    }

    /**
     * Null and empty keys are never stored, and a key already present is not added again.
     */
    public static void markHandled(String key) {
        if (!TextUtils.isEmpty(key) && !handledKeys.contains(key)) {
            handledKeys.add(key);
        }
    }

    public static void unmarkHandled(String key) {
        handledKeys.remove(key);
    }

    public static boolean isUnhandled(String key) {
        // A null or empty key counts as unhandled, so such notifications are always posted.
        return TextUtils.isEmpty(key) || !handledKeys.contains(key);
    }

    public static void showNotification(Context context, String channelId, String groupTag, String key,
                                        String title, String content, Intent intent) {
        // Returns without posting when the context or intent is null or the key was marked
        // handled.
        if (context == null || intent == null || !isUnhandled(key)) {
            return;
        }
        NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        // Runs on every post. On API 26+, creating a channel or group with an existing id updates
        // it rather than duplicating it.
        createChannelGroups(context, manager);
        // The same key always maps to the same id, so a repost replaces the earlier notification
        // in place.
        int notificationId = notificationIdFor(key);
        // The id is recorded before counting, so the count includes this notification. Example:
        // the first post under a tag gives count 1 and is not grouped; the second gives 2 and
        // calls setGroup. An already posted notification keeps the group setting it was built
        // with.
        addPostedId(groupTag, notificationId);
        boolean grouped = countPosted(groupTag) >= 2;

        // The notification id doubles as the request code, so each key gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT makes a repost refresh that intent's extras.
        int pendingFlags = ThemeHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, pendingFlags);
        // A null or empty title falls back to the default string resource, and null content
        // becomes "".
        String safeTitle = TextUtils.isEmpty(title) ? context.getString(R.string.social_notification_default_title) : title;
        String safeContent = content == null ? "" : content;
        // BigTextStyle lets long content expand. setOnlyAlertOnce keeps a repost under the same id
        // from sounding again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(safeTitle)
                .setContentText(safeContent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(safeContent))
                .setTicker(safeTitle)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL);
        if (grouped) {
            builder.setGroup(groupTag);
        }
        // The child is posted before the summaries are refreshed, so the summary counts already
        // include it.
        manager.notify(notificationId, builder.build());
        updateGroupNotifications(context, manager);
    }

    public static Intent createTrampolineIntent(Context context) {
        // NEW_TASK lets the intent start from a non-activity context such as a service. CLEAR_TOP
        // reuses an existing trampoline instance on that task.
        Intent intent = new Intent(context, SocialNotificationTrampolineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * A null or empty key returns early, because the id is derived from the key.
     */
    public static void cancelNotification(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return;
        }
        NotificationManager manager = getNotificationManager(context);
        if (manager == null) {
            return;
        }
        int notificationId = notificationIdFor(key);
        manager.cancel(notificationId);
        // The id is removed from all three tags because the tag it was posted under is not
        // recorded.
        removePostedId(SOCIAL_GROUP_TAG, notificationId);
        removePostedId(CONTENT_GROUP_TAG, notificationId);
        removePostedId(ACTIVITY_GROUP_TAG, notificationId);
        updateGroupNotifications(context, manager);
    }

    private static void createChannelGroups(Context context, NotificationManager manager) {
        // Channels and channel groups exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannelGroup socialGroup = new NotificationChannelGroup(
                "group_social", context.getString(R.string.push_group_social));
        manager.createNotificationChannelGroup(socialGroup);
        NotificationChannelGroup contentGroup = new NotificationChannelGroup(
                "group_content", context.getString(R.string.push_group_content));
        manager.createNotificationChannelGroup(contentGroup);
        NotificationChannelGroup activityGroup = new NotificationChannelGroup(
                "group_activity", context.getString(R.string.push_group_activity));
        manager.createNotificationChannelGroup(activityGroup);

        createChannel(manager, SOCIAL_CHANNEL_ID, context.getString(R.string.push_channel_social), socialGroup.getId());
        createChannel(manager, CONTENT_CHANNEL_ID, context.getString(R.string.push_channel_content), contentGroup.getId());
        createChannel(manager, ACTIVITY_CHANNEL_ID, context.getString(R.string.push_channel_activity), activityGroup.getId());
    }

    private static void createChannel(NotificationManager manager, String id, String name, String groupId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // IMPORTANCE_DEFAULT sounds but does not peek. The user can change it later, and later
        // createNotificationChannel calls do not lower it back.
        NotificationChannel channel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setGroup(groupId);
        channel.setDescription(name);
        channel.enableVibration(true);
        channel.setShowBadge(true);
        manager.createNotificationChannel(channel);
    }

    private static NotificationManager getNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Example: key "a" has hashCode 97 and gives 3197. The sum wraps silently on int overflow, and
     * a null or empty key gives 3100.
     */
    static int notificationIdFor(String key) {
        if (TextUtils.isEmpty(key)) {
            return BASE_NOTIFICATION_ID;
        }
        return BASE_NOTIFICATION_ID + key.hashCode();
    }

    private static void addPostedId(String groupTag, int notificationId) {
        // An empty tag is not tracked, so countPosted returns 0 for it and those notifications are
        // never grouped.
        if (TextUtils.isEmpty(groupTag)) {
            return;
        }
        Set<Integer> ids = postedIdsByTag.get(groupTag);
        if (ids == null) {
            // A set is created the first time a tag is seen.
            ids = new LinkedHashSet<>();
            postedIdsByTag.put(groupTag, ids);
        }
        ids.add(notificationId);
    }

    private static void removePostedId(String groupTag, int notificationId) {
        // A tag with no set has nothing to remove, so nothing happens.
        Set<Integer> ids = postedIdsByTag.get(groupTag);
        if (ids != null) {
            ids.remove(notificationId);
        }
    }

    private static int countPosted(String groupTag) {
        Set<Integer> ids = postedIdsByTag.get(groupTag);
        return ids == null ? 0 : ids.size();
    }

    private static void updateGroupNotifications(Context context, NotificationManager manager) {
        updateGroupNotification(context, manager, SOCIAL_GROUP_TAG, SOCIAL_CHANNEL_ID, SOCIAL_GROUP_NOTIFICATION_ID);
        updateGroupNotification(context, manager, CONTENT_GROUP_TAG, CONTENT_CHANNEL_ID, CONTENT_GROUP_NOTIFICATION_ID);
        updateGroupNotification(context, manager, ACTIVITY_GROUP_TAG, ACTIVITY_CHANNEL_ID, ACTIVITY_GROUP_NOTIFICATION_ID);
    }

    private static void updateGroupNotification(Context context, NotificationManager manager, String groupKey,
                                                String channelId, int groupNotificationId) {
        // Below two children the summary is cancelled. Example: cancelling one of two content
        // notifications drops the count to 1, which removes the content summary.
        int count = countPosted(groupKey);
        if (count < 2) {
            manager.cancel(groupNotificationId);
            return;
        }
        // Below API 26 no summary is posted, although a stale one is still cancelled above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        Notification groupNotification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(context.getString(R.string.social_notification_default_title))
                .setContentText(context.getString(R.string.push_group_summary, count))
                .setGroup(groupKey)
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setCategory(NotificationCompat.CATEGORY_SOCIAL)
                .build();
        manager.notify(groupNotificationId, groupNotification);
    }
}
