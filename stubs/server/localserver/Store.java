package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * The objects of the stand-in LeanCloud server, by class, in memory: loaded from seed/<Class>.json
 * (a JSON array of objects) and changed by the requests. Queries follow LeanCloud's REST API:
 * where (with $ne $lt $lte $gt $gte $in $nin $exists $regex $all $size $or $and $inQuery
 * $notInQuery $select $dontSelect $relatedTo), order, limit, skip, keys, include, count.
 */
public final class Store {

    /** Relations are kept beside the object under this prefix, as lists of object ids. */
    static final String REL = "__rel_";

    private final Map<String, Map<String, Map<String, Object>>> classes = new LinkedHashMap<>();
    private long clock = System.currentTimeMillis();

    public synchronized void loadSeed(File dir) throws IOException {
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json") && (Character.isUpperCase(n.charAt(0)) || n.startsWith("_")));
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        int n = 0;
        for (File f : files) {
            String className = f.getName().substring(0, f.getName().length() - 5);
            Object v = Json.parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            if (!(v instanceof List)) {
                continue;
            }
            for (Object o : (List<?>) v) {
                @SuppressWarnings("unchecked")
                Map<String, Object> obj = (Map<String, Object>) o;
                if (!obj.containsKey("objectId")) {
                    obj.put("objectId", newId());
                }
                // Unlike LeanCloud, which stamps an object with the time it was saved, a seed
                // object with no createdAt here gets a made-up time: a fixed base plus one minute
                // per object, counted across the files in sorted name order.
                String date = iso(new Date(1704067200000L + (n++) * 60000L));
                obj.putIfAbsent("createdAt", date);
                obj.putIfAbsent("updatedAt", obj.get("createdAt"));
                table(className).put((String) obj.get("objectId"), obj);
            }
        }
    }

    public synchronized Map<String, Map<String, Object>> table(String className) {
        return classes.computeIfAbsent(className, k -> new LinkedHashMap<>());
    }

    public synchronized Set<String> classNames() {
        return new HashSet<>(classes.keySet());
    }

    public synchronized Map<String, Object> get(String className, String id) {
        if (id == null) {
            return null;
        }
        return table(className).get(id);
    }

