package com.daltetec.com.xichuangzhu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import cn.leancloud.LCCloud;
import cn.leancloud.LCUser;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.MainActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.valdafen.commonlib.api.LeanCloudSetup;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's tabs as MainActivity shows them (its "index" extra): 文库 (quotes, works filter,
 * categories, authors from the bundled database), 创作 (channels and their posts from the server),
 * 发现 (the discover entries and topics) and 我的.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class MainTabsTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Before
    public void consentGiven() {
        AppPrefs.putBoolean(RuntimeEnvironment.getApplication(), "PRIVACY_SHOW", true);
    }

    private static MainActivity open(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", index))
                .setup().visible().get();
        Screens.settle();
        assertEquals(index, main.getCurrentIndex());
        return main;
    }

    private static String textOf(MainActivity main, Class<? extends Fragment> cls) {
        Fragment f = Screens.fragment(main.getSupportFragmentManager(), cls);
        assertNotNull(cls.getSimpleName() + " shown", f);
        assertTrue(cls.getSimpleName() + " visible", f.isVisible());
        return Screens.text(f.getView());
    }

    @Test
    public void libraryTabShowsTheBundledData() throws Exception {
        MainActivity main = open(0);
        assertNotNull(Screens.fragment(main.getSupportFragmentManager(), MainFragment.class));
        // the quote cards: vertical columns of single characters of a bundled quote (picked at random; any of its authors)
        String quotes = textOf(main, FragmentExcerpt.class).replace("\n", "");
        assertTrue(quotes, quotes.contains("李白") || quotes.contains("孟浩然") || quotes.contains("苏轼") || quotes.contains("王之涣")
                || quotes.contains("柳宗元") || quotes.contains("王维"));
        // 文库: the works tab lists the bundled works on first view
        main.findViewById(R.id.libraryTab).performClick();
        Screens.waitFor(() -> {
            drawFrame(main);
            Fragment works = Screens.fragment(main.getSupportFragmentManager(), FragmentFilterWorks.class);
            return works != null && works.getView() != null && Screens.text(works.getView()).contains("春晓");
        });
        assertTrue(textOf(main, FragmentLibrary.class).contains("作品"));
        String works = textOf(main, FragmentFilterWorks.class);
        assertTrue(works, works.contains("静夜思") && works.contains("春晓"));
        // 筛选 offers the dynasties of the bundled works in time order; 元 leaves 天净沙·秋思 alone
        main.findViewById(R.id.layout_filter).performClick();
        assertTrue(textOf(main, FragmentFilterWorks.class), Screens.waitFor(() ->
                textOf(main, FragmentFilterWorks.class).contains("全部\n先秦\n唐\n宋\n元\n")));
        Screens.find(main.getWindow().getDecorView(), "元").performClick();
        assertTrue(Screens.waitFor(() -> {
            String shown = textOf(main, FragmentFilterWorks.class);
            return shown.contains("天净沙·秋思") && !shown.contains("静夜思");
        }));
        Screens.find(main.getWindow().getDecorView(), "分类").performClick();
        Screens.waitFor(() -> {
            drawFrame(main);
            Fragment categories = Screens.fragment(main.getSupportFragmentManager(), CateNewFragment.class);
            return categories != null && categories.getView() != null && Screens.text(categories.getView()).contains("唐诗三百首");
        });
        assertTrue(textOf(main, LibraryCategoryPageFragment.class).contains("体裁"));
        String collections = textOf(main, CateNewFragment.class);
        assertTrue(collections, collections.contains("唐诗三百首") && collections.contains("宋词精选"));
        // the collection cards are light, so their blue titles read
        android.view.View card = (android.view.View) Screens.find(Screens.fragment(main.getSupportFragmentManager(),
                CateNewFragment.class).getView(), "唐诗三百首").getParent();
        int cardColor = ((android.graphics.drawable.GradientDrawable) card.getBackground()).getColor().getDefaultColor();
        assertTrue(android.graphics.Color.luminance(cardColor) > 0.5f);

        Screens.find(main.getWindow().getDecorView(), "作者").performClick();
        Screens.waitFor(() -> {
            drawFrame(main);
            Fragment authors = Screens.fragment(main.getSupportFragmentManager(), FragmentAuthorLibrary.class);
            return authors != null && authors.getView() != null && Screens.text(authors.getView()).contains("苏轼");
        });
        String authors = textOf(main, FragmentAuthorLibrary.class);
        assertTrue(authors, authors.contains("李白") && authors.contains("苏轼") && authors.contains("马致远"));
    }

    @Test
    public void legacyQuoteCardShowsItsDateUnderTheYearNote() throws Exception {
        // the quote cards in the legacy background (the flag the menu's wallpaper style sets): the calendar card's
        // year note leaves room for the date lines under it
        ExcerptBackgroundStore.getInstance().setLegacy(true);
        try {
            MainActivity main = open(0);
            String weekday = new java.text.SimpleDateFormat("EEEE", java.util.Locale.CHINA).format(new java.util.Date());
            assertTrue(textOf(main, FragmentExcerpt.class),
                    Screens.waitFor(() -> textOf(main, FragmentExcerpt.class).contains(weekday)));
            // the legacy page under the card is light, so the card's red quote and date read on it
            View page = Screens.fragment(main.getSupportFragmentManager(), FragmentExcerpt.class).getView();
            int pageColor = ((android.graphics.drawable.ColorDrawable) page.getBackground()).getColor();
            assertTrue(Integer.toHexString(pageColor), android.graphics.Color.luminance(pageColor) > 0.5f);
        } finally {
            ExcerptBackgroundStore.getInstance().setLegacy(false);
        }
    }

    @Test
    public void createTabShowsChannelsAndTheirPosts() throws Exception {
        MainActivity main = open(1);
        assertNotNull(Screens.fragment(main.getSupportFragmentManager(), FragmentDayRewar2.class));
        Screens.waitForText(main, "诗词交流");
        String channels = textOf(main, FragmentChannel.class);
        assertTrue(channels, channels.contains("精选") && channels.contains("朗诵") && channels.contains("诗词交流"));
        // the selected posts of the first page (精选): the selected seed post is among them
        Screens.waitFor(() -> {
            ListView lv = main.findViewById(R.id.lv);
            return lv != null && lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
        });
        ListView feed = main.findViewById(R.id.lv);
        assertNotNull(feed);
        StringBuilder posts = new StringBuilder();
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            posts.append(feed.getAdapter().getItem(i));
        }
        assertTrue(posts.toString(), posts.toString().contains("post00000000000000000002"));
        // the post shows its author and its work
        String feedText = Screens.text(feed);
        assertTrue(feedText, feedText.contains("诗词爱好者") && feedText.contains("静夜思"));
        // its channel shows under the author and opens the channel's page
        Screens.clickable(Screens.find(feed, "诗词交流")).performClick();
        Intent channel = shadowOf(main).getNextStartedActivity();
        assertEquals(com.daltetec.com.xichuangzhu.channel.ChannelDetailActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("chan00000000000000000001", channel.getStringExtra("channelId"));
        // the header's 频道 and the post's 喜欢 ask a signed-out reader to sign in first
        for (String word : new String[] {"频道", "喜欢"}) {
            Screens.tapWord(main.getWindow().getDecorView(), word);
            assertEquals(word, LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void feedCardOfRecommendedUsers() throws Exception {
        // the selected feed puts its "推荐用户" marker after the third post: the card lists the users who posted,
        // and 更多 opens the whole list
        LCUser.logOut();
        androidx.fragment.app.FragmentActivity host = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup().visible().get();
        ListView list = new ListView(host);
        list.setAdapter(new com.daltetec.com.xichuangzhu.adapter.MixedFeedAdapter(host,
                new java.util.ArrayList<Object>(java.util.Arrays.asList("推荐用户")), true, true, true, true));
        host.setContentView(list);
        assertTrue(Screens.waitFor(() -> Screens.text(list).contains("诗词爱好者")));
        Screens.clickable(Screens.find(list, "更多")).performClick();
        assertEquals(com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectedPostsOfAChannel() {
        // the 创作 feed's filter and a channel's 精选 page send channelIds as a one-element list
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("channelIds", java.util.Arrays.asList("chan00000000000000000001"));
        assertEquals(1, ((java.util.List<?>) LocalServers.sync(() -> LCCloud.callFunctionInBackground("getSelectedPosts2", params).blockingFirst())).size());
        params.put("channelIds", java.util.Arrays.asList("chan00000000000000000002"));
        assertEquals(0, ((java.util.List<?>) LocalServers.sync(() -> LCCloud.callFunctionInBackground("getSelectedPosts2", params).blockingFirst())).size());
    }

    @Test
    public void sharedPostPictureShowsThePost() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        try {
            MainActivity main = open(1);
            Screens.waitForText(main, "诗词爱好者");
            ListView feed = main.findViewById(R.id.lv);
            Screens.tapWord(main.getWindow().getDecorView(), "分享");
            Screens.settle();
            // the share sheet's picture entry renders the post's card
            Screens.clickable(Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "截图分享")).performClick();
            assertTrue(Screens.waitFor(() -> main.screenShotView != null));
            View card = main.screenShotView;
            assertEquals("诗词爱好者", ((TextView) card.findViewById(R.id.author)).getText().toString());
            assertEquals("举头望明月，低头思故乡。短短二十字，道尽游子心。", ((TextView) card.findViewById(R.id.quote)).getText().toString());
            assertEquals("静夜思", ((TextView) card.findViewById(R.id.works_title)).getText().toString());
        } finally {
            LCUser.logOut();
        }
    }

    @Test
    public void discoverTabShowsItsEntriesAndTopics() throws Exception {
        // tapped from the first tab, as a reader reaches it
        MainActivity main = open(0);
        main.findViewById(R.id.main_tab_discover).performClick();
        Screens.waitFor(() -> Screens.text(main).contains("唐诗三百首"));
        String discover = textOf(main, FragmentFindCentral.class);
        assertTrue(discover, discover.contains("录音") && discover.contains("书单"));
        // the header's icon that opens the search page shows the search glass, not the bell
        android.widget.ImageView search = main.findViewById(R.id.find_message_icon);
        assertEquals(R.drawable.ic_search, shadowOf(search.getDrawable()).getCreatedFromResId());
        // the topic list (TopicFragment) fills its section rows from the server: books, collections, topics, and the
        // 学习计划 row with the collections that study plans were made from
        View list = main.findViewById(R.id.topic_list_scrollview);
        StringBuilder topics = new StringBuilder();
        for (int y = 0; y < 6000; y += 1000) {
            list.scrollTo(0, y);
            topics.append(textOf(main, TopicFragment.class));
        }
        assertTrue(topics.toString(), topics.indexOf("唐诗三百首") >= 0 && topics.indexOf("月夜诗帖") >= 0
                && topics.indexOf("飞花令：月") >= 0 && topics.indexOf("学习计划\n更多\n唐诗三百首") >= 0);
        // the header's words reach their jobs: 搜索 the search page, 对话 the chat, 排序 the sections' order sheet
        View decor = main.getWindow().getDecorView();
        Screens.tapWord(decor, "搜索");
        assertEquals(com.daltetec.com.xichuangzhu.poetry.SearchAllActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.tapWord(decor, "对话");
        assertEquals(com.daltetec.com.xichuangzhu.agent.ConversationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.tapWord(decor, "排序");
        assertNotNull(Screens.fragment(main.getSupportFragmentManager(), com.daltetec.com.xichuangzhu.sheet.DiscoverSectionOrderSheet.class));
    }

    @Test
    public void meTabSignedOutAsksForLogin() {
        MainActivity main = open(4);
        String me = textOf(main, FragmentMy.class);
        assertTrue(me, me.contains("登录/注册") && me.contains("我的主页") && me.contains("我的收藏"));
        assertEquals(View.GONE, main.findViewById(R.id.logged_in_layout).getVisibility());
        // a row that needs an account opens the login screen
        Screens.clickable(Screens.find(main.getWindow().getDecorView(), "我的收藏")).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the header's words: 私信 and 扫一扫 ask for an account too, 设置 opens the settings without one
        View decor = main.getWindow().getDecorView();
        for (String word : new String[] {"私信", "扫一扫"}) {
            Screens.tapWord(decor, word);
            assertEquals(word, LoginActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertNotNull(Screens.find(main.findViewById(R.id.section_three), "设置"));
        Screens.tapWord(decor, "设置");
        assertEquals(com.daltetec.com.xichuangzhu.me.SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void meTabSignedInShowsTheUser() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        try {
            MainActivity main = open(4);
            Screens.waitForText(main, "诗词爱好者");
            assertTrue(textOf(main, FragmentMy.class).contains("诗词爱好者"));
            assertEquals(View.VISIBLE, main.findViewById(R.id.logged_in_layout).getVisibility());
            // the header's 私信 opens the notices on their 私信 tab
            Screens.tapWord(main.getWindow().getDecorView(), "私信");
            android.app.Activity notices = Robolectric.buildActivity(com.daltetec.com.xichuangzhu.poetry.NotificationListAct.class,
                    shadowOf(main).getNextStartedActivity()).setup().visible().get();
            assertEquals(R.id.chat_btn, ((android.widget.RadioGroup) notices.findViewById(R.id.tab_group)).getCheckedRadioButtonId());
        } finally {
            LCUser.logOut();
        }
    }

    /** A user without an avatar of their own sees the default one in the header. */
    @Test
    public void meTabShowsTheDefaultAvatarOfAUserWithoutOne() {
        com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        try {
            assertNotNull(((android.widget.ImageView) open(4).findViewById(R.id.avatar_image)).getDrawable());
        } finally {
            LCUser.logOut();
        }
    }

    @Test
    public void quoteBarWordsReachTheirJobs() {
        MainActivity main = open(0);
        Screens.text(main);
        View decor = main.getWindow().getDecorView();
        // the quote bar's 分享 shares the quote on top; its 搜索 asks a signed-out reader to sign in first
        Screens.tapWord(decor, "分享");
        assertEquals(com.daltetec.com.xichuangzhu.vip.ExcerptShareActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Screens.tapWord(decor, "搜索");
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readingOptionsOpenTheQuoteTemplates() {
        MainActivity main = open(0);
        Screens.text(main);
        Screens.tapWord(main.getWindow().getDecorView(), "设置");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.clickable(Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "名句模板")).performClick();
        assertEquals(com.daltetec.com.xichuangzhu.vip.quotes.QuoteTemplateActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void themeDialogDarkRowChoosesNightMode() {
        MainActivity main = open(4);
        main.findViewById(R.id.theme_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView rows = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // row 0 is 深色; the row shows the chosen mode at once (applying it is posted)
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(NightModeUtils.getNightModeName(main, NightModeUtils.MODE_NIGHT),
                ((TextView) main.findViewById(R.id.tv_theme)).getText().toString());
    }

    /** Draws a frame of the window, as the screen does: the pagers' page-change scrolling moves on in draw. */
    private static void drawFrame(MainActivity main) {
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
    }
}
