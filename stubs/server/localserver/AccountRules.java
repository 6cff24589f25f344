package localserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Cloud-function rules of the account part (users, passwords, settings, membership pages, fonts, market). */
final class AccountRules extends Rules {

    /** Changes of the user name, the signature and the avatar that a user may make in a year. */
    static final int CHANGES_PER_YEAR = 3;

    AccountRules(LeanCloudServer server) {
        super(server);
    }

    /**
     * fixUserCounts: the caller's postsCount, followersCount and followeesCount counted again from the Post,
     * _Follower and _Followee rows; answers the user.
     */
    private Object fixUserCounts(Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("postsCount", rowsOf("Post", "user", me));
        body.put("followersCount", rowsOf("_Follower", "user", me));
        body.put("followeesCount", rowsOf("_Followee", "user", me));
        return store.render("_User", store.update("_User", me, body), null, null, true);
    }

    /**
     * createPostCollection2 {name, desc, coverId?} / updatePostCollection2 {id, name, desc, coverId?}: the caller's
     * PostCollection {user, name, desc, bannerImage (the uploaded file), postsCount}; only its owner may change it.
     */
    private Object savePostCollection(boolean create, Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        String name = str(params, "name");
        if (name == null || name.trim().isEmpty()) {
            throw new LeanCloudServer.ApiError(400, 1, "name is required");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("name", name.trim());
        fields.put("desc", str(params, "desc") == null ? "" : str(params, "desc"));
        if (str(params, "coverId") != null) {
            if (store.get("_File", str(params, "coverId")) == null) {
                throw new LeanCloudServer.ApiError(404, 101, "Object not found.");
            }
            fields.put("bannerImage", Store.pointer("_File", str(params, "coverId")));
        }
        if (create) {
            fields.put("user", Store.pointer("_User", me));
            fields.put("postsCount", 0);
            fields.put("likesCount", 0);
            return store.render("PostCollection", store.create("PostCollection", fields), null, null, true);
        }
        Map<String, Object> collection = store.get("PostCollection", str(params, "id"));
        if (collection == null || !Store.same(collection.get("user"), me)) {
            throw new LeanCloudServer.ApiError(404, 101, "Object not found.");
        }
        return store.render("PostCollection", store.update("PostCollection", str(params, "id"), fields), null, null, true);
    }

    /** The rows of cls whose field points at id. */
    private int rowsOf(String cls, String field, String id) {
        int n = 0;
        for (Map<String, Object> row : store.all(cls)) {
            if (Store.same(row.get(field), id)) {
                n++;
            }
        }
        return n;
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            case "fixUserCounts":
                return fixUserCounts(user);
            case "createPostCollection2":
            case "updatePostCollection2":
                return savePostCollection(name.equals("createPostCollection2"), params, user);
            case "reportUser":
                // {targetUserId, reason}: a UserReport row {user, targetUser, reason} of the caller
                return report(user, "UserReport", "targetUser", "_User", str(params, "targetUserId"), params.get("reason"));
            case "resetPassword":
                return resetPassword(params, user);
            case "checkEmailExist":
                // {email}: whether a user holds that address (BindEmailActivity casts the answer to Boolean)
                return params.get("email") != null && server.findUser("email", str(params, "email")) != null;
            case "createCard":
            case "updateCard":
                return saveCard(name, params, user);
            case "getMembershipProductsV2":
                return membershipProducts(params);
            case "getUserNotificationSettings":
                return store.render("UserNotificationSettings", notificationSettings(me(user)), null, null, true);
            case "updateUserNotificationSettings":
                return updateNotificationSettings(params, user);
            case "checkFollowUser":
                // {targetUserId}: whether the caller follows that user
                return user != null && server.follows((String) user.get("objectId"), str(params, "targetUserId"));
            case "checkUsernameValid":
                return usernameValid(str(params, "username"), user);
            case "checkUserDescValid":
                return descValid(str(params, "desc"));
            case "updateUserName":
                return updateUser(user, "username", str(params, "username"));
            case "updateUserDesc":
                return updateUser(user, "desc", str(params, "desc"));
            case "updateUserAvatar2":
                // {avatarId, fromLibrary}: the saved file becomes the avatar (no review here, so the screen shows it passed)
                return updateUser(user, "avatar", Store.pointer("_File", (String) existing("_File", str(params, "avatarId")).get("objectId")));
            case "getUserConfig2":
                return userConfig(me(user));
            case "checkSendMessage":
                return checkMessage(str(params, "message"));
            case "getMyCoins":
                return myCoins(me(user));
            case "getAllLikedQuoteLocalIds":
                return likedQuoteLocalIds(user);
            case "getUserPostsLikedByOthers":
                return postsLikedByOthers(me(user));
            case "closeAccount":
                return closeAccount(me(user));
            case "getMembershipAd":
                return membershipAds(params, user);
            case "requestPersonalInfoExport":
                return requestExport(params, me(user));
            case "setUserInfoFromThirdPartyAccount":
                // HUAWEI ID sign-in is not rebuilt (its stand-in never signs in), so no third-party profile is taken
                throw new LeanCloudServer.ApiError(400, 1, "本地服务不提供第三方账号登录");
            case "unbindQQ":
                return unbind(me(user), "qq", "bindQQ");
            case "unbindWeibo":
                return unbind(me(user), "weibo", "bindWeibo");
            case "unbindWechat":
                return unbind(me(user), "weixin", "bindWechat");
            case "unbindQQFromOtherUsers":
                return unbindOthers(me(user), "qq", "access_token", str(params, "accessToken"), "bindQQ");
            case "unbindWechatFromOtherUsers":
                return unbindOthers(me(user), "weixin", "unionid", str(params, "unionId"), "bindWechat");
            default:
                return NONE;
        }
    }

