/*
 * Covers the pages behind the "me" tab against the server on LeanCloudSetup.LOCAL_PORT, in a fixed
 * window size. Each test signs up a fresh user or logs in the demo account. It prepares server
 * data through cloud functions or saved LCObjects, with call() wrapping the one-parameter case. It
 * then opens a page with AccountTesting.open and waits with showsSoon or waitFor for text loaded
 * from the server. Taps that leave a page are checked by the next intent Robolectric recorded, and
 * some tests build the following page from that intent. listed() counts the rows of the first list
 * under a view. No test removes its data, so checks use fresh users or text only the test's own
 * data produces.
 */
package com.daltetec.com.xichuangzhu.me;

import static com.daltetec.com.xichuangzhu.Screens.intent;
import static com.daltetec.com.xichuangzhu.Screens.showsSoon;
import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.leancloud.LCUser;

/**
 * The "me" tab's content pages (MyFragment / FragmentMy rows): likes, stars, cards, lists, posts,
 * recommendations, collections and the creation centre, for a user of the test's own or the seed's.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h733dp-xxhdpi") // a 1080x2200 window, the size Screens.text lays pages out at
public class MyContentPagesTest {
    /**
     * Object id of a user the server already holds, whose posts and channels the tests read and
     * whom new users follow.
     */
    private static final String SEED_USER = "user00000000000000000001";

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Test
    public void likedWorkAndQuoteLoadIntoMyStarsTabs() throws Exception {
        AccountTesting.signUpNew();
        // likeWork takes a work id string and likeQuote a numeric local quote id. Both act for the
        // newly signed-up user.
        call("likeWork", "workId", "work00000000000000000002");
        call("likeQuote", "quoteLocalId", 3);
        Activity activity = open(MyStarActivity.class);
        // The liked work is checked on the first tab before switching, and the empty-works message
        // must then be absent.
        showsSoon(activity, "春晓");
        assertFalse(text(activity).contains("你还没有收藏作品"));
        activity.findViewById(R.id.switch_quote_btn).performClick();
        // the pager's page-change scrolling moves on in draw, as on a screen: draw a frame before each look
        View root = activity.getWindow().getDecorView();
        assertTrue("the liked quote in: " + text(activity), waitFor(() -> {
            // A 1x1 bitmap is enough to run draw over the whole view tree; the picture itself is
            // discarded.
            root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
            return text(activity).contains("欲穷千里目，更上一层楼。");
        }));
        assertFalse(text(activity).contains("你还没有收藏摘录"));
    }

    @Test
    public void channelPostsOfASeedUserShowTheirText() throws Exception {
        AccountTesting.logInDemo();
        // The page takes the channel and the user from extras, so the seed user's posts show while
        // the demo user is signed in.
        Activity activity = open(MyChannelPostActivity.class, intent(MyChannelPostActivity.class)
                .putExtra("channelId", "chan00000000000000000001").putExtra("channelName", "诗词交流")
                .putExtra("userId", SEED_USER));
        showsSoon(activity, "床前明月光，每读一次都想家。");
    }

    /** A tapped row of the user's channels opens that channel's posts of the user. */
    @Test
    public void tappedUserChannelOpensItsPosts() throws Exception {
        AccountTesting.logInDemo();
        // The channel and the ChannelPosts record are built in memory only, never saved. The
        // channel has just an id and a name, and the record points at it and at the seed user.
        cn.leancloud.LCObject channel = cn.leancloud.LCObject.createWithoutData("Channel", "chan00000000000000000001");
        channel.put("name", "诗词交流");
        cn.leancloud.LCObject record = new cn.leancloud.LCObject("ChannelPosts");
        record.put("channel", channel);
        record.put("user", cn.leancloud.LCObject.createWithoutData("_User", SEED_USER));
        // A bare Activity hosts the adapter, so the intent the row's click starts can be read from
        // its shadow.
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        com.daltetec.com.xichuangzhu.adapter.MyChannelAdapter adapter =
                new com.daltetec.com.xichuangzhu.adapter.MyChannelAdapter(host, new java.util.ArrayList<>(java.util.Arrays.asList(record)));
        // The row is created and bound by hand at position 0, with a FrameLayout parent that is
        // never attached.
        androidx.recyclerview.widget.RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new android.widget.FrameLayout(host), 0);
        adapter.onBindViewHolder(row, 0);
        row.itemView.performClick();
        // The intent the click started opens the real posts page, which must then load the seed
        // user's post.
        Activity activity = open(MyChannelPostActivity.class, org.robolectric.Shadows.shadowOf(host).getNextStartedActivity());
        showsSoon(activity, "床前明月光，每读一次都想家。");
    }

    @Test
    public void addedRecommendationIsStoredAndListedWithItsReviewStatus() throws Exception {
        AccountTesting.signUpNew();
        Activity add = open(AddRecmdActivity.class);
        ((EditText) add.findViewById(R.id.recmd_title)).setText("鹿柴");
        ((EditText) add.findViewById(R.id.author)).setText("王维");
        // Clicking take_photo is what submits the form in this test, and the page finishing is
        // read as the save being done.
        add.findViewById(R.id.take_photo).performClick();
        assertTrue("saved", waitFor(add::isFinishing));
        cn.leancloud.LCQuery<cn.leancloud.LCObject> query = new cn.leancloud.LCQuery<>("RecommendWork");
        query.whereEqualTo("title", "鹿柴");
        java.util.List<cn.leancloud.LCObject> rows = LocalServers.sync(() -> query.findInBackground().blockingFirst());
        // If more than one row has the title, the last one returned is checked.
        assertEquals("王维", rows.get(rows.size() - 1).getString("author"));
        Activity activity = open(RecmdsListActivity.class);
        showsSoon(activity, "鹿柴");
        // The expected status text is read from the app's string resources, so the check follows
        // the resource's current wording.
        assertTrue(text(activity).contains(activity.getString(R.string.check_fail)));
        // a row's recommender opens that user's page
        View row = com.daltetec.com.xichuangzhu.Screens.find(activity.getWindow().getDecorView(), "春晓");
        // Walks up from the view showing 春晓 until an ancestor holds a user_container, which is
        // taken as that row. The loop has no other stop.
        while (row.findViewById(R.id.user_container) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.user_container).performClick();
        assertEquals(MyHomePageActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customQuoteListShowsTheUsersQuotes() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        cn.leancloud.LCObject quote = new cn.leancloud.LCObject("CustomQuote");
        quote.put("user", me);
        quote.put("workId", 0);
        quote.put("quote", "一夜西风满院霜");
        quote.put("author", "无名");
        // The quote is saved directly through the SDK and linked to the new user, so the list page
        // has exactly this user's quote to load.
        LocalServers.sync(() -> quote.saveInBackground().blockingFirst());
        Activity list = open(CustomQuoteListActivity.class);
        showsSoon(list, "一夜西风满院霜");
        // tapping the quote opens it as a card
        ListView rows = list.findViewById(R.id.list_view);
        // performItemClick on the first visible child at position 0 runs the list's item listener
        // as a tap would.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertEquals(com.daltetec.com.xichuangzhu.poetry.QuotesAct.class.getName(),
                org.robolectric.Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quoteWrittenInAddQuoteShowsInMyCardsUntilDeleted() throws Exception {
        AccountTesting.signUpWithPhone(AccountTesting.uniquePhone(), "pw-quote");
        // The from extra names the page the form was opened from, given as
        // CustomQuoteListActivity's simple name.
        Activity add = open(AddQuoteActivity.class, intent(AddQuoteActivity.class)
                .putExtra("from", CustomQuoteListActivity.class.getSimpleName()));
        ((EditText) add.findViewById(R.id.input_title)).setText("秋夜");
        ((EditText) add.findViewById(R.id.input_quote)).setText("一灯如豆照书眠");
        add.findViewById(R.id.submit).performClick();
        assertTrue("saved", waitFor(add::isFinishing));
        Activity mine = open(MyQuoteActivity.class);
        showsSoon(mine, "一灯如豆照书眠");
        assertFalse(text(mine).contains("你还没有自己的卡片"));
        // 编辑 shows each card's delete button; the deleted card is gone when the page opens again
        com.daltetec.com.xichuangzhu.Screens.find(mine.getWindow().getDecorView(), "编辑").performClick();
        // text(mine) lays the page out again, so the delete buttons shown by 编辑 have a size before
        // they are checked.
        text(mine);
        View delete = ((ListView) mine.findViewById(R.id.my_quote_listview)).getChildAt(0).findViewById(R.id.iv_delete);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        delete.performClick();
        // The card must first leave the open page. A freshly opened page must then show the empty
        // message, which shows the delete reached the server.
        assertTrue(waitFor(() -> !text(mine).contains("一灯如豆照书眠")));
        showsSoon(open(MyQuoteActivity.class), "你还没有自己的卡片");
    }

    @Test
    public void aLikedPostShowsInMyLikes() throws Exception {
        AccountTesting.signUpNew();
        call("likePost", "postId", "post00000000000000000001");
        Activity likes = open(MyLikeActivity.class);
        showsSoon(likes, "床前明月光，每读一次都想家。");
        // Exactly one row, since the new user has liked only this one post.
        assertEquals(1, listed(likes.getWindow().getDecorView()));
    }

    @Test
    public void collectionPageShowsALikedAuthorAndOpensTheFullList() throws Exception {
        AccountTesting.signUpNew();
        // The seed author is liked by a new user, so the collection holds just that one author.
        call("likeAuthor", "authorId", "auth00000000000000000004");
        Activity activity = open(MyCollectionActivity.class);
        showsSoon(activity, "王维");
        assertFalse(text(activity).contains("还没有收藏作者"));
        activity.findViewById(R.id.entryAuthors).performClick();
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.daltetec.com.xichuangzhu.poetry.AuthorCollectionActivity.class.getName(), next.getComponent().getClassName());
        Activity all = open(com.daltetec.com.xichuangzhu.poetry.AuthorCollectionActivity.class, next);
        showsSoon(all, "王维");
        assertFalse(text(all).contains("你还没有收藏作者"));
        // the page counts the reader's liked authors
        TextView count = all.findViewById(R.id.tv_empty_tip);
        // The liked-author count is written into tv_empty_tip and must read exactly 1.
        assertTrue("count " + count.getText(), com.daltetec.com.xichuangzhu.Screens.waitFor(() -> "1".contentEquals(count.getText())));
    }

    @Test
    public void poetryListsShowOnlyTheUsersOwn() throws Exception {
        AccountTesting.signUpNew();
        // createList makes a list owned by the new user. 思乡诗 belongs to the seed user and must not
        // show.
        call("createList", "name", "秋日诗单");
        Activity activity = open(MyPoetryListActivity.class);
        showsSoon(activity, "秋日诗单");
        assertFalse("the seed user's list", text(activity).contains("思乡诗"));
    }

    @Test
    public void postCollectionsOfAUser() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("name", "秋日小集");
        // The collection is created for the signed-in user, whose object id is then passed to the
        // page as userId.
        LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("createPostCollection2", params).blockingFirst());
        Activity activity = open(PostCollectionListActivity.class,
                intent(PostCollectionListActivity.class).putExtra("userId", me.getObjectId()));
        showsSoon(activity, "秋日小集");
        // the bar's 新建专辑 opens the new-collection form
        com.daltetec.com.xichuangzhu.Screens.tapWord(activity.getWindow().getDecorView(), "新建专辑");
        assertEquals(ProduceCreatorActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickPostsForACollectionListsTheUsersOriginalPosts() throws Exception {
        AccountTesting.signUpNew();
        java.util.Map<String, Object> post = new java.util.HashMap<>();
        java.util.Map<String, Object> channel = new java.util.HashMap<>();
        // The channel goes to the cloud function as a pointer written out in the server's JSON
        // form, because the parameters are plain maps.
        channel.put("__type", "Pointer");
        channel.put("className", "Channel");
        channel.put("objectId", "56ebdbaf731956005c24be9a"); // 原创, the first tab of pick mode
        post.put("channel", channel);
        post.put("title", "秋思");
        post.put("text", "一夜西风满院霜");
        LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("createPost", post).blockingFirst());
        Activity activity = open(AddPostToCollectionActivity.class,
                intent(AddPostToCollectionActivity.class).putExtra("pickForPrompt", true));
        showsSoon(activity, "一夜西风满院霜");
    }

    @Test
    public void creationCentreListsTheUsersOwnPosts() throws Exception {
        AccountTesting.logOut();
        // Logs in by username directly rather than through logInDemo, so the current user is the
        // account that owns the seed post.
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Activity centre = open(ProduceCenterActivity.class);
        showsSoon(centre, "床前明月光，每读一次都想家。");
    }

    @Test
    public void creationCentreOfANewUserSaysItIsEmpty() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(ProduceCenterActivity.class), "暂无内容，点击刷新");
    }

    @Test
    public void galleryOutsideTheCentreShowsAgainOnceTheUserHasACollection() throws Exception {
        // a user page's gallery (LikePostAdapter) loads outside the creation centre: with no collection it folds to
        // nothing, and a later load that finds one shows it again
        AccountTesting.signUpWithPhone(AccountTesting.uniquePhone(), "pw-gallery");
        Activity centre = open(ProduceCenterActivity.class);
        com.daltetec.com.xichuangzhu.widget.PostCollectionGallery gallery = centre.findViewById(R.id.post_gallery);
        // For a user with no collection, the gallery's load sets its layout height to 0.
        gallery.loadCollections(false);
        assertTrue("folded", waitFor(() -> gallery.getLayoutParams().height == 0));
        Activity creator = open(ProduceCreatorActivity.class);
        ((EditText) creator.findViewById(R.id.nameEdit)).setText("秋日小集");
        creator.findViewById(R.id.submitButton).performClick();
        assertTrue("created", waitFor(creator::isFinishing));
        gallery.loadCollections(false);
        TextView count = gallery.findViewById(R.id.collection_count);
        // The count text 专辑 1 marks the second load as done; only then is the height checked to be
        // non-zero again.
        assertTrue("loaded", waitFor(() -> "专辑 1".equals(count.getText().toString())));
        assertTrue(gallery.getLayoutParams().height != 0);
    }

    @Test
    public void creatorPageCreatesACollectionOfTheUser() throws Exception {
        LCUser me = AccountTesting.signUpWithPhone(AccountTesting.uniquePhone(), "pw-creator");
        Activity activity = open(ProduceCreatorActivity.class);
        // the cover picker shows as a box while the default cover does not load
        assertTrue(activity.findViewById(R.id.shopImage).getBackground() != null);
        ((EditText) activity.findViewById(R.id.nameEdit)).setText("秋日小集");
        activity.findViewById(R.id.submitButton).performClick();
        assertTrue("created", waitFor(activity::isFinishing));
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("userId", me.getObjectId());
        // The cloud function returns a list of LCObject. One entry means the form created exactly
        // one collection for this user.
        java.util.List<?> mine = LocalServers.sync(() -> cn.leancloud.LCCloud.<java.util.List<?>>callFunctionInBackground("getPostCollectionsByUser", params).blockingFirst());
        assertEquals(1, mine.size());
        assertEquals("秋日小集", ((cn.leancloud.LCObject) mine.get(0)).getString("name"));
    }

    @Test
    public void friendsDiscussionListsTheFollowersToPick() throws Exception {
        String phone = AccountTesting.uniquePhone();
        LCUser me = AccountTesting.signUpWithPhone(phone, "pw-discuss");
        AccountTesting.logInDemo();
        // The demo user follows the new user, giving the new user one follower to pick. Then the
        // new user logs back in by phone.
        LocalServers.sync(() -> LCUser.getCurrentUser().followInBackground(me.getObjectId()).blockingFirst());
        AccountTesting.logOut();
        LocalServers.sync(() -> LCUser.loginByMobilePhoneNumber(phone, "pw-discuss").blockingFirst());
        Activity activity = open(FriendsDiscussActivity.class);
        showsSoon(activity, AccountTesting.DEMO_NAME);
        android.widget.ListView list = activity.findViewById(R.id.friend_list);
        // Picking the first friend must raise the count on the start button to 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        showsSoon(activity, "发起群聊(1)");
    }

    @Test
    public void ownHomePageMenuRecountsTheFollowees() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        LocalServers.sync(() -> me.followInBackground(SEED_USER).blockingFirst());
        Activity home = open(MyHomePageActivity.class);
        text(home);
        com.daltetec.com.xichuangzhu.Screens.tapWord(home.getWindow().getDecorView(), "更多");
        // AccountTesting.settle runs before the menu dialog is searched for its entries.
        AccountTesting.settle();
        // the second entry of one's own page asks the server to count the user's posts, followers and followees again
        View second = com.daltetec.com.xichuangzhu.Screens.find(
                org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.xt_item_title1));
        com.daltetec.com.xichuangzhu.Screens.clickable(second).performClick();
        // Each poll fetches the user again from the server. followeesCount must become 1, for the
        // one seed user followed above.
        assertTrue("recounted", waitFor(() -> LocalServers.sync(() -> cn.leancloud.LCObject.createWithoutData("_User", me.getObjectId())
                .fetch()).getInt("followeesCount") == 1));
    }

    @Test
    public void recommendedUsersAfterSignUpListUsersToFollow() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(RegisteRecomUserActivity.class), "诗词爱好者");
    }

    @Test
    public void originalPostRefusesEmptyText() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(OriginalActivity.class);
        ((android.widget.EditText) activity.findViewById(R.id.tv_quote_content)).setText("  ");
        activity.findViewById(R.id.add_quote_btn).performClick();
        AccountTesting.settle();
        // The refusal is read from the latest dialog's window, not from the activity's.
        assertTrue("refused", text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("文字不能为空"));
        assertFalse(activity.isFinishing());
    }

    /** Calls the cloud function name with one parameter, as the signed-in user. */
    private static void call(String name, String key, Object value) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put(key, value);
        // Blocks until the function answers, so the data exists before the next page opens.
        LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground(name, params).blockingFirst());
    }

    /** The number of rows of the first list (AdapterView or RecyclerView) under v, or -1. */
    private static int listed(android.view.View v) {
        // An AdapterView or RecyclerView without an adapter is not counted, and the search goes on
        // into its children. The first list in depth-first order wins; for example, a layout
        // holding a one-row ListView returns 1.
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            return ((android.widget.AdapterView<?>) v).getAdapter().getCount();
        }
        if (v instanceof androidx.recyclerview.widget.RecyclerView && ((androidx.recyclerview.widget.RecyclerView) v).getAdapter() != null) {
            return ((androidx.recyclerview.widget.RecyclerView) v).getAdapter().getItemCount();
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                int n = listed(((android.view.ViewGroup) v).getChildAt(i));
                if (n >= 0) {
                    return n;
                }
            }
        }
        // -1 means no list was found at all. A list with no rows returns 0, which still ends the
        // search.
        return -1;
    }
}
