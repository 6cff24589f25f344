/*
 * Runs HUAWEI in-app purchases for membership, coin recharge, tipping, single books, book
 * collections and auto-renewing subscriptions. Each public pay method stores its payType and item
 * fields, then starts checkEnvAndPay; payVip first goes through account sign-in and resumes from
 * onActivityResult. After the environment check, requestPay opens checkout with a JSON developer
 * payload. onActivityResult then sends the purchase data to verifyByToken, which calls a cloud
 * function and, on success, consumeProduct reports to the listener. The item fields must stay
 * unchanged until that result arrives, and the host activity must forward its results to
 * onActivityResult.
 */
package com.daltetec.com.xichuangzhu.vip.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.IapClient;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.subscribe.HuaweiSubscribeManager;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;

public class HuaweiPay {

    private Activity activity;
    public static final String TAG = "HuaweiPay";
    private PayListener listener;
    private HuaweiSubscribeManager subscribeHelper;
    /**
     * Stored by payRecharge, payTipping and payVip; payForBook and payForBookAll pass their own
     * productId argument straight through and leave this field as it was.
     */
    private String productId;
    private String bookId;
    private String bookCollectionId;
    /**
     * Sent to the server only when payType is 0, both in the payload params and in the verify
     * call.
     */
    private int months;
    /**
     * 0 membership, 1 recharge, 2 tipping, 3 book, 4 book collection, 5 auto-renewing subscription
     * (set only by payVip); it selects the extra fields and the cloud function used for
     * verification.
     */
    private int payType;


    /**
     * consumeProduct always passes false to onConsumed.
     */
    public interface PayListener {

        void onConsumed(boolean isProduct);

        void error();
    }

    public HuaweiPay(Activity activity){
        this.activity = activity;
        // This one dialog is shown and dismissed across the async steps of a purchase and is also
        // handed to HuaweiSubscribeManager.
        loadingDialog = new LoadingDialog(activity);
    }

    /**
     * Results for these codes come back through the host activity; onActivityResult branches on
     * PAY_MEMBERSHIP_REQUEST_CODE, SUBSCRIBE_REQUEST_CODE and VIP_REQUEST_CODE.
     */
    public static final int RESOLUTION_REQUEST_CODE = 5555;
    public static final int PAY_MEMBERSHIP_REQUEST_CODE = 6666;
    public static final int SUBSCRIBE_REQUEST_CODE = 7777;
    public static final int RESERVED_REQUEST_CODE = 8888;
    public static final int VIP_REQUEST_CODE = 88881;

