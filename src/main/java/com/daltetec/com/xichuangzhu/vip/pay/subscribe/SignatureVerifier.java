package com.daltetec.com.xichuangzhu.vip.pay.subscribe;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the RSA signature of HUAWEI IAP purchase data against the app's IAP public key. Without
 * a configured key, or with a bad signature, the purchase counts as not verified.
 */
public class SignatureVerifier {
    private static final String TAG = "SignatureVerifier";
    /** The app's IAP public key (Base64, X.509); not configured in this build. */
    private static final String IAP_PUBLIC_KEY = "";

    public static String getPublicKey() {
        return IAP_PUBLIC_KEY;
    }

    public static boolean verify(String content, String sign, String publicKey, String signatureAlgorithm) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign) || TextUtils.isEmpty(publicKey)) {
            return false;
        }
        try {
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            PublicKey pubKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance(
                    TextUtils.isEmpty(signatureAlgorithm) ? "SHA256WithRSA" : signatureAlgorithm);
            signature.initVerify(pubKey);
            signature.update(content.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "verify failed: " + e.getMessage());
            return false;
        }
    }
}
