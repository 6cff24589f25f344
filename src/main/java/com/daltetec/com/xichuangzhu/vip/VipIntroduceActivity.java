/*
 * Membership purchase page on top of VipIntroBaseActivity. buyProduct opens a RechargeDialog: pay
 * type 2 charges coins through the cloud function membershipChargeByCoinsV2, and any other type
 * pays through HuaweiPay, either as a one-off (0) or as a subscription (1). Coin success and
 * HuaweiPay's onConsumed both lead to showPurchaseResult, which picks a message from vipState and
 * isPremium and shows it in a SuccessDialog that a Handler dismisses after 1.5 s. onCreate asks
 * HUAWEI IAP for owned auto-renewable subscriptions to learn which user a valid one was bought
 * for. onProductSelected then refuses a subscription for a different account.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.HuaweiSignIn;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.HuaweiPay;
import com.daltetec.com.xichuangzhu.vip.pay.HuaweiPayConsumer;
import com.daltetec.com.xichuangzhu.vip.pay.subscribe.HuaweiSubscribeManager;
import com.daltetec.com.xichuangzhu.vip.pay.subscribe.SubscriptionUtils;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ Description 会员页面
 */
public class VipIntroduceActivity extends VipIntroBaseActivity implements HuaweiPay.PayListener {

    /**
     * Created and wired to this listener in onCreate, released in onDestroy.
     */
    private HuaweiPay payManager;
    private SuccessDialog tipDialog;

    /**
     * Set by buyProduct from the chosen product and read later by showPurchaseResult, so the
     * message matches the last product bought.
     */
    private boolean isPremium;
    private final int typeOne = 1;
    private final int typeTwo = 2;

