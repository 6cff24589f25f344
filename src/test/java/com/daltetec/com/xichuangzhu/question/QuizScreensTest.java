package com.daltetec.com.xichuangzhu.question;

import static com.daltetec.com.xichuangzhu.Screens.intent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.Screens;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Jobs: the quiz screens, opened with the extras their callers give (the quiz and results as the
 * strings of their LCObjects): splash, game, my result, rank list.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /** The quiz as its callers pass it: the string of the LCObject the server answered. */
    private static String quiz() {
        return "{\"className\":\"Quiz\",\"serverData\":{\"objectId\":\"quiz00000000000000000001\","
                + "\"title\":\"唐诗知多少\",\"desc\":\"唐诗小测\",\"questionsCount\":3,\"usersCount\":5}}";
    }

    private static String result() {
        return "{\"className\":\"QuizResult\",\"serverData\":{\"objectId\":\"qres00000000000000000001\","
                + "\"title\":\"答题达人\",\"correctsCount\":2,\"incorrectsCount\":1,"
                + "\"finishedAt\":{\"__type\":\"Date\",\"iso\":\"2026-01-01T00:00:00.000Z\"},"
                + "\"quiz\":{\"__type\":\"Pointer\",\"className\":\"Quiz\",\"objectId\":\"quiz00000000000000000001\"}}}";
    }

    @Test
    public void splashShowsTheQuizAndSendsAGuestToLogin() throws Exception {
        Activity a = Robolectric.buildActivity(QuestionSplashActivity.class,
                intent(QuestionSplashActivity.class).putExtra("quiz", quiz())).setup().get();
        String text = Screens.text(a);
        assertTrue(text, text.contains("唐诗知多少"));
        assertTrue(text, text.contains("3 道题，5 人参与"));
        a.findViewById(R.id.go_list).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void gameShowsTheFirstQuestionAndItsOptions() throws Exception {
        QuizQuestion q = (QuizQuestion) CloudApi.parseObject("{\"className\":\"QuizBaseQuestion\",\"serverData\":{"
                + "\"objectId\":\"quq00000000000000000001\",\"kind\":0,\"question\":\"“床前明月光”的作者是谁？\","
                + "\"options\":[\"李白\",\"杜甫\",\"王维\",\"孟浩然\"],\"answer\":\"李白\"}}");
        ArrayList<String> questions = CloudApi.toIdList(Arrays.asList(q));
        Activity a = Robolectric.buildActivity(QuestionGameActivity.class, intent(QuestionGameActivity.class)
                .putExtra("quiz", quiz())
                .putExtra("quizResultId", "qres00000000000000000001")
                .putStringArrayListExtra("questions", questions)).setup().get();
        assertTrue(Screens.text(a), Screens.shows(a, "床前明月光"));
        String text = Screens.text(a);
        assertTrue(text, text.contains("第 1 题"));
        assertTrue(text, text.contains("孟浩然"));
    }

    @Test
    public void myResultShowsTheCounts() throws Exception {
        Activity a = Robolectric.buildActivity(MyResultActivity.class, intent(MyResultActivity.class)
                .putExtra("quizResult", result())
                .putExtra("quiz", quiz())).setup().get();
        assertTrue(Screens.text(a), Screens.shows(a, "答题达人"));
        assertTrue(Screens.text(a).contains("2 道"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void rankListWithMyResultOffersSharing() throws Exception {
        Activity a = Robolectric.buildActivity(RankListActivity.class, intent(RankListActivity.class)
                .putExtra("quiz", quiz())
                .putExtra("quizResult", result())).setup().get();
        Screens.waitFor(() -> false);
        assertEquals(View.VISIBLE, a.findViewById(R.id.vh_share).getVisibility());
        assertNotNull(((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.rc_view)).getAdapter());
    }
}
