/*
 * RecyclerView version of the list post adapter. Every entry is drawn as a post row by a
 * PostRecycleItemView holder, with the same display flags and collect callbacks. The caller's list
 * is shared: delete, and cancel when the source is "收藏", remove the bound post and refresh every
 * row, while update replaces the list's contents.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

import java.util.ArrayList;
import java.util.List;

public class PostRecycleAdapter extends RecyclerView.Adapter {
    private List<Object> likePosts;
    private Context context;
    /**
     * Holders receive only the value set when they are created, so it must be set before the first
     * layout to reach every row.
     */
    private PostRecycleItemView.OnPostClickListener postClickListener;
    private boolean showWorks;
    private boolean isItemClick;
    private boolean showChannelName;
    private boolean showJing;
    private String from;

    public PostRecycleAdapter(Context context, List<Object> likePosts, boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.showJing = showJing;
    }

    public PostRecycleAdapter(Context context, List<Object> likePosts, boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing, String isfrom) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.from = isfrom;
        this.showJing = showJing;
    }

    public void setOnPostClickListener(PostRecycleItemView.OnPostClickListener listener) {
        this.postClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so every holder is a post row, and each one is handed the shared
        // list.
        return new PostRecycleItemView(context, View.inflate(context, R.layout.fragment_post_item, null), postClickListener,likePosts);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // An empty animation string is passed on each bind, before the row's content is filled in.
        String anim = "";
        ((PostRecycleItemView) holder).initView(anim);

        bindViews(position, (PostRecycleItemView) holder);
    }

    @Override
    public int getItemCount() {
        return likePosts == null ? 0 : likePosts.size();
    }

    private void bindViews(int position, PostRecycleItemView holder) {
        // Every entry must be a LikePost, because there is a single view type and this cast is not
        // checked.
        final LikePost post = (LikePost) likePosts.get(position);
        holder.setJing(showJing);
        holder.fillListViewItem(post, showWorks, showChannelName);
        holder.setLikeCountOnClickListener(post, isItemClick, position);
        holder.setAudioPlarImageOnClickListener(post);
        holder.setCollectListener(new PostRecycleItemView.CollectListener() {
            @Override
            public void delete() {
                likePosts.remove(post);
                notifyDataSetChanged();
            }

            @Override
            public void cancle() {
                // A cancelled collect removes the post only when the source label is "收藏".
                if (from != null && from.equals("收藏")) {
                    likePosts.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void update() {

            }
        });

    }

    /**
     * Copies the items into the list instance already held, so other holders of that list see the
     * new contents. The argument must be non-null, and it must be a different list from the held
     * one, because the held list is cleared before the copy.
     */
    public void update(List<Object> likePosts) {
        if (this.likePosts != null) {
            this.likePosts.clear();
            this.likePosts.addAll(likePosts);
        } else {
            this.likePosts = new ArrayList<Object>();
            this.likePosts.addAll(likePosts);

        }
        notifyDataSetChanged();
    }
}
