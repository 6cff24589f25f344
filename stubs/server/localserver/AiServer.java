/*
 * Serves Coze-style chat, conversation, bot, audio and workflow paths from memory. handle reads
 * the path, raw query and UTF-8 body, dispatches on the path, and closes the exchange in its
 * finally block, turning any exception into a code 5000 JSON answer with status 500. One shared
 * counter supplies conversation ids, chat ids and fallback chat ids. Two concurrent maps, shared
 * by all requests, keep each chat's reply and each conversation's question-and-answer history. A
 * /v3/chat call must come first for /v3/chat/message/list or /v1/conversation/message/list to find
 * anything. Bot info is read over HTTP from the Agent class of the local LeanCloud-style server on
 * Ports.LEANCLOUD, so get_online_info can only answer with bot info while that server is
 * reachable.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the AI chat service (Coze open API, api.coze.cn) that the creation screens, the
 * agents and the work body call. Nothing is generated: every answer is a short reply built from the
 * request text, in the shape the app parses.
 * <ul>
 *   <li>POST /v3/chat (a book outline request, 「AI 大纲」: sections built from the book's title and chapter titles;
 *   stream true: server-sent events conversation.chat.created, the answer as
 *   message.delta pieces, chat.completed, done "[DONE]"; the app's readers append every answer
 *   piece, so the whole answer is not sent again; stream false: {code, data: chat});
 *   /v3/chat/retrieve, /v3/chat/message/list (the answer of a chat this server held; an error for an unknown chat id),
 *   /v3/chat/cancel;</li>
 *   <li>GET /v1/conversation/message/list (the questions this server received in that conversation
 *   and its answers, newest first), GET /v1/bot/get_online_info (name, intro, prologue and prompt of
 *   the Agent with that botId on the LeanCloud stand-in; an error for an unknown bot),
 *   POST /v1/conversation/create, POST /v1/conversations/{id}/clear (forgets that conversation's messages),
 *   POST /v1/conversation/message/delete?conversation_id&amp;message_id (removes one; an error for an unknown id);</li>
 *   <li>POST /v1/audio/speech (a short silent WAV), POST /v1/audio/transcriptions (an empty text:
 *   speech is not recognised here);</li>
 *   <li>POST /v1/workflow/run and /v1/workflow/stream_run ({code, data} / events with the reply).</li>
 * </ul>
 */
public final class AiServer implements HttpHandler {

