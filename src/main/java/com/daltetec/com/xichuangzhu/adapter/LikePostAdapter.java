/*
 * Shows a feed of liked posts, with an optional gallery row of post collections, in a
 * RecyclerView. A String item equal to PostCollection's simple class name marks where the gallery
 * goes; every other item is cast to LikePost and bound through PostViewHolder2. Binding has two
 * modes: once setTagFilter has supplied both tags and a listener, each row shows only a like state
 * for those tags; otherwise it gets full actions, audio playback and a post-action callback that
 * can remove the post. The post listener reaches only holders created after setPostListener, since
 * it is handed over in onCreateViewHolder.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.widget.PostCollectionGallery;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LikePostAdapter extends RecyclerView.Adapter {

    public interface OnLikeToggleListener {
        void onLikeToggled(LikePost post, boolean liked);
    }

    private final int typeItem = 0;
    private final int typeCollection = 1;
    private Context context;
    private List<Object> items;
    private boolean showLikes, showComments, showBadge;
    private boolean showUser;
    private PostViewHolder2.OnWorksClickListener postListener;
    private String favoritesLabel;
    private Set<String> filterTags;
    private OnLikeToggleListener likeListener;

    public LikePostAdapter(Context context, List<Object> items, boolean isUser, boolean showLikes, boolean showCmts, boolean showBadge) {
        this.context = context;
        this.items = items;
        this.showLikes = showLikes;
        this.showUser = isUser;
        this.showComments = showCmts;
        this.showBadge = showBadge;
    }

    /**
     * Same as the other constructor but also records favoritesLabel, which decides whether
     * onDataChanged drops the post from the list.
     */
    public LikePostAdapter(Context context, List<Object> items, boolean isUser, boolean showLikes, boolean showCmts, boolean showBadge,String favoritesLabel) {
        this.context = context;
        this.items = items;
        this.showLikes = showLikes;
        this.showUser = isUser;
        this.showComments = showCmts;
        this.favoritesLabel=favoritesLabel;
        this.showBadge = showBadge;
    }

    public void setPostListener(PostViewHolder2.OnWorksClickListener postListener) {
        this.postListener = postListener;
    }

    public void setTagFilter(Set<String> tags, OnLikeToggleListener listener) {
        this.filterTags = tags;
        this.likeListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object o = items.get(position);
        if (o instanceof String) {
            if (PostCollection.class.getSimpleName().equals(o)) {
                return typeCollection;
            }
        }
        return typeItem;
    }

    public void setItems(List<Object> items) {
        if (this.items != null) {
            // The list is cleared and refilled in place, so any caller holding this list reference
            // sees the new contents too.
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = new ArrayList<>();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder2) {
            ((PostViewHolder2) holder).setSource("");
            bindLikePost(position, (PostViewHolder2) holder);
        } else if (holder instanceof PostCollectionGallery.GalleryViewHolder) {
            ((PostCollectionGallery.GalleryViewHolder) holder).refresh();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeCollection) {
            // The gallery is built with the owner id taken from the first post, so it depends on
            // the items present when this row is first created.
            PostCollectionGallery postCollectionGallery = new PostCollectionGallery(context, getOwnerId());
            return new PostCollectionGallery.GalleryViewHolder(postCollectionGallery);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_work, parent, false);
            return new PostViewHolder2(context, view, postListener, items);
        }
    }

    private void bindLikePost(int position, final PostViewHolder2 holder) {
        final LikePost post = (LikePost) items.get(position);
        holder.setShowEssence(showBadge);
        holder.bind(post, showLikes, showComments);
        // Tag-filter mode returns early, so rows bound this way get no actions, audio listener or
        // post-action callback.
        if (likeListener != null && filterTags != null) {
            holder.bindLikeState(post, filterTags, likeListener);
            return;
        }
        holder.bindActions(post, showUser, position);
        holder.setAudioClickListener(post);
        holder.setPostActionListener(new PostViewHolder2.OnPostActionListener() {

            @Override
            public void onDataChanged() {
                // Only in the favorites view, labeled 收藏, does a data change drop the post;
                // elsewhere the row stays.
                if(favoritesLabel != null&&favoritesLabel.equals("收藏")){
                    items.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void delete() {
                // Removes the post from the shared list and redraws every row, so all later
                // positions shift down by one.
                items.remove(post);
                notifyDataSetChanged();
            }
        });
    }

    private String getOwnerId() {
        try {
            if (items != null && items.size() > 0) {
                // Reads the owner from the first item's user; if the first item is the gallery
                // marker string or has no user, the cast or call throws and the catch falls back
                // to an empty string.
                return ((LikePost) items.get(0)).getUser().getObjectId();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
