// Stand-in for LeanCloud ChatKit (cn.leancloud.chatkit, not served here; the project holds activity.LCIMSettingActivity): holds the IM client of the signed-in user.
// Opening opens the realtime stand-in's client (LCIMClient: conversations on the LeanCloud stand-in server); the client
// is kept when that succeeds.
package cn.leancloud.chatkit;

import cn.leancloud.im.SignatureFactory;
import cn.leancloud.im.v2.LCIMClient;
import cn.leancloud.im.v2.LCIMException;
import cn.leancloud.im.v2.callback.LCIMClientCallback;

public final class LCChatKit {
    private static final LCChatKit INSTANCE = new LCChatKit();

    private LCChatProfileProvider profileProvider;
    private SignatureFactory signatureFactory;
    private String currentUserId;
    private LCIMClient client;

    private LCChatKit() {
    }

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    public void setProfileProvider(LCChatProfileProvider provider) {
        this.profileProvider = provider;
    }

    public LCChatProfileProvider getProfileProvider() {
        return profileProvider;
    }

    public void setSignatureFactory(SignatureFactory signatureFactory) {
        this.signatureFactory = signatureFactory;
    }

    public void open(String userId, LCIMClientCallback callback) {
        open(userId, null, callback);
    }

    public void open(final String userId, String tag, final LCIMClientCallback callback) {
        LCIMClient.getInstance(userId).open(new LCIMClientCallback() {
            @Override
            public void done(LCIMClient avimClient, LCIMException e) {
                if (e == null) {
                    currentUserId = userId;
                    client = avimClient;
                }
                if (callback != null) callback.internalDone(avimClient, e);
            }
        });
    }

    public void close(final LCIMClientCallback callback) {
        LCIMClient closing = client;
        client = null;
        currentUserId = null;
        if (closing == null) {
            if (callback != null) callback.internalDone(null, null);
            return;
        }
        closing.close(callback);
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public LCIMClient getClient() {
        return client;
    }
}
