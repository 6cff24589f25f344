/*
 * Lists LCObject records, each pointing through its targetUser field to an LCUser whose avatar,
 * username and desc are shown. Tapping a row opens that user's home page through IntentRouter.
 * Binding happens in the inner view holder, which reads the adapter's list by position.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.List;

public class UserAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LCObject> users;

    public UserAdapter(Context context, List<LCObject> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new UserViewHolder(LayoutInflater.from(context).
                inflate(R.layout.user_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        UserViewHolder viewHolder = (UserViewHolder) holder;
        viewHolder.bind(i);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (users == null) {
            return 0;
        } else {
            return users.size();
        }
    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private XCRoundRectImageView avatarView;
        private TextView nameView;
        private TextView descView;
        private RelativeLayout itemContainer;
        private TextView fadedView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.smallAvatar);
            nameView = itemView.findViewById(R.id.nicknameView);
            descView = itemView.findViewById(R.id.descView);
            itemContainer = itemView.findViewById(R.id.userList);
            fadedView = itemView.findViewById(R.id.fadedView);
            // The faded overlay starts fully transparent.
            fadedView.setAlpha(0);
        }

        /**
         * Nothing is set when the record or its targetUser is null.
         */
        public void bind(int i) {
            LCObject dfreind = users.get(i);
            if (dfreind != null) {
                final LCUser targetUser = (LCUser)dfreind.getLCObject("targetUser");
                if (targetUser != null) {
                    // Any exception while getting the avatar URL or loading it clears the image,
                    // and the rest of the row still binds.
                    try {
                        ImageLoadUtils.loadImageSimple(targetUser.getLCFile("avatar").getUrl(), avatarView);
                    } catch (Exception e) {
                        avatarView.setImageDrawable(null);
                    }
                    nameView.setText(targetUser.getUsername());
                    descView.setText(targetUser.getString("desc"));
                    // The listener captures this row's user, and a rebind replaces it with the new
                    // row's user.
                    itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            IntentRouter.openUserHomePage(UserAdapter.this.context, targetUser);
                        }
                    });
                }
            }
        }
    }
}
