package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One group of cloud-function rules of the stand-in server, by part of the app. {@link Functions} asks each group in
 * turn before functions.json and the rules guessed from the name; a group answers {@link #NONE} for a name it has no
 * rule for. A rule reads or changes the {@link Store} from the request, as the app's callers expect.
 */
abstract class Rules {
    /** The answer of a group that has no rule for the name. */
    static final Object NONE = new Object();

    final LeanCloudServer server;
    final Store store;

    Rules(LeanCloudServer server) {
        this.server = server;
        this.store = server.store;
    }

    /** The answer to the function name with params, called by user (null when nobody is signed in), or NONE. */
    abstract Object call(String name, Map<String, Object> params, Map<String, Object> user);

    static Map<String, Object> succeeded() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("succeeded", true);
        return m;
    }

    /** The parameter as a string, or null. */
    static String str(Map<String, Object> params, String key) {
        Object v = params.get(key);
        return v == null ? null : String.valueOf(v);
    }

    /** The object of that class and id; fails as LeanCloud does when there is none. */
    Map<String, Object> existing(String cls, String id) {
        Map<String, Object> o = id == null ? null : store.get(cls, id);
        if (o == null) {
            throw new LeanCloudServer.ApiError(404, 101, cls + " not found.");
        }
        return o;
    }

    /** A report row {user: the caller, field: the reported object, reason} of class reportClass. */
    Map<String, Object> report(Map<String, Object> user, String reportClass, String field, String cls, String id, Object reason) {
        String me = me(user);
        existing(cls, id);
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user", Store.pointer("_User", me));
        fields.put(field, Store.pointer(cls, id));
        fields.put("reason", reason);
        store.create(reportClass, fields);
        return succeeded();
    }

    /** The caller's objectId; fails as LeanCloud does when nobody is signed in. */
    static String me(Map<String, Object> user) {
        if (user == null) {
            throw new LeanCloudServer.ApiError(400, 206, "not logged in");
        }
        return (String) user.get("objectId");
    }

    /** One page (page, perPage; 20 a page by default) of the objects, rendered as LeanCloud objects with include. */
    List<Object> page(String cls, List<Map<String, Object>> all, Map<String, Object> params, String include) {
        int perPage = Math.max(1, Functions.num(params.get("perPage"), 20));
        int page = Math.max(1, Functions.num(params.get("page"), 1));
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < all.size() && i < page * perPage; i++) {
            out.add(store.render(cls, all.get(i), include, null, true));
        }
        return out;
    }
}
