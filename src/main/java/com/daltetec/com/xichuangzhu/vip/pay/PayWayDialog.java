/*
 * Activity shown as a dialog that pays a chosen amount to a post's author. onCreate reads the
 * serialized post and the amount from the intent, and initView wires the three option rows and
 * preselects coin payment. onResume asks the "getMyCoins" cloud function for the balance, which
 * sets the pay button to either the confirm text or the insufficient-coins text. That text doubles
 * as state: in the insufficient case a tap opens the wallet, and otherwise payType picks one of
 * three payWith methods that each build a request map for PayDispatcher. An EventBus event of type
 * 100 closes the screen.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.BaseDispatcher;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayWayDialog extends AppCompatActivity implements View.OnClickListener {

    private int payType = 0; //0 微信，1 支付宝，2 西窗币
    private ImageView wxCheck, aliCheck,xczCheck, closeButton;
    private TextView payButton, moneyText, balanceText;
    private LinearLayout wxOption, aliOption,xczOption,contentLayout;
    private BaseDispatcher paymentDispatcher;
    private SuccessDialog successDialog;
    private String targetPostId, targetUserId, targetUsername;
    /**
     * The amount comes from the intent and is 0 when absent; balance stays 0 until loadBalance
     * succeeds, so any comparison made earlier treats the user as having no coins.
     */
    private int money;
    private float balance;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes the app locale apply from the first resource lookup.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        LocaleHelper.applyResources(res);
        return res;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The locale is applied to the incoming configuration before super handles it, and then to
        // the resources again.
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        Resources res = super.getResources();
        LocaleHelper.applyResources(res);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the window and the
        // inflated views pick it up.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay_way);
        Window window = this.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Example: on a screen 1080 px wide at density 3, the 25 dp margin is 75 px, so the dialog
        // width becomes 1080 - 150 = 930 px.
        int marginLeft = CommonUtils2.dip2px(this, 25);
        //dialog的宽度为屏幕宽度减去marginLeft*2
        params.width = CommonUtils2.getScreenWidth(this) - (marginLeft * 2);
        window.setAttributes(params);
        // The EventBus registration and the dispatcher are both released in onDestroy, and onEvent
        // receives posts only between the two calls.
        EventBus.getDefault().register(this);
        paymentDispatcher = new PayDispatcher(this, 1);
        // The post arrives as a serialized string under "post", and its "user" pointer must be set
        // or the following reads throw.
        LikePost post = (LikePost) CloudApi.deserializeObject(getIntent().getStringExtra("post"));
        targetPostId = post.getObjectId();
        targetUserId = post.getLCObject("user").getObjectId();
        targetUsername = ((LCUser) post.getLCObject("user")).getUsername();
        money = getIntent().getIntExtra("money", 0);

        initView();
    }

    private void initView() {
        contentLayout = findViewById(R.id.content_layout);
        closeButton = findViewById(R.id.close_btn);
        payButton = findViewById(R.id.pay_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        payButton.setOnClickListener(this);
        moneyText = findViewById(R.id.money);
        moneyText.setText(money + "");
        wxCheck = findViewById(R.id.wx_choose_img);
        aliCheck = findViewById(R.id.ali_choose_img);
        xczCheck = findViewById(R.id.xcz_choose_img);
        balanceText = findViewById(R.id.xcz_num);
        wxOption = findViewById(R.id.wx_option_layout);
        aliOption = findViewById(R.id.ali_option_layout);
        xczOption = findViewById(R.id.xcz_option_layout);
        wxOption.setOnClickListener(this);
        aliOption.setOnClickListener(this);
        xczOption.setOnClickListener(this);

        // Coin payment is the default, and loadBalance sets the button label for it once the
        // balance arrives.
        xczCheck.setSelected(true);
        payType = 2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wx_option_layout:
                payButton.setText("确认支付");
                wxCheck.setSelected(true);
                aliCheck.setSelected(false);
                xczCheck.setSelected(false);
                payType = 0;
                break;
            case R.id.ali_option_layout:
                payButton.setText("确认支付");
                wxCheck.setSelected(false);
                aliCheck.setSelected(true);
                xczCheck.setSelected(false);
                payType = 1;
                break;
            case R.id.xcz_option_layout:
                wxCheck.setSelected(false);
                aliCheck.setSelected(false);
                xczCheck.setSelected(true);
                payType = 2;
                // Example: a balance of 3.5 with money 5 switches the label to the
                // insufficient-coins text.
                if(balance < money){
                    payButton.setText("西窗币不足，请充值");
                }
                break;
            case R.id.pay_btn:
                LogUtils.print("pay--");
                // The label is the only record of the shortfall, so in that case this opens the
                // wallet with type 1 and closes this screen instead of paying.
                if(payButton.getText().toString().equals("西窗币不足，请充值")){
                    startActivity(new Intent(this, MyWalletActivity.class).putExtra("type", 1));
                    finish();
                    return;
                }
                // A payType of 0 or 1 picks an external channel, and any other value, including
                // the default 2, pays with coins.
                if (payType == 0) {
                    payWithWechat();
                }else if(payType == 1) {
                    payWithAlipay();
                }else {
                    payWithXcz();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hides the payment form and shows the success dialog, then after 1500 ms dismisses it and
     * closes the activity.
     */
    private void showRewardSuccess() {
        contentLayout.setVisibility(View.GONE);
        successDialog = new SuccessDialog(PayWayDialog.this, 2131559058,
                R.id.root, R.id.buble_img, R.id.buble_txt, R.id.main_txt, "打赏成功!");
        successDialog.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (successDialog != null) {
                    successDialog.dismiss();
                }
                finish();
            }
        }, 1500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (paymentDispatcher != null) {
            paymentDispatcher.dispose();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the balance and label refresh when the user comes back from the
        // wallet.
        loadBalance();
    }

    private void loadBalance() {
        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap o, LCException e) {
                // On an error or a null result the balance and label keep their old values; both
                // keys must hold numbers or the casts throw.
                if (e == null && o != null) {
                    float androidCoins = ((Number)o.get("androidCoins")).floatValue();
                    float tipMyCoins = ((Number)o.get("tippedCoins")).floatValue();
                    // Example: androidCoins 3 and tippedCoins 2.5 give 5.5, and with money 5 the
                    // label reads confirm.
                    balance = androidCoins + tipMyCoins;
                    if(balanceText != null) {
                        balanceText.setText("余额：" + CommonUtils2.formatMoney(balance));
                    }

                    // Only changes the label while coin payment is selected, leaving the confirm
                    // text of the external channels alone.
                    if(xczCheck.isSelected()){
                        if(balance < money){
                            payButton.setText("西窗币不足，请充值");
                        }else {
                            payButton.setText("确认支付");
                        }
                    }

                }
            }
        });
    }

    /**
     * Delivered on the main thread, where type 100 closes the screen and other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        LogUtils.printWithTag("onEvent", "event" + event);
        switch (event.type) {
            case 100:
                finish();
                break;
            default:
                break;
        }
    }

    //使用微信支付
    private void payWithWechat() {
        // The "wx" request carries the app channel, the amount and the post and author ids; the
        // "ali" request uses the same keys.
        Map<String, Object> data = new HashMap();
        data.put("channel", com.valdafen.commonlib.utils.AppUtils.getChannel());
        data.put("money", money);
        data.put("targetPostId", targetPostId);
        data.put("targetUserId", targetUserId);
        data.put("targetUsername", targetUsername);
        paymentDispatcher.startPay(data, "wx");
    }

    //使用支付宝支付
    private void payWithAlipay() {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("targetPostId", targetPostId);
        data.put("targetUserId", targetUserId);
        data.put("targetUsername", targetUsername);
        data.put("channel", com.valdafen.commonlib.utils.AppUtils.getChannel());
        data.put("money", money);
        paymentDispatcher.startPay(data, "ali");
    }

    //使用西窗币支付
    private void payWithXcz() {
        // Coin payment sends the fixed channel "android" instead of the app channel that the other
        // two methods use.
        Map<String, Object> data = new HashMap();
        data.put("targetPostId", targetPostId);
        data.put("targetUserId", targetUserId);
        data.put("targetUsername", targetUsername);
        data.put("money", money);
        data.put("channel", "android");

        paymentDispatcher.startPay(data,"xcz");
    }
}
