/*
 * Binds blacklist entries to rows showing an avatar, a username and the user's "desc" string. The
 * adapter keeps the caller's list by reference, so the caller must call a notify method after
 * changing that list. Each bind resets the row and then fills it only from a non-null target user.
 * The click handler it installs builds the intent for the user's home page and compares the tapped
 * user with the logged-in user.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

/**
 * Lists LCObject rows whose "targetUser" pointer holds the user shown. Tapping a row opens that
 * user's home page.
 */
public class BlackListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<LCObject> userList;

    public BlackListAdapter(Context context, List<LCObject> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the XML root are not
        // applied, so the row gets the RecyclerView's default layout params.
        return new BlackViewHolder(LayoutInflater.from(context).inflate(R.layout.attention_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BlackViewHolder) holder).bindView(position);
    }



    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return userList == null ? 0 : userList.size();
    }

    class BlackViewHolder extends RecyclerView.ViewHolder{
        private XCRoundRectImageView avatar;
        private TextView name, sign;
        private RelativeLayout rel;

        public BlackViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.user_avatar);
            name = itemView.findViewById(R.id.user_name);
            sign = itemView.findViewById(R.id.user_profile);
            rel = itemView.findViewById(R.id.att_root);
        }

        public void bindView(int position) {
            final LCObject blacklistEntry = userList.get(position);
            // Clear the text, image and click listener a recycled holder kept from its previous
            // row. A null row, or one without targetUser, then shows empty.
            avatar.setImageDrawable(null);
            name.setText("");
            sign.setText("");
            rel.setOnClickListener(null);
            if (blacklistEntry != null) {
                final LCUser user = blacklistEntry.getLCObject("targetUser");
                if (user != null) {
                    try {
                        // Any exception while reading the avatar file or its URL is caught and
                        // ignored. The image then stays cleared, and the username and desc below
                        // are still filled in.
                        String url = user.getLCFile("avatar").getUrl();
                        ImageLoadUtils.loadImage(url, avatar);
                    } catch (Exception e) {

                    }
                    name.setText(user.getUsername());
                    sign.setText(user.getString("desc"));
                    rel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // userId starts non-null, so the equals call below works when nobody
                            // is logged in.
                            String userId = "";
                            LCUser cur = LCUser.getCurrentUser();
                            if (cur != null) {
                                userId = cur.getObjectId();
                            }
                            String postUserId = user.getObjectId();
                            Intent intent = new Intent(context, MyHomePageActivity.class);
                            intent.putExtra("back", "返回");
                            // The user is passed as its toString form. "flag" is true only when
                            // the tapped user's object id equals the current user's object id.
                            intent.putExtra("user", user.toString());
                            intent.putExtra("flag", userId.equals(postUserId));
                            context.startActivity(intent);
                        }
                    });

                }
            }
        }

    }

}
