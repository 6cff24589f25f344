package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the dictionary API that the dictionary SDK (com.drarovex.sdk, JuDianSearchManager)
 * calls: GET /sdk/search/... with q and the repeated fields / bookId / strokeFilter parameters.
 * Answers from seed/dictionary.json (characters and words with pinyin, explanations and poems).
 *
 * <ul>
 * <li>/sdk/search/content: {"data": {query, headword, fields, info.danzi, shiwen.danzi|yuci (entry
 * XML), shici}, "message"}; "fields" (e.g. info.danzi,shici) keeps only those modules;</li>
 * <li>/sdk/search/book/explain (and /english, /chinese_english): {"data": {query, entries: [{bookName,
 * headword, id, simplified, xml}]}};</li>
 * <li>/sdk/search/client: {"books": [{id, name}]};</li>
 * <li>/sdk/search/word/basic: the character's stroke card {word, spell, radical, periodNum, structure,
 * level};</li>
 * <li>/sdk/search/epoch/conversion: the entry's reign eras {query, epochs: [{period, dynasty, emperor,
 * emperorName, regime, reignTitle, adLunarYear, years}]}; /ancient_modern_place_name/basic: the entry's
 * place names {query, placeNames: [{ancientName, todayName, era, evolutionChange}]}; /qualitative: which
 * look-ups the entry has {query, types: [WORDS, BASIC, EPOCH, PLACE_NAME]}. These three answer at the top
 * level, as /word/basic does, which is where judian/EpochParser reads them.</li>
 * <li>content's shufa (书法) and yuanliu (源流) modules: the entry's seed module {fields: {key: group name},
 * key: [{font, author, dynasty | textType, era, img}]}, each img a picture that the LeanCloud stand-in's file
 * store serves.</li>
 * </ul>
 * A word is found by its simplified form (word) or its traditional one (the entry's wordTr, where it differs); query
 * answers the word as asked.
 * An unknown word gets {"data": null, "message": "未找到相关数据"}. The signature headers are not checked.
 */
public class DictionaryServer implements HttpHandler {

    private static final String[][] BOOKS = {{"1", "汉语大字典"}, {"2", "汉语大词典"}};

    private final Map<String, Map<String, Object>> entries = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> traditional = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public DictionaryServer() throws IOException {
        File seed = new File(Ports.seedDir(), "dictionary.json");
        Object list = Json.parse(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
        for (Object o : (List<Object>) list) {
            Map<String, Object> e = (Map<String, Object>) o;
            entries.put((String) e.get("word"), e);
            if (e.get("wordTr") != null) {
                traditional.put((String) e.get("wordTr"), e);
            }
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, List<String>> params = query(ex.getRequestURI().getRawQuery());
            String q = first(params, "q");
            Object answer;
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, error("只支持 GET"));
                return;
            }
            switch (path) {
                case "/sdk/search/content":
                    answer = content(q, params.get("fields"));
                    break;
                case "/sdk/search/book/explain":
                case "/sdk/search/book/explain/english":
                case "/sdk/search/book/explain/chinese_english":
                    answer = bookExplain(q);
                    break;
                case "/sdk/search/client":
                    answer = books();
                    break;
                case "/sdk/search/word/basic":
                    answer = basic(q);
                    break;
                case "/sdk/search/epoch/conversion":
                    answer = seedList(q, "epochs");
                    break;
                case "/sdk/search/ancient_modern_place_name/basic":
                    answer = seedList(q, "placeNames");
                    break;
                case "/sdk/search/qualitative":
                    answer = qualitative(q);
                    break;
                default:
                    send(ex, 404, error("not found: " + path));
                    return;
            }
            send(ex, 200, answer);
        } catch (Exception e) {
            send(ex, 500, error(String.valueOf(e)));
        }
    }

    /** The seed entry of q, simplified or traditional (also with surrounding blanks trimmed), or null. */
    Map<String, Object> find(String q) {
        return q == null ? null : entries.getOrDefault(q.trim(), traditional.get(q.trim()));
    }

    private Object content(String q, List<String> fields) {
        Map<String, Object> e = find(q);
        if (e == null) {
            return notFound();
        }
        String word = (String) e.get("word");
        boolean single = word.codePointCount(0, word.length()) == 1;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("query", q.trim());
        data.put("headword", word);
        Map<String, Object> names = new LinkedHashMap<>();
        if (wanted(fields, "shiwen")) {
            Map<String, Object> shiwen = new LinkedHashMap<>();
            shiwen.put(single ? "danzi" : "yuci", entryXml(e));
            data.put("shiwen", shiwen);
            names.put("shiwen", "释文");
        }
        if (single && e.containsKey("radical") && wanted(fields, "info")) {
            Map<String, Object> danzi = new LinkedHashMap<>();
            danzi.put("radical", e.get("radical"));
            danzi.put("strokes", e.get("strokes"));
            danzi.put("spell", e.get("pinyin"));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("danzi", danzi);
            data.put("info", info);
            names.put("info", "字形");
        }
        Object shici = e.get("shici");
        if (shici instanceof List && !((List<?>) shici).isEmpty() && wanted(fields, "shici")) {
            data.put("shici", shici);
            names.put("shici", "诗词");
        }
        for (String[] module : new String[][]{{"shufa", "书法"}, {"yuanliu", "源流"}}) {
            if (e.get(module[0]) instanceof Map && wanted(fields, module[0])) {
                data.put(module[0], e.get(module[0]));
                names.put(module[0], module[1]);
            }
        }
        if (!names.isEmpty()) {
            data.put("fields", names);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        return out;
    }

    private Object bookExplain(String q) {
        Map<String, Object> e = find(q);
        if (e == null) {
            return notFound();
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("bookName", e.get("bookName"));
        entry.put("headword", e.get("word"));
        entry.put("id", String.valueOf(new ArrayList<>(entries.keySet()).indexOf((String) e.get("word")) + 1));
        entry.put("simplified", e.get("word"));
        entry.put("xml", entryXml(e));
        List<Object> list = new ArrayList<>();
        list.add(entry);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("query", q.trim());
        data.put("entries", list);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", data);
        return out;
    }

    private Object books() {
        List<Object> list = new ArrayList<>();
        for (String[] b : BOOKS) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", Long.valueOf(b[0]));
            m.put("name", b[1]);
            list.add(m);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("books", list);
        return out;
    }

    private Object basic(String q) {
        Map<String, Object> e = find(q);
        if (e == null || !e.containsKey("radical")) {
            return notFound();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", (long) (new ArrayList<>(entries.keySet()).indexOf((String) e.get("word")) + 1));
        out.put("word", e.get("word"));
        out.put("spell", e.get("pinyin"));
        out.put("radical", e.get("radical"));
        out.put("periodNum", e.get("strokes"));
        out.put("structure", e.get("structure"));
        out.put("level", e.get("level"));
        return out;
    }

    /** {query, key: the entry's list under key}, or not found when the seed has none for q. */
    private Object seedList(String q, String key) {
        Map<String, Object> e = find(q);
        if (e == null || !(e.get(key) instanceof List) || ((List<?>) e.get(key)).isEmpty()) {
            return notFound();
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("query", q.trim());
        out.put(key, e.get(key));
        return out;
    }

    private Object qualitative(String q) {
        Map<String, Object> e = find(q);
        if (e == null) {
            return notFound();
        }
        List<Object> types = new ArrayList<>();
        if (e.get("senses") instanceof List && !((List<?>) e.get("senses")).isEmpty()) {
            types.add("WORDS");
        }
        if (e.containsKey("radical")) {
            types.add("BASIC");
        }
        if (e.get("epochs") instanceof List && !((List<?>) e.get("epochs")).isEmpty()) {
            types.add("EPOCH");
        }
        if (e.get("placeNames") instanceof List && !((List<?>) e.get("placeNames")).isEmpty()) {
            types.add("PLACE_NAME");
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("query", q.trim());
        out.put("types", types);
        return out;
    }

    /**
     * The explanation as the dictionary's entry XML, the shape DictionaryTextUtils.parseWordEntries
     * reads: entry / headword, definition / pinyin, section / sense (id, bookname) with an example.
     */
    @SuppressWarnings("unchecked")
    static String entryXml(Map<String, Object> e) {
        StringBuilder sb = new StringBuilder("<entry><headword>").append(esc((String) e.get("word")))
                .append("</headword><definition><pinyin>").append(esc((String) e.get("pinyin")))
                .append("</pinyin><section>");
        int id = 1;
        for (Object o : (List<Object>) e.get("senses")) {
            Map<String, Object> s = (Map<String, Object>) o;
            sb.append("<sense id=\"").append(id++).append("\" bookname=\"").append(esc((String) e.get("bookName")))
                    .append("\">").append(esc((String) s.get("text")));
            if (s.get("example") != null) {
                sb.append("<example>").append(esc((String) s.get("example"))).append("</example>");
            }
            sb.append("</sense>");
        }
        return sb.append("</section></definition></entry>").toString();
    }

    private static boolean wanted(List<String> fields, String module) {
        if (fields == null || fields.isEmpty()) {
            return true;
        }
        for (String f : fields) {
            if (f.equals(module) || f.startsWith(module + ".")) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> notFound() {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", null);
        out.put("message", "未找到相关数据");
        return out;
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("message", message);
        return out;
    }

    private static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> v = params.get(key);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            out.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return out;
    }

    private static void send(HttpExchange ex, int code, Object body) throws IOException {
        byte[] bytes = Json.write(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
