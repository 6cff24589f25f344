/*
 * Exercises the block list screen against the local LeanCloud server opened by the class rule:
 * each test signs a user in through LocalServers.sync, saves BlockUser rows where it needs them,
 * builds BlackListActivity and waits through Screens for the rows or the empty view. JUnit makes a
 * new instance per test, so the row field belongs to one test only.
 */
package com.daltetec.com.xichuangzhu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import com.valdafen.commonlib.api.LeanCloudSetup;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The block list (opened from the privacy and push settings) pages through the signed-in user's
 * BlockUser rows on the LeanCloud stand-in and shows each blocked user's name and description; a tap
 * on a row opens that user's page.
 */
@RunWith(RobolectricTestRunner.class)
public class BlackListActivityTest {
    /**
     * The single BlockUser row saved by showsTheBlockedUser, kept so dropRow can delete it; it
     * stays null in the other tests.
     */
    private LCObject row;

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @After
    public void dropRow() {
        // Only showsTheBlockedUser sets row; blockingFirst runs inside sync because LeanCloud
        // delivers its answer on the main looper, which sync keeps running.
        if (row != null) {
            LocalServers.sync(() -> row.deleteInBackground().blockingFirst());
        }
        // Logging out after each test keeps the next test from starting as the previous test's
        // user.
        LCUser.logOut();
    }

    @Test
    public void showsTheBlockedUser() throws Exception {
        LCUser me = LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        row = new LCObject("BlockUser");
        row.put("user", me);
        // A pointer built from the id alone, so the target user need not be fetched before the row
        // is saved.
        row.put("targetUser", LCObject.createWithoutData(LCUser.class, "user00000000000000000002"));
        LocalServers.sync(() -> row.save());

        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().visible().get();
        // The returned text is one snapshot taken once the name shows, so the title, name and
        // description below are checked against the same screen.
        String text = Screens.waitForText(activity, "月下独酌");
        assertTrue(text, text.contains("黑名单"));
        assertTrue(text, text.contains("月下独酌") && text.contains("举杯邀明月。"));
        // Exactly one row, so this account's only block row is the one saved above.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // a tap on the row opens that user's page
        Screens.clickable(Screens.find(activity.getWindow().getDecorView(), "月下独酌")).performClick();
        // The tap's started intent carries the target user in the "user" extra; the check only
        // needs the id to appear in it.
        android.content.Intent page = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue("user page opened", page != null && page.getStringExtra("user").contains("user00000000000000000002"));
    }

    @Test
    public void noRowsShowTheEmptyView() throws Exception {
        // This account has no BlockUser rows, so the query comes back empty.
        LocalServers.sync(() -> LCUser.logIn("月下独酌", "xcz-demo-2").blockingFirst());
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().visible().get();
        View empty = activity.findViewById(R.id.empty_view);
        // waitFor gives up after 20 s; the assertions then report the visibility actually reached.
        Screens.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.refreshLayout).getVisibility());
    }

    /** After one row is unblocked, the next page still brings the blocked user not yet shown. */
    @Test
    public void nextPageAfterUnblockKeepsTheUnseenRow() throws Exception {
        // Sixteen targets give more rows than the first page shows: the wait below expects 15,
        // leaving one unseen.
        java.util.List<LCObject> targets = new java.util.ArrayList<>();
        for (int i = 0; i < 16; i++) {
            targets.add(AccountTesting.signUpNew());
        }
        LCUser me = AccountTesting.signUpNew();
        for (LCObject target : targets) {
            LCObject block = new LCObject("BlockUser");
            block.put("user", me);
            block.put("targetUser", LCObject.createWithoutData(LCUser.class, target.getObjectId()));
            LocalServers.sync(() -> block.save());
        }
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 15));
        // The swipe callback is called directly with LEFT on the first row, which unblocks that
        // user.
        activity.swipeCallback.onSwiped(list.findViewHolderForAdapterPosition(0), androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        cn.leancloud.LCQuery<LCObject> mine = new cn.leancloud.LCQuery<>("BlockUser");
        mine.whereEqualTo("user", me);
        // The server's count drops from 16 to 15 once the delete arrives; loading more before that
        // would read the old rows.
        assertTrue("the unblock reaches the server",
                Screens.waitFor(() -> LocalServers.sync(() -> mine.count()) == 15));
        // After the unblock, 14 rows remain shown; the next page must add the unseen sixteenth
        // target, bringing the count back to 15.
        activity.onLoadMore((com.scwang.smart.refresh.layout.api.RefreshLayout) activity.findViewById(R.id.refreshLayout));
        assertTrue("rows shown: " + list.getAdapter().getItemCount(),
                Screens.waitFor(() -> list.getAdapter().getItemCount() == 15));
    }
}
