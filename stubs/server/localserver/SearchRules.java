package localserver;

import java.util.Map;

/** Cloud-function rules of the search, dictionary and widgets part (moderation, quizzes, QR log-in). */
final class SearchRules extends Rules {

    SearchRules(LeanCloudServer server) {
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
