/*
 * Shows one post with its like, reward and comment bar, a header that renders the post and its
 * likers, and a paged list of comments, all fed by cloud function calls. onCreateView parses the
 * post from the "post" argument, and initView builds the list, header, footer and adapter; with a
 * post it also binds the bar and loads the likers and the follow state. The follow state feeds a
 * privacy check that either sets loaded and starts an automatic refresh, which reaches
 * loadComments through onRefresh, or blocks commenting. Until loaded and networkAllowed are both
 * true, refresh and load-more only close their indicator. Package-level static getters let
 * CommentMenuListener, CommentDeleteCallback and PostLikersCallback reach the list, adapter,
 * header and post.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.poetry.AddCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListVpAct;
import com.daltetec.com.xichuangzhu.poetry.adapter.PostCommentAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.vip.pay.TipDialog;
import com.daltetec.com.xichuangzhu.widget.CommListHeaderView;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.ShareContentView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private LikePost post;
    private View rootView;
    private  SmartRefreshLayout refreshLayout;
    public ShareContentView shareView;
    private ListView listView;
    private CommListHeaderView headerView;
    private TextView footerView;
    private LinearLayout commentButton, rewardButton,likeButton;
    private ImageView rewardIcon,likeIcon;
    private TextView rewardCountView,likesCountView, commentCountView, likeWordView;

    /**
     * Comment rows for the adapter, handed to it in initView; code here changes this list and then
     * calls notifyDataSetChanged. It is cleared when page 1 loads and appended to on later pages.
     */
    private List<Object> comments = new ArrayList<>();


    /**
     * 1-based page of the latest comment request; onLoadMore advances it before the request, and a
     * failed load-more steps it back.
     */
    private int page = 1 ;
    private int pageSize = 15;
    private PostCommentAdapter adapter;
    /**
     * Read from AppPrefs.isPostCommentShown; when false, no comments are requested at all.
     */
    private boolean networkAllowed = true;
    /**
     * Input to the comment privacy check in checkCommentPrivacy.
     */
    private boolean followedEachOther = false;
    /**
     * Set only when the privacy check allows comments and the network pref is on; until then,
     * refresh and load-more requests are answered without loading.
     */
    private boolean loaded = false;


    /**
     * Package-level accessors for CommentMenuListener, CommentDeleteCallback and
     * PostLikersCallback, which hold a fragment reference but sit outside this class.
     */
    static List<Object> getComments(CommentFragment fragment) {
        return fragment.comments;
    }

    static PostCommentAdapter getAdapter(CommentFragment fragment) {
        return fragment.adapter;
    }

    static CommListHeaderView getHeaderView(CommentFragment fragment) {
        return fragment.headerView;
    }

    static LikePost getPost(CommentFragment fragment) {
        return fragment.post;
    }

    /**
     * Has no body here; called when the privacy check starts and after each successful like or
     * unlike.
     */
    public void onLikeStateChanged() {
    }

    /**
     * Has no body here; called once at the end of initView when a post is present.
     */
    public void onCommentsChanged() {
    }

    /**
     * Needs headerView, so call it only after onCreateView has run; it rebinds the header but not
     * the bar counts.
     */
    public void setPost(LikePost post) {
        this.post = post;
        headerView.bindPost(post);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.activity_poetry_comment_list, container, false);
        // Without a "post" argument, post stays null and initView stops after setting up the list,
        // so no buttons, likers or comments load.
        if (getArguments() != null) {
            post = (LikePost) LCObject.parseLCObject(getArguments().getString("post"));
        }
        // Read before initView because applyCommentState can be reached from it synchronously,
        // through loadFollowState for a signed-out user.
        networkAllowed = AppPrefs.isPostCommentShown(getContext());
        initView() ;
        return rootView;
    }

    private void initView() {
        shareView = rootView.findViewById(R.id.share_holder);
        listView = rootView.findViewById(R.id.list);
        headerView = new CommListHeaderView(getActivity());

        // The header sits at list position 0 and the footer after the last comment, which the
        // item-click handler relies on when mapping positions.
        listView.addHeaderView(headerView);
        footerView = new TextView(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
        );
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, 100, 0, 100);
        footerView.setLayoutParams(params);
        footerView.setText("");
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);


        refreshLayout = rootView.findViewById(R.id.smart_refresh);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        // A signed-out viewer gets an empty id instead of null.
        String currentUserId = LCUser.getCurrentUser() != null ? LCUser.getCurrentUser().getObjectId() : "";
        boolean isAuthor = post != null && currentUserId.endsWith(post.getUser().getObjectId());
        // isAuthor is fixed when the adapter is created; signing in later does not change it.
        adapter = new PostCommentAdapter(getActivity(), comments, isAuthor);
        listView.setAdapter(adapter);

        // Without a post, the adapter exists but no listeners, counts or loads are set up, and
        // loaded stays false.
        if (post == null) {
            return;
        }
        bindButtons();
        headerView.bindPost(post);
        // The header's own 喜欢 updates this bar and the likers row, as the bar's updates the header.
        headerView.setLikeListener(() -> { updateCounts(); loadPostLikers(); });
        // Likers and the follow state load in parallel; only the follow-state path leads to
        // loading comments.
        loadPostLikers();
        loadFollowState();
        bindListListeners();
        onCommentsChanged();
    }

    /**
     * Signed-out users skip the cloud call and count as not following each other, as do users
     * whose cloud call fails.
     */
    private void loadFollowState() {
        if(LCUser.getCurrentUser() != null){
            LCObject target = post.getUser();
            Map<String, Object> params = new HashMap<>();
            params.put("targetUserId",target.getObjectId());
            CloudApi.callFunction("checkFollowedEachOther", params, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, LCException e) {
                    LogUtils.e("likeState=="+o);
                    if(e ==null){
                        followedEachOther = (Boolean) o;
                    }
                    // Runs whether or not the call failed, so the privacy check always follows the
                    // reply.
                    checkCommentPrivacy();
                }
            });
        }else {
            checkCommentPrivacy();
        }
    }
    /**
     * Asks XczUser.checkCanShow whether the author's comment-privacy setting lets this viewer see
     * comments, given followedEachOther, and passes the resulting code on.
     */
    private void checkCommentPrivacy() {
        onLikeStateChanged();
        LCUser user = post.getUser();
        int comState = XczUser.checkCanShow(user,XczUser.KEY_POST_COMMENTS_PRIVACY,followedEachOther);
        LogUtils.e("comState=="+comState+"="+user.getUsername());
        if(comState ==0){
            applyCommentState(comState);
        }else {
            applyCommentState(comState);
        }
    }

    private void applyCommentState(int comState) {
        // Comments load only for code 0 with the network pref on; autoRefresh goes through
        // onRefresh, which needs loaded to be true already, so the flag is set first.
        if(comState == 0 && networkAllowed){
            loaded = true;
            refreshLayout.autoRefresh();
        }else {
            // Every other case, including code 0 with the pref off, passes the code to the header
            // and blocks new comments: the button is hidden in controls mode, otherwise disabled
            // and half transparent. loaded stays false, so pulls load nothing.
            headerView.setCommentStatus(comState);
            if(AppPrefs.isControlsMode(getContext())){
                commentButton.setVisibility(View.GONE);
            }else {
                commentButton.setEnabled(false);
                commentButton.setAlpha(0.5f);
            }
        }
    }

    /**
     * Fetches the first 12 likers of the post and shows them in the header; on error the header
     * keeps its previous likers.
     */
    private void loadPostLikers() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", "1");
        params.put("perPage", "12");
        params.put("postId", post.getObjectId());
        CloudApi.callFunctionForList("getPostLikers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> list, LCException e) {
                if (e == null) {
                    headerView.showLikeUsers(list);
                }
            }
        });

    }

    /**
     * Looks up the bar views, hides the comment and reward buttons in controls mode, fills in the
     * counts and wires the three clicks; each click sends signed-out users to login.
     */
    private void bindButtons() {
        likeButton = rootView.findViewById(R.id.like_container);
        likeIcon = rootView.findViewById(R.id.icon_like);
        likesCountView = rootView.findViewById(R.id.tv_likes_count);
        likeWordView = rootView.findViewById(R.id.tv_like_word);
        commentButton = rootView.findViewById(R.id.comment);
        commentCountView = rootView.findViewById(R.id.comm_count);
        if (AppPrefs.isControlsMode(getContext())) {
            commentButton.setVisibility(View.GONE);
        }

        rewardIcon = rootView.findViewById(R.id.icon_reward);
        rewardCountView = rootView.findViewById(R.id.tv_rewards_count);
        rewardButton = rootView.findViewById(R.id.reward_container);
        if (AppPrefs.isControlsMode(getContext())) {
            rewardButton.setVisibility(View.GONE);
        }
        updateCounts();

        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), AddCommentActivity.class);
                    // The post travels as its string form; the host activity, not this fragment,
                    // gets the result under request code 211.
                    intent.putExtra(LikePost.class.getSimpleName(), post.toString());
                    getActivity().startActivityForResult(intent, 211);
                }
            }
        });

        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Tipping your own post is refused with a toast before any dialog opens.
                    if (LCUser.getCurrentUser() != null &&
                            LCUser.getCurrentUser().getObjectId().equals(post.getLCObject("user").getObjectId())) {
                        ToastUtils.showToast("暂不能给自己打赏");
                        return;
                    }
                    TipDialog td = new TipDialog(getActivity(), post);
                    // Requires the host activity to be a CommentListVpAct; the chosen amount and
                    // the author id go to its payment flow.
                    td.setListener(new TipDialog.OnAmountSelectedListener() {
                        @Override
                        public void onAmountSelected(int amount) {
                            ((CommentListVpAct) getActivity()).openPayWay(
                                    amount, post, post.getUser().getObjectId());
                        }
                    });
                    td.show();
                }
            }
        });

        likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // Liking also requires a bound phone; when ensurePhoneBound returns false,
                    // nothing more happens.
                    if (!PhoneBindChecker.ensurePhoneBound(getContext())) {
                        return;
                    }
                    // Like or unlike is chosen from the post's local liked flag, which the
                    // successful calls below keep in step.
                    if (!post.isLiked()) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("userId", LCUser.getCurrentUser().getObjectId());
                        params.put("postId", post.getObjectId());
                        CloudApi.callFunction("likePost", params, new FunctionCallback<Object>() {
                            @Override
                            public void done(Object o, LCException e) {
                                // Only a map reply whose "succeeded" value is Boolean true changes
                                // the UI; an error, a null reply or any other value leaves it as
                                // it was.
                                if (e == null && o != null) {
                                    Map<String, Object> result = (Map<String, Object>) o;
                                    Boolean succeeded = Boolean.TRUE.equals(result.get("succeeded"));
                                    if (succeeded) {
                                        // The count is adjusted locally, e.g. 7 becomes 8, rather
                                        // than fetched again; kept in the post's data so its string
                                        // form (the likers page's) carries it too.
                                        post.getServerData().put("likesCount", post.getLikesCount() + 1);
                                        likeIcon.setImageResource(R.drawable.like_up_bold);
                                        playScaleAnimation(likeIcon);
                                        likesCountView.setText("" + post.getLikesCount());
                                        likeWordView.setText("已喜欢");
                                        post.setLiked(true);
                                        // bindPost and loadPostLikers bring the header in line
                                        // with the new like state and count.
                                        headerView.bindPost(post);
                                        loadPostLikers();
                                        onLikeStateChanged();
                                    }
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
                                    Map<String, Object> result = (Map<String, Object>) o;
                                    Boolean succeeded = Boolean.TRUE.equals(result.get("succeeded"));
                                    if (succeeded) {
                                        likeIcon.setImageResource(R.drawable.like);
                                        // Mirrors the like path: the count drops locally, e.g. 8
                                        // becomes 7, and the header and likers are refreshed.
                                        post.getServerData().put("likesCount", post.getLikesCount() - 1);
                                        likesCountView.setText("" + post.getLikesCount());
                                        likeWordView.setText("喜欢");
                                        post.setLiked(false);
                                        headerView.bindPost(post);
                                        loadPostLikers();
                                        onLikeStateChanged();
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void bindListListeners() {
        // Adapter row actions: upvote toggles the user's upvote on a comment, and reply opens the
        // same menu as tapping the row.
        adapter.setListener(new PostCommentAdapter.OnCommentActionListener() {
            @Override
            public void onUpvote(PostComment comment) {
                if (LCUser.getCurrentUser() == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                if (!PhoneBindChecker.ensurePhoneBound(getContext())) {
                    return;
                }
                if (comment == null) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("commentId", comment.getObjectId());
                // The comment's top flag records whether the current user has upvoted it, so it
                // picks unlike or like here.
                CloudApi.callFunction(comment.isTop() ? "unlikePostComment" : "likePostComment", params, new FunctionCallback() {
                    @Override
                    public void done(Object o, LCException e) {
                        // Only an error matters; the reply value is not read.
                        if (e != null) {
                            return;
                        }
                        // On success the flag flips and the count moves by one, e.g. 4 becomes 5
                        // on an upvote and goes back to 4 on the next tap.
                        if (comment.isTop()) {
                            comment.setUpvotescount(comment.getUPVOTESCOUNT() - 1);
                            comment.setTop(false);
                        } else {
                            comment.setUpvotescount(comment.getUPVOTESCOUNT() + 1);
                            comment.setTop(true);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onReply(PostComment comment, int position) {
                showCommentMenu(comment, position);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With 3 comments, positions 1 to 3 map to indexes 0 to 2, and position 4, the
                // footer, is ignored.
                if (position > 0 && position <= comments.size()) {
                    // position 0 is the list header
                    PostComment comment = (PostComment) comments.get(position - 1);
                    showCommentMenu(comment, position - 1);
                }
            }
        });
    }

    /**
     * Fills the bar from the post's stored counts and liked flag; used at bind time and when the
     * header's like changes.
     */
    private void updateCounts() {
        likesCountView.setText("" + post.getLikesCount());
        rewardCountView.setText("" + post.getRewardsCount());

        if (post.isLiked()) {
            likeIcon.setImageResource(R.drawable.like_up_bold);
            likeWordView.setText("已喜欢");
        } else {
            likeIcon.setImageResource(R.drawable.like);
            likeWordView.setText("喜欢");
        }
    }

    /**
     * Gives the like icon a short vertical pop, scaling from 1.2 back to 1.0 over 200 ms.
     */
    private void playScaleAnimation(android.view.View v) {
        android.animation.ObjectAnimator scaleY = android.animation.ObjectAnimator.ofFloat(v, "scaleY", 1.2f, 1.0f);
        scaleY.setDuration(200);
        scaleY.start();
    }

    /**
     * Fetches one page of comments, newest first, and merges it into the list. The page parameter
     * shadows the field: the field picks refresh or load-more handling, while the parameter picks
     * the outcome for an empty result.
     */
    private void loadComments(final int page,int pageSize) {
        Map<String, Object> params = new HashMap<>();
        params.put("postId", post.getObjectId());
        params.put("page", page);
        params.put("perPage", pageSize);
        CloudApi.callFunctionForList("getPostCommentsByTimeDesc2", params, new FunctionCallback<List<PostComment>>() {
            @Override
            public void done(List<PostComment> newComments, LCException e) {
                headerView.requestLayout();
                if (e != null) {
                    // On error, a first page just ends the refresh; a later page steps the field
                    // back, e.g. from 3 to 2, so the next load-more asks for page 3 again.
                    if (CommentFragment.this.page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        CommentFragment.this.page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // A successful first page replaces the list instead of appending to it.
                if(CommentFragment.this.page == 1){
                    refreshLayout.finishRefresh();
                    comments.clear();
                }
                // An empty first page ends the refresh as failed; an empty later page marks the
                // layout as having no more data.
                if(newComments == null || newComments.isEmpty()){
                    adapter.notifyDataSetChanged();
                    if( page == 1){
                        refreshLayout.finishRefresh(false);
                    }else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }else {
                    // Each new comment gets its own background query for an upvote by the current
                    // user; a match sets the top flag and refreshes the adapter when it arrives,
                    // possibly after the rows are shown.
                    if(LCUser.getCurrentUser() != null){
                        // mark the comments the current user has already upvoted
                        for(PostComment comment: newComments){
                            LCObject user = LCUser.getCurrentUser();
                            LCQuery<LCObject> upvoteQuery = new LCQuery<>("UpvotePostComment");
                            upvoteQuery.whereEqualTo("user", user);
                            upvoteQuery.whereEqualTo("comment", comment);
                            CloudApi.findInBackground(upvoteQuery, new FindCallback<LCObject>() {
                                @Override
                                public void done(List<LCObject> list, LCException e) {
                                    if(list != null && list.size()>0){
                                        comment.setTop(true);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                    }
                    refreshLayout.finishLoadMore();
                    // Rows are appended and shown at once, before the upvote queries above answer.
                    comments.addAll(newComments);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Builds the reply, copy and report items, adds delete only for the signed-in author of the
     * comment, and hands the sheet's clicks to CommentMenuListener along with the list index.
     */
    private void showCommentMenu(PostComment comment, int position) {
        if (comment == null) {
            return;
        }
        // Requires the host activity to be an XCZBaseFragmentActivity.
        final XCZBaseFragmentActivity activity = (XCZBaseFragmentActivity) getActivity();
        List<String> menus = new ArrayList<>();
        menus.add(getString(R.string.to_comment));
        menus.add(getString(R.string.to_copy));
        menus.add(getString(R.string.to_report));

        if (LCUser.getCurrentUser() != null && comment.getUSER() != null) {
            if (comment.getUSER().getObjectId().equals(LCUser.getCurrentUser().getObjectId())) {
                menus.add("删除");
            }
        }

        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(activity);
        builder.showItems(menus, new CommentMenuListener(
                this, activity, comment, position, builder));
    }

    @Override
    public void onLoadMore(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
        // Before loading is allowed, the indicator is closed at once so the pull does not spin.
        if (loaded && networkAllowed) {
            loadComments(++page, pageSize);
        } else {
            refreshLayout.finishLoadMore();
        }
    }

    @Override
    public void onRefresh(@NonNull com.scwang.smart.refresh.layout.api.RefreshLayout layout) {
        if (loaded && networkAllowed) {
            // Resetting to 1 makes the next load-more ask for page 2.
            page = 1;
            loadComments(1, pageSize);
        } else {
            refreshLayout.finishRefresh();
        }
    }

    /**
     * Public trigger that reloads from page 1 through the layout's automatic refresh; it does
     * nothing before the view exists or before comments are allowed.
     */
    public void onRefresh() {
        if (loaded && networkAllowed) {
            if (refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }
}
