/*
 * Runs in-app payments for one business type through WeChat Pay, Alipay or account balance, using
 * LeanCloud cloud functions to prepare each order and then verify it. The constructor registers a
 * broadcast receiver for WeChat results, and destroy unregisters it, so the two calls must be
 * paired on the same activity. For WeChat and Alipay, the prepare call returns order data plus a
 * trade number kept in a field. The SDK result (a broadcast for WeChat, a background PayTask for
 * Alipay) then triggers a verify call keyed by that number, which is cleared afterwards. Outcomes
 * are posted on the default EventBus as EventModel code 100 or 101, and failures also show a
 * toast.
 */
package com.daltetec.com.xichuangzhu.pay;

import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;

import com.daltetec.com.xichuangzhu.utils.LogUtils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.alipay.sdk.app.PayTask;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valdafen.commonlib.api.AVCloudApiUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Order state lives in instance fields, so one instance tracks at most one pending WeChat order
 * and one pending Alipay order; a new prepare call overwrites the stored trade number.
 */
public class XczPay {
    private static final String TAG = "XczPay";

    public static final int BUS_TYPE_VIP = 0;//开通会员
    public static final int BUS_TYPE_TIPPING = 1;//小赞赏
    public static final int BUS_TYPE_RECHARGE = 2;//钱包充值
    public static final int BUS_TYPE_BOOK = 3;//购买书籍
    public static final int BUS_TYPE_BOOK_COLLECTION = 4;//购买合集书籍

    /**
     * Trade numbers returned by the prepare functions; null means there is nothing to verify, and
     * each verify callback resets its field to null once the server answers.
     */
    private String outtradeno, outtradeno_ali;
    private PayReq req;
    private IWXAPI iwxapi;
    /**
     * Whatever delivers WeChat results must broadcast this exact action with an int "code" extra
     * for the receiver to react.
     */
    private final String PAY_ACTION = "com.xichuangzhu.wxpay";
    private MyPayReceiver mPayReceiver;
    private int mBusType;
    private Activity mActivity;
    private LoadingDialog loadingDialog;

    /**
     *
     * @param activity
     * @param busType 见上常量
     */

    public XczPay(Activity activity, int busType) {
        // The loading dialog is created before init so the verify calls can show it; init ties a
        // receiver to this activity, so destroy must run before the activity is torn down.
        this.mActivity = activity;
        this.mBusType = busType;
        loadingDialog = new LoadingDialog(activity);
        init();
    }

    /**
     * Creates the WeChat API handle for the configured app id and listens for result broadcasts on
     * the activity.
     */
    private void init() {
        //初始化支付的服务
        iwxapi = WXAPIFactory.createWXAPI(mActivity, PayDispatcher.WX_APP_ID, false);
        //微信授权结果回调receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_ACTION);
        mPayReceiver = new MyPayReceiver();
        mActivity.registerReceiver(mPayReceiver, filter);
    }

    //获取节点时
    private String getPreparedMethod(String channel) {
        // Maps business type and channel to the cloud function that prepares an order, e.g.
        // BUS_TYPE_BOOK with "ali" gives getBuyBookAlipayOrderString; BUS_TYPE_VIP or any channel
        // other than "wx"/"ali" yields an empty string.
        String method = "";
        if (mBusType == BUS_TYPE_RECHARGE) {
            if ("wx".equals(channel)) {
                method = "getRechargeWechatPrepayId";
            } else if ("ali".equals(channel)) {
                method = "getRechargeAlipayOrderString";
            }
        } else if (mBusType == BUS_TYPE_TIPPING) {
            if ("wx".equals(channel)) {
                method = "getTippingWechatPrepayId";
            } else if ("ali".equals(channel)) {
                method = "getTippingAlipayOrderString";
            }
        } else if (mBusType == BUS_TYPE_BOOK) {
            if ("wx".equals(channel)) {
                method = "getBuyBookWechatPrepayId";
            } else if ("ali".equals(channel)) {
                method = "getBuyBookAlipayOrderString";
            }
        } else if (mBusType == BUS_TYPE_BOOK_COLLECTION) {
            if ("wx".equals(channel)) {
                method = "getBuyBookCollectionWechatPrepayId";
            } else if ("ali".equals(channel)) {
                method = "getBuyBookCollectionAlipayOrderString";
            }
        }
        return method;
    }

