package com.daltetec.com.xichuangzhu.poetry;

import com.daltetec.com.xichuangzhu.LocalServers;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Collections, lists and comments, opened with the extras their callers give. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
public class PoetryListScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @org.junit.AfterClass
    public static void signOut() {
        // the signed-in user is kept in a static; later test classes start signed out
        cn.leancloud.LCUser.logOut();
    }

    @Test
    public void collectionShowsItsWorks() throws Exception {
        // WorksCollectionAdapter: the local collection id
        CatagoryListAct a = Screens.open(CatagoryListAct.class,
                Screens.intent(CatagoryListAct.class).putExtra("collectionId", 1));
        Screens.assertShows(a, "唐诗三百首", "静夜思");
        // the header's 搜索 (the word under its dot) searches the collection
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "搜索");
        android.content.Intent search = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertTrue(String.valueOf(search), search != null && search.getComponent().getClassName().endsWith("InnerSearchActivity"));
        // its 讨论 tab lists the posts about the collection, each as a post of the feed
        com.google.android.material.tabs.TabLayout tabs = a.findViewById(com.daltetec.com.xichuangzhu.R.id.tabs);
        tabs.getTabAt(2).view.performClick();
        Screens.assertShows(a, "诗词爱好者", "短短二十字，道尽游子心。");
    }

    @Test
    public void unknownCollectionCloses() {
        CatagoryListAct a = Screens.open(CatagoryListAct.class,
                Screens.intent(CatagoryListAct.class).putExtra("collectionId", 999));
        org.junit.Assert.assertTrue(a.isFinishing());
    }

    @Test
    public void userListShowsItsNameAndOwner() throws Exception {
        // SplashActivity (ad of kind list): the list's object id; the header names its owner
        PoetryListActivity a = Screens.open(PoetryListActivity.class,
                Screens.intent(PoetryListActivity.class).putExtra("listId", "list00000000000000000001"));
        Screens.assertShows(a, "思乡诗", "诗词爱好者");
        // the header's 搜索 (the word under its dot) searches the list
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "搜索");
        android.content.Intent search = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertTrue(String.valueOf(search), search != null && search.getComponent().getClassName().endsWith("InnerSearchActivity"));
    }

    @Test
    public void backBeforeTheListLoadsCloses() {
        // only a list id, and no list behind it: back closes the screen
        PoetryListActivity a = Screens.open(PoetryListActivity.class,
                Screens.intent(PoetryListActivity.class).putExtra("listId", "list00000000000000009999"));
        a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        org.junit.Assert.assertTrue(a.isFinishing());
    }

    @Test
    public void userListRowShowsItsWorksFirstSentence() throws Exception {
        // Works.getSubTitle: a content with 。 and no ？ gives the row its first sentence
        PoetryListActivity a = Screens.open(PoetryListActivity.class,
                Screens.intent(PoetryListActivity.class).putExtra("listId", "list00000000000000000001"));
        Screens.assertShows(a, "床前明月光，疑是地上霜。");
    }

    @Test
    public void workAddedToMyListOnce() throws Exception {
        // the 添加作品 search answers PoetryListActivity with the chosen work (request 11); the same work twice
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        PoetryListActivity a = Screens.open(PoetryListActivity.class,
                Screens.intent(PoetryListActivity.class).putExtra("listId", "list00000000000000000001"));
        Screens.assertShows(a, "思乡诗");
        android.content.Intent chosen = new android.content.Intent()
                .putExtra("work", Screens.fetch("getWorkById", "workId", "work00000000000000000002"));
        java.lang.reflect.Method onResult = PoetryListActivity.class.getDeclaredMethod("onActivityResult",
                int.class, int.class, android.content.Intent.class);
        onResult.setAccessible(true);
        cn.leancloud.LCObject list = cn.leancloud.LCObject.createWithoutData("List", "list00000000000000000001");
        cn.leancloud.LCObject work = cn.leancloud.LCObject.createWithoutData("Work", "work00000000000000000002");
        java.util.concurrent.Callable<java.util.List<cn.leancloud.LCObject>> rows = () -> cn.leancloud.LCQuery.getQuery("ListWork")
                .whereEqualTo("list", list).whereEqualTo("work", work).find();
        try {
            onResult.invoke(a, 11, android.app.Activity.RESULT_OK, chosen);
            org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> LocalServers.sync(rows).size() == 1));
            onResult.invoke(a, 11, android.app.Activity.RESULT_OK, chosen);
            // the repeat is answered as existed: no second row (2 s for the call to land)
            long end = System.currentTimeMillis() + 2000;
            com.daltetec.com.xichuangzhu.Screens.waitFor(() -> System.currentTimeMillis() > end);
            org.junit.Assert.assertEquals(1, LocalServers.sync(rows).size());
            org.junit.Assert.assertEquals(3, LocalServers.sync(() -> cn.leancloud.LCQuery.getQuery("List")
                    .get("list00000000000000000001")).getInt("worksCount"));
        } finally {
            for (cn.leancloud.LCObject o : LocalServers.sync(rows)) {
                LocalServers.sync(() -> o.delete());
            }
        }
    }

    @Test
    public void commentsShowPost() throws Exception {
        // SplashActivity (ad of kind post): the post's object id
        CommentListAct a = Screens.open(CommentListAct.class,
                Screens.intent(CommentListAct.class).putExtra("postId", "post00000000000000000001"));
        Screens.assertShows(a, "每读一次都想家");
        // the header's 分享 (the word under its dot): a signed-out reader is asked to sign in
        cn.leancloud.LCUser.logOut();
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "分享");
        android.content.Intent login = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertTrue(String.valueOf(login), login != null && login.getComponent().getClassName().endsWith("LoginActivity"));
        // another reader tips the author (the bar's 赞赏): the tip dialog's amount 10 and 确定 go to the payment screen
        com.daltetec.com.xichuangzhu.AccountTesting.logInDemo();
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "赞赏");
        com.daltetec.com.xichuangzhu.Screens.settle();
        android.view.View tip = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(tip, "10")).performClick();
        com.daltetec.com.xichuangzhu.Screens.find(tip, "确定").performClick();
        android.content.Intent pay = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        org.junit.Assert.assertEquals(10, pay.getIntExtra("money", 0));
        // a tip that went through (PaymentManager posts event 100) shows 打赏成功! over the comments
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.daltetec.com.xichuangzhu.model.EventModel(100, null));
        com.daltetec.com.xichuangzhu.Screens.settle();
        android.view.View done = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.text(done), com.daltetec.com.xichuangzhu.Screens.text(done).contains("打赏成功"));
    }

    @Test
    public void commentPagerShowsPost() throws Exception {
        // PostViewHolder: the list saved under "POST_LIST", the post as a string and its index
        String post = Screens.fetch("getPostById", "postId", "post00000000000000000001");
        com.daltetec.com.xichuangzhu.utils.ObjectPrefs.putObject(RuntimeEnvironment.getApplication(),
                new java.util.ArrayList<>(java.util.Collections.singletonList(post)), "POST_LIST");
        CommentListVpAct a = Screens.open(CommentListVpAct.class, Screens.intent(CommentListVpAct.class)
                .putExtra("post", post).putExtra("position", 0));
        Screens.assertShows(a, "每读一次都想家");
        // the header's more and share buttons take room
        org.junit.Assert.assertTrue(a.findViewById(com.daltetec.com.xichuangzhu.R.id.comment_more).getWidth() > 0
                && a.findViewById(com.daltetec.com.xichuangzhu.R.id.comment_share).getWidth() > 0);
    }

    @Test
    public void postAddedToTheReadersAlbum() throws Exception {
        // the post's more sheet: 添加到专辑 lists the reader's albums; a row and 确定 add the post to it
        cn.leancloud.LCUser user = LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        com.daltetec.com.xichuangzhu.model.PostCollection album = new com.daltetec.com.xichuangzhu.model.PostCollection();
        album.put("name", "思乡专辑");
        album.put("user", user);
        LocalServers.sync(() -> album.save());
        try {
            CommentListAct a = Screens.open(CommentListAct.class,
                    Screens.intent(CommentListAct.class).putExtra("postId", "post00000000000000000001"));
            Screens.assertShows(a, "每读一次都想家");
            a.findViewById(com.daltetec.com.xichuangzhu.R.id.more_imb).performClick();
            com.daltetec.com.xichuangzhu.Screens.settle();
            com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加到专辑")).performClick();
            android.view.View sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(
                    () -> com.daltetec.com.xichuangzhu.Screens.find(sheet, "思乡专辑") != null));
            com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(sheet, "思乡专辑")).performClick();
            com.daltetec.com.xichuangzhu.Screens.settle();
            com.daltetec.com.xichuangzhu.Screens.find(sheet, "确定").performClick();
            org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
            org.junit.Assert.assertEquals(1, LocalServers.sync(() -> cn.leancloud.LCQuery.getQuery("PostCollection").get(album.getObjectId())).getInt("postsCount"));
        } finally {
            java.util.Map<String, Object> params = new java.util.HashMap<>();
            params.put("postId", "post00000000000000000001");
            params.put("postCollectionId", album.getObjectId());
            LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("removePostFromPostCollection", params).blockingFirst());
            LocalServers.sync(() -> album.delete());
        }
    }

    @Test
    public void commentKindsOfWork() throws Exception {
        // PoetryVpActivity: the work's object id
        CommentKindsActivity a = Screens.open(CommentKindsActivity.class,
                Screens.intent(CommentKindsActivity.class).putExtra("workId", "work00000000000000000001"));
        // the book tab: the collections that hold the work
        assertTrueSoon(() -> a.findViewById(com.daltetec.com.xichuangzhu.R.id.act_post_book_tab).getVisibility() == android.view.View.VISIBLE);
        a.findViewById(com.daltetec.com.xichuangzhu.R.id.act_post_book_tab).performClick();
        Screens.assertShows(a, "唐诗三百首");
    }

    @Test
    public void commentKindsOfAnUnknownWorkCloses() throws Exception {
        // a work id the server has no work for: the screen closes rather than stay blank
        CommentKindsActivity a = Screens.open(CommentKindsActivity.class,
                Screens.intent(CommentKindsActivity.class).putExtra("workId", "work00000000000000009999"));
        assertTrueSoon(a::isFinishing);
    }

    @Test
    public void editPostShowsItsText() throws Exception {
        EditPostActivity a = Screens.open(EditPostActivity.class, Screens.intent(EditPostActivity.class)
                .putExtra("post", Screens.fetch("getPostById", "postId", "post00000000000000000001")));
        Screens.assertShows(a, "每读一次都想家");
    }

    @Test
    public void collectionKindsAndBooks() throws Exception {
        // the library's kind entry: kind id and name
        CatagoryMoreActivity more = Screens.open(CatagoryMoreActivity.class, Screens.intent(CatagoryMoreActivity.class)
                .putExtra("kindId", "1").putExtra("kindName", "诗文"));
        Screens.assertShows(more, "蘅塘退士");
        CatagoryBooksActivity books = Screens.open(CatagoryBooksActivity.class, Screens.intent(CatagoryBooksActivity.class));
        Screens.assertShows(books, "分类");
    }

    @Test
    public void kindPageOpensTheKindsQuotesBy名句() throws Exception {
        // the category page in its list style ("CATA_LAYOUT" 1): a kind's header opens the kind's page, whose 名句
        // (the quote icon's word) opens the kind's quote list
        com.daltetec.com.xichuangzhu.AppPrefs.putInt(RuntimeEnvironment.getApplication(), "CATA_LAYOUT", 1);
        android.app.Activity cate = org.robolectric.Robolectric.buildActivity(
                com.daltetec.com.xichuangzhu.plan.PlanCateActivity.class).setup().visible().get();
        com.daltetec.com.xichuangzhu.Screens.waitForText(cate, "诗文");
        com.daltetec.com.xichuangzhu.Screens.tapWord(cate.getWindow().getDecorView(), "诗文");
        android.content.Intent kind = org.robolectric.Shadows.shadowOf(cate).getNextStartedActivity();
        CatagoryMoreActivity more = org.robolectric.Robolectric.buildActivity(CatagoryMoreActivity.class, kind).setup().visible().get();
        com.daltetec.com.xichuangzhu.Screens.tapWord(more.getWindow().getDecorView(), "名句");
        android.content.Intent quotes = org.robolectric.Shadows.shadowOf(more).getNextStartedActivity();
        org.junit.Assert.assertEquals(CollectionKindQuotesActivity.class.getName(), quotes.getComponent().getClassName());
        org.junit.Assert.assertEquals("1", quotes.getStringExtra(CollectionKindQuotesActivity.EXTRA_KIND_ID));
    }

    @Test
    public void browseByFilters() throws Exception {
        // FragmentMy: works and quotes by dynasty/author filters
        WorksCollectionActivity works = Screens.open(WorksCollectionActivity.class, Screens.intent(WorksCollectionActivity.class));
        // the filters start folded: the reader unfolds them
        works.findViewById(com.daltetec.com.xichuangzhu.R.id.expandToggle).performClick();
        Screens.assertShows(works, "唐", "宋");
        android.view.View filters = works.findViewById(com.daltetec.com.xichuangzhu.R.id.filtersView);
        // the author row lies in the author panel, which the view keeps hidden
        org.junit.Assert.assertFalse(works.findViewById(com.daltetec.com.xichuangzhu.R.id.authorLayout).isShown());
        // tapping 唐 marks it chosen (its own colour) and names it in the summary
        android.widget.TextView tang = com.daltetec.com.xichuangzhu.Screens.find(filters, "唐");
        android.widget.TextView song = com.daltetec.com.xichuangzhu.Screens.find(filters, "宋");
        tang.performClick();
        org.junit.Assert.assertTrue(tang.isSelected() && !song.isSelected());
        org.junit.Assert.assertNotEquals(song.getCurrentTextColor(), tang.getCurrentTextColor());
        org.junit.Assert.assertEquals("唐", ((android.widget.TextView) works.findViewById(com.daltetec.com.xichuangzhu.R.id.filterSummary)).getText().toString());
        QuoteCollectionActivity quotes = Screens.open(QuoteCollectionActivity.class, Screens.intent(QuoteCollectionActivity.class));
        quotes.findViewById(com.daltetec.com.xichuangzhu.R.id.header_toggle).performClick();
        Screens.assertShows(quotes, "唐", "宋");
        // the header's 搜索 (the word under its dot) searches the quotes
        com.daltetec.com.xichuangzhu.Screens.tapWord(quotes.getWindow().getDecorView(), "搜索");
        android.content.Intent search = org.robolectric.Shadows.shadowOf(quotes).getNextStartedActivity();
        org.junit.Assert.assertTrue(String.valueOf(search), search != null && search.getComponent().getClassName().endsWith("InnerSearchActivity"));
    }

    @Test
    public void dynastyAuthors() throws Exception {
        DynastyAuthorsActivity a = Screens.open(DynastyAuthorsActivity.class,
                Screens.intent(DynastyAuthorsActivity.class).putExtra("dynasty", "唐"));
        Screens.assertShows(a, "李白");
    }

    @Test
    public void userListsOfSignedInUser() throws Exception {
        String user = LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst()).toString();
        UserPListActivity a = Screens.open(UserPListActivity.class,
                Screens.intent(UserPListActivity.class).putExtra("user", user));
        Screens.assertShows(a, "思乡诗");
        // a user without lists: the empty list says so
        String other = LocalServers.sync(() -> cn.leancloud.LCUser.logIn("月下独酌", "xcz-demo-2").blockingFirst()).toString();
        Screens.assertShows(Screens.open(UserPListActivity.class, Screens.intent(UserPListActivity.class).putExtra("user", other)), "诗单", "暂无诗单");
    }

    @Test
    public void postSubjectByItsId() throws Exception {
        // SplashActivity (ad of kind post collection): the collection's id; the reader's collection is made on the server
        cn.leancloud.LCUser user = LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        com.daltetec.com.xichuangzhu.model.PostCollection subject = new com.daltetec.com.xichuangzhu.model.PostCollection();
        subject.put("name", "月夜专辑");
        subject.put("desc", "写月的帖子。");
        subject.put("user", user);
        LocalServers.sync(() -> subject.save());
        try {
            PostSubjectActivity a = Screens.open(PostSubjectActivity.class, Screens.intent(PostSubjectActivity.class)
                    .putExtra("postCollectionId", subject.getObjectId()));
            Screens.assertShows(a, "月夜专辑", "写月的帖子", "诗词爱好者", "暂无内容，点击重试");
            // the empty list's hint stands under the header, not over the collection's name
            android.view.View root = a.getWindow().getDecorView();
            com.daltetec.com.xichuangzhu.Screens.text(a);
            int[] hint = new int[2], desc = new int[2];
            com.daltetec.com.xichuangzhu.Screens.find(root, "暂无内容，点击重试").getLocationInWindow(hint);
            android.widget.TextView header = com.daltetec.com.xichuangzhu.Screens.find(root, "写月的帖子。");
            header.getLocationInWindow(desc);
            org.junit.Assert.assertTrue(hint[1] + " under " + desc[1], hint[1] >= desc[1] + header.getHeight());
        } finally {
            LocalServers.sync(() -> subject.delete());
        }
    }

    @Test
    public void postSubjectLikedAndUnliked() throws Exception {
        // the toolbar's heart (more_icon) likes the collection, a second tap takes the like back
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        PostSubjectActivity a = Screens.open(PostSubjectActivity.class, Screens.intent(PostSubjectActivity.class)
                .putExtra("postCollectionId", "pcol00000000000000000001"));
        Screens.assertShows(a, "月夜诗帖");
        heartLikesAndUnlikes(a, com.daltetec.com.xichuangzhu.R.id.more_icon, "checkLikePostCollection", "postCollectionId",
                "pcol00000000000000000001");
    }

    @Test
    public void topicLikedAndUnliked() throws Exception {
        // the topic's toolbar heart (toolbar_right_button1) likes it, a second tap takes the like back
        LocalServers.sync(() -> cn.leancloud.LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        TopicDetailActivity a = Screens.open(TopicDetailActivity.class, Screens.intent(TopicDetailActivity.class)
                .putExtra("topicId", "topc00000000000000000001"));
        Screens.assertShows(a, "说出含“月”字的诗句");
        heartLikesAndUnlikes(a, com.daltetec.com.xichuangzhu.R.id.toolbar_right_button1, "checkLikeTopic", "topicId",
                "topc00000000000000000001");
    }

    /** A tap on the heart likes the object on the server and in the screen's "liked" state; a second tap takes it back. */
    private static void heartLikesAndUnlikes(android.app.Activity a, int heart, String check, String key, String id) throws Exception {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put(key, id);
        a.findViewById(heart).performClick();
        assertTrueSoon(() -> liked(check, params));
        java.lang.reflect.Field shown = a.getClass().getDeclaredField("liked");
        shown.setAccessible(true);
        assertTrueSoon(() -> {
            try {
                return shown.getBoolean(a);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        a.findViewById(heart).performClick();
        assertTrueSoon(() -> !liked(check, params));
    }

    private static boolean liked(String check, java.util.Map<String, Object> params) {
        try {
            return Boolean.TRUE.equals(Screens.call(check, params));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void assertTrueSoon(java.util.function.BooleanSupplier condition) throws InterruptedException {
        org.junit.Assert.assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(condition));
    }
}
