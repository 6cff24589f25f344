/*
 * Holds the views of one feed row: a title and subtitle, an image, a container layout, a nested
 * RecyclerView and two Lottie animation views, one for like and one for play. Each is found once
 * in the constructor and handed to binding code through getters. The holder itself starts no
 * animation and sets no adapter.
 */
package com.daltetec.com.xichuangzhu.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.daltetec.com.xichuangzhu.R;

public class FeedViewHolder extends PlainViewHolder {

    /**
     * Nested list inside the row; nothing here gives it an adapter or a layout manager.
     */
    RecyclerView recyclerView;

    LottieAnimationView likeAnimView;
    LottieAnimationView playAnimView;
    RelativeLayout containerLayout;
    ImageView imageView;
    TextView titleView;
    TextView subtitleView;



    /**
     * The image comes from the id avatarView, not image. Any id missing from the layout leaves its
     * field null.
     */
    public FeedViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        recyclerView = itemView.findViewById(R.id.recyclerview);
        likeAnimView = itemView.findViewById(R.id.like_anim_view);
        playAnimView = itemView.findViewById(R.id.play_anim_view);
        containerLayout = itemView.findViewById(R.id.container);
        imageView = itemView.findViewById(R.id.avatarView);
        subtitleView = itemView.findViewById(R.id.subtitle);

    }

    public ImageView getImageView() {
        return imageView;
    }

    public LottieAnimationView getLikeAnimView() {
        return likeAnimView;
    }

    public LottieAnimationView getPlayAnimView() {
        return playAnimView;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public RelativeLayout getContainerLayout() {
        return containerLayout;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }



}
