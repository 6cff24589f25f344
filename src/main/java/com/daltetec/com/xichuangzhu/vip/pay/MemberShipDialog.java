/*
 * Shows a payment sheet for a fixed whole-number price. The user picks one of three payment types,
 * and on confirm the dialog either reports the chosen type to a DoPayListener or opens
 * RechargeCoinDialog. The constructor builds the views and starts an asynchronous balance fetch,
 * whose result lands in myMoney and the balance label whenever the server answers. Selection state
 * lives in payType and the checked ImageViews. The pay button's own text doubles as the flag for a
 * short coin balance, so onClick reads back what the row handlers wrote.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdafen.commonlib.api.CloudApi;
import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.RechargeCoinDialog;

import java.util.HashMap;

public class MemberShipDialog extends Dialog implements View.OnClickListener{

    private ImageView close;
    private TextView dopay;
    /**
     * Price in whole units; it is displayed with a fixed ".00" suffix and compared against the
     * coin balance.
     */
    private int money;
    private Context context;
    private TextView moneyTxt;

    private ImageView weche;
    private ImageView aliche;
    private ImageView xczche;
    private LinearLayout wePay;
    private LinearLayout aliPay;
    private LinearLayout xczPay;
    private TextView xczMoney;

    private int payType = 0;//0：微信  1：支付宝   2：西窗币

    /**
     * Coin balance, the sum of the two counts returned by getMyCoins; it stays 0 until that call
     * answers.
     */
    private float myMoney;

    /**
     * Must be set through setPayListener before a confirming tap, because onClick calls it
     * directly for payType 0 or 1 and for a sufficient coin balance.
     */
    DoPayListener listener;
    public MemberShipDialog(Context context,int money) {
        super(context);
        this.context=context;
        this.money =money;
        // initView runs first so the balance label already exists when the fetch callback writes
        // to it.
        initView();
        getMyCoins();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // Leaves 15dp on each side; if dip2px turns 15dp into 45px, a 1080px screen gives a width
        // of 1080 - 2*45 = 990px.
        int marginBorder = Utils.dip2px(context, 15);
        lp.width = Utils.getScreenWidth(context) - marginBorder * 2;
        dialogWindow.setAttributes(lp);
    }
    private void getMyCoins() {
        // Runs asynchronously; an error or a null map is ignored, which leaves myMoney and the
        // label unchanged.
        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap map, LCException e) {
                if(e==null){
                    if(map!=null){
                        float androidCoines=((Number)map.get("androidCoins")).floatValue();
                        float tippedCoines=((Number)map.get("tippedCoins")).floatValue();
                        // Both counts are added, e.g. 12.5 android coins plus 3 tipped coins give
                        // a balance of 15.5.
                        myMoney=androidCoines+tippedCoines;
                        if(xczMoney!=null){
                            xczMoney.setText("余额："+Utils.getStringPrice(myMoney));
                        }
                     }

                }
            }
        });
    }
    private void initView() {
        setContentView(R.layout.member_ship_dialog);
        close=findViewById(R.id.p_close);
        dopay=findViewById(R.id.p_pay);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   dismiss();
            }
        });
        dopay.setOnClickListener(this);
        moneyTxt=findViewById(R.id.p_money);
        // A money of 30 shows as "30.00".
        moneyTxt.setText(money +".00");

        weche=findViewById(R.id.we_check);
        aliche=findViewById(R.id.ali_check);
        wePay=findViewById(R.id.we_line);
        aliPay=findViewById(R.id.ali_line);

        xczche=findViewById(R.id.xcz_check);
        xczPay=findViewById(R.id.xcz_line);
        xczMoney=findViewById(R.id.xcz_money);
        xczPay.setOnClickListener(this);
        wePay.setOnClickListener(this);
        aliPay.setOnClickListener(this);
        // Starts on payType 0, which matches the field's initial value.
        weche.setSelected(true);
        aliche.setSelected(false);
        xczche.setSelected(false);

    }
    @Override
    public void onClick(View view) {
         switch (view.getId()){
             case R.id.p_pay:
                 // The dialog is dismissed in both branches, so the recharge dialog appears on its
                 // own.
                 dismiss();
                 // The label set by the coin row is the only signal of a short balance; choosing
                 // either of the other rows resets it to the confirm label.
                 if(dopay.getText().toString().equals("西窗币不足，请充值")){
                      RechargeCoinDialog dialog=new RechargeCoinDialog(context);
                      dialog.show();
                     return;
                 }
                 listener.doPay(payType);
                 break;
             case R.id.we_line:
                 dopay.setText("确认支付");
                 weche.setSelected(true);
                 aliche.setSelected(false);
                 xczche.setSelected(false);
                 payType=0;
                 break;
             case R.id.ali_line:
                 dopay.setText("确认支付");
                 weche.setSelected(false);
                 aliche.setSelected(true);
                 xczche.setSelected(false);
                 payType=1;
                 break;

             case R.id.xcz_line:
                 weche.setSelected(false);
                 aliche.setSelected(false);
                 xczche.setSelected(true);
                 payType=2;
                 // Compared against myMoney at tap time: before the balance arrives myMoney is 0,
                 // so with money 30 the recharge label appears; when coins suffice, the label is
                 // left as it was.
                 if(myMoney<money){
                     dopay.setText("西窗币不足，请充值");
                 }
                 break;
         }
    }

    public interface DoPayListener{
        void doPay(int payType);
    }
    public void setPayListener(DoPayListener listener){
        this.listener=listener;
    }
}