    /**
     * {phoneNumber, password}: sets the password of the user with that number, when the number was just verified:
     * the caller is signed in as that user (SMS sign-up) or a code verified for it is still pending (verifySMSCode
     * keeps it for the next step); the code is used up.
     */
    private Object resetPassword(Map<String, Object> params, Map<String, Object> user) {
        String phone = str(params, "phoneNumber");
        String password = str(params, "password");
        if (phone == null || password == null || password.isEmpty()) {
            throw new LeanCloudServer.ApiError(400, 1, "phoneNumber and password are required");
        }
        Map<String, Object> target = server.findUser("mobilePhoneNumber", phone);
        if (target == null) {
            throw new LeanCloudServer.ApiError(400, 213, "Could not find user.");
        }
        boolean signedInAsIt = user != null && phone.equals(user.get("mobilePhoneNumber"));
        if (!signedInAsIt && server.smsCodes.remove(phone) == null) {
            throw new LeanCloudServer.ApiError(400, 603, "Invalid SMS code.");
        }
        target.put("password", password);
        return succeeded();
    }

    /** createCard {title, content, author} / updateCard {id, ...}: the caller's OriginalWork, which 我的摘录 lists. */
    private Object saveCard(String name, Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String k : new String[]{"title", "content", "author"}) {
            if (params.containsKey(k)) {
                fields.put(k, params.get(k));
            }
        }
        if (name.equals("createCard")) {
            fields.put("user", Store.pointer("_User", me));
            return store.render("OriginalWork", store.create("OriginalWork", fields), null, null, true);
        }
        Map<String, Object> card = store.get("OriginalWork", str(params, "id"));
        if (card == null || !Store.same(card.get("user"), me)) {
            throw new LeanCloudServer.ApiError(404, 101, "Object not found.");
        }
        return store.render("OriginalWork", store.update("OriginalWork", (String) card.get("objectId"), fields), null, null, true);
    }

    /** {platform}: {products: the MembershipProduct rows of that platform}, by tier and months; buying them stays refused. */
    private Object membershipProducts(Map<String, Object> params) {
        String platform = str(params, "platform");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : store.all("MembershipProduct")) {
            if (platform == null || p.get("platform") == null || platform.equals(p.get("platform"))) {
                rows.add(p);
            }
        }
        rows.sort(Comparator.comparing((Map<String, Object> p) -> String.valueOf(p.get("tier")))
                .thenComparing(p -> ((Number) p.getOrDefault("months", 0)).intValue()));
        List<Object> products = new ArrayList<>();
        for (Map<String, Object> p : rows) {
            Map<String, Object> plain = store.render("MembershipProduct", p, null, null, false);
            plain.remove("objectId");
            plain.remove("createdAt");
            plain.remove("updatedAt");
            products.add(plain);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("products", products);
        return m;
    }

    /** The caller's UserNotificationSettings row, made with everything on and public the first time. */
    private Map<String, Object> notificationSettings(String me) {
        for (Map<String, Object> s : store.all("UserNotificationSettings")) {
            if (Store.same(s.get("user"), me)) {
                return s;
            }
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user", Store.pointer("_User", me));
        for (String k : new String[]{"likesPrivacy", "collectionsPrivacy", "commentsPrivacy", "followsPrivacy",
                "privateMessagesPrivacy", "postsPrivacy", "topicsPrivacy", "albumsPrivacy", "poetryListsPrivacy",
                "featuredRecommendationsPrivacy", "flyingPetalsPrivacy", "solitairePrivacy", "quizPrivacy", "activitiesPrivacy"}) {
            fields.put(k, 0);
        }
        for (String k : new String[]{"profileVisitorsEnabled", "dailyRewardNotificationEnabled",
                "studyPlanReminderNotificationEnabled", "financialNotificationEnabled", "tippingNotificationEnabled",
                "bookExpirationEnabled", "membershipExpirationEnabled"}) {
            fields.put(k, true);
        }
        return store.create("UserNotificationSettings", fields);
    }

    /** {settings: {key: value}}: the keys the settings row holds get the new values. */
    @SuppressWarnings("unchecked")
    private Object updateNotificationSettings(Map<String, Object> params, Map<String, Object> user) {
        Map<String, Object> row = notificationSettings(me(user));
        if (!(params.get("settings") instanceof Map)) {
            throw new LeanCloudServer.ApiError(400, 1, "settings is required");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) params.get("settings")).entrySet()) {
            if (row.containsKey(e.getKey()) && !e.getKey().equals("user")) {
                body.put(e.getKey(), e.getValue());
            }
        }
        return store.render("UserNotificationSettings", store.update("UserNotificationSettings", (String) row.get("objectId"), body), null, null, true);
    }

    /** {username}: {valid, message}; a name another user holds, or an empty one, is refused. */
    private Map<String, Object> usernameValid(String username, Map<String, Object> user) {
        String message = "";
        if (username == null || username.trim().isEmpty()) {
            message = "用户名不能为空";
        } else {
            Map<String, Object> holder = server.findUser("username", username.trim());
            if (holder != null && (user == null || !holder.get("objectId").equals(user.get("objectId")))) {
                message = "该用户名已被占用";
            }
        }
        return valid(message);
    }

    /** {desc}: {valid, message}; a signature longer than 60 characters is refused. */
    private Object descValid(String desc) {
        return valid(desc != null && desc.length() > 60 ? "限0-60个字符" : "");
    }

    private static Map<String, Object> valid(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("valid", message.isEmpty());
        m.put("message", message);
        return m;
    }

    /** updateUserName {username} / updateUserDesc {desc} / updateUserAvatar2: the caller's field, counted against the year's changes. */
    private Object updateUser(Map<String, Object> user, String field, Object value) {
        String me = me(user);
        if (field.equals("username") && !Boolean.TRUE.equals(usernameValid((String) value, user).get("valid"))) {
            throw new LeanCloudServer.ApiError(400, 202, "Username has already been taken.");
        }
        if (changesThisYear(me, field) >= CHANGES_PER_YEAR) {
            throw new LeanCloudServer.ApiError(400, 1, "本年度修改次数已用完");
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put(field, value);
        store.update("_User", me, body);
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("user", Store.pointer("_User", me));
        change.put("kind", field);
        store.create("UserInfoChange", change);
        return store.render("_User", store.get("_User", me), null, null, true);
    }

    /** The caller's remaining changes this year, from the UserInfoChange rows that updateUserName / updateUserDesc / updateUserAvatar2 keep. */
    private Object userConfig(String me) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("updateUsernameRemainingTimes", Math.max(0, CHANGES_PER_YEAR - changesThisYear(me, "username")));
        m.put("updateDescRemainingTimes", Math.max(0, CHANGES_PER_YEAR - changesThisYear(me, "desc")));
        m.put("updateAvatarRemainingTimes", Math.max(0, CHANGES_PER_YEAR - changesThisYear(me, "avatar")));
        return m;
    }

    private int changesThisYear(String me, String kind) {
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        int n = 0;
        for (Map<String, Object> c : store.all("UserInfoChange")) {
            if (Store.same(c.get("user"), me) && kind.equals(c.get("kind")) && String.valueOf(c.get("createdAt")).startsWith(year)) {
                n++;
            }
        }
        return n;
    }

    /**
     * getMyCoins: the caller's balance, the server-written fields of that name on their _User row (LeanCloudServer
     * SERVER_FIELDS: no client sets them), 0 where absent.
     */
    private Object myCoins(String me) {
        Map<String, Object> row = store.get("_User", me);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"androidCoins", "tippedCoins", "iosCoins", "money", "coins"}) {
            Object v = row == null ? null : row.get(k);
            m.put(k, v instanceof Number ? v : 0);
        }
        return m;
    }

    /** {message}: {isValid, tips}; an empty message or one over 2000 characters is refused. */
    private static Object checkMessage(String message) {
        String tips = message == null || message.trim().isEmpty() ? "内容不能为空哦"
                : message.length() > 2000 ? "内容过长" : "";
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isValid", tips.isEmpty());
        m.put("tips", tips);
        return m;
    }

    /** The localIds of the quotes the caller liked (likeQuote keeps {user, kind Quote, target quoteLocalId}). */
    private Object likedQuoteLocalIds(Map<String, Object> user) {
        String me = me(user);
        List<Object> ids = new ArrayList<>();
        for (Map<String, Object> like : store.all("_Like")) {
            if (!Store.same(like.get("user"), me) || !"Quote".equals(like.get("kind"))) {
                continue;
            }
            String target = String.valueOf(like.get("target"));
            Map<String, Object> quote = store.get("Quote", target);
            Object localId = quote != null ? quote.get("localId") : target;
            try {
                ids.add(Integer.parseInt(String.valueOf(localId)));
            } catch (NumberFormatException e) {
                // a quote without a numeric localId has none to give
            }
        }
        return ids;
    }

    /** The caller's posts that another user liked (likePost keeps {user, kind Post, target postId}), newest first. */
    private Object postsLikedByOthers(String me) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> posts = new ArrayList<>(store.all("Post"));
        Store.sort(posts, "-createdAt");
        for (Map<String, Object> post : posts) {
            if (!Store.same(post.get("user"), me)) {
                continue;
            }
            for (Map<String, Object> like : store.all("_Like")) {
                if ("Post".equals(like.get("kind")) && post.get("objectId").equals(like.get("target")) && !Store.same(like.get("user"), me)) {
                    out.add(store.render("Post", post, "user,work,channel,tags", null, true));
                    break;
                }
            }
        }
        return out;
    }

    /** closeAccount: the caller's user is removed, with its session; its name, number and address are free again. */
    private Object closeAccount(String me) {
        store.delete("_User", me);
        return succeeded();
    }

    /**
     * getMembershipAd {position, platform}: the MembershipAd rows of that position (and platform, when a row names
     * one), for a signed-in non-member; members and guests get none. No ad rows are seeded, so the list is empty.
     */
    private Object membershipAds(Map<String, Object> params, Map<String, Object> user) {
        List<Object> out = new ArrayList<>();
        if (user == null || Boolean.TRUE.equals(user.get("membership"))) {
            return out;
        }
        String position = str(params, "position");
        String platform = str(params, "platform");
        for (Map<String, Object> ad : store.all("MembershipAd")) {
            if ((position == null || position.equals(String.valueOf(ad.get("position"))))
                    && (platform == null || ad.get("platform") == null || platform.equals(ad.get("platform")))) {
                out.add(store.render("MembershipAd", ad, null, null, false));
            }
        }
        return out;
    }

    /** requestPersonalInfoExport {email}: a PersonalInfoExport row {user, email} of the caller; nothing is mailed here. */
    private Object requestExport(Map<String, Object> params, String me) {
        String email = str(params, "email");
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new LeanCloudServer.ApiError(400, 125, "The email address was invalid.");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user", Store.pointer("_User", me));
        fields.put("email", email);
        store.create("PersonalInfoExport", fields);
        return succeeded();
    }

    /** unbindQQ / unbindWeibo / unbindWechat: the caller's auth data of that platform is dropped and its flag cleared. */
    @SuppressWarnings("unchecked")
    private Object unbind(String me, String platform, String flag) {
        Map<String, Object> u = store.get("_User", me);
        Map<String, Object> body = new LinkedHashMap<>();
        if (u.get("authData") instanceof Map) {
            Map<String, Object> auth = new LinkedHashMap<>((Map<String, Object>) u.get("authData"));
            auth.remove(platform);
            body.put("authData", auth);
        }
        body.put(flag, false);
        store.update("_User", me, body);
        return succeeded();
    }

    /**
     * unbindQQFromOtherUsers {accessToken} / unbindWechatFromOtherUsers {unionId}: every other user whose auth data
     * of that platform carries the token loses it (before the caller binds that account); answers how many.
     */
    @SuppressWarnings("unchecked")
    private Object unbindOthers(String me, String platform, String key, String value, String flag) {
        if (value == null || value.isEmpty()) {
            throw new LeanCloudServer.ApiError(400, 1, key + " is required");
        }
        int n = 0;
        for (Map<String, Object> u : store.all("_User")) {
            Object auth = u.get("authData");
            if (me.equals(u.get("objectId")) || !(auth instanceof Map)) {
                continue;
            }
            Object data = ((Map<String, Object>) auth).get(platform);
            if (data instanceof Map && value.equals(((Map<String, Object>) data).get(key))) {
                unbind((String) u.get("objectId"), platform, flag);
                n++;
            }
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", n);
        return m;
    }
}
