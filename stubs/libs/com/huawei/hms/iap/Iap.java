// Stand-in for Huawei HMS IAP (not served here): answers not paid. The user owns no purchase, and every
// purchase, product query or consumption fails with 60050 (HUAWEI ID not signed in).
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.entity.StartIapActivityReq;
import com.huawei.hms.iap.entity.StartIapActivityResult;
import com.huawei.hms.support.api.client.Status;

public final class Iap {
    /** OrderStatusCode.ORDER_HWID_NOT_LOGIN */
    static final int NOT_SIGNED_IN = 60050;

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return new Client();
    }

    public static IapClient getIapClient(Context context) {
        return new Client();
    }

    private static final class Client implements IapClient {
        private static <T> Task<T> notSignedIn() {
            return Tasks.fromException(new IapApiException(new Status(NOT_SIGNED_IN, "HUAWEI ID not signed in")));
        }

        /**
         * Unlike the library on a device with a signed-in HUAWEI ID, even the environment check
         * fails here, with the same not-signed-in status.
         */
        @Override
        public Task<IsEnvReadyResult> isEnvReady() {
            return notSignedIn();
        }

        @Override
        public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
            return notSignedIn();
        }

        @Override
        public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
            return notSignedIn();
        }

        @Override
        public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
            return notSignedIn();
        }

        @Override
        public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
            return Tasks.fromResult(new OwnedPurchasesResult());
        }

        /**
         * The intent is ignored and the same fixed code and message come back every time, unlike
         * the library, which reads the purchase outcome from the intent.
         */
        @Override
        public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
            return new PurchaseResultInfo(-1, "not paid");
        }

        @Override
        public Task<StartIapActivityResult> startIapActivity(StartIapActivityReq req) {
            return notSignedIn();
        }
    }
}
