package localserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Cloud-function rules of the AI service's access (the reader's AI outline, the AI writing, session and agent
 * screens): getCozeToken: a new access token for the AI stand-in issued to the caller (to a visitor when nobody is
 * signed in), {access_token, token_type: "Bearer", expires_in: when it lapses, in seconds since 1970, 15 minutes on}.
 */
final class NoticeRules extends Rules {

    /** Tokens issued so far, so that no two are the same. */
    private final AtomicLong issued = new AtomicLong();

    NoticeRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        if (!name.equals("getCozeToken")) {
            return NONE;
        }
        long now = System.currentTimeMillis() / 1000;
        String holder = user == null ? "visitor" : String.valueOf(user.get("objectId"));
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", "czs_" + holder + "_" + now + "_" + issued.incrementAndGet());
        token.put("token_type", "Bearer");
        token.put("expires_in", now + 15 * 60);
        return token;
    }
}
