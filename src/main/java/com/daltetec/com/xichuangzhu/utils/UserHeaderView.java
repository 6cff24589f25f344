/*
 * Builds the header in code, with no layout file: a centred vertical column of avatar, name,
 * description and mutual-follow label. The views are created once in the constructor and kept.
 * setData fills them from an LCUser, setFollowedEachOther shows or hides the label, and
 * setAlphaStatus sets the fade.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.model.XczUser;

import cn.leancloud.LCUser;

/**
 * The header of a user's home page: avatar, name, self-description, and a "互相关注" mark when
 * the two users follow each other. It fades with the page's scroll (setAlphaStatus).
 */
public class UserHeaderView extends LinearLayout {
    private final ImageView avatarView;
    private final TextView nameView;
    private final TextView descView;
    private final TextView mutualView;

    public UserHeaderView(Context context) {
        this(context, null);
    }

    public UserHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The avatar is a 72 dp square, converted to pixels for this screen.
        int avatarSize = CommonUtils2.dpToPx(context, 72);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView, new LayoutParams(avatarSize, avatarSize));
        nameView = new TextView(context);
        nameView.setTextSize(18);
        addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        descView = new TextView(context);
        descView.setTextSize(13);
        addView(descView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mutualView = new TextView(context);
        mutualView.setTextSize(12);
        // The label stays hidden until setFollowedEachOther(true) is called.
        mutualView.setText("互相关注");
        mutualView.setVisibility(GONE);
        addView(mutualView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** isSelf: the logged-in user's own page, where the name and description under review show. */
    public void setData(LCUser user, boolean isSelf) {
        // A null user leaves whatever the views showed before.
        if (user == null) {
            return;
        }
        String avatar = isSelf ? XczUser.getAvatarUrl(user) : XczUser.getShowAvUrl(user);
        // An empty avatar URL leaves the previous image in place, since no placeholder is set.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoadUtils.loadImageSimple(CommonUtils2.cropImageUrl(avatar, 200), avatarView);
        }
        nameView.setText(isSelf ? user.getUsername() : XczUser.getShowUserName(user));
        String desc = XczUser.getShowDesc(user);
        descView.setText(desc);
        // An empty description is hidden, so it leaves no blank gap under the name.
        descView.setVisibility(TextUtils.isEmpty(desc) ? GONE : VISIBLE);
    }

    public void setAlphaStatus(float alpha) {
        // The value is clamped to 0..1; for example, 1.4 becomes 1 and -0.2 becomes 0.
        setAlpha(Math.max(0f, Math.min(1f, alpha)));
    }

    public void setFollowedEachOther(boolean followedEachOther) {
        mutualView.setVisibility(followedEachOther ? View.VISIBLE : View.GONE);
    }
}
