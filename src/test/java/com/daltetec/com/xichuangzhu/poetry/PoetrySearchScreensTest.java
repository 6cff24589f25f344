package com.daltetec.com.xichuangzhu.poetry;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;

import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.model.TopicReply;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import cn.leancloud.LCUser;

/** Search, browsing history and topic screens, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
public class PoetrySearchScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @org.junit.AfterClass
    public static void signOut() {
        // the signed-in user is kept in a static; later test classes start signed out
        cn.leancloud.LCUser.logOut();
    }

    @Test
    public void searchAllFindsWorks() throws Exception {
        // the home search box: the typed keyword
        SearchAllActivity a = Screens.open(SearchAllActivity.class,
                Screens.intent(SearchAllActivity.class).putExtra("search", "明月"));
        Screens.assertShows(a, "李白《静夜思》");
        // a result card names its title first, the author line under it
        android.view.ViewGroup card = row(a.getWindow().getDecorView(), R.id.tv_title, R.id.tv_author, R.id.tv_preview);
        org.junit.Assert.assertTrue(card != null && card.findViewById(R.id.tv_title).getTop() < card.findViewById(R.id.tv_author).getTop());
        // a found work: its dynasty stands on the title's line
        android.view.ViewGroup work = row(a.getWindow().getDecorView(), R.id.work_content, R.id.excerpt_emo);
        int[] t = new int[2], d = new int[2];
        work.findViewById(R.id.reference_author).getLocationInWindow(t);
        work.findViewById(R.id.dynasty_golden).getLocationInWindow(d);
        org.junit.Assert.assertTrue(d[1] < t[1] + work.findViewById(R.id.reference_author).getHeight());
    }

    /** The first view group under v with shown children of all these ids: a row of a result list. */
    static android.view.ViewGroup row(android.view.View v, int... ids) {
        if (!(v instanceof android.view.ViewGroup)) return null;
        android.view.ViewGroup g = (android.view.ViewGroup) v;
        java.util.Set<Integer> shown = new java.util.HashSet<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getVisibility() == android.view.View.VISIBLE) shown.add(g.getChildAt(i).getId());
        }
        boolean all = true;
        for (int id : ids) all &= shown.contains(id);
        if (all) return g;
        for (int i = 0; i < g.getChildCount(); i++) {
            android.view.ViewGroup c = row(g.getChildAt(i), ids);
            if (c != null) return c;
        }
        return null;
    }

    @Test
    public void searchAuthorByName() throws Exception {
        SearchAuthorActivity a = Screens.open(SearchAuthorActivity.class, Screens.intent(SearchAuthorActivity.class)
                .putExtra("type", "author").putExtra("search", "李"));
        Screens.assertShows(a, "李白");
        // 清除 (the word under the field's dot) empties the field
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "清除");
        org.junit.Assert.assertEquals("", ((android.widget.TextView) a.findViewById(com.daltetec.com.xichuangzhu.R.id.search_input)).getText().toString());
    }

    @Test
    public void browsingHistoryHubShowsTabs() throws Exception {
        LibraryBrowsingHistoryHubActivity a = Screens.open(LibraryBrowsingHistoryHubActivity.class,
                Screens.intent(LibraryBrowsingHistoryHubActivity.class));
        Screens.assertShows(a, "浏览记录", "名句", "作品");
    }

    @Test
    public void browsingHistoryHubKeepsTheChosenTabWhenRecreated() throws Exception {
        // the reader picks 作品, then the page is recreated (as on a rotation): 作品 stays chosen
        org.robolectric.android.controller.ActivityController<LibraryBrowsingHistoryHubActivity> page = org.robolectric.Robolectric
                .buildActivity(LibraryBrowsingHistoryHubActivity.class, Screens.intent(LibraryBrowsingHistoryHubActivity.class)).setup();
        ((com.google.android.material.tabs.TabLayout) page.get().findViewById(R.id.browsing_history_tabs)).getTabAt(1).select();
        page.recreate();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertEquals(1, ((com.google.android.material.tabs.TabLayout) page.get().findViewById(R.id.browsing_history_tabs)).getSelectedTabPosition());
    }

    @Test
    public void topicDetailAndGame() throws Exception {
        // SplashActivity (ad of kind topic): the topic's object id
        TopicDetailActivity detail = Screens.open(TopicDetailActivity.class,
                Screens.intent(TopicDetailActivity.class).putExtra("topicId", "topc00000000000000000001"));
        Screens.assertShows(detail, "飞花令：月", "说出含“月”字的诗句");
        TopicGameDetActivity game = Screens.open(TopicGameDetActivity.class,
                Screens.intent(TopicGameDetActivity.class).putExtra("topicId", "topc00000000000000000001"));
        // nobody has replied yet: the replies page says so and offers a reload
        Screens.assertShows(game, "飞花令：月", "暂无内容，点击刷新");
    }

    @Test
    public void gameRankRowOpensTheUsersReplies() throws Exception {
        // a game topic (kind 3) from its object id; its rank tab (TopicRankPanel) lists the seed's rank entry
        TopicGameDetActivity game = Screens.open(TopicGameDetActivity.class,
                Screens.intent(TopicGameDetActivity.class).putExtra("topicId", "topc00000000000000000002"));
        android.view.View[] row = new android.view.View[1];
        // the rank tab's list (the replies tab shows the same name); Screens.text lays the screen out first
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
            android.view.View ranks = game.findViewById(com.daltetec.com.xichuangzhu.R.id.rv_content);
            return com.daltetec.com.xichuangzhu.Screens.text(game).contains("诗词爱好者") && ranks != null
                    && (row[0] = com.daltetec.com.xichuangzhu.Screens.find(ranks, "诗词爱好者")) != null;
        }));
        com.daltetec.com.xichuangzhu.Screens.clickable(row[0]).performClick();
        android.content.Intent started = org.robolectric.Shadows.shadowOf(game).getNextStartedActivity();
        org.junit.Assert.assertEquals(GameHistoryActivity.class.getName(), started.getComponent().getClassName());
        // the ranked user's header, then that user's replies in the game
        GameHistoryActivity history = Screens.open(GameHistoryActivity.class, started);
        Screens.assertShows(history, "诗词爱好者", "1飞花", "花间一壶酒，独酌无相亲。");
    }

    @Test
    public void gameReplyMoreOpensTheReportSheet() throws Exception {
        // a game topic's replies tab (TopicReplyAdapter2): a row's 更多 offers 举报
        TopicGameDetActivity game = Screens.open(TopicGameDetActivity.class,
                Screens.intent(TopicGameDetActivity.class).putExtra("topicId", "topc00000000000000000002"));
        android.view.View[] list = new android.view.View[1];
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.text(game).contains("诗词爱好者")
                && (list[0] = game.findViewById(com.daltetec.com.xichuangzhu.R.id.xcz_replieslist)) != null));
        com.daltetec.com.xichuangzhu.Screens.tapWord(list[0], "更多");
        android.view.View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.find(sheet, "举报") != null));
    }

    @Test
    public void endedGameSaysItHasEnded() throws Exception {
        // a game topic whose end time has passed
        cn.leancloud.LCObject topic = cn.leancloud.LCObject.createWithoutData("Topic", "topc00000000000000000002");
        topic.put("endTime", new java.util.Date(1704153600000L));
        LocalServers.sync(() -> topic.save());
        try {
            TopicGameDetActivity game = Screens.open(TopicGameDetActivity.class,
                    Screens.intent(TopicGameDetActivity.class).putExtra("topicId", "topc00000000000000000002"));
            Screens.assertShows(game, "活动已结束");
        } finally {
            topic.remove("endTime");
            LocalServers.sync(() -> topic.save());
        }
    }

    @Test
    public void topicsOfADay() throws Exception {
        TopicListByDateActivity a = Screens.open(TopicListByDateActivity.class, Screens.intent(TopicListByDateActivity.class)
                .putExtra("kind", 1).putExtra("date", 1704067200000L).putExtra("dateStr", "2024年1月1日"));
        Screens.assertShows(a, "飞花令：月");
        // a row shows its own count icon only, no empty second line with another
        org.junit.Assert.assertFalse(a.findViewById(com.daltetec.com.xichuangzhu.R.id.topic_icon).isShown());
    }

    @Test
    public void notificationsHaveTwoTabs() throws Exception {
        NotificationListAct a = Screens.open(NotificationListAct.class,
                Screens.intent(NotificationListAct.class).putExtra("type", 0));
        Screens.assertShows(a, "通知", "私信");
    }

    @Test
    public void signedOutChatTabFallsBackToNotifications() throws Exception {
        // opened on 私信 (type 1) signed out: sign-in opens, and 通知 is checked over its own list
        cn.leancloud.LCUser.logOut();
        NotificationListAct a = Screens.open(NotificationListAct.class,
                Screens.intent(NotificationListAct.class).putExtra("type", 1));
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.notification_container).getVisibility());
        org.junit.Assert.assertEquals(android.view.View.GONE, a.findViewById(R.id.chat_container).getVisibility());
    }

    @Test
    public void topicReplyComments() throws Exception {
        // TopicReplyAdapter: a reply of the topic's latest replies as a string; the reader's reply is made on the server
        LCUser user = LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        TopicModel topic = (TopicModel) com.valdafen.commonlib.api.CloudApi.parseObject(
                Screens.fetch("getTopicById", "topicId", "topc00000000000000000001"));
        TopicReply reply = new TopicReply();
        reply.put("text", "月出惊山鸟");
        reply.put("user", user);
        reply.put("topic", topic);
        LocalServers.sync(() -> reply.save());
        try {
            java.util.Map<String, Object> params = new java.util.HashMap<>();
            params.put("topicId", "topc00000000000000000001");
            Object listed = ((java.util.List<?>) Screens.call("getLatestTopicReplies2", params)).get(0);
            // a comment on the reply, aimed at its writer, reads @name：text under it
            params.put("topicReplyId", reply.getObjectId());
            params.put("text", "对影成三人");
            params.put("targetUserId", user.getObjectId());
            Screens.call("addTopicReplyComment", params);
            TopicCommListActivity a = Screens.open(TopicCommListActivity.class,
                    Screens.intent(TopicCommListActivity.class).putExtra("topicReply", listed.toString()));
            Screens.assertShows(a, "活动：飞花令：月", "月出惊山鸟", "@诗词爱好者：对影成三人");
            // the replier's avatar shows (a grey square without a picture) and opens the replier's page
            android.view.View avatar = a.findViewById(R.id.avatar_imageView);
            org.junit.Assert.assertTrue(avatar.getWidth() > 0 && avatar.getBackground() != null);
            avatar.performClick();
            org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity() != null);
            // the comment row's 更多 opens its menu: 回复 / 复制
            android.view.View row = ((androidx.recyclerview.widget.RecyclerView) a.findViewById(R.id.rv_content))
                    .findViewHolderForAdapterPosition(1).itemView;
            com.daltetec.com.xichuangzhu.Screens.tapWord(row, "更多");
            android.view.View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.find(menu, "复制") != null));
        } finally {
            LocalServers.sync(() -> reply.delete());
        }
    }

    @Test
    public void jielongReplyContinuesTheChain() throws Exception {
        // TopicGameDetActivity's reply row: the 接龙 topic as a string; its newest line (another user's) ends with 月
        LCUser user = LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        TopicCommentActivity a = Screens.open(TopicCommentActivity.class, Screens.intent(TopicCommentActivity.class)
                .putExtra("topic", Screens.fetch("getTopicById", "topicId", "topc00000000000000000003")));
        Screens.assertShows(a, "接「月」");
        // the helper's 购买: the recharge dialog's 网页充值 opens the recharge web page
        a.findViewById(com.daltetec.com.xichuangzhu.R.id.btn_buy_helper).performClick();
        android.view.View buy = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.find(buy, "网页充值") != null));
        com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(buy, "网页充值")).performClick();
        org.junit.Assert.assertTrue(org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getStringExtra("url").contains("recharge"));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        android.widget.EditText edit = a.findViewById(com.daltetec.com.xichuangzhu.R.id.reply_edit);
        edit.setText("床前明月光");
        a.findViewById(com.daltetec.com.xichuangzhu.R.id.action_publish).performClick();
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
            android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return d != null && d.isShowing();
        }));
        org.junit.Assert.assertFalse(a.isFinishing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        // 月光疑是地 starts inside 床前明月光: refused as a cut line
        edit.setText("月光疑是地");
        a.findViewById(com.daltetec.com.xichuangzhu.R.id.action_publish).performClick();
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.text(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("接龙开头不允许截断诗句")));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        edit.setText("月有阴晴圆缺");
        a.findViewById(com.daltetec.com.xichuangzhu.R.id.action_publish).performClick();
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(a::isFinishing));
        // the server's chain now continues from the stored line
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("topicId", "topc00000000000000000003");
        java.util.Map<?, ?> latest = (java.util.Map<?, ?>) Screens.call("getJielongTopicLatestReply", params);
        org.junit.Assert.assertEquals("缺", latest.get("tips"));
        // the same line again, now the caller's own newest: refused (8)
        params.put("reply", "月有阴晴圆缺");
        params.put("latestReplyId", latest.get("id"));
        org.junit.Assert.assertEquals(8, ((java.util.Map<?, ?>) Screens.call("addJielongTopicReply3", params)).get("result"));
    }

    @Test
    public void jielongHelperWithoutTimesShowsTheNotice() throws Exception {
        // the seed user has no helper uses left; switching the helper on shows 助手次数已用完 with 购买次数
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        TopicCommentActivity a = Screens.open(TopicCommentActivity.class, Screens.intent(TopicCommentActivity.class)
                .putExtra("topic", Screens.fetch("getTopicById", "topicId", "topc00000000000000000003")));
        android.view.View notice = a.findViewById(R.id.no_times_layout);
        // the user's fetched count (0) has been applied
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> notice.getVisibility() == android.view.View.VISIBLE));
        ((android.widget.CompoundButton) a.findViewById(R.id.helper_switch)).setChecked(true);
        org.junit.Assert.assertTrue(notice.isShown());
    }

    @Test
    public void reportsErrataAndSubmittedPicturesAreKept() throws Exception {
        // PostUtils.showReportReplyDialog's pick and QuoteVpActivity's 勘误 (PostUtils.submitErrata) as the app calls them
        LCUser user = LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        java.util.Map<String, Object> report = new java.util.HashMap<>();
        report.put("topicReplyId", "trpl00000000000000000001");
        report.put("reason", 2);
        Screens.call("reportTopicReply", report);
        com.daltetec.com.xichuangzhu.utils.PostUtils.submitErrata(org.robolectric.RuntimeEnvironment.getApplication(), 1, "举头望明月");
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> !LocalServers.sync(() ->
                new cn.leancloud.LCQuery<>("QuoteErrata").whereEqualTo("quote", "举头望明月").find()).isEmpty()));
        cn.leancloud.LCObject kept = LocalServers.sync(() -> new cn.leancloud.LCQuery<>("TopicReplyReport").find()).get(0);
        org.junit.Assert.assertEquals(user.getObjectId(), kept.getLCObject("user").getObjectId());
        org.junit.Assert.assertEquals(2, kept.getInt("reason"));
        // ExcerptPictureActivity's 投稿: the uploaded picture's file, then its size
        cn.leancloud.LCFile file = new cn.leancloud.LCFile("avatar.jpg", "http://127.0.0.1:8900/demo-static/card.jpg", null);
        LocalServers.sync(() -> file.save());
        java.util.Map<String, Object> picture = new java.util.HashMap<>();
        picture.put("id", file.getObjectId());
        picture.put("width", 600);
        picture.put("height", 800);
        Screens.call("recommendQuoteShareImage", picture);
        cn.leancloud.LCObject submitted = LocalServers.sync(() -> new cn.leancloud.LCQuery<>("ShareImageRecommend").find()).get(0);
        org.junit.Assert.assertEquals(file.getObjectId(), submitted.getLCObject("file").getObjectId());
        org.junit.Assert.assertEquals(800, submitted.getInt("height"));
    }
}
