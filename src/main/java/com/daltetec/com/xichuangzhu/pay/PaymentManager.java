/*
 * Runs a payment in three steps: a cloud function creates an order, the WeChat or Alipay SDK takes
 * the payment, and a verify cloud function confirms it. The function names come from payType and
 * the mode ("wx" or "ali"). The trade number returned with the order is kept in a field until
 * verification clears it. The result is reported through EventBus codes. Alipay results arrive on
 * a worker thread and return to the UI thread. WeChat results arrive as a broadcast to a receiver
 * that the constructor registers and unregisterWxReceiver removes. Coin tipping skips the SDKs and
 * calls one function.
 */
package com.daltetec.com.xichuangzhu.pay;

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
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dispatch.PayDispatcher;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.PayResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付流程
 * 1，请求预订单
 * 2，拉起微信或支付宝支付
 * 3. 校验用户支付结果
 */
public class PaymentManager {

    private static final String TAG = "XczPay";

    /**
     * The type selects both the cloud function names and the success event code; TYPE_DEFAULT maps
     * to no function name.
     */
    public final static int TYPE_DEFAULT = 0;
    public final static int TYPE_TIPPING = 1;//打赏
    public final static int TYPE_RECHARGE = 2;//充值
    public final static int TYPE_BUY_BOOK = 3;//购买作品
    public final static int TYPE_BUY_BOOK_COLLECTION = 4;//购买合集

    /**
     * The receiver filters on this action, so the broadcast carrying the WeChat result must use
     * the same string.
     */
    private final String wxPayAction = "com.xichuangzhu.wxpay";
    private int payType;//支付类型

    private LoadingDialog progressDialog;
    private Activity activity;

    private PayReq payReq;
    private IWXAPI wxApi;
    private WxPayResultReceiver wxPayReceiver;
    /**
     * Each is set when an order is created and cleared after verification; the verify methods do
     * nothing while it is null.
     */
    private String wxOutTradeNo, aliOutTradeNo;


    public PaymentManager(Activity activity, int type) {
        this.activity = activity;
        this.payType = type;
        this.progressDialog = new LoadingDialog(activity);
        initPayComponents();
    }


    /**
     * Example: payType TYPE_BUY_BOOK with "ali" gives "getBuyBookAlipayOrderString".
     */
    private String getPrepayMethod(String payMode) {
        String methodName = "";
        if (payType == TYPE_RECHARGE) {
            if ("wx".equals(payMode))
                methodName = "getRechargeWechatPrepayId";
            else if ("ali".equals(payMode))
                methodName = "getRechargeAlipayOrderString";
        } else if (payType == TYPE_TIPPING) {
            if ("wx".equals(payMode))
                methodName = "getTippingWechatPrepayId";
            else if ("ali".equals(payMode))
                methodName = "getTippingAlipayOrderString";
        } else if (payType == TYPE_BUY_BOOK) {
            if ("wx".equals(payMode))
                methodName = "getBuyBookWechatPrepayId";
            else if ("ali".equals(payMode))
                methodName = "getBuyBookAlipayOrderString";
        } else if (payType == TYPE_BUY_BOOK_COLLECTION) {
            if ("wx".equals(payMode))
                methodName = "getBuyBookCollectionWechatPrepayId";
            else if ("ali".equals(payMode))
                methodName = "getBuyBookCollectionAlipayOrderString";
        }
        // Empty for TYPE_DEFAULT or for a mode other than "wx" or "ali".
        return methodName;
    }


    /**
     * Mirrors getPrepayMethod, so the verify function matches the order created under the same
     * payType and mode.
     */
    private String getVerifyMethod(String payMode) {
        String methodName = "";
        if (payType == TYPE_RECHARGE) {
            if ("wx".equals(payMode))
                methodName = "verifyRechargeByWechat";
            else if ("ali".equals(payMode))
                methodName = "verifyRechargeByAlipay";
        } else if (payType == TYPE_TIPPING) {
            if ("wx".equals(payMode))
                methodName = "verifyWechatTippingResult";
            else if ("ali".equals(payMode))
                methodName = "verifyAlipayTippingResult";
        } else if (payType == TYPE_BUY_BOOK) {
            if ("wx".equals(payMode))
                methodName = "verifyWechatBuyBookResult";
            else if ("ali".equals(payMode))
                methodName = "verifyAlipayBuyBookResult";
        } else if (payType == TYPE_BUY_BOOK_COLLECTION) {
            if ("wx".equals(payMode))
                methodName = "verifyWechatBuyBookCollectionResult";
            else if ("ali".equals(payMode))
                methodName = "verifyAlipayBuyBookCollectionResult";
        }
        return methodName;
    }


