/*
 * Shows a list of user notifications in a ListView, one inflated row per item, and sends taps on a
 * row to the screen that fits its kind. getView reuses rows through NotificationViewHolder and
 * hands each one to bindView. bindView reads the "kind" code and turns it into an action line,
 * decides whether the name, content and flag views show, and attaches click listeners that capture
 * that row's notification. The backing list is shared with the caller and read on every call, so
 * the caller must call notifyDataSetChanged after it changes the list.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.plan.PlanDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.CommentListAct;
import com.daltetec.com.xichuangzhu.poetry.PoetryListActivity;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.vip.MyWalletActivity;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    private List<UserNotification> notifications;

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to it show through
     * getCount and getItem.
     */
    public NotificationAdapter(Context context, List<UserNotification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    @Override
    public UserNotification getItem(int position) {
        return notifications.get(position);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates and tags a row only when there is no view to recycle; otherwise it takes the holder
     * stored in the tag, so every row is fully rebound by bindView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
        View v = convertView;
        if (v == null) {
            holder = new NotificationViewHolder();
            v = View.inflate(context, R.layout.notification_item, null);
            holder.findViews(v);
            v.setTag(holder);
        } else {
            holder = (NotificationViewHolder) v.getTag();
        }
        bindView(position, holder);
        return v;
    }

    /**
     * Binds one notification into a recycled row. Each branch sets only the views it touches, so
     * any visibility left unset here stays as the previous row left it.
     */
    private void bindView(int position, NotificationViewHolder holder) {
        final UserNotification notification = getItem(position);
        String avatarSize;
            // The suffix is appended to the avatar file URL to request an image sized by the
            // view's current width.
            avatarSize = "?imageView2/2/w/" + holder.avatar.getWidth();
        // A failure while reading the user, the avatar file or its URL is swallowed, and the
        // ImageView is cleared, with any load still pending for it.
        try {
            ImageLoadUtils.loadImageSimple(notification.getUSER().getLCFile("avatar").getUrl()+avatarSize, holder.avatar);
        } catch (Exception ignored){
            Glide.with(context.getApplicationContext()).clear(holder.avatar);
        }

            // The "kind" field has to be present as an Integer, because the cast unboxes it into
            // an int. It chooses both the text built below and the click target further down.
            int kind = (Integer) notification.get("kind");
            String content = notification.getCONTENT();
            String action = "";
            // Kinds 1, 16 and 17 hide the flag and leave the action empty, so only the name,
            // content and time show.
            if (kind == 1||kind == 16||kind == 17) {
                holder.flagLayout.setVisibility(View.GONE);
            } else if (kind == 2) { // 回复了你
                holder.flagLayout.setVisibility(View.VISIBLE);
                action = "回复了你";
            } else if (kind == 3) { // 评论了你的
                action = "评论了你的" + notification.getChannelName() + "作品";
                holder.flagLayout.setVisibility(View.VISIBLE);
            } else if (kind == 4) { // 点赞了你的
                action = "点赞了你的" + notification.getChannelName() + "作品";
                holder.flagLayout.setVisibility(View.VISIBLE);
            } else if (kind == 5) { // 精选
                holder.flagLayout.setVisibility(View.GONE);
                // Kind 5 replaces the server content with a fixed message, so the content view
                // shows that text instead.
                content = "您的内容已被收录为精选";
            } else if (kind == 6) { // 关注了你
                holder.flagLayout.setVisibility(View.VISIBLE);
                action = "关注了你";
            } else if (kind == 9) { // 评论了你的话题
                action = "评论了你的" + notification.getTopicName();
                holder.flagLayout.setVisibility(View.VISIBLE);
            } else if (kind == 10) { // 赞了你
                holder.flagLayout.setVisibility(View.VISIBLE);
                action = "赞了你";
            } else if (kind == 15) { // 赏了你
                // Kind 15 words the tip in coins when "payment" equals "coin" and in money
                // otherwise. Both versions put the raw "money" value between the fixed words.
                action = "coin".equals(notification.get("payment")) ? "赏了你 "+notification.get("money")+" 个西窗币":"赏了你 "+notification.get("money")+" 元";
                holder.flagLayout.setVisibility(View.VISIBLE);
            } else if (kind == 19) { // 在评论中提到了你
                holder.flagLayout.setVisibility(View.VISIBLE);
                action = "在评论中提到了你";
            } else if (kind == 20) { // 在帖子中提到了你
                holder.flagLayout.setVisibility(View.VISIBLE);
                action = "在帖子中提到了你";
            } else if (kind == 21) { // 评论了你的...
                action = "评论了你的" + notification.getChannelName();
                holder.flagLayout.setVisibility(View.VISIBLE);
            } else if (kind == 22) { // 收藏了你的...
                action = "收藏了你的" + notification.getChannelName() + "作品";
            } else if (kind == 23) {
                action = "收藏了你的诗单";
            } else if (kind == 24) {
                action = "收藏了你的专辑";
            } else if (kind == 25) {
                action = "收藏了你的学习计划";
            } else if (kind == 27) {
                action = notification.getCONTENT();
            }else if (kind == 28) {
                // With no signed-in user, kind 28 keeps an empty action. Otherwise the wording
                // depends on whether the notification's user is the current user, and it falls
                // back to a generic topic word when there is no topic.
                if (LCUser.getCurrentUser()!=null){
                if (TextUtils.equals(LCUser.getCurrentUser().getObjectId(), notification.getUSER().getObjectId())){
                    action = notification.getTopic()!=null?"你成功参与了#"+notification.getTopic().getTitle():"你成功参与了#话题" ;
                }else {
                    action =notification.getTopic()!=null? notification.getUSER().getUsername()+"成功参与了#"+notification.getTopic().getTitle():
                            notification.getUSER().getUsername()+"成功参与了#话题";
                    }
                }
            } else if (kind == 29) {
                // Kinds 29 and 30 build the same text from the topic title, and leave the action
                // empty when there is no topic.
                action = notification.getTopic()!=null?"你参与的《"+notification.getTopic().getTitle()+"》有来者矣":"";
            } else if (kind == 30) {
                action = notification.getTopic()!=null?"你参与的《"+notification.getTopic().getTitle()+"》有来者矣":"";
            }else if (kind == 31||kind == 32||kind == 33) {
                action = "";
            }else if (kind == 39) {
                action = "您已成功体现"+notification.getMoney() ;
            }else if (kind == 34) {
                action = "访问了你的主页" ;
            }else if (kind == 37) {
                action = "您支出了"+notification.getMoney()+"个西窗币" ;
            }else if (kind == 38) {
                action = "您已成功充值"+notification.getMoney()+"个西窗币" ;
            }

            holder.name.setText(notification.getUSER().getUsername());
            // For kinds 27, 29 and 30 the sender name is hidden, because their action line already
            // reads as a full sentence.
            if ( kind == 29||kind == 30||kind ==27){
                holder.name.setVisibility(View.GONE);
            }else {
                holder.name.setVisibility(View.VISIBLE);
            }
            holder.action.setText(action);
            // An empty content always hides the content view. Kinds 34, 27, 29 and 30 hide it even
            // when it has text, since kind 27 already shows the content as its action.
            if (TextUtils.isEmpty(content)) {
                holder.content.setVisibility(View.GONE);
            } else {
                if (kind == 34 || kind == 29||kind == 30||kind ==27){
                    holder.content.setVisibility(View.GONE);
                }else {
                    holder.content.setVisibility(View.VISIBLE);
                    holder.content.setText(content);
                }
            }
        // Formats the creation time to minute precision, so getCreatedAt must not be null.
        holder.time.setText(DateTimeUtils.formatTimestampMinute(notification.getCreatedAt().getTime()));

        // Avatar taps always open the sender's home page, whatever the kind.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentRouter.openUserHomePage(context, notification.getUSER());
            }
        });
        // The listeners are created again on every bind, so they capture this row's notification
        // and kind and never a recycled one.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // An attached post takes priority over the kind: any notification with a post
                // opens its comment list, and the checks below run only when there is none.
                if (null != notification.getPOST()) {
                    intent = new Intent(context, CommentListAct.class);
                    intent.putExtra("postId", notification.getPOST().getObjectId());
                    context.startActivity(intent);
                }else if (kind == 9){
                    LCObject object = notification.getTopicReply();
                    if(object!=null){

                        context.startActivity(new Intent(context, TopicCommListActivity.class).putExtra("topicReply",object.toString()));
                    }
                }else if (kind == 23){
                    intent = new Intent(context, PoetryListActivity.class);
                    intent.putExtra("listId", notification.getList().getObjectId());
                    context.startActivity(intent);
                }else if (kind == 24){
                    intent = new Intent(context, PostSubjectActivity.class);
                    intent.putExtra("postCollectionId", notification.getPostCollectionId());
                    context.startActivity(intent);
                }else if (kind == 29||kind == 30){
                    LCObject tObject = notification.getTopic();
                    if(tObject!=null){
                        context.startActivity(new Intent(context, TopicGameDetActivity.class).putExtra("topicId",tObject.getObjectId()).putExtra("topic",tObject.toString()));

                    }
                }else if(kind == 34||kind == 6){
                    IntentRouter.openUserHomePage(context, notification.getUSER());
                }else  if (kind == 37||kind == 38){
                    context.startActivity(new Intent(context,MyWalletActivity.class));
                }else if ( kind == 25||kind == 27){
                    Intent intent1 = new Intent(context,PlanDetailActivity.class);
                    LCObject tObject = notification.getStudyPlan();

                    if(tObject!=null){
                        intent1.putExtra("planId",tObject.getObjectId());
                        context.startActivity(intent1);
                    }
                }
            }
        });
    }

    /**
     * Static accessor that hands out the context an adapter was built with.
     */
    static Context getContext(NotificationAdapter adapter){
        return adapter.context;
    }

    /**
     * Caches the row's child views once per inflated row, so a rebind needs no findViewById
     * lookups.
     */
    class NotificationViewHolder {
        ImageView avatar;
        TextView name;
        TextView action;
        TextView content;
        TextView time;
        LinearLayout flagLayout;
        LinearLayout commentLayout;

        public void findViews(View view) {

            avatar = view.findViewById(R.id.avatar_iv);
            name = view.findViewById(R.id.name_tv);
            action = view.findViewById(R.id.action_tv);
            content = view.findViewById(R.id.content_tv);
            time = view.findViewById(R.id.time_tv);
            flagLayout = view.findViewById(R.id.flag_layout);
            commentLayout = view.findViewById(R.id.comment_layout);
        }

    }
}
