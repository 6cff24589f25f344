/*
 * Top of the membership purchase screen. It holds a two-tab switcher over a price list, plus a
 * button for claiming a free month. updatePrice stores products keyed by tab index (0 or 1) and
 * chooses a tab. Selecting a tab notifies the listener, refills the price list, and tells the
 * hosting intro activity to scroll. The default row in the list is the one matching the focused
 * product string. Product picks from the list go to the host activity. That activity is found
 * either directly from the context or by walking its wrappers.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.VipIntroBaseActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.valdafen.commonlib.utils.AppUtils;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

public class VipTabLayout extends LinearLayout implements View.OnClickListener,
        VipPriceListLayout.ProductListener {

    private LinearLayout tabContainer;
    private TextView monthTab;
    private TextView yearTab;
    private VipPriceListLayout priceList;
    private final String memberBenefitsText = "成为西窗会员，获得以下专属功能：";

    private final String alreadyMemberText = "您已经是西窗会员，专属功能已开通。您可以随时升级为高级会员，获得更多的会员权益。";

    private final String alreadyMemberHint = "您已经是西窗会员，专属功能已开通:";
    private final String seniorMemberText = "您已是西窗高级会员，专属功能已开通：";


    private View claimButton;

    private TextView hintView;
    private View divider;
    /**
     * Expected as "<months>_<y|n>", for example "12_y" for a 12-month auto-renewing product; read
     * by updateProducts to choose the default price row.
     */
    private String focusedProduct;
    private LoadingDialog tabHelper;
    /**
     * Product lists per tab, keyed 0 and 1; null until updatePrice runs, and updateProducts does
     * nothing while it is null.
     */
    private HashMap<Integer, List<VipProductInfo>> productMap;

    public interface OnSelectListener {
        void onSelect(int type);
    }

    private OnSelectListener selectListener;

    private int vipType = 0;

    /**
     * Gap info lists applied to the price list. Lookups here use the tab index as key, so entries
     * stored under other keys are never applied.
     */
    private HashMap<Integer, List<VipGapInfo>> gapInfos = new HashMap<>();

    /**
     * Tab index last selected; also decides which gap info setCanChargeInfo pushes to the price
     * list.
     */
    private int selectedTab = 0;

    public VipTabLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabHelper = new LoadingDialog(getContext());
        initViews();
    }

    /**
     * Updates both tabs' selected state and bold face, fires the listener only when asked, and
     * refills products via notifyTabChanged. Then it mirrors the index into the intro activity's
     * selectedTab field when hosted there.
     */
    private void selectTab(int i, boolean shouldCallback) {
        selectedTab = i;
        if (i == 0) {
            monthTab.setSelected(true);
            yearTab.setSelected(false);
            monthTab.setTypeface(Typeface.DEFAULT_BOLD);
            yearTab.setTypeface(Typeface.DEFAULT);
        } else {
            monthTab.setSelected(false);
            yearTab.setSelected(true);
            yearTab.setTypeface(Typeface.DEFAULT_BOLD);
            monthTab.setTypeface(Typeface.DEFAULT);
        }
        if (shouldCallback && selectListener != null) selectListener.onSelect(i);
        notifyTabChanged(i);
        if (getContext() instanceof VipIntroduceActivity) {
            ((VipIntroduceActivity) getContext()).selectedTab = i;
        }
    }

    /**
     * Works only while the account's free-month flag is unset, otherwise it shows a toast. If the
     * bindHuawei flag is unset, a confirm dialog asks for binding and then calls the host's
     * onAfterLoad. If the flag is set, the host's onReady is called.
     */
    private void claimFreeMonth() {
        if (!LCUser.getCurrentUser().getBoolean("didGiveOneMonthMembershipForAndroidPro")) {
            if (!LCUser.getCurrentUser().getBoolean("bindHuawei")) {
                DialogUtils2.showConfirmDialog(getContext(), "请先绑定华为帐号后领取",
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getContext() instanceof VipIntroduceActivity) {
                                    ((VipIntroduceActivity) getContext()).onAfterLoad();
                                }
                            }
                        });

            } else {
                if (getContext() instanceof VipIntroduceActivity)
                    ((VipIntroduceActivity) getContext()).onReady();
            }
        } else {
            ToastUtils.showToast("当前账号已领取过");
        }
    }

    /**
     * Formats whole units with two decimals, e.g. 30 becomes "¥ 30.00".
     */
    private String formatPrice(int price) {
        return "¥ " + new DecimalFormat("#.00").format(price);
    }

    private void notifyProductChosen(VipProductInfo product) {
        if (getContext() instanceof VipIntroBaseActivity) {
            ((VipIntroBaseActivity) getContext()).showProduct(product);
        }
    }

    /**
     * Unwraps ContextWrapper layers until it reaches a VipIntroBaseActivity, so it also works when
     * the view sits in a themed or wrapped context. It stops on a null or self-referencing base to
     * avoid looping, and returns null if no such activity is found.
     */
    private VipIntroBaseActivity findIntroActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof VipIntroBaseActivity) {
                return (VipIntroBaseActivity) c;
            }
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) break;
            c = base;
        }
        return null;
    }

    private void notifyTabChanged(int position) {
        selectedTab = position;
        updateProducts(position);
        if (getContext() instanceof VipIntroBaseActivity) {
            ((VipIntroBaseActivity) getContext()).selectTabAndScroll(position);
        }
    }

    /**
     * Chooses the default row, then pushes gap info and the tab's products to the price list. If
     * focusedProduct is null or malformed, the exception is ignored and the defaults (1 month,
     * auto-renew) stay. If nothing matches the target, or the parsed month count is 0 or less, row
     * 0 is used. Example: "12_n" selects the first product with 12 months and no auto-renew.
     */
    private void updateProducts(int tabIndex) {
        if (productMap == null || productMap.get(tabIndex) == null) return;
        int defaultIndex = 0;
        int fMon = 1;
        boolean isAutoRenew = true;
        try {
            String[] vv = focusedProduct.split("_");
            fMon = Integer.parseInt(vv[0]);
            isAutoRenew = "y".equals(vv[1]);
        } catch (Exception e) {
        }
        LogUtils.e("fMon:" + fMon + "," + isAutoRenew);
        if (fMon > 0) {
            for (int i = 0; i < productMap.get(tabIndex).size(); i++) {
                VipProductInfo productInfo = productMap.get(tabIndex).get(i);
                // Uses the product's explicit month count when positive, otherwise asks the
                // product to work one out.
                int fval = productInfo.months > 0 ? productInfo.months : productInfo.resolveDurationMonths();
                if (fval == fMon && productInfo.isAutoRenew == isAutoRenew) {
                    defaultIndex = i;
                    break;
                }
            }
        }
        if (gapInfos.containsKey(tabIndex)) {
            priceList.setGapInfo(gapInfos.get(tabIndex));
        }
        priceList.setInfos(productMap.get(tabIndex), vipType, tabIndex, defaultIndex);

        // Claim button visibility is managed only in the pro flavor. It is hidden for vipType 4
        // and shown only on tab 0 to a logged-in user who has not yet received the free month.
        if (AppUtils.proFlavor.equals(AppUtils.getAppFlavor())) {
            if (vipType == 4) {
                claimButton.setVisibility(GONE);
            } else {
                if (tabIndex == 0 && LCUser.getCurrentUser() != null &&
                        !LCUser.getCurrentUser().getBoolean("didGiveOneMonthMembershipForAndroidPro")) {
                    claimButton.setVisibility(VISIBLE);
                } else {
                    claimButton.setVisibility(GONE);
                }
            }
        }
    }

    private void initViews() {
        inflate(getContext(), R.layout.vip_tab_layout_2, this);
        setOrientation(VERTICAL);
        tabContainer = findViewById(R.id.tab_container);
        hintView = findViewById(R.id.tip_view);

        if (hintView != null) {
            hintView.setVisibility(View.GONE);  // 默认隐藏
        }

        monthTab = findViewById(R.id.tab1);
        yearTab = findViewById(R.id.tab2);

        tabContainer.setVisibility(View.VISIBLE);
        monthTab.setVisibility(View.VISIBLE);
        yearTab.setVisibility(View.VISIBLE);

        priceList = findViewById(R.id.price_list_view);
        priceList.setVisibility(View.VISIBLE);
        priceList.setProductListener(this);

        // The first tab starts out selected and bold without calling selectTab, so no listener or
        // product refill happens before data arrives.
        monthTab.setSelected(true);
        monthTab.setTypeface(Typeface.DEFAULT_BOLD);
        monthTab.setOnClickListener(this);
        yearTab.setOnClickListener(this);
        claimButton = findViewById(R.id.claim_button);
        claimButton.setOnClickListener(this);
        divider = findViewById(R.id.divider);

        if (divider != null) {
            divider.setVisibility(View.GONE);  // 默认隐藏分隔线
        }
    }

    /**
     * Price list callback; the chosen product is forwarded to the host activity when one is found.
     */
    @Override
    public void onProductSelected(VipProductInfo product) {
        VipIntroBaseActivity host = findIntroActivity();
        if (host != null) host.showProduct(product);
    }

    public void reloadPrices() {
        if (priceList != null) priceList.updateLayoutManager();
    }

    public VipProductInfo getSelectedProduct2() {
        if (priceList == null) return null;
        return priceList.getSelectedProduct();
    }

    public void resetPrices() {
        if (priceList != null) priceList.showLoading();
    }

    /**
     * Tab clicks only act when that tab is not already selected. In that case they clear the
     * host's current selection before switching and notifying, so repeated taps do not reload.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab1) {
            if (!monthTab.isSelected()) {
                VipIntroBaseActivity host = findIntroActivity();
                if (host != null) host.resetSelection();
                selectTabAndNotify(0);
            }
            return;
        }
        if (id == R.id.tab2) {
            if (!yearTab.isSelected()) {
                VipIntroBaseActivity host = findIntroActivity();
                if (host != null) host.resetSelection();
                selectTabAndNotify(1);
            }
            return;
        }
        if (id == R.id.claim_button) {
            claimFreeMonth();
        }
    }

    public void showPriceStatus(String message, boolean enabled) {
        if (priceList != null) priceList.showMessage(message, enabled);
    }

    /**
     * Entry point for fresh product data. It replaces the product map and vipType, forces the tab
     * strip visible, and selects a tab with listener callback. When both lists are empty, vipType
     * 4 lands on tab 1 and everything else on tab 0. Otherwise the requested tab is adjusted by
     * resolveTab.
     */
    public void updatePrice(int curVipType, int tabOrder, HashMap<Integer, List<VipProductInfo>> infoList) {
        LogUtils.e("updatePrice: vipType:" + curVipType + ",pos:" + tabOrder);
        vipType = curVipType;
        productMap = infoList;

        tabContainer.setVisibility(View.VISIBLE);
        monthTab.setVisibility(View.VISIBLE);
        yearTab.setVisibility(View.VISIBLE);

        if (hasNoProducts()) {
            if (curVipType == 4) {
                selectTabAndNotify(1);
            } else {
                selectTabAndNotify(0);
            }
            return;
        }

        selectTabAndNotify(resolveTab(tabOrder));
    }

    /**
     * Expects the map to contain lists under both keys 0 and 1; a null map counts as not empty.
     */
    private boolean hasNoProducts() {
        return productMap != null && productMap.get(0).isEmpty() && productMap.get(1).isEmpty();
    }

    /**
     * Clamps the request to 0..1, then switches to the other tab if the chosen one is empty and
     * the other has products. Example: tabOrder 5 clamps to 1; if list 1 is empty and list 0 has
     * items, 0 is returned.
     */
    private int resolveTab(int tabOrder) {
        if (productMap == null) return Math.max(0, Math.min(1, tabOrder));
        int tab = Math.max(0, Math.min(1, tabOrder));
        List<VipProductInfo> list = productMap.get(tab);
        if (list == null || list.isEmpty()) {
            List<VipProductInfo> other = productMap.get(tab == 0 ? 1 : 0);
            if (other != null && !other.isEmpty()) {
                tab = tab == 0 ? 1 : 0;
            }
        }
        return tab;
    }

    private void selectTabAndNotify(int tab) {
        selectTab(tab, true);
    }

    public void hideClaimButton() {
        claimButton.setVisibility(GONE);
    }

    /**
     * Stores the list under the given key, but refreshes the price list only when an entry exists
     * for the currently selected tab index.
     */
    public void setCanChargeInfo(int vipType, List<VipGapInfo> gapInfos) {
        this.gapInfos.put(vipType, gapInfos);
        if (this.gapInfos.containsKey(selectedTab)) {
            priceList.setGapInfo(this.gapInfos.get(selectedTab));
        }
    }

    public void setFocusedProduct(String focusedProduct) {
        this.focusedProduct = focusedProduct;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    public void setPriceStatusRetry(OnClickListener listener) {
        if (priceList != null) {
            priceList.setStatusRetryListener(listener);
        }
    }

    /**
     * Selects a tab without calling the select listener, for callers that set the tab themselves;
     * products and the host activity are still updated.
     */
    public void setSelectTab(int type) {
        selectTab(type, false);
    }
}
