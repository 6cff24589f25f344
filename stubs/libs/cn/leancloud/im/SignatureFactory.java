// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): makes the signatures of the app's server.
package cn.leancloud.im;

import java.util.List;

public interface SignatureFactory {
    Signature createSignature(String peerId, List<String> watchIds) throws SignatureException;

    Signature createConversationSignature(String conversationId, String clientId, List<String> targetIds,
                                          String action) throws SignatureException;

    Signature createBlacklistSignature(String clientId, String conversationId, List<String> memberIds,
                                       String action) throws SignatureException;

    class SignatureException extends Exception {
        public SignatureException(int code, String message) {
            super(code + ": " + message);
        }
    }
}
