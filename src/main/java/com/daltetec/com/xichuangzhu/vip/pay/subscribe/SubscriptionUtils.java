/*
 * Provides static helpers around Huawei IAP subscriptions and keeps no state between calls.
 * `parsePurchaseResult` turns an activity result Intent into a return code, and reports 0 only for
 * a verified, valid subscription. `startSubscribeActivity` and `startManageActivity` open the IAP
 * subscribe page for one product or the subscription management page.
 * `queryAndUploadSubscriptions` sends the owned subscriptions to a cloud function, then refreshes
 * the logged-in user.
 */
package com.daltetec.com.xichuangzhu.vip.pay.subscribe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SubscriptionUtils {
    private static final String TAG = "SubscriptionUtils";

    /**
     * Returns 0 only when IAP reports code 0, the signature verifies, and the parsed data passes
     * isSubValid. Code 0 with a failed check, and a null PurchaseResultInfo, both give -1. Other
     * codes are returned unchanged; for example, 60051 shows the "already owned" toast and returns
     * 60051.
     */
    public static int parsePurchaseResult(Activity activity,Intent data){
        int returnCode = -1;
        // 从data中解析支付结果信息
        PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
        if (purchaseResultInfo != null) {
            returnCode = purchaseResultInfo.getReturnCode();
            String errString = purchaseResultInfo.getErrMsg();
            switch (returnCode) {
                case 0: // 支付成功
                    // Resets the code to -1 so that a success code only becomes 0 after both
                    // checks pass.
                    returnCode = -1;
                    // 对支付结果中的data和signature进行验签
                    boolean success = SignatureVerifier.verify(purchaseResultInfo.getInAppPurchaseData(),
                            purchaseResultInfo.getInAppDataSignature(), SignatureVerifier.getPublicKey(),
                            purchaseResultInfo.getSignatureAlgorithm());
                    // Verification uses the data, signature, public key and algorithm carried in
                    // the result. On failure the method only logs, and -1 is kept.
                    if (success) {
                        try {
                            InAppPurchaseData inAppPurchaseData = new InAppPurchaseData(
                                    purchaseResultInfo.getInAppPurchaseData());
                            if(inAppPurchaseData.isSubValid()){
                                returnCode =  0;
                            }
                        } catch (JSONException e) {
                            Log.e(TAG, "parse InAppPurchaseData JSONException", e);
                        }
                    } else {
                        Log.e(TAG, "check the data signature fail");
                    }
                    break;
                case 60051:
                    Log.w(TAG, "you have owned this product");
                    ToastUtils.showMessage("你已拥有该商品");
                    break;
                default:
                    Log.e(TAG, "returnCode: " + returnCode + " , errMsg: " + errString);
            }
        } else {
            Log.e(TAG, "PurchaseResultInfo is null");
        }
        return returnCode;
    }

    /**
     * 启动订阅页面
     * */
    public static void startSubscribeActivity(Activity activity,String productId) {
        // Builds a subscribe-page request (type 3) for one product id. On success, the returned
        // result starts the IAP page from the given activity. Failures are only logged, so the
        // caller gets no signal.
        StartIapActivityReq req = new StartIapActivityReq();
        req.setSubscribeProductId(productId); // 订阅商品ID
        req.setType(3); // 订阅界面类型
        Iap.getIapClient(activity).startIapActivity(req).addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {

            @Override
            public void onSuccess(StartIapActivityResult startIapActivityResult) {
                Log.i("startIapActivity", "onSuccess");
                if (startIapActivityResult != null) {
                    startIapActivityResult.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    /**
     * 启动订阅管理页面
     * */
    public static void startManageActivity(Activity activity) {
        // Builds a management-page request (type 2) with no product id. Success and failure are
        // handled as in startSubscribeActivity.
        StartIapActivityReq req = new StartIapActivityReq();
        req.setType(2);// 订阅管理界面类型
        Iap.getIapClient(activity).startIapActivity(req).addOnSuccessListener(new OnSuccessListener<StartIapActivityResult>() {

            @Override
            public void onSuccess(StartIapActivityResult startIapActivityResult) {
                Log.i("startIapActivity", "onSuccess");
                if (startIapActivityResult != null) {
                    startIapActivityResult.startActivity(activity);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception e) {
                Log.e("startIapActivity", "onFailure");
            }
        });
    }

    /**
     * 查询所有订阅数据并上传至云端
     * */
    public static void queryAndUploadSubscriptions(Context context) {
        Log.i(TAG, "queryAndUploadSubscriptions-");
        // Without a logged-in user nothing is queried, because the callback ends by refreshing the
        // current user.
        if(LCUser.getCurrentUser()==null){
            return;
        }
        OwnedPurchasesReq ownedPurchasesReq = new OwnedPurchasesReq();
        ownedPurchasesReq.setPriceType(2);
        Iap.getIapClient(context).obtainOwnedPurchases(ownedPurchasesReq).addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                Log.i(TAG, "obtainOwnedPurchases, success");
                if(result==null){
                    Log.i(TAG, "result null");
                    return;
                }
                List<String> data=result.getInAppPurchaseDataList();
                // A null or empty purchase list uploads nothing and skips the user refresh.
                if(data==null||data.isEmpty()){
                    Log.i(TAG, "inAppPurchaseDataList null");
                    return;
                }
                Map<String,Object> params=new HashMap<>();
                // The raw purchase data strings go to the cloud function unchanged. No signature
                // check or isSubValid filtering happens on the device first.
                params.put("inAppPurchaseDataList",data);
                CloudApi.callFunction("verifyHuaweiSubscriptionPurchaseTokenForMembershipV2", params, new FunctionCallback() {

                    @Override
                    public void done(Object result, LCException e) {
                        Log.i(TAG, result + "==" + e);
                        // The user is refreshed whether or not the cloud call failed, so locally
                        // cached membership fields pick up any server-side change.
                        LCUser.getCurrentUser().refreshInBackground();
                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 接口调用失败
                Log.e(TAG, "obtainOwnedPurchases, fail");
            }
        });
    }


}
