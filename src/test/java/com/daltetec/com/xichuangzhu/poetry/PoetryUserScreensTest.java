package com.daltetec.com.xichuangzhu.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import cn.leancloud.LCUser;

/** Screens of a signed-in reader (signed in through the local server), with their callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class PoetryUserScreensTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @org.junit.AfterClass
    public static void signOut() {
        // the signed-in user is kept in a static; later test classes start signed out
        cn.leancloud.LCUser.logOut();
    }

    private static void signIn() {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
    }

    @Test
    public void createListAsksSignedOutReaderToLogIn() throws Exception {
        // MyPoetryListActivity: no extras
        LCUser.logOut();
        CreatePoetryListActivity a = Screens.open(CreatePoetryListActivity.class,
                Screens.intent(CreatePoetryListActivity.class));
        assertTrue(a.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createListOpensWhenSignedIn() throws Exception {
        signIn();
        CreatePoetryListActivity a = Screens.open(CreatePoetryListActivity.class,
                Screens.intent(CreatePoetryListActivity.class));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void editListShowsNameAndDesc() throws Exception {
        signIn();
        // PoetryListActivity: the list as a string
        EditPoetryListActivity a = Screens.open(EditPoetryListActivity.class, Screens.intent(EditPoetryListActivity.class)
                .putExtra("poetryList", Screens.fetch("getListById", "listId", "list00000000000000000001")));
        Screens.assertShows(a, "思乡诗", "望月思乡");
    }

    @Test
    public void likersOfPost() throws Exception {
        // CommListHeaderView: the post as a string
        LikeUserListActivity a = Screens.open(LikeUserListActivity.class, Screens.intent(LikeUserListActivity.class)
                .putExtra("post", Screens.fetch("getPostById", "postId", "post00000000000000000001")));
        Screens.assertShows(a, "2人赞过");
    }

    @Test
    public void commentAndAudioOfAWork() throws Exception {
        signIn();
        String post = Screens.fetch("getPostById", "postId", "post00000000000000000001");
        AddCommentActivity comment = Screens.open(AddCommentActivity.class,
                Screens.intent(AddCommentActivity.class).putExtra("LikePost", post));
        Screens.assertShows(comment, "评论");
        // RecordAudioActivity: the work, the length and the recorded file
        CommitAudioActivity audio = Screens.open(CommitAudioActivity.class, Screens.intent(CommitAudioActivity.class)
                .putExtra("work", Screens.fetch("getWorkById", "workId", "work00000000000000000001"))
                .putExtra("duration", 3000L).putExtra("audio", "/tmp/recording.m4a"));
        Screens.assertShows(audio, "3\"");
    }

    @Test
    public void topicReply() throws Exception {
        signIn();
        TopicCommentActivity a = Screens.open(TopicCommentActivity.class, Screens.intent(TopicCommentActivity.class)
                .putExtra("topic", Screens.fetch("getTopicById", "topicId", "topc00000000000000000001")));
        Screens.assertShows(a, "飞花令：月");
    }

    @Test
    public void backgroundPreviewShowsWork() throws Exception {
        PoetryBgActivity a = Screens.open(PoetryBgActivity.class, Screens.intent(PoetryBgActivity.class)
                .putExtra("works", Screens.fetch("getWorkById", "workId", "work00000000000000000001")));
        Screens.assertShows(a, "静夜思", "床前明月光");
    }

    @Test
    public void likedAuthorsByDynasty() throws Exception {
        signIn();
        AuthorCollectionActivity a = Screens.open(AuthorCollectionActivity.class,
                Screens.intent(AuthorCollectionActivity.class));
        Screens.assertShows(a, "全部", "唐");
    }

    @Test
    public void subscribeToCategories() throws Exception {
        // ExcerptSubscribeActivity: type 0 (categories) and the current subscriptions
        ArrayList<QuoteSubscription> subscribed = new ArrayList<>();
        subscribed.add(new QuoteSubscription("诗文", "类别", "1"));
        CategorySubscribeActivity a = Screens.open(CategorySubscribeActivity.class,
                Screens.intent(CategorySubscribeActivity.class).putExtra("type", 0).putExtra("subList", subscribed));
        Screens.assertShows(a, "诗文", "名句");
    }
}
