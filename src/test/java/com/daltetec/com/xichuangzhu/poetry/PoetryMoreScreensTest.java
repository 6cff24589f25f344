/*
 * Robolectric tests that open history, picker, topic-game, channel, web-page and gallery screens
 * with the extras their callers pass, then check what the screens show or which activity they
 * start. The class rule keeps the local servers on port 8900 up for every test here, and the
 * web-page tests load addresses on that same port. Several tests act on a screen and then confirm
 * the effect on the server through Screens.call, polling with waitFor because those calls land
 * asynchronously. The gallery and post-picture tests sign out in a finally block, so their
 * signed-in user does not carry over into later tests.
 */
package com.daltetec.com.xichuangzhu.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;

/** History, pickers, topic games, pages and galleries, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
public class PoetryMoreScreensTest {

    /**
     * Class-scoped rule: it wraps the whole class rather than each test, and its port 8900 is the
     * one the web tests' addresses point at.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @Test
    public void readWorkAppearsInHistory() throws Exception {
        // The history entries come from this visit, so the detail of local work 1 must have shown
        // 静夜思 before the history screens are opened.
        PoetryDetailAct detail = Screens.open(PoetryDetailAct.class,
                Screens.intent(PoetryDetailAct.class).putExtra("workId", 1));
        Screens.assertShows(detail, "静夜思");
        WorkBrowsingHistoryActivity history = Screens.open(WorkBrowsingHistoryActivity.class,
                Screens.intent(WorkBrowsingHistoryActivity.class));
        Screens.assertShows(history, "静夜思");
        // FragmentMy: the hub on its works tab (LibraryBrowsingHistoryListFragment)
        LibraryBrowsingHistoryHubActivity hub = Screens.open(LibraryBrowsingHistoryHubActivity.class,
                Screens.intent(LibraryBrowsingHistoryHubActivity.class).putExtra(LibraryBrowsingHistoryHubActivity.INITIAL_TAB_EXTRA, 1));
        // Tab 1 given as the initial tab: the hub shows both tab names and, on that tab, the work
        // just read.
        Screens.assertShows(hub, "名句", "作品", "静夜思");
    }

    @Test
    public void viewedQuoteAppearsInExcerptHistory() throws Exception {
        // The quotes of local work 1 come straight from the local CollectionDao and go in as a
        // Serializable list with position 0, so the pager starts on the first of them.
        java.util.List<com.daltetec.com.xichuangzhu.model.Review> reviews =
                new com.daltetec.com.xichuangzhu.poetry.dao.CollectionDao(RuntimeEnvironment.getApplication()).getReviewsByWorkId(1);
        QuoteVpActivity pager = Screens.open(QuoteVpActivity.class, Screens.intent(QuoteVpActivity.class)
                .putExtra("reviewList", (java.io.Serializable) reviews).putExtra("position", 0));
        Screens.assertShows(pager, "举头望明月");
        // the pager saves the shown quote half a second after it settles
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // With the looper idled a full second, past the half-second delay, the quote is saved and
        // the excerpt history must list it.
        Screens.assertShows(Screens.open(ExcerptHistoryActivity.class, Screens.intent(ExcerptHistoryActivity.class)), "举头望明月");
        // The history search is checked only by its 搜索名句 text.
        Screens.assertShows(Screens.open(LibraryBrowsingHistorySearchActivity.class,
                Screens.intent(LibraryBrowsingHistorySearchActivity.class)), "搜索名句");
    }

    @Test
    public void openedCollectionAppearsInCategoryHistory() throws Exception {
        // a tap on a collection of a kind records its use, then opens it
        CatagoryMoreActivity more = Screens.open(CatagoryMoreActivity.class, Screens.intent(CatagoryMoreActivity.class)
                .putExtra("kindId", "1").putExtra("kindName", "诗文"));
        // Rows appear only after the kind's collections load, so the test waits for a first child
        // before tapping it.
        androidx.recyclerview.widget.RecyclerView list = more.findViewById(R.id.recycler_view);
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> list.getChildCount() > 0));
        list.getChildAt(0).performClick();
        // The tap must start the collection list; the category history then has to show 蘅塘退士, the
        // same text the kind page shows.
        assertEquals(CatagoryListAct.class.getName(),
                Shadows.shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        Screens.assertShows(Screens.open(LibraryCategoryBrowseHistoryActivity.class,
                Screens.intent(LibraryCategoryBrowseHistoryActivity.class)), "蘅塘退士");
    }

    @Test
    public void authorWorksInnerSearch() throws Exception {
        // PoetryAuthorAct: type 作品 and the author's name
        InnerSearchActivity a = Screens.open(InnerSearchActivity.class, Screens.intent(InnerSearchActivity.class)
                .putExtra("type", "作品").putExtra("author", "李白"));
        // Only the author filter is given, no typed keyword, yet 静夜思 must be listed.
        Screens.assertShows(a, "静夜思");
        // a found work: its dynasty stands on the title's line, not on a line of its own
        android.view.View title = a.findViewById(R.id.tvSearchTitle);
        // Window coordinates: the dynasty's top y must lie above the title's bottom edge, t[1] +
        // height; for a title at y=100 with height 48 the bound is 148, so a dynasty at y=110
        // passes and one at y=150, a line lower, fails.
        int[] t = new int[2], d = new int[2];
        title.getLocationInWindow(t);
        a.findViewById(R.id.tvSearchDynasty).getLocationInWindow(d);
        assertTrue(d[1] < t[1] + title.getHeight());
    }

    @Test
    public void likedWorksInnerSearchFindsALikedWorkNotYetLoaded() throws Exception {
        // WorksCollectionActivity: type 我的, scene liked, the works its page had loaded (none yet)
        com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        // A brand-new account likes work …0007 through the cloud call, so the liked work exists
        // only on the server.
        java.util.Map<String, Object> like = new java.util.HashMap<>();
        like.put("workId", "work00000000000000000007");
        Screens.call("likeWork", like);
        // An empty pending list stands for a liked page that has loaded nothing yet; it is set on
        // the static before the activity opens.
        InnerSearchActivity.setPendingWorks(new ArrayList<>());
        // The type extra is read from R.string.mine_title2 rather than typed, and goes together
        // with the liked scene.
        InnerSearchActivity a = Screens.open(InnerSearchActivity.class, Screens.intent(InnerSearchActivity.class)
                .putExtra("type", RuntimeEnvironment.getApplication().getString(R.string.mine_title2))
                .putExtra(InnerSearchActivity.SCENE_EXTRA, InnerSearchActivity.LIKED_SCENE));
        ((android.widget.EditText) a.findViewById(R.id.search)).setText("江雪");
        // Typing 江雪 must bring up 柳宗元 even though the pending list was empty.
        Screens.assertShows(a, "柳宗元");
        // 清除 (the word under the field's dot) empties the field
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "清除");
        assertEquals("", ((android.widget.EditText) a.findViewById(R.id.search)).getText().toString());
    }

    @Test
    public void widgetRangePickers() throws Exception {
        // WidgetSettingActivity: no extras
        Screens.assertShows(Screens.open(WorkCategoryActivity.class, Screens.intent(WorkCategoryActivity.class)), "选择诗词范围");
        // The excerpt picker is checked by one of its categories, 爱情.
        Screens.assertShows(Screens.open(ExcerptCategoryActivity.class, Screens.intent(ExcerptCategoryActivity.class)), "爱情");
    }

    @Test
    public void topicGamesAndCreation() throws Exception {
        // Kind 2 opens the game tabs, and both sort tabs, 最新 and 最热, must show.
        GameTabActivity games = Screens.open(GameTabActivity.class, Screens.intent(GameTabActivity.class).putExtra("kind", 2));
        Screens.assertShows(games, "最新", "最热");
        // 发布 (the word under its dot) opens the new game's form (or the sign-in first)
        com.daltetec.com.xichuangzhu.Screens.tapWord(games.getWindow().getDecorView(), "发布");
        // Only that some activity was started is checked, since the tap may lead to the form or to
        // the sign-in.
        assertTrue(org.robolectric.Shadows.shadowOf(games).getNextStartedActivity() != null);
        // In create mode for kind 1 the sub-list shows 选择题 and the topic 飞花令：月.
        Screens.assertShows(Screens.open(TopicSubActivity.class,
                Screens.intent(TopicSubActivity.class).putExtra("kind", 1).putExtra("from", "create")), "选择题", "飞花令：月");
        CreateTopicActivity c = Screens.open(CreateTopicActivity.class, Screens.intent(CreateTopicActivity.class).putExtra("kind", 1));
        Screens.assertShows(c, "新建活动");
        // the cover's colour list: a tap on the right of a row paints the cover in that row's colour
        c.findViewById(R.id.rl_shoot_bg).performClick();
        // settle lets the colour dialog show before getLatestDialog reads it.
        com.daltetec.com.xichuangzhu.Screens.settle();
        android.view.View list = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The row is found by its hex label, and its window y fixes where the touch lands.
        android.view.View row = com.daltetec.com.xichuangzhu.Screens.find(list, "#E16B8C");
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // x at 80% of the list's width lands on the row's right side, and y is the row's vertical
        // middle: a row at y=400 with height 60 gives y=430.
        float x = list.getWidth() * 0.8f, y = at[1] + row.getHeight() / 2f;
        // A raw DOWN at time 0 and UP at time 10 on the dialog's root make a tap that is routed to
        // whatever view lies under (x, y).
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
        com.daltetec.com.xichuangzhu.Screens.settle();
        // 0xFFE16B8C is the row's label #E16B8C with full alpha, read back from the cover's
        // ColorDrawable.
        assertEquals(0xFFE16B8C, ((android.graphics.drawable.ColorDrawable) c.findViewById(R.id.rl_shoot_bg).getBackground()).getColor());
    }

    @Test
    public void topicFormPublishesAtAChosenTime() throws Exception {
        // the form's publish mode (选择): 定时发布 shows the time rows in place of the immediate row
        CreateTopicActivity a = Screens.open(CreateTopicActivity.class, Screens.intent(CreateTopicActivity.class).putExtra("kind", 1));
        Screens.assertShows(a, "新建活动");
        // R.id.label opens the publish-mode dialog; settle lets it show before 定时发布 is searched
        // for in it.
        a.findViewById(R.id.label).performClick();
        com.daltetec.com.xichuangzhu.Screens.settle();
        com.daltetec.com.xichuangzhu.Screens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "定时发布").performClick();
        // Timed mode shows the time picker and removes the immediate row entirely (GONE, not
        // INVISIBLE).
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.time_picker_layout).getVisibility());
        assertEquals(android.view.View.GONE, a.findViewById(R.id.auto_publish_layout).getVisibility());
    }

    @Test
    public void channelScreens() throws Exception {
        Screens.assertShows(Screens.open(SelectInnerActivity.class, Screens.intent(SelectInnerActivity.class)), "语音", "写字");
        // the users who posted in the channel: 诗词爱好者, not 月下独酌
        RecommendUsesActivity recommended = Screens.open(RecommendUsesActivity.class,
                Screens.intent(RecommendUsesActivity.class).putExtra("channelId", "chan00000000000000000001"));
        // assertShows proves only presence, so the absence of 月下独酌 is checked separately with
        // shows.
        Screens.assertShows(recommended, "推荐用户", "诗词爱好者");
        assertTrue(!Screens.shows(recommended, "月下独酌"));
        // Type 0 must show 精选, the seed collection 月夜诗帖 and the name 月下独酌.
        Screens.assertShows(Screens.open(PostSubListActivity.class, Screens.intent(PostSubListActivity.class).putExtra("type", 0)), "精选", "月夜诗帖", "月下独酌");
        // Type 4 must show 我的帖子 along with the empty text 暂无诗单.
        Screens.assertShows(Screens.open(CollectReviewActivity.class, Screens.intent(CollectReviewActivity.class).putExtra("type", 4)), "我的帖子", "暂无诗单");
    }

    @Test
    public void searchPickerAndDictionary() throws Exception {
        // NormalWriteActivity: pick a work to write about, by a typed keyword
        SearchActivity pick = Screens.open(SearchActivity.class, Screens.intent(SearchActivity.class).putExtra("type", "writework"));
        // Before any input, the picker offers browsing by category.
        Screens.assertShows(pick, "按分类浏览");
        android.widget.EditText input = pick.findViewById(R.id.searchInput);
        input.setText("春晓");
        // The keyword 春晓 must surface the work whose text holds 春眠不觉晓.
        Screens.assertShows(pick, "春眠不觉晓");
        // an empty start opens the search bar, so the typed word shows in it
        assertEquals(input, com.daltetec.com.xichuangzhu.Screens.find(pick.getWindow().getDecorView(), "春晓"));
        // its 清除 empties the field
        com.daltetec.com.xichuangzhu.Screens.tapWord(pick.getWindow().getDecorView(), "清除");
        assertEquals("", input.getText().toString());
        // The dictionary search opens with no extras and shows 词典.
        Screens.assertShows(Screens.open(SearchCidianActivity.class, Screens.intent(SearchCidianActivity.class)), "词典");
    }

    @Test
    public void webPagesLoadTheirAddress() throws Exception {
        // SplashActivity (ad of kind url): the address
        String url = "http://127.0.0.1:8900/";
        // The title extra is shown as text, and the url extra must be what the page's WebView
        // loaded, as recorded by its shadow.
        BaiKeAct baike = Screens.open(BaiKeAct.class, Screens.intent(BaiKeAct.class).putExtra("url", url).putExtra("title", "使用规则"));
        Screens.assertShows(baike, "使用规则");
        assertEquals(url, Shadows.shadowOf(findWebView(baike.getWindow().getDecorView())).getLastLoadedUrl());
        // the ancient-books banner opens the page on a tap
        AncientBooksActivity books = Screens.open(AncientBooksActivity.class, Screens.intent(AncientBooksActivity.class).putExtra("url", url));
        // R.id.ancient_web is the banner; its tap must hand the same url extra on to BaiKeAct.
        books.findViewById(R.id.ancient_web).performClick();
        android.content.Intent next = Shadows.shadowOf(books).getNextStartedActivity();
        assertEquals(BaiKeAct.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
    }

    @Test
    public void longPressedWebImageIsSaved() throws Exception {
        // an ordinary web image: the hit result's extra is its address, not an inline data: payload
        BaiKeAct baike = Screens.open(BaiKeAct.class, Screens.intent(BaiKeAct.class).putExtra("url", "http://127.0.0.1:8900/"));
        // The shadow lets the test set the hit result that a real long press would report.
        WebView web = findWebView(baike.getWindow().getDecorView());
        Shadows.shadowOf(web).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(
                WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:8900/files/avatar-1.png"));
        // The file names present before the save are recorded, so only a newly written card file
        // counts.
        java.io.File dir = new java.io.File(com.daltetec.com.xichuangzhu.utils.FileUtils.getImageDir());
        java.util.List<String> before = Arrays.asList(dir.list());
        // Calling the long-click listener directly stands in for the press; it opens a dialog
        // whose item at index 0 is clicked to save.
        Shadows.shadowOf(web).getOnLongClickListener().onLongClick(web);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getListView().performItemClick(null, 0, 0);
        // The saved file must match the byte length of stubs/server/seed/files/avatar-1.png, the
        // file with the same name as the URL's, so a partial download fails the check.
        long size = new java.io.File("stubs/server/seed/files/avatar-1.png").length();
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
            for (java.io.File f : dir.listFiles()) {
                // A match needs all three: a card prefix, a name absent before, and the seed
                // file's length.
                if (f.getName().startsWith("card") && !before.contains(f.getName()) && f.length() == size) return true;
            }
            return false;
        }));
    }

    /**
     * Depth-first walk of the view tree that returns the first WebView it meets, or null when
     * there is none.
     */
    private static WebView findWebView(android.view.View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void pictureGalleryLikesThePicturesWork() throws Exception {
        // type 1 (pictures with their work): the heart likes the shown picture's work, a second tap takes it back
        com.daltetec.com.xichuangzhu.LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        // The like belongs to the signed-in user, so the sign-out sits in finally and runs even
        // when an assertion fails.
        try {
            galleryLike();
        } finally {
            cn.leancloud.LCUser.logOut();
        }
    }

    private void galleryLike() throws Exception {
        ExpertGalleryActivity a = Screens.open(ExpertGalleryActivity.class, Screens.intent(ExpertGalleryActivity.class).putExtra("type", 1));
        // getCurrentItem is private, so it is read through reflection; item wraps the invoke so it
        // can run inside the waitFor lambda.
        java.lang.reflect.Method current = ExpertGalleryActivity.class.getDeclaredMethod("getCurrentItem");
        current.setAccessible(true);
        // The gallery fills asynchronously, so the current item stays null until the first picture
        // arrives.
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> item(current, a) != null));
        com.daltetec.com.xichuangzhu.model.ShareImage picture = (com.daltetec.com.xichuangzhu.model.ShareImage) item(current, a);
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        // The like is checked against the picture's work, not the picture itself.
        params.put("workId", picture.getWorks().getObjectId());
        a.findViewById(com.daltetec.com.xichuangzhu.R.id.expert_gallery_0080).performClick();
        // Both the local model's flag and the server's answer must agree before the wait ends,
        // once after the like and once after the unlike.
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> picture.getWorks().isLiked() && workLiked(params)));
        a.findViewById(com.daltetec.com.xichuangzhu.R.id.expert_gallery_0080).performClick();
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> !picture.getWorks().isLiked() && !workLiked(params)));
    }

    /**
     * Turns reflective failures into unchecked ones, so the lambdas that call it need no throws
     * clause.
     */
    private static Object item(java.lang.reflect.Method current, ExpertGalleryActivity a) {
        try {
            return current.invoke(a);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static boolean workLiked(java.util.Map<String, Object> params) {
        try {
            // checkLikeWork is read as a map, and only a Boolean true under liked counts, so a
            // null answer, a non-map or a missing key all read as not liked.
            Object answer = Screens.call("checkLikeWork", params);
            return answer instanceof java.util.Map && Boolean.TRUE.equals(((java.util.Map<?, ?>) answer).get("liked"));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void postPictureOpensTheViewerOnIt() throws Exception {
        // a post row (PostAdapter) of the seed post with two pictures: a tap on the second opens the viewer on it
        com.daltetec.com.xichuangzhu.AccountTesting.logInDemo();
        try {
            // The fetched post string is parsed into the object that PostAdapter takes.
            Object post = com.valdafen.commonlib.api.CloudApi.parseObject(Screens.fetch("getPostById", "postId", "post00000000000000000002"));
            TestActivity host = Screens.open(TestActivity.class, Screens.intent(TestActivity.class));
            // A plain ListView in the test host holds the single PostAdapter row, so the row can
            // be tapped outside any feed screen.
            android.widget.ListView list = new android.widget.ListView(host);
            list.setAdapter(new com.daltetec.com.xichuangzhu.adapter.PostAdapter(host, new ArrayList<>(Arrays.asList(post)),
                    true, true, true, true, (com.daltetec.com.xichuangzhu.adapter.PostItemView.OnFollowListener) null));
            host.setContentView(list);
            // Idling lets the row lay out and its picture list bind before child 1, the second
            // picture, is tapped.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            ((androidx.recyclerview.widget.RecyclerView) list.getChildAt(0).findViewById(R.id.post_imgs)).getChildAt(1).performClick();
            // The started intent is replayed into BigImageActivity, whose pager must open on index
            // 1 of 2, the picture that was tapped.
            BigImageActivity big = Screens.open(BigImageActivity.class, Shadows.shadowOf(host).getNextStartedActivity());
            androidx.viewpager.widget.ViewPager pager = big.findViewById(R.id.vp_big_image);
            assertEquals(1, pager.getCurrentItem());
            assertEquals(2, pager.getAdapter().getCount());
            // ⋮ → 分享 shares the shown picture
            big.findViewById(R.id.btn_more).performClick();
            // Idling lets the more sheet show before it is searched for 分享.
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享")).performClick();
            // Success means the share sheet has become the latest dialog.
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.daltetec.com.xichuangzhu.widget.ShareBottomSheetDialog);
        } finally {
            // The sign-out goes through AccountTesting, matching the logInDemo above.
            com.daltetec.com.xichuangzhu.AccountTesting.logOut();
        }
    }

    @Test
    public void galleriesOpen() throws Exception {
        // These screens take no extras, and staying unfinished after opening is the whole check.
        assertTrue(!Screens.open(FestivalPoetryActivity.class, Screens.intent(FestivalPoetryActivity.class)).isFinishing());
        assertTrue(!Screens.open(TestActivity.class, Screens.intent(TestActivity.class)).isFinishing());
        // the subscription groups: a group's title row, its authors, its "add more" row
        Screens.assertShows(Screens.open(ExcerptSubscribeActivity.class, Screens.intent(ExcerptSubscribeActivity.class)),
                "作者", "李白", "添加更多作者");
    }
}
