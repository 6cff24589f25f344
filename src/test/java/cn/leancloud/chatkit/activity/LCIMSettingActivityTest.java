/*
 * Runs the chat settings flow under Robolectric against the local servers, which stay up for the
 * whole class. The test logs in the demo user, opens the chat with PEER, follows the settings
 * button to capture the conversation id, then opens the settings page twice from the same intent
 * to check that mute is kept. It then toggles block and sends a report, and checks each result by
 * asking the server directly over HTTP. The fields me and conversationId are filled in as the test
 * goes, and the @After step uses them to undo the block and mute on the shared server.
 */
package cn.leancloud.chatkit.activity;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import cn.leancloud.LCUser;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.cache.LCIMProfileCache;
import cn.leancloud.chatkit.utils.LCIMConstants;

/**
 * The chat's settings page, reached as the app does: the user page opens the chat screen with the peer, whose
 * "设置" opens this page for the conversation (a _Conversation on the LeanCloud stand-in server). It shows the peer;
 * 免打扰 keeps the user in the conversation's mu (and a new page shows it on), the black toggle blocks and unblocks
 * through the cloud functions.
 */
@RunWith(RobolectricTestRunner.class)
public class LCIMSettingActivityTest {
    /**
     * The peer's user id; it goes into the chat intent, the relation JSON and the report check.
     */
    private static final String PEER = "user00000000000000000001";
    private static final String PEER_NAME = "诗词爱好者";
    /**
     * Both stay null until the test reaches the point that sets them, and teardown skips each
     * cleanup whose field is still null.
     */
    private String me;
    private String conversationId;

    /**
     * A class rule, so the servers start once for all tests here, on the same port as the app's
     * default URL.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Runs even when the test fails, so the next run starts unmuted and unblocked, which the first
     * asserts on each toggle rely on.
     */
    @After
    public void leaveNoBlockOrMute() throws Exception {
        if (me != null) {
            // Unblocks whether or not the test reached the block step; the reply is ignored.
            AccountTesting.post("/1.1/functions/unblockUser", relation());
        }
        if (conversationId != null) {
            HttpURLConnection c = (HttpURLConnection) new URL(LeanCloudSetup.DEFAULT_SERVER_URL
                    + "/1.1/classes/_Conversation/" + conversationId).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            // Example: with me "u1" the body is {"mu":{"__op":"Remove","objects":["u1"]}}, which
            // takes only that id out of the mute list.
            c.getOutputStream().write(("{\"mu\":{\"__op\":\"Remove\",\"objects\":[\"" + me + "\"]}}")
                    .getBytes(StandardCharsets.UTF_8));
            // Reading the response code sends the PUT and waits for it; the status is not checked.
            c.getResponseCode();
        }
    }

    /**
     * Example: {"userId":"u1","targetUserId":"user00000000000000000001"}, the body of both the
     * block-state query and the unblock call.
     */
    private String relation() {
        return "{\"userId\":\"" + me + "\",\"targetUserId\":\"" + PEER + "\"}";
    }

    /**
     * Throws when the reply lacks result.blocked; the waitFor lambdas below count that as "not
     * yet".
     */
    private boolean blocked() throws Exception {
        return new JSONObject(AccountTesting.post("/1.1/functions/getUserRelationData", relation()))
                .getJSONObject("result").getBoolean("blocked");
    }

    /**
     * Fetches the conversation and returns its mu array as JSON text, or "[]" when there is none;
     * callers match on that text with contains.
     */
    private String mutedBy() throws Exception {
        try (InputStream in = new URL(LeanCloudSetup.DEFAULT_SERVER_URL + "/1.1/classes/_Conversation/" + conversationId)
                .openStream()) {
            JSONObject c = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return c.has("mu") ? c.getJSONArray("mu").toString() : "[]";
        }
    }

    /**
     * Reads the private listener field of CompoundButton, since the page attaches listeners only
     * after loading its state, and a click made before that would not reach the server.
     */
    private static boolean listening(ToggleButton toggle) {
        return ReflectionHelpers.getField(toggle, "mOnCheckedChangeListener") != null;
    }