    private final AtomicLong ids = new AtomicLong(7400000000000000000L);
    /** chat id -> reply, for retrieve / message list after a non-streaming chat. */
    private final Map<String, String> replies = new java.util.concurrent.ConcurrentHashMap<>();
    /** conversation id -> its messages (questions received and answers given), oldest first. */
    private final Map<String, List<Object>> conversations = new java.util.concurrent.ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] raw = readAll(ex.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            if (path.equals("/v3/chat")) {
                chat(ex, body, param(query, "conversation_id"));
            } else if (path.equals("/v3/chat/cancel")) {
                Map<String, Object> req = parseMap(body);
                Map<String, Object> chat = chatObject(str(req.get("chat_id")), str(req.get("conversation_id")), "cancelled");
                json(ex, 200, ok(chat));
            } else if (path.equals("/v3/chat/retrieve")) {
                json(ex, 200, ok(chatObject(param(query, "chat_id"), param(query, "conversation_id"), "completed")));
            } else if (path.equals("/v3/chat/message/list")) {
                String chatId = param(query, "chat_id");
                if (!replies.containsKey(chatId)) {
                    Map<String, Object> err = new LinkedHashMap<>();
                    err.put("code", 4002);
                    err.put("msg", "unknown chat " + chatId);
                    json(ex, 200, err);
                    return;
                }
                List<Object> list = new ArrayList<>();
                list.add(message(chatId, param(query, "conversation_id"), replies.get(chatId), true));
                json(ex, 200, ok(list));
            } else if (path.equals("/v1/conversation/message/list")) {
                List<Object> list = new ArrayList<>(conversations.getOrDefault(param(query, "conversation_id"), new ArrayList<>()));
                java.util.Collections.reverse(list);
                json(ex, 200, ok(list));
            } else if (path.startsWith("/v1/conversations/") && path.endsWith("/clear")) {
                String conv = path.substring("/v1/conversations/".length(), path.length() - "/clear".length());
                conversations.remove(conv);
                Map<String, Object> cleared = new LinkedHashMap<>();
                cleared.put("conversation_id", conv);
                json(ex, 200, ok(cleared));
            } else if (path.equals("/v1/conversation/message/delete")) {
                List<Object> history = conversations.getOrDefault(param(query, "conversation_id"), new ArrayList<>());
                String id = param(query, "message_id");
                if (history.removeIf(m -> id.equals(((Map<?, ?>) m).get("id")))) {
                    json(ex, 200, ok(id));
                } else {
                    Map<String, Object> err = new LinkedHashMap<>();
                    err.put("code", 4002);
                    err.put("msg", "unknown message " + id);
                    json(ex, 200, err);
                }
            } else if (path.equals("/v1/conversation/create")) {
                Map<String, Object> conv = new LinkedHashMap<>();
                conv.put("id", String.valueOf(ids.incrementAndGet()));
                conv.put("created_at", System.currentTimeMillis() / 1000);
                json(ex, 200, ok(conv));
            } else if (path.equals("/v1/bot/get_online_info")) {
                Map<String, Object> info = onlineInfo(param(query, "bot_id"));
                if (info == null) {
                    Map<String, Object> err = new LinkedHashMap<>();
                    err.put("code", 4015);
                    err.put("msg", "unknown bot " + param(query, "bot_id"));
                    json(ex, 200, err);
                } else {
                    json(ex, 200, ok(info));
                }
            } else if (path.equals("/v1/audio/speech")) {
                // The request body is read but never used here, so every call gets the same silent
                // clip. Coze's speech endpoint instead synthesises audio from the input text it is
                // sent.
                byte[] wav = silentWav();
                ex.getResponseHeaders().set("Content-Type", "audio/wav");
                ex.sendResponseHeaders(200, wav.length);
                ex.getResponseBody().write(wav);
            } else if (path.equals("/v1/audio/transcriptions")) {
                Map<String, Object> text = new LinkedHashMap<>();
                text.put("text", "");
                json(ex, 200, ok(text));
            } else if (path.startsWith("/v1/workflow/")) {
                String answer = reply(body);
                if (path.endsWith("stream_run")) {
                    StringBuilder sse = new StringBuilder();
                    Map<String, Object> msg = new LinkedHashMap<>();
                    msg.put("content", answer);
                    msg.put("node_is_finish", true);
                    sse.append("id: 0\nevent: Message\ndata: ").append(Json.write(msg)).append("\n\n");
                    sse.append("id: 1\nevent: Done\ndata: {}\n\n");
                    send(ex, 200, "text/event-stream; charset=utf-8", sse.toString());
                } else {
                    Map<String, Object> out = new LinkedHashMap<>();
                    out.put("code", 0);
                    out.put("msg", "");
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("output", answer);
                    out.put("data", Json.write(data));
                    json(ex, 200, out);
                }
            } else {
                Map<String, Object> err = new LinkedHashMap<>();
                err.put("code", 4000);
                err.put("msg", "unknown path " + path);
                json(ex, 404, err);
            }
        } catch (Exception e) {
            Map<String, Object> err = new LinkedHashMap<>();
            err.put("code", 5000);
            err.put("msg", String.valueOf(e));
            json(ex, 500, err);
        } finally {
            ex.close();
        }
    }

    private void chat(HttpExchange ex, String body, String conversationId) throws IOException {
        Map<String, Object> req = parseMap(body);
        // The request's bot_id is never read, so every bot gets the same kind of reply and chat
        // objects carry an empty bot_id. Coze requires bot_id and answers as that bot.
        String conv = conversationId.isEmpty() ? String.valueOf(ids.incrementAndGet()) : conversationId;
        String chatId = String.valueOf(ids.incrementAndGet());
        String question = lastUserText(req);
        String answer = question.contains("「AI 大纲」") ? outline(question) : reply(question);
        replies.put(chatId, answer);
        List<Object> history = conversations.computeIfAbsent(conv, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
        Map<String, Object> asked = message(chatId, conv, question, true);
        asked.put("id", chatId + "q");
        asked.put("role", "user");
        asked.put("type", "question");
        history.add(asked);
        history.add(message(chatId, conv, answer, true));
        if (!Boolean.TRUE.equals(req.get("stream"))) {
            json(ex, 200, ok(chatObject(chatId, conv, "completed")));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        event(out, "conversation.chat.created", Json.write(chatObject(chatId, conv, "created")));
        event(out, "conversation.chat.in_progress", Json.write(chatObject(chatId, conv, "in_progress")));
        for (int i = 0; i < answer.length(); i += 4) {
            Map<String, Object> delta = message(chatId, conv, answer.substring(i, Math.min(answer.length(), i + 4)), false);
            event(out, "conversation.message.delta", Json.write(delta));
        }
        event(out, "conversation.chat.completed", Json.write(chatObject(chatId, conv, "completed")));
        event(out, "done", "\"[DONE]\"");
        out.flush();
    }

    private static void event(OutputStream out, String name, String data) throws IOException {
        out.write(("event:" + name + "\ndata:" + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /** The text of the last message the app sent (additional_messages), or "". */
    @SuppressWarnings("unchecked")
    private static String lastUserText(Map<String, Object> req) {
        Object msgs = req.get("additional_messages");
        String text = "";
        if (msgs instanceof List) {
            for (Object m : (List<Object>) msgs) {
                if (m instanceof Map) {
                    Object c = ((Map<String, Object>) m).get("content");
                    if (c != null) {
                        text = String.valueOf(c);
                    }
                }
            }
        }
        return text;
    }

    /**
     * The book outline asked for by the EPUB contents' AI tab (a prompt with 书名：, 作者： and 目录： lines, the
     * chapter titles joined by 、): Markdown sections built from that book's title and chapter titles.
     */
    static String outline(String request) {
        String title = line(request, "书名：");
        String author = line(request, "作者：");
        List<String> chapters = new ArrayList<>();
        for (String c : line(request, "目录：").split("、")) {
            if (!c.trim().isEmpty()) {
                chapters.add(c.trim());
            }
        }
        String book = title.isEmpty() ? "本书" : "《" + title + "》";
        StringBuilder out = new StringBuilder("## 本书概览\n").append(book);
        if (!author.isEmpty()) {
            out.append("，").append(author).append("著");
        }
        out.append("，目录共 ").append(chapters.size()).append(" 章。\n\n## 内容结构\n");
        if (chapters.isEmpty()) {
            out.append("目录未提供章节标题。");
        }
        for (int i = 0; i < chapters.size(); i++) {
            out.append(i == 0 ? "" : "；").append("第 ").append(i + 1).append(" 章「").append(chapters.get(i)).append("」");
        }
        if (!chapters.isEmpty()) {
            out.append("。\n\n## 阅读建议\n从「").append(chapters.get(0)).append("」读起");
            if (chapters.size() > 1) {
                out.append("，依次读到「").append(chapters.get(chapters.size() - 1)).append("」");
            }
            out.append("。");
        }
        return out.toString();
    }

    /** The rest of the request's line that starts with the label, or "". */
    private static String line(String request, String label) {
        for (String l : request.split("\n")) {
            if (l.startsWith(label)) {
                return l.substring(label.length()).trim();
            }
        }
        return "";
    }

    /** A short reply built from the request text. */
    static String reply(String request) {
        String t = request == null ? "" : request.replaceAll("\\s+", " ").trim();
        if (t.length() > 30) {
            t = t.substring(0, 30) + "……";
        }
        if (t.isEmpty()) {
            return "这是本地示例回答：请输入想了解的诗词或问题。";
        }
        return "这是本地示例回答。关于「" + t + "」：此处为离线环境，未连接 AI 服务，仅返回这段说明文字。";
    }

    private Map<String, Object> chatObject(String chatId, String conv, String status) {
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("id", chatId == null || chatId.isEmpty() ? String.valueOf(ids.incrementAndGet()) : chatId);
        chat.put("conversation_id", conv == null ? "" : conv);
        chat.put("bot_id", "");
        chat.put("created_at", System.currentTimeMillis() / 1000);
        chat.put("status", status);
        return chat;
    }

    private static Map<String, Object> message(String chatId, String conv, String content, boolean completed) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", chatId + (completed ? "1" : "0"));
        m.put("conversation_id", conv == null ? "" : conv);
        m.put("bot_id", "");
        m.put("chat_id", chatId);
        m.put("role", "assistant");
        m.put("type", "answer");
        m.put("content", content);
        m.put("content_type", "text");
        if (completed) {
            m.put("created_at", System.currentTimeMillis() / 1000);
        }
        return m;
    }

    /** The online info of the Agent whose botId is botId, asked of the LeanCloud stand-in; null when there is none. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> onlineInfo(String botId) throws IOException {
        if (botId.isEmpty()) {
            return null;
        }
        Map<String, Object> where = new LinkedHashMap<>();
        where.put("botId", botId);
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + Ports.LEANCLOUD + "/1.1/classes/Agent?limit=1&where="
                + java.net.URLEncoder.encode(Json.write(where), StandardCharsets.UTF_8));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) url.openConnection();
        Map<String, Object> agent;
        try (InputStream in = c.getInputStream()) {
            List<Object> results = (List<Object>) parseMap(new String(readAll(in), StandardCharsets.UTF_8)).get("results");
            if (results == null || results.isEmpty()) {
                return null;
            }
            agent = (Map<String, Object>) results.get(0);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("bot_id", botId);
        info.put("name", str(agent.get("name")));
        info.put("description", str(agent.get("intro")));
        info.put("icon_url", "");
        Map<String, Object> onboarding = new LinkedHashMap<>();
        onboarding.put("prologue", str(agent.get("prologue")));
        info.put("onboarding_info", onboarding);
        Map<String, Object> prompt = new LinkedHashMap<>();
        prompt.put("prompt", str(agent.get("prompt")));
        info.put("prompt_info", prompt);
        return info;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("code", 0);
        out.put("msg", "");
        out.put("data", data);
        return out;
    }

    /** 0.1 s of 16 kHz mono silence. */
    private static byte[] silentWav() {
        int samples = 1600, dataLen = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }

    private static Map<String, Object> parseMap(String body) {
        try {
            Map<String, Object> m = Json.parseObject(body);
            return m == null ? new LinkedHashMap<>() : m;
        } catch (Exception e) {
            return new LinkedHashMap<>();
        }
    }

    private static String str(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String param(String query, String name) {
        if (query == null) {
            return "";
        }
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0 && kv.substring(0, i).equals(name)) {
                return java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(value));
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
