package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cloud functions and RPC calls of the stand-in server. Each name is answered by its entry in
 * seed/functions.json, else by a rule guessed from the name:
 * <ul>
 * <li>like/unlike/checkLike, collect/uncollect/checkCollect, subscribe/unsubscribe X: kept in the
 * _Like class per user (a like or unlike moves the liked X's likesCount by one); like answers {succeeded, existed},
 * unlike {succeeded}, check {liked}.</li>
 * <li>create X: a new X of the parameters, user = the caller (fails when nobody is signed in); update X: the caller's X of the
 * first *Id parameter gets the other parameters (an error when there is none); never for _User. No body written here keeps
 * a LeanCloudServer.SERVER_FIELDS field.</li>
 * <li>get/search X ById / ByLocalId: the X object whose id (or localId) is the first *Id parameter.</li>
 * <li>other get/search X...: the X objects (paged by page/perPage), filtered by the *Id
 * parameters, each naming a field of X (an error for one that names none).</li>
 * <li>payments, purchases, charges, gifts of membership (buy..., verify...Pay, ...OrderString...,
 * giveOneMonthMembershipForAndroidPro, recordXMLYBuy): an error, never paid; get...Bought...: [].</li>
 * <li>every other name: an error saying that the function has no rule here (no false success).</li>
 * Every Post in an answer carries liked for the caller (its _Like row of kind Post).
 * List answers keep only the objects containing the keyword/q/query/text/name/username parameter.
 * </ul>
 * Entry kinds in functions.json (one key each, with options):
 * result (a literal answer), error (a message: the call fails), list (Class; match {param: field} (a list parameter: any of its values), where, order, include, wrap, perPage,
 * search [fields]: only the objects with a field holding the keyword parameter, none for an empty keyword;
 * plain: true answers plain maps, for callers that read List&lt;Map&gt;),
 * get (Class; match; wrap: the object under that key of the map "with", e.g. {article, bought}), count (Class; match; answers {count}), like/unlike/check (Class; param; reply
 * "map" | "bool" | "liked"), create (Class; fields {param: field}; userField; newId: a field that gets a fresh id), me (the current user,
 * set {param: field} applied first), update (Class; files {param: field}: that *Id parameter is stored as a _File pointer), follows ("followers" | "followees"; a page of 20, each user with the caller's isFollowee / isFollower). A list with likedBy: Class keeps
 * only the objects the current user liked (like rule).
 */
public final class Functions {

    private final LeanCloudServer server;
    private final Store store;
    private final Map<String, Object> specs;
    private final List<Rules> groups = new ArrayList<>();

    /** Name words -> class, most specific first. */
    private static final String[][] CLASS_WORDS = {
            {"ShareImageTag", "ShareImageTag"}, {"ShareImageCategor", "ShareImageCategory"},
            {"ShareImageAlbum", "ShareImageAlbum"}, {"ShareImage", "ShareImage"},
            {"AgentVoiceCategor", "AgentVoiceCategory"}, {"AgentVoiceTag", "AgentVoiceTag"}, {"AgentVoice", "AgentVoice"},
            {"AgentTag", "AgentTag"}, {"AgentCategor", "AgentCategory"}, {"AgentConversation", "AgentConversation"},
            {"AgentAd", "AgentAd"}, {"Agent", "Agent"},
            {"TopicReplyComment", "TopicReplyComment"}, {"TopicRepl", "TopicReply"}, {"Topic", "Topic"},
            {"PostCollection", "PostCollection"}, {"PostComment", "PostComment"}, {"PostTag", "PostTag"},
            {"Post", "Post"}, {"Feed", "Post"},
            {"BookCollection", "BookCollection"}, {"BookArticle", "BookArticle"}, {"BookTag", "BookTag"},
            {"BookCategor", "BookCategory"}, {"Book", "Book"},
            {"ChannelKind", "ChannelKind"}, {"Channel", "Channel"},
            {"QuizQuestionResult", "QuizQuestionResult"}, {"QuizQuestion", "QuizBaseQuestion"},
            {"QuizResult", "QuizResult"}, {"Quiz", "Quiz"},
            {"StudyPlanWork", "StudyPlanWork"}, {"StudyWork", "StudyPlanWork"}, {"StudiedWork", "StudyPlanWork"},
            {"UnstudiedWork", "StudyPlanWork"}, {"StudyPlan", "StudyPlan"},
            {"XTTrack", "XTTrack"}, {"XTAlbumTag", "XTAlbumTag"}, {"XTAlbum", "XTAlbum"},
            {"FontGroupTag", "FontGroupTag"}, {"FontGroup", "FontGroup"}, {"Font", "Font"},
            {"Couplet", "Couplet"}, {"Product", "Product"}, {"BannerImage", "BannerImage"}, {"Card", "Card"},
            {"IncomeRecord", "IncomeRecord"}, {"ExpenseRecord", "ExpenseRecord"}, {"RechargeRecord", "RechargeRecord"},
            {"WithdrawRecord", "WithdrawRecord"},
            {"Notification", "UserNotification"}, {"Quote", "Quote"}, {"Ads", "Ad"},
            {"Lists", "List"}, {"List", "List"}, {"Authors", "Author"}, {"Author", "Author"},
            {"Works", "Work"}, {"Work", "Work"}, {"Collections", "Collection"}, {"Collection", "Collection"},
            {"Users", "_User"}, {"User", "_User"}, {"Likers", "_User"}, {"Followees", "_User"},
            {"Followers", "_User"}, {"TippingUsers", "_User"},
    };

    private static final Pattern BOUNDARY = Pattern.compile("(By|For|Of|With|From|In)(?=[A-Z])");

    public Functions(LeanCloudServer server, File specFile) throws IOException {
        this.server = server;
        this.store = server.store;
        if (specFile.isFile()) {
            specs = Json.parseObject(new String(Files.readAllBytes(specFile.toPath()), StandardCharsets.UTF_8));
        } else {
            specs = new LinkedHashMap<>();
        }
        groups.add(new HomeRules(server));
        groups.add(new PoetryRules(server));
        groups.add(new AccountRules(server));
        groups.add(new CreationRules(server));
        groups.add(new AudioBookRules(server));
        groups.add(new CalendarRules(server));
        groups.add(new SearchRules(server));
        groups.add(new LikesRules(server));
        groups.add(new NoticeRules(server));
    }

    @SuppressWarnings("unchecked")
    public Object call(String name, Map<String, Object> params, Map<String, Object> user, boolean rpc) {
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        Object builtIn = builtIn(name, params, user);
        if (builtIn != null) {
            return builtIn;
        }
        for (Rules group : groups) {
            Object answer = group.call(name, params, user);
            if (answer != Rules.NONE) {
                return likedPosts(answer, user);
            }
        }
        Map<String, Object> spec = specs.get(name) instanceof Map ? (Map<String, Object>) specs.get(name) : guess(name);
        return likedPosts(run(name, spec, params == null ? new LinkedHashMap<>() : params, user), user);
    }

    /** Each Post object in the answer (lists, gets, nested ones) carries liked: whether the caller holds its _Like row (likePost's). */
    @SuppressWarnings("unchecked")
    private Object likedPosts(Object answer, Map<String, Object> user) {
        if (answer instanceof List) {
            for (Object o : (List<Object>) answer) {
                likedPosts(o, user);
            }
        } else if (answer instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) answer;
            if ("Object".equals(m.get("__type")) && "Post".equals(m.get("className"))) {
                boolean liked = false;
                for (Map<String, Object> row : store.all("_Like")) {
                    liked |= user != null && Store.same(row.get("user"), user.get("objectId")) && "Post".equals(row.get("kind"))
                            && String.valueOf(row.get("target")).equals(String.valueOf(m.get("objectId")));
                }
                m.put("liked", liked);
            }
            for (Object v : m.values()) {
                likedPosts(v, user);
            }
        }
        return answer;
    }

    /**
     * The app's own SMS functions (a captcha ticket is not checked; the code is logged, never sent):
     * sendSMSCodeViaTencentCloudCaptchaVerification {mobilePhone}, verifySMSCode {mobilePhone, code}
     * (the code stays valid for the step that follows), verifySMSCodeAndSignUp {mobilePhone, code}
     * (answers the session token of the user with that number, created when missing);
     * checkMobilePhoneNumberExist {phone} (Boolean), getNonRepetitiveUsername {username} (a name no user holds);
     * blockUser / unblockUser {userId, targetUserId} (add or remove the BlockUser row {user, targetUser} that the block
     * list reads), getUserRelationData {userId, targetUserId} (the seed answer, with blocked / blockedBy from those rows
     * and followed / followedBy / followedEachOther from the _Followee rows);
     * sign / conversationSign / blacklistSign (IM signatures, see imSignature).
     */
    @SuppressWarnings("unchecked")
    private Object builtIn(String name, Map<String, Object> params, Map<String, Object> user) {
        String phone = params.get("mobilePhone") == null ? null : String.valueOf(params.get("mobilePhone"));
        Object code = params.get("code");
        switch (name) {
            case "sendSMSCodeViaTencentCloudCaptchaVerification": {
                server.sendSms(phone, name + " " + params.get("action"));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("succeeded", true);
                return m;
            }
            case "verifySMSCode": {
                String expected = phone == null ? null : server.smsCodes.get(phone);
                if (expected == null || code == null || !expected.equals(String.valueOf(code))) {
                    throw new LeanCloudServer.ApiError(400, 603, "Invalid SMS code.");
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("succeeded", true);
                return m;
            }
            case "verifySMSCodeAndSignUp": {
                server.checkSms(phone, code);
                Map<String, Object> u = server.findUser("mobilePhoneNumber", phone);
                if (u == null) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    fields.put("username", phone);
                    fields.put("mobilePhoneNumber", phone);
                    fields.put("mobilePhoneVerified", true);
                    u = store.create("_User", fields);
                }
                return server.withSession(u).get("sessionToken");
            }
            case "checkMobilePhoneNumberExist": {
                // {phone}: whether a user holds that number (the sign-up and log-in screens branch on it)
                Object p = params.get("phone");
                return p != null && server.findUser("mobilePhoneNumber", String.valueOf(p)) != null;
            }
            case "getNonRepetitiveUsername": {
                // a user name that no user holds yet (the new account of an SMS sign-up takes it)
                String base = params.get("username") == null || String.valueOf(params.get("username")).isEmpty()
                        ? "诗友" : String.valueOf(params.get("username"));
                String candidate = base;
                for (int n = 1; server.findUser("username", candidate) != null; n++) {
                    candidate = base + n;
                }
                return candidate;
            }
            case "blockUser":
            case "unblockUser": {
                String me = params.get("userId") != null ? String.valueOf(params.get("userId"))
                        : user == null ? null : (String) user.get("objectId");
                String target = params.get("targetUserId") == null ? null : String.valueOf(params.get("targetUserId"));
                if (me == null || target == null) {
                    throw new LeanCloudServer.ApiError(400, 1, "userId and targetUserId are required");
                }
                Map<String, Object> row = blockRow(me, target);
                if (name.equals("blockUser") && row == null) {
                    Map<String, Object> fields = new LinkedHashMap<>();
                    fields.put("user", Store.pointer("_User", me));
                    fields.put("targetUser", Store.pointer("_User", target));
                    store.create("BlockUser", fields);
                } else if (name.equals("unblockUser") && row != null) {
                    store.delete("BlockUser", (String) row.get("objectId"));
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("succeeded", true);
                return m;
            }
            case "getUserRelationData": {
                String me = params.get("userId") != null ? String.valueOf(params.get("userId"))
                        : user == null ? null : (String) user.get("objectId");
                String target = params.get("targetUserId") == null ? null : String.valueOf(params.get("targetUserId"));
                Object seed = specs.get(name) instanceof Map ? ((Map<String, Object>) specs.get(name)).get("result") : null;
                Map<String, Object> m = seed instanceof Map ? (Map<String, Object>) Json.copy(seed) : new LinkedHashMap<>();
                m.put("blocked", blockRow(me, target) != null);
                m.put("blockedBy", blockRow(target, me) != null);
                boolean followed = server.follows(me, target), followedBy = server.follows(target, me);
                m.put("followed", followed);
                m.put("followedBy", followedBy);
                m.put("followedEachOther", followed && followedBy);
                return m;
            }
            case "sign":
            case "conversationSign":
            case "blacklistSign":
                return imSignature(name, params, user);
            default:
                return null;
        }
    }

    /**
     * LeanCloud IM signatures (lcim/KeepAliveSignatureFactory) for the signed-in user's own client id, made as
     * LeanCloud's signing cloud functions make them: HMAC-SHA1 with this server's key over
     * appId:clientId:[convId:]sortedMemberIds:timestamp:nonce[:action]; answers {signature, timestamp, nonce}.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> imSignature(String name, Map<String, Object> params, Map<String, Object> user) {
        String me = Rules.me(user);
        if (!me.equals(String.valueOf(params.get("client_id")))) {
            throw new LeanCloudServer.ApiError(400, 1, "client_id is not the signed-in user");
        }
        Object ids = params.get(name.equals("sign") ? "watch_ids" : name.equals("blacklistSign") ? "member_ids" : "members");
        List<String> members = new ArrayList<>();
        if (ids instanceof List) {
            for (Object id : (List<Object>) ids) {
                members.add(String.valueOf(id));
            }
        }
        java.util.Collections.sort(members);
        long timestamp = System.currentTimeMillis() / 1000;
        String nonce = Long.toHexString(Double.doubleToLongBits(Math.random()));
        String conv = params.get("conv_id") == null ? null : String.valueOf(params.get("conv_id"));
        String action = params.get("action") == null ? null : String.valueOf(params.get("action"));
        String text = "xichuangzhu-local:" + me + ":" + (conv == null ? "" : conv + ":") + String.join(":", members)
                + ":" + timestamp + ":" + nonce + (action == null ? "" : ":" + action);
        Map<String, Object> m = new LinkedHashMap<>();
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec("localserver-im".getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            m.put("signature", hex.toString());
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        m.put("timestamp", timestamp);
        m.put("nonce", nonce);
        return m;
    }

    /** The BlockUser row by which user blocks target, or null. */
    private Map<String, Object> blockRow(String user, String target) {
        for (Map<String, Object> o : store.all("BlockUser")) {
            if (user != null && target != null && Store.same(o.get("user"), user) && Store.same(o.get("targetUser"), target)) {
                return o;
            }
        }
        return null;
    }

    // ---- guessing ----

    static String guessClass(String name) {
        Matcher m = BOUNDARY.matcher(name);
        String head = m.find() && m.start() > 3 ? name.substring(0, m.start()) : name;
        String found = lastClassWord(head);
        return found != null ? found : lastClassWord(name);
    }

    private static String lastClassWord(String s) {
        int best = -1;
        String cls = null;
        for (String[] w : CLASS_WORDS) {
            int at = s.lastIndexOf(w[0]);
            if (at > best) {
                best = at;
                cls = w[1];
            }
        }
        return cls;
    }

    /** Payment, purchase and membership charges: never paid here (billing stand-ins answer "not paid"). */
    private static final Pattern PAYMENT = Pattern.compile(
            "(^buy|^verify.*(Pay|Purchase|Result|Charge|Recharge)|OrderString|PrepayId|Recharge|Tipping|[wW]ithdraw|"
                    + "membershipCharge|^usePromotionCode|^receiveBook|^requestPay|SignUrl|PayManageUrl|^giveOneMonthMembership|^recordXMLYBuy)");

    Map<String, Object> guess(String name) {
        Map<String, Object> spec = new LinkedHashMap<>();
        if (PAYMENT.matcher(name).find()) {
            spec.put("error", "本地服务不提供支付与购买");
            return spec;
        }
        if (name.startsWith("get") && name.contains("Bought")) {
            spec.put("result", new ArrayList<>());
            return spec;
        }
        Matcher like = Pattern.compile("^(like|unlike|checkLike|collect|uncollect|checkCollect|subscribe|unsubscribe|checkSubscribe)([A-Z]\\w*)$").matcher(name);
        if (like.find()) {
            String verb = like.group(1);
            String action = verb.startsWith("check") ? "check" : verb.startsWith("un") ? "unlike" : "like";
            String family = verb.replace("check", "").replace("un", "").toLowerCase();
            String cls = guessClass(like.group(2));
            spec.put(action, (family.equals("like") ? "" : family + ":") + (cls == null ? like.group(2) : cls));
            return spec;
        }
        String cls = guessClass(name);
        if (name.startsWith("create") && cls != null && !cls.equals("_User")) {
            spec.put("create", cls);
            spec.put("userField", "user");
            return spec;
        }
        if (name.matches("^update[A-Z].*") && cls != null && !cls.equals("_User")) {
            spec.put("update", cls);
            return spec;
        }
        if ((name.startsWith("get") || name.startsWith("search")) && cls != null) {
            if (name.matches(".*By(Local)?Id\\d*$") || name.matches("^get[A-Z][a-z]+(By|With)?Id\\d*$")) {
                spec.put("get", cls);
            } else if (name.matches(".*Count\\w*$") || name.contains("CountOf")) {
                spec.put("count", cls);
            } else {
                spec.put("list", cls);
            }
            return spec;
        }
        spec.put("error", "cloud function " + name + " has no rule in the local stand-in server");
        return spec;
    }

    // ---- running ----

    @SuppressWarnings("unchecked")
    private Object run(String name, Map<String, Object> spec, Map<String, Object> params, Map<String, Object> user) {
        if (spec.containsKey("result")) {
            return Json.copy(spec.get("result"));
        }
        if (spec.containsKey("error")) {
            throw new LeanCloudServer.ApiError(400, 1, String.valueOf(spec.get("error")));
        }
        if (spec.containsKey("like") || spec.containsKey("unlike") || spec.containsKey("check")) {
            return like(spec, params, user);
        }
        if (spec.containsKey("get")) {
            String cls = (String) spec.get("get");
            Map<String, Object> obj = findOne(cls, spec, params);
            Object found = obj == null ? null : store.render(cls, obj, (String) spec.get("include"), null, true);
            if (spec.get("wrap") instanceof String) {
                Map<String, Object> w = spec.get("with") instanceof Map ? (Map<String, Object>) Json.copy(spec.get("with")) : new LinkedHashMap<>();
                w.put((String) spec.get("wrap"), found);
                return w;
            }
            return found;
        }
        if (spec.containsKey("count")) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", select((String) spec.get("count"), spec, params, user).size());
            return m;
        }
        if (spec.containsKey("list")) {
            String cls = (String) spec.get("list");
            List<Map<String, Object>> all = select(cls, spec, params, user);
            int perPage = num(params.get("perPage"), num(params.get("limit"), num(spec.get("perPage"), 20)));
            int page = Math.max(1, num(params.get("page"), 1));
            List<Object> out = new ArrayList<>();
            for (int i = (page - 1) * perPage; i < all.size() && i < page * perPage; i++) {
                Object o = store.render(cls, all.get(i), (String) spec.get("include"), null, !Boolean.TRUE.equals(spec.get("plain")));
                if (spec.get("wrap") instanceof String) {
                    Map<String, Object> w = new LinkedHashMap<>();
                    w.put((String) spec.get("wrap"), o);
                    o = w;
                }
                out.add(o);
            }
            return out;
        }
        if (spec.containsKey("create") && name.startsWith("createOrUpdate")
                && findOne((String) spec.get("create"), new LinkedHashMap<>(), params) != null) {
            Map<String, Object> update = new LinkedHashMap<>();
            update.put("update", spec.get("create"));
            return run(name, update, params, user);
        }
        if (spec.containsKey("create")) {
            String cls = (String) spec.get("create");
            Map<String, Object> fields = new LinkedHashMap<>();
            Map<String, Object> map = spec.get("fields") instanceof Map ? (Map<String, Object>) spec.get("fields") : null;
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (map == null) {
                    fields.put(e.getKey(), e.getValue());
                } else if (map.containsKey(e.getKey())) {
                    fields.put((String) map.get(e.getKey()), e.getValue());
                }
            }
            if (spec.get("userField") instanceof String) {
                fields.put((String) spec.get("userField"), Store.pointer("_User", Rules.me(user)));
            }
            fields.keySet().removeIf(k -> LeanCloudServer.SERVER_FIELDS.matcher(k).find());
            if (spec.get("newId") instanceof String) {
                fields.put((String) spec.get("newId"), String.valueOf(7400000000000000000L + System.nanoTime() % 100000000000L));
            }
            return store.render(cls, store.create(cls, fields), null, null, true);
        }
        if (spec.containsKey("update")) {
            String cls = (String) spec.get("update");
            String me = Rules.me(user);
            Map<String, Object> obj = findOne(cls, new LinkedHashMap<>(), params);
            if (obj == null && spec.containsKey("orElse")) {
                Map<String, Object> ok = new LinkedHashMap<>();
                ok.put("succeeded", true);
                return ok;
            }
            if (obj == null) {
                throw new LeanCloudServer.ApiError(404, 101, "Object not found.");
            }
            if (obj.get("user") != null && !Store.same(obj.get("user"), me)) {
                throw new LeanCloudServer.ApiError(403, 119, "not the owner of the " + cls);
            }
            Map<String, Object> body = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if (!e.getKey().endsWith("Id") && !e.getKey().equals("id") && !e.getKey().equals("client") && !e.getKey().equals("app")) {
                    body.put(e.getKey(), e.getValue());
                }
            }
            if (spec.get("files") instanceof Map) {
                for (Map.Entry<String, Object> e : ((Map<String, Object>) spec.get("files")).entrySet()) {
                    if (params.get(e.getKey()) instanceof String) {
                        body.put((String) e.getValue(), Store.pointer("_File", (String) params.get(e.getKey())));
                    }
                }
            }
            body.keySet().removeIf(k -> LeanCloudServer.SERVER_FIELDS.matcher(k).find());
            return store.render(cls, store.update(cls, (String) obj.get("objectId"), body), null, null, true);
        }
        if (spec.containsKey("me")) {
            if (user == null) {
                throw new LeanCloudServer.ApiError(400, 206, "not logged in");
            }
            if (spec.get("set") instanceof Map) {
                Map<String, Object> body = new LinkedHashMap<>();
                for (Map.Entry<String, Object> e : ((Map<String, Object>) spec.get("set")).entrySet()) {
                    if (params.containsKey(e.getKey())) {
                        body.put((String) e.getValue(), params.get(e.getKey()));
                    }
                }
                body.keySet().removeIf(k -> LeanCloudServer.SERVER_FIELDS.matcher(k).find());
                store.update("_User", (String) user.get("objectId"), body);
            }
            return store.render("_User", user, null, null, true);
        }
        if (spec.containsKey("follows")) {
            String userId = params.get("userId") instanceof String ? (String) params.get("userId")
                    : user == null ? null : (String) user.get("objectId");
            boolean followers = "followers".equals(spec.get("follows"));
            String me = user == null ? null : (String) user.get("objectId");
            List<Object> out = new ArrayList<>();
            for (Object row : (List<Object>) server.follows(userId, followers).get("results")) {
                Object u = ((Map<String, Object>) row).get(followers ? "follower" : "followee");
                if (u instanceof Map) {
                    // the caller's relation to each listed user, read by the rows' follow button
                    String id = (String) ((Map<String, Object>) u).get("objectId");
                    ((Map<String, Object>) u).put("isFollowee", server.follows(me, id));
                    ((Map<String, Object>) u).put("isFollower", server.follows(id, me));
                    out.add(u);
                }
            }
            // one page (page, 20 a page) of the rows
            int page = Math.max(1, num(params.get("page"), 1));
            return out.subList(Math.min(out.size(), (page - 1) * 20), Math.min(out.size(), page * 20));
        }
        throw new LeanCloudServer.ApiError(400, 141, "cloud function " + name + " has no answer");
    }

    /**
     * A liked work, quote or author is also kept as a LikeWork / LikeQuote / LikeAuthor row {user, target; a work's
     * pointer and number workId, a quote's quoteId, an author's pointer}: the classes the app counts and ranks by
     * query (WorksCountLoader, CollectRankLoader). An unlike removes it.
     */
    private void mirrorLike(String kind, String userId, String target, boolean liked) {
        if (target == null || !kind.equals("Work") && !kind.equals("Quote") && !kind.equals("Author")) {
            return;
        }
        String cls = "Like" + kind;
        if (!liked) {
            for (Map<String, Object> o : store.all(cls)) {
                if (Store.same(o.get("user"), userId) && String.valueOf(o.get("target")).equals(target)) {
                    store.delete(cls, (String) o.get("objectId"));
                }
            }
            return;
        }
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("user", Store.pointer("_User", userId));
        f.put("target", target);
        if (kind.equals("Work")) {
            for (Map<String, Object> w : store.all("Work")) {
                if (target.equals(w.get("objectId")) || target.equals(String.valueOf(w.get("workId")))) {
                    f.put("work", Store.pointer("Work", (String) w.get("objectId")));
                    f.put("workId", w.get("workId"));
                }
            }
        } else if (kind.equals("Quote")) {
            f.put("quoteId", num(target, 0));
        } else {
            f.put("author", Store.pointer("Author", target));
        }
        store.create(cls, f);
    }

    /**
     * A like made or removed moves the liked object's likesCount by delta (collect and subscribe rows count nothing); the
     * target names it by objectId or localId (likeQuote's quoteLocalId).
     */
    private void countLike(String kind, String target, int delta) {
        Map<String, Object> liked = kind.contains(":") ? null : findOne(kind, new LinkedHashMap<>(), java.util.Collections.singletonMap("id", target));
        if (liked != null) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("likesCount", Math.max(0, num(liked.get("likesCount"), 0) + delta));
            store.update(kind, (String) liked.get("objectId"), body);
        }
    }

    static int num(Object o, int dflt) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof String) {
            try {
                return Integer.parseInt((String) o);
            } catch (NumberFormatException e) {
                return dflt;
            }
        }
        return dflt;
    }

    /** The object picked by match {param: field}, else by the first *Id parameter (objectId, then localId). */
    @SuppressWarnings("unchecked")
    private Map<String, Object> findOne(String cls, Map<String, Object> spec, Map<String, Object> params) {
        if (spec.get("match") instanceof Map) {
            List<Map<String, Object>> found = select(cls, spec, params, null);
            return found.isEmpty() ? null : found.get(0);
        }
        for (Map.Entry<String, Object> e : params.entrySet()) {
            if (!(e.getKey().endsWith("Id") || e.getKey().equals("id")) || e.getValue() == null) {
                continue;
            }
            String v = String.valueOf(e.getValue());
            Map<String, Object> obj = store.get(cls, v);
            if (obj != null) {
                return obj;
            }
            for (Map<String, Object> o : store.all(cls)) {
                if (Store.same(o.get("localId"), e.getValue()) || v.equals(String.valueOf(o.get("localId")))) {
                    return o;
                }
            }
        }
        return null;
    }

    /** The objects of cls matching the spec's where and match, else the *Id parameters (each must name a field). */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> select(String cls, Map<String, Object> spec, Map<String, Object> params, Map<String, Object> user) {
        Store.Query q = new Store.Query();
        q.className = cls;
        q.limit = -1;
        q.order = spec.get("order") instanceof String ? (String) spec.get("order") : "-createdAt";
        Map<String, Object> where = new LinkedHashMap<>();
        if (spec.get("where") instanceof Map) {
            where.putAll((Map<String, Object>) Json.copy(spec.get("where")));
        }
        List<Map<String, Object>> all = store.all(cls);
        if (spec.get("match") instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) spec.get("match")).entrySet()) {
                Object v = e.getKey().equals("$user") ? (user == null ? "-" : user.get("objectId")) : params.get(e.getKey());
                if (v != null) {
                    where.put((String) e.getValue(), v instanceof List ? java.util.Collections.singletonMap("$in", v) : v);
                }
            }
        } else {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                String k = e.getKey();
                if (!k.endsWith("Id") || e.getValue() == null || e.getValue() instanceof Map || e.getValue() instanceof List) {
                    continue;
                }
                String field = hasField(all, k) ? k : hasField(all, k.substring(0, k.length() - 2)) ? k.substring(0, k.length() - 2) : null;
                if (field == null && !all.isEmpty()) {
                    throw new LeanCloudServer.ApiError(400, 1, k + " names no field of " + cls);
                }
                if (field != null) {
                    // the app sends some local ids as text ("3") where the rows hold numbers
                    boolean numbers = all.stream().anyMatch(o -> o.get(field) instanceof Number);
                    where.put(field, numbers && String.valueOf(e.getValue()).matches("\\d+")
                            ? (Object) Long.parseLong(String.valueOf(e.getValue())) : e.getValue());
                }
            }
        }
        q.where = where;
        List<Map<String, Object>> found = store.find(q);
        if (spec.get("search") instanceof List) {
            final String word = params.get("keyword") == null ? "" : String.valueOf(params.get("keyword")).trim();
            final List<Object> fields = (List<Object>) spec.get("search");
            found.removeIf(o -> word.isEmpty() || fields.stream().noneMatch(f -> o.get(f) instanceof String && ((String) o.get(f)).contains(word)));
        }
        for (String k : spec.get("search") instanceof List ? new String[0] : new String[]{"keyword", "q", "query", "text", "name", "username"}) {
            if (params.get(k) instanceof String && !((String) params.get(k)).isEmpty()) {
                final String word = (String) params.get(k);
                found.removeIf(o -> !Json.write(o).contains(word));
                break;
            }
        }
        if (spec.get("likedBy") instanceof String) {
            List<String> liked = new ArrayList<>();
            for (Map<String, Object> row : store.all("_Like")) {
                if (user != null && Store.same(row.get("user"), user.get("objectId")) && spec.get("likedBy").equals(row.get("kind"))) {
                    liked.add(String.valueOf(row.get("target")));
                }
            }
            found.removeIf(o -> !liked.contains(String.valueOf(o.get("objectId"))) && !liked.contains(String.valueOf(o.get("localId"))));
        }
        return found;
    }

    private static boolean hasField(List<Map<String, Object>> objects, String field) {
        for (Map<String, Object> o : objects) {
            if (o.containsKey(field)) {
                return true;
            }
        }
        return false;
    }

    /**
     * like / unlike / check: the spec value is "Class" or "family:Class" (collect, subscribe);
     * the target is the first *Id parameter (or spec.param).
     */
    private Object like(Map<String, Object> spec, Map<String, Object> params, Map<String, Object> user) {
        String action = spec.containsKey("like") ? "like" : spec.containsKey("unlike") ? "unlike" : "check";
        String kind = String.valueOf(spec.get(action));
        String target = null;
        if (spec.get("param") instanceof String) {
            target = params.get(spec.get("param")) == null ? null : String.valueOf(params.get(spec.get("param")));
        } else {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                if ((e.getKey().endsWith("Id") && !e.getKey().equals("userId")) && e.getValue() != null) {
                    target = String.valueOf(e.getValue());
                    break;
                }
            }
        }
        String userId = user == null ? null : (String) user.get("objectId");
        Map<String, Object> row = null;
        for (Map<String, Object> o : store.all("_Like")) {
            if (Store.same(o.get("user"), userId) && kind.equals(o.get("kind")) && String.valueOf(o.get("target")).equals(target)) {
                row = o;
            }
        }
        String reply = spec.get("reply") instanceof String ? (String) spec.get("reply") : null;
        Map<String, Object> m = new LinkedHashMap<>();
        if (action.equals("check")) {
            if ("bool".equals(reply)) {
                return row != null;
            }
            m.put("liked", row != null);
            return m;
        }
        if (userId == null) {
            throw new LeanCloudServer.ApiError(400, 206, "not logged in");
        }
        if (action.equals("like") && row == null) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("user", userId);
            f.put("kind", kind);
            f.put("target", target);
            store.create("_Like", f);
            mirrorLike(kind, userId, target, true);
            countLike(kind, target, 1);
        } else if (action.equals("unlike") && row != null) {
            store.delete("_Like", (String) row.get("objectId"));
            mirrorLike(kind, userId, target, false);
            countLike(kind, target, -1);
        }
        if ("bool".equals(reply)) {
            return true;
        }
        m.put("succeeded", true);
        m.put("existed", row != null);
        return m;
    }
}
