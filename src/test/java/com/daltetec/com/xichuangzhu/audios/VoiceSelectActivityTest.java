/*
 * Opens the voice picker with the extras the speech player passes and waits until the server's
 * voices are shown. It then finds the first voice row by walking the view tree and checks that the
 * avatar sits to the left of the name. Tapping the row and then the tv_title_coll view must finish
 * the activity with RESULT_OK and that voice's id.
 */
package com.daltetec.com.xichuangzhu.audios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: the voice picker (VoiceSelectActivity, opened from the speech player with "followPlayerBg")
 * lists the voices of the server in its pages (VoiceListFragment); tapping one and confirming
 * returns it to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceSelectActivityTest {

    /**
     * JUnit applies a class rule once around all tests of the class, so the servers from
     * LocalServers.rule(8900) are set up before the first test and kept until the last one ends.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    /**
     * Depth-first search that checks a view before its children, so an outer RecyclerView wins
     * over one nested in it; it returns null when no RecyclerView's first child shows 温润男声.
     */
    private static View firstRow(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0
                && Screens.text(((RecyclerView) v).getChildAt(0)).contains("温润男声")) {
            return ((RecyclerView) v).getChildAt(0);
        }
        // Leaves that are not ViewGroups fall through to null.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = firstRow(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void listsTheVoicesAndReturnsThePickedOne() throws Exception {
        // The followPlayerBg extra set to true, as the speech player sends it.
        ActivityController<VoiceSelectActivity> controller = Robolectric.buildActivity(VoiceSelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceSelectActivity.class)
                        .putExtra("followPlayerBg", true)).setup();
        VoiceSelectActivity activity = controller.get();
        // Blocks until the text appears and returns the screen's text, which also serves as the
        // assertion message.
        String shown = Screens.waitForText(activity, "温润男声");
        assertTrue(shown, shown.contains("温润男声") && shown.contains("古风"));

        View row = firstRow(activity.getWindow().getDecorView());
        assertNotNull(row);
        // each voice shows its avatar, its name beside it
        View avatar = row.findViewById(R.id.avatar);
        // Both arrays receive x at index 0 and y at index 1.
        int[] at = new int[2], nameAt = new int[2];
        avatar.getLocationInWindow(at);
        row.findViewById(R.id.itemName).getLocationInWindow(nameAt);
        // A zero width would let any name position pass, so it is rejected. For example, an avatar
        // at x=16 that is 48 wide needs the name to start at x≥64.
        assertTrue(avatar.getWidth() > 0 && nameAt[0] >= at[0] + avatar.getWidth());
        // Selecting the row comes before the confirm tap, because the result carries the voice
        // chosen at that moment.
        row.performClick();
        activity.findViewById(R.id.tv_title_coll).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("voice-male-1", shadowOf(activity).getResultIntent().getStringExtra("voiceId"));
        controller.pause().stop().destroy();
    }
}
