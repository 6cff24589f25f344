package localserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cloud-function rules of the liked poetry lists (诗单):
 * getLikedLists (the caller's like records of lists, the _Like rows {user, kind: "List", target} that likeList keeps,
 * each with its list included under "list"; highest showOrder first, then newest; records whose list is gone are
 * left out). The records are the objects the app saves its own order on (showOrder, through the batch API).
 */
final class LikesRules extends Rules {

    LikesRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        if (!name.equals("getLikedLists")) {
            return NONE;
        }
        String me = me(user);
        List<Map<String, Object>> records = new ArrayList<>();
        for (Map<String, Object> row : store.all("_Like")) {
            if (Store.same(row.get("user"), me) && "List".equals(row.get("kind"))
                    && store.get("List", String.valueOf(row.get("target"))) != null) {
                records.add(row);
            }
        }
        Store.sort(records, "-showOrder,-createdAt");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : records) {
            Map<String, Object> record = store.render("_Like", row, null, null, true);
            record.put("list", store.render("List", store.get("List", String.valueOf(row.get("target"))), null, null, true));
            out.add(record);
        }
        return out;
    }
}
