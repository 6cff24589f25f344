package com.daltetec.com.xichuangzhu.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

/** Screens of a signed-in reader (signed in through the local server), with their callers' extras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h733dp-xxhdpi")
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
    public void createListStoresTheTypedList() throws Exception {
        // MyPoetryListActivity: no extras; a name and a description typed, then 创建
        signIn();
        CreatePoetryListActivity a = Screens.open(CreatePoetryListActivity.class,
                Screens.intent(CreatePoetryListActivity.class));
        ((TextView) a.findViewById(R.id.createListNameInput)).setText("秋夜诗单");
        ((TextView) a.findViewById(R.id.createListDescInput)).setText("秋夜读的诗");
        a.findViewById(R.id.createListButton).performClick();
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(a::isFinishing));
        List<LCObject> stored = LocalServers.sync(() -> LCQuery.getQuery("List").whereEqualTo("name", "秋夜诗单").find());
        try {
            assertEquals(1, stored.size());
            assertEquals("秋夜读的诗", stored.get(0).getString("desc"));
            assertEquals(LCUser.getCurrentUser().getObjectId(), stored.get(0).getLCObject("user").getObjectId());
        } finally {
            for (LCObject o : stored) {
                LocalServers.sync(() -> o.delete());
            }
        }
    }

    @Test
    public void createListStoresItsCroppedCover() throws Exception {
        // 封面: CropActivity writes the cropped picture to cropOutputPath and returns no data; it is uploaded, then sent with the list
        signIn();
        CreatePoetryListActivity a = Screens.open(CreatePoetryListActivity.class,
                Screens.intent(CreatePoetryListActivity.class));
        java.io.File cropped = new java.io.File(com.daltetec.com.xichuangzhu.me.CropActivity.cropOutputPath);
        cropped.getParentFile().mkdirs();
        java.nio.file.Files.write(cropped.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        android.content.Intent cropping = new android.content.Intent(a, com.daltetec.com.xichuangzhu.me.CropActivity.class);
        a.startActivityForResult(cropping, 202);
        shadowOf(a).receiveResult(cropping, android.app.Activity.RESULT_OK, null);
        String uploaded = a.getString(R.string.create_list_cover_uploaded);
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.text(a).contains(uploaded)));
        ((TextView) a.findViewById(R.id.createListNameInput)).setText("封面诗单");
        a.findViewById(R.id.createListButton).performClick();
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(a::isFinishing));
        List<LCObject> stored = LocalServers.sync(() -> LCQuery.getQuery("List").whereEqualTo("name", "封面诗单").find());
        try {
            assertEquals(1, stored.size());
            assertTrue(stored.get(0).getLCFile("cover").getUrl().endsWith(".jpg"));
        } finally {
            for (LCObject o : stored) {
                LocalServers.sync(() -> o.delete());
            }
        }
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
        // both users like the post; CommentFragment's unlike by the signed-in reader takes them off the list and the count
        signIn();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("postId", "post00000000000000000001");
        int likes = LocalServers.sync(() -> LCQuery.getQuery("Post").get("post00000000000000000001")).getInt("likesCount");
        Screens.call("unlikePost", params);
        try {
            // CommListHeaderView: the post as a string
            LikeUserListActivity a = Screens.open(LikeUserListActivity.class, Screens.intent(LikeUserListActivity.class)
                    .putExtra("post", Screens.fetch("getPostById", "postId", "post00000000000000000001")));
            Screens.assertShows(a, "月下独酌", (likes - 1) + "人赞过");
            assertTrue(!Screens.shows(a, "诗词爱好者"));
        } finally {
            Screens.call("likePost", params);
        }
    }

    /** A post's page as PostViewHolder opens it: the list saved under "POST_LIST", the post (the server's answer) and its index. */
    private static CommentListVpAct openPost(String postId) throws Exception {
        String post = Screens.fetch("getPostById", "postId", postId);
        com.daltetec.com.xichuangzhu.utils.ObjectPrefs.putObject(org.robolectric.RuntimeEnvironment.getApplication(),
                new ArrayList<>(java.util.Collections.singletonList(post)), "POST_LIST");
        return Screens.open(CommentListVpAct.class, Screens.intent(CommentListVpAct.class).putExtra("post", post).putExtra("position", 0));
    }

    /** Signed in, opens a post with no likes on its page and taps the bottom bar's 喜欢. */
    private static CommentListVpAct likeOnItsPage(String postId) throws Exception {
        signIn();
        CommentListVpAct a = openPost(postId);
        Screens.assertShows(a, "喜欢0评论");
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.findViewById(R.id.like_container), "喜欢");
        return a;
    }

    @Test
    public void likedPostStaysLikedWhenReopened() throws Exception {
        // 喜欢 likes the post; reopened, it shows 已喜欢, whose tap unlikes it back to no likes, here and on the server
        try {
            CommentListVpAct a = likeOnItsPage("post00000000000000000003");
            Screens.assertShows(a, "已喜欢1评论");
            a = openPost("post00000000000000000003");
            Screens.assertShows(a, "已喜欢1评论");
            com.daltetec.com.xichuangzhu.Screens.tapWord(a.findViewById(R.id.like_container), "已喜欢");
            Screens.assertShows(a, "喜欢0评论");
            assertEquals(0, LocalServers.sync(() -> LCQuery.getQuery("Post").get("post00000000000000000003")).getInt("likesCount"));
        } finally {
            Screens.call("unlikePost", java.util.Collections.singletonMap("postId", "post00000000000000000003"));
        }
    }

    @Test
    public void likedPostShowsItsLikers() throws Exception {
        // 喜欢 on a post's page shows the likers row (喜欢 over their avatars); its tap opens 1人赞过
        try {
            CommentListVpAct a = likeOnItsPage("post00000000000000000003");
            Screens.assertShows(a, "已喜欢");
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
                com.daltetec.com.xichuangzhu.Screens.text(a);
                return com.daltetec.com.xichuangzhu.Screens.find(a.findViewById(R.id.like_users_layout), "喜欢") != null;
            }));
            com.daltetec.com.xichuangzhu.Screens.tapWord(a.findViewById(R.id.like_users_layout), "喜欢");
            LikeUserListActivity likers = Screens.open(LikeUserListActivity.class, shadowOf(a).getNextStartedActivity());
            Screens.assertShows(likers, "1人赞过", "诗词爱好者");
        } finally {
            Screens.call("unlikePost", java.util.Collections.singletonMap("postId", "post00000000000000000003"));
        }
    }

    @Test
    public void postHeaderAndBarLikesAgree() throws Exception {
        // the bar's 喜欢 turns the post header's to 已喜欢 1; the header's 已喜欢 turns the bar's back to 喜欢 0
        try {
            CommentListVpAct a = likeOnItsPage("post00000000000000000003");
            android.view.View header = a.findViewById(R.id.like_layout);
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> {
                com.daltetec.com.xichuangzhu.Screens.text(a);
                return com.daltetec.com.xichuangzhu.Screens.text(header).replaceAll("\\s", "").equals("已喜欢1");
            }));
            com.daltetec.com.xichuangzhu.Screens.tapWord(header, "已喜欢");
            Screens.assertShows(a, "喜欢0评论");
        } finally {
            Screens.call("unlikePost", java.util.Collections.singletonMap("postId", "post00000000000000000003"));
        }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void commentListHeaderAndBarLikesAgree() throws Exception {
        // on CommentListAct too (a post with 作品 in its bar): the bar's 喜欢 reads 已喜欢 1, whole, and turns the header's to
        // 已喜欢 1; the header's 已喜欢 turns the bar's back to 喜欢 0
        signIn();
        try {
            CommentListAct a = Screens.open(CommentListAct.class, Screens.intent(CommentListAct.class).putExtra("postId", "post00000000000000000002"));
            Screens.assertShows(a, "作品2喜欢0赞赏");
            android.view.View bar = (android.view.View) a.findViewById(R.id.like_status_img_word).getParent();
            com.daltetec.com.xichuangzhu.Screens.tapWord(bar, "喜欢");
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.text(bar).equals("已喜欢\n1\n")));
            Screens.assertShows(a, "已喜欢1分享");
            for (int id : new int[] {R.id.like_status_img_word, R.id.like_count_tv}) {
                TextView t = bar.findViewById(id);
                // the word and the count are drawn whole, inside the bar's like_layout, left of 赞赏
                assertTrue(t.getText() + " whole", android.text.Layout.getDesiredWidth(t.getText(), t.getPaint())
                        <= t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight() && t.getRight() <= bar.getWidth());
            }
            assertTrue(bar.getRight() <= ((android.view.View) bar.getParent()).findViewById(R.id.reward_layout).getLeft());
            com.daltetec.com.xichuangzhu.Screens.tapWord((android.view.View) a.findViewById(R.id.like_word).getParent(), "已喜欢");
            Screens.assertShows(a, "喜欢0赞赏");
        } finally {
            Screens.call("unlikePost", java.util.Collections.singletonMap("postId", "post00000000000000000002"));
        }
    }

    @Test
    public void postPageBarSharesAndOpensMoreByWord() throws Exception {
        // the page bar's 分享 and 更多 show their words on the icons; 分享 offers 分享链接, 更多 offers 收藏 and 举报
        signIn();
        CommentListVpAct a = openPost("post00000000000000000003");
        android.view.View decor = a.getWindow().getDecorView();
        Screens.assertShows(a, "分享");
        com.daltetec.com.xichuangzhu.Screens.tapWord(decor, "分享");
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(com.daltetec.com.xichuangzhu.Screens.find(sheet.getWindow().getDecorView(), "分享链接"));
        sheet.dismiss();
        com.daltetec.com.xichuangzhu.Screens.tapWord(decor, "更多");
        sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(com.daltetec.com.xichuangzhu.Screens.find(sheet.getWindow().getDecorView(), "举报"));
    }

    /** Signed in, writes a comment on post 3 and opens the post's comments (CommentListAct: the post's id) once it shows; answers the comment's id. */
    private static String openCommented(CommentListAct[] page) throws Exception {
        signIn();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("postId", "post00000000000000000003");
        params.put("content", "举杯邀明月");
        String id = ((LCObject) Screens.call("addPostComment", params)).getObjectId();
        page[0] = Screens.open(CommentListAct.class, Screens.intent(CommentListAct.class).putExtra("postId", "post00000000000000000003"));
        Screens.assertShows(page[0], "举杯邀明月");
        return id;
    }

    @Test
    public void commentUpvotedByItsWord() throws Exception {
        // a comment row's 赞 turns to 已赞 with the count 1, still so on the reopened page; its 已赞 turns back to 赞, count 0 on the server
        CommentListAct[] a = new CommentListAct[1];
        String id = openCommented(a);
        try {
            com.daltetec.com.xichuangzhu.Screens.tapWord(a[0].findViewById(R.id.content_list), "赞");
            Screens.assertShows(a[0], "已赞1");
            CommentListAct again = Screens.open(CommentListAct.class, a[0].getIntent());
            Screens.assertShows(again, "已赞1");
            android.view.View list = again.findViewById(R.id.content_list);
            com.daltetec.com.xichuangzhu.Screens.tapWord(list, "已赞 1");
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> com.daltetec.com.xichuangzhu.Screens.find(list, "赞") != null));
            assertEquals(0, LocalServers.sync(() -> new LCQuery<LCObject>("PostComment").getInBackground(id).blockingFirst().getInt("upvotesCount")).intValue());
        } finally {
            Screens.call("unlikePostComment", java.util.Collections.singletonMap("commentId", id));
            Screens.call("deletePostComment", java.util.Collections.singletonMap("postCommentId", id));
        }
    }

    @Test
    public void commentReplyReadsTheRepliedUsersName() throws Exception {
        // 月下独酌's 回复 → 回复 on 诗词爱好者's comment opens the reply input; the sent reply reads "@诗词爱好者：…", also reopened
        CommentListAct[] a = new CommentListAct[1];
        String id = openCommented(a);
        com.daltetec.com.xichuangzhu.AccountTesting.logInDemo();
        try {
            com.daltetec.com.xichuangzhu.Screens.tapWord(a[0].findViewById(R.id.content_list), "回复");
            com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(
                    org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "回复")).performClick();
            android.content.Intent started = shadowOf(a[0]).getNextStartedActivity();
            AddCommentActivity reply = Screens.open(AddCommentActivity.class, started);
            assertTrue(reply.getIntent().getStringExtra("PostComment").contains(id));
            ((TextView) reply.findViewById(R.id.comment_content)).setText("对影成三人");
            reply.findViewById(R.id.save_btn).performClick();
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(reply::isFinishing));
            com.daltetec.com.xichuangzhu.Screens.settle(); // the list's refresh winds down meanwhile, so the result can refresh it
            shadowOf(a[0]).receiveResult(started, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
            Screens.assertShows(a[0], "@诗词爱好者：对影成三人");
            CommentListAct again = Screens.open(CommentListAct.class, a[0].getIntent());
            Screens.assertShows(again, "@诗词爱好者：对影成三人");
        } finally {
            // the post is 月下独酌's, who may delete both comments
            for (LCObject c : LocalServers.sync(() -> LCQuery.getQuery("PostComment").whereEqualTo("content", "对影成三人").find())) {
                Screens.call("deletePostComment", java.util.Collections.singletonMap("postCommentId", c.getObjectId()));
            }
            Screens.call("deletePostComment", java.util.Collections.singletonMap("postCommentId", id));
        }
    }

    @Test
    public void commentListEndsUnderItsLastComment() throws Exception {
        // post 3 with one comment: the list's hidden footer takes no room, so no blank row lies under the last comment
        CommentListAct[] a = new CommentListAct[1];
        String id = openCommented(a);
        try {
            android.widget.ListView list = a[0].findViewById(R.id.content_list);
            android.view.View footer = list.getChildAt(list.getChildCount() - 1);
            assertEquals(list.getCount() - 1, list.getPositionForView(footer));
            assertEquals(0, footer.getHeight());
        } finally {
            Screens.call("deletePostComment", java.util.Collections.singletonMap("postCommentId", id));
        }
    }

    @Test
    public void likerWithoutAvatarShowsTheDefaultOne() throws Exception {
        // a new reader (no avatar) likes a post on its page: the likers row draws the default avatar for them
        com.daltetec.com.xichuangzhu.AccountTesting.signUpWithPhone(com.daltetec.com.xichuangzhu.AccountTesting.uniquePhone(), "xcz-new-1");
        try {
            CommentListVpAct a = openPost("post00000000000000000003");
            Screens.assertShows(a, "喜欢0评论");
            com.daltetec.com.xichuangzhu.Screens.tapWord(a.findViewById(R.id.like_container), "喜欢");
            android.view.ViewGroup flow = a.findViewById(R.id.likeAvatarFlow);
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> flow.getChildCount() == 1));
            assertNotNull(((android.widget.ImageView) flow.getChildAt(0)).getDrawable());
        } finally {
            Screens.call("unlikePost", java.util.Collections.singletonMap("postId", "post00000000000000000003"));
        }
    }

    @Test
    public void likersOfTopicReply() throws Exception {
        // a reply's likers (TopicReplyAdapter's row opens them): the reader who liked it, not every user
        signIn();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("topicReplyId", "trpl00000000000000000002");
        Screens.call("likeTopicReply", params);
        try {
            LikeUserListActivity a = Screens.open(LikeUserListActivity.class, Screens.intent(LikeUserListActivity.class)
                    .putExtra("topicReply", Screens.fetch("getTopicReplyById", "topicReplyId", "trpl00000000000000000002")));
            Screens.assertShows(a, "诗词爱好者");
            assertTrue(!Screens.shows(a, "月下独酌"));
        } finally {
            Screens.call("unlikeTopicReply", params);
        }
    }

    @Test
    public void likedListShowsOnTheListsPage() throws Exception {
        // another reader likes 思乡诗 with the heart on its page; 我的 → 诗单 (type 4) shows it from the like record
        LocalServers.sync(() -> LCUser.logIn("月下独酌", "xcz-demo-2").blockingFirst());
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("listId", "list00000000000000000001");
        try {
            PoetryListActivity page = Screens.open(PoetryListActivity.class,
                    Screens.intent(PoetryListActivity.class).putExtra("listId", "list00000000000000000001"));
            android.view.View heart = page.findViewById(R.id.like_button);
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(heart::hasOnClickListeners));
            heart.performClick();
            assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> likedNow(params)));
            Screens.assertShows(Screens.open(CollectReviewActivity.class,
                    Screens.intent(CollectReviewActivity.class).putExtra("type", 4)), "思乡诗");
        } finally {
            Screens.call("unlikeList", params);
        }
    }

    private static boolean likedNow(java.util.Map<String, Object> params) {
        try {
            Object answer = Screens.call("checkLikeList", params);
            return answer instanceof java.util.Map && Boolean.TRUE.equals(((java.util.Map<?, ?>) answer).get("liked"));
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Test
    public void commentAndAudioOfAWork() throws Exception {
        signIn();
        String post = Screens.fetch("getPostById", "postId", "post00000000000000000001");
        AddCommentActivity comment = Screens.open(AddCommentActivity.class,
                Screens.intent(AddCommentActivity.class).putExtra("LikePost", post));
        // a blank comment is refused on the spot
        ((TextView) comment.findViewById(R.id.comment_content)).setText("  ");
        comment.findViewById(R.id.save_btn).performClick();
        assertTrue(!comment.isFinishing());
        ((TextView) comment.findViewById(R.id.comment_content)).setText("月光如水，乡思如潮");
        comment.findViewById(R.id.save_btn).performClick();
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(comment::isFinishing));
        // stored for the post, which counts it
        List<LCObject> stored = LocalServers.sync(() -> LCQuery.getQuery("PostComment")
                .whereEqualTo("content", "月光如水，乡思如潮").find());
        try {
            assertEquals(1, stored.size());
            assertEquals("post00000000000000000001", stored.get(0).getLCObject("post").getObjectId());
            assertEquals(1, LocalServers.sync(() -> LCQuery.getQuery("Post").get("post00000000000000000001")).getInt("commentsCount"));
        } finally {
            for (LCObject o : stored) {
                LocalServers.sync(() -> o.delete());
            }
        }
        // RecordAudioActivity: the work, the length and the recorded file; the recording is published from 发布
        CommitAudioActivity audio = Screens.open(CommitAudioActivity.class, Screens.intent(CommitAudioActivity.class)
                .putExtra("work", Screens.fetch("getWorkById", "workId", "work00000000000000000001"))
                .putExtra("duration", 3000L).putExtra("audio", "/tmp/recording.m4a"));
        Screens.assertShows(audio, "3\"", "发布");
    }

    @Test
    public void feihuaReplyNeedsTheKeyword() throws Exception {
        // TopicDetailActivity's reply to a 飞花令 (kind 3) whose word is 花
        signIn();
        java.util.Map<String, Object> rank = new java.util.HashMap<>();
        rank.put("topicId", "topc00000000000000000002");
        int replies = ((LCObject) Screens.call("getMyFeihuaReplyRanks", rank)).getInt("repliesCount");
        String topic = Screens.fetch("getTopicById", "topicId", "topc00000000000000000002");
        TopicCommentActivity wrong = Screens.open(TopicCommentActivity.class,
                Screens.intent(TopicCommentActivity.class).putExtra("topic", topic));
        ((TextView) wrong.findViewById(R.id.reply_edit)).setText("床前明月光");
        wrong.findViewById(R.id.action_publish).performClick();
        // the server's answer: the word is missing (a message, not the loading dialog)
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && !(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.daltetec.com.xichuangzhu.utils.LoadingDialog)));
        assertTrue(!wrong.isFinishing());
        TopicCommentActivity right = Screens.open(TopicCommentActivity.class,
                Screens.intent(TopicCommentActivity.class).putExtra("topic", topic));
        ((TextView) right.findViewById(R.id.reply_edit)).setText("花落知多少");
        right.findViewById(R.id.action_publish).performClick();
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(right::isFinishing));
        List<LCObject> stored = LocalServers.sync(() -> LCQuery.getQuery("TopicReply").whereEqualTo("text", "花落知多少").find());
        try {
            assertEquals(1, stored.size());
            assertEquals("topc00000000000000000002", stored.get(0).getLCObject("topic").getObjectId());
            // the reader's rank row (TopicRankPanel) counts the new reply
            assertEquals(replies + 1, ((LCObject) Screens.call("getMyFeihuaReplyRanks", rank)).getInt("repliesCount"));
            assertEquals(0, LocalServers.sync(() -> LCQuery.getQuery("TopicReply").whereEqualTo("text", "床前明月光").find()).size());
        } finally {
            for (LCObject o : stored) {
                LocalServers.sync(() -> o.delete());
            }
        }
    }

    @Test
    public void myRankInAGame() throws Exception {
        // TopicRankPanel: the signed-in reader's rank row of the topic, none where the reader has no row
        signIn();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("topicId", "topc00000000000000000002");
        Object mine = Screens.call("getMyFeihuaReplyRanks", params);
        assertTrue(String.valueOf(mine), mine instanceof LCObject && ((LCObject) mine).getInt("repliesCount") == 1);
        params.put("topicId", "topc00000000000000000001");
        assertEquals(null, Screens.call("getMyFeihuaReplyRanks", params));
    }

    @Test
    public void createdGameShowsWithItsCover() throws Exception {
        // 新建活动 of a 飞花令 (kind 3): the snapshot is uploaded as the cover; the game lists show the topic with it
        signIn();
        CreateTopicActivity create = Screens.open(CreateTopicActivity.class, Screens.intent(CreateTopicActivity.class).putExtra("kind", 3));
        ((TextView) create.findViewById(R.id.activity_title)).setText("春");
        create.findViewById(R.id.done_text).performClick();
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(create::isFinishing));
        LCObject created = LocalServers.sync(() -> LCQuery.getQuery("Topic").whereEqualTo("title", "飞花令：春").getFirst());
        try {
            Screens.assertShows(Screens.open(GameTabActivity.class, Screens.intent(GameTabActivity.class).putExtra("kind", 3)), "飞花令：春");
            assertTrue(((com.daltetec.com.xichuangzhu.model.TopicModel) com.valdafen.commonlib.api.CloudApi.parseObject(
                    Screens.fetch("getTopicById", "topicId", created.getObjectId()))).getCover().startsWith("http"));
        } finally {
            LocalServers.sync(() -> created.delete());
        }
    }

    @Test
    public void topicReply() throws Exception {
        signIn();
        TopicCommentActivity a = Screens.open(TopicCommentActivity.class, Screens.intent(TopicCommentActivity.class)
                .putExtra("topic", Screens.fetch("getTopicById", "topicId", "topc00000000000000000001")));
        Screens.assertShows(a, "飞花令：月");
        // 返回 (the word under its dot) closes the page
        com.daltetec.com.xichuangzhu.Screens.tapWord(a.getWindow().getDecorView(), "返回");
        assertTrue(a.isFinishing());
    }

    @Test
    public void backgroundPreviewShowsWork() throws Exception {
        String works = Screens.fetch("getWorkById", "workId", "work00000000000000000001");
        PoetryBgActivity a = Screens.open(PoetryBgActivity.class, Screens.intent(PoetryBgActivity.class).putExtra("works", works));
        Screens.assertShows(a, "静夜思", "床前明月光");
        // the work's appreciations are a list, as the work screens and the export preview read them
        assertNotNull(((com.daltetec.com.xichuangzhu.poetry.model.Works) com.valdafen.commonlib.api.CloudApi.parseObject(works)).getAppreciation());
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

    @Test
    public void collectedPageHoldsOneListAfterRecreation() throws Exception {
        // 我的 → 诗单 (type 4) recreated, as on a rotation: the frame holds the restored list only
        org.robolectric.android.controller.ActivityController<CollectReviewActivity> page = org.robolectric.Robolectric
                .buildActivity(CollectReviewActivity.class, Screens.intent(CollectReviewActivity.class).putExtra("type", 4))
                .setup();
        page.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int lists = 0;
        for (androidx.fragment.app.Fragment f : page.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.frame) lists++;
        }
        assertEquals(1, lists);
    }

    @Test
    public void likedListHidesTheEmptyNoteWhenThePageComesBack() throws Exception {
        // 我的 → 诗单 (type 4) of a reader with no liked list shows its empty note; the reader likes 思乡诗 and comes
        // back to the page: the card shows and the note is gone
        com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("listId", "list00000000000000000001");
        org.robolectric.android.controller.ActivityController<CollectReviewActivity> page = org.robolectric.Robolectric
                .buildActivity(CollectReviewActivity.class, Screens.intent(CollectReviewActivity.class).putExtra("type", 4))
                .setup().visible();
        android.view.View empty = page.get().findViewById(R.id.empty_tv);
        assertTrue(com.daltetec.com.xichuangzhu.Screens.waitFor(() -> empty.getVisibility() == android.view.View.VISIBLE));
        Screens.call("likeList", params);
        try {
            page.pause().resume();
            Screens.assertShows(page.get(), "思乡诗");
            assertEquals(android.view.View.GONE, empty.getVisibility());
        } finally {
            Screens.call("unlikeList", params);
        }
    }
}
