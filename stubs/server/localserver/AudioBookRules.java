package localserver;

import java.util.Map;

/** Cloud-function rules of the audio and books part (book collections, albums, search in a book). */
final class AudioBookRules extends Rules {

    AudioBookRules(LeanCloudServer server) {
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