    /**
     * Handles message 2 only: it dismisses whatever tipDialog is current when the delayed message
     * arrives.
     */
    @SuppressLint("HandlerLeak")
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (tipDialog != null) tipDialog.dismiss();
                    break;
            }

        }
    };

    /**
     * 使用金币支付
     */
    private void chargeByCoins(int type, float coins, boolean isPremium) {
        // The server performs the coin charge from months, price, client and the premium flag.
        Map<String, Object> params = new HashMap<>();
        params.put("months", type);
        params.put("price", coins);
        params.put("client", "android");
        params.put("isPremium", isPremium);
        CloudApi.callFunction("membershipChargeByCoins", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                LogUtils.e("pay--" + e);
                if (e == null) {
                    // The server reply goes to onRefreshRequested before the success tip is shown;
                    // any LCException shows only a generic system error toast.
                    onRefreshRequested(object);
                    showPurchaseResult(false);
                } else {
                    showToastInfo("系统异常");
                }
            }
        });
    }

    /**
     * 使用金币支付
     */
    private void chargeByProductId(String productId) {
        // Only the product id is sent, so the server decides price and duration.
        Map<String, Object> params = new HashMap<>();
        params.put("productId", productId);
        CloudApi.callFunction("membershipChargeByCoinsV2", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                LogUtils.e("pay--" + e);
                if (e == null) {
                    onRefreshRequested(object);
                    showPurchaseResult(false);
                } else {
                    showToastInfo("系统异常");
                }
            }
        });
    }

    /**
     * Empty until queryOwnedPurchases finds a valid subscription; it is filled asynchronously, so
     * a selection made before the query returns sees it empty and is not blocked.
     */
    private String currentUserId = "";

    private void queryOwnedPurchases() {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        // priceType: 0：consumable; 1: non-consumable; 2：auto-renewable subscription
        ownedPurchasesReq.setPriceType(2);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(this).obtainOwnedPurchases(ownedPurchasesReq);
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Each entry is a JSON string that InAppPurchaseData parses.
                List<String> items = result.getInAppPurchaseDataList();
                Log.i("vip", "obtainOwnedPurchases:" + items);
                try {
                    for (String item : items) {
                        InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(item);
                        Log.e("vip", "inAppPurchaseData:" + inAppPurchaseData);
                        // Only valid subscriptions set currentUserId, and when several are valid
                        // the last one in the list wins.
                        if (inAppPurchaseData.isSubValid()) {
                            // remember which user the active subscription was bought for
                            try {
                                // A payload that is missing or not JSON is caught here, so the
                                // loop goes on to later items; optString yields an empty string
                                // when the key is absent.
                                JSONObject jsonObject = new JSONObject(inAppPurchaseData.getDeveloperPayload());
                                currentUserId = jsonObject.optString("userId");
                                Log.i("vip", "user==" + currentUserId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Log.e("onSuccess", "check the data signature fail");
                        }
                    }
                } catch (JSONException e) {
                    Log.e("err", "parse InAppPurchaseData JSONException",e);
                }
            }
        });
        // Failure is only logged, so currentUserId stays empty and no subscription is blocked.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("onFailure", "obtainOwnedPurchases, fail");
            }
        });
    }

    @Override
    protected boolean isHiddenByPolicy() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to both objects, since either may have started the activity that
        // returned it.
        if (payManager != null) payManager.onActivityResult(requestCode, resultCode, data);
        if (huaweiSignIn != null) huaweiSignIn.onActivityResult(requestCode, resultCode, data);
    }

    private HuaweiSignIn huaweiSignIn;

    /**
     * Called by VipTabLayout when an account without a bound HUAWEI ID wants the free month: starts
     * the HUAWEI ID sign-in; its result comes back through onActivityResult.
     */
    public void onAfterLoad() {
        // Kept in a field so onActivityResult can pass the sign-in result to it.
        huaweiSignIn = new HuaweiSignIn(this, new LoadingDialog(this));
        huaweiSignIn.startSignIn();
    }

    /**
     * Called by VipTabLayout for a bound account that has not claimed the free month: asks the
     * server to give it, then reloads the membership state.
     */
    public void onReady() {
        // Sends no parameters, so the server decides eligibility; on success requestRefresh
        // reloads the membership state.
        CloudApi.callFunction("giveOneMonthMembershipForAndroidPro", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null) {
                    ToastUtils.showToast("领取成功");
                    requestRefresh();
                } else {
                    ToastUtils.showToast("领取失败");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payManager = new HuaweiPay(this);
        // The listener is set before any payVip call, so payment results reach onConsumed or
        // error.
        payManager.setListener(this);
        // Started at creation so currentUserId is likely known by the time the user picks a
        // subscription.
        queryOwnedPurchases();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending dismiss message so the handler does not run after the activity is
        // gone.
        if (dismissHandler != null) dismissHandler.removeCallbacksAndMessages(null);
        if (tipDialog != null) tipDialog.dismiss();

        if (payManager != null) payManager.release();
    }

    /**
     * Subscriptions always get the subscription message; otherwise vipState 0 means a new member,
     * 1 or 2 means an upgrade when premium or a renewal otherwise, and any other value means a
     * renewal. For example, vipState 1 with isPremium false gives "续费成功!".
     */
    private void showPurchaseResult(boolean isSubs) {
        if (isSubs) {
            showTip("订阅成功!");
            return;
        }
        switch (vipState) {
            case 0:
                if (isPremium) {
                    showTip("恭喜您成为高级会员!");
                } else {
                    showTip("恭喜您成为西窗会员!");
                }
                break;
            case 1:
            case 2:
                if (isPremium) {
                    showTip("升级成功!");
                } else {
                    showTip("续费成功!");
                }
                break;
            default:
                showTip("续费成功!");
                break;
        }
    }

    private void showTip(String content) {
        // Does nothing when isActive() is false, so no dialog opens on an inactive page.
        if (!isActive()) return;
        tipDialog = new SuccessDialog(this, 2131559058, R.id.vip_m_country_layout, R.id.dialog_layout,
                R.id.dialog_image_layout, R.id.tip_title, content);
        tipDialog.show();
        // Message 2 matches the only case dismissHandler handles, closing the tip after 1500 ms.
        dismissHandler.sendEmptyMessageDelayed(2, 1500);
    }

    protected void onUserChanged() {
        // Opens HUAWEI subscription management through SubscriptionUtils.
        SubscriptionUtils.startManageActivity(this);
    }

    @Override
    protected String getRefreshEndpoint() {
        // Cloud function name the base class uses to load membership products.
        return "getMembershipProductsV2";
    }

    @Override
    public void onConsumed(boolean isSubs) {
        // Refreshes data before showing the tip, so the page reflects the new membership.
        refreshData();
        showPurchaseResult(isSubs);
    }

    @Override
    public void error() {
        showToastInfo("支付错误");
    }

    @Override
    protected String getPriceTip() {
        return "· 会员服务一经开通后不支持退款\n· 从普通会员升级到高级会员，收取会员剩余时间的差价，以及高级会员的费用；在iOS端购买的会员，无法升级高级会员，请您到iOS端升级\n· 购买会员之后如果没有生效，请点击会员页「恢复购买」或重新登录西窗烛 App\n· 若重新登录后依然无法解决问题，请将付款凭证截图、用户名发送至 support@mail.example\n· 由于安卓和IOS版本产品功能开发并不同步，因此两端的会员功能会存在差异\n· 华为手机用户可在华为应用市场 “账号中心” --> “付款与账单” --> “自动续费/免密支付” --> “订阅” 处查看订阅服务";
    }

    @Override
    public void buyProduct(VipProductInfo product) {
        // Recorded before payment so showPurchaseResult can later tell premium from standard.
        isPremium = product.isPremium;
        RechargeDialog tipDialog = new RechargeDialog(this, product.price, product.mode);
        tipDialog.setPayCallback(payType -> {
            // Type 2 means coins; for other types, mode "subscription" passes 1 and any other mode
            // passes 0. For example, a "subscription" product of 12 months calls payVip(id, 12,
            // 1).
            if (payType == 2) {
                chargeByProductId(product.getProductId());
            } else {
                if ("subscription".equals(product.mode)) {
                    payManager.payVip(product.getProductId(), product.months, 1);
                } else {
                    payManager.payVip(product.getProductId(), product.months, 0);
                }
            }
        });
        tipDialog.show();
    }

    @Override
    public void onPurchaseAction() {
        // Stays visible until one of the consumer callbacks dismisses it.
        loadingDialog.show();
        HuaweiPayConsumer consumer = new HuaweiPayConsumer(this);
        consumer.setListener(new HuaweiPayConsumer.ConsumerListener() {
            @Override
            public void onSuccess() {
                loadingDialog.dismiss();
                // Both callbacks decide the message from the current LCUser's membership: a
                // successful query without membership still reports that none was found, and a
                // failed one with membership still says the user is a member.
                LCUser currentUser = LCUser.getCurrentUser();
                if (!CommonUtils2.isMember(currentUser)) {
                    ToastUtils.showToast("未检测到开通会员");
                    return;
                }
                ToastUtils.showToast("恢复成功，您已是西窗会员");
                // 更新UI
                refreshMembershipState();
                // Reloads the page after the membership state refresh so products and state match
                // the restored membership.
                loadData();
            }

            @Override
            public void onFailure() {
                loadingDialog.dismiss();
                LCUser currentUser = LCUser.getCurrentUser();
                if (CommonUtils2.isMember(currentUser)) {
                    ToastUtils.showToast("您已是西窗会员");
                } else {
                    ToastUtils.showToast("未检测到开通会员");
                }
            }
        });
        consumer.queryOwnedPurchases();
    }

    @Override
    public void onProductSelected(VipProductInfo product) {
        // Blocks only when a valid subscription belongs to another user: with currentUserId "A"
        // and a signed-in user "B" the toast shows and nothing is bought; an empty currentUserId
        // skips the check.
        if (!TextUtils.isEmpty(currentUserId) && !LCUser.getCurrentUser().getObjectId().equals(currentUserId)) {
            ToastUtils.showToast("订阅服务正在对其他用户生效中，无法重复订阅");
            return;
        }
        // The product id comes from HuaweiSubscribeManager using months and the premium flag, not
        // from product.getProductId, and the payment is always a subscription (1).
        payManager.payVip(HuaweiSubscribeManager.getProductId(product.months, product.isPremium), product.months, 1);
    }
}
