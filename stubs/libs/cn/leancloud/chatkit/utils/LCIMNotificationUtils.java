// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): notifications of new messages.
package cn.leancloud.chatkit.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;

public class LCIMNotificationUtils {
    private static final String CHANNEL_ID = "lcim_message";
    private static final List<String> NOTIFICATION_TAGS = new ArrayList<>();

    /** Conversations on screen are not notified: their tag is added while they show. */
    public static void addTag(String tag) {
        if (!NOTIFICATION_TAGS.contains(tag)) NOTIFICATION_TAGS.add(tag);
    }

    public static void removeTag(String tag) {
        NOTIFICATION_TAGS.remove(tag);
    }

    public static boolean isShowNotification(String tag) {
        return !NOTIFICATION_TAGS.contains(tag);
    }

    public static Intent createConversationIntent(Context context, String conversationId, String peerId) {
        Intent intent = new Intent(context, LCIMConversationActivity.class);
        if (conversationId != null) intent.putExtra(LCIMConstants.CONVERSATION_ID, conversationId);
        if (peerId != null) intent.putExtra(LCIMConstants.PEER_ID, peerId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void showNotification(Context context, String title, String content, Intent intent, String tag) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "私信", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent pending = PendingIntent.getActivity(context, tag == null ? 0 : tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon != 0
                        ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(pending);
        manager.notify(tag, 0, builder.build());
    }
}
