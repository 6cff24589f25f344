/*
 * Shows a bottom-anchored card for one font and lets a signed-in user buy it with coins through
 * cloud functions. onCreate sizes the window, then bindViews fills the views from the font and
 * from the shared FontManager.fontGroups map. For paid fonts it also starts an asynchronous
 * balance fetch that later rewrites the balance line and the button label. The action button leads
 * to login, the VIP intro, a wallet top-up or purchaseFont, and a successful purchase marks the
 * font bought, reloads the shared group map and notifies the PayListener.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FontPurchaseDialog extends Dialog {

    private Context context;
    private Font font;
    /**
     * Set only for paid fonts in bindViews; stays 0 for free ones.
     */
    private int price;
    /**
     * Sum of both coin kinds from getMyCoins, and 0 until that reply arrives, so an early tap on a
     * paid font counts as too little balance.
     */
    private float coinBalance;
    private TextView priceText, actionButton;
    private PayListener payListener;

    /**
     * purchaseFont's success path does nothing unless a listener is set here.
     */
    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public interface PayListener {
        void doPay();
    }

    public FontPurchaseDialog(@NonNull Context context, Font font) {
        super(context, R.style.DefaultDialogStyle);
        this.context = context;
        this.font = font;
    }

    /**
     * Calls the buyFont cloud function with the font's objectId plus app and client tags; an
     * exception in the callback only shows a failure toast.
     */
    private void purchaseFont() {
        Map<String, Object> params = new HashMap<>();
        params.put("fontId", font.getObjectId());
        params.put("app", "xcz");
        params.put("client", "android");
        CloudApi.callFunction("buyFont", params, new FunctionCallback<Object>() {

            @Override
            public void done(Object object, LCException e) {
                if (e == null) {
                    if (payListener != null) {
                        dismiss();
                        ToastUtils.showToast("购买成功");
                        // The font is marked bought before doPay runs, so the listener sees the
                        // new state; the group reload is asynchronous and may finish after doPay.
                        font.setIsBought(true);
                        loadFontGroups();
                        payListener.doPay();
                    }
                } else {
                    ToastUtils.showToast("购买失败");
                }
            }
        });
    }

    /**
     * Replaces the shared FontManager.fontGroups with a new insertion-ordered map keyed by group
     * objectId, keeping the server's order. A null or empty list leaves the old map in place, and
     * the exception argument is not inspected.
     */
    private void loadFontGroups() {
        CloudApi.callFunctionForList("getAllFontGroupsWithBoughtStatus", null, new FunctionCallback<List<FontGroup>>() {
            @Override
            public void done(List<FontGroup> fontGroups, LCException e) {
                if (fontGroups != null && fontGroups.size() > 0) {
                    FontManager.fontGroups = new LinkedHashMap<>();
                    for (FontGroup fontGroup : fontGroups) {
                        FontManager.fontGroups.put(fontGroup.getObjectId(), fontGroup);
                    }
                }
            }
        });
    }

    /**
     * Adds androidCoins and tippedCoins, which must both be numbers in the reply, then picks the
     * button label by comparing the total with price. Example: 12.5 + 3 = 15.5 against a price of
     * 20 gives the top-up label.
     */
    private void loadCoinBalance() {
        CloudApi.callFunction("getMyCoins", null, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap object, LCException e) {
                if (e == null && object != null) {
                    float coins = ((Number) object.get("androidCoins")).floatValue();
                    float tippedCoin = ((Number) object.get("tippedCoins")).floatValue();
                    coinBalance = coins + tippedCoin;
                    if (priceText != null) {
                        priceText.setText("我的西窗币：" + CommonUtils2.formatMoney(coinBalance));
                        if (coinBalance < price) {
                            actionButton.setText("西窗币不足，请充值");
                        } else {
                            actionButton.setText("购买");
                        }
                    }
                }
            }
        });
    }

    private void bindViews() {
        ImageView fontImage = findViewById(R.id.img);
        TextView fontNameText = findViewById(R.id.font_item_name);
        // This local shadows the field: it is the font's price view, while the priceText field
        // assigned below is the coin-balance line.
        TextView priceText = findViewById(R.id.price_tv);
        LinearLayout statusLayout = findViewById(R.id.status_ll);
        TextView freeFontTipsText = findViewById(R.id.free_font_tips);
        TextView fontDescText = findViewById(R.id.desc);
        actionButton = findViewById(R.id.action_btn);
        this.priceText = findViewById(R.id.coin_balance_tv);
        ImageLoadUtils.loadImage(CommonUtils2.resizeImageUrl(font.getImage(),1080), fontImage);
        fontNameText.setText(font.getName());
        // FontManager.fontGroups must already hold this font's group; a missing entry throws here.
        fontDescText.setText(FontManager.fontGroups.get(font.getGroupId()).getDesc());
        if (font.isPay()) {
            statusLayout.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.forge);
            price = font.getPrice();
            priceText.setText(CommonUtils2.formatMoney(price));
            loadCoinBalance();
        } else {
            freeFontTipsText.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.start_preview);
            this.priceText.setVisibility(View.GONE);
        }

        findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: login, then VIP, then balance. For a free non-VIP font,
                // price and coinBalance are both 0, so 0 < 0 is false and purchaseFont runs.
                if (LCUser.getCurrentUser() == null) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    dismiss();
                } else {
                    if (font.isVip()) {
                        IntentRouter.promptVipIntro(context);
                        dismiss();
                    } else if (coinBalance < price) {
                        context.startActivity(new Intent(context, MyWalletActivity.class).putExtra("type", 1));
                        dismiss();
                    } else {
                        purchaseFont();
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_font_desc);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Example: at density 3 on a 1080px-wide screen, the margin is 60px, so the dialog is
        // 960px wide and sits 60px above the bottom edge.
        int margin = CommonUtils2.dpToPx(context, 20);
        lp.width = CommonUtils2.getScreenWidth(context) - margin * 2;
        lp.gravity = Gravity.BOTTOM;
        lp.y = margin;
        dialogWindow.setAttributes(lp);
        bindViews();
    }
}
