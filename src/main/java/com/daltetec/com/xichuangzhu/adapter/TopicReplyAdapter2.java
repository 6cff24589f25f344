/*
 * Shows the replies to a topic as a recycled list. Each row shows the author, trimmed content, a
 * relative time, comment and like counts and, when present, the work the reply refers to. Rows
 * link to the reply's comment list, the author's page, the linked work, a compose-comment screen
 * and a report menu. Commenting, liking and reporting first send signed-out users to login. Likes
 * go through cloud functions, and the row updates the reply object and its own views only after
 * the server reports success.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.poetry.TopicCommListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.PostUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 作品回复
 *
 */
public class TopicReplyAdapter2 extends RecyclerView.Adapter {
    /**
     * A caller-supplied list read by position on every bind; null is treated as empty.
     */
    private List<TopicReply> replies;
    private Context context;

    public TopicReplyAdapter2(Context context, List<TopicReply> topicReplies) {
        this.context = context;
        this.replies = topicReplies;
    }


    /**
     * Gives the view a short vertical bounce: it jumps to 1.2 times its height and shrinks back to
     * normal over 200 ms.
     */
    private void playScaleAnimation(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
        animator.setDuration(200); // 动画持续200毫秒
        animator.start();
    }

    /**
     * Opens PostUtils' report dialog with the given text. The report menu passes the reply's
     * object id here.
     */
    private void showToast(String text) {
        PostUtils.showReportReplyDialog(context, text);
    }


