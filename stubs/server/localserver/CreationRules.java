package localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cloud-function rules of the creation part (agents, AI history, pictures, excerpts):
 * <ul>
 * <li>aigcTextCreate {businessType, prompt, output, language} / aigcRecordCreate {businessType, content, imageUrls,
 * videoUrl, ...}: a new AigcText / AigcRecord of the caller; answer {objectId}. aigcTextList / aigcRecordList
 * {businessType?, page, perPage}: the caller's rows, newest first; aigcTextDelete / aigcRecordDelete {objectId}:
 * removes the caller's row. aigcTextReport {objectId, reason} / aigcTextAgentReport {content, ...}: an AigcReport
 * row of the caller.</li>
 * <li>aigcTextToImageSubmit / aigcTextToVideoSubmit / aigcDigitalHumanVideoSubmit: paid by coins; the caller's
 * coins are checked, then the call fails (images and videos are not generated here); their QueryTask: no such
 * task.</li>
 * <li>getAgentAdsForHomeRecommend: {ads: the AgentAd rows {title, intro, cover, agent (included)} (the home's banner at
 * the top shows this list), banners: [] (the picture row under it), recommends: [{tag: AgentTag, items: [its Agents]}]
 * for each AgentTag holding an agent}. getAgentVoiceList: the AgentVoice rows as {voice_id, name, preview_audio,
 * preview_text}. saveAgentVoiceBgColorHex {id, bgColorHex}: sets that AgentVoice's colour.</li>
 * <li>likeAgent {agentId, isLiked}: adds or removes the caller's _Like row of kind Agent (getAllMyLikedAgents
 * lists those); createOrUpdateAgent {agentId?, name, intro, prologue, prompt, avatarId, chatBgId, voiceId,
 * voiceName, visible, categoryIds, tagIds}: a new Agent of the caller (with a bot id of its own), or the caller's
 * agent updated. deleteAgent {botId}: removes the caller's agent with that bot id (and its likes).</li>
 * <li>createAgentConversation {agentId}: the caller's AgentConversation with that Agent (created the first time, with a
 * conversationId of its own); a new one each call for an id that is no Agent (the AI writing and session bots). clearAgentChatHistory {agentId} / deleteAgentChatMessage {agentId, messageId}: forget the
 * messages (or the one message) of those conversations on the AI stand-in, which keeps them.</li>
 * <li>aigcOptions: the AigcOption row (image, video and coin options of the composer).
 * aigcDigitalHumanSubjectRecognize / aigcImageImplicitWatermarkSign: fail (those services are not rebuilt here).</li>
 * <li>getAliOSSSignature {content}: the upload signature, an HMAC-SHA1 of the content with this server's key.</li>
 * </ul>
 */
final class CreationRules extends Rules {

    /** The key this server signs uploads with (no real account). */
    private static final String OSS_KEY_ID = "local";
    private static final String OSS_SECRET = "local-oss-secret";

    CreationRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            case "aigcTextCreate":
                return create("AigcText", params, user);
            case "aigcRecordCreate":
                return create("AigcRecord", params, user);
            case "aigcTextList":
                return listMine("AigcText", params, user);
            case "aigcRecordList":
                return listMine("AigcRecord", params, user);
            case "aigcTextDelete":
                return deleteMine("AigcText", params, user);
            case "aigcRecordDelete":
                return deleteMine("AigcRecord", params, user);
            case "aigcTextReport":
            case "aigcTextAgentReport": {
                Map<String, Object> fields = new LinkedHashMap<>(params);
                fields.put("function", name);
                return create("AigcReport", fields, user);
            }
            case "aigcTextToImageSubmit":
            case "aigcTextToVideoSubmit":
            case "aigcDigitalHumanVideoSubmit": {
                Map<String, Object> me = store.get("_User", me(user));
                Object coins = me == null ? null : me.get("coins");
                if (!(coins instanceof Number) || ((Number) coins).intValue() <= 0) {
                    throw new LeanCloudServer.ApiError(400, 1, "金币不足");
                }
                throw new LeanCloudServer.ApiError(400, 1, "本地替身服务不生成图片和视频");
            }
            case "aigcTextToImageQueryTask":
            case "aigcTextToVideoQueryTask":
            case "aigcDigitalHumanVideoQueryTask":
                throw new LeanCloudServer.ApiError(400, 1, "没有这个任务：" + str(params, "taskId"));
            case "getAgentAdsForHomeRecommend":
                return homeRecommend();
            case "getAgentVoiceList": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> v : store.all("AgentVoice")) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("voice_id", v.get("voiceId"));
                    m.put("name", v.get("name"));
                    m.put("preview_audio", v.get("previewAudio"));
                    m.put("preview_text", v.get("previewText"));
                    out.add(m);
                }
                return out;
            }
            case "saveAgentVoiceBgColorHex": {
                String id = str(params, "id");
                if (id == null || store.get("AgentVoice", id) == null) {
                    throw new LeanCloudServer.ApiError(404, 101, "AgentVoice not found: " + id);
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("bgColorHex", str(params, "bgColorHex"));
                store.update("AgentVoice", id, body);
                return succeeded();
            }
            case "likeAgent":
                return likeAgent(params, user);
            case "createOrUpdateAgent":
                return createOrUpdateAgent(params, user);
            case "deleteAgent":
                return deleteAgent(params, user);
            case "createAgentConversation":
                return conversation(params, user);
            case "clearAgentChatHistory":
                for (String conv : conversationIds(str(params, "agentId"), me(user))) {
                    ai("/v1/conversations/" + conv + "/clear", "");
                }
                return succeeded();
            case "deleteAgentChatMessage": {
                String messageId = str(params, "messageId");
                for (String conv : conversationIds(str(params, "agentId"), me(user))) {
                    if (ai("/v1/conversation/message/delete?conversation_id=" + conv + "&message_id=" + messageId, "")) {
                        return succeeded();
                    }
                }
                throw new LeanCloudServer.ApiError(404, 101, "message not found: " + messageId);
            }
            case "aigcOptions": {
                List<Map<String, Object>> rows = store.all("AigcOption");
                if (rows.isEmpty()) {
                    throw new LeanCloudServer.ApiError(404, 101, "no AigcOption");
                }
                Map<String, Object> m = new LinkedHashMap<>(rows.get(0));
                m.remove("objectId");
                m.remove("createdAt");
                m.remove("updatedAt");
                return m;
            }
            case "aigcDigitalHumanSubjectRecognize":
                throw new LeanCloudServer.ApiError(400, 1, "本地替身服务不识别数字人主体：" + str(params, "imageUrl"));
            case "aigcImageImplicitWatermarkSign":
                throw new LeanCloudServer.ApiError(400, 1, "本地替身服务不给图片加隐式水印：" + str(params, "imageUrl"));
            case "getAliOSSSignature":
                return "OSS " + OSS_KEY_ID + ":" + hmac(str(params, "content"));
            default:
                return NONE;
        }
    }

    /** A new row of cls from the params, owned by the caller; answers {objectId}. */
    private Map<String, Object> create(String cls, Map<String, Object> params, Map<String, Object> user) {
        Map<String, Object> fields = new LinkedHashMap<>(params);
        fields.put("user", Store.pointer("_User", me(user)));
        Map<String, Object> row = store.create(cls, fields);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("objectId", row.get("objectId"));
        return m;
    }

    /** The caller's rows of cls (of the businessType when given), newest first, paged by page/perPage. */
    private List<Object> listMine(String cls, Map<String, Object> params, Map<String, Object> user) {
        Store.Query q = new Store.Query();
        q.className = cls;
        q.where.put("user", Store.pointer("_User", me(user)));
        if (params.get("businessType") != null) {
            q.where.put("businessType", params.get("businessType"));
        }
        q.order = "-createdAt";
        int perPage = params.get("perPage") instanceof Number ? ((Number) params.get("perPage")).intValue() : 20;
        int page = params.get("page") instanceof Number ? Math.max(1, ((Number) params.get("page")).intValue()) : 1;
        q.limit = perPage;
        q.skip = (page - 1) * perPage;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> row : store.find(q)) {
            out.add(store.render(cls, row, null, null, false));
        }
        return out;
    }

    private Map<String, Object> deleteMine(String cls, Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        String id = str(params, "objectId") != null ? str(params, "objectId") : str(params, "id");
        Map<String, Object> row = id == null ? null : store.get(cls, id);
        if (row == null || !Store.same(row.get("user"), me)) {
            throw new LeanCloudServer.ApiError(404, 101, cls + " not found: " + id);
        }
        store.delete(cls, id);
        return succeeded();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> homeRecommend() {
        List<Object> recommends = new ArrayList<>();
        for (Map<String, Object> tag : store.all("AgentTag")) {
            List<Object> items = new ArrayList<>();
            for (Map<String, Object> agent : store.all("Agent")) {
                if (agent.get("tags") instanceof List) {
                    for (Object t : (List<Object>) agent.get("tags")) {
                        if (Store.same(t, tag.get("objectId"))) {
                            items.add(store.render("Agent", agent, null, null, true));
                            break;
                        }
                    }
                }
            }
            if (!items.isEmpty()) {
                Map<String, Object> group = new LinkedHashMap<>();
                group.put("tag", store.render("AgentTag", tag, null, null, true));
                group.put("items", items);
                recommends.add(group);
            }
        }
        List<Object> ads = new ArrayList<>();
        for (Map<String, Object> ad : store.all("AgentAd")) {
            ads.add(store.render("AgentAd", ad, "agent", null, true));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ads", ads);
        m.put("banners", new ArrayList<>());
        m.put("recommends", recommends);
        return m;
    }

    private Map<String, Object> likeAgent(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        String agentId = str(params, "agentId");
        if (agentId == null || store.get("Agent", agentId) == null) {
            throw new LeanCloudServer.ApiError(404, 101, "Agent not found: " + agentId);
        }
        Map<String, Object> row = null;
        for (Map<String, Object> o : store.all("_Like")) {
            if (Store.same(o.get("user"), me) && "Agent".equals(o.get("kind")) && agentId.equals(String.valueOf(o.get("target")))) {
                row = o;
            }
        }
        boolean like = Boolean.TRUE.equals(params.get("isLiked"));
        if (like && row == null) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("user", me);
            f.put("kind", "Agent");
            f.put("target", agentId);
            store.create("_Like", f);
        } else if (!like && row != null) {
            store.delete("_Like", (String) row.get("objectId"));
        }
        return succeeded();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> createOrUpdateAgent(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> fields = new LinkedHashMap<>();
        for (String k : new String[]{"name", "intro", "prologue", "prompt", "voiceId", "voiceName", "visible", "isHidden"}) {
            if (params.containsKey(k)) {
                fields.put(k, params.get(k));
            }
        }
        if (str(params, "avatarId") != null) {
            fields.put("avatarFile", file(str(params, "avatarId")));
        }
        if (str(params, "chatBgId") != null) {
            fields.put("chatBg", file(str(params, "chatBgId")));
        }
        for (String[] p : new String[][]{{"categoryIds", "categories", "AgentCategory"}, {"tagIds", "tags", "AgentTag"}}) {
            if (params.get(p[0]) instanceof List) {
                List<Object> pointers = new ArrayList<>();
                for (Object id : (List<Object>) params.get(p[0])) {
                    pointers.add(Store.pointer(p[2], String.valueOf(id)));
                }
                fields.put(p[1], pointers);
            }
        }
        String agentId = str(params, "agentId");
        Map<String, Object> agent;
        if (agentId != null) {
            Map<String, Object> old = store.get("Agent", agentId);
            if (old == null || !Store.same(old.get("user"), me)) {
                throw new LeanCloudServer.ApiError(404, 101, "Agent not found: " + agentId);
            }
            agent = store.update("Agent", agentId, fields);
        } else {
            fields.put("user", Store.pointer("_User", me));
            fields.put("botId", "bot-" + Store.newId());
            agent = store.create("Agent", fields);
        }
        return store.render("Agent", agent, null, null, true);
    }

    /** deleteAgent {botId}: removes the caller's agent with that bot id, and the likes of it. */
    private Map<String, Object> deleteAgent(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        String botId = str(params, "botId");
        for (Map<String, Object> agent : store.all("Agent")) {
            if (botId != null && botId.equals(agent.get("botId")) && Store.same(agent.get("user"), me)) {
                String id = (String) agent.get("objectId");
                store.delete("Agent", id);
                for (Map<String, Object> like : store.all("_Like")) {
                    if ("Agent".equals(like.get("kind")) && id.equals(String.valueOf(like.get("target")))) {
                        store.delete("_Like", (String) like.get("objectId"));
                    }
                }
                return succeeded();
            }
        }
        throw new LeanCloudServer.ApiError(404, 101, "Agent not found: " + botId);
    }

    /**
     * createAgentConversation {agentId, ...}: with an Agent's id, the caller's conversation with that agent (created the
     * first time); for any other id (the AI writing, session and work-body bots), a new conversation each call.
     */
    private Map<String, Object> conversation(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        String agentId = str(params, "agentId");
        boolean agent = agentId != null && store.get("Agent", agentId) != null;
        if (agent) {
            for (Map<String, Object> c : store.all("AgentConversation")) {
                if (Store.same(c.get("user"), me) && Store.same(c.get("agent"), agentId)) {
                    return store.render("AgentConversation", c, null, null, true);
                }
            }
        }
        Map<String, Object> fields = new LinkedHashMap<>(params);
        fields.put("user", Store.pointer("_User", me));
        if (agent) {
            fields.put("agent", Store.pointer("Agent", agentId));
        }
        fields.put("conversationId", String.valueOf(7400000000000000000L + System.nanoTime() % 100000000000L));
        return store.render("AgentConversation", store.create("AgentConversation", fields), null, null, true);
    }

    /** The conversation ids of the caller's conversations with the agent. */
    private List<String> conversationIds(String agentId, String me) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> c : store.all("AgentConversation")) {
            if (Store.same(c.get("user"), me) && Store.same(c.get("agent"), agentId) && c.get("conversationId") != null) {
                out.add(String.valueOf(c.get("conversationId")));
            }
        }
        return out;
    }

    /** POSTs to the AI stand-in (where the chat messages are kept); true when it answers code 0. */
    private static boolean ai(String path, String body) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:" + Ports.AI + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                Map<String, Object> answer = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                return answer != null && Store.same(answer.get("code"), 0);
            }
        } catch (java.io.IOException e) {
            throw new LeanCloudServer.ApiError(500, 1, "AI stand-in: " + e);
        }
    }

    private static Map<String, Object> file(String id) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("__type", "Pointer");
        m.put("className", "_File");
        m.put("objectId", id);
        return m;
    }

    private static String hmac(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(OSS_SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            byte[] sig = mac.doFinal((content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sig);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
