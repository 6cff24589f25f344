/*
 * Renders a topic reply thread. Position 0 is a header bound from the TopicReply, and every later
 * position is a TopicReplyComment row. The header shows the author, text, counts, linked work and
 * a strip of liker avatars. Its like, unlike, report and liker-list actions go through CloudApi
 * cloud functions, and the callbacks update the header's views directly. Comment rows open the
 * commenter's home page on an avatar tap and forward a row tap to the DoTopicCommentListener set
 * through setOnCommentEventListener. The list reference from the caller is kept, not copied.
 */
package com.daltetec.com.xichuangzhu.adapter;

import com.valdafen.commonlib.api.CloudApi;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.model.TopicReply;
import com.daltetec.com.xichuangzhu.model.TopicReplyComment;
import com.daltetec.com.xichuangzhu.poetry.LikeUserListActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;
import com.daltetec.com.xichuangzhu.widget.FlowLayout;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 话题回复
 */

public class TopicCommAdapter extends RecyclerView.Adapter {
    /**
     * View type for the header row at position 0.
     */
    private final int HEAD=0;
    /**
     * View type for every comment row after the header.
     */
    private final int ITEM=1;
    private Context context;
    /**
     * Holds mixed objects: index 0 is expected to be the TopicReply and later indexes
     * TopicReplyComment. A row whose item has another type is left as it was last bound.
     */
    private List<Object> commentList;
    /**
     * 评论事件监听
     */
    private DoTopicCommentListener listener;