    private LCIMSettingActivity openSettings(Intent intent) throws Exception {
        // Each call builds a fresh activity from the given intent, so the second page has to load
        // the mute state from the server.
        LCIMSettingActivity page = Robolectric.buildActivity(LCIMSettingActivity.class, intent).setup().visible().get();
        String text = Screens.waitForText(page, PEER_NAME);
        assertTrue(text, text.contains(PEER_NAME));
        ToggleButton notify = page.findViewById(R.id.notify_togg);
        ToggleButton black = page.findViewById(R.id.black_togg);
        assertTrue("toggles get their listeners once the state is loaded", waitFor(() -> listening(notify) && listening(black)));
        return page;
    }

    @Test
    public void chatSettingsShowThePeerMuteAndBlock() throws Exception {
        LCUser user = AccountTesting.logInDemo();
        me = user.getObjectId();
        // as MyHomePageActivity's chat button does
        LCIMProfileCache.getInstance().cacheUser(new LCChatKitUser(PEER, PEER_NAME, null));
        Intent chatIntent = new Intent(RuntimeEnvironment.getApplication(), LCIMConversationActivity.class)
                .putExtra(LCIMConstants.PEER_ID, PEER);
        LCIMConversationActivity chat = Robolectric.buildActivity(LCIMConversationActivity.class, chatIntent)
                .setup().visible().get();
        ArrayList<View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, "设置", View.FIND_VIEWS_WITH_TEXT);
        View settings = found.get(0);
        // The settings button stays disabled until the chat has its conversation, and the click
        // below would do nothing before that.
        assertTrue("the conversation is found or created", waitFor(settings::isEnabled));
        settings.performClick();
        // Robolectric records the started activity instead of launching it, so the intent is taken
        // from the shadow and reused to open the page directly.
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals(LCIMSettingActivity.class.getName(), started.getComponent().getClassName());
        conversationId = started.getStringExtra(LCIMConstants.CONVERSATION_ID);
        assertNotNull(conversationId);

        LCIMSettingActivity page = openSettings(started);
        ToggleButton notify = page.findViewById(R.id.notify_togg);
        // Unchecked because teardown always removes me from mu.
        assertFalse(notify.isChecked());
        notify.performClick();
        // waitFor polls until the server shows the change, since the toggle's request finishes
        // asynchronously.
        assertTrue(waitFor(() -> {
            try {
                return mutedBy().contains(me);
            } catch (Exception e) {
                return false;
            }
        }));

        // a page opened later reads the mute back through the conversation query, and turns it off again
        LCIMSettingActivity again = openSettings(started);
        ToggleButton notifyAgain = again.findViewById(R.id.notify_togg);
        // Checked only if the new page read mu back from the server.
        assertTrue(notifyAgain.isChecked());
        notifyAgain.performClick();
        assertTrue(waitFor(() -> {
            try {
                return !mutedBy().contains(me);
            } catch (Exception e) {
                return false;
            }
        }));

        ToggleButton black = again.findViewById(R.id.black_togg);
        // Teardown always unblocks, so each run starts from the unblocked state.
        assertFalse(blocked());
        black.performClick();
        assertTrue(waitFor(() -> {
            try {
                return blocked();
            } catch (Exception e) {
                return false;
            }
        }));
        black.performClick();
        assertTrue(waitFor(() -> {
            try {
                return !blocked();
            } catch (Exception e) {
                return false;
            }
        }));

        again.findViewById(R.id.lcim_report).performClick();
        assertTrue(waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast())));
        // the report is kept on the server (reportUser)
        try (InputStream in = new URL(LeanCloudSetup.DEFAULT_SERVER_URL + "/1.1/classes/UserReport").openStream()) {
            String reports = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A substring check over every stored report, so it passes as long as any report names
            // both users.
            assertTrue(reports, reports.contains(PEER) && reports.contains(me));
        }
    }
}
