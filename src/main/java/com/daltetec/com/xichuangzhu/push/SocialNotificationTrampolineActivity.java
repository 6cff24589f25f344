/*
 * Opened from a push notification's intent. It cancels the notification by its tag, sends
 * logged-out users to login, and then picks a destination screen from the social_* extras written
 * by PushRouter. Quiz and daily-post routes need a cloud lookup first, so onCreate returns without
 * finishing and the async callback starts the target and finishes. Every other route is dispatched
 * synchronously and the activity finishes right away. The three locale overrides keep the context
 * and resources in step with LocaleHelper.
 */
package com.daltetec.com.xichuangzhu.push;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.market.MarketActivity;
import com.daltetec.com.xichuangzhu.market.MarketSubjectActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.NotificationListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.valdafen.commonlib.api.CloudApi;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;

import java.util.HashMap;
import java.util.Map;

public class SocialNotificationTrampolineActivity extends FragmentActivity {

    /**
     * The base context is wrapped before super so that every resource lookup in this activity uses
     * the locale LocaleHelper selects.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.wrap(newBase));
    }

    /**
     * The locale is reapplied on every fetch, so resources obtained after a locale change still
     * follow LocaleHelper.
     */
    @Override
    public Resources getResources() {
        Resources r = super.getResources();
        LocaleHelper.updateResources(r);
        return r;
    }

    /**
     * The configuration is adjusted before super processes it, and the resources are updated again
     * afterwards so super's handling cannot leave them on another locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        // The notification is cancelled before the login check, so it is dismissed even when the
        // user is redirected to login.
        String tag = intent.getStringExtra("social_tag");
        SocialNotifier.cancelNotification(this, tag);

        // The login screen is started without the push's target, so after logging in the user does
        // not land on the notified item.
        if (LCUser.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        String targetRoute = intent.getStringExtra("social_route");
        // The quiz and daily branches return without finish(); their async callbacks call finish()
        // once a destination is started.
        if ("quiz".equals(targetRoute)) {
            openQuizDetail(intent.getStringExtra("social_quiz_id"));
            return;
        }
        // Daily pushes carry route "post" and would otherwise open the comment list. This check
        // must stay ahead of routeSocialIntent so they go through the post lookup instead.
        if (isDailyRoute(tag)) {
            openPostDetail(intent.getStringExtra("social_post_id"));
            return;
        }
        routeSocialIntent(intent, targetRoute);
        finish();
    }

    private static boolean isDailyRoute(String tag) {
        return tag != null && tag.startsWith("daily:");
    }

    /**
     * Leading whitespace is ignored: "  {\"a\":1}" counts as JSON, while a bare id such as "abc"
     * does not.
     */
    private static boolean isJsonPayload(String value) {
        return !TextUtils.isEmpty(value) && value.trim().startsWith("{");
    }

