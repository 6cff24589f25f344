/*
 * Carries a Huawei in-app subscription purchase from the end of checkout to server-side
 * confirmation. onActivityResult reads the checkout result, and on success it queries the owned
 * subscriptions. It then checks the signature of each entry whose product id matches the one given
 * to the constructor, and sends that entry's purchase token to a cloud function. The shared
 * LoadingDialog is dismissed on the error branches and after the cloud call. The listener then
 * hears whether that call succeeded. getProductId separately maps a month count and premium flag
 * to one of the product id constants.
 */
package com.daltetec.com.xichuangzhu.vip.pay.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.HuaweiPay;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public class HuaweiSubscribeManager {

    public static final String SUB_1M ="com.hustlzp.xcz.1m.sub";//vipProductId
    public static final String SUB_3M ="com.hustlzp.xcz.3m.sub";
    public static final String SUB_6M ="com.hustlzp.xcz.6m.sub";
    public static final String SUB_1Y ="com.hustlzp.xcz.1y.sub";

    public static final String PREMIUM_SUB_1M ="com.hustlzp.xcz.premium.1m.sub";//premiumProductId
    public static final String PREMIUM_SUB_3M ="com.hustlzp.xcz.premium.3m.sub";
    public static final String PREMIUM_SUB_6M ="com.hustlzp.xcz.premium.6m.sub";
    public static final String PREMIUM_SUB_1Y ="com.hustlzp.xcz.premium.1y.sub";
    private static final String TAG = "HuaweiSubscribe";

    /**
     * Told the outcome of server verification through onConsumed; it may be null, in which case
     * the result is only logged.
     */
    private HuaweiPay.PayListener listener;
    private Activity activity;
    /**
     * Shown by the caller during checkout and dismissed here on the failure branches and after the
     * cloud call returns.
     */
    private LoadingDialog progressDialog;
    /**
     * The product id that owned purchases are matched against with equals, so it must not be null.
     */
    private String productId;

    public HuaweiSubscribeManager(HuaweiPay.PayListener listener, Activity activity, String productId, LoadingDialog progressDialog) {
        this.listener = listener;
        this.activity = activity;
        this.productId = productId;
        this.progressDialog = progressDialog;
    }

    /**
     * Each data string is parsed as InAppPurchaseData, and entries for other products are skipped.
     * A matching entry goes to the server only if its signature verifies and isSubValid is true.
     */
    private void verifyPurchases(OwnedPurchasesResult ownedPurchasesResult) {
        if (ownedPurchasesResult == null) {
            Log.e(TAG, "OwnedPurchasesResult is null");
            progressDialog.dismiss();
            return ;
        }
        List<String> inAppPurchaseDataList = ownedPurchasesResult.getInAppPurchaseDataList();
        for ( String str : inAppPurchaseDataList ) {
            try {
                InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(str);
                if (productId.equals(inAppPurchaseData.getProductId())
                        ) {
                    // The signature list runs parallel to the data list, so the data string's
                    // position picks its signature; indexOf returns the first equal string.
                    int idx = inAppPurchaseDataList.indexOf(str);
                    boolean success = SignatureVerifier.verify(str, ownedPurchasesResult.getInAppSignature().get(idx), SignatureVerifier.getPublicKey(), ownedPurchasesResult.getSignatureAlgorithm());
                    if (success && inAppPurchaseData.isSubValid())
                        verifySubscriptionToken(inAppPurchaseData.getPurchaseToken(),inAppPurchaseData.getSubscriptionId());
                    else {
                        Log.e(TAG, "check the data signature fail");
                        progressDialog.dismiss();
                    }
                }
            } catch (JSONException e) {
                // A malformed entry dismisses the dialog, but the loop still goes on to the later
                // entries.
                Log.e(TAG, "parse InAppPurchaseData JSONException", e);
                progressDialog.dismiss();
            }
        }
    }

    /**
     * checkout results
     *
     * @param reqCode request code
     * @param data intent
     */
    public void onActivityResult(int reqCode, int resultCode,Intent data) {
        // Any result code other than RESULT_OK is treated as a cancellation, whatever the intent
        // holds.
        if(resultCode == Activity.RESULT_OK) {
            //parse purchase result
            int returnCode = SubscriptionUtils.parsePurchaseResult(activity, data);
            Log.i(TAG, "obtainOwnedPurchases, purchaseResult："+returnCode);
            // Zero means checkout succeeded, so owned subscriptions are fetched from the first
            // page (null continuation token) to verify the new purchase.
            if (returnCode == 0) {
                ToastUtils.showToast("支付成功");
                queryOwnedPurchases(null);
            } else if  (60000 == returnCode){
                ToastUtils.showToast("支付取消");
                progressDialog.dismiss();
            } else {
                ToastUtils.showToast("支付失败");
                progressDialog.dismiss();
            }
        } else {
            Log.i(TAG, "cancel subscribe");
            ToastUtils.showToast("支付取消");
            progressDialog.dismiss();
        }
    }

    /**
     * Returns an empty string for any month other than 1, 3, 6 or 12; for example, getProductId(3,
     * true) returns PREMIUM_SUB_3M and getProductId(2, false) returns "".
     */
    public static String getProductId(int month, boolean isPremium){
        String productId ="";
        if (!isPremium) {
            if (month == 1) {
                productId = SUB_1M;
            } else if (month == 3) {
                productId = SUB_3M;
            } else if (month == 6) {
                productId = SUB_6M;
            } else if (month == 12) {
                productId = SUB_1Y;
            }
        } else {
            if (month == 1) {
                productId = PREMIUM_SUB_1M;
            } else if (month == 3) {
                productId = PREMIUM_SUB_3M;
            } else if (month == 6) {
                productId = PREMIUM_SUB_6M;
            } else if (month == 12) {
                productId = PREMIUM_SUB_1Y;
            }
        }
        return productId;
    }

    private void queryOwnedPurchases(String continuationToken) {
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(2);
        ownedPurchasesReq.setContinuationToken(continuationToken);
        // Query owned subscriptions (price type 2) and verify them on the server.
        Iap.getIapClient(activity).obtainOwnedPurchases(ownedPurchasesReq).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                Log.i(TAG, "obtainOwnedPurchases, success");
                //verify signature
                verifyPurchases(result);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "obtainOwnedPurchases, fail");
                // HuaweiPay.handleError deals with the exception before the dialog is closed.
                HuaweiPay.handleError(activity, e);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The productId parameter receives the purchase's subscription id, not the field of the same
     * name, and is sent under the key subscriptionId.
     */
    private void verifySubscriptionToken(String purchaseToken,String productId) {
        Map<String, Object> params = new HashMap<>();
        params.put("purchaseToken", purchaseToken);
        params.put("subscriptionId", productId);
        Log.e(TAG,"parm"+ params.keySet());
        String functionName = "verifyHuaweiSubscriptionPurchaseTokenForMembershipV2";
        Log.e(TAG,"url:"+functionName);
        // The callback runs asynchronously once the cloud function returns, so the dialog stays up
        // until then.
        CloudApi.callFunction( functionName, params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                LogUtils.debug(TAG,"verifyByToken==="+o+"=="+ e);
                progressDialog.dismiss();
                if (listener!=null) {
                    // Reports true only when the cloud function returned without an LCException;
                    // the returned object is logged but not inspected.
                    listener.onConsumed(e == null);
                }

            }
        });
    }

}
