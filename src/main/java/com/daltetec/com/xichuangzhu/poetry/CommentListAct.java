/*
 * Shows one post with its comments, and lets the viewer like it, tip it, share it, collect it,
 * report it, and reply to or delete comments. onCreate binds the top bar and reads the post from
 * the intent, or fetches it by id, and then runs initData. initData builds the bottom bar, list
 * header, footer and adapter, and only then resolves follow state and the author's comment
 * privacy. If that privacy allows it, paging is enabled and an auto refresh loads page one, and
 * later load-more events fetch further pages. Results from the comment and reply screens are
 * parked until the views exist, then rebind the header and reload the list.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.SaveCallback;
import cn.leancloud.callback.DeleteCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.AddQuoteActivity;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.poetry.adapter.PostCommentAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.push.SocialNotifier;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.Constant;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PostShareHelper;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.SystemUtils;
import com.daltetec.com.xichuangzhu.vip.pay.TipDialog;
import com.daltetec.com.xichuangzhu.widget.CommListHeaderView;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.PostActions;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Paging, privacy gating and every cloud callback share the fields below, and all of them run on
 * the main thread through the callbacks this class registers.
 */
public class CommentListAct extends CommentListActBase implements OnLoadMoreListener, OnRefreshListener {

    /**
     * Starts null when only a "postId" extra is given. Click handlers bound in bindViews check it
     * for null because they exist before the post does.
     */
    private LikePost post;
    private ListView listView;
    private PostCommentAdapter commentAdapter;
    private SmartRefreshLayout refreshLayout;
    private TextView footerText;
    private CommListHeaderView headerView;
    private LinearLayout commentLayout;
    private LinearLayout rewardLayout;
    private LinearLayout likeLayout;
    private LinearLayout worksLayout;
    private ImageView moreButton;
    private ImageView shareButton;
    private ImageView cardButton;
    private ShareContentView shareView;
    private ImageView rewardIcon;
    private ImageView likeIcon;
    private TextView rewardCountText;
    private TextView likeCountText;
    private TextView commentCountText;
    private TextView commentHintText;
    /**
     * The same list object is handed to PostCommentAdapter, so every add, remove or clear here is
     * followed by notifyDataSetChanged.
     */
    private List<Object> comments = new ArrayList<>();
    /**
     * One-based index of the last page requested. onLoadMore raises it before requesting, and a
     * failed load rolls it back.
     */
    private int page = 1;
    /**
     * Page size sent as "perPage" on every comment request.
     */
    private int pageSize = 15;
    /**
     * Stays false for signed-out users. It is set only by a successful checkFollowedEachOther call
     * and is then used by the privacy check.
     */
    private boolean isFollowed = false;
    /**
     * Turned on only when applyCommentState allows comments. Until then onRefresh and onLoadMore
     * just close the refresh indicators without loading.
     */
    private boolean canPaginate = false;
    /**
     * Set when an activity result arrives before the views are bound;
     * initViews applies the stashed intent once they exist.
     */
    private boolean hasPendingResult;
    /**
     * May hold null when the result came back without data; applyIntentResult then skips the
     * rebind but still refreshes.
     */
    private Intent pendingIntent;

    /**
     * Takes the updated post from a result intent, rebinds the header and
     * refreshes the comment list.
     */
    private void applyIntentResult(Intent data) {
        // Requires headerView, because with no bound header the new post cannot be shown. Without
        // data the current post is kept.
        if (data != null && headerView != null) {
            // The result extra "post" is a serialized LikePost; if it fails to parse, the old post
            // stays and is rebound.
            String postJson = data.getStringExtra("post");
            LikePost newPost = (LikePost) CloudApi.parseObject(postJson);
            if (newPost != null) {
                post = newPost;
            }
            if (post != null) {
                headerView.bindPost(post);
            }
        }
        // autoRefresh ends in onRefresh, so the list reloads only when canPaginate and canComment
        // both allow it.
        if (refreshLayout != null) refreshLayout.autoRefresh();
    }

