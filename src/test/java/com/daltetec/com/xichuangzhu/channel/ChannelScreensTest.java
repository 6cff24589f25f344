/*
 * Drives the channel circle, channel page, post writing and study record activities under
 * Robolectric, against the servers the class rule starts, and reads seed objects through
 * LocalServers.sync. Most tests build an activity, wait with Screens until a known string has
 * rendered, then click and inspect the intent that the shadow recorded as the next started
 * activity. The @After hook logs out, so each test starts with no current user unless it signs up
 * or logs in itself. Tests that save extra Post or UserBook rows delete them in finally blocks, so
 * those rows do not stay behind for later tests.
 */
package com.daltetec.com.xichuangzhu.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Channel;
import com.maning.imagebrowserlibrary.MNImageBrowser;
import com.maning.imagebrowserlibrary.MNImageBrowserActivity;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.api.LeanCloudSetup;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The channel screens on the LeanCloud stand-in: the channel circle (from the create tab and the
 * create menu) with its join broadcast, a channel's page, writing a post, and the study record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ChannelScreensTest {
    /**
     * Object ids of the two seeded channels. The text checks below tie channel 1 to the 分享读诗心得。
     * description and the seed posts, and channel 2 to 朗诵作品。.
     */
    private static final String SEED_CHANNEL = "chan00000000000000000001";
    private static final String SEED_CHANNEL_2 = "chan00000000000000000002";

    /**
     * As a class rule this is set up once around the whole class, not once per test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Clearing the current user keeps a login from one test out of the next.
     */
    @After
    public void logOut() {
        LCUser.logOut();
    }

    /**
     * Returns the seeded Channel row by object id; the result of the query comes back through
     * LocalServers.sync, and the cast expects it to be a Channel instance.
     */
    private static Channel seedChannel(String id) {
        return (Channel) LocalServers.sync(() -> LCQuery.getQuery("Channel").get(id));
    }

    @Test
    public void circleListsChannelsAndOpensOne() throws Exception {
        // setup() runs the lifecycle through resume and visible() attaches the window, so the
        // decor view has laid-out text to search.
        ChannelCircleActivity circle = Robolectric.buildActivity(ChannelCircleActivity.class).setup().visible().get();
        // The returned text is taken once the description shows, so the contains checks run on the
        // loaded list and not on an empty one.
        String text = Screens.waitForText(circle, "分享读诗心得。");
        assertTrue(text, text.contains("诗词交流") && text.contains("朗诵") && text.contains("分享读诗心得。"));

        // The click on the view holding the channel name is meant to start the detail screen,
        // which Robolectric records instead of launching.
        Screens.clickable(Screens.find(circle.getWindow().getDecorView(), "诗词交流")).performClick();
        Intent next = shadowOf(circle).getNextStartedActivity();
        assertEquals(ChannelDetailActivity.class.getName(), next.getComponent().getClassName());
        // The channel travels as a string extra; parsing it back must give channel 1's id, which
        // ties the name 诗词交流 to SEED_CHANNEL.
        assertEquals(SEED_CHANNEL, CloudApi.parseObject(next.getStringExtra("channel")).getObjectId());
    }

    /** ChannelDetailActivity broadcasts a join; the circle's receiver marks that channel joined. */
    @Test
    public void joinBroadcastMarksTheChannelJoined() throws Exception {
        ChannelCircleActivity circle = Robolectric.buildActivity(ChannelCircleActivity.class).setup().visible().get();
        Screens.waitForText(circle, "分享读诗心得。");
        // This check confirms that nothing reads 已加入 before the broadcast, so a later 已加入 can only
        // come from the receiver.
        assertTrue(Screens.text(circle.getWindow().getDecorView()).indexOf("已加入") < 0);
        Channel channel = seedChannel(SEED_CHANNEL);
        // Only this fetched copy is marked subscribed; it is not saved back to the server here.
        channel.setSubscribed(true);
        // The channel goes in under the "channel" extra in its toString() form, the same way the
        // detail screen's intents carry it.
        ChannelCircleActivity.sendJoinBroadcast(circle,
                new Intent(ChannelCircleActivity.JOIN_ACTION).putExtra("channel", channel.toString()));
        String text = Screens.waitForText(circle, "已加入");
        assertTrue(text, text.contains("已加入"));
    }

    @Test
    public void detailShowsTheChannel() throws Exception {
        // A channel in the "channel" string extra is the detail screen's usual input.
        Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("channel", seedChannel(SEED_CHANNEL_2).toString())).setup().visible().get();
        String text = Screens.waitForText(detail, "朗诵作品。");
        // 加入 is also a substring of 已加入, so this check alone does not show that the channel is
        // unjoined.
        assertTrue(text, text.contains("朗诵") && text.contains("朗诵作品。") && text.contains("加入"));
    }

    /** Channel 1 holds the seed posts: the page lists them under the channel's header, the tagged one with its tag. */
    @Test
    public void detailListsTheChannelsPosts() throws Exception {
        Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("channel", seedChannel(SEED_CHANNEL).toString())).setup().visible().get();
        String text = Screens.waitForText(detail, "床前明月光，每读一次都想家。");
        // A tagged post shows its tag in the form "# 明月".
        assertTrue(text, text.contains("分享读诗心得。") && text.contains("床前明月光，每读一次都想家。") && text.contains("# 明月"));
    }

    /** 关于我们 → 意见反馈 → 反馈渠道 (IntentRouter): the feedback channel by its id, with its posts. */
    @Test
    public void feedbackChannelShowsItsPosts() throws Exception {
        // Only a channelId is given here and no channel object, so the screen has to load the
        // channel from LikePost.FEED_BACK itself; position 0 goes along with it.
        Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class, new Intent()
                .putExtra("channelId", com.daltetec.com.xichuangzhu.poetry.model.LikePost.FEED_BACK).putExtra("position", 0)).setup().visible().get();
        String text = Screens.waitForText(detail, "希望诗词页能调大字号。");
        assertTrue(text, text.contains("说说你的意见和建议。") && text.contains("希望诗词页能调大字号。"));
    }

    /** 加入 on a channel's page: the channel is then among the reader's channels (the circle's 我的, the 创作 tab's tabs). */
    @Test
    public void joinedChannelIsListedAsMine() throws Exception {
        // A freshly signed-up account has no earlier subscriptions, so any 已加入 seen later comes
        // from this test's click.
        com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("channel", seedChannel(SEED_CHANNEL_2).toString())).setup().visible().get();
        Screens.waitForText(detail, "朗诵作品。");
        // tv_channel_join is the button whose label turns to 已加入 once the join succeeds.
        detail.findViewById(R.id.tv_channel_join).performClick();
        assertTrue(Screens.waitForText(detail, "已加入").contains("已加入"));
        // This circle is built after the join, so what it lists reflects the state saved by the
        // click.
        ChannelCircleActivity circle = Robolectric.buildActivity(ChannelCircleActivity.class).setup().visible().get();
        Screens.waitForText(circle, "分享读诗心得。");
        Screens.clickable(Screens.find(circle.getWindow().getDecorView(), "我的")).performClick();
        // The user joined only channel 2, so waiting for channel 1's description to disappear
        // confirms that the 我的 list has replaced the full one.
        assertTrue(Screens.waitFor(() -> !Screens.text(circle).contains("分享读诗心得。")));
        String text = Screens.text(circle);
        assertTrue(text, text.contains("朗诵") && text.contains("已加入"));
    }

    /** A joined channel says 已加入 on the circle's 全部 and on its page, from which the reader leaves it. */
    @Test
    public void joinedChannelSaysJoinedUntilLeft() throws Exception {
        // The returned user is kept so its SubscribeChannel rows can be counted at the end.
        LCUser me = com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        ChannelCircleActivity circle = Robolectric.buildActivity(ChannelCircleActivity.class).setup().visible().get();
        Screens.waitForText(circle, "朗诵作品。");
        Screens.tapWord(circle.getWindow().getDecorView(), "朗诵");
        // The intent the circle recorded is fed into buildActivity, so the detail screen gets
        // exactly what the circle's tap sends.
        Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class, shadowOf(circle).getNextStartedActivity()).setup().visible().get();
        Screens.waitForText(detail, "朗诵作品。");
        Screens.tapWord(detail.getWindow().getDecorView(), "加入");
        Screens.showsSoon(detail, "已加入");

        // A rebuilt circle checks that the joined state carries over into a new activity.
        circle = Robolectric.buildActivity(ChannelCircleActivity.class).setup().visible().get();
        Screens.showsSoon(circle, "已加入");
        Screens.tapWord(circle.getWindow().getDecorView(), "朗诵");
        detail = Robolectric.buildActivity(ChannelDetailActivity.class, shadowOf(circle).getNextStartedActivity()).setup().visible().get();
        Screens.showsSoon(detail, "已加入");
        // Tapping 已加入 does not leave the channel at once; it opens an AlertDialog, and its
        // positive button confirms leaving.
        Screens.tapWord(detail.getWindow().getDecorView(), "已加入");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        TextView join = detail.findViewById(R.id.tv_channel_join);
        // Both the label and the storage are checked: the button must read 加入 again, and the
        // server must hold no SubscribeChannel row for this user.
        assertTrue(Screens.waitFor(() -> "加入".equals(join.getText().toString())));
        assertTrue(Screens.waitFor(() -> LocalServers.sync(() -> LCQuery.getQuery("SubscribeChannel").whereEqualTo("user", me).count()) == 0));
    }

    /** A picture of the seed post's row opens the photo browser on that picture; its 更多 is on screen and offers 保存到相册. */
    @Test
    public void postPictureOpensTheBrowserOnIt() throws Exception {
        // Channel 1 is opened with position 1, and the post with pictures is expected to render
        // there.
        Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class, new Intent()
                .putExtra("channel", seedChannel(SEED_CHANNEL).toString()).putExtra("position", 1)).setup().visible().get();
        Screens.waitForText(detail, "道尽游子心");
        // find gives the view holding the post's text, which sits inside the row.
        View row = Screens.find(detail.getWindow().getDecorView(), "举头望明月，低头思故乡。短短二十字，道尽游子心。");
        // Walks up from the text to the first ancestor that contains post_grid_rv, so the grid
        // found belongs to this post and not to another row.
        while (row.findViewById(R.id.post_grid_rv) == null) {
            row = (View) row.getParent();
        }
        RecyclerView grid = row.findViewById(R.id.post_grid_rv);
        // Two children means both pictures of the post are laid out; child 1 is the second
        // picture.
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        Activity browser = Robolectric.buildActivity(MNImageBrowserActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        // 2/2 is the browser's counter for the second of two images, matching the tapped child.
        assertTrue(Screens.text(browser).contains("2/2"));
        // MNImageBrowser exposes the image list and the current position through static calls; the
        // current entry must name shanshui-2.png.
        assertTrue(MNImageBrowser.getImageList().get(MNImageBrowser.getCurrentPosition()).contains("shanshui-2.png"));
        View more = browser.findViewById(R.id.moreButton);
        // A non-zero size shows the button is laid out on screen and not just present in the
        // hierarchy; on failure the message prints the size.
        assertTrue(more.getWidth() + "x" + more.getHeight(), more.getWidth() > 0 && more.getHeight() > 0);
        Screens.tapWord(browser.getWindow().getDecorView(), "更多");
        // The tap on 更多 shows a dialog sheet whose items can render a pass later, so the check
        // polls with waitFor.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Screens.waitFor(() -> Screens.find(sheet.getWindow().getDecorView(), "保存到相册") != null));
        // The sheet is dismissed and the browser finished before the next test runs.
        sheet.dismiss();
        browser.finish();
    }

    /** 发帖 with a tag (from the tag's page): signed out it asks for a log-in; signed in the post shows in its channel. */
    @Test
    public void publishAsksForLoginThenPostsIntoTheChannel() throws Exception {
        // The tag is read first so its postsCount from before the post can be compared at the end.
        cn.leancloud.LCObject tag = LocalServers.sync(() -> LCQuery.getQuery("PostTag").get("ptag00000000000000000002"));
        // The same intent serves both attempts: channel 2's id plus the tag serialized as a
        // string.
        Intent intent = new Intent().putExtra("channelId", SEED_CHANNEL_2).putExtra("postTag", tag.toString());
        Activity write = Robolectric.buildActivity(NormalWriteActivity.class, intent).setup().visible().get();
        ((EditText) write.findViewById(R.id.edit_content)).setText("月是故乡明");
        write.findViewById(R.id.btn_submit).performClick();
        // With no current user, submitting starts LoginActivity instead of posting.
        assertEquals(LoginActivity.class.getName(), shadowOf(write).getNextStartedActivity().getComponent().getClassName());

        // Logs in a seeded account by name and password; blockingFirst waits for the login result.
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        // A new write screen is built because the first one went to the login screen, and the text
        // is typed again.
        write = Robolectric.buildActivity(NormalWriteActivity.class, intent).setup().visible().get();
        ((EditText) write.findViewById(R.id.edit_content)).setText("月是故乡明");
        write.findViewById(R.id.btn_submit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // settle gives the dialog's content time to lay out before it is searched for 确认上传吗？.
        Screens.settle();
        assertNotNull(Screens.find(dialog.getWindow().getDecorView(), "确认上传吗？"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The write screen finishing after the confirm is taken as the sign that the upload has
        // completed.
        assertTrue(Screens.waitFor(write::isFinishing));
        Activity detail = Robolectric.buildActivity(ChannelDetailActivity.class,
                new Intent().putExtra("channel", seedChannel(SEED_CHANNEL_2).toString())).setup().visible().get();
        String text = Screens.waitForText(detail, "月是故乡明");
        // "# 春日" is the tag rendered on the new post, which shows the post was saved with the tag.
        assertTrue(text, text.contains("月是故乡明") && text.contains("# 春日"));
        // The server-side postsCount must grow by exactly one, for example from 3 to 4.
        assertEquals(tag.getInt("postsCount") + 1, LocalServers.sync(() -> LCQuery.getQuery("PostTag").get("ptag00000000000000000002")).getInt("postsCount"));
    }

    /** 学习记录 (RecordActivity, from the discover entries): FragmentMyRecord with the user's plans and poem lists. */
    @Test
    public void recordShowsTheUsersPlansAndLists() throws Exception {
        // Logging out here makes sure the first half sees the signed-out record.
        LCUser.logOut();
        Activity signedOut = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
        // The poem lists sit in the last row, which may not be bound until it is scrolled to, so
        // the scroll comes before the wait.
        showLastRow(signedOut);
        String text = Screens.waitForText(signedOut, "还没有诗单");
        assertTrue(text, text.contains("还没有学习计划") && text.contains("还没有诗单"));

        // The logged-in user becomes the owner of the UserBook row below.
        LCUser me = LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        // a book on the reader's shelf (the UserBook a purchase leaves) shows in 书籍 with its title
        cn.leancloud.LCObject shelf = new cn.leancloud.LCObject("UserBook");
        shelf.put("user", me);
        shelf.put("book", cn.leancloud.LCObject.createWithoutData("Book", "book00000000000000000001"));
        // 每日, the first card, lists the daily channel's posts by their work; a tap on the work opens it
        cn.leancloud.LCObject post = new cn.leancloud.LCObject("Post");
        post.put("channel", cn.leancloud.LCObject.createWithoutData("Channel", "56ebd926f3609a00545a5a73"));
        post.put("work", cn.leancloud.LCObject.createWithoutData("Work", "work00000000000000000003"));
        post.put("text", "欲穷千里目");
        // Both rows are saved before the record screen is built, so its first load sees them.
        LocalServers.sync(() -> shelf.save());
        LocalServers.sync(() -> post.save());
        try {
            Activity record = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
            text = Screens.waitForText(record, "唐诗三百首");
            // "书籍\n唐诗三百首" checks that the title comes right after the 书籍 heading; 登鹳雀楼 comes from
            // the work linked to the saved post.
            assertTrue(text, text.contains("书籍\n唐诗三百首") && text.contains("登鹳雀楼"));
            // like_layout is the card built for that post; tapping it must open PoetryDetailAct.
            record.findViewById(R.id.like_layout).performClick();
            assertEquals(com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct.class.getName(),
                    shadowOf(record).getNextStartedActivity().getComponent().getClassName());
            showLastRow(record);
            text = Screens.waitForText(record, "思乡诗");
            assertTrue(text, text.contains("思乡诗"));
        } finally {
            // Cleanup runs even when an assertion fails, so the extra shelf book and post do not
            // stay behind.
            LocalServers.sync(() -> shelf.delete());
            LocalServers.sync(() -> post.delete()); // the calendar's tests read the same channel
        }
    }

    /** A daily post that links no work still gets its card in 每日. */
    @Test
    public void recordShowsADailyPostWithoutAWork() throws Exception {
        LCUser.logOut();
        // The post is saved with no work field, which is the case the card must handle.
        cn.leancloud.LCObject post = new cn.leancloud.LCObject("Post");
        post.put("channel", cn.leancloud.LCObject.createWithoutData("Channel", "56ebd926f3609a00545a5a73"));
        post.put("text", "欲穷千里目");
        LocalServers.sync(() -> post.save());
        try {
            Activity record = Robolectric.buildActivity(RecordActivity.class).setup().visible().get();
            // Only the card's presence is checked; waitFor polls until like_layout exists.
            assertTrue(Screens.waitFor(() -> record.findViewById(R.id.like_layout) != null));
        } finally {
            LocalServers.sync(() -> post.delete());
        }
    }

    /** The poem lists are the record's last row, below the screen. */
    private static void showLastRow(Activity record) {
        // Scrolls to the adapter's last index, for example 3 when there are four rows.
        androidx.recyclerview.widget.RecyclerView list = record.findViewById(R.id.record_list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** Turning the phone on the study record keeps one record list. */
    @Test
    public void recordKeepsOneListAfterRotation() {
        // Logging out keeps the screen on its signed-out content for this check.
        LCUser.logOut();
        org.robolectric.android.controller.ActivityController<RecordActivity> controller =
                Robolectric.buildActivity(RecordActivity.class).setup().visible();
        // recreate() destroys and rebuilds the activity the way a configuration change does,
        // restoring its saved state.
        controller.recreate();
        // Idling the main looper runs the pending fragment work, so the count sees the final set
        // of fragments.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A count of 2 would mean that the restored FragmentMyRecord and a newly added one both
        // exist.
        long lists = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.daltetec.com.xichuangzhu.fragment.FragmentMyRecord).count();
        assertEquals(1, lists);
    }
}
