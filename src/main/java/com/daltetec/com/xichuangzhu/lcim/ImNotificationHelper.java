/*
 * Decides whether a push payload is an IM message and, if so, shows a conversation notification
 * through ChatKit's notification utilities. A payload counts as IM when it carries a conversation
 * id under "conversationId" or "convid", or a "kind" from a fixed set. tryHandlePush then reports
 * it consumed even when nothing is shown, for example when notifications are disabled or ChatKit
 * suppresses that conversation. listIntent builds the entry into the notification list screen.
 */
package com.daltetec.com.xichuangzhu.lcim;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.chatkit.utils.LCIMNotificationUtils;

import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;

import org.json.JSONObject;

/**
 * IM 私信推送处理。
 */
public final class ImNotificationHelper {

  private ImNotificationHelper() {
  }

  /**
   * Returns the first non-empty value, or "" when none is non-empty or the array is null.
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
   * No user gives false; a missing or non-Boolean flag counts as enabled, so only an explicit
   * false disables.
   */
  public static boolean isEnabled() {
    LCObject user = LCUser.getCurrentUser();
    if (user == null) {
      return false;
    }
    Object flag = user.get("notificationEnabled");
    return !(flag instanceof Boolean) || (Boolean) flag;
  }

  private static boolean isImKind(String kind) {
    return "SHOW_IM".equals(kind)
        || "SHOW_CONVERSATION".equals(kind)
        || "PRIVATE_MESSAGE".equals(kind)
        || "IM".equals(kind)
        || "IM_MESSAGE".equals(kind);
  }

  /** 通知列表入口 Intent */
  public static Intent listIntent(Context context) {
    Intent intent = new Intent(context, NotificationListAct.class);
    intent.putExtra("type", 1);
    // NEW_TASK lets callers start it from a context that is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  /**
   * 尝试处理 IM 推送。返回 true 表示已消费。
   */
  public static boolean tryHandlePush(Context context, JSONObject json) {
    if (context == null || json == null) {
      return false;
    }
    String conversationId = firstNonEmpty(
        json.optString("conversationId"),
        json.optString("convid"));
    String kind = json.optString("kind");
    boolean imCandidate = !TextUtils.isEmpty(conversationId) || isImKind(kind);
    if (!imCandidate) {
      return false;
    }
    // Disabled notifications still report the push as consumed, without showing anything.
    if (!isEnabled()) {
      return true;
    }
    if (!TextUtils.isEmpty(conversationId) && !LCIMNotificationUtils.isShowNotification(conversationId)) {
      return true;
    }
    String title = firstNonEmpty(json.optString("title"), "私信");
    String alert = firstNonEmpty(json.optString("alert"), json.optString("content"));
    // When only "kind" matched, conversationId is "", and the sender comes from "from", else
    // "peerId".
    LCIMNotificationUtils.showNotification(
        context,
        title,
        alert,
        LCIMNotificationUtils.createConversationIntent(
            context,
            conversationId,
            firstNonEmpty(json.optString("from"), json.optString("peerId"))),
        conversationId);
    return true;
  }
}