    /**
     * Check whether the current user and the post author follow each other — needed to decide comment/privacy gating.
     */
    private void loadFollowState() {
        // Signed-out users skip the network call, and the privacy check runs at once with
        // isFollowed still false.
        if (LCUser.getCurrentUser() != null) {
            LCObject user = post.getUser();
            Map<String, Object> params = new HashMap<>();
            params.put("targetUserId", user.getObjectId());
            CloudApi.callFunction("checkFollowedEachOther", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object result, LCException e) {
                    LogUtils.e("likeState==" + result);
                    if (e == null) {
                        // The cloud function's result is cast straight to Boolean. Only a
                        // successful call updates isFollowed; the visibility is applied either way.
                        isFollowed = (Boolean) result;
                    }
                    // Runs even on error, so the privacy gate is always applied once per
                    // loadFollowState call.
                    updateCommentVisibility();
                }
            });
        } else {
            updateCommentVisibility();
        }
    }

    /**
     * Apply the resolved comment state to the UI: load the comments when
     * they may be shown, otherwise show the state in the header.
     */
    private void applyCommentState(int commentState) {
        // State 0 with canComment is the only path that enables paging. State 0 without canComment
        // falls through and is shown in the header like any other state.
        if (commentState == 0 && canComment) {
            canPaginate = true;
            // This triggers onRefresh, which loads page 1 now that canPaginate is true.
            refreshLayout.autoRefresh();
            return;
        }

        // Blocked states are shown on the header, and the bottom comment entry is then hidden or
        // greyed out.
        headerView.setCommentStatus(commentState);
        // In controls mode the entry is removed outright, matching initViews. Otherwise it stays
        // visible, disabled and at half opacity.
        if (AppPrefs.isControlsMode(this)) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setEnabled(false);
            commentLayout.setAlpha(0.5f);
        }
    }

    /**
     * Resolves whether the author's comment privacy lets the current user see the comments.
     */
    private void updateCommentVisibility() {
        prepareNothing();
        LCUser user = post.getUser();
        // The result is the comment state that applyCommentState acts on, worked out from the
        // author's post-comments privacy setting and whether the two users follow each other. 0 is
        // the value that lets comments load.
        int comState = XczUser.checkCanShow(user, XczUser.KEY_POST_COMMENTS_PRIVACY, isFollowed);
        LogUtils.e("comState==" + comState + "=" + user.getUsername());
        if (comState == 0) {
            applyCommentState(comState);
            return;
        }
        applyCommentState(comState);
    }

    private void prepareNothing() {
    }

    private void prepareStub() {
    }

    /**
     * Fallback for when no serialized post was passed: the post is fetched by the "postId" extra.
     */
    private void loadPostById() {
        String postId = getIntent().getStringExtra("postId");
        Map<String, Object> params = new HashMap<>();
        params.put("postId", postId);

        // The view setup in initData waits until the post exists; if nothing comes back the screen
        // keeps only what bindViews set up.
        CloudApi.callRpcFunction("getPostById", params, new FunctionCallback<LikePost>() {
            @Override
            public void done(LikePost o, LCException e) {
                if (o != null) {
                    post = o;
                    initData();
                }
            }
        });
    }

    /**
     * Must run after initViews, because it uses the commentAdapter and listView created there.
     */
    private void bindListeners() {
        commentAdapter.setListener(new PostCommentAdapter.OnCommentActionListener() {
            @Override
            public void onUpvote(final PostComment comment) {
                // Upvoting needs a signed-in user with a bound phone; otherwise login or the phone
                // check takes over and no request is sent.
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if (!PhoneBindChecker.ensurePhoneBound(CommentListAct.this)) {
                    return;
                }
                if (comment == null) return;

                Map<String, Object> params = new HashMap<>();
                params.put("commentId", comment.getObjectId());
                // isTop serves here as the "current user has upvoted" flag, so it chooses between
                // liking and unliking the comment.
                CloudApi.callFunction(comment.isTop() ? "unlikePostComment" : "likePostComment", params, new FunctionCallback() {
                    @Override
                    public void done(Object o, LCException e) {
                        if (e != null) {
                            return;
                        }
                        // The local count and flag change only after the server call succeeds. For
                        // example, isTop true with 5 upvotes becomes false with 4.
                        if (comment.isTop()) {
                            comment.setUpvotescount(comment.getUPVOTESCOUNT() - 1);
                            comment.setTop(false);
                        } else {
                            comment.setUpvotescount(comment.getUPVOTESCOUNT() + 1);
                            comment.setTop(true);
                        }
                        commentAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onReply(PostComment comment, int pos) {
                showCommentMenu(comment, pos);
            }
        });

        // Row taps open the same menu as the adapter's reply action.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count the header view as 0, so comment i sits at position
                // i+1. Position 0 (the header) and the footer position are ignored, and position 3
                // maps to comments index 2.
                if (position <= 0 || position > comments.size()) return;
                PostComment comment = (PostComment) comments.get(position - 1);
                showCommentMenu(comment, position);
            }
        });
    }

    /**
     * Binds only views that do not depend on post data, which is why it can run in onCreate before
     * the post is known.
     */
    private void bindViews() {
        TextView titleText = findViewById(R.id.title_text);
        String postTitle = getIntent().getStringExtra("title");
        // Falls back to a fixed label when no title extra was passed.
        titleText.setText(TextUtils.isEmpty(postTitle) ? "返回" : postTitle);

        cardButton = findViewById(R.id.card_button);
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if (post == null) return;

                // Turning a post into a quote card first saves a new OriginalWork owned by the
                // current user. Empty title, quote or author are stored as empty strings.
                final LCObject work = new LCObject("OriginalWork");
                work.put("user", LCUser.getCurrentUser());
                work.put("title", TextUtils.isEmpty(post.getTitle()) ? "" : post.getTitle());
                work.put("content", TextUtils.isEmpty(post.getQuote()) ? "" : post.getQuote());
                work.put("author", TextUtils.isEmpty(post.getAuthorName()) ? "" : post.getAuthorName());
                // QuotesAct is opened only once the save succeeds, with a Review built from the
                // saved fields; a failed save just shows a toast.
                CloudApi.save(work, new SaveCallback() {
                    @Override
                    public void done(LCException e) {
                        if (e == null) {
                            Review review = new Review();
                            review.setTitle(work.getString("title"));
                            review.setQuote(work.getString("content"));
                            review.setAuthor(work.getString("author"));
                            Intent intent = new Intent(CommentListAct.this, QuotesAct.class);
                            intent.putExtra(QuotesAct.class.getSimpleName(), review);
                            intent.putExtra("from", AddQuoteActivity.class.getSimpleName());
                            startActivity(intent);
                        } else {
                            ToastUtils.showMessage("生成卡片失败");
                        }
                    }
                });
            }
        });

        commentCountText = findViewById(R.id.comment_count_tv);
        worksLayout = findViewById(R.id.works_layout);
        worksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) return;
                Intent intent = new Intent(CommentListAct.this,
                        CommentKindsActivity.class);
                // The works are passed as their string form together with the channel id.
                intent.putExtra(Works.class.getSimpleName(), post.getWorks().toString());
                intent.putExtra("channelId", post.getChannel());
                startActivity(intent);
            }
        });

        moreButton = findViewById(R.id.more_btn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) return;

                // Owners get their own action menu; other users get collect/report.
                if (PostActions.isOwner(post)) {
                    PostActions.showActionMenu(CommentListAct.this, post, new PostActions.PostActionListener() {
                        @Override
                        public void onDeleted() {
                            // A deleted post closes this screen and reports RESULT_OK to the
                            // caller.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onChanged() {
                            // An edited post only marks the result OK, and the screen stays open.
                            setResult(RESULT_OK);
                        }
                    });
                    return;
                }

                // The first item depends on the cached collected flag. A signed-out user always
                // sees the plain collect entry.
                final List<String> menuItems = new ArrayList<>();
                if (post.getCollected() && LCUser.getCurrentUser() != null) {
                    menuItems.add("取消收藏");
                } else {
                    menuItems.add("收藏");
                }
                menuItems.add("举报");

                final PickerBottomSheet.Builder menuBuilder = new PickerBottomSheet.Builder(CommentListAct.this);
                menuBuilder.showItems(menuItems, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Login is checked when an item is tapped, not when the sheet opens. A
                        // signed-out tap goes to login and leaves the sheet open.
                        if (LCUser.getCurrentUser() == null) {
                            startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                            return;
                        }

                        // Items are matched by their label text, so these case strings must stay
                        // identical to the labels added above.
                        switch (menuItems.get(position)) {
                            case "收藏":
                                Map<String, Object> params = new HashMap<>();
                                params.put("postId", post.getObjectId());
                                CloudApi.callFunction("collectPost", params, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, LCException e) {
                                        // The cloud function is expected to return a map holding a
                                        // Boolean under "succeeded". The cached collected flag
                                        // changes only when it is true; a failed call (no map) fails.
                                        Map<String, Object> map = (Map<String, Object>) o;
                                        boolean succeeded = map != null && (Boolean) map.get("succeeded");
                                        if (!succeeded) {
                                            showToastInfo("收藏失败，请重试！");
                                            return;
                                        }

                                        post.setCollected(true);
                                        showToastInfo("收藏成功！");
                                    }
                                });
                                break;
                            case "取消收藏":
                                Map<String, Object> paramCancel = new HashMap<>();
                                paramCancel.put("postId", post.getObjectId());
                                CloudApi.callFunction("uncollectPost", paramCancel, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object o, LCException e) {
                                        // Same rules as collecting: only a map whose "succeeded"
                                        // value is true clears the cached flag.
                                        Map<String, Object> map = (Map<String, Object>) o;
                                        boolean succeeded = map != null && (Boolean) map.get("succeeded");
                                        if (!succeeded) {
                                            showToastInfo("操作失败，请重试！");
                                            return;
                                        }

                                        post.setCollected(false);
                                        showToastInfo("取消收藏成功！");
                                    }
                                });
                                break;
                            case "举报":
                                PostUtils.showReportPostDialog(CommentListAct.this, post.getObjectId());
                                break;
                        }
                        // Reached for every handled item, so the sheet closes after any successful
                        // dispatch.
                        menuBuilder.dismiss();
                    }
                });
            }
        });

        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (post == null) return;
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }

                // Video, audio, music and market posts skip the picker and open the link share at
                // once. They are checked in that order, so the first match wins.
                if (!TextUtils.isEmpty(post.getVideoUrl())) {
                    targetUrl = CommonUtils2.buildPostShareUrl(post.getObjectId());

                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            // With no title, the share title is built from the author name, a
                            // media word and the work title in book-title marks. Without works,
                            // only the author name and media word are used.
                            title = post.getAuthorName() + "的视频《" + post.getWorks().getTitle() + "》·西窗烛";
                        } else {
                            title = post.getAuthorName() + "的视频";
                        }
                    }
                    content = post.getQuote();
                    showSharePopupWindow();
                    return;
                }

                if (post.isAudioPost()) {
                    targetUrl = CommonUtils2.buildPostShareUrl(post.getObjectId());

                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            title = post.getAuthorName() + "的语音《" + post.getWorks().getTitle() + "》·西窗烛";
                        } else {
                            title = post.getAuthorName() + "的语音";
                        }
                    }
                    content = post.getQuote();
                    showSharePopupWindow();
                    return;
                }
                if (post.isMusicPost()) {
                    targetUrl = CommonUtils2.buildPostShareUrl(post.getObjectId());

                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    if (!TextUtils.isEmpty(post.getTitle())) {
                        title = post.getTitle();
                    } else {
                        if (post.getWorks() != null) {
                            title = post.getAuthorName() + "的音乐《" + post.getWorks().getTitle() + "》·西窗烛";
                        } else {
                            title = post.getAuthorName() + "的音乐";
                        }
                    }
                    content = post.getQuote();
                    showSharePopupWindow();
                    return;
                }

                // Market posts share their own market URL with a fixed title, not the built post
                // link.
                if (post.isMarketPost()) {
                    targetUrl = post.getMarketUrl();
                    userImg = post.getAvatarUrl(200);
                    shType = 1;
                    title = "西窗市集·西窗烛";
                    content = post.getQuote();
                    showSharePopupWindow();
                    return;
                }

                // Three choices for other posts. Their order fixes the positions handled below: 0
                // link, 1 image, 2 short image.
                final List<String> shareOptions = new ArrayList<>();
                shareOptions.add(CommentListAct.this.getString(R.string.do_link));
                shareOptions.add(CommentListAct.this.getString(R.string.do_image));
                shareOptions.add(CommentListAct.this.getString(R.string.do_image_short));

                final PickerBottomSheet.Builder shareBuilder = new PickerBottomSheet.Builder(CommentListAct.this);
                shareBuilder.showItems(shareOptions, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position 1 hands the whole image share to PostShareHelper.
                        if (position == 1) {
                            PostShareHelper.shareLikePost(CommentListAct.this, post);
                        } else if (position == 2) {
                            final LoadingDialog loadingDialog = new LoadingDialog(CommentListAct.this);
                            loadingDialog.show();
                            // The short image is made by rendering the post into shareView and
                            // capturing it. The loading dialog stays up until that view reports it
                            // is complete.
                            shareView.setVisibility(View.VISIBLE);
                            shareView.setOnComplete(new ShareContentView.LoadCompleteListener() {
                                @Override
                                public void loadComplete() {
                                    loadingDialog.dismiss();
                                    // shType 4 marks a screenshot share, while the link branches
                                    // use shType 1.
                                    screenShotView = shareView.getShareView();
                                    shType = 4;
                                    // Queued on the view so the popup opens on a later main-thread
                                    // turn, after loadComplete has returned.
                                    shareView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSharePopupWindow();
                                        }
                                    });
                                }
                            });
                            shareView.setData(post);
                        } else {
                            // Position 0, and any other index, shares a link built from the post
                            // id.
                            targetUrl = CommonUtils2.buildPostShareUrl(post.getObjectId());

                            userImg = post.getAvatarUrl(200);
                            shType = 1;
                            if (!TextUtils.isEmpty(post.getTitle())) {
                                title = post.getTitle();
                            } else {
                                if (post.getWorks() != null) {
                                    // Same fallback title as the media branches, but the channel
                                    // name takes the place of the media word.
                                    title = post.getAuthorName() + "的" + post.getChannelName() + "《" + post.getWorks().getTitle() + "》·西窗烛";
                                } else {
                                    title = post.getAuthorName() + "的" + post.getChannelName();
                                }
                            }
                            content = post.getQuote();
                            showSharePopupWindow();
                        }
                        shareBuilder.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Whether a successful activity result should reload the post and its comments.
     */
    private boolean isShareResult(int requestCode, int resultCode) {
        // A reload happens only for RESULT_OK on request 27, REQ_CODE_POST_COMMENT or
        // REQ_CODE_REPLY_COMMENT. REQ_CODE_POST_COMMENT is the one the comment entry uses to open
        // AddCommentActivity.
        if (resultCode != RESULT_OK) return false;
        return requestCode == 27
                || requestCode == Constant.REQ_CODE_POST_COMMENT
                || requestCode == Constant.REQ_CODE_REPLY_COMMENT;
    }

    /**
     * Confirms the like state with the server after the initial render from post.isLiked().
     */
    private void checkLikeState() {
        if (LCUser.getCurrentUser() == null) return;

        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        CloudApi.callFunction("checkLikePost", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                // Only a Boolean true marks the post liked. Errors or other results just show the
                // unliked look without clearing the post's flag.
                if (o instanceof Boolean && (Boolean) o) {
                    post.setLiked(true);
                    likeIcon.setImageResource(R.mipmap.ic_thumb_up);
                    ((TextView) findViewById(R.id.like_status_img_word)).setText("已喜欢");
                } else {
                    likeIcon.setImageResource(R.mipmap.ic_thumb_up_aot);
                    ((TextView) findViewById(R.id.like_status_img_word)).setText("喜欢");
                }
            }
        });
    }

    /**
     * Quick vertical pop from 120% back to normal size over 200 ms.
     */
    private void playBounceAnimation(View v) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Displays an action menu for a comment or reply.
     */
    private void showCommentMenu(final PostComment comment, final int position) {
        if (comment == null) return;

        // The order here fixes the indexes CommentMenuListener switches on: 0 copy, 1 report, 2
        // reply, 3 delete.
        final List<String> menuItems = new ArrayList<>();
        menuItems.add(getString(R.string.copy_text));
        menuItems.add(getString(R.string.report));
        menuItems.add(getString(R.string.reply));

        // Only the user who wrote the comment can delete it.
        if (LCUser.getCurrentUser() != null && comment.getUSER() != null
                && comment.getUSER().getObjectId().equals(LCUser.getCurrentUser().getObjectId())) {
            menuItems.add("删除");
        }

        final PickerBottomSheet.Builder menuBuilder = new PickerBottomSheet.Builder(CommentListAct.this);
        menuBuilder.showItems(menuItems, new CommentMenuListener(comment, position, menuBuilder));
    }

    /**
     * Order matters: initViews creates refreshLayout, headerView, commentLayout and the adapter
     * that loadFollowState and bindListeners use.
     */
    private void initData() {
        initViews();
        loadFollowState();
        bindListeners();
        prepareStub();
        prepareNothing();
        checkLikeState();
    }

    /**
     * Needs a non-null post, so it only runs from initData.
     */
    private void initViews() {
        shareButton.setVisibility(post.isDayRewarPost() ? View.GONE : View.VISIBLE);
        cardButton.setVisibility(post.isOriginalPost() ? View.VISIBLE : View.GONE);

        // The works link is hidden when there are no works or their post count is 0. Otherwise it
        // shows that count.
        if (post.getWorks() == null || post.getWorks().getPostCount() == 0) {
            worksLayout.setVisibility(View.GONE);
        } else {
            worksLayout.setVisibility(View.VISIBLE);
            commentCountText.setText(post.getWorks().getPostCount() + "");
        }

        likeLayout = findViewById(R.id.like_layout);
        likeIcon = findViewById(R.id.like_status_img);
        likeCountText = findViewById(R.id.like_count_tv);
        if (post.isLiked()) {
            likeIcon.setImageResource(R.mipmap.ic_thumb_up);
            ((TextView) findViewById(R.id.like_status_img_word)).setText("已喜欢");
        } else {
            likeIcon.setImageResource(R.mipmap.ic_thumb_up_aot);
            ((TextView) findViewById(R.id.like_status_img_word)).setText("喜欢");
        }

        commentLayout = findViewById(R.id.comment_layout);
        commentHintText = findViewById(R.id.comment_hint);
        // Controls mode hides the comment and reward entries here, before any privacy result
        // arrives.
        if (AppPrefs.isControlsMode(this)) {
            commentLayout.setVisibility(View.GONE);
        }

        rewardIcon = findViewById(R.id.reward_status_img);
        rewardCountText = findViewById(R.id.reward_count_tv);
        rewardLayout = findViewById(R.id.reward_layout);
        if (AppPrefs.isControlsMode(this)) {
            rewardLayout.setVisibility(View.GONE);
        }

        likeCountText.setText(post.getLikesCount() + "");
        rewardCountText.setText(post.getRewardsCount() + "");

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }

                Intent intent = new Intent(CommentListAct.this, AddCommentActivity.class);
                intent.putExtra(LikePost.class.getSimpleName(), post.toString());
                // This request code makes a successful return reload the post and its comments.
                startActivityForResult(intent, Constant.REQ_CODE_POST_COMMENT);
            }
        });

        rewardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }

                // Tipping yourself is blocked by comparing the post's "user" id with the current
                // user's id.
                LCUser targetUser = post.getLCObject("user");
                if (LCUser.getCurrentUser() != null
                        && LCUser.getCurrentUser().getObjectId().equals(targetUser.getObjectId())) {
                    ToastUtils.showToast("暂不能给自己打赏");
                    return;
                }

                TipDialog tipDialog = new TipDialog(CommentListAct.this, post);
                tipDialog.setListener(new TipDialog.OnAmountSelectedListener() {
                    @Override
                    public void onAmountSelected(int amount) {
                        // The chosen amount goes with the post and the author's id to the payment
                        // flow; onRewardSent is the completion hook.
                        openPayWay(amount, post, post.getUser().getObjectId());
                    }
                });
                tipDialog.show();
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                    return;
                }
                if (!PhoneBindChecker.ensurePhoneBound(CommentListAct.this)) return;

                // The cached liked flag picks likePost or unlikePost. Local counts change only
                // when the reply map has "succeeded" equal to true.
                if (!post.isLiked()) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", LCUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    CloudApi.callFunction("likePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null && o != null) {
                                Map<String, Object> map = (Map<String, Object>) o;
                                boolean succeeded = Boolean.TRUE.equals(map.get("succeeded"));
                                if (!succeeded) return;

                                // The count is raised locally rather than re-fetched, and the
                                // header is rebound so both like displays agree.
                                post.increment("likesCount");
                                likeIcon.setImageResource(R.mipmap.ic_thumb_up);
                                ((TextView) findViewById(R.id.like_status_img_word)).setText("已喜欢");
                                playBounceAnimation(likeIcon);
                                post.setLiked(true);
                                likeCountText.setText(post.getLikesCount() + "");
                                headerView.bindPost(post);
                            }
                        }
                    });
                } else {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", LCUser.getCurrentUser().getObjectId());
                    params.put("postId", post.getObjectId());
                    CloudApi.callFunction("unlikePost", params, new FunctionCallback<Object>() {
                        @Override
                        public void done(Object o, LCException e) {
                            if (e == null && o != null) {
                                Map<String, Object> map = (Map<String, Object>) o;
                                boolean succeeded = Boolean.TRUE.equals(map.get("succeeded"));
                                if (!succeeded) return;

                                likeIcon.setImageResource(R.mipmap.ic_thumb_up_aot);
                                ((TextView) findViewById(R.id.like_status_img_word)).setText("喜欢");
                                post.setLiked(false);
                                // Mirrors the like branch: the count goes down by one, so 8 likes
                                // become 7.
                                post.increment("likesCount", -1);
                                likeCountText.setText(post.getLikesCount() + "");
                                headerView.bindPost(post);
                            }
                        }
                    });
                }
            }
        });

        shareView = findViewById(R.id.cm_share_view);

        listView = findViewById(R.id.content_list);

        // The post itself is shown as the list header.
        headerView = new CommListHeaderView(this);
        headerView.bindPost(post);
        listView.addHeaderView(headerView);
        // The header's own 喜欢 updates the bar's, as the bar's rebinds the header.
        headerView.setLikeListener(() -> {
            likeIcon.setImageResource(post.isLiked() ? R.mipmap.ic_thumb_up : R.mipmap.ic_thumb_up_aot);
            ((TextView) findViewById(R.id.like_status_img_word)).setText(post.isLiked() ? "已喜欢" : "喜欢");
            likeCountText.setText(post.getLikesCount() + "");
        });

        // The footer text starts empty and hidden; the shown code never changes its text or
        // visibility.
        footerText = new TextView(this);
        AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        );
        footerText.setGravity(Gravity.CENTER);
        // Padding is in pixels, 100 above and 100 below.
        footerText.setPadding(0, 100, 0, 100);
        footerText.setLayoutParams(footerParams);
        footerText.setText("");
        footerText.setVisibility(View.GONE);
        // A ListView gives a GONE row its full height; inside a FrameLayout the hidden footer takes none.
        FrameLayout footerBox = new FrameLayout(this);
        footerBox.addView(footerText);
        listView.addFooterView(footerBox);

        // This activity listens for both refresh and load-more, and both are gated by canPaginate
        // and canComment.
        refreshLayout = findViewById(R.id.comment_swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);

        // A signed-out user gets an empty id for the owner check passed to the adapter.
        LCObject currentUser = LCUser.getCurrentUser();
        String cUser = currentUser != null ? currentUser.getObjectId() : "";
        boolean isOwnerPost = cUser.endsWith(post.getUser().getObjectId());

        // The adapter is handed the shared comments list, so later changes to it only need
        // notifyDataSetChanged.
        commentAdapter = new PostCommentAdapter(this, comments, isOwnerPost);
        listView.setAdapter(commentAdapter);

        // An activity result that arrived before the views were bound is applied now.
        if (hasPendingResult) {
            hasPendingResult = false;
            Intent pending = pendingIntent;
            pendingIntent = null;
            applyIntentResult(pending);
        }
    }

    // Loads one page of the post's comments, newest first.
    public void loadComments(int requestPage, int requestPageSize) {
        // The page and page size go to getPostCommentsByTimeDesc2 as "page" and "perPage". The
        // callback still consults the page field to tell a refresh from a load-more.
        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        params.put("page", requestPage);
        params.put("perPage", requestPageSize);

        CloudApi.callRpcFunction("getPostCommentsByTimeDesc2", params, new FunctionCallback<List<PostComment>>() {
            @Override
            public void done(List<PostComment> objects, LCException e) {
                // Results that arrive after the activity is no longer active, or before the
                // refresh layout is bound, are dropped.
                if (!isActive() || refreshLayout == null) return;
                if (e != null) {
                    // A failed first page just ends the refresh. A failed later page also rolls
                    // page back, so after a failure on page 3 the next load-more asks for page 3
                    // again.
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }

                // A successful first page ends the refresh and replaces the list, so
                // pull-to-refresh never duplicates rows.
                if (page == 1) {
                    refreshLayout.finishRefresh();
                    comments.clear();
                }

                // An empty page 1 leaves an empty list. An empty later page tells the layout no
                // more data remains, which stops further load-more.
                if (objects == null || objects.isEmpty()) {
                    commentAdapter.notifyDataSetChanged();
                    if (requestPage == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    return;
                }

                // Check upvote state only when logged in.
                if (LCUser.getCurrentUser() != null) {
                    // One query per comment on UpvotePostComment for this user. Each reply arrives
                    // separately and can only set isTop true, refreshing the list each time.
                    for (final PostComment comment : objects) {
                        LCObject likeUser = LCUser.getCurrentUser();
                        LCObject c = comment;
                        LCQuery<LCObject> upQuery = new LCQuery<>("UpvotePostComment");
                        upQuery.whereEqualTo("user", likeUser);
                        upQuery.whereEqualTo("comment", c);
                        CloudApi.find(upQuery, new FindCallback<LCObject>() {
                            @Override
                            public void done(List<LCObject> results, LCException e) {
                                if (results != null && !results.isEmpty()) {
                                    comment.setTop(true);
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }

                // finishLoadMore is called on every non-empty page, first pages included, and the
                // rows are then appended.
                refreshLayout.finishLoadMore();
                comments.addAll(objects);

                commentAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A RESULT_OK on request 27 is passed on to this screen's own caller, before the reload
        // check.
        if (requestCode == 27 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }

        if (!isShareResult(requestCode, resultCode)) {
            return;
        }
        if (refreshLayout == null || headerView == null) {
            // Views are not bound yet; initViews applies the result later.
            hasPendingResult = true;
            pendingIntent = data;
            return;
        }
        applyIntentResult(data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_comment_list);
        bindViews();
        post = (LikePost) LCObject.parseLCObject(getIntent().getStringExtra(LikePost.class.getSimpleName()));
        // A missing or unparsable post extra falls back to loading by id; initData then runs from
        // that callback instead.
        if (post == null) {
            loadPostById();
        } else {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Before the privacy check allows comments, pulling up only closes the indicator, and page
        // stays unchanged.
        if (!canPaginate || !canComment) {
            this.refreshLayout.finishLoadMore();
            return;
        }
        // Pre-increment: after page 1 is loaded, this requests page 2.
        loadComments(++page, pageSize);
    }

    @Override
    protected void onPause() {
        // Uses the same "post:" key as onResume, so the notifier handling set there is undone when
        // the screen leaves the foreground.
        String postId = post != null ? post.getObjectId() : getIntent().getStringExtra("postId");
        if (!TextUtils.isEmpty(postId)) {
            SocialNotifier.unmarkHandled("post:" + postId);
        }
        super.onPause();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Same gate as load-more: while comments are blocked, pull-to-refresh does nothing.
        if (!canPaginate || !canComment) {
            this.refreshLayout.finishRefresh();
            return;
        }
        // Resetting to 1 makes the callback treat the reply as a refresh and clear the list.
        page = 1;
        loadComments(page, pageSize);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While visible, notifications for this post are marked handled and any posted one is
        // cancelled. The key comes from the post, or from the "postId" extra before the post
        // loads.
        String postId = post != null ? post.getObjectId() : getIntent().getStringExtra("postId");
        if (!TextUtils.isEmpty(postId)) {
            SocialNotifier.markHandled("post:" + postId);
            SocialNotifier.cancelNotification(this, "post:" + postId);
        }
    }

    @Override
    public void onRewardSent() {
        // Runs the base handling first, then this class's own hook.
        super.onRewardSent();
        prepareStub();
    }

    /**
     * Handles taps in the comment sheet built by showCommentMenu: 0 copy, 1 report, 2 reply and,
     * for the comment's author only, 3 delete. position is the list position, header included.
     */
    class CommentMenuListener implements AdapterView.OnItemClickListener {
        final PostComment comment;
        final int position;
        final PickerBottomSheet.Builder builder;

        CommentMenuListener(PostComment comment, int position, PickerBottomSheet.Builder builder) {
            this.comment = comment;
            this.position = position;
            this.builder = builder;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
            // A signed-out user is sent to login and the sheet stays open.
            if (LCUser.getCurrentUser() == null) {
                startActivity(new Intent(CommentListAct.this, LoginActivity.class));
                return;
            }
            // Indexes follow the order built in showCommentMenu. Index 3 exists only for the
            // comment's author, because that is the only case where the delete entry is added.
            switch (index) {
                case 0:
                    SystemUtils.copyToClipboard(CommentListAct.this, comment.getCONTENT());
                    showToastInfo("复制成功");
                    break;
                case 1:
                    PostUtils.showReportCommentDialog(CommentListAct.this, comment.getObjectId());
                    break;
                case 2:
                    Intent intent = new Intent(CommentListAct.this, AddCommentActivity.class);
                    intent.putExtra(LikePost.class.getSimpleName(), post.toString());
                    intent.putExtra(PostComment.class.getSimpleName(), comment.toString());
                    // This request code reloads the post and its comments on success.
                    startActivityForResult(intent, Constant.REQ_CODE_REPLY_COMMENT);
                    break;
                case 3:
                    // The row is removed locally only after the server delete succeeds; there is
                    // no reload.
                    CloudApi.deleteInBackground(comment, new DeleteCallback() {
                        @Override
                        public void done(LCException e) {
                            if (e == null) {
                                ToastUtils.showMessage("删除成功");
                                // position counts the header, so the row at position 1 is comments
                                // index 0. Out-of-range positions skip the removal but still
                                // refresh the list.
                                if (position > 0 && position <= comments.size()) {
                                    comments.remove(position - 1);
                                }
                                commentAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.showMessage("删除失败");
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
            // Reached for every index, so any handled tap by a signed-in user closes the sheet.
            builder.dismiss();
        }
    }
}