    /**
     * The loading dialog stays up on success because requestPay continues the flow; it is
     * dismissed only on failure here. Unlike handleError, an IapApiException with a status other
     * than 60050 or 60054 produces no message.
     */
    private void checkEnvAndPay(String productId, boolean isSubscribe) {
        loadingDialog.show();
        Iap.getIapClient(activity).isEnvReady().addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
                                      @Override
                                      public void onSuccess(IsEnvReadyResult result) {
                                          LogUtils.d(TAG, "checkIsEnvReady onSuccess:" + result.getCarrierId());
                                          requestPay(productId, isSubscribe);
                                      }
                                  }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        loadingDialog.dismiss();
                        LogUtils.d(TAG, "checkIsEnvReady onFailure");
                        if (e instanceof IapApiException) {
                            IapApiException apiException = (IapApiException) e;
                            Status status = apiException.getStatus();
                            if (status.getStatusCode() == 60050) {
                                // With no resolution available, 60050 ends silently after the
                                // dialog is dismissed.
                                if (status.hasResolution()) {
                                    try {
                                        status.startResolutionForResult(activity, RESOLUTION_REQUEST_CODE);
                                    } catch (IntentSender.SendIntentException exp) {
                                    }
                                }
                            } else if (status.getStatusCode() == 60054) {
                                // The current region does not support HUAWEI IAP.
                                ToastUtils.showToast("该地区暂不支持");
                            }
                        } else {
                            ToastUtils.showToast("参数错误");
                        }
                    }
                }
        );
    }

    /**
     * Runs only after the server has accepted the token; consuming is what lets a consumable
     * product be bought again. On failure the purchase stays owned, so
     * HuaweiPayConsumer.queryOwnedPurchases can pick it up later.
     */
    private void consumeProduct(String purchaseToken) {
        loadingDialog.show();
        ConsumeOwnedPurchaseReq req = new ConsumeOwnedPurchaseReq();
        req.setPurchaseToken(purchaseToken);
        Iap.getIapClient(activity).consumeOwnedPurchase(req).addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                LogUtils.d(TAG, "consumeProduct====" + result);
                loadingDialog.dismiss();
                if (listener != null) {
                    listener.onConsumed(false);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Obtain the result information carried in the exception.
                loadingDialog.dismiss();
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    ToastUtils.showToast("支付错误：" + apiException.getStatusCode());
                } else {
                    ToastUtils.showToast("支付错误");
                }
            }
        });
    }

    /**
     * Maps payType 0–4 to a cloud function name; any other value, including 5, gives an empty
     * string. Example: payType 3 returns "verifyHuaweiPurchaseTokenForBuyBook". The name is used
     * by verifyByToken and is also written into the payload as "method", which HuaweiPayConsumer
     * reads back.
     */
    public static String getVerifyMethodName(int payType) {
        String method = "";
        if (payType == 0) {
            method = "verifyHuaweiPurchaseTokenForMembershipV2";
        } else if (payType == 1) {
            method = "verifyHuaweiPurchaseTokenForRecharge";
        } else if (payType == 2) {
            method = "verifyHuaweiPurchaseTokenForTipping";
        } else if (payType == 3) {
            method = "verifyHuaweiPurchaseTokenForBuyBook";
        } else if (payType == 4) {
            method = "verifyHuaweiPurchaseTokenForBuyBookCollection";
        }
        return method;
    }


    private void queryProductInfo(String productId) {
        List<String> productIdList = new ArrayList<>();
        productIdList.add(productId);
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(IapClient.PriceType.IN_APP_CONSUMABLE);
        req.setProductIds(productIdList);
        Iap.getIapClient(activity).obtainProductInfo(req).addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                List<ProductInfo> list = result.getProductInfoList();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    int returnCode = apiException.getStatusCode();
                }
            }
        });
    }

    /**
     * Created in the constructor, so it is never null in the methods below.
     */
    private LoadingDialog loadingDialog;

    /**
     * Reached only from onActivityResult after sign-in, when payVip set payType 0.
     */
    private void payMembership(String productId) {
        LogUtils.f(TAG, " payMemberShip: begin:" + productId + "," + months);
        checkEnvAndPay(productId, false);
    }

    private void paySubscribe(String productId) {
        // Captures the listener as it is now, so setListener must be called before this for the
        // subscribe manager to report to it.
        subscribeHelper = new HuaweiSubscribeManager(this.listener, activity, productId, loadingDialog);
        LogUtils.f(TAG, " paySubscribe: begin:" + productId);
        checkEnvAndPay(productId, true);
    }

    /**
     * The developer payload travels with the order, so an unconsumed purchase can later be
     * verified from its own data. A consumable membership payload looks like
     * {"userId":"…","params":{"months":3,"method":"verifyHuaweiPurchaseTokenForMembershipV2"},"isSubscription":false}.
     */
    private void requestPay(String productId, boolean isSubscribe) {
        LogUtils.d(TAG, "requestPay");
        PurchaseIntentReq req = new PurchaseIntentReq();
        req.setProductId(productId);
        req.setPriceType(isSubscribe ? IapClient.PriceType.IN_APP_SUBSCRIPTION : IapClient.PriceType.IN_APP_CONSUMABLE);
        JSONObject object = new JSONObject();
        try {
            object.put("userId", LCUser.getCurrentUser().getObjectId());
            // Subscriptions carry no params object; only consumable orders need it for later
            // verification.
            if (!isSubscribe) {
                object.put("params", buildPayParams());
            }
            object.put("isSubscription", isSubscribe);
            req.setDeveloperPayload(object.toString());
            LogUtils.d(TAG, "params:" + object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Iap.getIapClient(activity).createPurchaseIntent(req).addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                Status status = result.getStatus();
                LogUtils.d(TAG, "requestPay onSuccess:" + status);
                // A successful intent carries a resolution that launches the checkout screen. The
                // request code decides which branch of onActivityResult handles the result, and
                // the dialog stays shown until then.
                if (status.hasResolution()) {
                    try {
                        status.startResolutionForResult(activity, isSubscribe ? SUBSCRIBE_REQUEST_CODE : PAY_MEMBERSHIP_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException exp) {
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Obtain the result information carried in the exception.
                loadingDialog.dismiss();
                LogUtils.d(TAG, "requestPay onFailure" + e);
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    ToastUtils.showToast("支付错误：" + apiException.getStatusCode());
                } else {
                    ToastUtils.showToast("支付错误");
                }
            }
        });
    }

    /**
     * Uses the same keys as the map in verifyByToken, plus "method", so verification from the
     * payload sends the same arguments as direct verification.
     */
    private JSONObject buildPayParams() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (payType == 0) {//会员
                jsonObject.put("months", months);
            } else if (payType == 1) {
                jsonObject.put("app", "xcz");
            } else if (payType == 2) {
                jsonObject.put("targetPostId", targetPostId);
                jsonObject.put("targetUserId", targetUserId);
            } else if (payType == 3) {
                jsonObject.put("bookId", bookId);
            } else if (payType == 4) {
                jsonObject.put("bookCollectionId", bookCollectionId);
            }
            String method = HuaweiPay.getVerifyMethodName(payType);
            jsonObject.put("method", method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private String targetPostId;
    private String targetUserId;

    /**
     * Called with the purchase data from a successful checkout. It sends the token, product id and
     * the payType-specific fields to the cloud function named by getVerifyMethodName(payType). It
     * consumes only after that call succeeds; a server error dismisses the dialog and shows its
     * message.
     */
    private void verifyByToken(String inAppPurchaseData) {
        LogUtils.d(TAG, "verifyByToken===inAppPurchaseData：" + inAppPurchaseData);
        loadingDialog.show();
        try {
            // Parsing the purchase data JSON can throw JSONException, which is handled at the end
            // of this method.
            InAppPurchaseData data = new InAppPurchaseData(inAppPurchaseData);
            String purchaseToken = data.getPurchaseToken();
            Map map = new HashMap();
            map.put("purchaseToken", data.getPurchaseToken());
            map.put("productId", data.getProductId());
            if (payType == 0) {//会员
                map.put("months", months);
            } else if (payType == 1) {
                map.put("app", "xcz");
            } else if (payType == 2) {
                map.put("targetPostId", targetPostId);
                map.put("targetUserId", targetUserId);
            } else if (payType == 3) {
                map.put("bookId", bookId);
            } else if (payType == 4) {
                map.put("bookCollectionId", bookCollectionId);
            }
            CloudApi.callFunction(getVerifyMethodName(payType), map, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, LCException e) {
                    LogUtils.d(TAG, "verifyByToken===" + o);
                    if (e == null) {
                        // purchaseToken is read before the async call so the callback can use it.
                        consumeProduct(purchaseToken);
                    } else {
                        LogUtils.e("e:" + e);
                        loadingDialog.dismiss();
                        ToastUtils.showToast(e.getMessage());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            loadingDialog.dismiss();
            ToastUtils.showToast("验证失败");
        }
    }

    /**
     * 微字节账户
     *
     * @param total
     */
    public void payRecharge(int total) {
        LogUtils.f(TAG, "payRecharge: begin:" + total);
        // Example: total 6 gives COINS_PRODUCT_PREFIX + "6"; the number becomes part of the store
        // product id.
        productId = COINS_PRODUCT_PREFIX + total;
        payType = 1;
        checkEnvAndPay(productId, false);
    }

    public void payTipping(int total, String targetPostId, String targetUserId) {
        LogUtils.f(TAG, "payTipping: begin:" + total);
        // The target ids are kept in fields because they are only sent later, in the payload and
        // in verifyByToken.
        productId = TIPPING_PRODUCT_PREFIX + total;
        this.targetPostId = targetPostId;
        this.targetUserId = targetUserId;
        payType = 2;
        checkEnvAndPay(productId, false);
    }

    public void payForBook(String productId, String bookId) {
        LogUtils.f(TAG, " payForBook: begin:" + productId);
        payType = 3;
        // The bookId must stay set until verification, because verifyByToken reads it from the
        // field.
        this.bookId = bookId;
        checkEnvAndPay(productId, false);
    }

    public void payForBookAll(String productId, String bookCollectionId) {
        LogUtils.f(TAG, " payForBookAll: begin:" + productId);
        payType = 4;
        this.bookCollectionId = bookCollectionId;
        checkEnvAndPay(productId, false);
    }

    /**
     * 充电会员
     */
    public void payVip(String productId, int months, int autoSubscribe) {
        // Does not pay right away: it stores the order, opens sign-in, and onActivityResult with
        // VIP_REQUEST_CODE picks the path. autoSubscribe 0 leads to payMembership and 1 to
        // paySubscribe. Any other value leaves payType as the previous call set it.
        LogUtils.f(TAG, " payVip: begin:" + productId + "," + months + "," + autoSubscribe);

        if (autoSubscribe == 0) {
            payType = 0;
        } else if (autoSubscribe == 1) {
            payType = 5;
        }
        this.productId = productId;
        this.months = months;
        startSignIn(VIP_REQUEST_CODE);
    }

    /**
     * Only this object's reference is cleared; a HuaweiSubscribeManager already built keeps the
     * listener it was given.
     */
    public void release() {
        this.listener = null;
    }

    public static final String TEST_PRODUCT_ID = "test_0.01";

    /**
     * Store product ids are these prefixes followed by an amount; payRecharge and payTipping build
     * theirs from COINS_PRODUCT_PREFIX and TIPPING_PRODUCT_PREFIX.
     */
    public static final String GAP_PRODUCT_PREFIX = "com.hustlzp.xcz.gap.";
    public static final String COINS_PRODUCT_PREFIX = "com.hustlzp.xcz.coins.";
    public static final String TIPPING_PRODUCT_PREFIX = "com.hustlzp.xcz.tipping.";
    public static final String BOOK_PRODUCT_PREFIX = "com.hustlzp.xcz.book.";
    public static final String BOOK_COLLECTION_PRODUCT_PREFIX = "com.hustlzp.xcz.bookCollection.";

    /**
     * Reports a failed IAP task: 60050 (HUAWEI ID not signed in) starts the sign-in resolution when
     * there is one; other IAP codes and other errors are shown as a toast.
     */
    public static void handleError(Activity activity, Exception e) {
        if (e instanceof IapApiException) {
            IapApiException apiException = (IapApiException) e;
            Status status = apiException.getStatus();
            // A 60050 status without a resolution falls through to the last branch and is shown as
            // a code toast, for example "支付错误：60050".
            if (status.getStatusCode() == 60050 && status.hasResolution()) {
                try {
                    status.startResolutionForResult(activity, RESOLUTION_REQUEST_CODE);
                } catch (IntentSender.SendIntentException exp) {
                }
            } else if (status.getStatusCode() == 60054) {
                ToastUtils.showToast("该地区暂不支持");
            } else {
                ToastUtils.showToast("支付错误：" + apiException.getStatusCode());
            }
        } else {
            ToastUtils.showToast("支付错误");
        }
    }

    /**
     * Call this before paySubscribe, since the subscribe manager receives the listener when it is
     * built.
     */
    public void setListener(PayListener listener) {
        this.listener = listener;
    }

    /**
     * All consumable orders, not only membership, come back under PAY_MEMBERSHIP_REQUEST_CODE,
     * because requestPay uses it whenever isSubscribe is false.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult:" + requestCode);
        if (requestCode == PAY_MEMBERSHIP_REQUEST_CODE) {
            if (data == null) {
                LogUtils.d(TAG, "data is null");
                return;
            }
            PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
            LogUtils.f(TAG, "onActivityResult:" + purchaseResultInfo.getReturnCode());
            switch (purchaseResultInfo.getReturnCode()) {
                case 0:
                    // Pay success and process purchaseResultInfo
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppSignature = purchaseResultInfo.getInAppDataSignature();
                    // The signature read above is not passed on; verification relies on the cloud
                    // function.
                    verifyByToken(inAppPurchaseData);
                    break;
                // Case -1 has no break and falls through into 60051, so both run the recovery
                // query. That HuaweiPayConsumer has no listener, so its outcome is not reported to
                // this class.
                case -1:
                    // Payment failed.
                case 60051:
                    // The user has purchased the product and fail to finish consumption.
                    // Query order information and process the unfinished order.
                    new HuaweiPayConsumer(activity).queryOwnedPurchases();
                    break;
                case 60000:
                    // User cancels payment
                    ToastUtils.showToast("支付取消");
                    loadingDialog.dismiss();
                    break;
                default:
                    ToastUtils.showToast("参数错误：" + purchaseResultInfo.getReturnCode());
                    loadingDialog.dismiss();
                    // Handle other exceptions

                    break;
            }


        } else if (requestCode == SUBSCRIBE_REQUEST_CODE) {
            if (subscribeHelper != null) {
                subscribeHelper.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == VIP_REQUEST_CODE) {
            // The sign-in result itself (resultCode, data) is not examined; the stored payType
            // alone decides how to continue.
            if (payType == 0) {
                payMembership(productId);
            } else if (payType == 5) {
                //续费
                paySubscribe(productId);
            }
        }

    }

    /**
     * Uses default account parameters; the result returns to the host activity with the given
     * request code, and VIP_REQUEST_CODE continues the payment.
     */
    public void startSignIn(int requestCode) {
        LogUtils.f(TAG, "signInNewWay");
        // 1. 指定需要的参数
        AccountAuthParams authParams = new AccountAuthParamsHelper().createParams();
        // 2. 构造登录服务
        AccountAuthService authService = AccountAuthManager.getService(activity, authParams);
        // 3. 发送登录请求 ( the requestCode is a custom constant. )
        Intent intent = authService.getSignInIntent();
        activity.startActivityForResult(intent, requestCode);
    }
}
