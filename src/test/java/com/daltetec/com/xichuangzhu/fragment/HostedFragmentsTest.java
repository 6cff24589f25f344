package com.daltetec.com.xichuangzhu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import cn.leancloud.LCCloud;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.agent.AgentActivity;
import com.daltetec.com.xichuangzhu.agent.AgentListActivity;
import com.daltetec.com.xichuangzhu.agent.ConversationActivity;
import com.daltetec.com.xichuangzhu.agent.MyAgentActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.me.MyPoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentKindsActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils;
import com.daltetec.com.xichuangzhu.plan.PlanCateActivity;
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The home part's fragments that other screens host, each opened through its host as the app
 * starts it, with the seed data of the LeanCloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class HostedFragmentsTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @After
    public void logOut() {
        LCUser.logOut();
    }

    private static void logIn() {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
    }

    private static FragmentActivity open(Class<? extends FragmentActivity> cls, Intent intent, String word)
            throws InterruptedException {
        FragmentActivity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        Screens.waitForText(activity, word);
        return activity;
    }

    /** The fragment's visible text; fails when the host does not show it. */
    private static String shown(FragmentActivity host, Class<? extends Fragment> cls) {
        Fragment f = Screens.fragment(host.getSupportFragmentManager(), cls);
        assertNotNull(cls.getSimpleName() + " in " + host.getClass().getSimpleName(), f);
        assertTrue(cls.getSimpleName() + " visible", f.isVisible());
        return Screens.text(f.getView());
    }

    @Test
    public void gameTabsListTheTopics() throws Exception {
        // the 飞花令 entry of 发现 (FindNavigationView, in its scrolling row) opens the 飞花令 games (kind 3); the
        // list holds only that kind's topics
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().visible().get();
        main.findViewById(R.id.main_tab_discover).performClick();
        ViewGroup row = main.findViewById(R.id.nav_layout);
        assertTrue(Screens.waitFor(() -> Screens.text(main).contains("唐诗三百首")));
        for (int i = 0; i < row.getChildCount(); i++) {
            if (Screens.text(row.getChildAt(i)).equals("飞花令\n")) ((View) row.getParent()).scrollTo(row.getChildAt(i).getLeft(), 0);
        }
        Screens.tapWord(main.getWindow().getDecorView(), "飞花令");
        FragmentActivity games = open(GameTabActivity.class, shadowOf(main).getNextStartedActivity(), "飞花令：花");
        assertEquals("飞花令", ((TextView) games.findViewById(R.id.game_tab)).getText().toString());
        assertTrue(shown(games, GameTabFragment.class).contains("编辑榜"));
        String list = shown(games, GameListFragment.class);
        assertTrue(list, list.contains("飞花令：花") && !list.contains("诗词接龙"));
        shown(games, GameSquareFragment.class);
    }

    @Test
    public void collectionsAndPoemListsOfTheUser() throws Exception {
        logIn();
        FragmentActivity collections = open(MyCollectionActivity.class, new Intent(), "床前明月光，每读一次都想家。");
        shown(collections, PoetryCollectFragment.class);
        shown(collections, PostSubjectCollFragment.class);
        shown(collections, TopicCollectFragment.class);

        FragmentActivity lists = open(MyPoetryListActivity.class, new Intent(), "思乡诗");
        String mine = shown(lists, PoetryListFragment.class);
        assertTrue(mine, mine.contains("思乡诗"));
        shown(lists, PoetryListOtherFragment.class);
    }

    @Test
    public void agentListsShowTheSeedAgent() throws Exception {
        // an agent's page, opened as the agent grids open it, keeps the agent among the recent ones
        Agent agent = LCObject.createWithoutData(Agent.class, "agnt00000000000000000001");
        LocalServers.sync(() -> agent.fetch());
        XichuangzhuApplication.agents = new ArrayList<>(Collections.singletonList(agent));
        open(AgentActivity.class, new Intent().putExtra("index", 0), "诗词助手");
        // my agents' first page (最近): AgentListFragment of the recent agents
        FragmentActivity mine = open(MyAgentActivity.class, new Intent(), "诗词助手");
        String text = shown(mine, AgentListFragment.class);
        assertTrue(text, text.contains("诗词助手"));

        // the agents of the category only (智能体创作助手 is in none)
        FragmentActivity byCategory = open(AgentListActivity.class,
                new Intent().putExtra("title", "诗人").putExtra("categoryId", "acat00000000000000000001"), "诗词助手");
        text = shown(byCategory, FragmentAgentList.class);
        assertTrue(text, text.contains("诗词助手") && !text.contains("智能体创作助手"));

        FragmentActivity conversation = open(ConversationActivity.class, new Intent(), "首页");
        assertTrue(shown(conversation, FragmentConversation.class).contains("首页"));
        shown(conversation, FragmentAgentMain.class);
    }

    /** The books page's category tab ("bookTab" 5, the first server category): its tags. */
    @Test
    public void bookCategoryListsItsTags() throws Exception {
        FragmentActivity books = open(BooksMoreActivity.class, new Intent().putExtra("bookTab", 5), "经部");
        String text = shown(books, FragmentBookTag.class);
        assertTrue(text, text.contains("全部") && text.contains("经部"));
        // the tag's tab (its page of the pager) lists that tag's book only
        Screens.clickable(Screens.find(books.getWindow().getDecorView(), "经部")).performClick();
        Fragment tags = Screens.fragment(books.getSupportFragmentManager(), FragmentBookTag.class);
        java.util.function.Supplier<String> page = () -> tags.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.getArguments() != null && "btag00000000000000000001".equals(f.getArguments().getString("tagId")))
                .map(f -> Screens.text(f.getView())).findFirst().orElse("");
        assertTrue(page.get(), Screens.waitFor(() -> page.get().contains("论语")));
        assertTrue(page.get(), !page.get().contains("唐诗三百首"));
    }

    /** An agent category's page (the tab after 首页) on the agents' home: its tags and the agents. */
    @Test
    public void agentCategoryListsItsTags() throws Exception {
        FragmentActivity conversation = open(ConversationActivity.class, new Intent(), "唐宋");
        String text = shown(conversation, FragmentAgentTag.class);
        assertTrue(text, text.contains("全部") && text.contains("唐宋") && text.contains("诗词助手"));
    }

    @Test
    public void commentKindsShowTheWorksChannel() throws Exception {
        logIn();
        FragmentActivity kinds = open(CommentKindsActivity.class,
                new Intent().putExtra("workId", "work00000000000000000001"), "唐诗三百首");
        // the first tab (精选) lists only the selected posts on the work (getSelectedPostsByWork)
        Screens.waitFor(() -> shown(kinds, FragmentChannelWork.class).contains("短短二十字"));
        String selected = shown(kinds, FragmentChannelWork.class);
        assertTrue(selected, selected.contains("短短二十字") && !selected.contains("每读一次都想家"));
        // the second tab lists every post on the work (getPostsByWork)
        ((androidx.viewpager.widget.ViewPager) Screens.fragment(kinds.getSupportFragmentManager(), FragmentChannelWork.class)
                .getView().findViewById(com.daltetec.com.xichuangzhu.R.id.viewpager)).setCurrentItem(1, false);
        Screens.waitFor(() -> shown(kinds, FragmentChannelWork.class).contains("每读一次都想家"));
        String posts = shown(kinds, FragmentChannelWork.class);
        assertTrue(posts, posts.contains("每读一次都想家"));
    }

    /** The signed-in user's own topics: GameTabActivity's second tab ("tab" 1). */
    @Test
    public void myTopicsTab() throws Exception {
        logIn();
        FragmentActivity games = open(GameTabActivity.class, new Intent().putExtra("tab", 1), "飞花令：月");
        shown(games, MyTopicTabFragment.class);
    }

    /** The category page in its other two styles ("CATA_LAYOUT" 1 and 2), as the plan's category picker shows it. */
    @Test
    public void categoryStyles() throws Exception {
        AppPrefs.putInt(RuntimeEnvironment.getApplication(), "CATA_LAYOUT", 1);
        FragmentActivity plain = open(PlanCateActivity.class, new Intent(), "唐诗三百首");
        assertTrue(shown(plain, FragmentCategory.class).contains("唐诗三百首"));

        AppPrefs.putInt(RuntimeEnvironment.getApplication(), "CATA_LAYOUT", 2);
        FragmentActivity vertical = open(PlanCateActivity.class, new Intent(), "唐诗三百首");
        assertTrue(shown(vertical, FragmentCategoryV.class).contains("唐诗三百首"));
    }

    /** Tapping an agent of the user's liked ones (signed in) opens AgentActivity with an AgentFragment for it. */
    @Test
    public void tappedAgentOpensItsPage() throws Exception {
        logIn();
        Map<String, Object> like = new HashMap<>();
        like.put("agentId", "agnt00000000000000000001");
        like.put("isLiked", true);
        LocalServers.sync(() -> LCCloud.callFunctionInBackground("likeAgent", like).blockingFirst());
        FragmentActivity mine = Robolectric.buildActivity(MyAgentActivity.class).setup().visible().get();
        View root = mine.getWindow().getDecorView();
        mine.findViewById(com.daltetec.com.xichuangzhu.R.id.my_tab).performClick();
        // the pager scrolls to the tab as frames are drawn (Robolectric draws none by itself)
        Screens.settle();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(Screens.text(root), Screens.waitFor(() -> Screens.find(root, "诗词助手") != null));
        Screens.clickable(Screens.find(root, "诗词助手")).performClick();
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(AgentActivity.class.getName(), next.getComponent().getClassName());

        FragmentActivity agent = open(AgentActivity.class, next, "诗词助手");
        String text = shown(agent, AgentFragment.class);
        assertTrue(text, text.contains("诗词助手"));
    }

    /** A post's comment pager (opened from a post in a feed, which saves the feed's posts first) shows the post's comments page. */
    @Test
    public void commentPagerShowsThePost() throws Exception {
        String post = LocalServers.sync(() -> LCQuery.getQuery("Post").get("post00000000000000000001")).toString();
        SharedPreferenceUtils.save(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(post)), "POST_LIST");
        FragmentActivity pager = open(CommentListVpAct.class,
                new Intent().putExtra("post", post).putExtra("position", 0), "床前明月光，每读一次都想家。");
        String text = shown(pager, CommentFragment.class);
        assertTrue(text, text.contains("床前明月光，每读一次都想家。"));
    }

    /** A signed-in reader (not the author) opens a post: its comments load once the follow state has come back. */
    @Test
    public void commentsLoadForASignedInReader() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("月下独酌", "xcz-demo-2").blockingFirst());
        LCObject comment = new LCObject("PostComment");
        comment.put("post", LCObject.createWithoutData("Post", "post00000000000000000001"));
        comment.put("user", LCUser.getCurrentUser());
        comment.put("content", "举头望明月，低头思故乡。");
        LocalServers.sync(() -> comment.save());
        try {
            String post = LocalServers.sync(() -> LCQuery.getQuery("Post").include("user").get("post00000000000000000001")).toString();
            SharedPreferenceUtils.save(RuntimeEnvironment.getApplication(),
                    new ArrayList<>(Collections.singletonList(post)), "POST_LIST");
            FragmentActivity pager = open(CommentListVpAct.class,
                    new Intent().putExtra("post", post).putExtra("position", 0), "举头望明月，低头思故乡。");
            String text = shown(pager, CommentFragment.class);
            assertTrue(text, text.contains("举头望明月，低头思故乡。"));
        } finally {
            LocalServers.sync(() -> comment.deleteInBackground().blockingFirst());
        }
    }

    /** A reader whose follow check fails (an account the server no longer has) still gets the post's comments. */
    @Test
    public void commentsLoadWhenTheFollowCheckFails() throws Exception {
        LCObject comment = new LCObject("PostComment");
        comment.put("post", LCObject.createWithoutData("Post", "post00000000000000000001"));
        comment.put("user", LCObject.createWithoutData("_User", "user00000000000000000002"));
        comment.put("content", "月是故乡明。");
        LocalServers.sync(() -> comment.save());
        try {
            String post = LocalServers.sync(() -> LCQuery.getQuery("Post").include("user").get("post00000000000000000001")).toString();
            SharedPreferenceUtils.save(RuntimeEnvironment.getApplication(),
                    new ArrayList<>(Collections.singletonList(post)), "POST_LIST");
            LCUser.changeCurrentUser(LCUser.createWithoutData(LCUser.class, "user000000000000000gone1"), true);
            FragmentActivity pager = open(CommentListVpAct.class,
                    new Intent().putExtra("post", post).putExtra("position", 0), "月是故乡明。");
            String text = shown(pager, CommentFragment.class);
            assertTrue(text, text.contains("月是故乡明。"));
        } finally {
            LocalServers.sync(() -> comment.deleteInBackground().blockingFirst());
        }
    }

    /** The report a reader sends from a comment's menu (举报, a reason) is kept by the server as the reader's report. */
    @Test
    public void reportedCommentIsKeptByTheServer() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("月下独酌", "xcz-demo-2").blockingFirst());
        LCObject comment = new LCObject("PostComment");
        comment.put("post", LCObject.createWithoutData("Post", "post00000000000000000001"));
        comment.put("user", LCObject.createWithoutData("_User", "user00000000000000000001"));
        comment.put("content", "月是故乡明。");
        LocalServers.sync(() -> comment.save());
        try {
            java.util.Map<String, Object> params = new java.util.HashMap<>();
            params.put("postCommentId", comment.getObjectId());
            params.put("reason", 0);
            LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("reportPostComment", params).blockingFirst());
            LCQuery<LCObject> q = new LCQuery<>("PostCommentReport");
            q.whereEqualTo("postComment", LCObject.createWithoutData("PostComment", comment.getObjectId()));
            java.util.List<LCObject> reports = LocalServers.sync(() -> q.find());
            assertEquals(1, reports.size());
            assertEquals(LCUser.getCurrentUser().getObjectId(), reports.get(0).getLCObject("user").getObjectId());
        } finally {
            LocalServers.sync(() -> comment.deleteInBackground().blockingFirst());
        }
    }

    /** Detaches and attaches f: its view is made again on the same instance, as on coming back from the back stack. */
    private static void remakeView(Fragment f) {
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
    }

    /** The category page in styles 1 and 2 still lists the categories once its view is made again. */
    @Test
    public void categoryStylesComeBackWithTheirView() throws Exception {
        AppPrefs.putInt(RuntimeEnvironment.getApplication(), "CATA_LAYOUT", 1);
        FragmentActivity plain = open(PlanCateActivity.class, new Intent(), "唐诗三百首");
        remakeView(Screens.fragment(plain.getSupportFragmentManager(), FragmentCategory.class));
        assertTrue(Screens.waitFor(() -> shown(plain, FragmentCategory.class).contains("唐诗三百首")));

        AppPrefs.putInt(RuntimeEnvironment.getApplication(), "CATA_LAYOUT", 2);
        FragmentActivity vertical = open(PlanCateActivity.class, new Intent(), "唐诗三百首");
        remakeView(Screens.fragment(vertical.getSupportFragmentManager(), FragmentCategoryV.class));
        assertTrue(Screens.waitFor(() -> shown(vertical, FragmentCategoryV.class).contains("唐诗三百首")));
    }

    /** The agents' home and page, their views made again, show the home list once (not twice) and the tabs. */
    @Test
    public void agentHomeComesBackWithItsView() throws Exception {
        FragmentActivity conversation = open(ConversationActivity.class, new Intent(), "首页");
        Fragment home = Screens.fragment(conversation.getSupportFragmentManager(), FragmentAgentMain.class);
        android.widget.ListView list = home.getView().findViewById(R.id.agentListView);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > 0));
        int rows = list.getAdapter().getCount();
        remakeView(home);
        android.widget.ListView again = home.getView().findViewById(R.id.agentListView);
        Screens.waitFor(() -> again.getAdapter().getCount() > rows);
        assertEquals(rows, again.getAdapter().getCount());

        remakeView(Screens.fragment(conversation.getSupportFragmentManager(), FragmentConversation.class));
        assertTrue(Screens.waitFor(() -> shown(conversation, FragmentConversation.class).contains("首页")));
    }

    /** My agents' 最近 page, its view made again, lists the recent agent once (not twice). */
    @Test
    public void recentAgentsComeBackWithTheirView() throws Exception {
        com.drarovex.sdk.utils.SPUtils.setString(RuntimeEnvironment.getApplication(), "agents",
                "[{\"objectId\":\"agnt00000000000000000001\",\"name\":\"诗词助手\"}]");
        FragmentActivity mine = open(MyAgentActivity.class, new Intent(), "诗词助手");
        AgentListFragment recent = Screens.fragment(mine.getSupportFragmentManager(), AgentListFragment.class);
        remakeView(recent);
        assertEquals(1, recent.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void poemListDeletedElsewhereLeavesMyListsOnResume() throws Exception {
        // the user's only list is deleted elsewhere; when 我的诗单 comes back it no longer shows the list
        LCUser me = com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        LCObject list = new LCObject("List");
        list.put("user", me);
        list.put("name", "独一诗单");
        list.put("secret", false);
        list.put("showOrder", 0);
        LocalServers.sync(() -> list.save());
        org.robolectric.android.controller.ActivityController<MyPoetryListActivity> page =
                Robolectric.buildActivity(MyPoetryListActivity.class, new Intent()).setup().visible();
        Screens.waitForText(page.get(), "独一诗单");
        String before = shown(page.get(), PoetryListFragment.class);
        assertTrue(before, before.contains("独一诗单"));
        LocalServers.sync(() -> list.delete());
        page.pause().resume();
        assertTrue(Screens.waitFor(() -> !shown(page.get(), PoetryListFragment.class).contains("独一诗单")));
    }

    /** Deleting the middle one of three created agents leaves the other two listed, and each still opens its own delete prompt. */
    @Test
    public void deletedCreatedAgentLeavesTheOthers() throws Exception {
        com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        for (String name : new String[]{"丙", "乙", "甲"}) {
            Map<String, Object> fields = new HashMap<>();
            fields.put("name", name);
            LocalServers.sync(() -> LCCloud.callFunctionInBackground("createOrUpdateAgent", fields).blockingFirst());
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        AgentListFragment list = new AgentListFragment(0);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        androidx.recyclerview.widget.RecyclerView rows = list.getView().findViewById(R.id.recycler_view5);
        assertTrue(Screens.text(rows), Screens.waitFor(() -> rows.getChildCount() == 3));
        int[] removed = {0};
        rows.getAdapter().registerAdapterDataObserver(new androidx.recyclerview.widget.RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete).performClick();
        assertTrue(Screens.text(rows), Screens.waitFor(() -> rows.getChildCount() == 2
                && Screens.text(rows).contains("甲") && Screens.text(rows).contains("丙") && !Screens.text(rows).contains("乙")));
        assertEquals(1, removed[0]);
        // 丙, now second, opens a prompt of its own
        rows.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.cancel_delete).performClick();
    }

    /** Turning 我的智能体 keeps its pages' lists (最近 and 喜欢); none comes back as the created agents' list. */
    @Test
    public void turnedMyAgentsKeepsItsLists() throws Exception {
        org.robolectric.android.controller.ActivityController<MyAgentActivity> page =
                Robolectric.buildActivity(MyAgentActivity.class).setup().visible();
        page.recreate();
        Screens.settle();
        java.util.List<Integer> modes = new ArrayList<>();
        for (Fragment f : Screens.fragments(page.get().getSupportFragmentManager())) {
            if (f instanceof AgentListFragment) {
                modes.add(((AgentListFragment) f).mode);
            }
        }
        assertTrue(modes.toString(), modes.contains(2) && !modes.contains(0));
    }
}
