/*
 * Base page view for one post. It inflates the shared slipper layout, and bind fills the username
 * and quote texts and passes the post to the right-side column for its avatar. Subclasses call
 * super.bind first and override startPlayback. The activity calls startPlayback when a page is
 * selected, and the base version does nothing.
 */
package com.daltetec.com.xichuangzhu.post.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

public class SlipperView extends RelativeLayout {
    private SlipperRightView rightView;
    private TextView quoteView;
    private TextView usernameView;
    /**
     * Set by bind, so subclasses can read it only after calling super.bind.
     */
    protected LikePost post;

    public SlipperView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.view_slipper, this);
        usernameView = findViewById(R.id.slipper_tv_username);
        quoteView = findViewById(R.id.slipper_tv_quote);
        rightView = findViewById(R.id.slipper_rv);
    }

    public void bind(LikePost post) {
        this.post = post;
        // This requires post.getUser() to be non-null; a post without a user fails here.
        usernameView.setText(post.getUser().getUsername());
        quoteView.setText(post.getQuote());
        rightView.bindAvatar(post);
    }

    // 页面切换时触发播放
    public void startPlayback() {

    }

}