    public TopicCommAdapter(Context context,List<Object> commentList){
        this.context=context;
        this.commentList=commentList;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on position, not on the object stored there, so the list's first
        // element decides what the header shows.
        if(position==0){
            return HEAD;
        }
        return ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==HEAD){
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.topic_comm_head,null));
        }else{
            return new ITEMHolder(LayoutInflater.from(context).inflate(R.layout.topic_comm_item,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This must stay in step with getItemViewType; if the two disagree, the holder cast here
        // fails.
        if(position==0){
            ((HeadHolder)holder).bindData(position);
        }else{
            ((ITEMHolder)holder).bindData(position);
        }
    }

    @Override
    public int getItemCount() {
        return commentList==null?0:commentList.size();
    }
    private class HeadHolder extends RecyclerView.ViewHolder{
        private LinearLayout root;
        private XCRoundRectImageView head;
        private ImageView menu;
        private TextView name;
        private TextView title;
        private TextView content;
        private TextView time;
        private TextView commCounts;
        private TextView likeCounts;
        private ImageView likeView;
        private LinearLayout commLine;
        private LinearLayout dolikeLine;
        private TextView work;

        /**
         * 推荐点赞用户
         */
        private FlowLayout flLayout;
        private LinearLayout likeuserLine;
        private TextView comm_sl;

        public HeadHolder(View itemView) {
            super(itemView);
            root=itemView.findViewById(R.id.game_root);
            head=itemView.findViewById(R.id.img_avatar);
            menu=itemView.findViewById(R.id.img_menu);
            name=itemView.findViewById(R.id.author_name);
            title=itemView.findViewById(R.id.title);
            content=itemView.findViewById(R.id.content);
            time=itemView.findViewById(R.id.date_time);
            commCounts=itemView.findViewById(R.id.comments_count);
            likeCounts=itemView.findViewById(R.id.likes_count);
            likeView=itemView.findViewById(R.id.like_view);
            commLine=itemView.findViewById(R.id.comm_line);
            dolikeLine=itemView.findViewById(R.id.like_line);
            work=itemView.findViewById(R.id.work);

            flLayout=itemView.findViewById(R.id.like_user);
            likeuserLine=itemView.findViewById(R.id.likeuser_line);
            comm_sl=itemView.findViewById(R.id.comm_sl);

        }

        public void bindData(int position) {
            // Reads index 0 directly rather than the position argument, because the header always
            // shows the reply at the top of the list.
            if(commentList.get(0) instanceof TopicReply){
                final TopicReply topicReply=(TopicReply)commentList.get(0);
                ImageLoadUtils.loadImage(topicReply.getAvatarUrl(150),head);
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Navigation happens only when the reply has an author. The flag is true
                        // when the viewer is that author; with no signed-in user, userId stays ""
                        // and never matches an object id.
                        if (topicReply.getUser() != null) {
                            // 当前登录用户
                            String userId = "";
                            LCUser cur = LCUser.getCurrentUser();
                            if (cur != null) {
                                userId = cur.getObjectId();
                            }

                            String postUserId = topicReply.getUser().getObjectId();

                            Intent intent = new Intent(context, MyHomePageActivity.class);
                            intent.putExtra("back", "返回");
                            intent.putExtra("user", topicReply.getUser().toString());
                            intent.putExtra("flag", userId.equals(postUserId));
                            context.startActivity(intent);
                        }

                    }
                });

                name.setText(topicReply.getUser().getUsername());
                content.setText(topicReply.getContent());
                time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
                // Numbers are joined to "" so that setText receives text; passing an int to
                // setText would be read as a string resource id.
                commCounts.setText(""+topicReply.getCommCount());
                likeCounts.setText(""+topicReply.getLikeCount());

                // The heart icon reflects the local liked flag that the like and unlike callbacks
                // below update.
                likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);

                final Works works=topicReply.getWors();
                if(works!=null){
                    work.setVisibility(View.VISIBLE);
                    work.setText(works.getAuthor()+" 《"+works.getTitle()+"》");
                }else{
                    work.setVisibility(View.GONE);
                }
                // works is captured here and used in the click handler. When works is null the
                // view is GONE, so this handler cannot fire.
                work.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A stored TRANS_LAYOUT value of 2 opens PoetryDetSecActivity; any other
                        // value opens PoetryDetailAct.
                        int transLayout = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
                        Intent intent;
                        if (transLayout == 2) {
                            intent = new Intent(context, PoetryDetSecActivity.class);
                        } else {
                            intent = new Intent(context, PoetryDetailAct.class);
                        }
                        intent.putExtra(Works.class.getSimpleName(), works.toString());
                        context.startActivity(intent);
                    }
                });

                // Asks the server for likers on every header bind, and the result arrives
                // asynchronously into initLikeUser.
                getLikeusers(topicReply);

                /**
                 * 更多
                 */
                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        // The menu has one entry, so item index 0 is the only one that reaches
                        // report.
                        List<String> menus = new ArrayList<>();
                        menus.add("举报");

                        final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                        builder.showItem(menus, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int po, long id) {
                                // A visitor who is not signed in is sent to login and the dialog
                                // stays open; it is dismissed only on the signed-in path.
                                if(LCUser.getCurrentUser()==null){
                                    context.startActivity(new Intent(context,LoginActivity.class));
                                }else{
                                    switch (po) {
                                        case 0:
                                            report(topicReply.getObjectId());
                                            break;
                                    }
                                    builder.dismiss();
                                }

                            }
                        });

                    }
                });
                /**
                 * 评论
                 */
                commLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(LCUser.getCurrentUser()==null){
                            context.startActivity(new Intent(context,LoginActivity.class));
                        }else{
                            Intent intent=new Intent(context, TopicCommentActivity.class);
                            intent.putExtra("topicReply",topicReply.toString());
                            context.startActivity(intent);
                        }
                    }
                });
                /**
                 * 赞
                 */
                dolikeLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(LCUser.getCurrentUser()==null){
                            context.startActivity(new Intent(context,LoginActivity.class));
                        }else{
                            Map<String, Object> map = new HashMap<>();
                            map.put("topicReplyId", topicReply.getObjectId());
                            // The local liked flag picks whether the unlike or the like cloud
                            // function is called, so this flag must match the server state for the
                            // toggle to be correct.
                            if (!topicReply.isLiked()) {
                                CloudApi.callFunction("likeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                                    @Override
                                    public void done(HashMap<String, Boolean> stringBooleanHashMap, LCException e) {
                                        // Local state changes only when the call returns no error
                                        // and a result map; otherwise the icon and count stay as
                                        // they were.
                                        if (e == null && stringBooleanHashMap != null) {
                                            Boolean succ = stringBooleanHashMap.get("succeeded");
                                            if (succ) {
                                                // The count is updated locally instead of
                                                // re-fetching the reply, e.g. 4 becomes 5. The liker
                                                // strip is then refreshed so the new liker can
                                                // appear.
                                                topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                                topicReply.setLiked(true);
                                                likeView.setImageResource(R.drawable.heart_on);
                                                likeCounts.setText("" + topicReply.getLikeCount());
                                                // The scale animation plays only on a successful
                                                // like, not on an unlike.
                                                likedAnim(likeView);
                                                /** 刷新推荐点赞用户列表**/
                                                getLikeusers(topicReply);
                                            }
                                        }

                                    }
                                });
                            } else {
                                CloudApi.callFunction("unlikeTopicReply", map, new FunctionCallback<HashMap<String, Boolean>>() {
                                    @Override
                                    public void done(HashMap<String, Boolean> stringBooleanHashMap, LCException e) {
                                        if (e == null && stringBooleanHashMap != null) {
                                            Boolean succ = stringBooleanHashMap.get("succeeded");
                                            if (succ) {
                                                // Mirrors the like branch: the count drops by one,
                                                // e.g. 5 becomes 4, the heart turns off, and the
                                                // liker strip is reloaded.
                                                topicReply.setlikeCount(topicReply.getLikeCount() - 1);
                                                topicReply.setLiked(false);
                                                likeView.setImageResource(R.drawable.heart_off);
                                                likeCounts.setText("" + topicReply.getLikeCount());
                                                /** 刷新推荐点赞用户列表**/
                                                getLikeusers(topicReply);
                                            }


                                        }

                                    }
                                });
                            }
                        }
                    }
                });

            }
        }

        /**
         * 赞的用户列表
         * @param topicReply
         */
        private void getLikeusers(final TopicReply topicReply){
            // Requests only the first page of likers, which is all the header strip shows; the
            // full list is on LikeUserListActivity.
            Map<String,String> map=new HashMap<>();
            map.put("page","1");
            map.put("topicReplyId", topicReply.getObjectId());
            CloudApi.callRPC("getTopicReplyLikers", map, new FunctionCallback<List<LCUser>>() {
                @Override
                public void done(List<LCUser> avUsers, LCException e) {
                    // On error or a null result the strip keeps whatever it showed before.
                    if(e==null&&avUsers!=null){
                        initLikeUser(avUsers,topicReply);
                    }
                }
            });
        }

        /**
         * 赞用户添加推荐
         */
        private void initLikeUser(List<LCUser> users,final TopicReply topicReply){
            // No likers hides the whole strip, including its click target.
            if(users==null||users.size()==0){

                likeuserLine.setVisibility(View.GONE);

            }else{
                likeuserLine.setVisibility(View.VISIBLE);
                // Old avatars are removed first, because a refresh after a like or unlike would
                // otherwise add a second set.
                flLayout.removeAllViews();
                likeuserLine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(new Intent(context, LikeUserListActivity.class)
                                .putExtra("topicReply",topicReply.toString()));
                    }
                });

                // Query suffix appended to each avatar URL to request a 100 px wide copy.
                String picWidth = "?imageView2/2/w/100";

                for (int i = 0; i < users.size(); i++) {
                    XCRoundRectImageView imageView = new XCRoundRectImageView(context);
                    // Each avatar is a fixed 25 dp square, converted to pixels for the current
                    // screen density.
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(Utils.dip2px(context,25),Utils.dip2px(context,25));
                    imageView.setLayoutParams(layoutParams);
                    try {
                        ImageLoadUtils.loadImage(users.get(i).getLCFile("avatar").getUrl() + picWidth, imageView);
                    } catch (Exception e) {
                        // 无头像时不加载
                    }
                    // The avatar view is added even when its image could not be loaded, so the
                    // strip still holds one slot per liker returned.
                    flLayout.addView(imageView);
                }
            }
        }

        /**
         * 赞动画
         *
         * @param view
         */
        private void likedAnim(View view) {
            // Scales the heart vertically from 1.2 back to 1 over 200 ms, a short pulse on like.
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1f);
            animator.setDuration(200);
            animator.start();
        }

        private void report(String id) {

            Map<String, Object> map = new HashMap<>();
            map.put("topicReplyId", id);

            // The result and any error are ignored, so the user gets no confirmation either way.
            CloudApi.callFunction("reportTopicReply", map, new FunctionCallback<Object>() {
                @Override
                public void done(Object o, LCException e) {

                }
            });
        }
    }
    private class ITEMHolder extends RecyclerView.ViewHolder{
        private LinearLayout topic_itemroot;
        private ImageView imgAvatar;
        private TextView userName;
        private TextView commentContent;
        private TextView createTime;
        private ImageView imgMenu;
        public ITEMHolder(View itemView) {
            super(itemView);
            topic_itemroot=itemView.findViewById(R.id.topic_itemroot);
            imgAvatar=itemView.findViewById(R.id.img_avatar);
            userName=itemView.findViewById(R.id.user_name);
            commentContent=itemView.findViewById(R.id.comment_content);
            createTime=itemView.findViewById(R.id.create_time);
            imgMenu=itemView.findViewById(R.id.img_menu);
        }

        public void bindData(int position) {
            // Rows whose item is not a TopicReplyComment keep the values they were last bound
            // with.
            if(commentList.get(position) instanceof TopicReplyComment){
                final TopicReplyComment topicReplyComment=(TopicReplyComment) commentList.get(position);
                ImageLoadUtils.loadImage(topicReplyComment.getAvatarUrl(120),imgAvatar);
                userName.setText(topicReplyComment.getUser().getUsername());
                // A reply aimed at another user is shown as "@name：content"; otherwise only the
                // content appears.
                if(topicReplyComment.getLCObject("targetUser")!=null){
                    commentContent.setText("@"+((LCUser) topicReplyComment.getLCObject("targetUser")).getUsername()+"："+topicReplyComment.getContent());
                }else{
                    commentContent.setText(topicReplyComment.getContent());
                }
                createTime.setText(DateTimeFormat.convertDataTime(topicReplyComment.getCreatedAt()));
                imgAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (topicReplyComment.getUser() != null) {
                            // 当前登录用户
                            String userId = "";
                            LCUser cur = LCUser.getCurrentUser();
                            if (cur != null) {
                                userId = cur.getObjectId();
                            }

                            String postUserId = topicReplyComment.getUser().getObjectId();

                            Intent intent = new Intent(context, MyHomePageActivity.class);
                            intent.putExtra("back", "返回");
                            intent.putExtra("user", topicReplyComment.getUser().toString());
                            // The flag is true only when the signed-in user wrote this comment;
                            // this logic is repeated from the header's avatar handler.
                            intent.putExtra("flag", userId.equals(postUserId));
                            context.startActivity(intent);
                        }

                    }
                });

                topic_itemroot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, tapping a comment row does nothing.
                        if(listener!=null){
                            listener.showMenu(topicReplyComment);
                        }
                    }
                });

            }
        }
    }
    /**
     * May be called at any time; each row's tap handler reads the field when clicked, so a
     * listener set after binding still takes effect.
     */
    public void setOnCommentEventListener(DoTopicCommentListener listener) {
        this.listener = listener;
    }
    /**
     * Lets the hosting screen decide what the comment menu offers, since the adapter only passes
     * along the tapped comment.
     */
    public interface DoTopicCommentListener {
        /**
         * 显示更多菜单
         *
         * @param comment
         */
        void showMenu(TopicReplyComment comment);

    }
}
