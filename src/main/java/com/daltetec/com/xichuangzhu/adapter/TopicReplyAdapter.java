/*
 * Renders a topic reply's detail list: index 0 holds the TopicReply shown as a header, and every
 * later index holds a TopicReplyComment row. Items are plain Objects, so the view type is chosen
 * by position and each bindData checks the item's class before casting. The header wires its
 * avatar, works, comment, like and report actions and loads likers from the cloud. Like and report
 * handling lives in LikeClickListener and ReportClickListener, which reach this adapter's private
 * state through getContext and HeaderViewHolder's static helpers; their callbacks update the
 * header in place. Taps on comment rows go to the ReplyActionListener set by setListener.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicReplyAdapter extends RecyclerView.Adapter {
    /**
     * View type 0 is the header row and 1 is every comment row.
     */
    private final int headerType = 0, itemType = 1;
    private Context context;
    private List<Object> items;
    /**
     * Optional; while it is null, taps on comment rows do nothing.
     */
    private ReplyActionListener listener;
    public TopicReplyAdapter(Context context, List<Object> items){
        this.context = context;
        this.items = items;
    }

    // Used by the click listener classes of this package
    static Context getContext(TopicReplyAdapter adapter) {
        // context is private, so the top-level listener classes in this package can only read it
        // through this accessor.
        return adapter.context;
    }

    @Override
    public int getItemCount() {
        // A null list gives no rows, not even the header.
        if (items == null)
            return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, so the TopicReply must sit at index 0 for the header
        // to bind; any other item there is skipped by the header's instanceof check.
        if(position == 0){
            return headerType;
        }
        return itemType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the same position test as getItemViewType, so each cast matches the holder created
        // for that position's type.
        if(position == 0){
            ((HeaderViewHolder)holder).bindData(position);
            return;
        }
        ((CommentViewHolder)holder).bindData(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == headerType){
            // The header is inflated with a null parent, so layout_ attributes on its root are not
            // applied, unlike comment rows, which are inflated against parent.
            return new HeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.topic_reply_header, null));
        }
        return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.topic_reply_comment_item, parent, false));
    }
    public void setListener(ReplyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the comment whose row, or whose more button, was tapped.
     */
    public interface ReplyActionListener {
        void onReplyClick(TopicReplyComment comment);
    }
    /**
     * Binds the TopicReply at index 0: profile, content, counts, works link, action buttons and a
     * row of liker avatars fetched from the cloud.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout headerLayout;
        private XCRoundRectImageView avatarView;
        private ImageView moreButton;
        private TextView nameView;
        private TextView subtitleView;
        private TextView contentView;
        private TextView timeView;
        private TextView commentCountView;
        private TextView likeCountView;
        private ImageView likeIcon;
        private LinearLayout likeLayout;
        private LinearLayout commentLayout;
        private TextView worksView;
        private FlowLayout likersFlow;
        private LinearLayout likersLayout;
        private TextView replyHintView;
        public HeaderViewHolder(View itemView){
            super(itemView);
            headerLayout = itemView.findViewById(R.id.header_layout);
            avatarView = itemView.findViewById(R.id.avatar_imageView);
            moreButton = itemView.findViewById(R.id.more_button);
            nameView = itemView.findViewById(R.id.name_textView);
            subtitleView = itemView.findViewById(R.id.subtitle_textView);
            contentView = itemView.findViewById(R.id.content_textView);
            timeView = itemView.findViewById(R.id.time_textView);
            commentCountView = itemView.findViewById(R.id.comment_count_textView);
            likeCountView = itemView.findViewById(R.id.like_count_textView);
            likeIcon = itemView.findViewById(R.id.like_imageView);
            likeLayout = itemView.findViewById(R.id.like_indicator);
            commentLayout = itemView.findViewById(R.id.comment_button);
            worksView = itemView.findViewById(R.id.works_textView);
            likersFlow = itemView.findViewById(R.id.likersFlowLayout);
            likersLayout = itemView.findViewById(R.id.likersLayout);
            replyHintView = itemView.findViewById(R.id.reply_hint_textView);
        }
        // Used by the click listener and callback classes of this package
        static TextView getLikeCountView(HeaderViewHolder holder) {
            return holder.likeCountView;
        }
        static ImageView getLikeIcon(HeaderViewHolder holder) {
            return holder.likeIcon;
        }
        static void refreshLikers(HeaderViewHolder holder, TopicReply reply) {
            holder.fetchLikers(reply);
        }
        static void animateClick(HeaderViewHolder holder, View view) {
            holder.animateScale(view);
        }
        static void copyTextOf(HeaderViewHolder holder, String content) {
            holder.copyText(content);
        }
        /**
         * Asks getTopicReplyLikers for page 1 only, and the avatars update only when the call
         * returns without error and with a list. Runs on every header bind and again after each
         * successful like or unlike.
         */
        private void fetchLikers(TopicReply reply){
            Map<String, String> param = new HashMap<String, String>();
            param.put("page", "1");
            param.put("topicReplyId", reply.getObjectId());
            CloudApi.callFunctionForList("getTopicReplyLikers", param, new FunctionCallback<List<LCUser>>() {
                @Override
                public void done(List<LCUser> lcUsers, LCException e) {
                    if(e == null && lcUsers != null){
                        showLikers(lcUsers, reply);
                    }

                }
            });
        }
        private void showLikers(List<LCUser> users, TopicReply reply){
            // An empty result hides the whole likers row.
            if(users == null || users.size() == 0){
                likersLayout.setVisibility(View.GONE);
                return;
            }
            likersLayout.setVisibility(View.VISIBLE);
            // Old avatars are removed first because this runs again on each bind and each like
            // change; without that, avatars would pile up.
            likersFlow.removeAllViews();
            likersLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply is sent as its toString() text under topicReply, the same form the
                    // comment button sends.
                    context.startActivity(new Intent(context, LikeUserListActivity.class)
                            .putExtra("topicReply", reply.toString()));
                }
            });
            for (int i = 0; i < users.size(); i++) {
                XCRoundRectImageView imageView = new XCRoundRectImageView(context);
                // Each liker avatar is a 25 dp square, loaded through resizeImageUrl at width 100.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(CommonUtils2.dpToPx(context, 25), CommonUtils2.dpToPx(context, 25)));
                // Any exception while reading the avatar URL is ignored, leaving an empty 25 dp
                // cell for that user.
                try {
                    String lcFile = users.get(i).getLCFile("avatar").getUrl();
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(lcFile, 100), imageView);
                }catch (Exception ignored){}
                likersFlow.addView(imageView);
            }
        }
        private void animateScale(View view){
            // Scales only Y, from 1.2 down to 1.0 over 200 ms, as a short pop on the clicked view.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
            objectAnimator.setDuration(200l);
            objectAnimator.start();
        }
        private void copyText(String content){
            // Shows PostUtils' report-reply dialog for the given content; when called from
            // ReportItemClickListener, that content is the reply's objectId.
            PostUtils.showReportReplyDialog(context, content);
        }
        public void bindData(int position){
            // Always reads index 0, whatever position is; if that item is not a TopicReply, the
            // views keep their earlier content.
            if(!(items.get(0) instanceof TopicReply)){
                return;
            }
            TopicReply reply = (TopicReply)items.get(0);
            ImageLoadUtils.loadImageSimple(reply.getAvatarUrl(150), avatarView);
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(reply.getUser() == null) return;
                    IntentRouter.openUserHomePage(context, reply.getUser());
                }
            });
            // A reply without a user shows an empty name, and a tap on its avatar does nothing.
            nameView.setText(reply.getUser() == null ? "" : reply.getUser().getUsername());
            contentView.setText(reply.getContent());
            timeView.setText(DateTimeUtils.formatTimeAgo(reply.getCreatedAt()));
            commentCountView.setText(reply.getCommCount()+"");
            likeCountView.setText(reply.getLikeCount()+"");
            likeIcon.setImageResource(reply.isLiked() ? R.drawable.ic_reply_liked : R.drawable.ic_reply_like_gray);
            // The works line appears only when the reply has works, as the author plus 《title》,
            // and a tap opens the poem detail by its local work id. Visibility is set in both
            // branches so a reused header never keeps the old state.
            Works works = reply.getWors();
            if(works != null) {
                worksView.setVisibility(View.VISIBLE);
                worksView.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
                worksView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentRouter.openPoetryDetail(context, null, null, works.getLocalWorkId());
                    }
                });
            }else{
                worksView.setVisibility(View.GONE);
            }
            // Each bind starts a fresh likers request.
            fetchLikers(reply);
            // New listeners are made on each bind so they hold this holder and the current reply.
            moreButton.setOnClickListener(new ReportClickListener(TopicReplyAdapter.this, this, reply));
            likeLayout.setOnClickListener(new LikeClickListener(TopicReplyAdapter.this, this, reply));
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same login gate as liking and reporting: with no user, LoginActivity
                    // opens instead of the comment screen.
                    if(LCUser.getCurrentUser() ==null){
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    Intent intent = new Intent(context, TopicCommentActivity.class);
                    intent.putExtra("topicReply", reply.toString());
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Binds one TopicReplyComment row and forwards taps on it to the listener.
     */
    private class CommentViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout contentLayout;
        private ImageView avatarView;
        private TextView nameView;
        private TextView replyContentView;
        private TextView timeView;
        private TextView reviewStatusView;
        private ImageView moreButton;
        public CommentViewHolder(View itemView){
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_layout);
            avatarView = itemView.findViewById(R.id.avatar_imageView);
            nameView = itemView.findViewById(R.id.comment_name_textView);
            replyContentView = itemView.findViewById(R.id.reply_content_textView);
            timeView = itemView.findViewById(R.id.comment_time_textView);
            reviewStatusView = itemView.findViewById(R.id.response_status_textView);
            moreButton = itemView.findViewById(R.id.more_button);
        }
        public void bindData(int position){
            // A row whose item is not a TopicReplyComment is left unbound.
            if(!(items.get(position) instanceof TopicReplyComment)){
                return;
            }
            TopicReplyComment comment = (TopicReplyComment)items.get(position);
            ImageLoadUtils.loadImageSimple(comment.getAvatarUrl(120), avatarView);
            nameView.setText(comment.getUser() == null ? "" : comment.getUser().getUsername());
            // reviewState 1 shows "正在审核", -1 shows "审核不通过", and any other value hides the label.
            if(comment.getReviewState() == 1){
                reviewStatusView.setText("正在审核");
                reviewStatusView.setVisibility(View.VISIBLE);
            }else if(comment.getReviewState() == -1){
                reviewStatusView.setText("审核不通过");
                reviewStatusView.setVisibility(View.VISIBLE);
            }else{
                reviewStatusView.setVisibility(View.GONE);
            }
            // With a targetUser, the text becomes "@" + name + "：" + content; for example, target
            // li and content 好 give "@li：好". The target is read as an LCUser.
            if(comment.getLCObject("targetUser")!=null){
                replyContentView.setText("@"+((LCUser)comment.getLCObject("targetUser")).getUsername() +"："+comment.getContent());
            }else
                replyContentView.setText(comment.getContent());
            timeView.setText(DateTimeUtils.formatTimeAgo(comment.getCreatedAt()));
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(comment.getUser() == null) return;
                    IntentRouter.openUserHomePage(context, comment.getUser());
                }
            });
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the tap a no-op.
                    if(listener != null){
                        listener.onReplyClick(comment);
                    }
                }
            });
            // The more button just replays contentLayout's click, so both end in onReplyClick.
            moreButton.setOnClickListener(v -> contentLayout.performClick());
        }

    }
}
