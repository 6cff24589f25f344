/*
 * Backs a ListView of user notifications, where each row shows the sender's avatar, name, creation
 * time, an optional title line and optional comment text chosen from the notification's numeric
 * kind. getView reuses inflated rows through a ViewHolder stored in the view tag, then calls
 * bindViews to fill every field for that position. Tapping the avatar opens the sender's home page
 * with a flag telling whether the sender is the signed-in user.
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

import cn.leancloud.LCUser;
import com.bumptech.glide.Glide;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.poetry.model.UserNotification;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list is kept by reference, not copied, and getCount and getItem read it on
     * every call.
     */
    private List<UserNotification> collectionses;

    public NotificationListAdapter(Context context, List<UserNotification> collectionses) {

        this.context = context;
        this.collectionses = collectionses;
    }

    @Override
    public int getCount() {

        return collectionses.size();
    }

    @Override
    public UserNotification getItem(int position) {

        return collectionses.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Positions double as row ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored as the tag; otherwise that tag is read back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.activity_notification_list_item, null);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindViews(position, holder);

        return convertView;
    }

    private void bindViews(int position, ViewHolder holder) {

        final UserNotification collections = getItem(position);
        // Query suffix built from the avatar view's current width in pixels and appended to the
        // avatar file URL.
        String picWidth = "?imageView2/2/w/" + String.valueOf(holder.imgAvatar.getWidth());
        // Any exception while reading the user, the avatar file or its URL lands in the catch,
        // which clears what Glide had put in this reused ImageView so an earlier row's avatar does
        // not stay.
        try {
            ImageLoadUtils.loadImage(collections.getUSER().getLCFile("avatar").getUrl() + picWidth, holder.imgAvatar);
        } catch (Exception e) {
            // the avatar is optional
            Glide.with(context.getApplicationContext()).clear(holder.imgAvatar);
        }
        String title = "";
        // kind picks the title and whether title_line shows: 1, 16 and 17 hide it; 5 hides it and
        // replaces the body with a fixed message; 2, 3, 4, 6, 9, 10 and 15 show it with a title;
        // any other kind leaves the title empty.
        int kind = (int) collections.get("kind");
        String commentContent = collections.getCONTENT();
        if (kind == 1 || kind == 16 || kind == 17) {
            holder.title_line.setVisibility(View.GONE);
        } else if (kind == 2) {
            title = "回复了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 3) {
            title = "评论了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 4) {
            title = "赞了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 5) {
            commentContent = "您的内容已被收录为精选";
            holder.title_line.setVisibility(View.GONE);
        } else if (kind == 6) {
            title = "关注了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 9) {
            title = "评论了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind == 10) {
            title = "赞了你";
            holder.title_line.setVisibility(View.VISIBLE);
        } else if (kind==15){
            // A payment equal to "coin" picks the coin wording, and anything else, null included,
            // picks the money wording; money is inserted as it is, so 5 on a non-coin payment
            // gives "赏了你 5 元".
            Object reward_type=collections.get("payment");
            if ("coin".equals(reward_type)){
                title = "赏了你 " + collections.get("money")+" 个西窗币";
            } else {
                title = "赏了你 " + collections.get("money")+" 元";
            }
            holder.title_line.setVisibility(View.VISIBLE);
        }

        holder.tv_username.setText(collections.getUSER().getUsername());
        holder.tv_title.setText(title);
        // Null or empty content hides the comment view rather than leaving a blank line.
        if (TextUtils.isEmpty(commentContent)) {
            holder.tv_comment_content.setVisibility(View.GONE);
        } else {
            holder.tv_comment_content.setVisibility(View.VISIBLE);
            holder.tv_comment_content.setText(commentContent);
        }
        holder.tv_create_time.setText(DateTimeFormat.dateToStrLong(collections.getCreatedAt().getTime()));

        // A new listener is set on every bind so it captures this row's notification, replacing
        // the one from the row's earlier use.
        holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nobody signed in, userId stays empty, so the flag is false for any
                // non-empty poster id.
                String userId = "";
                LCUser cur = LCUser.getCurrentUser();
                if (cur != null) {
                    userId = cur.getObjectId();
                }
                String postUserId = collections.getUSER().getObjectId();

                Intent intent = new Intent(context, MyHomePageActivity.class);
                intent.putExtra("back", "返回");
                // The user goes over in its string form, and flag is true only when the avatar
                // belongs to the signed-in user.
                intent.putExtra("user", collections.getUSER().toString());
                intent.putExtra("flag", userId.equals(postUserId));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Holds the row's child views, looked up once in initView when the row is inflated.
     */
    class ViewHolder {
        ImageView imgAvatar;
        TextView tv_username, tv_title, tv_create_time, tv_comment_content;
        LinearLayout title_line;

        public void initView(View view) {
            imgAvatar = view.findViewById(R.id.img_avatar);
            tv_username = view.findViewById(R.id.user_name);
            tv_title = view.findViewById(R.id.title);
            tv_comment_content = view.findViewById(R.id.comment_content);
            tv_create_time = view.findViewById(R.id.create_time);
            title_line = view.findViewById(R.id.title_line);
        }
    }
}
