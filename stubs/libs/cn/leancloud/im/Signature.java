// Stand-in for LeanCloud realtime 8.x (cn.leancloud.im, not served here): a signature for opening a client or a conversation.
package cn.leancloud.im;

import java.util.List;

public class Signature {
    private String signature;
    private long timestamp;
    private String nonce;
    private List<String> signedPeerIds;

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public List<String> getSignedPeerIds() {
        return signedPeerIds;
    }

    public void setSignedPeerIds(List<String> signedPeerIds) {
        this.signedPeerIds = signedPeerIds;
    }
}
