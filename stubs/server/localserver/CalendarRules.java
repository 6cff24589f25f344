package localserver;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

/**
 * Cloud-function rules of the calendar and glance part (study plans, check-in, couplets, quotes for cards):
 * <ul>
 * <li>studyWorkOfStudyPlan {studyPlanWorkId, date (ms, now when missing)}: the caller's StudyPlanWork is marked
 * studied on that date; the plan's studiedWorksCount, percentage, studyDays, continualStudyDays, lastStudiedAt and the
 * user's studiedDates (ms of each day studied), studyDays, continualStudyDays, studiedWorksCount follow; answers the
 * plan.</li>
 * <li>addWorkToStudyPlan {workId, studyPlanId}: a new unstudied StudyPlanWork of the caller's plan (an error when the
 * work is in it already), its showOrder below the plan's others (lists go by -showOrder); the plan's worksCount and
 * percentage follow.</li>
 * <li>removeWorkFromStudyPlan {studyPlanWorkId}: deletes the caller's StudyPlanWork; the plan's counts follow.</li>
 * <li>getHotCollectionsForStudyPlan {page, perPage}: the collections that study plans were made from, most plans
 * first, each a HotCollectionForStudyPlan object {collection} whose collection carries studyPlansCount.</li>
 * <li>getRandomQuoteForVivoCard: a random seed quote as {quote, work: {title, author}}.</li>
 * <li>createCouplet {up, down, horizon, secret}: a new Couplet of the caller (an error without a session).</li>
 * <li>createCustomStudyPlan {name}, createStudyPlanFromCollection {collectionLocalId}, createStudyPlanFromList {listId}:
 * a new plan of the caller with those fields, its showOrder above the caller's other plans; answers the plan.</li>
 * <li>createCustomStudyPlanAndAddWork {name, workId}: such a new plan holding that work; answers the plan.</li>
 * <li>resetStudyPlan {studyPlanId}: every work of the caller's plan unstudied again, counts to 0; answers the plan.</li>
 * <li>reorderStudyPlans {studyPlans: [{id, showOrder}]}, reorderStudyPlanWorks {studyPlanWorks: [{id, showOrder}]}: the
 * caller's rows take those showOrder values; answers the rows.</li>
 * </ul>
 */
final class CalendarRules extends Rules {

    /** Days are counted in the time zone of the machine, which the app on it shares. */
    private static final ZoneId ZONE = ZoneId.systemDefault();
    private final Random random = new Random();

    CalendarRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            case "studyWorkOfStudyPlan":
                return study(params, user);
            case "addWorkToStudyPlan":
                return addWork(params, user);
            case "removeWorkFromStudyPlan":
                return removeWork(params, user);
            case "getHotCollectionsForStudyPlan":
                return hotCollections(params);
            case "getRandomQuoteForVivoCard":
                return randomQuote();
            case "createCouplet":
                return createCouplet(params, user);
            case "createCustomStudyPlan":
            case "createStudyPlanFromCollection":
            case "createStudyPlanFromList":
                return store.render("StudyPlan", newPlan(params, me(user)), null, null, true);
            case "createCustomStudyPlanAndAddWork":
                return createPlanWithWork(params, user);
            case "resetStudyPlan":
                return reset(params, user);
            case "reorderStudyPlans":
                return reorder("StudyPlan", params.get("studyPlans"), user);
            case "reorderStudyPlanWorks":
                return reorder("StudyPlanWork", params.get("studyPlanWorks"), user);
            default:
                return NONE;
        }
    }

    private Object study(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> planWork = mine("StudyPlanWork", str(params, "studyPlanWorkId"), me);
        long at = params.get("date") instanceof Number ? ((Number) params.get("date")).longValue() : System.currentTimeMillis();
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("studied", true);
        change.put("studiedAt", Store.date(Store.iso(new Date(at))));
        store.update("StudyPlanWork", (String) planWork.get("objectId"), change);

        String planId = String.valueOf(Store.plain(planWork.get("studyPlan")));
        Map<String, Object> plan = recount(planId);
        TreeSet<LocalDate> planDays = new TreeSet<>();
        for (Map<String, Object> w : worksOf(planId)) {
            if (Boolean.TRUE.equals(w.get("studied")) && w.get("studiedAt") != null) {
                planDays.add(day(Instant.parse(String.valueOf(Store.plain(w.get("studiedAt")))).toEpochMilli()));
            }
        }
        Map<String, Object> planChange = new LinkedHashMap<>();
        planChange.put("studyDays", planDays.size());
        planChange.put("continualStudyDays", streak(planDays));
        planChange.put("lastStudiedAt", Store.date(Store.iso(new Date(at))));
        store.update("StudyPlan", (String) plan.get("objectId"), planChange);

        Map<String, Object> u = store.get("_User", me);
        TreeSet<LocalDate> userDays = new TreeSet<>();
        if (u.get("studiedDates") instanceof List) {
            for (Object d : (List<?>) u.get("studiedDates")) {
                if (d instanceof Number) {
                    userDays.add(day(((Number) d).longValue()));
                }
            }
        }
        userDays.add(day(at));
        List<Object> dates = new ArrayList<>();
        for (LocalDate d : userDays) {
            dates.add(d.atStartOfDay(ZONE).toInstant().toEpochMilli());
        }
        int studied = 0;
        for (Map<String, Object> w : store.all("StudyPlanWork")) {
            if (Store.same(w.get("user"), me) && Boolean.TRUE.equals(w.get("studied"))) {
                studied++;
            }
        }
        Map<String, Object> userChange = new LinkedHashMap<>();
        userChange.put("studiedDates", dates);
        userChange.put("studyDays", userDays.size());
        userChange.put("continualStudyDays", streak(userDays));
        userChange.put("studiedWorksCount", studied);
        store.update("_User", me, userChange);
        return store.render("StudyPlan", plan, null, null, true);
    }

    private Object addWork(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> plan = mine("StudyPlan", str(params, "studyPlanId"), me);
        String planId = (String) plan.get("objectId");
        String workId = str(params, "workId");
        if (workId == null || store.get("Work", workId) == null) {
            throw new LeanCloudServer.ApiError(404, 101, "Work not found.");
        }
        List<Map<String, Object>> works = worksOf(planId);
        for (Map<String, Object> w : works) {
            if (Store.same(w.get("work"), workId)) {
                throw new LeanCloudServer.ApiError(400, 1, "作品已在计划中");
            }
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("user", Store.pointer("_User", me));
        fields.put("studyPlan", Store.pointer("StudyPlan", planId));
        fields.put("work", Store.pointer("Work", workId));
        fields.put("studied", false);
        int low = 1;
        for (Map<String, Object> w : works) {
            low = w.get("showOrder") instanceof Number ? Math.min(low, ((Number) w.get("showOrder")).intValue()) : low;
        }
        fields.put("showOrder", low - 1);
        store.create("StudyPlanWork", fields);
        recount(planId);
        return succeeded();
    }

    private Object removeWork(Map<String, Object> params, Map<String, Object> user) {
        Map<String, Object> planWork = mine("StudyPlanWork", str(params, "studyPlanWorkId"), me(user));
        store.delete("StudyPlanWork", (String) planWork.get("objectId"));
        recount(String.valueOf(Store.plain(planWork.get("studyPlan"))));
        return succeeded();
    }

    private Object hotCollections(Map<String, Object> params) {
        List<Map<String, Object>> hot = new ArrayList<>();
        for (Map<String, Object> c : store.all("Collection")) {
            int plans = 0;
            for (Map<String, Object> p : store.all("StudyPlan")) {
                if (Store.same(p.get("collection"), c.get("objectId"))
                        || (p.get("collectionLocalId") != null && Store.same(p.get("collectionLocalId"), c.get("localId")))) {
                    plans++;
                }
            }
            if (plans > 0) {
                Map<String, Object> rendered = store.render("Collection", c, null, null, true);
                rendered.put("studyPlansCount", plans);
                rendered.put("collectionId", c.get("localId"));
                hot.add(rendered);
            }
        }
        hot.sort((a, b) -> Integer.compare((Integer) b.get("studyPlansCount"), (Integer) a.get("studyPlansCount")));
        int perPage = params.get("perPage") instanceof Number ? ((Number) params.get("perPage")).intValue() : 20;
        int page = params.get("page") instanceof Number ? Math.max(1, ((Number) params.get("page")).intValue()) : 1;
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * perPage; i < hot.size() && i < page * perPage; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("__type", "Object");
            row.put("className", "HotCollectionForStudyPlan");
            row.put("collection", hot.get(i));
            out.add(row);
        }
        return out;
    }

    private Object randomQuote() {
        List<Map<String, Object>> quotes = store.all("Quote");
        if (quotes.isEmpty()) {
            throw new LeanCloudServer.ApiError(404, 101, "No quote.");
        }
        Map<String, Object> q = quotes.get(random.nextInt(quotes.size()));
        Map<String, Object> work = store.get("Work", String.valueOf(Store.plain(q.get("work"))));
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("title", work != null ? work.get("title") : q.get("workTitle"));
        w.put("author", work != null ? work.get("authorName") : q.get("authorName"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("quote", q.get("quote"));
        m.put("work", w);
        return m;
    }

    private Object createCouplet(Map<String, Object> params, Map<String, Object> user) {
        Map<String, Object> fields = new LinkedHashMap<>(params);
        fields.put("user", Store.pointer("_User", me(user)));
        return store.render("Couplet", store.create("Couplet", fields), null, null, true);
    }

    private Object createPlanWithWork(Map<String, Object> params, Map<String, Object> user) {
        Map<String, Object> plan = newPlan(Collections.singletonMap("name", params.get("name")), me(user));
        Map<String, Object> add = new LinkedHashMap<>();
        add.put("workId", params.get("workId"));
        add.put("studyPlanId", plan.get("objectId"));
        addWork(add, user);
        return store.render("StudyPlan", plan, null, null, true);
    }

    /** A new StudyPlan of me with the fields, its showOrder above the caller's other plans, as new plans show first. */
    private Map<String, Object> newPlan(Map<String, Object> params, String me) {
        Map<String, Object> fields = new LinkedHashMap<>(params);
        fields.keySet().removeIf(k -> LeanCloudServer.SERVER_FIELDS.matcher(k).find());
        fields.put("user", Store.pointer("_User", me));
        int top = 0;
        for (Map<String, Object> p : store.all("StudyPlan")) {
            if (Store.same(p.get("user"), me) && p.get("showOrder") instanceof Number) {
                top = Math.max(top, ((Number) p.get("showOrder")).intValue());
            }
        }
        fields.put("showOrder", top + 1);
        return store.create("StudyPlan", fields);
    }

    private Object reset(Map<String, Object> params, Map<String, Object> user) {
        Map<String, Object> plan = mine("StudyPlan", str(params, "studyPlanId"), me(user));
        String planId = (String) plan.get("objectId");
        for (Map<String, Object> w : worksOf(planId)) {
            Map<String, Object> unstudied = new LinkedHashMap<>();
            unstudied.put("studied", false);
            unstudied.put("studiedAt", Collections.singletonMap("__op", "Delete"));
            store.update("StudyPlanWork", (String) w.get("objectId"), unstudied);
        }
        recount(planId);
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("studyDays", 0);
        change.put("continualStudyDays", 0);
        store.update("StudyPlan", planId, change);
        return store.render("StudyPlan", plan, null, null, true);
    }

    private Object reorder(String cls, Object rows, Map<String, Object> user) {
        String me = me(user);
        List<Object> out = new ArrayList<>();
        if (rows instanceof List) {
            for (Object row : (List<?>) rows) {
                if (!(row instanceof Map)) {
                    continue;
                }
                Map<?, ?> r = (Map<?, ?>) row;
                Map<String, Object> o = mine(cls, r.get("id") == null ? null : String.valueOf(r.get("id")), me);
                Map<String, Object> change = new LinkedHashMap<>();
                change.put("showOrder", r.get("showOrder"));
                out.add(store.render(cls, store.update(cls, (String) o.get("objectId"), change), null, null, true));
            }
        }
        return out;
    }

    /** The object of cls with that id whose user is me; an error as LeanCloud gives otherwise. */
    private Map<String, Object> mine(String cls, String id, String me) {
        Map<String, Object> o = id == null ? null : store.get(cls, id);
        if (o == null || !Store.same(o.get("user"), me)) {
            throw new LeanCloudServer.ApiError(404, 101, cls + " not found.");
        }
        return o;
    }

    private List<Map<String, Object>> worksOf(String planId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> w : store.all("StudyPlanWork")) {
            if (Store.same(w.get("studyPlan"), planId)) {
                out.add(w);
            }
        }
        return out;
    }

    /** Sets the plan's worksCount, studiedWorksCount and percentage from its StudyPlanWork rows. */
    private Map<String, Object> recount(String planId) {
        int count = 0;
        int studied = 0;
        for (Map<String, Object> w : worksOf(planId)) {
            count++;
            if (Boolean.TRUE.equals(w.get("studied"))) {
                studied++;
            }
        }
        Map<String, Object> change = new LinkedHashMap<>();
        change.put("worksCount", count);
        change.put("studiedWorksCount", studied);
        change.put("percentage", count == 0 ? 0 : studied * 100 / count);
        return store.update("StudyPlan", planId, change);
    }

    private static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    /** The number of consecutive days that end with the latest one. */
    private static int streak(TreeSet<LocalDate> days) {
        if (days.isEmpty()) {
            return 0;
        }
        int n = 1;
        for (LocalDate d = days.last().minusDays(1); days.contains(d); d = d.minusDays(1)) {
            n++;
        }
        return n;
    }
}