    //向服务端验证时
    private String getVerifyMethod(String channel) {
        // Same mapping for the verify functions, e.g. BUS_TYPE_TIPPING with "wx" gives
        // verifyWechatTippingResult; unmapped combinations return an empty string.
        String method = "";
        if (mBusType == BUS_TYPE_RECHARGE) {
            if ("wx".equals(channel)) {
                method = "verifyRechargeByWechat";
            } else if ("ali".equals(channel)) {
                method = "verifyRechargeByAlipay";
            }
        } else if (mBusType == BUS_TYPE_TIPPING) {
            if ("wx".equals(channel)) {
                method = "verifyWechatTippingResult";
            } else if ("ali".equals(channel)) {
                method = "verifyAlipayTippingResult";
            }
        } else if (mBusType == BUS_TYPE_BOOK) {
            if ("wx".equals(channel)) {
                method = "verifyWechatBuyBookResult";
            } else if ("ali".equals(channel)) {
                method = "verifyAlipayBuyBookResult";
            }
        } else if (mBusType == BUS_TYPE_BOOK_COLLECTION) {
            if ("wx".equals(channel)) {
                method = "verifyWechatBuyBookCollectionResult";
            } else if ("ali".equals(channel)) {
                method = "verifyAlipayBuyBookCollectionResult";
            }
        }
        return method;
    }

    //用余额支付时
    public String getXczMethod() {
        // Only BUS_TYPE_TIPPING has a balance function, tippingByCoins; every other type, recharge
        // included, yields an empty string.
        String method = "";
        if (mBusType == BUS_TYPE_RECHARGE) {
            method = "";
        } else if (mBusType == BUS_TYPE_TIPPING) {
            method = "tippingByCoins";
        }
        return method;
    }

