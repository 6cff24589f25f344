package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.vip.RechargePayDialog;

/**
 * The recharge grid opened where coins run short (membership payment): picking an amount opens
 * RechargePayDialog for that many coins, as the wallet screen does.
 */
public class RechargeCoinDialog extends RechargeDialog {

    public RechargeCoinDialog(@NonNull final Context context) {
        super(context);
        setAmountListener(new AmountSelectListener() {
            @Override
            public void onAmountSelected(int amount) {
                context.startActivity(new Intent(context, RechargePayDialog.class).putExtra("money", amount));
            }
        });
    }
}
