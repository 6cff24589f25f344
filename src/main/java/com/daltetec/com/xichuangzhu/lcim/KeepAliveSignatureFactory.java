package com.daltetec.com.xichuangzhu.lcim;

import cn.leancloud.LCCloud;
import cn.leancloud.im.Signature;
import cn.leancloud.im.SignatureFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Signs IM client, conversation and blacklist operations through the app's cloud functions
 * (called on the IM background thread, so it waits for the answer). An error or an answer without
 * a signature fails the operation with SignatureException.
 */
public class KeepAliveSignatureFactory implements SignatureFactory {

    @Override
    public Signature createSignature(String peerId, List<String> watchIds) throws SignatureException {
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", peerId);
        params.put("watch_ids", watchIds);
        return sign("sign", params);
    }

    @Override
    public Signature createConversationSignature(String conversationId, String clientId, List<String> targetIds,
                                                 String action) throws SignatureException {
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("conv_id", conversationId);
        params.put("members", targetIds);
        params.put("action", action);
        return sign("conversationSign", params);
    }

    @Override
    public Signature createBlacklistSignature(String clientId, String conversationId, List<String> memberIds,
                                              String action) throws SignatureException {
        Map<String, Object> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("conv_id", conversationId);
        params.put("member_ids", memberIds);
        params.put("action", action);
        return sign("blacklistSign", params);
    }

    private Signature sign(String function, Map<String, Object> params) throws SignatureException {
        Map<?, ?> result;
        try {
            result = LCCloud.<Map<?, ?>>callFunctionInBackground(function, params).blockingFirst();
        } catch (Exception e) {
            throw new SignatureException(4102, "signature failed: " + e.getMessage());
        }
        if (result == null || result.get("signature") == null) {
            throw new SignatureException(4102, "signature failed: empty answer");
        }
        Signature signature = new Signature();
        signature.setSignature(String.valueOf(result.get("signature")));
        Object timestamp = result.get("timestamp");
        signature.setTimestamp(timestamp instanceof Number ? ((Number) timestamp).longValue() : System.currentTimeMillis());
        Object nonce = result.get("nonce");
        signature.setNonce(nonce == null ? null : String.valueOf(nonce));
        return signature;
    }
}
