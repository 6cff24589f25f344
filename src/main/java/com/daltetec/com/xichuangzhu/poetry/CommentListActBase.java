/*
 * Base activity for list screens that handles reward payments and reward-result events. onCreate
 * creates a PayDispatcher, registers with the default EventBus and reads the comment preference
 * into canComment. Activity results are forwarded to the dispatcher. Event type 100 shows a
 * success dialog that closes itself after 1500 ms and then calls the onRewardSent hook; type 101
 * shows a failure toast with the event's message. onDestroy drops pending dialog callbacks,
 * disposes the dispatcher and unregisters from the bus.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dispatch.BaseDispatcher;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.PayWayDialog;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 列表基础类
 */
public class CommentListActBase extends XCZBaseFragmentActivity {

    /**
     * Created in onCreate with a flag of 1; every activity result is passed to it.
     */
    private BaseDispatcher dispatcher;
    /**
     * Defaults to true and is overwritten in onCreate from the stored preference.
     */
    protected boolean canComment = true;
    private final Handler handler = new Handler();

    private void showRewardSuccess() {
        final SuccessDialog successDialog = new SuccessDialog(this, R.layout.dialog_for_reward_success,
                R.id.tv_reward, R.id.tv_pay_again, R.id.tv_pay_to_commit, R.id.tv_reward_width_see, "打赏成功!");
        successDialog.show();
        // The delayed dismiss is removed in onDestroy, so it never runs against a destroyed
        // activity.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (successDialog != null) {
                    successDialog.dismiss();
                }
            }
        }, 1500);
    }

    public void openPayWay(int money, LikePost post, String opusId) {
        // Passes the amount and the post's string form as extras, so post must be non-null.
        startActivity(new Intent(CommentListActBase.this, PayWayDialog.class).putExtra("money", money).putExtra("post", post.toString()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dispatcher != null) {
            dispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dispatcher = new PayDispatcher(this, 1);
        // Registering in onCreate and unregistering in onDestroy keeps the subscription for the
        // whole activity lifetime, including while it is in the background.
        EventBus.getDefault().register(this);
        canComment= AppPrefs.isPostCommentShown(this);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (dispatcher != null) {
            dispatcher.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel model) {
        LogUtils.d("onEvent", "event" + model);
        // Event types other than 100 and 101 are ignored.
        switch (model.type) {
            // 打赏成功
            case 100:
                showRewardSuccess();
                onRewardSent();
                break;
            // 打赏失败
            case 101:
                // Assumes the event object is a String; any other type throws a
                // ClassCastException.
                ToastUtils.showMessage("打赏失败，" + (String) model.object);
                break;
        }
    }

    /**
     * Empty hook that subclasses override to react after a reward succeeds; it runs right after
     * the success dialog is shown.
     */
    public void onRewardSent() {

    }
}
