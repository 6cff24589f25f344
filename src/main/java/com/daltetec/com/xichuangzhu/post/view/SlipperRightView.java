/*
 * Vertical side column on a post page. It inflates its own layout into itself and holds the
 * avatar, menu, like, comment and share controls. bindAvatar loads the post's avatar image into
 * the circular avatar view. The four controls all send their clicks to this view's onClick.
 */
package com.daltetec.com.xichuangzhu.post.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

public class SlipperRightView extends LinearLayout implements View.OnClickListener {
    private ImageView menuIcon;
    private CircleImageView avatarView;
    private RelativeLayout likeContainer;
    private RelativeLayout commentContainer;
    private RelativeLayout shareContainer;

    /**
     * This two-argument constructor lets the view be inflated from XML; SlipperView finds it by id
     * in its inflated layout.
     */
    public SlipperRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        // Inflating with this as the root adds the layout's children directly to this
        // LinearLayout.
        View.inflate(getContext(), R.layout.view_slipper_right,this);

        // Orientation and gravity are set in code after inflation, so they apply to the inflated
        // children.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        likeContainer = findViewById(R.id.slipper_rc_like);
        commentContainer = findViewById(R.id.slipper_rc_comment);
        shareContainer = findViewById(R.id.slipper_rc_share);

        avatarView = findViewById(R.id.slipper_iv_avatar);
        menuIcon = findViewById(R.id.slipper_iv_menu);

        likeContainer.setOnClickListener(this);
        commentContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
    }

    public void bindAvatar(LikePost post) {
        ImageLoadUtils.loadImageSimple(post.getAvatarUrl(100),avatarView);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
