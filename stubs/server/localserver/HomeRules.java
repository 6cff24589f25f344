package localserver;

import java.util.Map;

/** Cloud-function rules of the home and core part (posts, post comments' follow state, tags, post collections). */
final class HomeRules extends Rules {

    HomeRules(LeanCloudServer server) {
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
