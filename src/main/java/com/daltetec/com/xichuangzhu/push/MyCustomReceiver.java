/*
 * Receives broadcasts whose action equals the app's push action, reads the JSON text stored under
 * the "com.LeanCloud.Data" extra, and offers the parsed object first to ImNotificationHelper and
 * then to PushRouter. It stops at the first handler that reports success. Malformed JSON is logged
 * and the push is dropped.
 */
package com.daltetec.com.xichuangzhu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.lcim.ImNotificationHelper;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的 BroadCastReceiver 用于接收推送内容
 */
public class MyCustomReceiver extends BroadcastReceiver {

    private static final String PUSH_ACTION = "com.daltetec.com.xichuangzhu";
    public static final String CHANNEL_ID = "channel_02";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The action is logged before any filtering, so every broadcast delivered to this
            // receiver appears in the log, including ones with other actions.
            String action = intent.getAction();
            LogUtils.log("MyCustomReceiver:消息------" + action);
            // push消息
            if (PUSH_ACTION.equals(action)) {
                // 获取 push 消息中的 Extra 内容
                if (intent.getExtras() != null) {
                    // A missing or empty data string skips both handlers, so a push with no
                    // payload produces nothing.
                    String strData = intent.getExtras().getString("com.LeanCloud.Data");
                    LogUtils.log("MyCustomReceiver:strData：" + strData);
                    if (!TextUtils.isEmpty(strData)) {
                        JSONObject jsonObject = new JSONObject(strData);
                        // The IM helper gets the first chance, so a payload it claims never
                        // reaches PushRouter even if PushRouter could route it too.
                        if (ImNotificationHelper.tryHandlePush(context, jsonObject)) {
                            return;
                        }
                        // PushRouter returns false for payloads with neither a usable string kind
                        // nor a positive numeric kind, and such pushes are simply ignored.
                        if (PushRouter.handlePush(context, jsonObject)) {
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught; the JSONObject constructor throws it when the extra is
            // not valid JSON text.
            LogUtils.log("MyCustomReceiverJSONException: " + e.getMessage());
        }
    }
}
