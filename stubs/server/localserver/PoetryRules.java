package localserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cloud-function rules of the poetry part (works, lists, topics and their replies, comments on works):
 * <ul>
 * <li>addPostComment {postId, content, targetCommentId?}: a PostComment {post, user, content, targetComment,
 * targetUser} (what getPostCommentsByTimeDesc2 reads); the post's commentsCount grows by one.</li>
 * <li>addWorkToList {listId, workId}: the ListWork {list, work, workId, showOrder} (what getListWorks2 reads) and the
 * work in the list's works, worksCount grows; {succeeded, existed: true} when the list already holds the work.</li>
 * <li>addFeihuaTopicReply {topicId, reply}: {result: 2} when the reply lacks the topic's keyword, 3 fewer than 5
 * characters, 4 the topic already holds that line, 6 / 7 the line starts / ends inside a work's line, 1 no work holds
 * it; else a TopicReply {topic, user, text} and {result: 0, id}; addTopicReply {topicId, text}: fails when the topic has a keyword that the
 * text lacks, else a TopicReply and {id, tips}. The topic's itemsCount counts the replies.</li>
 * <li>addTopicReplyComment {topicId, topicReplyId, text, targetUserId?, targetCommentId?}: a TopicReplyComment; the
 * reply's commentsCount grows.</li>
 * <li>getPostLikers {postId, page, perPage} / getTopicReplyLikers {topicReplyId, page}: the users of the like rows of the
 * post / the reply (likePost's, likeTopicReply's _Like rows).</li>
 * <li>getRecommendUsers {channelId?, page, perPage}: the users who posted (in that channel), most posts first, not the
 * caller.</li>
 * <li>getWorkLists {workId (objectId or local id), page, perPage}: the public lists that hold the work.</li>
 * <li>getFeihuaReplyRanks / getJielongReplyRanks {topicId, page, perPage}: the topic's TopicReplyRank rows {topic, user,
 * repliesCount, rank}, made again from its replies first (one per user, most replies first, rank 1 the first); without
 * a topic, functions.json's list. getMyFeihuaReplyRanks / getMyJielongReplyRanks {topicId}: the caller's row of those,
 * or null.</li>
 * <li>getJielongTopicLatestReply / getReverseJielongTopicLatestReply {topicId}: {id, tips} of the topic's newest reply;
 * tips is its last (reverse: first) Chinese character, or the topic's keyword while nobody has replied.</li>
 * <li>addJielongTopicReply3 / addReverseJielongTopicReply {topicId, reply, latestReplyId}: the codes TopicCommentActivity
 * reads: 4 fewer than 5 characters, 8 the newest reply is the caller's, 3 (with tips) it does not start (reverse: end)
 * with the tips, 5 the topic already holds that line, 6 / 7 the line starts / ends inside a work's line, 1 no work
 * holds the line; else a TopicReply {topic, user, text}
 * and 0, or 2 when latestReplyId is no longer the newest (stored all the same).</li>
 * <li>reportTopicReply {topicReplyId, reason?}: a TopicReplyReport row {user, topicReply, reason}.</li>
 * <li>addQuoteErrata {workId (local id), quote, font}: a QuoteErrata row {user, work, quote, font}.</li>
 * <li>recommendQuoteShareImage {id (a saved file), width, height}: a ShareImageRecommend row {user, file, width, height}
 * (a submission; the gallery's ShareImage rows are not touched).</li>
 * <li>getMyParticipatedTopicsByKind {kind, page, perPage}: the topics of that kind the caller has replied to, newest
 * first.</li>
 * <li>getBooksByWork {workId}: the books holding an article (BookArticle) of that work.</li>
 * <li>createTopic {cover (an uploaded file's id), ...}: the caller's Topic of the sent fields, cover as that file.</li>
 * <li>getUserCreatedTopicsByKindAndDate {kind, date} / getUserCreatedQuizsByDate {date}: the topics of that kind (the
 * quizzes) published (expectedPublishAt, else createdAt) on the calendar day of date (ms, China time), newest first.</li>
 * </ul>
 * Every write needs a signed-in caller.
 */
final class PoetryRules extends Rules {

    PoetryRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            case "addPostComment":
                return addPostComment(params, user);
            case "addWorkToList":
                return addWorkToList(params, user);
            case "addFeihuaTopicReply":
            case "addTopicReply":
                return addTopicReply(name.equals("addFeihuaTopicReply"), params, user);
            case "addTopicReplyComment":
                return addTopicReplyComment(params, user);
            case "getPostLikers":
                return likers("Post", str(params, "postId"), params);
            case "getTopicReplyLikers":
                return likers("TopicReply", str(params, "topicReplyId"), params);
            case "getRecommendUsers":
                return recommendUsers(params, user);
            case "getWorkLists":
                return workLists(params);
            case "getFeihuaReplyRanks":
            case "getJielongReplyRanks":
                return str(params, "topicId") == null ? NONE : page("TopicReplyRank", ranks(str(params, "topicId")), params, "user");
            case "getMyFeihuaReplyRanks":
            case "getMyJielongReplyRanks":
                return myRank(params, user);
            case "getJielongTopicLatestReply":
            case "getReverseJielongTopicLatestReply":
                return latestReply(name.startsWith("getReverse"), params);
            case "addJielongTopicReply3":
            case "addReverseJielongTopicReply":
                return addJielongReply(name.startsWith("addReverse"), params, user);
            case "reportTopicReply":
                return report(user, "TopicReplyReport", "topicReply", "TopicReply", str(params, "topicReplyId"),
                        Functions.num(params.get("reason"), 0));
            case "addQuoteErrata": {
                Map<String, Object> work = required("Work", str(params, "workId"));
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("user", Store.pointer("_User", me(user)));
                fields.put("work", Store.pointer("Work", (String) work.get("objectId")));
                fields.put("quote", str(params, "quote"));
                fields.put("font", str(params, "font"));
                return store.render("QuoteErrata", store.create("QuoteErrata", fields), null, null, true);
            }
            case "recommendQuoteShareImage": {
                String me = me(user);
                Map<String, Object> file = required("_File", str(params, "id"));
                Map<String, Object> fields = new LinkedHashMap<>();
                fields.put("user", Store.pointer("_User", me));
                fields.put("file", Store.pointer("_File", (String) file.get("objectId")));
                fields.put("width", Functions.num(params.get("width"), 0));
                fields.put("height", Functions.num(params.get("height"), 0));
                return store.render("ShareImageRecommend", store.create("ShareImageRecommend", fields), null, null, true);
            }
            case "getMyParticipatedTopicsByKind": {
                String me = me(user);
                List<Map<String, Object>> topics = new ArrayList<>();
                for (Map<String, Object> reply : store.all("TopicReply")) {
                    Map<String, Object> topic = Store.same(reply.get("user"), me)
                            ? store.get("Topic", String.valueOf(Store.plain(reply.get("topic")))) : null;
                    if (topic != null && !topics.contains(topic) && Store.same(topic.get("kind"), params.get("kind"))) {
                        topics.add(topic);
                    }
                }
                Store.sort(topics, "-createdAt");
                return page("Topic", topics, params, "user");
            }
            case "getBooksByWork":
                return booksByWork(params);
            case "createTopic": {
                Map<String, Object> fields = new LinkedHashMap<>(params);
                fields.put("user", Store.pointer("_User", me(user)));
                if (str(params, "cover") != null) {
                    fields.put("cover", Store.pointer("_File", (String) required("_File", str(params, "cover")).get("objectId")));
                }
                return store.render("Topic", store.create("Topic", fields), null, null, true);
            }
            case "getWorksByCollectionLocalId":
                // {collectionId: the collection's localId, page, perPage}: its CollectionWork rows in order
                return page("CollectionWork", collectionWorks(params), params, null);
            case "getFullWorksByCollectionLocalId":
                // the same rows' works, as Work objects (the reader saves each as a chapter)
                return page("Work", worksOf(collectionWorks(params)), params, "author");
            case "getCollectionPosts2":
                return collectionPosts(params);
            case "getStudyPlanByCollection": {
                // {collectionLocalId}: the caller's plan made from that collection (createStudyPlanFromCollection), or null
                String me = me(user);
                for (Map<String, Object> plan : store.all("StudyPlan")) {
                    if (Store.same(plan.get("user"), me) && Store.same(plan.get("collectionLocalId"), params.get("collectionLocalId"))) {
                        return store.render("StudyPlan", plan, null, null, true);
                    }
                }
                return null;
            }
            case "getShopUrlByCollectionLocalId": {
                // {collectionLocalId}: the collection's shop page, where it has one (null: the app's default page)
                for (Map<String, Object> c : store.all("Collection")) {
                    if (String.valueOf(c.get("localId")).equals(String.valueOf(params.get("collectionLocalId")))) {
                        return c.get("shopUrl");
                    }
                }
                return null;
            }
            case "getUserCreatedTopicsByKindAndDate":
                return ofADay("Topic", params, true);
            case "getUserCreatedQuizsByDate":
                return ofADay("Quiz", params, false);
            default:
                return NONE;
        }
    }

    private Map<String, Object> addPostComment(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> post = required("Post", str(params, "postId"));
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("post", Store.pointer("Post", (String) post.get("objectId")));
        fields.put("user", Store.pointer("_User", me));
        fields.put("content", str(params, "content"));
        Map<String, Object> target = str(params, "targetCommentId") == null ? null : store.get("PostComment", str(params, "targetCommentId"));
        if (target != null) {
            fields.put("targetComment", Store.pointer("PostComment", (String) target.get("objectId")));
            fields.put("targetUser", target.get("user"));
        }
        Map<String, Object> comment = store.create("PostComment", fields);
        store.update("Post", (String) post.get("objectId"), count(post, "commentsCount", 1));
        return store.render("PostComment", comment, null, null, true);
    }

    private Map<String, Object> addWorkToList(Map<String, Object> params, Map<String, Object> user) {
        me(user);
        Map<String, Object> list = required("List", str(params, "listId"));
        Map<String, Object> work = required("Work", str(params, "workId"));
        String listId = (String) list.get("objectId");
        String workId = (String) work.get("objectId");
        Map<String, Object> m = succeeded();
        int last = 0;
        for (Map<String, Object> row : store.all("ListWork")) {
            if (Store.same(row.get("list"), listId)) {
                if (Store.same(row.get("work"), workId)) {
                    m.put("existed", true);
                    return m;
                }
                last = Math.max(last, Functions.num(row.get("showOrder"), 0));
            }
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("list", Store.pointer("List", listId));
        fields.put("work", Store.pointer("Work", workId));
        fields.put("workId", workId);
        fields.put("showOrder", last + 1);
        store.create("ListWork", fields);
        Map<String, Object> body = count(list, "worksCount", 1);
        List<Object> works = list.get("works") instanceof List ? new ArrayList<>((List<?>) list.get("works")) : new ArrayList<>();
        works.add(Store.pointer("Work", workId));
        body.put("works", works);
        store.update("List", listId, body);
        m.put("existed", false);
        return m;
    }

    private Map<String, Object> addTopicReply(boolean feihua, Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> topic = required("Topic", str(params, "topicId"));
        String text = str(params, feihua ? "reply" : "text");
        String keyword = topic.get("keyword") instanceof String ? (String) topic.get("keyword") : "";
        Map<String, Object> m = new LinkedHashMap<>();
        if (!keyword.isEmpty() && (text == null || !text.contains(keyword))) {
            if (!feihua) {
                throw new LeanCloudServer.ApiError(400, 1, "回复须包含「" + keyword + "」字");
            }
            m.put("result", 2);
            return m;
        }
        if (feihua) {
            String line = han(text);
            int result = line.length() < 5 ? 3 : 0;
            for (Map<String, Object> r : replies((String) topic.get("objectId"))) {
                if (result == 0 && han(String.valueOf(r.get("text"))).equals(line)) {
                    result = 4;
                }
            }
            if (result == 0) {
                result = inWork(line);
            }
            if (result != 0) {
                m.put("result", result);
                return m;
            }
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("topic", Store.pointer("Topic", (String) topic.get("objectId")));
        fields.put("user", Store.pointer("_User", me));
        fields.put("text", text);
        fields.put("likesCount", 0);
        fields.put("commentsCount", 0);
        Map<String, Object> reply = store.create("TopicReply", fields);
        store.update("Topic", (String) topic.get("objectId"), count(topic, "itemsCount", 1));
        if (feihua) {
            m.put("result", 0);
        } else {
            m.put("tips", "");
        }
        m.put("id", reply.get("objectId"));
        return m;
    }

    private Map<String, Object> addTopicReplyComment(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> reply = required("TopicReply", str(params, "topicReplyId"));
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("topic", reply.get("topic"));
        fields.put("topicReply", Store.pointer("TopicReply", (String) reply.get("objectId")));
        fields.put("user", Store.pointer("_User", me));
        fields.put("text", str(params, "text"));
        if (str(params, "targetUserId") != null) {
            fields.put("targetUser", Store.pointer("_User", str(params, "targetUserId")));
        }
        if (str(params, "targetCommentId") != null) {
            fields.put("targetComment", Store.pointer("TopicReplyComment", str(params, "targetCommentId")));
        }
        Map<String, Object> comment = store.create("TopicReplyComment", fields);
        store.update("TopicReply", (String) reply.get("objectId"), count(reply, "commentsCount", 1));
        return store.render("TopicReplyComment", comment, null, null, true);
    }

    private List<Object> likers(String kind, String targetId, Map<String, Object> params) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> row : store.all("_Like")) {
            if (kind.equals(row.get("kind")) && targetId != null && targetId.equals(String.valueOf(row.get("target")))) {
                Map<String, Object> u = store.get("_User", String.valueOf(Store.plain(row.get("user"))));
                if (u != null) {
                    users.add(u);
                }
            }
        }
        return page("_User", users, params, null);
    }

    private List<Object> recommendUsers(Map<String, Object> params, Map<String, Object> user) {
        String channelId = str(params, "channelId");
        Map<String, Integer> posts = new LinkedHashMap<>();
        for (Map<String, Object> post : store.all("Post")) {
            if (channelId == null || channelId.isEmpty() || Store.same(post.get("channel"), channelId)) {
                String id = String.valueOf(Store.plain(post.get("user")));
                posts.merge(id, 1, Integer::sum);
            }
        }
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map.Entry<String, Integer> e : posts.entrySet()) {
            Map<String, Object> u = store.get("_User", e.getKey());
            if (u != null && (user == null || !e.getKey().equals(user.get("objectId")))) {
                users.add(u);
            }
        }
        users.sort((a, b) -> posts.get(String.valueOf(b.get("objectId"))) - posts.get(String.valueOf(a.get("objectId"))));
        return page("_User", users, params, null);
    }

    private List<Object> workLists(Map<String, Object> params) {
        Map<String, Object> work = required("Work", str(params, "workId"));
        String workId = (String) work.get("objectId");
        List<Map<String, Object>> lists = new ArrayList<>();
        for (Map<String, Object> list : store.all("List")) {
            if (Boolean.TRUE.equals(list.get("secret"))) {
                continue;
            }
            boolean holds = false;
            for (Map<String, Object> row : store.all("ListWork")) {
                holds |= Store.same(row.get("list"), list.get("objectId")) && Store.same(row.get("work"), workId);
            }
            if (holds) {
                lists.add(list);
            }
        }
        Store.sort(lists, "-worksCount");
        return page("List", lists, params, null);
    }

    private Object myRank(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        for (Map<String, Object> row : ranks(str(params, "topicId"))) {
            if (Store.same(row.get("user"), me)) {
                return store.render("TopicReplyRank", row, "user", null, true);
            }
        }
        return null;
    }

    /** The topic's replies, newest first. */
    private List<Map<String, Object>> replies(String topicId) {
        List<Map<String, Object>> replies = new ArrayList<>();
        for (Map<String, Object> r : store.all("TopicReply")) {
            if (Store.same(r.get("topic"), topicId)) {
                replies.add(r);
            }
        }
        Store.sort(replies, "-createdAt");
        return replies;
    }

    /** The topic's TopicReplyRank rows made again from its replies, in rank order: one per user, most replies first. */
    private List<Map<String, Object>> ranks(String topicId) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> r : replies(topicId)) {
            counts.merge(String.valueOf(Store.plain(r.get("user"))), 1, Integer::sum);
        }
        for (Map<String, Object> o : store.all("TopicReplyRank")) {
            if (Store.same(o.get("topic"), topicId) && !counts.containsKey(String.valueOf(Store.plain(o.get("user"))))) {
                store.delete("TopicReplyRank", (String) o.get("objectId"));
            }
        }
        List<String> users = new ArrayList<>(counts.keySet());
        users.sort((a, b) -> counts.get(b) - counts.get(a));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            Map<String, Object> row = null;
            for (Map<String, Object> o : store.all("TopicReplyRank")) {
                if (Store.same(o.get("topic"), topicId) && Store.same(o.get("user"), users.get(i))) {
                    row = o;
                }
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("repliesCount", counts.get(users.get(i)));
            body.put("rank", i + 1);
            if (row == null) {
                body.put("topic", Store.pointer("Topic", topicId));
                body.put("user", Store.pointer("_User", users.get(i)));
                rows.add(store.create("TopicReplyRank", body));
            } else {
                rows.add(store.update("TopicReplyRank", (String) row.get("objectId"), body));
            }
        }
        return rows;
    }

    /** The Chinese characters of the text, without punctuation. */
    private static String han(String text) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; text != null && i < text.length(); i++) {
            if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
                b.append(text.charAt(i));
            }
        }
        return b.toString();
    }

    /**
     * 0 when a work holds the line from a line's start to a line's end (punctuation ends a line), else 7 when one holds
     * it from a line's start only, 6 when works hold it only from inside a line, 1 when none holds it.
     */
    private int inWork(String line) {
        int result = 1;
        for (Map<String, Object> w : store.all("Work")) {
            StringBuilder all = new StringBuilder();
            Set<Integer> ends = new HashSet<>();
            for (char c : String.valueOf(w.get("content")).toCharArray()) {
                if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                    all.append(c);
                } else {
                    ends.add(all.length());
                }
            }
            ends.add(0);
            ends.add(all.length());
            for (int i = all.indexOf(line); i >= 0 && !line.isEmpty(); i = all.indexOf(line, i + 1)) {
                int code = !ends.contains(i) ? 6 : !ends.contains(i + line.length()) ? 7 : 0;
                if (code == 0) {
                    return 0;
                }
                result = Math.max(result, code);
            }
        }
        return result;
    }

    private static String tips(boolean reverse, Map<String, Object> topic, List<Map<String, Object>> replies) {
        if (replies.isEmpty()) {
            return topic.get("keyword") instanceof String ? (String) topic.get("keyword") : "";
        }
        String last = han(String.valueOf(replies.get(0).get("text")));
        return last.isEmpty() ? "" : reverse ? last.substring(0, 1) : last.substring(last.length() - 1);
    }

    private Map<String, Object> latestReply(boolean reverse, Map<String, Object> params) {
        Map<String, Object> topic = required("Topic", str(params, "topicId"));
        List<Map<String, Object>> replies = replies((String) topic.get("objectId"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", replies.isEmpty() ? null : replies.get(0).get("objectId"));
        m.put("tips", tips(reverse, topic, replies));
        return m;
    }

    private Map<String, Object> addJielongReply(boolean reverse, Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> topic = required("Topic", str(params, "topicId"));
        String topicId = (String) topic.get("objectId");
        List<Map<String, Object>> replies = replies(topicId);
        String text = str(params, "reply");
        String line = han(text);
        String tips = tips(reverse, topic, replies);
        Map<String, Object> m = new LinkedHashMap<>();
        int result = 0;
        if (line.length() < 5) {
            result = 4;
        } else if (!replies.isEmpty() && Store.same(replies.get(0).get("user"), me)) {
            result = 8;
        } else if (!(reverse ? line.endsWith(tips) : line.startsWith(tips))) {
            result = 3;
            m.put("tips", tips);
        } else {
            for (Map<String, Object> r : replies) {
                if (han(String.valueOf(r.get("text"))).equals(line)) {
                    result = 5;
                }
            }
            if (result == 0) {
                result = inWork(line);
            }
        }
        if (result == 0) {
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("topic", Store.pointer("Topic", topicId));
            fields.put("user", Store.pointer("_User", me));
            fields.put("text", text);
            fields.put("likesCount", 0);
            fields.put("commentsCount", 0);
            Map<String, Object> reply = store.create("TopicReply", fields);
            store.update("Topic", topicId, count(topic, "itemsCount", 1));
            String latest = str(params, "latestReplyId");
            if (!replies.isEmpty() && latest != null && !latest.equals(replies.get(0).get("objectId"))) {
                result = 2;
            }
            m.put("id", reply.get("objectId"));
        }
        m.put("result", result);
        return m;
    }

    private List<Object> booksByWork(Map<String, Object> params) {
        String workId = (String) required("Work", str(params, "workId")).get("objectId");
        List<Map<String, Object>> books = new ArrayList<>();
        for (Map<String, Object> article : store.all("BookArticle")) {
            Map<String, Object> book = Store.same(article.get("work"), workId)
                    ? store.get("Book", String.valueOf(Store.plain(article.get("book")))) : null;
            if (book != null && !books.contains(book)) {
                books.add(book);
            }
        }
        return page("Book", books, params, null);
    }

    /** The CollectionWork rows of the collection whose localId the request's collectionId (or collectionLocalId) names. */
    private List<Map<String, Object>> collectionWorks(Map<String, Object> params) {
        String id = String.valueOf(params.get(params.containsKey("collectionId") ? "collectionId" : "collectionLocalId"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : store.all("CollectionWork")) {
            if (String.valueOf(row.get("collectionId")).equals(id)) {
                rows.add(row);
            }
        }
        Store.sort(rows, "showOrder");
        return rows;
    }

    private List<Map<String, Object>> worksOf(List<Map<String, Object>> collectionWorks) {
        List<Map<String, Object>> works = new ArrayList<>();
        for (Map<String, Object> row : collectionWorks) {
            Map<String, Object> work = store.get("Work", String.valueOf(Store.plain(row.get("work"))));
            if (work != null) {
                works.add(work);
            }
        }
        return works;
    }

    /** {collectionId, selected, page, perPage}: posts on the collection's works (only selected ones when asked), newest first. */
    private List<Object> collectionPosts(Map<String, Object> params) {
        List<Map<String, Object>> works = worksOf(collectionWorks(params));
        boolean selectedOnly = Boolean.TRUE.equals(params.get("selected"));
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> post : store.all("Post")) {
            boolean onWork = works.stream().anyMatch(w -> Store.same(post.get("work"), w.get("objectId")));
            if (onWork && (!selectedOnly || Boolean.TRUE.equals(post.get("selected")))) {
                posts.add(post);
            }
        }
        Store.sort(posts, "-createdAt");
        return page("Post", posts, params, "user,work");
    }

    private List<Object> ofADay(String cls, Map<String, Object> params, boolean byKind) {
        java.time.ZoneId china = java.time.ZoneId.of("Asia/Shanghai");
        java.time.LocalDate day = java.time.Instant.ofEpochMilli(Long.parseLong(String.valueOf(params.get("date"))))
                .atZone(china).toLocalDate();
        int kind = Functions.num(params.get("kind"), 0);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> o : store.all(cls)) {
            Object at = o.get("expectedPublishAt") instanceof Map ? ((Map<?, ?>) o.get("expectedPublishAt")).get("iso") : o.get("createdAt");
            java.time.LocalDate published = java.time.Instant.parse(String.valueOf(at)).atZone(china).toLocalDate();
            if (published.equals(day) && (!byKind || Functions.num(o.get("kind"), -1) == kind)) {
                found.add(o);
            }
        }
        Store.sort(found, "-createdAt");
        return page(cls, found, params, "user");
    }

    /** The object of cls by objectId or local id; a 404 error when there is none. */
    private Map<String, Object> required(String cls, String id) {
        if (id != null) {
            Map<String, Object> obj = store.get(cls, id);
            if (obj != null) {
                return obj;
            }
            for (Map<String, Object> o : store.all(cls)) {
                if (id.equals(String.valueOf(o.get("localId")))) {
                    return o;
                }
            }
        }
        throw new LeanCloudServer.ApiError(404, 101, cls + " " + id + " not found");
    }

    /** {field: the object's field + delta}. */
    private static Map<String, Object> count(Map<String, Object> obj, String field, int delta) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(field, Functions.num(obj.get(field), 0) + delta);
        return body;
    }
}