    @Override
    public int getItemCount() {
        return replies == null?0:replies.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ReplyViewHolder replyViewHolder =(ReplyViewHolder) holder;
        replyViewHolder.bindData(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's XML layout params are not applied by the
        // list.
        return new ReplyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_topic_reply2,null));
    }

    /**
     * Holds one row's views. bindData rewires every listener on each bind, so a recycled holder
     * does not keep handlers for an earlier reply.
     */
    class  ReplyViewHolder extends  RecyclerView.ViewHolder{

        private TextView userNameText;
        private TextView contentText;
        private TextView timeText;
        private TextView commentCountText,likeCountText,worksText,subtitleText;
        private ImageView moreButton,likeIcon;
        private XCRoundRectImageView avatarImage;
        private LinearLayout commentLayout,likeLayout,itemLayout;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.expand_layout);
            avatarImage =itemView.findViewById(R.id.xc_iv_poet);
            moreButton =itemView.findViewById(R.id.iv_microblog_more);
            userNameText =itemView.findViewById(R.id.tv_microblog_username);
            subtitleText= itemView.findViewById(R.id.subtitle_tv);
            contentText =itemView.findViewById(R.id.tv_microblog_content);
            timeText =itemView.findViewById(R.id.tv_microblog_time);
            commentCountText =itemView.findViewById(R.id.comm_count_text);
            likeCountText =itemView.findViewById(R.id.tv_microblog_zan);
            likeIcon =itemView.findViewById(R.id.iv_microblog_zan);
            commentLayout =itemView.findViewById(R.id.comm_btn_layout);
            likeLayout =itemView.findViewById(R.id.microblog_btn_zan);
            worksText =itemView.findViewById(R.id.microblog_work_text);
        }

        public void bindData(int position){
            // The like button is hidden on every bind, although its click handler below is still
            // attached.
            likeLayout.setVisibility(View.GONE);
            TopicReply reply = replies.get(position);

            ImageLoadUtils.loadImage(reply.getAvatarUrl(150), avatarImage);

            userNameText.setText(reply.getUser().getUsername());

            // Whitespace is trimmed only for display.
            contentText.setText(reply.getContent().trim());
            timeText.setText(DateTimeUtils.formatTimeAgo(reply.getCreatedAt()));
            // Zero comments hides the counter instead of showing 0. The like count, by contrast,
            // is always written, including 0.
            if(reply.getCommCount() == 0){
                commentCountText.setVisibility(View.GONE);
            }else{
                commentCountText.setVisibility(View.VISIBLE);
                commentCountText.setText(reply.getCommCount()+"");
            }
            likeCountText.setText(reply.getLikeCount() + "");
            likeIcon.setImageResource(reply.isLiked()?R.drawable.zan_true:R.drawable.zan_false);
            // Visibility is reset in both branches because holders are recycled. Without this, a
            // row that showed a work earlier would keep showing it.
            Works works = reply.getWors();
            if(works != null){
                worksText.setVisibility(View.VISIBLE);
                worksText.setText(works.getAuthor() + " 《"+ works.getTitle()+"》");
                worksText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the poetry detail by the work's local id, passing null for the
                        // other two arguments.
                        IntentRouter.openPoetryDetail(context,null,null,works.getLocalWorkId());
                    }
                });
            }else{
                worksText.setVisibility(View.GONE);
            }
            // Tapping the body opens the reply's comment list, with the reply passed in its
            // toString() form.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(new Intent(context, TopicCommListActivity.class)
                            .putExtra("topicReply", reply.toString()));
                }
            });

            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(reply.getUser() == null) return;
                    IntentRouter.openUserHomePage(context, reply.getUser());
                }
            });

            // The menu listener receives this holder and the reply, so the report menu can reach
            // the reply's id.
            moreButton.setOnClickListener(new ReplyMenuClickListener(this,reply));
            /**
             * 添加评论
             */
            commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Signed-out users are sent to login, and no compose screen opens.
                    if(LCUser.getCurrentUser() == null){
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    Intent intent  = new Intent(context, TopicCommentActivity.class);
                    intent.putExtra("topicReply",reply.toString());
                    context.startActivity(intent);

                }
            });
            /**
             * 点赞
             */
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(LCUser.getCurrentUser() == null){
                        context.startActivity(new Intent(context, LoginActivity.class));
                        return;
                    }
                    // The cloud functions receive only the reply's object id. The liked flag read
                    // at click time picks likeTopicReply or unlikeTopicReply.
                    Map<String,Object> params = new HashMap<>();
                    params.put("topicReplyId",reply.getObjectId());
                    if (!reply.isLiked()) {
                        CloudApi.callFunction("likeTopicReply", params, new FunctionCallback<HashMap<String,Boolean>>() {
                            @Override
                            public void done(HashMap<String,Boolean> object, LCException e) {
                                if (e == null) {
                                    // Local state changes only when there is no exception and the
                                    // result map reports succeeded; otherwise the row stays as it
                                    // was. For example, a reply showing 4 likes becomes 5, with
                                    // the filled icon and a bounce.
                                    if(object!=null && object.get("succeeded")) {
                                        reply.setlikeCount(reply.getLikeCount()+1);
                                        reply.setLiked(true);
                                        getLikeIcon().setImageResource(R.drawable.zan_true);
                                        getLikeCountText().setText(""+reply.getLikeCount());
                                        playScaleAnimation(getLikeIcon());
                                    }
                                }
                            }
                        });
                    } else {
                        CloudApi.callFunction("unlikeTopicReply", params, new FunctionCallback<HashMap<String,Boolean>>() {
                            @Override
                            public void done(HashMap<String,Boolean> object, LCException e) {
                                if (e == null) {
                                    if(object!=null && object.get("succeeded")) {
                                        // Mirrors the like path, so 5 becomes 4 with the empty
                                        // icon, but without the bounce animation.
                                        reply.setlikeCount(reply.getLikeCount()-1);
                                        reply.setLiked(false);
                                        getLikeIcon().setImageResource(R.drawable.zan_false);
                                        getLikeCountText().setText(""+reply.getLikeCount());
                                    }
                                }
                            }
                        });
                    }
                }
            });


        }

        public TextView getLikeCountText() {
            return likeCountText;
        }

        public ImageView getLikeIcon() {
            return likeIcon;
        }
    }
    /**
     * Opens a bottom-sheet picker with a single report entry for the reply this listener was
     * created with.
     */
    class ReplyMenuClickListener  implements View.OnClickListener{
        ReplyViewHolder holder;
        TopicReply reply;
        ReplyMenuClickListener(ReplyViewHolder holder,TopicReply topicReply){
            this.holder = holder;
            this.reply = topicReply;

        }
        @Override
        public void onClick(View view) {
            List<String> menus = new ArrayList<>();
            menus.add("举报");
            final PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(context);
            // The item listener keeps the builder so it can close the sheet after a choice.
            builder.showItems(menus, new ReportMenuItemListener(this,builder));
        }
        class ReportMenuItemListener implements AdapterView.OnItemClickListener{
            ReplyMenuClickListener menuListener;
            PickerBottomSheet.Builder builder;
            ReportMenuItemListener(ReplyMenuClickListener menuClickListener,PickerBottomSheet.Builder builder){
                this.menuListener = menuClickListener;
                this.builder = builder;
            }
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Signed-out users are sent to login, and the sheet is left open.
                if(LCUser.getCurrentUser() == null){
                    context.startActivity(new Intent(context, LoginActivity.class));
                    return;
                }
                // Index 0 is the only entry, 举报, and passes the reply's object id to the report
                // dialog.
                if(i==0) showToast(menuListener.reply.getObjectId());
                // Closes the sheet after any choice made while signed in.
                builder.dismiss();
            }
        }
    }
}