    public void requestCoinTipping(Map<String, Object> params) {
        CloudApi.callFunction(getCoinPayMethod(), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.e("pay--" + e);
                if (e == null) {
                    // Posts code 100 on success whatever payType is, then asks CloudApi to refresh
                    // the current user.
                    EventBus.getDefault().post(new EventModel(100, null));
                    CloudApi.refreshUser(LCUser.getCurrentUser(), null);
                } else {
                    EventBus.getDefault().post(new EventModel(101, null));
                    ToastUtils.showMessage(ErrorMessageUtils.getErrorMessage(activity, e, R.string.pay_failed));
                }
            }
        });
    }

    /**
     * Only TYPE_TIPPING yields a function name; every other type yields an empty string.
     */
    public String getCoinPayMethod() {
        String methodName = "";
        if (payType == TYPE_RECHARGE) {
        } else if (payType == TYPE_TIPPING) {
            methodName = "tippingByCoins";
        }
        return methodName;
    }

    /**
     * 请求阿里支付的请求字符串
     *
     * @param params
     */
    public void requestAliPayOrder(Map<String, Object> params) {
        CloudApi.callFunction(getPrepayMethod("ali"), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                if (e == null && o != null) {
                    // The response is expected to be a map holding orderString and outTradeNo.
                    HashMap map = (HashMap) o;
                    final String orderString = (String) map.get("orderString");
                    if (TextUtils.isEmpty(orderString)) {
                        ToastUtils.showMessage("参数错误");
                        return;
                    }
                    // Kept for verifyAliPay once the SDK reports success.
                    aliOutTradeNo = (String) map.get("outTradeNo");

                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            PayTask alipay = new PayTask(activity);
                            Map<String, String> result = alipay.payV2(orderString, true);
                            handleAliResult(result);
                        }
                    };
                    // payV2 blocks until the user leaves the Alipay flow, so it runs on its own
                    // thread; handleAliResult then moves back to the UI thread.
                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } else {
                    ToastUtils.showMessage("请求失败");
                }
            }
        });
    }

    private void handleAliResult(Map result) {
        // With no activity there is nothing to run the result on, so the result is dropped.
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PayResult payResult = new PayResult(result);
                // 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                payResult.getResult();
                // Status "9000" means the SDK reports success, and it only starts server
                // verification; every other status goes straight to the failure path.
                String resultStatus = payResult.getResultStatus();
                LogUtils.log(TAG, "handleAliRes" + resultStatus);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    verifyAliPay();
                } else {
                    // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                    showPayFailure(resultStatus);
                }
            }
        });
    }


    /**
     * 调用微信支付
     *
     * @param params
     */
    public void requestWxPayOrder(Map<String, Object> params) {
        CloudApi.callFunction(getPrepayMethod("wx"), params, new FunctionCallback<HashMap>() {
            @Override
            public void done(HashMap o, LCException e) {
                if (e == null && o != null) {
                    payReq = new PayReq();
                    payReq.appId = PayDispatcher.WX_APP_ID;
                    payReq.partnerId = (String) o.get("mchId");
                    payReq.prepayId = (String) o.get("prepayId");
                    payReq.nonceStr = (String) o.get("nonceStr");
                    payReq.packageValue = "Sign=WXPay";
                    // The timestamp is in seconds, not milliseconds.
                    payReq.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                    // The signature is computed from payReq, so it has to follow the fields above;
                    // changing a field afterwards would leave the signature out of date.
                    payReq.sign = CommonUtils2.signWechatPayRequest(payReq);
                    // Kept for verifyWxPay, which runs when the receiver gets a success broadcast.
                    wxOutTradeNo = (String) o.get("outTradeNo");

                    sendWxPayRequest();
                } else {
                    ToastUtils.showMessage("请求失败");
                    LogUtils.d(TAG, "pay--e" + e);
                }
            }
        });
    }


    /**
     * 调起微信app，请求支付
     */
    private void sendWxPayRequest() {
        // The app id is registered with the WeChat API before the request is sent.
        wxApi.registerApp(PayDispatcher.WX_APP_ID);
        wxApi.sendReq(payReq);
    }

    /**
     * 校验微信支付结果
     */
    private void verifyWxPay() {
        LogUtils.log(TAG, "verifyWxPay:" + wxOutTradeNo);
        // With no pending order, for example after an earlier broadcast was already verified,
        // nothing is sent.
        if (wxOutTradeNo == null) {
            return;
        }
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("outTradeNo", wxOutTradeNo);
        // Both channel and app are set to the app flavor.
        params.put("channel", AppUtils.getAppFlavor());
        params.put("app", AppUtils.getAppFlavor());
        CloudApi.callVerifyFunction(getVerifyMethod("wx"), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.log(TAG, "verifyWxPay" + o + " , " + e);
                // Cleared whatever the outcome, so each order is verified at most once and a retry
                // needs a new order.
                wxOutTradeNo = null;
                progressDialog.dismiss();
                if (e == null ) {
                    postPaySuccessEvent();
                } else {
                    showPayFailure(e.getCode() + ":" + e.getMessage());
                }
            }
        });
    }


    private void initPayComponents() {
        // Runs once from the constructor; the receiver registered here stays active until
        // unregisterWxReceiver is called.
        wxApi = WXAPIFactory.createWXAPI(activity, PayDispatcher.WX_APP_ID, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(wxPayAction);
        wxPayReceiver = new WxPayResultReceiver();
        ThemeHelper.registerReceiver(activity, wxPayReceiver, filter);
    }


    private void verifyAliPay() {
        // Same guard as verifyWxPay: without a stored Alipay trade number there is nothing to
        // verify.
        if (aliOutTradeNo == null) {
            return;
        }
        progressDialog.show();
        Map<String, Object> params = new HashMap<>();
        params.put("outTradeNo", aliOutTradeNo);
        params.put("app", AppUtils.getAppFlavor());
        CloudApi.callVerifyFunction(getVerifyMethod("ali"), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.log(TAG, "verifyAliPay" + e);
                progressDialog.dismiss();
                aliOutTradeNo = null;
                if (e == null ) {
                    postPaySuccessEvent();
                } else {
                    showPayFailure(e.getCode() + "：" + e.getMessage());
                }
            }
        });
    }

    /**
     * errMsg is only logged; the user sees a generic message, which is also carried by event 101.
     */
    private void showPayFailure(String errMsg) {
        LogUtils.log(TAG, "pay failed " + errMsg);
        String showMsg = activity.getString(R.string.pay_failed);
        ToastUtils.showMessage(showMsg);
        EventBus.getDefault().post(new EventModel(101, showMsg));
    }

    private void postPaySuccessEvent(){
        // Success codes are 99 for recharge, 97 for a book and 98 for a collection, with 100 for
        // tipping and default; failures use 101.
        if(payType == TYPE_RECHARGE){
            EventBus.getDefault().post(new EventModel(99, null));
        }else if(payType == TYPE_BUY_BOOK){
            EventBus.getDefault().post(new EventModel(97, null));
        }else if(payType == TYPE_BUY_BOOK_COLLECTION){
            EventBus.getDefault().post(new EventModel(98, null));
        }else {
            EventBus.getDefault().post(new EventModel(100, null));
        }
    }

    private class WxPayResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals(wxPayAction)) {
                // An intent without a "code" extra reads as 0 and goes to verification; a non-zero
                // code only clears the trade number and posts no failure event.
                if (intent.getIntExtra("code", 0) == 0) {
                    LogUtils.log(TAG, "wx pay--00");
                    //支付成功，需请求验证接口
                    verifyWxPay();
                } else {
                    //支付失败
                    LogUtils.log(TAG, "wx pay--11");
                    wxOutTradeNo = null;
                }
            }
        }
    }

    /**
     * Call this when the activity is finished, to balance the registration made in the
     * constructor.
     */
    public void unregisterWxReceiver() {
        if (wxPayReceiver != null) {
            activity.unregisterReceiver(wxPayReceiver);
        }
    }
}
