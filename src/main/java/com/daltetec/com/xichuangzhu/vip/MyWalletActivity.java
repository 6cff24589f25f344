/*
 * Shows the user's coin and cash balances and starts recharges, withdrawals and the record
 * screens. Balances come from the getMyCoins cloud function on every resume and after a payment
 * success event arrives through EventBus. Recharge goes through the PayDispatcher on the Huawei
 * channel and through RechargePayDialog elsewhere. Withdrawal validates an amount in a dialog,
 * then either calls withdraw directly or, for users without bindWechat, runs WeChat OAuth through
 * WechatAuthListener and BindWechatCallback, which call withdraw once the account is bound.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dispatch.BaseDispatcher;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.RechargeDialog;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyWalletActivity extends XCZBaseFragmentActivity implements View.OnClickListener {

    private int type; // 为 1 时进入后直接弹出充值弹窗
    private TextView coinsView, moneyView, rechargeButton, withdrawButton;
    private RelativeLayout incomeRecordLayout, expenseRecordLayout, rechargeRecordLayout, withdrawRecordLayout;
    private ImageView helpButton;
    /**
     * coins is androidCoins plus tippedCoins and money is the cash balance, both from the last
     * successful getMyCoins reply.
     */
    private float coins, money;
    private UMShareAPI shareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When not logged in the activity finishes before any view or dispatcher is set up, so
        // payDispatcher stays null; the null checks in onActivityResult and onDestroy allow for
        // this.
        if (!CommonUtils2.checkLogin(this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_my_wallet);
        type = getIntent().getIntExtra("type", 0);
        payDispatcher = new PayDispatcher(this, 2);
        // Registration lets onEvent receive payment results; it is undone in onDestroy.
        EventBus.getDefault().register(this);
        coinsView = findViewById(R.id.coins);
        rechargeButton = findViewById(R.id.recharge);
        rechargeRecordLayout = findViewById(R.id.recharge_record);
        expenseRecordLayout = findViewById(R.id.expense_record);
        incomeRecordLayout = findViewById(R.id.income_record);
        withdrawRecordLayout = findViewById(R.id.withdraw_record);
        helpButton = findViewById(R.id.help_icon);
        moneyView = findViewById(R.id.money);
        withdrawButton = findViewById(R.id.withdraw);

        helpButton.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
        rechargeRecordLayout.setOnClickListener(this);
        expenseRecordLayout.setOnClickListener(this);
        incomeRecordLayout.setOnClickListener(this);
        withdrawRecordLayout.setOnClickListener(this);
        // Opening straight into the recharge dialog happens only after all views and the
        // dispatcher exist.
        if (type == 1) {
            showRechargeDialog();
        }
    }

    private BaseDispatcher payDispatcher;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (payDispatcher != null) {
            // Every activity result is passed on to the dispatcher once it exists.
            payDispatcher.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, including the first, so the balances also refresh after returning
        // from a payment or record screen.
        refreshBalance();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payDispatcher != null) {
            payDispatcher.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Record rows open MoneyRecordActivity with type 3 for recharge, 1 for expense, 0 for
        // income and 2 for withdrawal.
        switch (v.getId()) {
            case R.id.help_icon:
                IntentRouter.openUrl(this, "http://www.wallet-help.example/recharge-android", null);
                break;
            case R.id.withdraw:
                showWithdrawDialog();
                break;
            case R.id.recharge:
                showRechargeDialog();
                break;
            case R.id.recharge_record:
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 3));
                break;
            case R.id.expense_record:
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 1));
                break;
            case R.id.income_record:
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 0));
                break;
            case R.id.withdraw_record:
                startActivity(new Intent(this, MoneyRecordActivity.class).putExtra("type", 2));
                break;
        }
    }

    // 展示充值弹窗
    private void showRechargeDialog() {
        // The global flag is set before the dialog is built, on both the button path and the type
        // 1 entry path.
        AppConstants.rechargeDialogShown = true;
        RechargeDialog dialog = new RechargeDialog(this);
        // The dialog reports the chosen coin amount to recharge.
        dialog.setAmountListener(this::recharge);
        dialog.show();
    }

    // 按渠道发起充值
    private void recharge(int coins) {
        // On the Huawei channel the coin count and channel go to the dispatcher under the "hw"
        // key, and nothing happens if the dispatcher is null. Other channels open
        // RechargePayDialog with the coin count as the "money" extra.
        if (AppUtils.isHuaweiChannel()) {
            if (payDispatcher != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("channel", AppUtils.getChannel());
                params.put("coins", coins);
                payDispatcher.startPay(params, "hw");
            }
        } else {
            startActivity(new Intent(this, RechargePayDialog.class).putExtra("money", coins));
        }

    }

    /**
     * Delivered on the main thread. Types 99 and 100 show the success dialog and refresh balances
     * only while the activity is active; type 101 shows an error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel e) {
        LogUtils.log("onEvent", "event");
        switch (e.type) {
            case 99:
            case 100:
                if (isActive()) {
                    showTimedDialog("充值成功");
                    refreshBalance();
                }
                break;
            case 101:
                String error = (String) e.object;
                ToastUtils.show(getString(2131952113));
                break;
        }
    }

    // 刷新余额
    private void refreshBalance() {
        CloudApi.callFunction("getMyCoins", null,
                new FunctionCallback<HashMap>() {
                    @Override
                    public void done(HashMap hashMap, LCException e) {
                        // A failed call or null map leaves the previous balances on screen.
                        // Example: androidCoins 12 and tippedCoins 3 show 15 coins.
                        if (e == null && hashMap != null) {
                            float iosCoins = ((Number) hashMap.get("iosCoins")).floatValue();
                            float androidCoins = ((Number) hashMap.get("androidCoins")).floatValue();
                            float tippedCoins = ((Number) hashMap.get("tippedCoins")).floatValue();
                            coins = androidCoins + tippedCoins;
                            money = ((Number) hashMap.get("money")).floatValue();
                            coinsView.setText(CommonUtils2.formatNumber(coins));
                            moneyView.setText(CommonUtils2.formatNumber(money));
                        }
                    }
                });
    }

    // 展示提现弹窗
    private void showWithdrawDialog() {
        View view = View.inflate(this, R.layout.activity_input_withdraw_amount, null);
        EditText amountInput = view.findViewById(R.id.amount_input);
        TextView depiction = view.findViewById(R.id.depiction);
        // The limit text and the check below both use the money field cached on the current user
        // object, not the balance fetched by refreshBalance.
        depiction.setText("最少 ¥ 1.00，最多 ¥ " + CommonUtils2.formatNumber(LCUser.getCurrentUser().get("money")));
        TextView cancelButton = view.findViewById(R.id.cancel_btn);
        TextView okButton = view.findViewById(R.id.ok_btn);
        AlertDialog dialog = DialogBuilders.newBuilder(this).setView(view)
                .show();
        // Neither back nor an outside tap closes the dialog; it closes through the cancel button
        // or after a valid amount.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = amountInput.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    ToastUtils.show("请输入提现金额");
                    return;
                }
                int amount;
                try {
                    // Only whole numbers parse, so "1.5" or "10.00" gets the invalid-amount toast.
                    amount = Integer.parseInt(input);
                } catch (NumberFormatException e) {
                    ToastUtils.show("请输入有效金额");
                    return;
                }
                // A missing cached balance counts as over the limit. Example: with money 20.5, an
                // input of 21 is rejected and 20 passes; an input of 0 passes here and is caught
                // by the minimum check next.
                if (LCUser.getCurrentUser().get("money") == null ||
                        amount > Float.parseFloat(LCUser.getCurrentUser().get("money") + "")) {
                    ToastUtils.show("提现超额");
                    return;
                }
                if (amount < 1) {
                    ToastUtils.show("提现最小金额：¥1.00");
                    return;
                }
                // 是否微信授权
                if (LCUser.getCurrentUser().getBoolean("bindWechat")) {
                    withdraw(amount);
                } else {
                    startWechatAuth(amount);
                }
                // The dialog closes on both paths; on the auth path the withdrawal happens later
                // from BindWechatCallback.
                dialog.dismiss();
            }
        });
    }

    // 提现
    void withdraw(int amount) {
        // Package-private so BindWechatCallback can call it after binding. Sends the channel "xcz"
        // and the amount as a string, e.g. 20 becomes "20".
        Map params = new HashMap();
        params.put("channel", "xcz");
        params.put("money", amount + "");
        CloudApi.callFunction("withdraw", params,
                new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, LCException e) {
                        if (e == null) {
                            // The success dialog only shows while the activity is active, but the
                            // user object is refreshed either way.
                            if (isActive()) {
                                showTimedDialog("提现成功");
                            }
                            // Reloading the user updates the cached money that the withdraw dialog
                            // checks against; if the reload fails, the balances are fetched with
                            // getMyCoins instead.
                            CloudApi.refreshObject(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
                                @Override
                                public void done(LCObject lcObject, LCException e) {
                                    if (e == null) {
                                        moneyView.setText(CommonUtils2.formatNumber(LCUser.getCurrentUser().get("money")));
                                    } else {
                                        refreshBalance();
                                    }
                                }
                            });
                        } else {
                            // A SENDNUM_LIMIT error message gets its own toast; any other error
                            // goes through ErrorMessageUtils with a fallback string resource.
                            if ("SENDNUM_LIMIT".equals(e.getMessage())) {
                                ToastUtils.show("提现次数超额");
                            } else {
                                ToastUtils.show(ErrorMessageUtils.getErrorMessage(MyWalletActivity.this, e, 2131952129));
                            }
                        }
                    }
                });
    }

    // 微信授权
    private void startWechatAuth(int amount) {
        shareApi = UMShareAPI.get(this);
        // The listener carries this activity and the validated amount so the withdrawal can resume
        // after binding.
        shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new WechatAuthListener(this, amount));
    }

    private void showTimedDialog(String text) {
        SuccessDialog successDialog = new SuccessDialog(this, 2131559058,
                2131365481, 2131364076, 2131364075, 2131365620, text);
        successDialog.show();
        // The dialog dismisses itself 1500 ms later through a Handler on the current thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                successDialog.dismiss();
            }
        }, 1500);
    }
}
