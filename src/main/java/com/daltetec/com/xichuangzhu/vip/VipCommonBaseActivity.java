/*
 * Drives Alipay membership purchases for an abstract VIP screen. Choosing a product asks a cloud
 * function for an auto-renew signing URL and opens it. On return, onResume either verifies a
 * one-off charge by outTradeNo or polls the signing state by payResultId every two seconds.
 * Results update a per-user signed flag in SharedPreferences, a cached subscription manage URL,
 * toasts and a success dialog that the handler dismisses 1.5 seconds later. outTradeNo and
 * payResultId are the shared state: clearing them stops verification and polling on later resumes,
 * and onStop and onDestroy tear the poll down.
 */
package com.daltetec.com.xichuangzhu.vip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.daltetec.com.xichuangzhu.vip.pay.SubscriptionStatus;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.SuccessDialog;
import com.valdafen.commonlib.api.CloudApi;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class VipCommonBaseActivity extends VipIntroBaseActivity {

    private static final String TAG = "VipCommonBaseActivity";

    /**
     * Checked with IntentRouter before both signing and opening the manage page, so neither cloud
     * call runs when the Alipay app is absent.
     */
    private final String alipayPackageName = "com.eg.android.AlipayGphone";

    /**
     * Set when onResume starts a poll and cleared by onStop and resetPayState, so repeated resumes
     * never stack a second poll on top of a running one.
     */
    private boolean polling = false;

    private ConfirmDialog agreementDialog;

    /**
     * Handle to the running interval poll; onStop, resetPayState and onDestroy (through
     * resetPayState) dispose it and null it out.
     */
    private Disposable pollSubscription;

    /**
     * Non-empty means a charge still needs checking, and onResume calls verifyPayment. It is
     * cleared once the server answers paid or unpaid, and on a failed handler result. After a
     * cloud error it is kept, so the next resume retries.
     */
    protected String outTradeNo;

    /**
     * Guards verifyPayment against overlapping cloud calls; it is reset in the callback whether or
     * not the call failed.
     */
    private boolean verifying;

    /**
     * Id of the pending signing request from the sign-URL call; resetPayState sets it to an empty
     * string, which TextUtils.isEmpty treats the same as null.
     */
    protected String payResultId;

    /**
     * Once cached, from the manage call or a paid status, onUserChanged opens it directly without
     * asking the server again.
     */
    private String manageUrl;

    private SuccessDialog successDialog;


    /**
     * Does nothing once the activity is not active; otherwise dismissal is queued as
     * MSG_DISMISS_DIALOG 1500 ms later, and that handler branch also calls retryTab.
     */
    protected void showSuccessDialog(String msg) {
        if (!isActive()) {
            return;
        }
        successDialog = new SuccessDialog(this,
                2131559058,
                2131365481,
                2131364076,
                2131364075,
                2131365620,
                msg);
        successDialog.show();
        handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1500);
    }

    /**
     * Left empty here, so calls to buyProduct have no effect in this class.
     */
    @Override
    public void buyProduct(VipProductInfo vipProductInfo) {

    }

    /**
     * Returns early when there is no order number or a check is already in flight. Request
     * parameters are outTradeNo plus anything getExtraParams adds.
     */
    protected final void verifyPayment() {
        if (TextUtils.isEmpty(outTradeNo) || verifying) {
            return;
        }
        verifying = true;
        Map<String, Object> params = new HashMap<>();
        params.put("outTradeNo", outTradeNo);
        Map<String, String> extraParams = getExtraParams();
        if (extraParams != null) {
            params.putAll(extraParams);
        }

        CloudApi.callFunctionForResult("verifyMembershipAlipayCharge", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                // Cleared first so every exit path below, including the error return, allows a
                // later retry.
                verifying = false;
                LogUtils.log(TAG, "verifyMembershipAlipayCharge " + e);
                if (e != null) {
                    showToastInfo("系统异常");
                    return;
                }
                SubscriptionStatus status = SubscriptionStatus.fromResponse(result);
                // An unpaid answer clears both outTradeNo and pendingRefresh, so the same order is
                // not checked again on the next resume.
                if (!status.paid) {
                    pendingRefresh = false;
                    outTradeNo = null;
                    showToastInfo("支付未完成");
                    return;
                }
                outTradeNo = null;
                pendingRefresh = false;
                // applyPaidStatus runs before the toast and dialog steps, so the stored signed
                // flag and manageUrl are already updated when they run.
                onRefreshRequested(result);
                applyPaidStatus(status);
                applyAutoRenewResult(status);
                showPaymentSuccess(status);

                // Re-shows the current product after payment if one is selected.
                if (currentProduct != null) {
                    showProduct(currentProduct);
                }
            }
        });
    }

    /**
     * Sent as returnUrl to both the signing and the manage-URL cloud functions.
     */
    protected abstract String getReturnUrl();

    protected void onUserChanged() {
        if (!IntentRouter.isAppInstalled(this, alipayPackageName)) {
            ToastUtils.showMessage("请先安装支付宝App");
            return;
        }
        // A cached manage URL skips the loading dialog and the network call entirely.
        if (!TextUtils.isEmpty(manageUrl)) {
            openManageUrlInternal(manageUrl);
            return;
        }
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("returnUrl", getReturnUrl());

        CloudApi.callFunction("getMembershipAliCyclePayManageUrlForClient", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                loadingDialog.dismiss();
                if (e != null) {
                    // With no server answer, the message is picked from the locally stored signed
                    // flag.
                    if (isAgreementSigned()) {
                        ToastUtils.showToast("暂时无法打开支付宝订阅页，请前往支付宝「自动续费/免密支付」查看");
                    } else {
                        ToastUtils.showToast("当前暂无支付宝自动续费订阅");
                    }
                    return;
                }
                try {
                    Map map = (Map) result;
                    // Only a real Boolean TRUE counts as signed. "url" is preferred and
                    // "manageUrl" is the fallback, e.g. {signed:true, url:"", manageUrl:"m"} opens
                    // "m" and caches it.
                    boolean signed = map.containsKey("signed") && Boolean.TRUE.equals(map.get("signed"));
                    String targetUrl = map.get("url") != null ? String.valueOf(map.get("url")) : "";
                    if (TextUtils.isEmpty(targetUrl) && map.get("manageUrl") != null) {
                        targetUrl = String.valueOf(map.get("manageUrl"));
                    }
                    if (signed && !TextUtils.isEmpty(targetUrl)) {
                        manageUrl = targetUrl;
                        setAgreementSigned(true);
                        openManageUrlInternal(targetUrl);
                        return;
                    }
                    // Signed but with no URL, or not signed: the flag is still stored so tips and
                    // later error messages follow it, and a toast replaces opening a page.
                    setAgreementSigned(signed);
                    if (signed) {
                        ToastUtils.showToast("请前往支付宝「我的-设置-支付设置-自动续费/免密支付」管理");
                    } else {
                        ToastUtils.showToast("当前暂无支付宝自动续费订阅");
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    ToastUtils.showToast("暂时无法打开订阅管理");
                }
            }
        });
    }

    /**
     * Null by default, meaning only outTradeNo is sent. Entries returned by a subclass are merged
     * with putAll and would replace outTradeNo if they used that key.
     */
    protected Map<String, String> getExtraParams() {
        return null;
    }

    public void showMoreMenu() {
        List<String> itemTexts = new ArrayList<>();
        itemTexts.add("会员兑换");
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        // The sheet has one item, so position 0 opens openVipCard; the sheet is dismissed after
        // any tap.
        builder.showItems(itemTexts, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    openVipCard();
                }
                builder.dismiss();
            }
        });
    }

    /**
     * Setting a non-empty value arms verifyPayment on the next onResume.
     */
    protected void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any poll and closes the agreement dialog. Removing handler messages keeps a queued
        // dialog dismissal from running after destroy.
        resetPayState();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A pending charge is checked on every return to the screen, such as coming back from the
        // Alipay app.
        if (!TextUtils.isEmpty(outTradeNo) && !verifying) {
            verifyPayment();
        }
        if (!TextUtils.isEmpty(payResultId) && !polling) {
            // The flag is set before the dialog and poll start so that a re-entrant resume sees a
            // poll already running.
            polling = true;
            showAgreementDialog();
            startPollingPayResult();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // payResultId is left intact, so the next onResume starts a new poll with a fresh
        // 30-minute window.
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
        polling = false;
    }

    @Override
    public void onProductSelected(VipProductInfo vipProductInfo) {
        // Products not marked for Alipay cycle pay are rejected before any network call.
        if (!vipProductInfo.availableForAliCyclePay) {
            ToastUtils.showMessage("参数错误");
            return;
        }
        if (!IntentRouter.isAppInstalled(this, alipayPackageName)) {
            ToastUtils.showMessage("请先安装支付宝App");
            return;
        }
        loadingDialog.show();

        Map<String, Object> params = new HashMap<>();
        params.put("productId", vipProductInfo.getProductIdForAli());
        params.put("returnUrl", getReturnUrl());

        CloudApi.callFunction("getMembershipAliCyclePaySignUrlForClient", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                try {
                    // Dismissed inside the try so the loading dialog closes before the error
                    // check.
                    loadingDialog.dismiss();
                    if (e != null) {
                        ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(VipCommonBaseActivity.this,
                                e, 2131952091));
                        return;
                    }
                    Map map = (Map) result;
                    String url = (String) map.get("url");
                    // Stored even when url is empty. A non-empty id still starts polling on the
                    // next resume.
                    payResultId = (String) map.get("id");
                    if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(payResultId)) {
                        // Leaving for Alipay means the next onResume sees payResultId and begins
                        // polling.
                        openUrl(url);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Without a logged-in user there is no key to write under, so nothing is stored.
     */
    private void setAgreementSigned(boolean signed) {
        if (LCUser.getCurrentUser() == null) {
            return;
        }
        getPrefs().edit().putBoolean(getSignedKey(), signed).apply();
    }

    /**
     * A dialog already showing is reused. Its close action calls resetPayState, which ends
     * polling. Confirm does nothing.
     */
    private void showAgreementDialog() {
        if (agreementDialog != null && agreementDialog.isShowing()) {
            return;
        }
        agreementDialog = new ConfirmDialog(this);
        agreementDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void close() {
                resetPayState();
            }
        });
        agreementDialog.show();
    }

    /**
     * Shown by getAutoRenewTip when the stored signed flag is true.
     */
    protected String getAutoRenewTipsOn() {
        return "" +
                "· 会员可以在支付宝“我的” --> “设置” --> “支付设置” --> “免密支付/自动扣款” 处，进入墨韵自动续费界面选择“关闭服务”，取消自动续费功能\n" +
                "· 普通会员自动续费期间无法升级到高级会员自动续费，但过期后可以升级到高级会员自动续费\n" +
                "· 自动续费可以随时取消，会员到期后才能购买其他会员项\n" +
                "例如： 1月1日支付了一个月自动续费会员，会员到期时间为2月1日。1月5日取消了自动续费，但是不能马上购买或升级到其他付费项，必须等到2月1日会员周期结束";
    }

    /**
     * Shown by getAutoRenewTip when the user has no stored signed flag.
     */
    protected String getAutoRenewTipsOff() {
        return "" +
                "· 连续包月/包年需开通支付宝自动续费；支付成功后若未在支付宝看到订阅项，请稍后在「订阅管理」查看或联系 support@mail.example\n" +
                "· 普通会员自动续费期间无法升级到高级会员自动续费，但过期后可以升级到高级会员自动续费\n" +
                "· 自动续费可以随时取消，会员到期后才能购买其他付费项";
    }


    /**
     * Parses the string as an intent URI with flags 0. A malformed URI is only logged and nothing
     * is started.
     */
    protected void openUrl(String url) {
        try {
            Intent intent = Intent.parseUri(url, 0);
            startActivity(intent);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to false both with no logged-in user and with no stored value.
     */
    protected boolean isAgreementSigned() {
        if (LCUser.getCurrentUser() == null) {
            return false;
        }
        return getPrefs().getBoolean(getSignedKey(), false);
    }

    /**
     * Scoped per user, e.g. object id "abc" gives "signed_abc", so switching accounts does not
     * share the flag. Callers check for a current user first.
     */
    private String getSignedKey() {
        return "signed_" + LCUser.getCurrentUser().getObjectId();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences("vip_alipay_agreement", Context.MODE_PRIVATE);
    }

    /**
     * True when the product flag is set or its mode equals "subscription" in any letter case;
     * false when resolveProduct returns null.
     */
    protected boolean isAutoRenewProduct() {
        VipProductInfo product = resolveProduct();
        if (product == null) {
            return false;
        }
        return product.isAutoRenew || "subscription".equalsIgnoreCase(product.mode);
    }

    @Override
    protected String getAutoRenewTip() {
        if (isAgreementSigned()) {
            return getAutoRenewTipsOn();
        }
        return getAutoRenewTipsOff();
    }

    /**
     * Only ever sets the flag to true; an unsigned status leaves the stored value and manageUrl
     * unchanged.
     */
    private void applyPaidStatus(SubscriptionStatus status) {
        if (status.signed) {
            setAgreementSigned(true);
            if (!TextUtils.isEmpty(status.manageUrl)) {
                manageUrl = status.manageUrl;
            }
        }
    }

    /**
     * Silent for non-auto-renew products; otherwise it reports whether the signing took effect.
     */
    private void applyAutoRenewResult(SubscriptionStatus status) {
        if (!isAutoRenewProduct()) {
            return;
        }
        if (status.signed) {
            ToastUtils.showMessage("自动续费已开通，可在「订阅管理」中取消");
            return;
        }
        ToastUtils.showToast("会员已开通，但支付宝自动续费未生效，请稍后在「订阅管理」查看或联系客服");
    }

    private void openManageUrlInternal(String url) {
        openUrl(url);
    }

    protected void reloadProducts() {
        // Only marks a refresh as pending; no request is made here.
        markPendingRefresh();
    }

    /**
     * Hook for subclasses; the status argument is ignored by default.
     */
    protected void showPaymentSuccess(SubscriptionStatus status) {
        showSuccessDialog("支付成功");
    }

    @Override
    protected String getRefreshEndpoint() {
        return "getMembershipProductsV2";
    }

    @Override
    protected String getPriceTip() {
        return "· 会员服务一经开通后不支持退款\n" +
                "· 从普通会员升级到高级会员，收取会员剩余时间的差价，以及高级会员的费用；在iOS端购买的会员，无法升级高级会员，请您到iOS端升级\n" +
                "· 购买会员之后如果没有生效，请尝试重启墨韵 App\n" +
                "· 若重启后依然无法解决问题，请将付款凭证截图、用户名发送至 support@mail.example\n" +
                "· 由于安卓和IOS版本产品功能开发并不同步，因此两端的会员功能会存在差异";
    }

    /**
     * Safe to call repeatedly. Emptying payResultId is what keeps onResume from restarting the
     * poll.
     */
    private void resetPayState() {
        if (pollSubscription != null && !pollSubscription.isDisposed()) {
            pollSubscription.dispose();
            pollSubscription = null;
        }
        if (agreementDialog != null) {
            agreementDialog.dismiss();
        }
        payResultId = "";
        polling = false;
    }

    /**
     * An empty payResultId means nothing to poll, so no subscription is created.
     */
    public void startPollingPayResult() {
        LogUtils.log(TAG, "payResultId:" + payResultId);
        if (TextUtils.isEmpty(payResultId)) {
            LogUtils.log(TAG, "no payResultId");
            return;
        }
        // 每隔两秒轮询一次，共轮询半个小时
        pollSubscription = Observable.interval(0, 2, TimeUnit.SECONDS).doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        Log.i(TAG, "queryPayResult number:" + (aLong + 1));
                    }
                })
                .takeUntil(Observable.timer(30, TimeUnit.MINUTES))
                .subscribeOn(Schedulers.io())
                .retry()
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Each tick starts its own cloud call without waiting for the previous
                        // one, and reads payResultId at call time.
                        Map<String, Object> params = new HashMap<>();
                        params.put("id", payResultId);
                        CloudApi.callFunction("queryAliCycleSignStateV2", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object result, LCException e) {
                                if (e == null) {
                                    try {
                                        Map map = (Map) result;
                                        boolean signed = false;
                                        boolean paid = false;
                                        // Missing keys count as false; a non-Boolean value fails
                                        // the cast and is caught below, and polling continues.
                                        if (map.containsKey("signed")) {
                                            signed = (boolean) map.get("signed");
                                        }
                                        if (map.containsKey("paid")) {
                                            paid = (boolean) map.get("paid");
                                        }
                                        if (signed && paid) {
                                            // Reset comes first so no further ticks query after
                                            // success, then data is refreshed and the dialog
                                            // shown.
                                            resetPayState();
                                            refreshData();
                                            showSuccessDialog("开通成功");
                                            return;
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }

                                }
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "pollingSubscribe: ", throwable);
                    }
                });
    }


    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT:
                    // The message object is expected to be a String-to-String map that PayResult
                    // parses.
                    Map<String, String> rawResult = (Map<String, String>) msg.obj;

                    PayResult payResult = new PayResult(rawResult);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only this status string takes the success path. onRestore runs before
                    // verifyPayment, which needs outTradeNo still set.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(VipCommonBaseActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        onRestore();
                        verifyPayment();
                    } else {
                        // Any other status clears the order number, so onResume will not try to
                        // verify it.
                        pendingRefresh = false;
                        outTradeNo = null;
                        Toast.makeText(VipCommonBaseActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    // After the success dialog closes, retryTab is called.
                    if (successDialog != null) {
                        successDialog.dismiss();
                    }
                    retryTab();
                default:
                    break;
            }
        }
    };
    /**
     * Message codes shared by showSuccessDialog's delayed send and the handler's switch.
     */
    protected final int MSG_PAY_RESULT = 1;
    protected final int MSG_DISMISS_DIALOG = 2;
}
