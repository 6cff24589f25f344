/*
 * Lets the user choose between a default payment option and paying a given price with coins, then
 * reports the choice through SelectCallback. The constructor inflates the layout and starts an
 * asynchronous getMyCoins cloud call that fills in the balance. Choosing coins while the balance
 * is below the price turns the pay button into a recharge prompt, and tapping it then opens
 * MyWalletActivity instead of calling the callback. The callback receives 0 for the default option
 * and 1 for coins, and onCreate sets the width to the screen width less 15dp on each side.
 */
package com.daltetec.com.xichuangzhu.books;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;

public class CoinPayDialog extends Dialog implements View.OnClickListener {
    SelectCallback callback;
    /**
     * Takes 0 for the default option and 1 for coins; it starts at 0 to match the default check
     * that initViews preselects.
     */
    private  int selectedOption = 0;
    private Context context;
    private float price;
    /**
     * Stays 0 until getMyCoins answers, so choosing coins before then compares the price against 0
     * and shows the recharge prompt for any positive price.
     */
    private float balance;
    // View引用
    private LinearLayout defaultOption;
    private LinearLayout coinOption;
    private ImageView defaultCheck;
    private ImageView coinCheck;
    private TextView priceText;
    private TextView balanceText;
    private ImageView closeButton;
    private TextView payButton;

    // 回调接口
    public interface SelectCallback {
        void onSelected(int selectedOption);
    }

    public CoinPayDialog(Context context,float price) {
        super(context);
        this.context = context;
        this.price = price;
        initViews();
        loadCoins();
    }

    // 加载西窗币
    private void loadCoins() {
        // The result map's androidCoins and tippedCoins are added to form the balance, so 12.5 and
        // 3 give 15.5; on an error or a null result the balance keeps its previous value.
        CloudApi.callFunction("getMyCoins",null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap result, LCException e) {
                if (e == null && result!=null) {
                    float androidCoins = ((Number) result.get("androidCoins")).floatValue();
                    float tippedCoins = ((Number) result.get("tippedCoins")).floatValue();
                    balance= androidCoins + tippedCoins;
                    if (balanceText != null) {
                        balanceText.setText("余额："+ CommonUtils2.formatMoney(balance));
                    }
                }
            }
        });
    }

    private void initViews() {
        // 1. 加载XML布局
        setContentView(R.layout.coin_pay_dialog);

        // Views can only be found after setContentView, which is why initViews inflates the layout
        // first; the view with id yuerTitleImage serves as the close button.
        closeButton = findViewById(R.id.yuerTitleImage);
        payButton = findViewById(R.id.pay);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        payButton.setOnClickListener(this);
        priceText = findViewById(R.id.priceText);
        priceText.setText(CommonUtils2.formatMoney(price));

        defaultCheck = findViewById(R.id.defaultCheck);
        defaultOption = findViewById(R.id.defaultOption);
        coinCheck = findViewById(R.id.coinCheck);
        coinOption = findViewById(R.id.coinOption);
        balanceText = findViewById(R.id.balanceText);

        coinOption.setOnClickListener(this);
        defaultOption.setOnClickListener(this);
        defaultCheck.setSelected(true);
        coinCheck.setSelected(false);
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if(v.getId()== R.id.defaultOption){
            // Restores the pay label, because choosing coins earlier may have replaced it with the
            // recharge text.
            payButton.setText("确认支付");
            coinCheck.setSelected(false);
            defaultCheck.setSelected(true);
            selectedOption = 0;
        }
        else if(v.getId()== R.id.coinOption){
            coinCheck.setSelected(true);
            defaultCheck.setSelected(false);
            selectedOption = 1;
            // The label changes only when coins fall short; choosing coins with enough balance
            // leaves the current label as it is.
            if(balance<price){
                payButton.setText("西窗币不足，请充值");;
            }
        }
        else if(v.getId()== R.id.pay){
            // The button's own text acts as the state flag here, so this string must match the one
            // set on selecting coins or the recharge path stops working.
            if(payButton.getText().toString().equals("西窗币不足，请充值")){
                // MyWalletActivity receives the extra "type" with value 1.
                context.startActivity(new Intent(context, MyWalletActivity.class).putExtra("type",1));
            }
            else{
                callback.onSelected(selectedOption);

            }
            // The dialog closes after a pay tap in both branches.
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Runs when the dialog is first shown: if 15dp comes to 45 px on a 1080 px wide screen,
        // the dialog is 990 px wide, and its height is left as set by the layout.
        int margin = CommonUtils2.dpToPx(context, 15);
        // 获取屏幕宽度
        int screenWidth = CommonUtils2.getScreenWidth(context);
        // 设置对话框宽度
        params.width = screenWidth - margin * 2;
        // 高度保持自动
        window.setAttributes(params);
    }
}
