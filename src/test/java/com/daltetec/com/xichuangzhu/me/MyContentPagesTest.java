package com.daltetec.com.xichuangzhu.me;

import static com.daltetec.com.xichuangzhu.Screens.intent;
import static com.daltetec.com.xichuangzhu.Screens.showsSoon;
import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
public class MyContentPagesTest {
    private static final String SEED_USER = "user00000000000000000001";

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Test
    public void starsOfANewUserAreEmptyInBothTabs() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(MyStarActivity.class);
        showsSoon(activity, "你还没有收藏作品");
        showsSoon(activity, "你还没有收藏摘录");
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
    public void addQuoteFromTheCustomList() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(AddQuoteActivity.class, intent(AddQuoteActivity.class)
                .putExtra("from", CustomQuoteListActivity.class.getSimpleName()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void likesOfANewUser() throws Exception {
        AccountTesting.signUpNew();
        assertFalse(open(MyLikeActivity.class).isFinishing());
    }

    @Test
    public void collectionOfANewUser() throws Exception {
        org.junit.Assume.assumeTrue("restart the server: some posts lack \"selected\"", AccountTesting.postsCarrySelected());
        AccountTesting.signUpNew();
        assertFalse(open(MyCollectionActivity.class).isFinishing());
    }

    @Test
    public void feedbackOfANewUser() throws Exception {
        AccountTesting.signUpNew();
        assertFalse(open(MyFeedbackActivity.class).isFinishing());
    }

    @Test
    public void poetryListsOfANewUser() throws Exception {
        AccountTesting.signUpNew();
        assertFalse(open(MyPoetryListActivity.class).isFinishing());
    }

    @Test
    public void postCollectionsOfAUser() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        Activity activity = open(PostCollectionListActivity.class,
                intent(PostCollectionListActivity.class).putExtra("userId", me.getObjectId()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickPostsForACollection() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(AddPostToCollectionActivity.class,
                intent(AddPostToCollectionActivity.class).putExtra("pickForPrompt", true));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void creationCentre() throws Exception {
        org.junit.Assume.assumeTrue("restart the server: some posts lack \"selected\"", AccountTesting.postsCarrySelected());
        AccountTesting.signUpNew();
        assertFalse(open(ProduceCenterActivity.class).isFinishing());
    }

    @Test
    public void creatorPage() throws Exception {
        AccountTesting.signUpNew();
        assertFalse(open(ProduceCreatorActivity.class).isFinishing());
    }

    @Test
    public void friendsDiscussion() throws Exception {
        AccountTesting.signUpNew();
        assertFalse(open(FriendsDiscussActivity.class).isFinishing());
    }

    @Test
    public void recommendedUsersAfterSignUpListUsersToFollow() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(RegisteRecomUserActivity.class), "粉丝");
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
}
