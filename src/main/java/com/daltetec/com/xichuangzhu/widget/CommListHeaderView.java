/*
 * Shows one post at the top of a comment list in expanded form, together with the author's source
 * statement, rows of like and favorite avatars, and a comment-status line. A single
 * PostViewHolder, created in initViews, is attached to the inflated header view and filled by
 * bindPost. bindPost must run before the avatar rows are tapped or any lookup starts, since those
 * read the stored post. It also starts two asynchronous cloud calls that later update the holder:
 * a follow-status check and, when the embedded work has no title, a fetch of the full work.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostViewHolder;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommListHeaderView extends LinearLayout {
    private Context context;
    private TextView sourceView;
    private TextView likeCountView;
    private FlowLayout likeAvatarFlow;
    private TextView favoriteCountView;
    private FlowLayout favoriteAvatarFlow;
    private View headerView;
    private LinearLayout likeUsersLayout;
    private LinearLayout favoriteUsersLayout;

    /**
     * Created once in initViews, so setLikeListener may be called before bindPost.
     */
    private PostViewHolder commentAdapter;
    private LikePost post;

    public CommListHeaderView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Fetches the work by its id, stores it in the post under "work" and rebinds the holder's work
     * section; without a work object no request is made, and a null result leaves the post
     * unchanged.
     */
    private void loadWorkInfo(final PostViewHolder holder) {
        LCObject workObj = post.getWorks();
        if (workObj!=null){
            Map<String,Object> params=new HashMap<>();
            params.put("workId",workObj.getObjectId());
            CloudApi.callRpc("getWorkById", params, new FunctionCallback<Works>() {
                @Override
                public void done(Works works, LCException e) {
                    if (works!=null){
                        post.put("work",works);
                        holder.bindWorks(true,post);
                    }
                }
            });
        }
    }

    /**
     * Skipped when nobody is logged in or the post belongs to the current user; post.getUser()
     * must be non-null here.
     */
    private void checkFollowStatus(){
        String targetId = post.getUser().getObjectId();
        if (LCUser.getCurrentUser()==null || targetId.equals(LCUser.getCurrentUser().getObjectId())) return;
        Map<String, Object> params = new HashMap<>();
        params.put("targetUserId", targetId);
        CloudApi.callFunction("checkFollowUser", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object o, LCException e) {
                try {
                    // A null or non-boolean result (for example after an error) throws on this
                    // cast, is caught below, and leaves the follow state untouched.
                    boolean follow = (boolean) o;
                    commentAdapter.updateFollowState(follow);
                } catch (Exception ignore) {
                }
            }
        });
    }

    private void initViews() {
        inflate(context, R.layout.comment_header_view, this);
        headerView = findViewById(R.id.header_view);
        sourceView = findViewById(R.id.sourceView);
        likeAvatarFlow = findViewById(R.id.likeAvatarFlow);
        likeUsersLayout = findViewById(R.id.like_users_layout);
        likeCountView = findViewById(R.id.likeCountView);
        favoriteAvatarFlow = findViewById(R.id.favoriteAvatarFlow);
        favoriteUsersLayout = findViewById(R.id.favorite_users_layout);
        favoriteCountView = findViewById(R.id.favoriteCountView);
        commentAdapter = new PostViewHolder(context, "comment");
        commentStatusView = findViewById(R.id.commentStatusView);
    }

    /**
     * A null or empty list hides the row; otherwise the flow is cleared and refilled with one 25dp
     * avatar per user, so repeated calls do not accumulate avatars.
     */
    public void showLikeUsers(List<LCUser> users) {
        if (users != null && users.size() != 0) {
            likeUsersLayout.setVisibility(View.VISIBLE);
            likeAvatarFlow.removeAllViews();
            likeUsersLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is passed as its toString form, so bindPost must have run before
                    // the row is tapped.
                    context.startActivity(new Intent(context, LikeUserListActivity.class)
                            .putExtra("post", post.toString()));
                }
            });
            int total = users.size();
            for (int i = 0; i < total; i++) {
                XCRoundRectImageView imageView = new XCRoundRectImageView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CommonUtils2.dpToPx(context, 25.0F), CommonUtils2.dpToPx(context, 25.0F));
                imageView.setLayoutParams(params);
                // The default avatar stays for a user without one (as on 我的).
                imageView.setImageResource(R.drawable.ic_theme_default_avatar);
                // Any exception while reading the avatar file or its URL is swallowed, leaving the
                // default image set above.
                try {
                    LCFile avatarFile = users.get(i).getLCFile("avatar");
                    String avatar = avatarFile.getUrl();
                    // Requests a resized copy of the avatar, with 100 as the size argument,
                    // instead of the full file.
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(avatar,100),imageView);
                } catch (Exception ex) {
                }
                likeAvatarFlow.addView(imageView);
            }
        } else {
            likeUsersLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A null item is ignored and keeps any previously bound post; otherwise the post is marked
     * expanded before the holder reads it.
     */
    public void bindPost(LikePost item) {
        if (item==null) return;
        post = item;
        post.setExpanded(true);
        String source = post.getAuthorSource();
        // The source line is shown only for a non-empty source that PostViewHolder does not treat
        // as a no-source statement.
        if (!TextUtils.isEmpty(source) && !PostViewHolder.isNoSourceStatement(source)) {
            sourceView.setText("@作者声明：" + source);
            sourceView.setVisibility(View.VISIBLE);
        } else {
            sourceView.setVisibility(View.GONE);
        }
        // The follow check runs before binding, but its callback can arrive at any later time and
        // updates the holder directly.
        checkFollowStatus();
        // bindView attaches headerView first, and the holder calls that follow configure and fill
        // it.
        commentAdapter.bindView(headerView);
        commentAdapter.setEssence(true);
        commentAdapter.enableQuoteSelection();
        commentAdapter.setSeparatorVisible(false);
        commentAdapter.bind(item,true,false);
        commentAdapter.bindListeners(item,false,0);
        commentAdapter.hideFooter();
        commentAdapter.bindAudioPlay(item);
        commentAdapter.bindIp(item);
        commentAdapter.setPostActionListener(new PostViewHolder.OnPostActionListener() {
            @Override
            public void delete() {
                // Deleting the post closes the screen only when the host is CommentListAct; other
                // hosts stay open.
                if (context instanceof CommentListAct) {
                    ((CommentListAct) context).finish();
                }
            }

            @Override
            public void onPostShare() {

            }

            @Override
            public void onPostRefresh() {

            }


        });
        // The work is fetched only when it is missing or has an empty title, which avoids a
        // request when the post already carries it.
        if (post.getWorks() == null || TextUtils.isEmpty(post.getWorks().getTitle())) {
            loadWorkInfo(commentAdapter);
        }
    }

    /**
     * Same as showLikeUsers, except that tapping the row adds type 2 so the list screen shows
     * favorites.
     */
    public void showFavoriteUsers(List<LCUser> users) {

        if (users != null && users.size() != 0) {
            favoriteUsersLayout.setVisibility(View.VISIBLE);
            favoriteAvatarFlow.removeAllViews();
            favoriteUsersLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, LikeUserListActivity.class)
                            .putExtra("post", post.toString()).putExtra("type",2));
                }
            });
            int total = users.size();
            for (int i = 0; i < total; i++) {
                XCRoundRectImageView imageView = new XCRoundRectImageView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(CommonUtils2.dpToPx(context, 25.0F), CommonUtils2.dpToPx(context, 25.0F));
                imageView.setLayoutParams(params);
                imageView.setImageResource(R.drawable.ic_theme_default_avatar);
                try {
                    LCFile avatarFile = users.get(i).getLCFile("avatar");
                    String avatar = avatarFile.getUrl();
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(avatar,100),imageView);
                } catch (Exception ex) {
                }
                favoriteAvatarFlow.addView(imageView);
            }

        } else {
            favoriteUsersLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Forwards to the holder created in the constructor, so it works before or after bindPost.
     */
    public void setLikeListener(PostViewHolder.OnLikeChangeListener listener) {
        commentAdapter.setLikeListener(listener);
    }

    private TextView commentStatusView;
    /**
     * Reveals the status line; status 1 selects the first message, and any other value, including
     * 0, selects the closed message.
     */
    public void setCommentStatus(int status){
        commentStatusView.setVisibility(VISIBLE);
        if (status==1)
        commentStatusView.setText("朋友可评论");
        else
            commentStatusView.setText("评论已关闭");
    }
}
