package localserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloud-function rules of the liked poetry lists (诗单):
 * getLikedLists (the caller's like records of lists, the _Like rows {user, kind: "List", target} that likeList keeps,
 * each with its list included under "list"; highest showOrder first, then newest; records whose list is gone are
 * left out). The records are the objects the app saves its own order on (showOrder, through the batch API).
 * getAllWorkIdsByScene {scene, objectId?}: the ids of the works the in-list search looks in, each work as its objectId
 * and its localId: scene "liked" the caller's liked works (the _Like rows {user, kind: "Work", target} of likeWork),
 * scene "list" the works of the list objectId (its ListWork rows), in their order.
 * likePostComment / unlikePostComment {commentId}: the caller's UpvotePostComment row {user, comment} (one at most, the
 * row the comment list queries to mark 已赞) made or removed, the comment's upvotesCount moved by one.
 */
final class LikesRules extends Rules {

    LikesRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        if (name.equals("getAllWorkIdsByScene")) {
            return workIdsByScene(params, user);
        }
        if (name.equals("likePostComment") || name.equals("unlikePostComment")) {
            return upvote(name.startsWith("like"), params, user);
        }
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

    private Object upvote(boolean up, Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> comment = existing("PostComment", str(params, "commentId"));
        String id = (String) comment.get("objectId");
        Map<String, Object> row = null;
        for (Map<String, Object> o : store.all("UpvotePostComment")) {
            if (Store.same(o.get("user"), me) && Store.same(o.get("comment"), id)) {
                row = o;
            }
        }
        if (up == (row == null)) {
            if (up) {
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("user", Store.pointer("_User", me));
                fields.put("comment", Store.pointer("PostComment", id));
                store.create("UpvotePostComment", fields);
            } else {
                store.delete("UpvotePostComment", (String) row.get("objectId"));
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("upvotesCount", Math.max(0, Functions.num(comment.get("upvotesCount"), 0) + (up ? 1 : -1)));
            store.update("PostComment", id, body);
        }
        return succeeded();
    }

    private Object workIdsByScene(Map<String, Object> params, Map<String, Object> user) {
        List<Object> ids = new ArrayList<>();
        if ("liked".equals(str(params, "scene"))) {
            String me = me(user);
            for (Map<String, Object> row : store.all("_Like")) {
                if (Store.same(row.get("user"), me) && "Work".equals(row.get("kind"))) {
                    addWork(ids, row.get("target"));
                }
            }
            return ids;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.all("ListWork")) {
            if (str(params, "objectId") != null && Store.same(row.get("list"), str(params, "objectId"))) {
                rows.add(row);
            }
        }
        Store.sort(rows, "-showOrder");
        for (Map<String, Object> row : rows) {
            addWork(ids, row.get("work"));
        }
        return ids;
    }

    /** The work's objectId and its localId (a like may name the work by either). */
    private void addWork(List<Object> ids, Object ref) {
        for (Map<String, Object> work : store.all("Work")) {
            if (Store.same(work.get("objectId"), ref) || String.valueOf(work.get("localId")).equals(String.valueOf(Store.plain(ref)))) {
                ids.add(work.get("objectId"));
                if (work.get("localId") instanceof Number) {
                    ids.add(work.get("localId"));
                }
                return;
            }
        }
    }
}
