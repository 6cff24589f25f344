/*
 * Feeds push intents straight into MyCustomReceiver.onReceive and inspects what the shadow
 * NotificationManager recorded. It then follows a notification's content intent into the
 * trampoline activity and checks where it routes. Login state comes from AccountTesting and the
 * daily switch from AppPrefs; both are set before the receiver or trampoline runs. The trampoline
 * is only set up, never made visible, and is expected to finish at once; the shadow reports the
 * screen it started as the next started activity.
 */
package com.daltetec.com.xichuangzhu.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A LeanCloud push reaches MyCustomReceiver (action com.daltetec.com.xichuangzhu), which posts a
 * notification; tapping it opens SocialNotificationTrampolineActivity, which routes to the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * The user id sent in the follow push. The same id is expected back as the userId extra of the
     * screen the tap opens.
     */
    private static final String SEED_USER = "user00000000000000000001";

    /**
     * The local server starts once for the class, on the port LeanCloudSetup names for local use.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Builds an intent with the action and data key the receiver reads. The json goes in as a raw
     * string, so malformed payloads can be sent as well.
     */
    private static Intent push(String json) {
        return new Intent("com.daltetec.com.xichuangzhu").putExtra("com.LeanCloud.Data", json);
    }

    @Test
    public void followPushPostsANotificationThatOpensTheFollower() throws Exception {
        AccountTesting.logInDemo();
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is called directly rather than through a broadcast. The notification must
        // therefore already be posted when onReceive returns, since the next lines look for it
        // without waiting.
        new MyCustomReceiver().onReceive(app,
                push("{\"kind\":\"FOLLOW_USER\",\"alert\":\"诗词爱好者关注了你\",\"userId\":\"" + SEED_USER + "\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = null;
        // Other notifications may be present, so the one from this push is picked by its text; if
        // several match, the last one wins.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            if ("诗词爱好者关注了你".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                posted = n;
            }
        }
        assertTrue("notification posted", posted != null);
        // getSavedIntent returns the intent the PendingIntent wraps, so the tap can be replayed
        // without the system.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(SocialNotificationTrampolineActivity.class.getName(), tap.getComponent().getClassName());

        Activity trampoline = Robolectric.buildActivity(SocialNotificationTrampolineActivity.class, tap).setup().get();
        assertTrue(trampoline.isFinishing());
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SEED_USER, next.getStringExtra("userId"));
    }

    @Test
    public void pushWithoutAKnownKindPostsNothing() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Three rejected inputs: a payload with no kind, a body that is not JSON, and a known kind
        // under a different action. None may post a notification, and the bad JSON must not throw
        // out of onReceive.
        new MyCustomReceiver().onReceive(app, push("{\"alert\":\"无类别\"}"));
        new MyCustomReceiver().onReceive(app, push("not json"));
        new MyCustomReceiver().onReceive(app, new Intent("other.action").putExtra("com.LeanCloud.Data", "{\"kind\":\"SHOW_WALLET\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /** Daily pushes switched off: a daily push carrying only the numeric kind 35 posts nothing. */
    @Test
    public void dailyPushWithOnlyTheNumericKindHonoursTheSwitch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Written before the push so that the receiver sees daily notifications switched off when
        // it handles it.
        com.daltetec.com.xichuangzhu.AppPrefs.putBoolean(app, "daily_notify", false);
        new MyCustomReceiver().onReceive(app, push("{\"notificationKind\":35,\"alert\":\"每日一诗\",\"postId\":\"post00000000000000000001\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void trampolineWithoutAUserOpensLogIn() throws Exception {
        AccountTesting.logOut();
        // Uses the notifier's own factory, so the trampoline gets the intent a real notification
        // carries, and then adds the route extras by hand. With no user logged in, the user route
        // is expected to divert to log-in.
        Intent tap = SocialNotifier.createTrampolineIntent(RuntimeEnvironment.getApplication())
                .putExtra("social_route", "user").putExtra("social_user_id", SEED_USER);
        Activity trampoline = Robolectric.buildActivity(SocialNotificationTrampolineActivity.class, tap).setup().get();
        assertTrue(trampoline.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
    }
}