    //微信支付
    public void doPayForWx(Map<String, Object> params) {
        // Expects the prepare result to carry mchId, prepayId, nonceStr and outTradeNo; on an
        // exception or a null map it only toasts and logs, and posts no EventBus event.
        AVCloudApiUtils.callFunctionInBackground(getPreparedMethod("wx"), params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap hashMap, LCException e) {
                if (e == null && hashMap != null) {
                    req = new PayReq();
                    req.appId = PayDispatcher.WX_APP_ID;
                    req.partnerId = (String) hashMap.get("mchId");
                    req.prepayId = (String) hashMap.get("prepayId") ;
                    req.nonceStr = (String) hashMap.get("nonceStr");
                    req.packageValue = "Sign=WXPay";
                    // Integer division turns milliseconds into whole seconds, e.g. 12345678 ms
                    // becomes "12345".
                    req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // The signature is computed from req, so it is set only after the other fields
                    // are filled in.
                    req.sign = Utils.getSign(req);
                    // Stored so verifyWxPay can identify the order when the receiver later reports
                    // the outcome.
                    outtradeno = (String) hashMap.get("outTradeNo");
                    sendReq();
                } else {
                    ToastUtils.shortShowToast("请求失败");
                    LogUtils.e(TAG, "pay--e" + e);
                }
            }
        });
    }

    private void sendReq() {
        // The app id is registered again before every send, so sendReq does not depend on any
        // earlier registration.
        iwxapi.registerApp(PayDispatcher.WX_APP_ID);
        iwxapi.sendReq(req);
    }

    //接收onResp，并查询服务器订单状态
    private void verifyWxPay() {
        // Reached only from the receiver; returns silently when no trade number is pending. Every
        // server completion clears the number and dismisses the dialog, then reports success or a
        // "code:message" failure.
        LogUtils.i(TAG, "verifyWxPay:" + outtradeno);
        if (outtradeno == null) return;
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("outTradeNo", outtradeno);
        // The app key is sent under both "channel" and "app".
        map.put("channel", AppUtils.getAppKey());
        map.put("app", AppUtils.getAppKey());
        AVCloudApiUtils.rpcFunctionInBackground(getVerifyMethod("wx"), map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.i(TAG, "verifyWxPay" + o + " , " + e);
                outtradeno = null;
                loadingDialog.dismiss();
                if (e == null) {
                    paySuccess();
                } else {
                    payFailed(e.getCode() + ":" + e.getMessage());
                }
            }
        });
    }

    //支付宝支付
    public void doPayForAli(Map<String, Object> params) {
        // The result is cast straight to HashMap; an empty orderString toasts and stops before any
        // payment starts, and outTradeNo is saved only after that check.
        AVCloudApiUtils.callFunctionInBackground(getPreparedMethod("ali"), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (e == null && result != null) {
                    HashMap hashMap = (HashMap) result;
                    final String orderInfo = (String) hashMap.get("orderString");
                    if (TextUtils.isEmpty(orderInfo)) {
                        ToastUtils.shortShowToast("参数错误");
                        return;
                    }
                    outtradeno_ali = (String) hashMap.get("outTradeNo");
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(mActivity);
                            // payV2 blocks until the user finishes in the Alipay flow, so it runs
                            // on a new thread and its result is handed to handleAliRes.
                            Map<String, String> result = alipay.payV2(orderInfo, true);
                            handleAliRes(result);
                        }
                    };
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    ToastUtils.shortShowToast("请求失败");
                }
            }
        });
    }

    /**
     * Called from the payment thread, so it switches to the UI thread before any dialog, toast or
     * network call. Only status "9000" goes on to server verification; any other status string
     * becomes the failure message.
     */
    private void handleAliRes(final Map res) {
        if (mActivity == null) return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(res);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                LogUtils.i(TAG, "handleAliRes" + resultStatus);
                if (TextUtils.equals(resultStatus, "9000")) {
                    verifyAliPay();
                } else {
                    payFailed(resultStatus);
                }
            }
        });
    }

    private void verifyAliPay() {
        // Mirrors verifyWxPay but sends only outTradeNo and app, and joins code and message with a
        // full-width colon.
        if (outtradeno_ali == null) return;
        loadingDialog.show();
        Map<String, Object> map = new HashMap<>();
        map.put("outTradeNo", outtradeno_ali);
        map.put("app", AppUtils.getAppKey());
        AVCloudApiUtils.rpcFunctionInBackground(getVerifyMethod("ali"), map, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.i(TAG, "verifyAliPay" + e);
                loadingDialog.dismiss();
                outtradeno_ali = null;
                if (e == null) {
                    paySuccess();
                } else {
                    payFailed(e.getCode() + "：" + e.getMessage());
                }
            }
        });
    }

    //余额支付
    public void doPayForXcz(Map<String, Object> params) {
        // There is no SDK step here; the server call is both charge and confirmation. Success
        // posts 100 directly and refreshes the current user in the background; failure posts 101
        // with a null payload and toasts the raw server message instead of going through
        // payFailed.
        AVCloudApiUtils.callFunctionInBackground(getXczMethod(), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.i("pay--" + e);
                if (e == null) {
                    EventBus.getDefault().post(new EventModel(100, null));
                    AVCloudApiUtils.refreshInBackground(LCUser.getCurrentUser(), null);
                } else {
                    EventBus.getDefault().post(new EventModel(101, null));
                    ToastUtils.shortShowToast(e.getMessage());
                }
            }
        });
    }

    /**
     * Posts code 100 with no payload, the same event the balance path posts on success.
     */
    private void paySuccess(){
        EventBus.getDefault().post(new EventModel(100, null));
    }

    /**
     * Toasts with a fixed prefix and posts code 101 carrying the message so listeners can show the
     * reason.
     */
    private void payFailed(String errorMsg){
        ToastUtils.shortShowToast("支付失败，"+errorMsg);
        EventBus.getDefault().post(new EventModel(101, errorMsg));
    }

    /**
     * A missing "code" extra defaults to 0 and counts as success. Any non-zero code just clears
     * the pending trade number, so no verify call is made and no failure event is posted.
     */
    private class MyPayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(PAY_ACTION)) {
                int code = intent.getIntExtra("code", 0);
                if (code == 0) {
                    // 成功
                    LogUtils.i(TAG, "wx pay--00");
                    verifyWxPay();
                } else {
                    LogUtils.i(TAG, "wx pay--11");
                    outtradeno = null;
                }
            }
        }
    }


    /**
     * Unregisters the receiver added in init; the owning activity should call this during its own
     * teardown.
     */
    public void destroy(){
        if (mPayReceiver!=null){
            mActivity.unregisterReceiver(mPayReceiver);
        }
    }
}