    /**
     * An empty id goes straight to the notification list (type 0). Otherwise the cloud function
     * getPostById resolves the post. If it has a work with an objectId, the poem detail screen
     * opens, with the variant chosen by the TRANS_LAYOUT preference (2 selects
     * PoetryDetSecActivity). Any other result, including an error that leaves likePost null, opens
     * the post's comment list.
     */
    private void openPostDetail(String postId) {
        if (TextUtils.isEmpty(postId)) {
            startActivity(new Intent(this, NotificationListAct.class).putExtra("type", 0));
            finish();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);
        CloudApi.callFunction("getPostById", params, new FunctionCallback<LikePost>() {
            @Override
            public void done(LikePost likePost, LCException e) {
                // Both async callbacks bail out if the activity is already finishing, so no screen
                // is started after it has closed.
                if (isFinishing()) {
                    return;
                }
                Intent intent;
                if (likePost != null && likePost.getWorks() != null && !TextUtils.isEmpty(likePost.getWorks().getObjectId())) {
                    if (AppPrefs.getDefaultedInt(SocialNotificationTrampolineActivity.this, "TRANS_LAYOUT") == 2) {
                        intent = new Intent(SocialNotificationTrampolineActivity.this, PoetryDetSecActivity.class);
                    } else {
                        intent = new Intent(SocialNotificationTrampolineActivity.this, PoetryDetailAct.class);
                    }
                    intent.putExtra("objectId", likePost.getWorks().getObjectId());
                } else {
                    intent = new Intent(SocialNotificationTrampolineActivity.this, CommentListAct.class);
                    intent.putExtra("postId", postId);
                }
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * An empty id or a failed fetch leads to the notification list (type 0). A successful fetch
     * passes the Quiz's toString() form to RankListActivity.
     */
    private void openQuizDetail(String quizId) {
        if (TextUtils.isEmpty(quizId)) {
            startActivity(new Intent(this, NotificationListAct.class).putExtra("type", 0));
            finish();
            return;
        }
        LCQuery<Quiz> query = new LCQuery<>("Quiz");
        CloudApi.getInBackground(query, quizId, new GetCallback<Quiz>() {
            @Override
            public void done(Quiz quiz, LCException e) {
                if (isFinishing()) {
                    return;
                }
                if (e == null && quiz != null) {
                    startActivity(new Intent(SocialNotificationTrampolineActivity.this, RankListActivity.class)
                            .putExtra("quiz", quiz.toString()));
                } else {
                    startActivity(new Intent(SocialNotificationTrampolineActivity.this, NotificationListAct.class)
                            .putExtra("type", 0));
                }
                finish();
            }
        });
    }

    /**
     * Topic kinds 2 and 3 open the game-style detail screen. Every other value, including the
     * default 0, opens the ordinary topic detail.
     */
    private void openTopicDetail(String topicId, int topicKind) {
        if (topicKind == 2 || topicKind == 3) {
            startActivity(new Intent(this, TopicGameDetActivity.class).putExtra("topicId", topicId));
        } else {
            startActivity(new Intent(this, TopicDetailActivity.class).putExtra("topicId", topicId));
        }
    }

    /**
     * Branches are checked in order, and most require a non-empty id for their route. A route
     * whose id is missing falls through to the notification-list fallback. For example, route
     * "post" with tag "post:" and no post id opens NotificationListAct with type 0.
     */
    private void routeSocialIntent(Intent intent, String route) {
        String postId = intent.getStringExtra("social_post_id");
        String userId = intent.getStringExtra("social_user_id");
        String topicId = intent.getStringExtra("social_topic_id");
        int topicKind = intent.getIntExtra("social_topic_kind", 0);
        String topicReply = intent.getStringExtra("social_topic_reply");
        String listId = intent.getStringExtra("social_list_id");
        String collectionId = intent.getStringExtra("social_collection_id");
        String planId = intent.getStringExtra("social_plan_id");
        String bookId = intent.getStringExtra("social_book_id");
        String externalUrl = intent.getStringExtra("social_url");

        if ("post".equals(route) && !TextUtils.isEmpty(postId)) {
            startActivity(new Intent(this, CommentListAct.class).putExtra("postId", postId));
            return;
        }
        if ("user".equals(route) && !TextUtils.isEmpty(userId)) {
            startActivity(new Intent(this, MyHomePageActivity.class).putExtra("userId", userId));
            return;
        }
        // A topic reply opens the reply list only when its text is JSON. Otherwise, a
        // "topic_reply" route with a topic id is handled by the next branch as a plain topic.
        if ("topic_reply".equals(route) && isJsonPayload(topicReply)) {
            startActivity(new Intent(this, TopicCommListActivity.class).putExtra("topicReply", topicReply)
                    .putExtra("from", "notify"));
            return;
        }
        if (("topic".equals(route) || "topic_reply".equals(route)) && !TextUtils.isEmpty(topicId)) {
            openTopicDetail(topicId, topicKind);
            return;
        }
        if ("list".equals(route) && !TextUtils.isEmpty(listId)) {
            startActivity(new Intent(this, PoetryListActivity.class).putExtra("listId", listId));
            return;
        }
        if ("collection".equals(route) && !TextUtils.isEmpty(collectionId)) {
            startActivity(new Intent(this, PostSubjectActivity.class).putExtra("postCollectionId", collectionId));
            return;
        }
        if ("plan".equals(route) && !TextUtils.isEmpty(planId)) {
            startActivity(new Intent(this, PlanDetailActivity.class).putExtra("planId", planId));
            return;
        }
        if ("book".equals(route) && !TextUtils.isEmpty(bookId)) {
            startActivity(new Intent(this, BookIntroActivity.class).putExtra("bookId", bookId));
            return;
        }
        if ("wallet".equals(route)) {
            startActivity(new Intent(this, MyWalletActivity.class));
            return;
        }
        if ("membership".equals(route)) {
            startActivity(new Intent(this, VipIntroduceActivity.class));
            return;
        }
        if ("web".equals(route) && !TextUtils.isEmpty(externalUrl)) {
            IntentRouter.openWebPage(this, externalUrl, null);
            return;
        }
        // Unlike the web branch, the market route does not check the URL, so the market screen
        // opens with a null "url" extra when none was sent.
        if ("market".equals(route)) {
            startActivity(new Intent(this, MarketActivity.class)
                    .putExtra("url", externalUrl)
                    .putExtra("title", "西窗市集"));
            return;
        }
        if ("gugong".equals(route)) {
            startActivity(new Intent(this, MarketSubjectActivity.class));
            return;
        }
        // This is the catch-all for unknown routes such as "notify_list" and for routes whose id
        // is missing.
        startActivity(new Intent(this, NotificationListAct.class).putExtra("type", 0));
    }
}
