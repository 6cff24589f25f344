package localserver;

import java.util.Map;

/** Cloud-function rules of the account part (users, passwords, settings, membership pages, fonts, market). */
final class AccountRules extends Rules {

    AccountRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            default:
                return NONE;
        }
    }
}
