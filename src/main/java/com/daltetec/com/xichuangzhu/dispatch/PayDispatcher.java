/*
 * Routes a payment to a channel chosen by the type string and reports outcomes as EventModel codes
 * on the EventBus. WeChat and Alipay go to PaymentManager, the in-app type calls a cloud function,
 * and Huawei signs in first and pays through HuaweiPay only in onActivityResult, using the params
 * that startPay saved. payType, fixed at construction, selects both the HuaweiPay method and the
 * event code posted when a purchase is consumed. The host Activity must forward onActivityResult
 * here and call dispose when finished.
 */
package com.daltetec.com.xichuangzhu.dispatch;

import android.app.Activity;
import android.content.Intent;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.result.AuthAccount;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.pay.PaymentManager;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.HuaweiPay;
import com.valdafen.commonlib.api.CloudApi;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

public class PayDispatcher extends  BaseDispatcher implements HuaweiPay.PayListener  {

    private static final String TAG ="DispatchPay";
    public static  String WX_APP_ID = "YOUR_WX_APP_ID";
    private Activity activity;
    private int payType;

    private HuaweiPay payManager;
    /**
     * Kept from startPay so the Huawei branch can use them after the sign-in round trip; each
     * later startPay call replaces them.
     */
    private Map<String, Object>  params;

    public PayDispatcher(Activity activity, int payType) {
        this.activity = activity;
        this.payType = payType;
        payManager =  new HuaweiPay(activity);
        payManager.setListener(this);
    }

    private String getPayType() {
        // Only payType 1 maps to a cloud function name; every other value yields "".
        if(payType==1) {
            return "tippingByCoins";
        }
        return  "";
    }

    @Override
    public void startPay(Map<String, Object> params, String type) {
        this.params = params;
        // 华为支付
        if(TYPE_HUAWEI.equals(type)) {
            // Payment starts only after sign-in succeeds, in onActivityResult.
            requestHuaweiSignIn();
            return;
        }
        // 微信、支付宝：预下单后拉起支付
        if(TYPE_WECHAT.equals(type)) {
            new PaymentManager(activity, payType).requestWxPayOrder(params);
            return;
        }
        if(TYPE_ALIPAY.equals(type)) {
            new PaymentManager(activity, payType).requestAliPayOrder(params);
            return;
        }

        //  表示本地鲜币兑换
        if(TYPE_XCZ.equals(type)) {
            // A type string matching none of the four constants does nothing beyond saving params.
            submitTipping(params);
        }
    }

    @Override
    public void onConsumed(boolean success) {
        // The code depends on payType alone, not on success: 2 posts 99, 4 posts 98, 3 posts 97,
        // anything else posts 100.
        if(payType==2) {
            EventBus.getDefault().post(new EventModel(99, null));
        } else if(payType==4) {
            EventBus.getDefault().post(new EventModel(98, null));
        } else if(payType==3) {
            EventBus.getDefault().post(new EventModel(97, null));
        } else {
            EventBus.getDefault().post(new EventModel(100, null));
        }
    }

    @Override
    public void error() {

    }

    /**
     * 本地鲜币兑换
     */
    private void submitTipping(Map<String, Object> params) {
        // On success this posts 100 and refreshes the current user; on failure it posts 101 and
        // toasts the exception message.
        CloudApi.callFunction(getPayType(), params, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException lcException) {
                LogUtils.e("pay--"+lcException);
                if(lcException==null) {
                    EventBus.getDefault().post(new EventModel(100, null));
                    CloudApi.refreshUser(LCUser.getCurrentUser(), null);
                } else {
                    EventBus.getDefault().post(new EventModel(101, null));
                    ToastUtils.showMessage(lcException.getMessage());
                }
            }
        });
    }


    private void dispatchPayRequest(Map<String, Object> params) {
        if(payType==2) {
            // Values are cast straight from the map, so each payType needs its keys with these
            // types: 2 an Integer "coins"; 1 an Integer "money" with String "postId" and "userId";
            // 3 and 4 String "productId" and "bookId". A payType outside 1 to 4 makes no call.
            int money = (Integer) params.get("coins");
            payManager.payRecharge(money);
        } else if(payType==1) {
            int money = (Integer)params.get("money");
            String commentId = (String)params.get("postId");
            String  toUserId = (String) params.get("userId");
            payManager.payTipping(money, commentId, toUserId);
        } else if(payType==4) {
            String coins = (String) params.get("productId");
            String bookId = (String) params.get("bookId");
            payManager.payForBook(coins,bookId);
        } else if(payType==3) {
            String coins = (String) params.get("productId");
            String bookId = (String) params.get("bookId");
            payManager.payForBookAll(coins,bookId);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in results are parsed here with AccountAuthManager; every other request code is
        // passed on to HuaweiPay.
        if (requestCode == HuaweiSignIn.REQUEST_SIGN_IN) {
            // 从intent获取授权的帐号信息
            Task<AuthAccount> authAccountTask = AccountAuthManager.parseAuthResultFromIntent(data);
            if (authAccountTask.isSuccessful()) {
                AuthAccount authAccount = authAccountTask.getResult();
                LogUtils.info(TAG, "serverAuthCode:" + authAccount.getAuthorizationCode());
                // Payment starts only after a successful sign-in; a failed sign-in is only logged
                // and posts no event.
                dispatchPayRequest(params);
            } else {
                LogUtils.d(TAG, "sign in failed:" + ((ApiException) authAccountTask.getException()).getStatusCode());
            }
        } else {
            if(payManager!=null) {
                payManager.onActivityResult(requestCode,resultCode,data);
            }
        }
    }


    public void requestHuaweiSignIn() {
        // Uses HuaweiSignIn's request code so onActivityResult above recognizes the returning
        // result.
        payManager.startSignIn(HuaweiSignIn.REQUEST_SIGN_IN);
    }


    @Override
    public void dispose() {
        if(payManager!=null) {
            payManager.release();
        }
    }
}
