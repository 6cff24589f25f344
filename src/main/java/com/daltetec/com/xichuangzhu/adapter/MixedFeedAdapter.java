/*
 * Builds a ListView feed that mixes three kinds of row from one list. LikePost entries are drawn
 * by a PostViewHolder, the "推荐用户" marker string shows a RecommendUsersCard, and any other entry
 * shows a TagPagerController. getView picks the kind through getItemViewType, inflates and tags a
 * view only when no recycled view is given, and reloads the card or tag pager on every bind. For
 * posts, bindItem pushes the adapter's flags into the holder and installs listeners that remove
 * the post from the shared items list and redraw; the same list is also handed to each
 * PostViewHolder.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.widget.RecommendUsersCard;
import com.daltetec.com.xichuangzhu.widget.TagPagerController;

import java.util.List;

public class MixedFeedAdapter extends BaseAdapter {

    private final int TYPE_LIKE = 0;
    private final int TYPE_RECOMMEND = 1;
    private final int TYPE_OTHER = 2;

    private List<Object> items;
    private Context context;
    private boolean ownerView;
    private boolean rewardEnabled;
    private boolean enableActions;
    private String title;
    private boolean essence;
    private String albumId;
    private PostViewHolder.OnLikeAnimationListener animationListener;
    private boolean selectable;
    private String channelId;

    /**
     * The shorter constructors chain to the full one, defaulting to no animation listener, an
     * empty title, selectable false, and empty channel and album ids.
     */
    public MixedFeedAdapter(Context context, List<Object> items, boolean enableActions, boolean ownerView, boolean rewardEnabled, boolean essence) {
        this(context, items, enableActions, ownerView, rewardEnabled, essence, null);
    }

    public MixedFeedAdapter(Context context, List<Object> items, boolean enableActions, boolean ownerView, boolean rewardEnabled, boolean essence, PostViewHolder.OnLikeAnimationListener listener) {
        this(context, items, enableActions, ownerView, rewardEnabled, essence, listener, "");
    }

    public MixedFeedAdapter(Context context, List<Object> items, boolean enableActions, boolean ownerView, boolean rewardEnabled, boolean essence, PostViewHolder.OnLikeAnimationListener listener, String title) {
        this(context, items, enableActions, ownerView, rewardEnabled, essence, listener, title, false, "", "");
    }

    public MixedFeedAdapter(Context context, List<Object> items, boolean enableActions, boolean ownerView,
                            boolean rewardEnabled, boolean essence, PostViewHolder.OnLikeAnimationListener listener, String title,
                            boolean selectable, String channelId, String albumId) {
        this.context = context;
        this.items = items;
        this.ownerView = ownerView;
        this.enableActions = enableActions;
        this.rewardEnabled = rewardEnabled;
        this.title = title;
        this.essence = essence;
        this.animationListener = listener;
        this.selectable = selectable;
        this.channelId = channelId;
        this.albumId = albumId;
    }

    @Override
    public int getViewTypeCount() {
        // This must match the three TYPE_ constants so ListView keeps a separate recycle pool for
        // each row kind.
        return 3;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof LikePost) {
            return TYPE_LIKE;
        } else {
            // Any non-LikePost entry other than the "推荐用户" marker falls through to TYPE_OTHER, so
            // the tag pager row is the default for every other entry.
            if (items.get(position).equals("推荐用户")) {
                return TYPE_RECOMMEND;
            } else {
                return TYPE_OTHER;
            }
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_LIKE:
                if (view == null) {
                    // The holder is built with the like-animation listener when one was given, and
                    // with the plain constructor otherwise.
                    PostViewHolder holder = animationListener == null ? new PostViewHolder(context, items) : new PostViewHolder(context, animationListener, items);
                    view = View.inflate(context, R.layout.item_post_layout, null);
                    holder.bindView(view);
                    view.setTag(R.id.like_adapter_holder, holder);
                } else {
                    PostViewHolder holder = (PostViewHolder) view.getTag(R.id.like_adapter_holder);
                    // A recycled view that carries no PostViewHolder tag is discarded, and a fresh
                    // post row is inflated in its place.
                    if (holder == null) {
                        holder = animationListener == null ? new PostViewHolder(context, items) : new PostViewHolder(context, animationListener, items);
                        view = View.inflate(context, R.layout.item_post_layout, null);
                        holder.bindView(view);
                        view.setTag(R.id.like_adapter_holder, holder);
                    }
                }
                bindItem(i, (PostViewHolder) view.getTag(R.id.like_adapter_holder));
                break;
            case TYPE_RECOMMEND:
                if (view == null) {
                    RecommendUsersCard usersCard = new RecommendUsersCard(context, animationListener, channelId);
                    view = View.inflate(context, R.layout.recommend_users_header_layout, null);
                    usersCard.bindView(view);
                    view.setTag(R.id.recommend_holder, usersCard);
                }
                ((RecommendUsersCard) view.getTag(R.id.recommend_holder)).loadRecommendUsers();
                break;
            case TYPE_OTHER:
                if (view == null) {
                    TagPagerController controller = new TagPagerController(context);
                    view = View.inflate(context, R.layout.tag_pager_layout, null);
                    controller.bindViews(view);
                    view.setTag(R.id.tag_holder, controller);
                }
                ((TagPagerController) view.getTag(R.id.tag_holder)).loadTags();
                break;
        }
        return view;
    }

    private void bindItem(int position, PostViewHolder holder) {
        LikePost post = (LikePost) getItem(position);
        // The run check applies only outside the owner's view, only while someone is signed in,
        // and only when a following item exists.
        if (!ownerView && LCUser.getCurrentUser() != null && position < getCount() - 1) {
            Object next = getItem(position + 1);
            if (next instanceof LikePost) {
                LCObject nextUser = ((LikePost) next).getUser();
                LCObject postUser = post.getUser();
                String current = LCUser.getCurrentUser().getObjectId();
                try {
                    // Marks the last post in a run by the signed-in user: with items [mine, mine,
                    // other], index 1 gets setMyTit, but index 0 does not because its successor is
                    // also mine. A missing user or id throws here, and the exception is only
                    // logged.
                    if (postUser.getObjectId().equals(current) && !nextUser.getObjectId().equals(current)) {
                        post.setMyTit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter's flags are set on the holder before bind and the listener setup.
        holder.setAlbumId(albumId);
        holder.setEssence(essence);
        holder.setSelectable(selectable);
        holder.bind(post, ownerView, rewardEnabled);
        holder.bindListeners(post, enableActions, position);
        holder.bindAudioPlay(post);
        holder.setPostActionListener(new PostViewHolder.OnPostActionListener() {
            @Override
            public void onPostRefresh() {
                // A refresh removes the post only in the feed titled "收藏"; in any other feed the
                // list is left unchanged.
                if (title != null && title.equals("收藏")) {
                    items.remove(post);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onPostShare() {

            }

            @Override
            public void delete() {
                // Removal is by object rather than by position, so it still finds the post if
                // positions shifted after this row was bound.
                items.remove(post);
                notifyDataSetChanged();
            }
        });
        holder.setRemoveListener(new PostViewHolder.OnRemoveListener() {
            @Override
            public void remove() {
                items.remove(post);
                notifyDataSetChanged();
            }
        });
    }
}
