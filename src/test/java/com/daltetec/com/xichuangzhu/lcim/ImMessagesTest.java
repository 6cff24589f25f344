package com.daltetec.com.xichuangzhu.lcim;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Private messages. No IM server stands in (the LeanCloud realtime stand-in answers 4100), so the
 * chat screens take their "connection failed" paths.
 */
@RunWith(RobolectricTestRunner.class)
public class ImMessagesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServers.start(LeanCloudSetup.LOCAL_PORT);
    }

    @AfterClass
    public static void stopServer() throws Exception {
        LocalServers.stop();
    }

    @Test
    public void imPushWithoutAConnectionFallsBackToTheMessageList() throws Exception {
        AccountTesting.logInDemo();
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), ImNotificationTrampolineActivity.class)
                .putExtra(cn.leancloud.chatkit.utils.LCIMConstants.PEER_ID, "user00000000000000000001");
        Activity trampoline = Robolectric.buildActivity(ImNotificationTrampolineActivity.class, tap).setup().get();
        // the open attempt gives up after its 15 s limit
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(16));
        assertTrue(waitFor(trampoline::isFinishing));
        assertEquals("私信连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(NotificationListAct.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void conversationListShowsTheLoadError() throws Exception {
        AccountTesting.logInDemo();
        Activity list = AccountTesting.open(NotificationListAct.class,
                ImNotificationHelper.listIntent(RuntimeEnvironment.getApplication()));
        String error = list.getString(R.string.im_list_error);
        assertTrue(waitFor(() -> text(list).contains(error)));
    }
}
