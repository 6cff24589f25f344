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
    private static final String SEED_USER = "user00000000000000000001";

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Test
    public void starsOfANewUserAreEmptyInBothTabs() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(MyStarActivity.class);
        showsSoon(activity, "你还没有收藏作品");
        activity.findViewById(R.id.switch_quote_btn).performClick();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.view_pager_like);
        assertTrue(waitFor(() -> pager.getCurrentItem() == 1 && holds(pager.getChildAt(1), "你还没有收藏摘录")));
    }

    @Test
    public void cardsOfANewUserAreEmpty() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(MyQuoteActivity.class), "你还没有自己的卡片");
    }

    @Test
    public void channelPostsOfASeedUserShowTheirText() throws Exception {
        AccountTesting.logInDemo();
        Activity activity = open(MyChannelPostActivity.class, intent(MyChannelPostActivity.class)
                .putExtra("channelId", "chan00000000000000000001").putExtra("channelName", "诗词交流")
                .putExtra("userId", SEED_USER));
        showsSoon(activity, "床前明月光，每读一次都想家。");
    }

    @Test
    public void recommendationsPage() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(RecmdsListActivity.class), "收藏的推荐");
    }

    @Test
    public void addRecommendation() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(AddRecmdActivity.class), "推荐作品");
    }

    @Test
    public void customQuoteListOfANewUserLoadsToTheEnd() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(CustomQuoteListActivity.class), "全部数据加载完毕");
    }

    @Test
    public void quoteWrittenInAddQuoteShowsInMyCardsUntilDeleted() throws Exception {
        AccountTesting.signUpWithPhone(AccountTesting.uniquePhone(), "pw-quote");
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
        text(mine);
        View delete = ((ListView) mine.findViewById(R.id.my_quote_listview)).getChildAt(0).findViewById(R.id.iv_delete);
        assertTrue(delete.isShown() && delete.getWidth() > 0);
        delete.performClick();
        assertTrue(waitFor(() -> !text(mine).contains("一灯如豆照书眠")));
        showsSoon(open(MyQuoteActivity.class), "你还没有自己的卡片");
    }

    @Test
    public void aLikedPostShowsInMyLikes() throws Exception {
        AccountTesting.signUpNew();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("postId", "post00000000000000000001");
        LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("likePost", params).blockingFirst());
        Activity likes = open(MyLikeActivity.class);
        assertTrue("the liked post is listed", waitFor(() -> listed(likes.getWindow().getDecorView()) == 1));
    }

    @Test
    public void collectionPageOpensTheFullListsFromItsEntries() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(MyCollectionActivity.class);
        showsSoon(activity, "还没有收藏作者");
        activity.findViewById(R.id.entryAuthors).performClick();
        assertEquals(com.daltetec.com.xichuangzhu.poetry.AuthorCollectionActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackClosesOnCancel() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(MyFeedbackActivity.class);
        com.daltetec.com.xichuangzhu.Screens.find(activity.getWindow().getDecorView(), "取消").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void poetryListsOfANewUser() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(MyPoetryListActivity.class), "诗单 /0");
    }

    @Test
    public void postCollectionsOfAUser() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("name", "秋日小集");
        LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("createPostCollection2", params).blockingFirst());
        Activity activity = open(PostCollectionListActivity.class,
                intent(PostCollectionListActivity.class).putExtra("userId", me.getObjectId()));
        showsSoon(activity, "秋日小集");
    }

    @Test
    public void pickPostsForACollectionListsTheUsersOriginalPosts() throws Exception {
        AccountTesting.signUpNew();
        java.util.Map<String, Object> post = new java.util.HashMap<>();
        java.util.Map<String, Object> channel = new java.util.HashMap<>();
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
    public void creatorPageCreatesACollectionOfTheUser() throws Exception {
        LCUser me = AccountTesting.signUpWithPhone(AccountTesting.uniquePhone(), "pw-creator");
        Activity activity = open(ProduceCreatorActivity.class);
        ((EditText) activity.findViewById(R.id.nameEdit)).setText("秋日小集");
        activity.findViewById(R.id.submitButton).performClick();
        assertTrue("created", waitFor(activity::isFinishing));
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("userId", me.getObjectId());
        java.util.List<?> mine = LocalServers.sync(() -> cn.leancloud.LCCloud.<java.util.List<?>>callFunctionInBackground("getPostCollectionsByUser", params).blockingFirst());
        assertEquals(1, mine.size());
        assertEquals("秋日小集", ((cn.leancloud.LCObject) mine.get(0)).getString("name"));
    }

    @Test
    public void friendsDiscussionListsTheFollowersToPick() throws Exception {
        String phone = AccountTesting.uniquePhone();
        LCUser me = AccountTesting.signUpWithPhone(phone, "pw-discuss");
        AccountTesting.logInDemo();
        LocalServers.sync(() -> LCUser.getCurrentUser().followInBackground(me.getObjectId()).blockingFirst());
        AccountTesting.logOut();
        LocalServers.sync(() -> LCUser.loginByMobilePhoneNumber(phone, "pw-discuss").blockingFirst());
        Activity activity = open(FriendsDiscussActivity.class);
        showsSoon(activity, AccountTesting.DEMO_NAME);
        android.widget.ListView list = activity.findViewById(R.id.friend_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        showsSoon(activity, "发起群聊(1)");
    }

    @Test
    public void fixUserCountsCountsTheFollowees() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        LocalServers.sync(() -> me.followInBackground(SEED_USER).blockingFirst());
        cn.leancloud.LCObject fixed = LocalServers.sync(() -> cn.leancloud.LCCloud.<cn.leancloud.LCObject>callFunctionInBackground("fixUserCounts", new java.util.HashMap<String, Object>()).blockingFirst());
        assertEquals(1, fixed.getInt("followeesCount"));
        assertEquals(0, fixed.getInt("postsCount"));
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
        assertTrue(text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("文字不能为空"));
        assertFalse(activity.isFinishing());
    }

    /** The number of rows of the first list (AdapterView or RecyclerView) under v, or -1. */
    private static int listed(android.view.View v) {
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
        return -1;
    }

    /** Whether a VISIBLE TextView under v reads word (a pager page beside the one shown). */
    private static boolean holds(android.view.View v, String word) {
        if (v == null || v.getVisibility() != android.view.View.VISIBLE) {
            return false;
        }
        if (v instanceof android.widget.TextView && word.contentEquals(((android.widget.TextView) v).getText())) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (holds(((android.view.ViewGroup) v).getChildAt(i), word)) {
                    return true;
                }
            }
        }
        return false;
    }
}
