/*
 * Lists users in a BaseAdapter, each row showing avatar, name, description, member badge and a
 * follow button. getView builds every row from a freshly inflated cell and labels the button from
 * the user's isFollowee and isFollower flags. Tapping the button sends a logged-out user to login,
 * follows a user not yet followed, or asks for confirmation before unfollowing. A successful call
 * flips isFollowee on the LCUser in the list, and notifyDataSetChanged redraws the labels.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.valdafen.commonlib.api.CloudApi;

import java.util.List;

public class FollowerAdapter extends BaseAdapter {
    private Context context;
    private boolean showFollowButton;
    /**
     * Stored as passed, so follow and unfollow results are written into the caller's LCUser
     * objects.
     */
    private List<LCUser> users;

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FollowerAdapter(Context cxt, List<LCUser> users, boolean showFollowButton) {
        this.context = cxt;
        this.users = users;
        this.showFollowButton = showFollowButton;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        List<LCUser> list = this.users;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.users.get(position);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view;
        final LCUser user = this.users.get(position);
        final UserViewHolder holder = new UserViewHolder();
        // A new cell is inflated on every call and the passed convertView is replaced, so no row
        // state carries over between positions.
        convertView = LayoutInflater.from(this.context).inflate(R.layout.user_follow_cell, null);
        holder.avatar = convertView.findViewById(R.id.user_avatar);
        holder.nameText = convertView.findViewById(R.id.user_name);
        holder.descText = convertView.findViewById(R.id.user_desc);
        holder.followButton = convertView.findViewById(R.id.follow_btn);
        holder.verifiedBadge = convertView.findViewById(R.id.verified_badge);
        view = convertView;
        view.setTag(holder);
            try {
                // Asks for a 200 px avatar; any exception while reading the file or loading the
                // image is swallowed and the avatar stays as inflated.
                ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(user.getLCFile("avatar").getUrl(), 200), holder.avatar);
            } catch (Exception e) {
            }
            holder.nameText.setText(user.getUsername());

            holder.descText.setText(user.getString("desc"));
            if (!this.showFollowButton) {
                // The button takes no space when follow buttons are off.
                holder.followButton.setVisibility(View.GONE);
            } else if (user.getBoolean("isFollowee") && user.getBoolean("isFollower")) {
                // The mutual label needs both flags; otherwise a false isFollowee shows the follow
                // label and isFollowee alone shows the followed label.
                holder.followButton.setText(" \u21c4 "+context.getString(R.string.mutual_following));
            } else if (!user.getBoolean("isFollowee")) {
                holder.followButton.setText(" "+context.getString(R.string.follow));
            } else {
                holder.followButton.setText(" "+context.getString(R.string.followed));
            }
            if (CommonUtils2.isMember(user)) {
                holder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedBadge.setVisibility(View.GONE);
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login check comes first, so no follow request is sent without a current
                    // user.
                    if (LCUser.getCurrentUser() == null) {
                        FollowerAdapter.this.context.startActivity(new Intent(FollowerAdapter.this.context, LoginActivity.class));
                    } else if (!user.getBoolean("isFollowee")) {
                        CloudApi.followUser(user.getObjectId(), new FunctionCallback() {
                            @Override
                            public void done(Object object, LCException e) {
                                // Failures are silent; on success the flag plus
                                // notifyDataSetChanged relabels the button, e.g. to the mutual
                                // label if the user already follows back.
                                if (e == null) {
                                    user.put("isFollowee", true);
                                    ToastUtils.show("\u5173\u6ce8\u6210\u529f");
                                    FollowerAdapter.this.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        Dialog dialog = DialogBuilders.createDialogBuilder(FollowerAdapter.this.context).setMessage("\u786e\u5b9a\u53d6\u6d88\u5173\u6ce8\u5417\uff1f").setPositiveButton("\u786e\u8ba4", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // The dialog closes before the request, and the flag is reset only
                                // when the call succeeds.
                                CloudApi.unfollowUser(user.getObjectId(), new FunctionCallback() {
                                    @Override
                                    public void done(Object object, LCException e) {
                                        if (e == null) {
                                            ToastUtils.show("\u53d6\u6d88\u5173\u6ce8\u6210\u529f");
                                            user.put("isFollowee", false);
                                            FollowerAdapter.this.notifyDataSetChanged();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("\u4e0d\u53d6\u6d88", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        // On large screens the dialog is widened after show() to 90% of screen
                        // width.
                        if (ScreenUtils.isLargeScreen(FollowerAdapter.this.context) && dialog.getWindow() != null) {
                            dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(FollowerAdapter.this.context) * 0.9d), ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    }
                }
            });
        return view;
    }

    /**
     * getView fills these fields from the user_follow_cell layout.
     */
    class UserViewHolder {
        XCRoundRectImageView avatar;
        TextView descText;
        TextView followButton;
        TextView nameText;
        ImageView verifiedBadge;

        UserViewHolder() {
        }
    }
}
