/*
 * An activity sized like a dialog where the user picks WeChat or Alipay and starts a payment for
 * the amount in the "money" intent extra. onCreate applies the theme, narrows the window,
 * registers with EventBus, builds the dispatcher, reads the amount and only then calls initViews,
 * which needs that amount. Clicks on the two options update selectedPayType and the check marks,
 * and the pay button sends a channel-and-coins map through the dispatcher with an "ali" or "wx"
 * key. Events of types 99, 100 and 101 close the activity, and onDestroy disposes the dispatcher
 * and unregisters from EventBus.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.BaseDispatcher;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RechargePayDialog extends Activity implements View.OnClickListener {

    private BaseDispatcher payDispatcher;
    private SuccessDialog loadingDialog;


    private ImageView wechatCheck;
    private ImageView alipayCheck;
    private LinearLayout wechatOption;
    private LinearLayout alipayOption;

    private ImageView closeButton;
    private TextView payButton;
    private TextView priceText;
    /**
     * Defaults to 0 when the intent has no "money" extra; the same value is shown as the price and
     * sent as "coins".
     */
    private int money;
    /**
     * Must stay in step with which check image is selected; it starts at 0 to match the WeChat
     * check set in initViews.
     */
    private int selectedPayType = 0; // 0 for WeChat, 1 for Alipay


    /**
     * Builds the same map as payByWechat, with the app flavor as "channel" and the amount as
     * "coins"; only the pay type key passed to startPay differs.
     */
    private void payByAlipay() {
        Map<String, Object> ali = new HashMap<>();
        ali.put("channel", AppUtils.getAppFlavor());
        ali.put("coins", money);
        payDispatcher.startPay(ali, "ali");
    }
    /**
     * Must run after money is read in onCreate, because the price label is formatted from it.
     */
    private void initViews() {
        LinearLayout payTypeWechatLayout = findViewById(R.id.payTypeWechatLayout);
        closeButton = findViewById(R.id.closeButton);
        payButton = findViewById(R.id.payButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargePayDialog.this.finish();
            }
        });

        payButton.setOnClickListener(this);
        priceText = findViewById(R.id.priceTxv);
        // For example, money 30 is shown as "30.00".
        priceText.setText(money + ".00");

        wechatCheck = findViewById(R.id.wechat_check);
        alipayCheck = findViewById(R.id.alipay_check);
        wechatOption = findViewById(R.id.wechat_option);
        alipayOption = findViewById(R.id.alipay_option);

        wechatOption.setOnClickListener(this);
        alipayOption.setOnClickListener(this);
        // The initial check marks match selectedPayType's starting value of 0.
        wechatCheck.setSelected(true);
        alipayCheck.setSelected(false);
    }


    private void payByWechat() {
        Map<String, Object> wx = new HashMap<>();
        wx.put("channel", AppUtils.getAppFlavor());
        wx.put("coins", money);
        payDispatcher.startPay(wx, "wx");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }

    @Override
    public Resources getResources() {
        // LocaleHelper is applied to the Resources on every call, so lookups made after a locale
        // change also pick it up.
        Resources r = super.getResources();
        LocaleHelper.applyResources(r);
        return r;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.wechat_option) {
            wechatCheck.setSelected(true);
            alipayCheck.setSelected(false);
            selectedPayType = 0;
        } else if (id == R.id.alipay_option) {
            wechatCheck.setSelected(false);
            alipayCheck.setSelected(true);
            selectedPayType = 1;
        } else if (id == R.id.payButton) {
            // Handle payment logic based on selectedPayType
            if (selectedPayType== 0){
                payByWechat();
            }else if (selectedPayType == 1){
                payByAlipay();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The configuration goes through LocaleHelper before the superclass handles it, and the
        // resources are updated again afterwards.
        LocaleHelper.applyConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.applyResources(super.getResources());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the views inflate with the applied
        // theme.
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_pay);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        // Leaves a 25dp margin on each side; if dpToPx gives 75 px, a 1080-px-wide screen yields a
        // 930-px window.
        int padding = CommonUtils2.dpToPx(this, 25f);
        params.width = CommonUtils2.getScreenWidth(this) - (2 * padding);
        window.setAttributes(params);
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        payDispatcher = new PayDispatcher(this, 2);
        money = this.getIntent().getIntExtra("money", 0);

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (payDispatcher != null) {
            payDispatcher.dispose();
        }
        EventBus.getDefault().unregister(this);
    }


    /**
     * Delivered on the main thread, so finish() runs on the UI thread; event types other than 99,
     * 100 and 101 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        LogUtils.log("onEvent", "event");
        switch (event.type) {
            case 99:
            case 100:
                this.finish();
                break;
            case 101:
                this.finish();
                break;
        }
    }


}