    public synchronized List<Map<String, Object>> all(String className) {
        return new ArrayList<>(table(className).values());
    }

    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }

    public static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private synchronized String now() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return iso(new Date(clock));
    }

    public static Map<String, Object> pointer(String className, String id) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("__type", "Pointer");
        p.put("className", className);
        p.put("objectId", id);
        return p;
    }

    public static Map<String, Object> date(String iso) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("__type", "Date");
        p.put("iso", iso);
        return p;
    }

    // ---- writes ----

    public synchronized Map<String, Object> create(String className, Map<String, Object> body) {
        Map<String, Object> obj = new LinkedHashMap<>();
        String id = body.get("objectId") instanceof String ? (String) body.get("objectId") : newId();
        obj.put("objectId", id);
        String t = now();
        obj.put("createdAt", t);
        obj.put("updatedAt", t);
        apply(obj, body);
        if ("Post".equals(className) && !obj.containsKey("selected")) {
            // the backend marks a new post as not selected (the feeds read the flag of every post)
            obj.put("selected", false);
        }
        table(className).put(id, obj);
        return obj;
    }

    /** Applies the fields and operations of a request body; returns null when there is no such object. */
    public synchronized Map<String, Object> update(String className, String id, Map<String, Object> body) {
        Map<String, Object> obj = get(className, id);
        if (obj == null) {
            return null;
        }
        apply(obj, body);
        obj.put("updatedAt", now());
        return obj;
    }

    public synchronized boolean delete(String className, String id) {
        return table(className).remove(id) != null;
    }

    @SuppressWarnings("unchecked")
    private void apply(Map<String, Object> obj, Map<String, Object> body) {
        for (Map.Entry<String, Object> e : body.entrySet()) {
            String k = e.getKey();
            if (k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt") || k.equals("className")
                    || k.equals("__type") || k.startsWith("__internal") || k.equals("__children")) {
                continue;
            }
            Object v = e.getValue();
            if (v instanceof Map && ((Map<String, Object>) v).get("__op") instanceof String) {
                op(obj, k, (Map<String, Object>) v);
            } else {
                obj.put(k, Json.copy(v));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void op(Map<String, Object> obj, String k, Map<String, Object> op) {
        String name = (String) op.get("__op");
        switch (name) {
            case "Delete":
                obj.remove(k);
                break;
            case "Increment":
            case "Decrement": {
                double amount = op.get("amount") instanceof Number ? ((Number) op.get("amount")).doubleValue() : 1;
                if (name.equals("Decrement")) {
                    amount = -amount;
                }
                double old = obj.get(k) instanceof Number ? ((Number) obj.get(k)).doubleValue() : 0;
                double sum = old + amount;
                obj.put(k, sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum);
                break;
            }
            case "Add":
            case "AddUnique":
            case "Remove": {
                List<Object> list = obj.get(k) instanceof List ? (List<Object>) obj.get(k) : new ArrayList<>();
                List<Object> objects = op.get("objects") instanceof List ? (List<Object>) op.get("objects") : new ArrayList<>();
                for (Object o : objects) {
                    if (name.equals("Add")) {
                        list.add(Json.copy(o));
                    } else if (name.equals("AddUnique")) {
                        if (list.stream().noneMatch(x -> same(x, o))) {
                            list.add(Json.copy(o));
                        }
                    } else {
                        list.removeIf(x -> same(x, o));
                    }
                }
                obj.put(k, list);
                break;
            }
            case "AddRelation":
            case "RemoveRelation": {
                List<Object> ids = obj.get(REL + k) instanceof List ? (List<Object>) obj.get(REL + k) : new ArrayList<>();
                String target = null;
                for (Object o : (List<Object>) op.get("objects")) {
                    Map<String, Object> p = (Map<String, Object>) o;
                    target = (String) p.get("className");
                    ids.remove(p.get("objectId"));
                    if (name.equals("AddRelation")) {
                        ids.add(p.get("objectId"));
                    }
                }
                obj.put(REL + k, ids);
                Map<String, Object> rel = new LinkedHashMap<>();
                rel.put("__type", "Relation");
                rel.put("className", target);
                obj.put(k, rel);
                break;
            }
            case "Batch":
                for (Object o : (List<Object>) op.get("ops")) {
                    op(obj, k, (Map<String, Object>) o);
                }
                break;
            default:
                obj.put(k, Json.copy(op));
        }
    }

    // ---- reads ----

    public static final class Query {
        public String className;
        public Map<String, Object> where = new LinkedHashMap<>();
        public String order;
        public int limit = 100;
        public int skip;
        public String keys;
        public String include;
    }

    public synchronized List<Map<String, Object>> find(Query q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : table(q.className).values()) {
            if (matches(q.className, o, q.where)) {
                out.add(o);
            }
        }
        sort(out, q.order);
        int from = Math.min(Math.max(q.skip, 0), out.size());
        int to = q.limit < 0 ? out.size() : Math.min(out.size(), from + q.limit);
        return new ArrayList<>(out.subList(from, to));
    }

    public synchronized int count(Query q) {
        int n = 0;
        for (Map<String, Object> o : table(q.className).values()) {
            if (matches(q.className, o, q.where)) {
                n++;
            }
        }
        return n;
    }

    public static void sort(List<Map<String, Object>> list, String order) {
        if (order == null || order.trim().isEmpty()) {
            return;
        }
        Comparator<Map<String, Object>> cmp = null;
        for (String part : order.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            final boolean desc = part.startsWith("-");
            final String key = desc ? part.substring(1) : part;
            Comparator<Map<String, Object>> c = (a, b) -> {
                int r = compare(a.get(key), b.get(key));
                return desc ? -r : r;
            };
            cmp = cmp == null ? c : cmp.thenComparing(c);
        }
        if (cmp != null) {
            list.sort(cmp);
        }
    }

    @SuppressWarnings("unchecked")
    static Object plain(Object v) {
        if (v instanceof Map) {
            Map<String, Object> m = (Map<String, Object>) v;
            if ("Date".equals(m.get("__type"))) {
                return m.get("iso");
            }
            if (m.get("objectId") != null) {
                return m.get("objectId");
            }
        }
        return v;
    }

    static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null && b == null) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        return a.toString().compareTo(b.toString());
    }

    static boolean same(Object a, Object b) {
        Object pa = plain(a);
        Object pb = plain(b);
        if (pa instanceof Number && pb instanceof Number) {
            return ((Number) pa).doubleValue() == ((Number) pb).doubleValue();
        }
        return pa == null ? pb == null : pa.equals(pb);
    }

    @SuppressWarnings("unchecked")
    public boolean matches(String className, Map<String, Object> obj, Map<String, Object> where) {
        if (where == null) {
            return true;
        }
        for (Map.Entry<String, Object> e : where.entrySet()) {
            String k = e.getKey();
            Object cond = e.getValue();
            if (k.equals("$or")) {
                boolean any = false;
                for (Object w : (List<Object>) cond) {
                    any |= matches(className, obj, (Map<String, Object>) w);
                }
                if (!any) {
                    return false;
                }
                continue;
            }
            if (k.equals("$and")) {
                for (Object w : (List<Object>) cond) {
                    if (!matches(className, obj, (Map<String, Object>) w)) {
                        return false;
                    }
                }
                continue;
            }
            if (k.equals("$relatedTo")) {
                Map<String, Object> r = (Map<String, Object>) cond;
                Map<String, Object> p = (Map<String, Object>) r.get("object");
                Map<String, Object> owner = get((String) p.get("className"), (String) p.get("objectId"));
                Object ids = owner == null ? null : owner.get(REL + r.get("key"));
                if (!(ids instanceof List) || !((List<Object>) ids).contains(obj.get("objectId"))) {
                    return false;
                }
                continue;
            }
            Object value = field(obj, k);
            if (cond instanceof Map && isOps((Map<String, Object>) cond)) {
                if (!ops(value, (Map<String, Object>) cond)) {
                    return false;
                }
            } else if (!equalsValue(value, cond)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private Object field(Map<String, Object> obj, String path) {
        Object v = obj;
        for (String part : path.split("\\.")) {
            if (!(v instanceof Map)) {
                return null;
            }
            Map<String, Object> m = (Map<String, Object>) v;
            if ("Pointer".equals(m.get("__type"))) {
                m = get((String) m.get("className"), (String) m.get("objectId"));
                if (m == null) {
                    return null;
                }
            }
            v = m.get(part);
        }
        return v;
    }

    private static boolean isOps(Map<String, Object> m) {
        for (String k : m.keySet()) {
            if (k.startsWith("$")) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static boolean equalsValue(Object value, Object cond) {
        if (value instanceof List && !(cond instanceof List)) {
            for (Object o : (List<Object>) value) {
                if (same(o, cond)) {
                    return true;
                }
            }
            return false;
        }
        if (value instanceof List && cond instanceof List) {
            return Json.write(value).equals(Json.write(cond));
        }
        return same(value, cond);
    }

    @SuppressWarnings("unchecked")
    private boolean ops(Object value, Map<String, Object> cond) {
        for (Map.Entry<String, Object> e : cond.entrySet()) {
            Object arg = e.getValue();
            switch (e.getKey()) {
                case "$ne":
                    if (equalsValue(value, arg)) return false;
                    break;
                case "$lt":
                    if (value == null || compare(value, arg) >= 0) return false;
                    break;
                case "$lte":
                    if (value == null || compare(value, arg) > 0) return false;
                    break;
                case "$gt":
                    if (value == null || compare(value, arg) <= 0) return false;
                    break;
                case "$gte":
                    if (value == null || compare(value, arg) < 0) return false;
                    break;
                case "$in": {
                    boolean any = false;
                    for (Object o : (Collection<Object>) arg) any |= equalsValue(value, o);
                    if (!any) return false;
                    break;
                }
                case "$nin":
                    for (Object o : (Collection<Object>) arg) if (equalsValue(value, o)) return false;
                    break;
                case "$all":
                    for (Object o : (Collection<Object>) arg) if (!equalsValue(value, o)) return false;
                    break;
                case "$size":
                    if (!(value instanceof List) || ((List<Object>) value).size() != ((Number) arg).intValue()) return false;
                    break;
                case "$exists":
                    if ((value != null) != Boolean.TRUE.equals(arg)) return false;
                    break;
                case "$regex": {
                    String opts = cond.get("$options") instanceof String ? (String) cond.get("$options") : "";
                    Pattern p = Pattern.compile((String) arg, opts.contains("i") ? Pattern.CASE_INSENSITIVE : 0);
                    if (value == null || !p.matcher(value.toString()).find()) return false;
                    break;
                }
                case "$options":
                    break;
                case "$inQuery":
                case "$notInQuery": {
                    Map<String, Object> sub = (Map<String, Object>) arg;
                    Query q = new Query();
                    q.className = (String) sub.get("className");
                    q.where = sub.get("where") instanceof Map ? (Map<String, Object>) sub.get("where") : null;
                    q.limit = -1;
                    boolean in = false;
                    for (Map<String, Object> o : find(q)) in |= equalsValue(value, o.get("objectId"));
                    if (in != e.getKey().equals("$inQuery")) return false;
                    break;
                }
                case "$select":
                case "$dontSelect": {
                    Map<String, Object> sel = (Map<String, Object>) arg;
                    Map<String, Object> sub = (Map<String, Object>) sel.get("query");
                    Query q = new Query();
                    q.className = (String) sub.get("className");
                    q.where = sub.get("where") instanceof Map ? (Map<String, Object>) sub.get("where") : null;
                    q.limit = -1;
                    boolean in = false;
                    for (Map<String, Object> o : find(q)) in |= equalsValue(value, o.get((String) sel.get("key")));
                    if (in != e.getKey().equals("$select")) return false;
                    break;
                }
                // Unlike LeanCloud, where geo operators narrow the results by location, any
                // operator not listed here leaves the match unchanged, so a geo query returns
                // every object that passes its other conditions.
                default:
                    // $nearSphere, $within...: not kept by the stand-in, they match everything
                    break;
            }
        }
        return true;
    }

    // ---- output ----

    /**
     * The object as the REST API shows it: relations as {__type: Relation}, no password, the
     * pointers named in include (comma-separated, dotted) replaced by their objects, only keys
     * if given. withType adds __type: Object and className (for nested objects and function
     * results).
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> render(String className, Map<String, Object> obj, String include, String keys, boolean withType) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (withType) {
            out.put("__type", "Object");
            out.put("className", className);
        }
        Set<String> keep = null;
        if (keys != null && !keys.trim().isEmpty()) {
            keep = new HashSet<>();
            for (String k : keys.split(",")) {
                keep.add(k.trim().split("\\.")[0]);
            }
            keep.addAll(Arrays.asList("objectId", "createdAt", "updatedAt"));
        }
        for (Map.Entry<String, Object> e : obj.entrySet()) {
            String k = e.getKey();
            if (k.startsWith(REL) || k.equals("password") || k.equals("sessionToken") || k.equals("__type") || k.equals("className")) {
                continue;
            }
            if (keep != null && !keep.contains(k)) {
                continue;
            }
            out.put(k, files(Json.copy(e.getValue())));
        }
        if (include != null && !include.trim().isEmpty()) {
            for (String path : include.split(",")) {
                path = path.trim();
                if (!path.isEmpty()) {
                    includePath(out, path);
                }
            }
        }
        return out;
    }

    /** File references ({__type: File, id} or a _File pointer) as the SDK reads them: with url, name, metaData. */
    @SuppressWarnings("unchecked")
    private Object files(Object v) {
        if (v instanceof List) {
            List<Object> l = (List<Object>) v;
            for (int i = 0; i < l.size(); i++) {
                l.set(i, files(l.get(i)));
            }
            return l;
        }
        if (!(v instanceof Map)) {
            return v;
        }
        Map<String, Object> m = (Map<String, Object>) v;
        boolean file = "File".equals(m.get("__type")) || ("Pointer".equals(m.get("__type")) && "_File".equals(m.get("className")));
        if (!file) {
            return v;
        }
        Object id = m.get("id") != null ? m.get("id") : m.get("objectId");
        Map<String, Object> row = id == null ? null : get("_File", id.toString());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("__type", "File");
        out.put("objectId", id);
        out.put("id", id);
        if (row != null) {
            for (String k : new String[]{"name", "url", "mime_type", "metaData"}) {
                if (row.get(k) != null) {
                    out.put(k, row.get(k));
                }
            }
        } else if (m.get("url") != null) {
            out.put("url", m.get("url"));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private void includePath(Map<String, Object> out, String path) {
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        String rest = dot < 0 ? null : path.substring(dot + 1);
        Object v = out.get(head);
        if (v instanceof List) {
            List<Object> list = (List<Object>) v;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, expand(list.get(i), rest));
            }
        } else if (v != null) {
            out.put(head, expand(v, rest));
        }
    }

    @SuppressWarnings("unchecked")
    private Object expand(Object v, String rest) {
        if (!(v instanceof Map)) {
            return v;
        }
        Map<String, Object> m = (Map<String, Object>) v;
        if ("Pointer".equals(m.get("__type"))) {
            String cn = (String) m.get("className");
            Map<String, Object> target = get(cn, (String) m.get("objectId"));
            if (target == null) {
                return v;
            }
            m = render(cn, target, null, null, true);
        }
        if (rest != null && "Object".equals(m.get("__type"))) {
            includePath(m, rest);
        }
        return m;
    }

    /** Renders every object, pointer or list inside a cloud function result (for values built from stored objects). */
    public static boolean isPointer(Object v) {
        return v instanceof Map && "Pointer".equals(((Map<?, ?>) v).get("__type"));
    }
}
