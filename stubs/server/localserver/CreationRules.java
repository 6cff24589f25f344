package localserver;

import java.util.Map;

/** Cloud-function rules of the creation part (agents, AI history, pictures, excerpts). */
final class CreationRules extends Rules {

    CreationRules(LeanCloudServer server) {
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
