/*
 * Video version of a post page. It adds a full-size JZVideoPlayerStandard on top of the base post
 * layout and points it at the post's video URL. It loads the post's cover image into the player's
 * thumbnail and starts the video when the page is activated.
 */
package com.daltetec.com.xichuangzhu.post.view;

import android.content.Context;
import android.view.ViewGroup;

import cn.jzvd.JZVideoPlayerStandard;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

public class SlipperVideoView extends SlipperView{
    private JZVideoPlayerStandard player;
    public SlipperVideoView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        player = new JZVideoPlayerStandard(getContext());
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        addView(player,params);
    }

    @Override
    public void bind(LikePost post) {
        super.bind(post);
        // This reads this.post, which super.bind sets, so super.bind must run first.
        player.setUp(this.post.getVideoUrl(), 0, "");
        ImageLoadUtils.loadImageSimple(post.getVideoCover(),player.thumbImageView);
    }

    @Override
    public void startPlayback() {
        player.startVideo();
    }
}
