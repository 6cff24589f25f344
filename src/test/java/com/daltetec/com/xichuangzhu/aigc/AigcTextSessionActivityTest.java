package com.daltetec.com.xichuangzhu.aigc;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.login.LoginActivity;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.leancloud.LCCloud;
import cn.leancloud.LCUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job: the AI text session, reopened from the creation history with its question and answer
 * (AigcNavigator.openTextSession). The appreciation of a work (openTextSessionForWorks) needs a
 * signed-in user: signed out, the navigator opens the login screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AigcTextSessionActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8903);

    @After
    public void logOut() {
        LCUser.logOut();
    }

    @Test
    public void savedRecordReopensWithItsAnswer() throws Exception {
        // as AigcHistoryListFragment reopens a record of the creation history
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AigcNavigator.openTextSession(caller, "床前明月光，疑是地上霜。", "月光如霜，思乡之情。", "rec1",
                AigcNavigator.TYPE_APPRECIATION, "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AigcTextSessionActivity.class.getName(), intent.getComponent().getClassName());
        AigcTextSessionActivity session = Robolectric.buildActivity(AigcTextSessionActivity.class, intent).setup().visible().get();
        TextView answer = session.findViewById(R.id.title_text5);
        assertTrue("answer: " + answer.getText(), waitFor(() -> answer.getText().toString().contains("思乡之情")));
        // the word 历史记录 at the top lands on the history icon: the hub opens on the appreciation tab
        Screens.tapWord(session.getWindow().getDecorView(), "历史记录");
        Intent history = shadowOf(session).getNextStartedActivity();
        assertEquals(AigcHistoryHubActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(3, history.getIntExtra(AigcHistoryHubActivity.EXTRA_INITIAL_TAB, -1));
        // once the input is on, the word 发送 sends the typed follow-up (the input empties)
        TextView input = session.findViewById(R.id.input_field2);
        assertTrue(waitFor(input::isEnabled));
        input.setText("再说说");
        Screens.tapWord(session.getWindow().getDecorView(), "发送");
        assertEquals("", input.getText().toString());
    }

    @Test
    public void newSessionShowsTheStreamedReply() throws Exception {
        // as PopupMenuHelper opens a session on selected text: no stored output, so the session
        // gets a token, creates a conversation and streams the answer from the AI stand-in
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AigcNavigator.openTextSession(caller, "床前明月光", null, null, AigcNavigator.TYPE_APPRECIATION, "");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        AigcTextSessionActivity session = Robolectric.buildActivity(AigcTextSessionActivity.class, intent).setup().visible().get();
        TextView answer = session.findViewById(R.id.title_text5);
        assertTrue("answer: " + answer.getText(), waitFor(() -> answer.getText().toString().contains("此处为离线环境")));
        Screens.settle();
        String shown = answer.getText().toString();
        assertEquals(shown, shown.indexOf("关于「床前明月光"), shown.lastIndexOf("关于「床前明月光"));

        // the finished answer is kept in the user's AI history of appreciations
        Map<String, Object> params = new HashMap<>();
        params.put("businessType", AigcNavigator.TYPE_APPRECIATION);
        List<?>[] history = {null};
        assertTrue("saved", waitFor(() -> !(history[0] = LocalServers.sync(
                () -> LCCloud.<List<?>>callFunctionInBackground("aigcTextList", params).blockingFirst())).isEmpty()));
        assertEquals(1, history[0].size());
        Map<?, ?> saved = (Map<?, ?>) history[0].get(0);
        assertEquals("床前明月光", saved.get("prompt"));
        assertEquals(shown.trim(), String.valueOf(saved.get("output")).trim());
    }

    @Test
    public void signedOutNoSessionOpens() {
        Application app = RuntimeEnvironment.getApplication();
        com.daltetec.com.xichuangzhu.poetry.model.Works works = new WorksDao(app).findWorkByRemoteId("work00000000000000000001");
        Activity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AigcNavigator.openTextSessionForWorks(caller, works, AigcNavigator.TYPE_APPRECIATION);
        Intent next = shadowOf(caller).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aStreamedBulletListGetsNoStrayStar() {
        // a partial answer listing points with "* " bullets (three of them, no italics) is shown as it came
        String partial = "要点：\n* 思乡\n* 月光\n* 霜";
        assertEquals(partial, MarkdownCompleter.completeMarkdown(partial, true));
    }
}
