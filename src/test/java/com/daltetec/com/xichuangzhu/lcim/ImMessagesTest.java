/*
 * Checks two routes into private messages against the server the class rule starts on
 * LeanCloudSetup.LOCAL_PORT, with the demo account logged in first in each test. One test builds
 * the notification trampoline with a peer id and reads the intent it starts before it finishes.
 * The other opens the chat screen for that peer and waits until its 设置 view is enabled. It then
 * opens the notification list and waits for the peer's name.
 */
package com.daltetec.com.xichuangzhu.lcim;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import cn.leancloud.chatkit.activity.LCIMConversationActivity;
import cn.leancloud.chatkit.utils.LCIMConstants;

/**
 * Private messages. The LeanCloud realtime stand-in keeps conversations as _Conversation objects on the LeanCloud
 * stand-in server: the IM client opens for the signed-in user, so an IM push opens the chat, and the message list
 * shows the user's conversations under the peer's name.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessagesTest {
    /**
     * The same object id MyContentPagesTest uses as its seed user.
     */
    private static final String PEER = "user00000000000000000001";

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Test
    public void imPushOpensTheChatWithThePeer() throws Exception {
        AccountTesting.logInDemo();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), ImNotificationTrampolineActivity.class)
                .putExtra(LCIMConstants.PEER_ID, PEER);
        // The trampoline finishes after starting the chat, so the test waits for isFinishing
        // before reading the intent it started.
        Activity trampoline = Robolectric.buildActivity(ImNotificationTrampolineActivity.class, tap).setup().get();
        assertTrue(waitFor(trampoline::isFinishing));
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(LCIMConversationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PEER, next.getStringExtra(LCIMConstants.PEER_ID));
    }

    @Test
    public void conversationListShowsTheChatPeer() throws Exception {
        AccountTesting.logInDemo();
        // the chat screen finds or creates the conversation with the peer
        Activity chat = Robolectric.buildActivity(LCIMConversationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LCIMConversationActivity.class)
                        .putExtra(LCIMConstants.PEER_ID, PEER)).setup().get();
        ArrayList<View> settings = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(settings, "设置", View.FIND_VIEWS_WITH_TEXT);
        // settings.get(0) is evaluated once, when the method reference is made, so a 設置-labelled
        // view must already exist or get throws. Only its enabled state is polled, which waits for
        // the conversation to be ready.
        assertTrue(waitFor(settings.get(0)::isEnabled));

        // The list opens only after the chat screen is ready, so the conversation with the peer
        // can be listed under the peer's name.
        Activity list = AccountTesting.open(NotificationListAct.class,
                ImNotificationHelper.listIntent(RuntimeEnvironment.getApplication()));
        assertTrue(text(list), waitFor(() -> text(list).contains("诗词爱好者")));
    }
}
