package com.daltetec.com.xichuangzhu.vip;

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

import cloud.CloudUtils;
import cn.leancloud.AVException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.AppUtils;

import java.util.HashMap;

/**
 * Payment picker for a whole amount. It reports the chosen payType to the listener, or sends the
 * user to the wallet when coins fall short.
 */
public class RechargeDialog extends Dialog implements View.OnClickListener{
    private Context context;
	private float coinBalance;
	/**
	 * Defaults to 0, which matches the row that initViews marks as selected.
	 */
	private int payType = 0;//0:wechat,1:alipay,2:xcz_coin
	private int amount;

	private ImageView weChatCheck,aliCheck,xczCheck;
	private LinearLayout weChatLine,aliLine,xczLine;
	private ImageView closeButton;
	private TextView payButton;

	private TextView moneyText,balanceText;

	OnPayListener payListener;
    public RechargeDialog(Context context,int amount) {
        super(context);
        this.context = context;
		this.amount = amount;
		// Views are created before the balance request, so the callback finds balanceText already
		// set.
		this.initViews();
		this.loadCoins();
    }

    @Override
    public void onClick(View view) {
		switch (view.getId()){
			case R.id.p_pay:
				// The button text doubles as state. It holds this string only after the coin row
				// was picked with too small a balance; picking row 0 or 1 resets it.
				if(payButton.getText().toString().equals("西窗币不足，请充值")){
					context.startActivity(new Intent(context, MyWalletActivity.class).putExtra("type",1));
				} else {
					payListener.onPay(payType);
				}
				// Dismisses on both branches, including the redirect to the wallet.
				dismiss();
				break;
			case R.id.we_line:
				payButton.setText("确认支付");
				weChatCheck.setSelected(true);
				aliCheck.setSelected(false);
				xczCheck.setSelected(false);
				payType = 0;
				break;
			case R.id.ali_line:
				payButton.setText("确认支付");
				weChatCheck.setSelected(false);
				aliCheck.setSelected(true);
				xczCheck.setSelected(false);
				payType = 1;
				break;
			case R.id.xcz_line:
				weChatCheck.setSelected(false);
				aliCheck.setSelected(false);
				xczCheck.setSelected(true);
				payType = 2;
				// coinBalance stays 0 until loadCoins answers, so before then any positive amount
				// counts as short.
				if(coinBalance < amount){
					payButton.setText("西窗币不足，请充值");
				}
				break;
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window=this.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        int margin = AppUtils.dipToPx(context,15.0F);
        // The dialog is the screen width minus a margin on each side: a 1080px screen with a 45px
        // margin gives 990px.
        lp.width= AppUtils.getScreenWidth(context) - margin*2;
        window.setAttributes(lp);
    }

    public void setPayListener(OnPayListener payListener){
        this.payListener = payListener;
    }

    private void initViews(){
        setContentView(R.layout.member_ship_dialog);
		closeButton = (ImageView)findViewById(R.id.p_close);
		payButton = (TextView)findViewById(R.id.p_pay);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		payButton.setOnClickListener(this);

		moneyText = (TextView)findViewById(R.id.p_money);
		// amount is an int, so the cents are always zero: 30 shows as "30.00".
		moneyText.setText(amount+".00");
        weChatCheck = (ImageView)findViewById(R.id.we_check);
        aliCheck = (ImageView)findViewById(R.id.ali_check);
        weChatLine = (LinearLayout)findViewById(R.id.we_line);
        aliLine = (LinearLayout) findViewById(R.id.ali_line);
		xczCheck = (ImageView)findViewById(R.id.xcz_check);
		xczLine = (LinearLayout)findViewById(R.id.xcz_line);
		balanceText = (TextView)findViewById(R.id.xcz_money);
		weChatLine.setOnClickListener(this);
		aliLine.setOnClickListener(this);
		xczLine.setOnClickListener(this);
		weChatCheck.setSelected(true);
		aliCheck.setSelected(false);
		xczCheck.setSelected(false);
    }

	private void loadCoins(){
		CloudUtils.callFunction("getMyCoins", null, new FunctionCallback<java.util.HashMap>() {
			@Override
			public void done(java.util.HashMap hashMap, AVException e) {
				if(e == null && hashMap != null){
					float androidCoins = ((Number) hashMap.get("androidCoins")).floatValue();
					float tippedCoins = ((Number) hashMap.get("tippedCoins")).floatValue();
					// The balance is the sum of both coin kinds, e.g. 3 + 2.5 = 5.5. On error or a
					// null reply it stays 0.
					coinBalance = androidCoins + tippedCoins;
					if(balanceText != null)
						balanceText.setText("余额：" + AppUtils.formatMoney(coinBalance));
				}
			}
		});
	}

    public interface OnPayListener{
        void onPay(int payType);
    }

}
