/*
 * Builds a membership panel with two tabs, standard and premium, plus a feature grid and three
 * paid plans, and changes what it shows based on a membership type number. The constructor only
 * finds the views and attaches click listeners. Calling updatePrice or selectTab(int, int) sets
 * the type, picks a tab, and fills the grid and the prices. Tapping a plan asks the cloud function
 * "checkCanChargeMembership" whether that purchase is allowed and, if it is, hands the server's
 * price to the hosting VipIntroduceActivity for payment. The shared fields vipType and tab decide
 * the tip text, the button labels, which price rows are visible and which are dimmed.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.DialogFactory;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Listens to its own tab labels, the three price rows and the promotion row, so every click is
 * handled in onClick below.
 */
public class VipTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * One of these three tips is shown: tip_vip for types 1 and 3, tip_pre for type 4 and
     * tip_normal for any other type.
     */
    private final String tip_normal = "成为西窗会员，获得以下专属功能：";
    private final String tip_vip = "您已是西窗会员，专属功能已开通。还可以随时升级为高级会员哦~";
    private final String tip_pre = "您已是西窗高级会员，专属功能已开通：";

    /**
     * Defaults to 0, which gives the "开通" labels until updatePrice or selectTab(int, int) supplies
     * another value.
     */
    private int vipType = 0;
    private TextView tipTV;
    private LinearLayout tabLine;
    private RelativeLayout priceOne, priceTwo, priceThr;
    private TextView vipNormal, vipSuper;
    //是否可以被续费
    private boolean canBuy1, canBuy6, canBuy12;
    /**
     * The three final-price views pair with the 1-, 6- and 12-month rows, priceLine1 to
     * priceLine3; only the 6- and 12-month rows show a struck-through original price.
     */
    private TextView finalPrice1, finalPrice2, finalPrice3;
    private TextView oriPrice2, oriPrice3;
    private View proLine;
    private TextView docha, docha2, docha3;
    /**
     * 0 is the standard tab and 1 is the premium tab; selectTab and initBar write it, while
     * initPrice, goPay and checkCanbuy read it.
     */
    private int tab = 0;
    /**
     * Standard-tab original prices for the 6- and 12-month rows, shown struck through next to
     * finalPrice[1] and finalPrice[2].
     */
    private final int[] oriPrice = new int[]{36, 72};
    /**
     * Premium-tab counterparts of oriPrice and finalPrice; for example, the 12-month row shows "¥
     * 180.00" struck through beside "¥ 158.00".
     */
    private final int[] oriPrice_P = new int[]{90, 180};
    private final int[] finalPrice = new int[]{6, 30, 50};
    private final int[] finalPrice_P = new int[]{15, 80, 158};
    /**
     * Parallel to normalTags, with 12 entries each, so index i pairs an icon with its label and
     * the standard tab fills exactly three rows of four.
     */
    private final int[] normalIcons = new int[]{R.drawable.membership_fonts, R.drawable.membership_quotetemplates,
            R.drawable.membership_studyplan, R.drawable.membership_noad, R.drawable.membership_copybook,
            R.drawable.membership_search, R.drawable.membership_sqaudio, R.drawable.membership_flag,
            R.drawable.membership_photo, R.drawable.membership_time, R.drawable.membership_downaudio,
            R.drawable.membership_downimage};
    private final String[] normalTags = new String[]{"专属字体", "分享模板", "学习计划", "免广告", "练字模式",
            "高级搜索", "原始音质", "会员徽章", "高清图库", "音频专辑", "音频下载",
            "原图下载"};

    /**
     * Parallel to preTags, with 16 entries each, which fills the fourth row that initBar shows
     * only on the premium tab.
     */
    private final int[] preIcons = new int[]{R.drawable.membership_book, R.drawable.membership_postcollection,
            R.drawable.membership_fonts, R.drawable.membership_quotetemplates,
            R.drawable.membership_studyplan, R.drawable.membership_noad, R.drawable.membership_copybook,
            R.drawable.membership_search, R.drawable.membership_flag,
            R.drawable.membership_photo, R.drawable.membership_time, R.drawable.membership_downaudio,
            R.drawable.membership_screen, R.drawable.membership_reader, R.drawable.membership_sqaudio,
            R.drawable.membership_downimage};

    private final String[] preTags = new String[]{"电子书籍", "创作专辑", "专属字体", "分享模板",
            "学习计划", "免广告",
            "练字模式", "高级搜索",
            "会员徽章",
            "高清图库", "音频专辑", "音频下载",
            "锁屏模式", "免费阅读", "原始音质",
            "原图下载"};

    /**
     * Only binds views; the tag rows and prices are not filled by this class until updatePrice or
     * selectTab runs.
     */
    public VipTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.vip_tab_layout, this);
        setOrientation(LinearLayout.VERTICAL);
        tabLine = findViewById(R.id.tabLine);
        tipTV = findViewById(R.id.tip);
        vipNormal = findViewById(R.id.vip_normal);
        vipSuper = findViewById(R.id.vip_super);
        vipNormal.setSelected(true);
        vipNormal.setTypeface(Typeface.DEFAULT_BOLD);
        vipNormal.setOnClickListener(this);
        vipSuper.setOnClickListener(this);
        // Must run after the tab views are bound, because initPrice later relies on every view
        // that initInfo finds.
        initInfo();
    }

    private void initBar(int tab) {
        this.tab = tab;
        initPrice(this.tab);

        // Each icon gets a square of one quarter of the screen width minus 160dp; for example, a
        // 1080px screen at density 3 gives (1080 - 480) / 4 = 150px.
        int width = (ScreenUtils.getScreenWidth(getContext()) - DensityUtils.dip2px(getContext(), 160)) / 4;
        // tab 0 uses the 12 standard entries, and any other value uses the 16 premium entries.
        int[] icons = tab == 0 ? normalIcons : preIcons;
        String[] tags = tab == 0 ? normalTags : preTags;

        // Each row is cleared before it is refilled, so switching tabs repeatedly does not stack
        // duplicate tags.
        LinearLayout firstLine = findViewById(R.id.tag_firstLine);
        firstLine.removeAllViews();
        LinearLayout secLine = findViewById(R.id.tag_secLine);
        secLine.removeAllViews();
        LinearLayout thirdLine = findViewById(R.id.tag_thirdLine);
        thirdLine.removeAllViews();
        LinearLayout forthLine = findViewById(R.id.tag_forthLine);
        forthLine.setVisibility(tab == 1 ? VISIBLE : GONE);
        forthLine.removeAllViews();
        // Indices 0-3, 4-7 and 8-11 fill rows one to three; each tag has weight 1 so the four
        // share the row width equally.
        for (int i = 0; i < 4; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.viptag_layout, null);
            ImageView icon = view.findViewById(R.id.tag_iv);
            TextView textView = view.findViewById(R.id.tag_tv);
            icon.setImageResource(icons[i]);
            textView.setText(tags[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            firstLine.addView(view, layoutParams);
            // The icon size is set after addView so the icon's layout params exist; the tag itself
            // keeps WRAP_CONTENT with weight.
            icon.getLayoutParams().width = width;
            icon.getLayoutParams().height = width;
        }
        for (int i = 4; i < 8; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.viptag_layout, null);
            ImageView icon = view.findViewById(R.id.tag_iv);
            TextView textView = view.findViewById(R.id.tag_tv);
            icon.setImageResource(icons[i]);
            icon.setAlpha(1f);
            textView.setText(tags[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            secLine.addView(view, layoutParams);
            icon.getLayoutParams().width = width;
            icon.getLayoutParams().height = width;
        }
        for (int i = 8; i < 12; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.viptag_layout, null);
            ImageView icon = view.findViewById(R.id.tag_iv);
            TextView textView = view.findViewById(R.id.tag_tv);
            icon.setImageResource(icons[i]);
            icon.setAlpha(1f);
            textView.setText(tags[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1.0f;
            thirdLine.addView(view, layoutParams);
            icon.getLayoutParams().width = width;
            icon.getLayoutParams().height = width;
        }
        // Indices 12-15 exist only in the premium arrays, so the fourth row is filled only when
        // tab is 1.
        if (this.tab == 1) {
            for (int i = 12; i < 16; i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.viptag_layout, null);
                ImageView icon = view.findViewById(R.id.tag_iv);
                TextView textView = view.findViewById(R.id.tag_tv);
                icon.setImageResource(icons[i]);
                icon.setAlpha(1f);
                textView.setText(tags[i]);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                        .WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1.0f;
                forthLine.addView(view, layoutParams);
                icon.getLayoutParams().width = width;
                icon.getLayoutParams().height = width;
            }
        }
    }

    private void initInfo() {
        docha = findViewById(R.id.docha);
        docha2 = findViewById(R.id.docha2);
        docha3 = findViewById(R.id.docha3);

        priceOne = findViewById(R.id.priceLine1);
        priceTwo = findViewById(R.id.priceLine2);
        priceThr = findViewById(R.id.priceLine3);

        priceOne.setOnClickListener(this);
        priceTwo.setOnClickListener(this);
        priceThr.setOnClickListener(this);
        oriPrice2 = findViewById(R.id.oriprice2);
        // Draws the 6- and 12-month original prices struck through.
        oriPrice2.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        oriPrice3 = findViewById(R.id.oriprice3);
        oriPrice3.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        finalPrice1 = findViewById(R.id.newprice1);
        finalPrice2 = findViewById(R.id.newprice2);
        finalPrice3 = findViewById(R.id.newprice3);

        proLine = findViewById(R.id.proLine);
        proLine.setOnClickListener(this);
    }

    /**
     * 根据会员类型和所选标签页设置提示语、价格和按钮文字
     */
    private void initPrice(int pricingTab) {
        // Resets the visibility of the original prices and the full opacity of the buttons first,
        // so hiding or dimming from a previous tab or type does not carry over.
        showOrHidePrice(View.VISIBLE);
        docha.setAlpha(1.0f);
        docha2.setAlpha(1.0f);
        docha3.setAlpha(1.0f);

        // Type 4 also hides the tab bar, so the two tabs can no longer be switched.
        if (vipType == 1 || vipType == 3) {
            tipTV.setText(tip_vip);
        } else if (vipType == 4) {
            tipTV.setText(tip_pre);
            tabLine.setVisibility(GONE);
        } else {
            tipTV.setText(tip_normal);
        }

        if (pricingTab == 0) {
            oriPrice2.setText(getPriceTxt(oriPrice[0]));
            oriPrice3.setText(getPriceTxt(oriPrice[1]));
            finalPrice1.setText(getPriceTxt(finalPrice[0]));
            finalPrice2.setText(getPriceTxt(finalPrice[1]));
            finalPrice3.setText(getPriceTxt(finalPrice[2]));
        } else {
            oriPrice2.setText(getPriceTxt(oriPrice_P[0]));
            oriPrice3.setText(getPriceTxt(oriPrice_P[1]));
            finalPrice1.setText(getPriceTxt(finalPrice_P[0]));
            finalPrice2.setText(getPriceTxt(finalPrice_P[1]));
            finalPrice3.setText(getPriceTxt(finalPrice_P[2]));
        }
        // Type 3 hides all three price rows; type 1 on the premium tab labels the buttons "升级" and
        // hides the original prices.
        if (vipType == 3) {
            priceOne.setVisibility(GONE);
            priceTwo.setVisibility(GONE);
            priceThr.setVisibility(GONE);
        } else if (vipType == 1) {
            String text = "续费";
            if (tab == 1) {
                text = "升级";
                showOrHidePrice(View.GONE);
                // These three checks run with clicked false, so each reply only replaces that
                // row's final price with the server price or dims its button, and never starts a
                // payment.
                checkCanbuy(1, false);
                checkCanbuy(6, false);
                checkCanbuy(12, false);
            }
            docha.setText(text);
            docha2.setText(text);
            docha3.setText(text);
        } else if (vipType == 0) {
            docha.setText("开通");
            docha2.setText("开通");
            docha3.setText("开通");
        } else if (vipType == 2) {
            String text = "续费";
            if (tab == 1) {
                text = "开通";
            }
            docha.setText(text);
            docha2.setText(text);
            docha3.setText(text);
        } else if (vipType == 4) {
            docha.setText("续费");
            docha2.setText("续费");
            docha3.setText("续费");
            // Type 4 dims the buttons on the standard tab but keeps full opacity on the premium
            // tab.
            if (tab == 0) {
                docha.setAlpha(0.3f);
                docha2.setAlpha(0.3f);
                docha3.setAlpha(0.3f);
            }
        }
        // The promotion row is changed only when the app key is APP_PRO; otherwise it keeps the
        // visibility set in the layout.
        if (AppUtils.APP_PRO.equals(AppUtils.getAppKey())) {
            // The row shows only on the standard tab, for a logged-in user whose
            // "didGiveOneMonthMembershipForAndroidPro" flag is false, and never for type 4.
            if (vipType == 4) {
                proLine.setVisibility(GONE);
            } else if (pricingTab == 0 && LCUser.getCurrentUser() != null &&
                    !LCUser.getCurrentUser().getBoolean("didGiveOneMonthMembershipForAndroidPro")) {
                proLine.setVisibility(VISIBLE);
            } else {
                proLine.setVisibility(GONE);
            }
        }
    }

    public void updatePrice(int membershipType) {
        this.vipType = membershipType;
        // Type 4 opens directly on the premium tab and every other type opens on the standard tab;
        // either way the grid and prices are rebuilt.
        if (vipType == 4) {
            selectTab(1);
        } else {
            selectTab(0);
        }
    }

    /**
     * Sets the membership type before switching, so initPrice sees the new type; status is the tab
     * index.
     */
    public void selectTab(int vipType, int status) {
        this.vipType = vipType;
        selectTab(status);
    }

    private void showOrHidePrice(int visibility) {
        oriPrice2.setVisibility(visibility);
        oriPrice3.setVisibility(visibility);
    }

    /**
     * Toggles the selected state and bold typeface of the two labels, rebuilds through initBar,
     * and copies the tab index into the host activity's mSelectPosition.
     */
    private void selectTab(int status) {
        tab = status;
        if (status == 0) {
            vipNormal.setSelected(true);
            vipSuper.setSelected(false);
            vipNormal.setTypeface(Typeface.DEFAULT_BOLD);
            vipSuper.setTypeface(Typeface.DEFAULT);
            initBar(0);
        } else {
            vipNormal.setSelected(false);
            vipSuper.setSelected(true);
            vipSuper.setTypeface(Typeface.DEFAULT_BOLD);
            vipNormal.setTypeface(Typeface.DEFAULT);
            initBar(1);
        }
        if (getContext() instanceof VipIntroduceActivity) {
            ((VipIntroduceActivity) getContext()).mSelectPosition = status;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.vip_normal:
                // Tapping the tab that is already selected does nothing, which avoids rebuilding
                // the grid for no change.
                if (vipNormal.isSelected()) {
                    break;
                }
                selectTab(0);
                break;
            case R.id.vip_super:
                if (vipSuper.isSelected()) {
                    break;
                }
                selectTab(1);
                break;
            case R.id.priceLine1:
                // A logged-out user is sent to LoginActivity and no server check is made;
                // otherwise rows one, two and three check 1, 6 and 12 months with clicked true.
                if (LCUser.getCurrentUser() == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                } else
                    checkCanbuy(1, true);
                break;
            case R.id.priceLine2:
                if (LCUser.getCurrentUser() == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                } else
                    checkCanbuy(6, true);
                break;
            case R.id.priceLine3:
                if (LCUser.getCurrentUser() == null) {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                } else
                    checkCanbuy(12, true);
                break;
            case R.id.proLine:
                checkForPro();
                break;
            default:
                break;
        }
    }

    //type 0:普通会员 1:高级会员 2:升级为高级会员
    private void goPay(int month, int price) {
        // Does nothing unless the host context is VipIntroduceActivity.
        if (getContext() instanceof VipIntroduceActivity) {
            int type = 0;
            if (tab == 1) {
                type = 1;
                // "升级" is set on the buttons only for type 1 on the premium tab, so for example
                // type 1 on tab 1 sends type 2, and type 2 on tab 1 sends type 1.
                if ("升级".equals(docha.getText())) {
                    type = 2;
                }
            }
            ((VipIntroduceActivity) getContext()).goPay(month, price, type);
        }
    }

    /**
     * Asks the server whether the given month count can be charged; the result is stored in
     * canBuy1, canBuy6 or canBuy12, and the price row is updated. When clicked is true, payment
     * also proceeds.
     */
    private void checkCanbuy(int month, boolean clicked) {
        Map<String, Object> params = new HashMap<>();
        params.put("client", "android");
        // isPremium follows the tab at the moment of the request.
        params.put("isPremium", tab == 1);
        params.put("months", month);
        AVCloudApiUtils.callFunctionInBackground("checkCanChargeMembership", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException avException) {
                try {
                    // On a server error, only the error message is shown, and neither the prices
                    // nor the button opacity change.
                    if (avException != null) {
                        ToastUtils.longShowToast(avException.getMessage());
                    } else {
                        // Expects a map holding "canCharge", "message" and "price"; any cast
                        // failure is caught below and only printed.
                        Map<String, Object> object1 = (Map<String, Object>) object;
                        boolean result = (boolean) object1.get("canCharge");
                        String message = (String) object1.get("message");
                        Integer price = (Integer) object1.get("price");
                        LogUtils.i("res:" + result + ",price:" + price + "," + message);
                        // A month value of 1, 6 or 12 picks the row; an allowed purchase shows the
                        // server price (e.g. 158 gives "¥ 158.00"), and a refused one dims that
                        // row's button to 0.3.
                        if (month == 1) {
                            canBuy1 = result;
                            if (canBuy1) {
                                finalPrice1.setText(getPriceTxt(price));
                            } else {
                                docha.setAlpha(0.3f);
                            }
                        } else if (month == 6) {
                            canBuy6 = result;
                            if (canBuy6) {
                                finalPrice2.setText(getPriceTxt(price));
                            } else {
                                docha2.setAlpha(0.3f);
                            }
                        } else if (month == 12) {
                            canBuy12 = result;
                            if (canBuy12) {
                                finalPrice3.setText(getPriceTxt(price));
                            } else {
                                docha3.setAlpha(0.3f);
                            }
                        }
                        // Only a tap goes further: a refusal shows the server's message, and an
                        // approval passes the server price, not the local array value, to goPay.
                        if (clicked)
                            if (!result) {
                                ToastUtils.longShowToast(message);
                            } else {
                                goPay(month, price);
                            }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void checkForPro() {
        // Acts only while the user's one-month gift flag is false; it reads the current user
        // without checking for null.
        if (!LCUser.getCurrentUser().getBoolean("didGiveOneMonthMembershipForAndroidPro")) {
            // Without the "bindHuawei" flag, a hint dialog asks the host activity to start its
            // account authorization; with the flag, the host activity's givePresent is called.
            if (!LCUser.getCurrentUser().getBoolean("bindHuawei")) {
                DialogFactory.hintDialog(getContext(), "请先绑定华为帐号后领取", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getContext() instanceof VipIntroduceActivity) {
                            ((VipIntroduceActivity) getContext()).huaweiAuth();
                        }
                    }
                });
            } else {
                if (getContext() instanceof VipIntroduceActivity) {
                    ((VipIntroduceActivity) getContext()).givePresent();
                }
            }
        }
    }

    /**
     * Hides the promotion row regardless of app key or membership type.
     */
    public void updatePro() {
        proLine.setVisibility(GONE);
    }

    private String getPriceTxt(int price) {
        // "#.00" always adds two decimals; for example, 6 formats as "¥ 6.00".
        return "¥ " + new DecimalFormat("#.00").format(price);
    }
}
