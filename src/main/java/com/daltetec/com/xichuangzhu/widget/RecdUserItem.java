/*
 * Renders one recommended user as a row with avatar, name, post and follower counts, and a follow
 * toggle. The followed flag starts from the user object's "followed" field. It is flipped only
 * after the follow or unfollow cloud call succeeds, and updateFollowButton then redraws the
 * button. Signed-out users are sent to login instead, and unfollowing requires confirming a dialog
 * first. A successful follow also reports the user's id to the optional listener.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostViewHolder;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.valdafen.commonlib.api.CloudApi;

public class RecdUserItem extends LinearLayout implements View.OnClickListener {
    private Context context;
    private TextView nameView;
    private TextView followButton;
    private LCUser user;
    /**
     * A local copy of the follow state; the LCUser object itself is not updated.
     */
    private boolean followed;
    private XCRoundRectImageView avatarView;
    private TextView statsView;
    private PostViewHolder.OnLikeAnimationListener followListener;

    /**
     * The user must be non-null, since its fields are read straight away.
     */
    public RecdUserItem(Context context, LCUser user, PostViewHolder.OnLikeAnimationListener followListener) {
        super(context);
        this.context = context;
        this.user = user;
        followed = user.getBoolean("followed");
        this.followListener = followListener;
        initViews();
    }

    private void initViews() {
        inflate(context, R.layout.recd_user_layout, this);
        avatarView = findViewById(R.id.avatar);
        nameView = findViewById(R.id.user_name);
        statsView = findViewById(R.id.user_stats);
        followButton = findViewById(R.id.follow_text);
        followButton.setOnClickListener(this);
        // A missing avatar file throws here; the exception is swallowed and the image keeps its
        // layout default.
        try {
            ImageLoadUtils.loadImageSimple(user.getLCFile("avatar")
                    .getUrl(), avatarView);
        } catch (Exception ignore) {
        }
        nameView.setText(user.getUsername());
        // For 12 posts and 30 followers this reads "12 <poetry_arg>     30 <followers>", with five
        // spaces between the two stats.
        statsView.setText(user.getInt("postsCount") + " "
                + context.getString(R.string.poetry_arg) + "     " + user
                .getInt("followersCount") + " " + context.getString(R.string
                .followers));

        updateFollowButton();
    }

    private void updateFollowButton() {
        if (!followed) {
            // Padded with two spaces on each side; the selected state mirrors the follow state so
            // state-based styling can show it.
            followButton.setText("  " + context.getString(R.string.follow) + "  ");
            followButton.setSelected(false);
        } else {
            followButton.setText(context.getString(R.string.following));
            followButton.setSelected(true);
        }
    }

    @Override
    public void onClick(View view) {
        // A signed-out user is sent to login and the click ends there.
        if (LCUser.getCurrentUser() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        if (!followed) {
            CloudApi.followUser(user.getObjectId(), new FunctionCallback() {
                @Override
                public void done(Object o, LCException e) {
                    // On failure nothing changes and no message is shown.
                    if (e == null) {
                        followed = !followed;
                        ToastUtils.showMessage("关注成功");
                        updateFollowButton();
                        if (followListener != null) {
                            // The listener is notified only on a successful follow, never on an
                            // unfollow.
                            followListener.onLikeAnimationEnd(user.getObjectId());
                        }
                    }
                }
            });
        } else {
            // Unfollowing asks for confirmation, and only the confirm button triggers the cloud
            // call.
            AlertDialog.Builder builder = DialogBuilders.createDialogBuilder(context).setMessage("确定取消关注吗？")
                    .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            CloudApi.unfollowUser(user.getObjectId(), new FunctionCallback() {
                                @Override
                                public void done(Object o, LCException e) {
                                    // As with following, a failure leaves the state and the button
                                    // unchanged.
                                    if (e == null) {
                                        followed = !followed;
                                        updateFollowButton();
                                        ToastUtils.showMessage("取消关注成功");
                                    }
                                }
                            });
                        }
                    }).setNegativeButton("不取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.show();
            // On large screens the dialog is widened to 90% of the screen, for example 1440 px on
            // a 1600 px screen; the window is read after show.
            if (ScreenUtils.isLargeScreen(context) && dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(context) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
