package localserver;

import java.util.Map;

/** Cloud-function rules of the poetry part (works, lists, topics and their replies, comments on works). */
final class PoetryRules extends Rules {

    PoetryRules(LeanCloudServer server) {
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
