/*
 * Feeds a ListView from one mixed list: LikePost entries are drawn as post rows by PostItemView,
 * and every other entry is treated as a CollectionWorks and drawn as a work row. getViewTypeCount
 * and getItemViewType declare the two row kinds, so the list recycles a row only into a slot of
 * the same kind. The list passed to the constructor is shared with each PostItemView, changed in
 * place by the delete callback and refilled by setData.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;

import java.util.ArrayList;
import java.util.List;

public class CollectionWorkAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds LikePost and CollectionWorks objects; may be null, in which case getCount reports 0.
     */
    private List<Object> collectionses;

    public CollectionWorkAdapter(Context context, List<Object> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
    }

    @Override
    public int getCount() {
        return collectionses == null ? 0 : collectionses.size();
    }

    /**
     * Has to match the two values getItemViewType returns: 0 for a post, 1 for anything else.
     */
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) instanceof LikePost ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return collectionses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Row kind is chosen per item, not per position, so a list that mixes posts and works can
        // be in any order.
        if (getItem(position) instanceof LikePost ) {
            PostItemView holder;
            if (convertView == null) {
                holder = new PostItemView(context, collectionses);
                convertView = View.inflate(context, R.layout.fragment_post_item, null);
                holder.initView(convertView);
                convertView.setTag(R.id.tag_first, holder);
            } else {
                // Post holders are stored under R.id.tag_first while work holders use the plain
                // tag; a null here means the recycled view has no post holder, so a new one is
                // inflated.
                holder = (PostItemView) convertView.getTag(R.id.tag_first);
                if (holder == null) {
                    holder = new PostItemView(context, collectionses);
                    convertView = View.inflate(context, R.layout.fragment_post_item, null);
                    holder.initView(convertView);
                    convertView.setTag(R.id.tag_first, holder);
                }
            }

            final LikePost post = (LikePost) getItem(position);
            // The holder may carry the state of an earlier row, so flags, item data and every
            // listener are set again on each bind.
            holder.setJing(true);
            holder.showLine();
            holder.fillListViewItem(post, true, true);
            holder.setLikeCountOnClickListener(post, true, position);
            holder.setAudioPlarImageOnClickListener(post);
            // Replaced on each bind so the callbacks act on this row's post; only delete does
            // anything.
            holder.setCollectListener(new PostItemView.CollectListener() {
                @Override
                public void update() {

                }

                @Override
                public void delete() {
                    // Removes by object rather than index, so a shift in positions since bind time
                    // does not remove the wrong entry.
                    collectionses.remove(post);
                    notifyDataSetChanged();
                }

                @Override
                public void cancle() {

                }
            });


        } else {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.activity_category_list_item, null);
                holder.initView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    convertView = View.inflate(context, R.layout.activity_category_list_item, null);
                    holder.initView(convertView);
                    convertView.setTag(holder);
                }
            }
            bindViews(position, holder);
        }

        return convertView;
    }

    private void bindViews(int position, ViewHolder holder) {

        // Any item that is not a LikePost is cast here, so the list must hold only these two types
        // or a ClassCastException follows.
        CollectionWorks collections = (CollectionWorks) getItem(position);
        holder.tv_title.setText(collections.getWork_title());
        // An empty or null dynasty shows blank text; otherwise it is bracketed, e.g. 唐 becomes
        // [唐].
        if (TextUtils.isEmpty(collections.getWork_dynasty())) {
            holder.tv_dynasty.setText("");
        } else {
            holder.tv_dynasty.setText("[" + collections.getWork_dynasty() + "]");
        }
        holder.tv_author.setText(collections.getWork_author());
        holder.tv_sub_title.setText(collections.getWork_content());
    }

    /**
     * Refills the existing list in place rather than replacing the reference, so PostItemView
     * holders that share it see the new contents; a new list is made only when none exists.
     */
    public void setData(List<Object> list) {
        if (collectionses != null) {
            collectionses.clear();
            collectionses.addAll(list);
        } else {
            collectionses = new ArrayList<>();
            collectionses.addAll(list);
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_title;
        TextView tv_dynasty;
        TextView tv_author;
        TextView tv_sub_title;

        public void initView(View view) {
            tv_title = view.findViewById(R.id.tv_title);
            tv_dynasty = view.findViewById(R.id.tv_dynasty);
            // The author text goes into the view with id author_and_title.
            tv_author = view.findViewById(R.id.author_and_title);
            tv_sub_title = view.findViewById(R.id.tv_sub_title);
        }
    }
}
