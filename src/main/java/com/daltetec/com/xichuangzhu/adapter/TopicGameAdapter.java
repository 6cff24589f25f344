/*
 * Binds a list of TopicReply entries into rows built from topic_game_item, each showing avatar,
 * author, text, time, comment and like counts, a heart icon and an optional linked work. Every
 * bind attaches fresh click listeners that open the reply's comment list, the poster's home page,
 * the linked poem or a comment screen. Comment, like and report actions first check for a
 * signed-in LCUser and open LoginActivity when there is none. Likes and unlikes go through
 * CloudApi cloud functions, and only a successful reply updates the shared TopicReply model. The
 * row is repainted only when the holder is still bound to that same reply.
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
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.TopicCommListActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicCommentActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.MenuDialog;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicGameAdapter extends RecyclerView.Adapter {

    /**
     * The list passed in by the caller is kept as-is and read on every bind, so changes to it show
     * after the caller notifies the adapter; null counts as empty.
     */
    private List<TopicReply> datas;

    private Context context;

    public TopicGameAdapter(Context context, List<TopicReply> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout_* attributes from XML are not
        // applied.
        return new GameHolder(LayoutInflater.from(context).inflate(R.layout.topic_game_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((GameHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Non-static inner class, so it reads the adapter's datas and context and can call likedAnim
     * and report.
     */
    private class GameHolder extends RecyclerView.ViewHolder {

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

        private LinearLayout likeLine;

        private TextView work;

        public GameHolder(View itemView) {
            super(itemView);
            root = itemView.findViewById(R.id.game_root);
            head = itemView.findViewById(R.id.img_avatar);
            menu = itemView.findViewById(R.id.img_menu);
            name = itemView.findViewById(R.id.author_name);
            title = itemView.findViewById(R.id.title);
            content = itemView.findViewById(R.id.content);
            time = itemView.findViewById(R.id.date_time);
            commCounts = itemView.findViewById(R.id.comments_count);
            likeCounts = itemView.findViewById(R.id.likes_count);
            likeView = itemView.findViewById(R.id.like_view);
            commLine = itemView.findViewById(R.id.comm_line);
            likeLine = itemView.findViewById(R.id.like_line);
            work = itemView.findViewById(R.id.work);
        }

        /**
         * Compares by reference, not equality, so it tells whether this holder still shows this
         * exact reply. Example: a like reply arrives after scrolling, and the holder now sits at
         * position 7 with another reply, so this returns false and the views are left alone. It
         * also returns false when the holder has no adapter position or the list has shrunk below
         * that position.
         */
        private boolean isBoundTo(TopicReply reply) {
            int pos = getAdapterPosition();
            return pos != RecyclerView.NO_POSITION && datas != null && pos < datas.size() && datas.get(pos) == reply;
        }

        /**
         * Listeners are rebuilt on each bind and capture this position's reply, so a recycled
         * holder never acts on the reply it showed before.
         */
        public void bindData(int position) {
            final TopicReply topicReply = datas.get(position);
            ImageLoadUtils.loadImage(topicReply.getAvatarUrl(150), head);
            // A reply with no user shows an empty name instead of failing.
            name.setText(topicReply.getUser() != null ? topicReply.getUser().getUsername() : "");
            content.setText(topicReply.getContent());
            time.setText(DateTimeFormat.convertDataTime(topicReply.getCreatedAt()));
            // Counts are turned into strings because setText(int) would treat the number as a
            // string resource id.
            commCounts.setText(topicReply.getCommCount() + "");
            likeCounts.setText(topicReply.getLikeCount() + "");
            likeView.setImageResource(topicReply.isLiked() ? R.drawable.heart_on : R.drawable.heart_off);

            // When there is no work the label is hidden. When there is one it reads as author
            // followed by the title in 《》 brackets.
            final Works works = topicReply.getWors();
            if (works != null) {
                work.setVisibility(View.VISIBLE);
                work.setText(works.getAuthor() + " 《" + works.getTitle() + "》");
            } else {
                work.setVisibility(View.GONE);
            }
            work.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A stored TRANS_LAYOUT of 2 opens PoetryDetSecActivity; any other value opens
                    // PoetryDetailAct. Both get the work as a string under the Works class's
                    // simple name.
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
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row opens the comment list, passing the reply in its
                    // toString form.
                    context.startActivity(new Intent(context, TopicCommListActivity.class).putExtra("topicReply", topicReply.toString()));
                }
            });
            // Only replies with a user open a profile. flag is true when the signed-in user's
            // object id matches the poster's, and userId stays empty when no one is signed in.
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topicReply.getUser() != null) {
                        String userId = "";
                        LCUser user = LCUser.getCurrentUser();
                        if (user != null) {
                            userId = user.getObjectId();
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
            // The menu has one entry, so position 0 is report. Without a signed-in user the login
            // screen opens and the dialog is not dismissed; otherwise the report is sent and the
            // dialog closes.
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<String> menus = new ArrayList<String>();
                    menus.add("举报");
                    final MenuDialog.Builder builder = new MenuDialog.Builder(context);
                    builder.showItem(menus, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int po,
                                                long id) {
                            if (LCUser.getCurrentUser() == null) {
                                context.startActivity(new Intent(context, LoginActivity.class));
                            } else {
                                switch (po) {
                                    case 0:
                                        report(topicReply.getObjectId());
                                        break;
                                    default:
                                        break;
                                }
                                builder.dismiss();
                            }
                        }
                    });
                }
            });

            commLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LCUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    } else {
                        Intent intent = new Intent(context, TopicCommentActivity.class);
                        intent.putExtra("topicReply", topicReply.toString());
                        context.startActivity(intent);
                    }
                }
            });

            // isLiked picks whether likeTopicReply or unlikeTopicReply is called. Both send only
            // the reply's object id, and local state changes only after the server answers.
            likeLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LCUser.getCurrentUser() == null) {
                        context.startActivity(new Intent(context,
                                LoginActivity.class));
                    } else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("topicReplyId", topicReply.getObjectId());
                        if (!topicReply.isLiked()) {
                            CloudApi.callFunction("likeTopicReply",
                                    map, new FunctionCallback<HashMap<String, Boolean>>() {
                                        @Override
                                        public void done(HashMap<String, Boolean> stringBooleanHashMap, LCException e) {
                                            // A call error or a null result map leaves the model
                                            // and views unchanged.
                                            if (e == null && stringBooleanHashMap != null) {
                                                Boolean succ = stringBooleanHashMap.get("succeeded");
                                                if (succ) {
                                                    // On success the model changes even when the row has
                                                    // scrolled away, so a later bind shows it. Example:
                                                    // 5 likes, not liked, then a confirmed like gives 6,
                                                    // liked, heart on and the bounce animation.
                                                    topicReply.setlikeCount(topicReply.getLikeCount() + 1);
                                                    topicReply.setLiked(true);
                                                    if (isBoundTo(topicReply)) {
                                                        likeView.setImageResource(R.drawable.heart_on);
                                                        likeCounts.setText(topicReply.getLikeCount() + "");
                                                        likedAnim(likeView);
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } else {
                            CloudApi.callFunction("unlikeTopicReply",
                                    map, new FunctionCallback<HashMap<String, Boolean>>() {
                                        @Override
                                        public void done(HashMap<String, Boolean> stringBooleanHashMap, LCException e) {
                                            if (e == null && stringBooleanHashMap != null) {
                                                Boolean succ = stringBooleanHashMap.get("succeeded");
                                                if (succ) {
                                                    // Mirrors the like path: the count drops by one and
                                                    // the heart turns off, with no animation.
                                                    topicReply.setlikeCount(topicReply.getLikeCount() - 1);
                                                    topicReply.setLiked(false);
                                                    if (isBoundTo(topicReply)) {
                                                        likeView.setImageResource(R.drawable.heart_off);
                                                        likeCounts.setText(topicReply.getLikeCount() + "");
                                                    }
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
     * Only vertical scale changes, from 1.2 down to 1.0 over 200 ms, giving a short bounce on the
     * heart.
     */
    private void likedAnim(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 1.2f, 1.0f);
        animator.setDuration(200);
        animator.start();
    }

    /**
     * Sends the reply's object id to the reportTopicReply cloud function.
     */
    private void report(String id) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("topicReplyId", id);
        CloudApi.callFunction("reportTopicReply",
                map, new FunctionCallback<Object>() {
                    @Override
                    public void done(Object o, LCException e) {

                    }
                });
    }
}
