package com.daltetec.com.xichuangzhu.ai;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Job: AI writing (AigcNavigator.openAiWrite opens it with a plain intent). A signed-in user gives a
 * theme and generates; the text streamed from the AI server (127.0.0.1:8903) after the token,
 * conversation and content check of the LeanCloud server is shown. Signed out, nothing is sent.
 * The AI search result screen ("key" extra) answers its query the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class AiWriteActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900, 8903);

    @After
    public void logOut() {
        LCUser.logOut();
    }

    @Test
    public void generatedTextIsShown() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        AiWriteActivity activity = Robolectric.buildActivity(AiWriteActivity.class).setup().visible().get();
        ((TextView) activity.findViewById(R.id.ed_ques)).setText("春雨");
        activity.findViewById(R.id.btn_regenerate).performClick();
        TextView output = activity.findViewById(R.id.tv_output);
        // the answer to this request (the stand-in names the request it got) is shown
        boolean shown = waitFor(() -> output.getText().toString().contains("关于「以春雨为主题创作"));
        assertTrue("answer: " + output.getText(), shown);
        Screens.settle();

        // the AI server's record of this conversation: the request the app sent and the answer it got
        LCObject conversation = LocalServers.sync(() -> new LCQuery<>("AgentConversation")
                .whereEqualTo("user", LCUser.getCurrentUser()).orderByDescending("createdAt").getFirst());
        JSONArray messages = new JSONObject(get("http://127.0.0.1:8903/v1/conversation/message/list?conversation_id="
                + conversation.getString("conversationId"))).getJSONArray("data");
        JSONObject answer = messages.getJSONObject(0);
        JSONObject question = messages.getJSONObject(1);
        assertEquals("answer", answer.getString("type"));
        assertEquals(answer.getString("content"), output.getText().toString().trim());
        // the theme and the length requirement, each on a line of its own
        assertTrue(question.getString("content"), question.getString("content").startsWith("以春雨为主题创作\n"));
        assertTrue(question.getString("content"), question.getString("content").contains("\n字数要求："));
        // a chat id the AI server never held has no messages: an error, no made-up answer
        assertEquals(4002, new JSONObject(get("http://127.0.0.1:8903/v3/chat/message/list?chat_id=1&conversation_id=1")).getInt("code"));
    }

    private static String get(String url) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void signedOutNothingIsGenerated() throws Exception {
        AiWriteActivity activity = Robolectric.buildActivity(AiWriteActivity.class).setup().visible().get();
        activity.findViewById(R.id.btn_regenerate).performClick();
        // the refused run ends (its thread finds no user): the button can be tapped again, and nothing was generated
        assertTrue("regenerate enabled again", waitFor(() -> activity.findViewById(R.id.btn_regenerate).isEnabled()));
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_output)).getText().toString());
    }

    @Test
    public void aiSearchAnswersTheQuery() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                AiResultActivity.class).putExtra("key", "明月");
        AiResultActivity activity = Robolectric.buildActivity(AiResultActivity.class, intent).setup().visible().get();
        TextView answer = activity.findViewById(R.id.tv_answer);
        boolean shown = waitFor(() -> answer.getText().toString().contains("本地示例回答"));
        assertTrue("answer: " + answer.getText(), shown);
        Screens.settle();
        // the AI server's record of this conversation: the query the app sent and the answer shown, once
        LCObject conversation = LocalServers.sync(() -> new LCQuery<>("AgentConversation")
                .whereEqualTo("user", LCUser.getCurrentUser()).whereEqualTo("agentId", "7467922806802497576")
                .orderByDescending("createdAt").getFirst());
        JSONArray messages = new JSONObject(get("http://127.0.0.1:8903/v1/conversation/message/list?conversation_id="
                + conversation.getString("conversationId"))).getJSONArray("data");
        assertEquals("明月", messages.getJSONObject(1).getString("content"));
        assertEquals(messages.getJSONObject(0).getString("content"), answer.getText().toString().trim());
        activity.finish();
    }

    @Test
    public void aiSearchSignedOutSaysTheRequestFailed() throws Exception {
        // signed out, the conversation the answer needs is refused: a message says so, not "..." for good
        com.daltetec.com.xichuangzhu.utils.ToastUtils.setToastInterval(0);
        try {
            android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                    AiResultActivity.class).putExtra("key", "明月");
            AiResultActivity activity = Robolectric.buildActivity(AiResultActivity.class, intent).setup().visible().get();
            assertTrue(waitFor(() -> "请求失败，请稍后重试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
            activity.finish();
        } finally {
            com.daltetec.com.xichuangzhu.utils.ToastUtils.setToastInterval(2000);
        }
    }
}
