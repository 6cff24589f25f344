/*
 * Recovers consumable purchases that were paid but not consumed. queryOwnedPurchases lists owned
 * consumables and passes each one that is purchased and unconsumed to verifyByToken. That method
 * rebuilds the cloud function call from the developer payload written by HuaweiPay.requestPay.
 * consumePurchase then consumes the token, refreshes the signed-in user and calls onSuccess.
 * Failures at each step go to onFailure. The static retryCount is shared by all instances and
 * purchases.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;
import cn.leancloud.json.JSON;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.support.api.client.Status;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public class HuaweiPayConsumer {
    private Activity activity;
    private final static String TAG = "HuaweiPayConsumer";

    public HuaweiPayConsumer(Activity activity) {
        this.activity = activity;
    }

    /**
     * succeed is only logged. After consumption, onSuccess fires once the user refresh completes,
     * whether the refresh failed or not; with no signed-in user no callback fires at all.
     */
    private void consumePurchase(String purchaseToken, final boolean succeed) {

        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Iap.getIapClient(activity).consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Consume success
                Log.e(TAG, "consumeProduct===" + succeed + "===" + result);
                if (LCUser.getCurrentUser() != null) {
                    CloudApi.refreshUser(LCUser.getCurrentUser(), new RefreshCallback() {
                        @Override
                        public void done(LCObject lcObject, LCException e) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Consume failure.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }


    /**
     * Returns with no callback when nobody is signed in; otherwise each qualifying purchase starts
     * its own verification, so the listener can fire once per purchase.
     */
    public void queryOwnedPurchases() {
        Log.i(TAG, "doOwnedPurchasesReq 补货:");
        if (LCUser.getCurrentUser() == null) return;
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        // priceType: 0：consumable; 1：non-consumable; 2：auto-renewable subscription
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        Iap.getIapClient(activity).obtainOwnedPurchases(req).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                Log.i(TAG, "result:" + result);
                // A null or empty list is reported as onFailure, the same as a query error.
                if (result != null && result.getInAppPurchaseDataList() != null && result.getInAppPurchaseDataList().size() > 0) {
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String inAppPurchaseData = result.getInAppPurchaseDataList().get(i);
                        // The signature list is indexed in step with the purchase data list.
                        String inAppSignature = result.getInAppSignature().get(i);
                        LogUtils.f(TAG, "has inAppPurchaseData:" + inAppPurchaseData);
                        try {
                            InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseData);
                            int purchaseState = data.getPurchaseState();
                            int consumptionState = data.getConsumptionState();
                            // only purchases in state 0 that are not yet consumed (0)
                            if (purchaseState == 0 && consumptionState == 0) {
                                verifyByToken(inAppPurchaseData, true);
                            }
                        } catch (JSONException e) {
                            if (listener != null) {
                                listener.onFailure();
                            }
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Check the result information in the exception object.
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    int returnCode = apiException.getStatusCode();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });

    }
    /**
     * Package-private and set by setListener; every callback checks it for null, because the
     * recovery in HuaweiPay runs without one.
     */
    ConsumerListener listener;
    /**
     * Counts verification callbacks since the last consume, across all instances and purchases.
     */
    public static int retryCount = 0;

    /**
     * The payload must contain a "params" object; otherwise getJSONObject throws JSONException and
     * onFailure is called. The productId and token from the purchase are added to the params. When
     * no "method" is present, the membership verify function is used.
     */
    private void verifyByToken(String inAppPurchaseData, boolean succeeded) {
        LogUtils.d(TAG, "verifyByToken===inAppPurchaseData：" + inAppPurchaseData);
        try {
            InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseData);
            String purchaseToken = data.getPurchaseToken();
            String developerPayload = data.getDeveloperPayload();
            JSONObject object = new JSONObject(developerPayload);
            Map params = JSON.parseObject(object.getJSONObject("params").toString());
            params.put("purchaseToken", data.getPurchaseToken());
            params.put("productId", data.getProductId());
            LogUtils.f(TAG, "map:" + new JSONObject(params).toString());
            String method = new JSONObject(params).optString("method");
            if (TextUtils.isEmpty(method)) {
                method = "verifyHuaweiPurchaseTokenForMembership";
            }
            CloudApi.callFunction(method, params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, LCException e) {
                    Log.e(TAG, "verifyByToken===" + o);
                    retryCount += 1;
                    // Example: a first call that fails sets the count to 1 and reports onFailure.
                    // The next callback from any purchase reaches 2, consumes whatever the server
                    // said, and resets the count to 0. A first call that succeeds consumes and
                    // resets at 1.
                    if (retryCount >= 2) {// from the second attempt on, consume regardless of the result
                        consumePurchase(purchaseToken, succeeded);
                        retryCount = 0;
                        return;
                    }
                    if (e == null) {
                        consumePurchase(purchaseToken, succeeded);
                        retryCount = 0;
                    } else {
                        LogUtils.e("e:" + e);
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure();
            }
        }
    }

    public void setListener(ConsumerListener listener) {
        this.listener = listener;
    }

    public interface ConsumerListener {
        void onSuccess();

        void onFailure();
    }
}
