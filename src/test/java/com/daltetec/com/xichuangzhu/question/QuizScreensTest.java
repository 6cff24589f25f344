package com.daltetec.com.xichuangzhu.question;

import static com.daltetec.com.xichuangzhu.Screens.intent;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import cn.leancloud.LCCloud;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

/**
 * Job: a quiz from its rank list (as the game square's list opens it, with the Quiz the server
 * answered): start, answer two questions (one wrong), finish; the answers and the counted, ranked
 * result are stored, and the rank list and my result show them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class QuizScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /** Waits until the activity has started another one; answers its intent. */
    private static Intent started(Activity a) throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            next.compareAndSet(null, shadowOf(a).getNextStartedActivity());
            return next.get() != null;
        });
        assertNotNull("started an activity", next.get());
        return next.get();
    }

    /** Taps the option card that shows word, once the pager has slid to its question (frames drawn). */
    private static void choose(Activity game, String word) throws InterruptedException {
        View root = game.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(1080, 2200, Bitmap.Config.ARGB_8888));
        assertTrue(Screens.text(game), waitFor(() -> {
            Screens.text(game);
            root.draw(frame);
            return Screens.find(root, word) != null;
        }));
        Screens.clickable(Screens.find(root, word)).performClick();
    }

    private static Quiz quiz(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("quizId", id);
        return LocalServers.sync(() -> (Quiz) LCCloud.<Quiz>callRPCInBackground("getQuizById", params).blockingFirst());
    }

    /** Opens the quiz's rank list and taps its start button: the intent that button starts. */
    private static Intent start(Quiz quiz) throws InterruptedException {
        Activity rank = Robolectric.buildActivity(RankListActivity.class, intent(RankListActivity.class)
                .putExtra("quiz", quiz.toString())).setup().get();
        View go = rank.findViewById(R.id.vh_quGo);
        assertTrue("start offered", waitFor(() -> go.getVisibility() == View.VISIBLE));
        go.performClick();
        return started(rank);
    }

    @Test
    public void finishingAQuizStoresTheAnswersAndRanksTheResult() throws Exception {
        LCUser me = LocalServers.sync(() -> LCUser.logIn("月下独酌", "xcz-demo-2").blockingFirst());
        Quiz quiz = quiz("quiz00000000000000000001");
        Intent gameIntent = start(quiz);
        assertEquals(QuestionGameActivity.class.getName(), gameIntent.getComponent().getClassName());

        Activity game = Robolectric.buildActivity(QuestionGameActivity.class, gameIntent).setup().get();
        choose(game, "李白");
        assertTrue(Screens.text(game), Screens.shows(game, "第 2 题"));
        choose(game, "夜来风雨声");
        Intent rankIntent = started(game);
        assertEquals(RankListActivity.class.getName(), rankIntent.getComponent().getClassName());

        List<LCObject> answers = LocalServers.sync(() -> new LCQuery<LCObject>("QuizQuestionResult")
                .whereEqualTo("user", me).addAscendingOrder("createdAt").find());
        assertEquals(2, answers.size());
        assertEquals(1, answers.get(0).getInt("state"));
        assertEquals(2, answers.get(1).getInt("state"));
        QuizResult result = (QuizResult) LCObject.parseLCObject(rankIntent.getStringExtra("quizResult"));
        LCObject stored = LocalServers.sync(() -> LCObject.createWithoutData("QuizResult", result.getObjectId())
                .fetchInBackground().blockingFirst());
        assertEquals(1, stored.getInt("correctsCount"));
        assertEquals(1, stored.getInt("incorrectsCount"));
        assertEquals(1, stored.getInt("rank"));

        Activity ranked = Robolectric.buildActivity(RankListActivity.class, rankIntent).setup().visible().get();
        assertTrue(Screens.text(ranked), Screens.shows(ranked, "答对 1 道"));
        assertTrue(Screens.text(ranked), Screens.text(ranked).contains("月下独酌"));
        ImageView cover = ranked.findViewById(R.id.vh_cover);
        assertTrue("the quiz's cover is loaded", waitFor(() -> cover.getDrawable() != null));

        // the head's own row opens my result with each answer
        Screens.clickable(Screens.find(ranked.getWindow().getDecorView(), "月下独酌")).performClick();
        Activity mine = Robolectric.buildActivity(MyResultActivity.class, started(ranked)).setup().visible().get();
        assertTrue(Screens.text(mine), Screens.shows(mine, "“春眠不觉晓”的下一句是？"));
    }

    /** Signed in, the quiz splash opened without a readable quiz: it keeps its bare layout instead of crashing. */
    @Test
    public void splashWithoutAQuizOpens() throws Exception {
        com.daltetec.com.xichuangzhu.AccountTesting.logInDemo();
        try {
            Activity splash = Robolectric.buildActivity(QuestionSplashActivity.class, intent(QuestionSplashActivity.class)).setup().get();
            assertNotNull(splash.findViewById(R.id.go));
        } finally {
            LCUser.logOut();
        }
    }

    /** My result opened with the quiz only: it opens, without the share button. */
    @Test
    public void myResultWithoutAResultOpens() throws Exception {
        Activity mine = Robolectric.buildActivity(MyResultActivity.class, intent(MyResultActivity.class)
                .putExtra("quiz", quiz("quiz00000000000000000001").toString())).setup().visible().get();
        Screens.settle();
        assertEquals(View.GONE, mine.findViewById(R.id.share).getVisibility());
    }

    /** My finished result without a title: the rank list's head still shows it. */
    @Test
    public void rankListHeadShowsMyResultWithoutATitle() throws Exception {
        Quiz quiz = quiz("quiz00000000000000000001");
        Activity rank = Robolectric.buildActivity(RankListActivity.class, intent(RankListActivity.class)
                .putExtra("quiz", quiz.toString())).setup().get();
        QuizResult mine = new QuizResult();
        mine.put("finishedAt", new java.util.Date());
        mine.put("correctsCount", 3);
        QuizResultAdapter adapter = new QuizResultAdapter(rank, new java.util.ArrayList<>(), mine, quiz);
        androidx.recyclerview.widget.RecyclerView.ViewHolder head = adapter.onCreateViewHolder(new android.widget.FrameLayout(rank), 0);
        adapter.onBindViewHolder(head, 0);
        String info = ((android.widget.TextView) head.itemView.findViewById(R.id.rv_info)).getText().toString();
        assertTrue(info, info.startsWith("答对 3 道"));
    }

    /** Signed in with an account the server no longer has: the rank list's user fetch fails, and the screen does not crash. */
    @Test
    public void rankListSurvivesAFailedUserFetch() throws Exception {
        // a callback's exception reaches the main thread's uncaught handler (on a device, the app dies)
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler was = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((t, e) -> crash.set(e));
        LCUser.changeCurrentUser(LCUser.createWithoutData(LCUser.class, "user000000000000000gone1"), true);
        try {
            Activity rank = Robolectric.buildActivity(RankListActivity.class, intent(RankListActivity.class)
                    .putExtra("quiz", quiz("quiz00000000000000000001").toString())).setup().get();
            View go = rank.findViewById(R.id.vh_quGo);
            assertTrue("start offered", waitFor(() -> go.getVisibility() == View.VISIBLE));
            // the same fetch made here fails too; by its answer the screen's has come back
            LocalServers.sync(() -> LCUser.getCurrentUser().refreshInBackground().onErrorReturnItem(new LCUser()).blockingFirst());
            assertNull(String.valueOf(crash.get()), crash.get());
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(was);
            LCUser.logOut();
        }
    }

    /** A character-click question: the picked characters build the answer, 提交 stores it as right, and my result shows the row. */
    @Test
    public void clickQuestionBuildsTheAnswerFromTheTappedCharacters() throws Exception {
        LCUser me = com.daltetec.com.xichuangzhu.AccountTesting.signUpWithPhone(com.daltetec.com.xichuangzhu.AccountTesting.uniquePhone(), "xcz-quiz-1");
        Quiz quiz = quiz("quiz00000000000000000002");
        Activity game = Robolectric.buildActivity(QuestionGameActivity.class, start(quiz)).setup().get();
        for (String c : new String[]{"把", "酒", "问", "青", "天"}) {
            choose(game, c);
        }
        assertTrue(Screens.text(game), Screens.text(game).contains("“明月几时有”的下一句是？请依次点出。\n把酒问青天"));
        choose(game, "提交");
        assertTrue(waitFor(() -> LocalServers.sync(() -> new LCQuery<LCObject>("QuizQuestionResult").whereEqualTo("user", me).find()).size() == 1));
        LCObject answer = LocalServers.sync(() -> new LCQuery<LCObject>("QuizQuestionResult").whereEqualTo("user", me).getFirst());
        assertEquals("把酒问青天", answer.getString("answer"));
        assertEquals(1, answer.getInt("state"));

        LCObject result = LocalServers.sync(() -> new LCQuery<LCObject>("QuizResult").whereEqualTo("user", me).getFirst());
        Activity mine = Robolectric.buildActivity(MyResultActivity.class, intent(MyResultActivity.class)
                .putExtra("quizResult", result.toString()).putExtra("quiz", quiz.toString())).setup().visible().get();
        assertTrue(Screens.text(mine), Screens.shows(mine, "1. “明月几时有”的下一句是？请依次点出。"));
        assertTrue(Screens.text(mine), Screens.text(mine).contains("√\n把\n酒\n问") && Screens.text(mine).contains("把酒问青天\n水调歌头·明月几时有"));
    }
}
