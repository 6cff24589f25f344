package com.drarovex.auth;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the native library jd_auth (libjd_auth.so) that com.drarovex.auth.JD loaded: it is
 * not available, so its part is done here plainly. init keeps the key pair under a handle,
 * generateAuthorization signs method, path, date and the x-jd headers with HMAC-SHA256 of the
 * secret, genDistinctId makes a random id and decryptDistinctId hands it back unchanged. The local
 * dictionary server (localserver.DictionaryServer) does not check the signature.
 */
final class JdAuth {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, String[]> KEYS = new ConcurrentHashMap<>();

    private JdAuth() {
    }

    static long init(String appKey, String appSecret) {
        long ptr = NEXT.getAndIncrement();
        KEYS.put(ptr, new String[]{appKey == null ? "" : appKey, appSecret == null ? "" : appSecret});
        return ptr;
    }

    static void free(long ptr) {
        KEYS.remove(ptr);
    }

    static String generateAuthorization(long ptr, String method, String path, String contentType, String date,
                                        Map<String, String> params) {
        String[] key = KEYS.get(ptr);
        if (key == null) {
            throw new IllegalStateException("JD handle freed or never created");
        }
        StringBuilder text = new StringBuilder();
        text.append(method).append('\n').append(path).append('\n')
                .append(contentType == null ? "" : contentType).append('\n').append(date);
        if (params != null) {
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                text.append('\n').append(e.getKey()).append(':').append(e.getValue());
            }
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key[1].isEmpty() ? new byte[1] : key[1].getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return "JD-HMAC-SHA256 Credential=" + key[0] + ", Signature=" + hex;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String genDistinctId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String decryptDistinctId(String distinctId) {
        return distinctId;
    }
}
