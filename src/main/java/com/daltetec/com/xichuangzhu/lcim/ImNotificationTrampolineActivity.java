/*
 * Handles taps on IM notifications: applies the app locale, sends logged-out users to login, and
 * otherwise waits for ImConversationStore.ensureOpen before forwarding. It opens the ChatKit
 * conversation screen by conversation id, or by peer id when no id is present. When the connection
 * fails or the intent carries neither id, it opens the notification list; each forwarding branch
 * finishes this activity.
 */
package com.daltetec.com.xichuangzhu.lcim;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCUser;
import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;

import com.daltetec.com.xichuangzhu.login.LoginActivity;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;

/**
 * IM 通知点击：建连后进入聊天；无会话信息或失败时进入通知列表。
 */
public class ImNotificationTrampolineActivity extends FragmentActivity {

  @Override
  protected void attachBaseContext(Context newBase) {
    // Every context this activity builds on carries the app's chosen locale.
    super.attachBaseContext(LocaleHelper.wrapContext(newBase));
  }

  @Override
  public Resources getResources() {
    Resources res = super.getResources();
    // Re-applies the locale on each access, since resources can be read before or after a
    // configuration change.
    LocaleHelper.applyToResources(res);
    return res;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    // The locale is patched into the incoming configuration before the framework applies it, then
    // re-applied to the refreshed resources.
    LocaleHelper.applyToConfiguration(newConfig);
    super.onConfigurationChanged(newConfig);
    LocaleHelper.applyToResources(super.getResources());
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    // Read before the login check so the callback can capture them; a null intent leaves both
    // null.
    String conversationId = intent != null
        ? intent.getStringExtra(LCIMConstants.CONVERSATION_ID) : null;
    String peerId = intent != null
        ? intent.getStringExtra(LCIMConstants.PEER_ID) : null;

    if (LCUser.getCurrentUser() == null) {
      startActivity(new Intent(this, LoginActivity.class));
      finish();
      return;
    }

    // The callback may come up to the 15-second open budget later, so it skips navigation once the
    // activity is finishing.
    ImConversationStore.getInstance().ensureOpen(success -> {
      if (isFinishing()) {
        return;
      }
      // Success alone is not trusted; a missing ChatKit client is also treated as a failed
      // connection.
      if (!success || LCChatKit.getInstance().getClient() == null) {
        Toast.makeText(this, "私信连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
        startActivity(ImNotificationHelper.listIntent(this));
        finish();
        return;
      }
      if (!TextUtils.isEmpty(conversationId) || !TextUtils.isEmpty(peerId)) {
        Intent chat = new Intent(this, LCIMConversationActivity.class);
        // When both are present, the conversation id wins and the peer id is not passed.
        if (!TextUtils.isEmpty(conversationId)) {
          chat.putExtra(LCIMConstants.CONVERSATION_ID, conversationId);
        } else if (!TextUtils.isEmpty(peerId)) {
          chat.putExtra(LCIMConstants.PEER_ID, peerId);
        }
        startActivity(chat);
        finish();
        return;
      }
      startActivity(ImNotificationHelper.listIntent(this));
      finish();
    });
  }
}
