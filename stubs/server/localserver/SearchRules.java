package localserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cloud-function rules of the search, dictionary and widgets part (moderation, quizzes, QR log-in).
 * <ul>
 * <li>scanText {text}: content moderation is not rebuilt here; a text passes (true) as clean text does,
 * a call without text fails. scanImage / scanUserShareImage {fileId}: true for a file the server holds,
 * else an error.</li>
 * <li>startQuiz {quizId}: {started: true} when the caller has used up the quiz's attempts (one, or
 * participateTimesLimit when canParticipateMultiTimes), else a new QuizResult {quiz, user, startedAt}
 * and {started: false, quizResultId}. getMyQuizResultCountV2 {quizId}: {count} of the caller's
 * QuizResults of the quiz (0 for a guest). getMyQuizResult {quizId}: the caller's latest QuizResult of
 * the quiz, or null.</li>
 * <li>answerQuizQuestion2 {questionId, answer, quizId, quizResultId} / skipQuizQuestion2: store a
 * QuizQuestionResult {quiz, user, baseQuestion, quizResult, answer, state: 1 right (the answer matches
 * the question's), 2 wrong, 3 skipped}.</li>
 * <li>finishQuiz {quizId, quizResultId}: counts the attempt's QuizQuestionResults into its QuizResult
 * (correctsCount, incorrectsCount, skipsCount, correctness, finishedAt, duration), ranks the quiz's
 * finished results (most right, then fastest: rank and title 状元 / 榜眼 / 探花 / 考生), updates the
 * quiz's usersCount and answers the QuizResult.</li>
 * <li>createActionCode {action, client, deviceId}: what a watch asks for to show its log-in QR code: a
 * pending ActionCode with a new code. grantActionCode {action, code, ...}: the signed-in user grants a
 * pending code that this server issued (state granted, user); any other code fails.</li>
 * </ul>
 */
final class SearchRules extends Rules {

    SearchRules(LeanCloudServer server) {
        super(server);
    }

    @Override
    Object call(String name, Map<String, Object> params, Map<String, Object> user) {
        switch (name) {
            case "scanText":
                if (str(params, "text") == null) {
                    throw new LeanCloudServer.ApiError(400, 1, "text is required");
                }
                return true;
            case "scanImage":
            case "scanUserShareImage":
                if (store.get("_File", str(params, "fileId")) == null) {
                    throw new LeanCloudServer.ApiError(404, 101, "File not found.");
                }
                return true;
            case "startQuiz":
                return startQuiz(params, user);
            case "getMyQuizResultCountV2": {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("count", user == null ? 0 : myResults(str(params, "quizId"), me(user)).size());
                return m;
            }
            case "getMyQuizResult": {
                List<Map<String, Object>> mine = myResults(str(params, "quizId"), me(user));
                return mine.isEmpty() ? null : store.render("QuizResult", mine.get(mine.size() - 1), "quiz", null, true);
            }
            case "answerQuizQuestion2":
            case "skipQuizQuestion2":
                return answer(name.startsWith("skip"), params, user);
            case "finishQuiz":
                return finishQuiz(params, user);
            case "createActionCode":
                return createActionCode(params);
            case "grantActionCode":
                return grantActionCode(params, user);
            default:
                return NONE;
        }
    }

    private Map<String, Object> quiz(String quizId) {
        Map<String, Object> quiz = store.get("Quiz", quizId);
        if (quiz == null) {
            throw new LeanCloudServer.ApiError(404, 101, "Quiz not found.");
        }
        return quiz;
    }

    /** The user's QuizResults of the quiz, oldest first. */
    private List<Map<String, Object>> myResults(String quizId, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : store.all("QuizResult")) {
            if (Store.same(r.get("quiz"), quizId) && Store.same(r.get("user"), userId)) {
                out.add(r);
            }
        }
        Store.sort(out, "createdAt");
        return out;
    }

    private Object startQuiz(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> quiz = quiz(str(params, "quizId"));
        int limit = Boolean.TRUE.equals(quiz.get("canParticipateMultiTimes")) && quiz.get("participateTimesLimit") instanceof Number
                ? ((Number) quiz.get("participateTimesLimit")).intValue() : 1;
        Map<String, Object> m = new LinkedHashMap<>();
        if (myResults((String) quiz.get("objectId"), me).size() >= limit) {
            m.put("started", true);
            return m;
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("quiz", Store.pointer("Quiz", (String) quiz.get("objectId")));
        fields.put("user", Store.pointer("_User", me));
        fields.put("startedAt", Store.date(Store.iso(new Date())));
        m.put("started", false);
        m.put("quizResultId", store.create("QuizResult", fields).get("objectId"));
        return m;
    }

    private Object answer(boolean skip, Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        Map<String, Object> question = store.get("QuizBaseQuestion", str(params, "questionId"));
        if (question == null) {
            throw new LeanCloudServer.ApiError(404, 101, "Question not found.");
        }
        String quizId = str(params, "quizId") != null ? str(params, "quizId") : String.valueOf(Store.plain(question.get("quiz")));
        quiz(quizId);
        String answer = str(params, "answer");
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("quiz", Store.pointer("Quiz", quizId));
        fields.put("user", Store.pointer("_User", me));
        fields.put("baseQuestion", Store.pointer("QuizBaseQuestion", (String) question.get("objectId")));
        if (str(params, "quizResultId") != null) {
            fields.put("quizResult", Store.pointer("QuizResult", str(params, "quizResultId")));
        }
        if (!skip) {
            fields.put("answer", answer);
        }
        boolean right = !skip && answer != null && question.get("answer") != null
                && answer.trim().equals(String.valueOf(question.get("answer")).trim());
        fields.put("state", skip ? 3 : right ? 1 : 2);
        return store.render("QuizQuestionResult", store.create("QuizQuestionResult", fields), null, null, true);
    }

    private Object finishQuiz(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        String quizId = (String) quiz(str(params, "quizId")).get("objectId");
        Map<String, Object> result = store.get("QuizResult", str(params, "quizResultId"));
        if (result == null) {
            // no attempt id: the caller's latest unfinished attempt
            for (Map<String, Object> r : myResults(quizId, me)) {
                if (r.get("finishedAt") == null) {
                    result = r;
                }
            }
        }
        if (result == null || !Store.same(result.get("user"), me) || !Store.same(result.get("quiz"), quizId)) {
            throw new LeanCloudServer.ApiError(404, 101, "QuizResult not found.");
        }
        String resultId = (String) result.get("objectId");
        int right = 0;
        int wrong = 0;
        int skipped = 0;
        for (Map<String, Object> a : store.all("QuizQuestionResult")) {
            boolean ofThis = a.get("quizResult") != null ? Store.same(a.get("quizResult"), resultId)
                    : Store.same(a.get("quiz"), quizId) && Store.same(a.get("user"), me)
                    && String.valueOf(a.get("createdAt")).compareTo(String.valueOf(result.get("createdAt"))) >= 0;
            if (!ofThis) {
                continue;
            }
            int state = a.get("state") instanceof Number ? ((Number) a.get("state")).intValue() : 0;
            if (state == 1) {
                right++;
            } else if (state == 2) {
                wrong++;
            } else {
                skipped++;
            }
        }
        Date now = new Date();
        Object started = Store.plain(result.get("startedAt") != null ? result.get("startedAt") : result.get("createdAt"));
        long seconds = 0;
        try {
            java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            seconds = Math.max(0, (now.getTime() - f.parse(String.valueOf(started)).getTime()) / 1000);
        } catch (java.text.ParseException ignored) {
            // an unreadable start counts as no time
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("correctsCount", right);
        body.put("incorrectsCount", wrong);
        body.put("skipsCount", skipped);
        body.put("correctness", right + wrong + skipped == 0 ? 0.0 : (double) right / (right + wrong + skipped));
        body.put("duration", seconds);
        body.put("finishedAt", Store.date(Store.iso(now)));
        store.update("QuizResult", resultId, body);
        rank(quizId);
        return store.render("QuizResult", store.get("QuizResult", resultId), "quiz", null, true);
    }

    /** Ranks the quiz's finished results (most right, then fastest) and counts its participants. */
    private void rank(String quizId) {
        List<Map<String, Object>> finished = new ArrayList<>();
        Set<String> users = new HashSet<>();
        for (Map<String, Object> r : store.all("QuizResult")) {
            if (Store.same(r.get("quiz"), quizId) && r.get("finishedAt") != null) {
                finished.add(r);
                users.add(String.valueOf(Store.plain(r.get("user"))));
            }
        }
        Store.sort(finished, "-correctsCount,duration");
        String[] titles = {"状元", "榜眼", "探花"};
        for (int i = 0; i < finished.size(); i++) {
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("rank", i + 1);
            body.put("title", i < titles.length ? titles[i] : "考生");
            store.update("QuizResult", (String) finished.get(i).get("objectId"), body);
        }
        Map<String, Object> count = new LinkedHashMap<>();
        count.put("usersCount", users.size());
        store.update("Quiz", quizId, count);
    }

    private Object createActionCode(Map<String, Object> params) {
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put("action", str(params, "action") == null ? "login" : str(params, "action"));
        fields.put("client", str(params, "client"));
        fields.put("deviceId", str(params, "deviceId"));
        fields.put("code", Store.newId().substring(0, 8));
        fields.put("state", "pending");
        return store.render("ActionCode", store.create("ActionCode", fields), null, null, false);
    }

    private Object grantActionCode(Map<String, Object> params, Map<String, Object> user) {
        String me = me(user);
        String code = str(params, "code");
        String action = str(params, "action");
        for (Map<String, Object> c : store.all("ActionCode")) {
            if (code != null && code.equals(c.get("code")) && "pending".equals(c.get("state"))
                    && (action == null || action.equals(c.get("action")))) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("state", "granted");
                body.put("user", Store.pointer("_User", me));
                store.update("ActionCode", (String) c.get("objectId"), body);
                return succeeded();
            }
        }
        throw new LeanCloudServer.ApiError(400, 1, "无效或已使用的登录码");
    }
}
