/*
 * Shows a dialog anchored near the bottom of the screen with an album's title and description, and
 * lets the user buy the album with coins or sends them to membership, login or wallet top-up
 * instead. onCreate sizes the window and then calls initView, which fills the views and, for
 * coin-priced albums (pay kind 2), starts an asynchronous balance lookup that updates myMoney and
 * the button label. A tap on pay checks login first, then pay kind, then balance, and only then
 * calls buy. buy runs the cloud purchase function and, on success, reports to the registered
 * PayInterface.
 */
package com.daltetec.com.xichuangzhu.mlaya.xcz;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Map;

public class AlbumPayDialog extends Dialog {

    private Context context;
    /**
     * Set only for pay kind 2 albums; for every other kind it stays 0.
     */
    private int albumPrice;
    private XTAlbum album;
    private TextView pay, moneyTxt;
    /**
     * Stays 0 until the getMyCoins reply arrives, so a tap on pay before then, with any positive
     * price, opens the wallet screen.
     */
    private float myMoney;


    public AlbumPayDialog(@NonNull Context context, XTAlbum album) {
        // Uses the Dialog constructor that takes a theme resource.
        super(context, 2132017159);
        this.context = context;
        this.album = album;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558693);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int margin = CommonUtils2.dpToPx(context, 20);
        // Leaves one margin on each side. For example, if dpToPx gives 60 px on a 1080 px wide
        // screen, the dialog is 960 px wide.
        lp.width = CommonUtils2.getScreenWidth(context) - margin * 2;
        lp.gravity = Gravity.BOTTOM;
        // Because gravity is BOTTOM, y is measured up from the bottom edge, so the dialog sits one
        // margin above it.
        lp.y = margin;
        dialogWindow.setAttributes(lp);
        initView();
    }


    private void initView() {
        TextView title = (TextView) findViewById(R.id.pay_album_title);
        TextView price = (TextView) findViewById(R.id.price);
        LinearLayout money = (LinearLayout) findViewById(R.id.money_layout);
        TextView vip = (TextView) findViewById(R.id.vip_tip);
        TextView desc = (TextView) findViewById(R.id.pay_album_desc);
        pay = (TextView) findViewById(R.id.action);
        moneyTxt = (TextView) findViewById(R.id.myMoneyText);

        title.setText(album.getTitle());
        desc.setText(album.getDesc());
        // Coin albums show the price and the balance row. Other kinds show the membership tip and
        // hide the balance text.
        if (album.getPayKind() == 2) {
            money.setVisibility(View.VISIBLE);
            pay.setText(2131951831);
            // The cast to int drops any fractional part of the coin price before it is formatted
            // and compared.
            albumPrice = ((int) album.getCoins());
            price.setText(CommonUtils2.formatMoney(albumPrice));
            getMyCoins();
        } else {
            vip.setVisibility(View.VISIBLE);
            pay.setText(2131953594);
            moneyTxt.setVisibility(View.GONE);
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: login, then the membership-only kind, then the balance.
                // Each failed check dismisses the dialog before opening another screen.
                if(LCUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    dismiss();
                    return;
                }
                
                if (album.getPayKind() == 1) {
                    IntentRouter.promptVipIntro(context);
                    dismiss();
                    return;
                }

                // A float balance is compared with an int price. For example, a balance of 35.5
                // against a price of 36 opens the wallet.
                if (myMoney < albumPrice) {
                    context.startActivity(new Intent(context, MyWalletActivity.class)
                            .putExtra("type", 1));
                    dismiss();
                    return;
                }
                buy();
            }
        });
    }


    private void buy() {
        // The purchase call sends the album id along with fixed app and client tags.
        Map<String, Object> params = new HashMap<>();
        params.put("albumId", album.getObjectId());
        params.put("app", "xcz");
        params.put("client", "android");
        CloudApi.callFunction("buyXTAlbum", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null) {
                    // On success the dialog is dismissed and the toast shown only when a listener
                    // has been registered.
                    if (payListener != null) {
                        dismiss();
                        ToastUtils.showMessage("购买成功");
                        payListener.doPay();
                    }
                } else {
                    // Uses the exception's mapped message, with a string resource as the fallback.
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(getContext(), e, 2131952077));
                }
            }
        });
    }


    private void getMyCoins() {
        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
                public void done(HashMap map, LCException e) {
                    if (e == null) {
                        if (map != null) {

                            // Both counters are read as Number, so integer and floating values
                            // both work. For example, 30 and 5.5 give a balance of 35.5.
                            float androidCoins = ((Number) map.get("androidCoins")).floatValue();
                            float tippedCoins = ((Number) map.get("tippedCoins")).floatValue();
                            myMoney = androidCoins + tippedCoins;
                            // Updates the balance text, then relabels the button as top-up or buy
                            // by comparing the balance with the price.
                            if (moneyTxt != null) {
                                moneyTxt.setText("我的西窗币：" + CommonUtils2.formatMoney(myMoney));
                                if (myMoney < albumPrice) {
                                    pay.setText("西窗币不足，请充值");
                                } else {
                                    pay.setText("购买");
                                }
                            }
                        }
                    }
                }
        });
    }

    private PayInterface payListener;

    public void setPayListener(PayInterface payListener) {
        this.payListener = payListener;
    }

    public interface PayInterface {
        void doPay();
    }

}
