/*
 * Backs a ListView of mixed entries. LikePost objects become post rows through PostItemView
 * holders, and any other object becomes a recommended-user row through RecommendUserView. getView
 * reuses recycled views through holders stored under a separate view tag for each row type, then
 * binds post rows with the display flags given at construction. The caller's list is shared, and
 * collect callbacks remove a post from it directly and then refresh the view. The constructors
 * differ only in whether a follow listener and a source label are set; the label decides whether
 * cancelling a collect also removes the row.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.widget.RecommendUserView;

import java.util.List;

public class PostAdapter extends BaseAdapter {
    private List<Object> likePosts;
    private Context context;
    private boolean showWorks;
    private boolean isItemClick;
    private boolean showChannelName;
    private boolean showJing;
    /**
     * Optional. When it is null, post holders are built without it, while recommend rows receive
     * it as it is.
     */
    private PostItemView.OnFollowListener followListener;
    /**
     * Source label; only the value "收藏" makes a cancelled collect remove the post from the list.
     */
    private String from;
    //final view type
    private final int POST_ITEM = 0;
    private final int RECOM_ITEM = 1;
    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.showJing = showJing;
    }
    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing,PostItemView.OnFollowListener followListener) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.showJing = showJing;
        this.followListener = followListener;
    }
    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing, String isfrom) {
        this.context = context;
        this.likePosts = likePosts;
        this.showWorks = showWorks;
        this.isItemClick = isItemClick;
        this.showChannelName = showChannelName;
        this.from = isfrom;
        this.showJing = showJing;
    }

    public PostAdapter(Context context, List<Object> likePosts, boolean isItemClick, boolean showWorks, boolean showChannelName, boolean showJing, String isfrom,PostItemView.OnFollowListener followListener) {
            this.context = context;
            this.likePosts = likePosts;
            this.showWorks = showWorks;
            this.isItemClick = isItemClick;
            this.showChannelName = showChannelName;
            this.from = isfrom;
            this.showJing = showJing;
        this.followListener = followListener;
        }

    @Override
    public int getItemViewType(int position) {
        Object post = likePosts.get(position);
        // Anything that is not a LikePost, including a null entry, is drawn as a recommended-user
        // row.
        if(post instanceof LikePost){
            return POST_ITEM;
        } else{
            return RECOM_ITEM;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two type values 0 and 1, so the ListView keeps a separate pool of recycled
        // views for each row type.
        return 2;
    }

    @Override
    public int getCount() {
        return likePosts == null ? 0 : likePosts.size();
    }

    @Override
    public Object getItem(int position) {
        return likePosts.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever an entry above is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PostItemView holder;
        switch (getItemViewType(position)){
            // These case labels are the literal values of POST_ITEM and RECOM_ITEM.
            case 0:
                if (convertView == null) {
                    if (followListener == null) {
                        holder = new PostItemView(context, likePosts);
                    } else {
                        holder = new PostItemView(context,followListener, likePosts);
                    }
                    convertView = View.inflate(context, R.layout.fragment_post_item, null);
                    holder.initView(convertView);
                    convertView.setTag(R.id.tag_first, holder);
                } else {
                    holder = (PostItemView) convertView.getTag(R.id.tag_first);
                    // A recycled view with no post holder under tag_first is thrown away, and a
                    // fresh post row is inflated.
                    if (holder == null) {
                        if (followListener == null) {
                            holder = new PostItemView(context, likePosts);
                        } else {
                            holder = new PostItemView(context,followListener, likePosts);
                        }
                        convertView = View.inflate(context, R.layout.fragment_post_item, null);
                        holder.initView(convertView);
                        convertView.setTag(R.id.tag_first, holder);
                    }

                }
                bindViews(position, holder);
                break;
            case 1:
                RecommendUserView userHolder;
                if(convertView == null){
                    userHolder = new RecommendUserView(context,followListener);
                    convertView = View.inflate(context,R.layout.recommend_user_view,null);
                    userHolder.initView(convertView);
                    convertView.setTag(R.id.tag_second,userHolder);
                } else{
                    // This relies on the ListView handing back only views of the same type, which
                    // always carry a holder under tag_second.
                    userHolder = (RecommendUserView)convertView.getTag(R.id.tag_second);
                }
                // bindDatas takes no position or entry, so what a recommend row shows does not
                // depend on its list item.
                userHolder.bindDatas();
                break;
            default:break;
        }
        return convertView;
    }
    private void bindViews(int position, PostItemView holder) {
        // The cast holds because bindViews is reached only for positions of the POST_ITEM type.
        final LikePost post = (LikePost) getItem(position);
        holder.setJing(showJing);
        holder.fillListViewItem(post, showWorks, showChannelName);
        holder.setLikeCountOnClickListener(post, isItemClick, position);
        holder.setAudioPlarImageOnClickListener(post);
        // The callbacks capture the post object rather than its position, so removal still finds
        // it after other rows have shifted.
        holder.setCollectListener(new PostItemView.CollectListener() {
            @Override
            public void delete() {
                // remove(Object) drops the first entry equal to the post, and the whole list is
                // redrawn.
                likePosts.remove(post);
                notifyDataSetChanged();
            }

            @Override
            public void cancle() {
                // A cancelled collect removes the row only when the source label is "收藏"; on any
                // other screen the entry stays.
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
}
