/*
 * Shows a payment-method picker with the price and the user's coin balance. The constructor
 * inflates the views first, then fetches the balance asynchronously through the "getMyCoins" cloud
 * function. Option taps update paymentType and the check marks. The pay button either opens the
 * wallet, when its label reports too few coins, or hands paymentType to the PayCallback; in both
 * cases it then dismisses the dialog. DialogUtils resizes the window on create and on every start.
 * setPayCallback must be called before the user can tap pay.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;

public class RechargeDialog extends Dialog implements View.OnClickListener {
    public interface PayCallback {
        void onPay(int paymentType);
    }

    private int paymentType = 0; // 0 微信 1 支付宝 2 西窗币 3 第三方
    private ImageView closeButton;
    private TextView payButton;
    private Context context;
    private TextView priceText;
    private ImageView wechatCheck;
    private ImageView alipayCheck;
    private ImageView coinCheck;
    private LinearLayout wechatOption;
    private LinearLayout alipayOption;
    private LinearLayout coinOption;
    private ImageView thirdCheck;
    private LinearLayout thirdOption;
    private TextView balanceText;
    /**
     * Stays 0 until the cloud call returns, so choosing coins before then always reports too few
     * coins.
     */
    private float coins;
    private String productType;

    /**
     * Whole currency units; initViews shows 12 as "12.00".
     */
    private int price;
    PayCallback payCallback;

    public RechargeDialog(Context context, int price) {
        super(context, 2132017637);
        this.context = context;
        this.price = price;
        initViews();
        // Runs after initViews so the callback can write into balanceText when it returns.
        loadCoins();
    }

    public RechargeDialog(@NonNull Context context, int price, String productType) {
        super(context, 2132017637);
        this.context = context;
        this.price = price;
        this.productType = productType;
        initViews();
        loadCoins();
    }

    private void loadCoins() {
        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap result, LCException cloudException) {
                if (null == cloudException && null != result) {
                    // Both values are read as Numbers and summed as floats, e.g. androidCoins 3
                    // and tippedCoins 1.5 give a balance of 4.5.
                    float androidCoins = ((Number) result.get("androidCoins")).floatValue();
                    float tippedCoins = ((Number) result.get("tippedCoins")).floatValue();
                    coins = androidCoins + tippedCoins;
                    if (balanceText != null) {
                        balanceText.setText("余额：" + CommonUtils2.formatMoney(coins));
                    }
                }
            }
        });
    }

    private void initViews() {
        setContentView(2131559746);
        closeButton = findViewById(R.id.close_button);
        payButton = findViewById(R.id.pay_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        payButton.setOnClickListener(this);

        priceText = findViewById(R.id.price_view);
        priceText.setText(price + ".00");

        wechatCheck = findViewById(R.id.checkbox_wechat);
        alipayCheck = findViewById(R.id.checkbox_aliy);
        wechatOption = findViewById(R.id.option_wechat);
        alipayOption = findViewById(R.id.option_aliy);
        thirdCheck = findViewById(R.id.checkbox_third);
        thirdOption = findViewById(R.id.option_third);
        coinCheck = findViewById(R.id.checkbox_coin);
        coinOption = findViewById(R.id.option_coin);
        balanceText = findViewById(R.id.text_balance);
        // Only the coin and third-party rows (plus the pay button above) are registered on this
        // listener here.
        coinOption.setOnClickListener(this);
        thirdOption.setOnClickListener(this);
        thirdCheck.setSelected(true);
        coinCheck.setSelected(false);

        // Subscription products hide the coin and WeChat rows.
        if ("subscription".equals(productType)) {
            coinOption.setVisibility(View.GONE);
            wechatOption.setVisibility(View.GONE);
        }
    }

    public void setPayCallback(PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.option_wechat:
                // Every non-coin option puts back the confirm label, which undoes any earlier
                // insufficient-coins label.
                payButton.setText("确认支付");
                wechatCheck.setSelected(true);
                alipayCheck.setSelected(false);
                coinCheck.setSelected(false);
                paymentType = 0;
                break;
            case R.id.option_aliy:
                payButton.setText("确认支付");
                wechatCheck.setSelected(false);
                alipayCheck.setSelected(true);
                coinCheck.setSelected(false);
                paymentType = 1;
                break;
            case R.id.option_third:
                payButton.setText("确认支付");
                coinCheck.setSelected(false);
                thirdCheck.setSelected(true);
                paymentType = 3;
                break;
            case R.id.option_coin:
                coinCheck.setSelected(true);
                thirdCheck.setSelected(false);
                paymentType = 2;
                // With a balance of 4.5 and a price of 12, the label changes; with enough coins
                // the current label is kept as is.
                if (coins < price) {
                    payButton.setText("西窗币不足，请充值");
                }
                break;
            case R.id.pay_button:
                // The button text is the only record of insufficient coins, so this string must
                // stay identical to the one set above.
                String payButtonText = payButton.getText().toString();
                if (payButtonText.equals("西窗币不足，请充值")) {
                    // Goes to the wallet with "type" 1 instead of calling the callback, so nothing
                    // is paid.
                    context.startActivity(new Intent(context, MyWalletActivity.class).putExtra("type", 1));
                } else {
                    // Throws if setPayCallback was never called.
                    payCallback.onPay(paymentType);
                }
                dismiss();
                break;
            default:

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DialogUtils.sizeDialog(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeating the sizing at start recomputes the width each time the dialog is shown.
        DialogUtils.sizeDialog(this);
    }
}
