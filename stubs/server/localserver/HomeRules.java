package localserver;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Cloud-function rules of the home and core part (posts, post comments' follow state, tags, post collections).
 * <ul>
 * <li>checkFollowedEachOther {targetUserId}: whether the caller and the target follow each other (both _Followee rows).</li>
 * <li>getLatestPostsByTag / getHotPostsByTag {tagId, page, perPage}: the posts whose tagIds hold the tag, newest first /
 * most liked first.</li>
 * <li>addPostToPostCollection / removePostFromPostCollection {postId, postCollectionId}: add or remove the
 * PostCollectionPost row {postCollection, post} and keep the collection's postsCount; getPostCollectionPosts
 * {postCollectionId}: the posts of those rows, last added first; deletePostCollection {id}: the caller's collection
 * and its rows.</li>
 * <li>deletePostComment {postCommentId}: the caller's comment, or a comment on the caller's post; the post's
 * commentsCount goes down.</li>
 * <li>reportPost {postId, reason}: a PostReport row {user, post, reason}; reportPostComment {postCommentId, reason}: a
 * PostCommentReport row {user, postComment, reason}.</li>
 * <li>stickPostInUserPage / unstickPostInUserPage {postId}: the caller's post gets stickedInUserPage true / false.</li>
 * <li>addPostToTopic {postId, topicId}: the caller's post gets the topic; getLatestTopicPosts / getHotTopicPosts
 * {topicId, page, perPage}: the posts of the topic, newest first / most liked first.</li>
 * <li>getSelectedPosts2 {channelIds (a list; none or empty: every channel), page, perPage}: the selected posts of those
 * channels, newest first (the 创作 feed's 精选 tab, its filter and a channel's 精选 page).</li>
 * <li>getRandomSelectedPosts {page, perPage}: the selected posts in a random order (the 创作 feed's 推荐 tab).</li>
 * <li>getUserFeeds2 {page, perPage}: the posts of the users the caller follows (its _Followee rows), newest first (the
 * 创作 feed's 关注 tab); fails without a session.</li>
 * <li>getPostsByWork / getSelectedPostsByWork {workId, channelId, page, perPage}: the posts of the work (of that channel
 * when given; the selected ones only for the second), newest first (the work's comment pages).</li>
 * <li>getPostsByAuthor2 / getSelectedPostsByAuthor2 {authorId, page, perPage}: the posts on the author's works (the
 * selected ones only for the second), newest first (the author page's 活动 tab).</li>
 * <li>getUserPosts2 {userId, channelId, startAt, endAt (seconds), page, perPage}: the user's posts (of that channel,
 * created in that range when given), those stuck in the user page first, then newest first.</li>
 * <li>createPost {channelId, workId?, tagIds?, ...}: the caller's Post of the sent fields, with the pointers channel, work
 * and tags that the post lists read; each tag's postsCount grows by one.</li>
 * <li>subscribeChannel / unsubscribeChannel {channelId}: add or remove the caller's SubscribeChannel row {user, channel};
 * getMySubscribedChannels {page, perPage}: those rows, newest first, each channel included and marked subscribed (the
 * 创作 tab's channel tabs, the circle's 我的 with its 已加入).</li>
 * <li>getChannels {page, perPage} / getChannelsByKind {kindId, page, perPage} / getChannelById {id}: the channels (of that
 * kind; the one of that id), newest first, each marked subscribed when the caller has its SubscribeChannel row (the
 * circle's 全部 and kind tabs, a channel's page choose 加入 or 已加入 from it).</li>
 * </ul>
 */
final class HomeRules extends Rules {

    HomeRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    @SuppressWarnings("unchecked")
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            case "createPost": {
                Map<String, Object> fields = new LinkedHashMap<>(params);
                fields.put("user", Store.pointer("_User", me(user)));
                if (str(params, "channelId") != null) {
                    fields.put("channel", Store.pointer("Channel", str(params, "channelId")));
                }
                if (str(params, "workId") != null) {
                    fields.put("work", Store.pointer("Work", str(params, "workId")));
                }
                if (params.get("tagIds") instanceof List) {
                    List<Object> tags = new ArrayList<>();
                    for (Object id : (List<?>) params.get("tagIds")) {
                        Map<String, Object> tag = existing("PostTag", String.valueOf(id));
                        tags.add(Store.pointer("PostTag", (String) tag.get("objectId")));
                        Map<String, Object> body = new LinkedHashMap<>();
                        body.put("postsCount", Functions.num(tag.get("postsCount"), 0) + 1);
                        store.update("PostTag", (String) tag.get("objectId"), body);
                    }
                    fields.put("tags", tags);
                }
                return store.render("Post", store.create("Post", fields), null, null, true);
            }
            case "subscribeChannel":
            case "unsubscribeChannel": {
                String me = me(user);
                String channelId = (String) existing("Channel", str(params, "channelId")).get("objectId");
                Map<String, Object> row = null;
                for (Map<String, Object> r : store.all("SubscribeChannel")) {
                    if (Store.same(r.get("user"), me) && Store.same(r.get("channel"), channelId)) {
                        row = r;
                    }
                }
                if (name.equals("subscribeChannel") && row == null) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    fields.put("user", Store.pointer("_User", me));
                    fields.put("channel", Store.pointer("Channel", channelId));
                    store.create("SubscribeChannel", fields);
                } else if (name.equals("unsubscribeChannel") && row != null) {
                    store.delete("SubscribeChannel", (String) row.get("objectId"));
                }
                return succeeded();
            }
            case "getMySubscribedChannels": {
                String me = me(user);
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> r : store.all("SubscribeChannel")) {
                    if (Store.same(r.get("user"), me)) {
                        rows.add(r);
                    }
                }
                Store.sort(rows, "-createdAt");
                List<Object> out = page("SubscribeChannel", rows, params, "channel");
                for (Object row : out) {
                    Object channel = ((Map<?, ?>) row).get("channel");
                    if (channel instanceof Map) {
                        ((Map<String, Object>) channel).put("subscribed", true);
                    }
                }
                return out;
            }
            case "getChannels":
            case "getChannelsByKind":
            case "getChannelById": {
                List<Map<String, Object>> channels = new ArrayList<>();
                for (Map<String, Object> c : store.all("Channel")) {
                    if (name.equals("getChannelById") ? c.get("objectId").equals(str(params, "id"))
                            : name.equals("getChannels") || str(params, "kindId") == null || Store.same(c.get("kind"), str(params, "kindId"))) {
                        channels.add(c);
                    }
                }
                Store.sort(channels, "-createdAt");
                List<Object> out = page("Channel", channels, params, null);
                for (Object channel : out) {
                    boolean subscribed = false;
                    for (Map<String, Object> r : store.all("SubscribeChannel")) {
                        subscribed |= user != null && Store.same(r.get("user"), user.get("objectId"))
                                && Store.same(r.get("channel"), ((Map<?, ?>) channel).get("objectId"));
                    }
                    ((Map<String, Object>) channel).put("subscribed", subscribed);
                }
                return name.equals("getChannelById") ? (out.isEmpty() ? null : out.get(0)) : out;
            }
            case "checkFollowedEachOther": {
                String me = me(user);
                String target = str(params, "targetUserId");
                return server.follows(me, target) && server.follows(target, me);
            }
            case "getLatestPostsByTag":
            case "getHotPostsByTag": {
                String tagId = str(params, "tagId");
                List<Map<String, Object>> posts = new ArrayList<>();
                for (Map<String, Object> p : store.all("Post")) {
                    if (p.get("tagIds") instanceof List && tagId != null && ((List<?>) p.get("tagIds")).contains(tagId)) {
                        posts.add(p);
                    }
                }
                Store.sort(posts, name.equals("getHotPostsByTag") ? "-likesCount,-createdAt" : "-createdAt");
                return page("Post", posts, params, "user,work,channel,tags");
            }
            case "addPostToPostCollection":
            case "removePostFromPostCollection": {
                me(user);
                String postId = str(params, "postId");
                Map<String, Object> collection = existing("PostCollection", str(params, "postCollectionId"));
                existing("Post", postId);
                Map<String, Object> row = collectionRow((String) collection.get("objectId"), postId);
                int count = collection.get("postsCount") instanceof Number ? ((Number) collection.get("postsCount")).intValue() : 0;
                Map<String, Object> body = new LinkedHashMap<>();
                if (name.startsWith("add") && row == null) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    fields.put("postCollection", Store.pointer("PostCollection", (String) collection.get("objectId")));
                    fields.put("post", Store.pointer("Post", postId));
                    store.create("PostCollectionPost", fields);
                    body.put("postsCount", count + 1);
                } else if (name.startsWith("remove") && row != null) {
                    store.delete("PostCollectionPost", (String) row.get("objectId"));
                    body.put("postsCount", Math.max(0, count - 1));
                }
                store.update("PostCollection", (String) collection.get("objectId"), body);
                return succeeded();
            }
            case "getPostCollectionPosts": {
                String collectionId = str(params, "postCollectionId");
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> r : store.all("PostCollectionPost")) {
                    if (collectionId != null && Store.same(r.get("postCollection"), collectionId)) {
                        rows.add(r);
                    }
                }
                Store.sort(rows, "-createdAt");
                List<Map<String, Object>> posts = new ArrayList<>();
                for (Map<String, Object> r : rows) {
                    Map<String, Object> p = store.get("Post", String.valueOf(Store.plain(r.get("post"))));
                    if (p != null) {
                        posts.add(p);
                    }
                }
                return page("Post", posts, params, "user,work,channel,tags");
            }
            case "deletePostCollection": {
                String me = me(user);
                Map<String, Object> collection = existing("PostCollection", str(params, "id"));
                if (!Store.same(collection.get("user"), me)) {
                    throw new LeanCloudServer.ApiError(403, 119, "not the owner of the collection");
                }
                for (Map<String, Object> r : store.all("PostCollectionPost")) {
                    if (Store.same(r.get("postCollection"), collection.get("objectId"))) {
                        store.delete("PostCollectionPost", (String) r.get("objectId"));
                    }
                }
                store.delete("PostCollection", (String) collection.get("objectId"));
                return succeeded();
            }
            case "deletePostComment": {
                String me = me(user);
                Map<String, Object> comment = existing("PostComment", str(params, "postCommentId"));
                Map<String, Object> post = comment.get("post") == null ? null
                        : store.get("Post", String.valueOf(Store.plain(comment.get("post"))));
                if (!Store.same(comment.get("user"), me) && (post == null || !Store.same(post.get("user"), me))) {
                    throw new LeanCloudServer.ApiError(403, 119, "not the author of the comment or the post");
                }
                store.delete("PostComment", (String) comment.get("objectId"));
                if (post != null && post.get("commentsCount") instanceof Number) {
                    Map<String, Object> body = new LinkedHashMap<>();
                    body.put("commentsCount", Math.max(0, ((Number) post.get("commentsCount")).intValue() - 1));
                    store.update("Post", (String) post.get("objectId"), body);
                }
                return succeeded();
            }
            case "reportPost":
                return report(user, "PostReport", "post", "Post", str(params, "postId"), params.get("reason"));
            case "reportPostComment":
                return report(user, "PostCommentReport", "postComment", "PostComment", str(params, "postCommentId"), params.get("reason"));
            case "stickPostInUserPage":
            case "unstickPostInUserPage": {
                Map<String, Object> post = ownPost(me(user), str(params, "postId"));
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("stickedInUserPage", name.startsWith("stick"));
                store.update("Post", (String) post.get("objectId"), body);
                return succeeded();
            }
            case "addPostToTopic": {
                Map<String, Object> post = ownPost(me(user), str(params, "postId"));
                Map<String, Object> topic = existing("Topic", str(params, "topicId"));
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("topic", Store.pointer("Topic", (String) topic.get("objectId")));
                store.update("Post", (String) post.get("objectId"), body);
                return succeeded();
            }
            case "getLatestTopicPosts":
            case "getHotTopicPosts": {
                String topicId = str(params, "topicId");
                return posts(p -> topicId != null && Store.same(p.get("topic"), topicId),
                        name.equals("getHotTopicPosts") ? "-likesCount,-createdAt" : "-createdAt", params);
            }
            case "getSelectedPosts2": {
                List<?> channelIds = params.get("channelIds") instanceof List ? (List<?>) params.get("channelIds") : new ArrayList<>();
                return posts(p -> Boolean.TRUE.equals(p.get("selected")) && (channelIds.isEmpty() || channelIds.contains(Store.plain(p.get("channel")))),
                        "-createdAt", params);
            }
            case "getRandomSelectedPosts": {
                List<Map<String, Object>> posts = new ArrayList<>();
                for (Map<String, Object> p : store.all("Post")) {
                    if (Boolean.TRUE.equals(p.get("selected"))) {
                        posts.add(p);
                    }
                }
                Collections.shuffle(posts);
                return page("Post", posts, params, "user,work,channel,tags");
            }
            case "getUserFeeds2": {
                String me = me(user);
                return posts(p -> server.follows(me, String.valueOf(Store.plain(p.get("user")))), "-createdAt", params);
            }
            case "getPostsByWork":
            case "getSelectedPostsByWork": {
                String workId = str(params, "workId");
                String channelId = str(params, "channelId");
                return posts(p -> workId != null && Store.same(p.get("work"), workId) && (channelId == null || Store.same(p.get("channel"), channelId))
                        && (name.equals("getPostsByWork") || Boolean.TRUE.equals(p.get("selected"))), "-createdAt", params);
            }
            case "getPostsByAuthor2":
            case "getSelectedPostsByAuthor2": {
                String authorId = str(params, "authorId");
                return posts(p -> {
                    Map<String, Object> work = p.get("work") == null ? null : store.get("Work", String.valueOf(Store.plain(p.get("work"))));
                    return authorId != null && work != null && Store.same(work.get("author"), authorId)
                            && (name.equals("getPostsByAuthor2") || Boolean.TRUE.equals(p.get("selected")));
                }, "-createdAt", params);
            }
            case "getUserPosts2": {
                String userId = str(params, "userId");
                String channelId = str(params, "channelId");
                long startAt = params.get("startAt") instanceof Number ? ((Number) params.get("startAt")).longValue() : 0;
                long endAt = params.get("endAt") instanceof Number ? ((Number) params.get("endAt")).longValue() : 0;
                return posts(p -> {
                    long at = Instant.parse(String.valueOf(Store.plain(p.get("createdAt")))).getEpochSecond();
                    return userId != null && Store.same(p.get("user"), userId) && (channelId == null || Store.same(p.get("channel"), channelId))
                            && (startAt == 0 || at >= startAt) && (endAt == 0 || at <= endAt);
                }, "-stickedInUserPage,-createdAt", params);
            }
            default:
                return NONE;
        }
    }

    /** The posts that pass the test, in that order, one page of them with author, work and channel. */
    private Object posts(Predicate<Map<String, Object>> keep, String order, Map<String, Object> params) {
        List<Map<String, Object>> posts = new ArrayList<>();
        for (Map<String, Object> p : store.all("Post")) {
            if (keep.test(p)) {
                posts.add(p);
            }
        }
        Store.sort(posts, order);
        return page("Post", posts, params, "user,work,channel,tags");
    }

    /** The caller's post with that id; fails when there is none or it is someone else's. */
    private Map<String, Object> ownPost(String me, String postId) {
        Map<String, Object> post = existing("Post", postId);
        if (!Store.same(post.get("user"), me)) {
            throw new LeanCloudServer.ApiError(403, 119, "not the author of the post");
        }
        return post;
    }

    /** The object of cls with that id; fails as LeanCloud does when there is none. */
    private Map<String, Object> collectionRow(String collectionId, String postId) {
        for (Map<String, Object> r : store.all("PostCollectionPost")) {
            if (Store.same(r.get("postCollection"), collectionId) && Store.same(r.get("post"), postId)) {
                return r;
            }
        }
        return null;
    }
}
