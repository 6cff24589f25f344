/*
 * Turns a list of PostComment objects into item_comment rows, each showing the avatar, user name,
 * review state, like count, reply target, and a time and location line, with an optional delete
 * control. getView reuses a CommentViewHolder per row, and bindView refreshes every field and
 * click handler for the comment at that position. Reply and like taps go to an
 * OnCommentActionListener set by the caller. Avatar taps open the author's page. Delete taps
 * remove the comment through PostUtils and from the local list.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.PostComment;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.PostUtils;

import java.text.SimpleDateFormat;
import java.util.List;

public class PostCommentAdapter extends BaseAdapter {

    private Context context;
    private List<Object> comments;
    /**
     * Fixed at construction; decides whether each row shows its delete control.
     */
    private boolean deletable;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public OnCommentActionListener getListener() {
        return listener;
    }

    public void setListener(OnCommentActionListener listener) {
        this.listener = listener;
    }

    private OnCommentActionListener listener;

    /**
     * Callbacks for the two actions the adapter does not handle itself; while no listener is set,
     * both taps do nothing.
     */
    public interface OnCommentActionListener {
        void onReply(PostComment comment, int position);

        void onUpvote(PostComment comment);
    }

    public PostCommentAdapter(Context context, List<Object> comments, boolean deletable) {
        this.context = context;
        this.comments = comments;
        this.deletable = deletable;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CommentViewHolder holder = null;
        if (view == null) {
            holder = new CommentViewHolder();
            view = View.inflate(context, R.layout.item_comment, null);
            holder.findViews(view);
            view.setTag(holder);
        } else {
            holder = (CommentViewHolder) view.getTag();
        }
        bindView(position, holder);
        return view;
    }

    private void bindView(int position, CommentViewHolder holder) {
        // Every item is cast to PostComment, so the list must hold only that type even though it
        // is declared as a list of Object.
        final PostComment comment = (PostComment) getItem(position);
        try {
            // The avatar URL is resized to 200 before loading. Any exception on the way is
            // swallowed so the rest of the row still binds.
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(comment.getUSER().getLCFile("avatar").getUrl(), 200), holder.avatarView);
        } catch (Exception e) {
        }
        holder.usernameView.setText(comment.getUSER().getUsername());
        LogUtils.e("PostComment review：" + comment.getReviewState());
        // State 1 shows the pending label ("正在审核"), state -1 shows the rejected label ("审核不通过"),
        // and every other value hides the label.
        if (comment.getReviewState() == 1) {
            holder.reviewStateView.setText("正在审核");
            holder.reviewStateView.setVisibility(View.VISIBLE);
        } else if (comment.getReviewState() == -1) {
            holder.reviewStateView.setText("审核不通过");
            holder.reviewStateView.setVisibility(View.VISIBLE);
        } else {
            holder.reviewStateView.setVisibility(View.GONE);
        }
        int upvoteCount = comment.getUPVOTESCOUNT();
        // The current comment is stored on the like view because its click handler is attached
        // once in findViews. That handler must read the comment of whichever row the view now
        // shows.
        holder.upvoteView.setTag(comment);
        // isTop drives the selected state, which picks the word in the label below; both branches
        // use the same text color.
        if (comment.isTop()) {
            holder.upvoteView.setSelected(true);
            holder.upvoteView.setTextColor(Color.parseColor("#BBBBBB"));
        } else {
            holder.upvoteView.setSelected(false);
            holder.upvoteView.setTextColor(Color.parseColor("#BBBBBB"));
        }
        // The word follows the selected state, then a count above 0, e.g. "已赞 5"; a count of 0 shows
        // the word alone.
        holder.upvoteView.setText((holder.upvoteView.isSelected() ? "已赞" : "赞") + (upvoteCount > 0 ? " " + upvoteCount : ""));
        // A reply to another user is prefixed with "@", that user's name and a full-width colon,
        // e.g. "@name：text".
        if (comment.getLCObject("targetUser") != null) {
            LCUser targetUser = comment.getLCObject("targetUser");
            String targetUserName = targetUser.getUsername();
            holder.contentView.setText("@" + targetUserName + "：" + comment.getCONTENT());
        } else {
            holder.contentView.setText(comment.getCONTENT());
        }
        LogUtils.e("ip==c=" + comment.getIp());
        // The ip value is appended after " · " only when it is non-empty; otherwise the line holds
        // just the relative time.
        if (!TextUtils.isEmpty(comment.getIp())) {
            holder.metaView.setText(DateTimeUtils.formatTimeAgo(comment.getCreatedAt()) + " · " + comment.getIp());
        } else {
            holder.metaView.setText(DateTimeUtils.formatTimeAgo(comment.getCreatedAt()));
        }
        holder.replyIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getListener() != null) {
                    getListener().onReply(comment, position);
                }
            }
        });
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the comment has no user, the avatar tap does nothing.
                if (comment.getUSER() == null) return;

                IntentRouter.openUserHomePage(context, comment.getUSER());
            }
        });

        holder.deleteView.setVisibility(deletable ? View.VISIBLE : View.GONE);

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The comment is deleted by object id through PostUtils, then removed from the
                // local list at the position captured when this row was bound, followed by a
                // redraw.
                PostUtils.deletePostComment(comment.getObjectId());
                comments.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    class CommentViewHolder {
        ImageView avatarView;
        TextView usernameView;
        TextView upvoteView;
        TextView contentView;
        TextView metaView;
        ImageView replyIcon;
        TextView reviewStateView;
        TextView deleteView;

        public void findViews(View view) {
            avatarView = view.findViewById(R.id.item_comment_avatar);
            usernameView = view.findViewById(R.id.item_comment_username);
            upvoteView = view.findViewById(R.id.item_comment_upvote);
            contentView = view.findViewById(R.id.item_comment_content);
            metaView = view.findViewById(R.id.item_comment_time);
            replyIcon = view.findViewById(R.id.item_comment_reply_icon);
            deleteView = view.findViewById(R.id.item_comment_delete);
            reviewStateView = view.findViewById(R.id.item_comment_state);

            // Attached once per inflated view rather than on each bind; it reads the comment from
            // the view's tag, which bindView sets.
            upvoteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener() != null) {
                        getListener().onUpvote((PostComment) upvoteView.getTag());

                    }
                }
            });
        }
    }

}
