/*
 * Feeds a list view that mixes liked posts with collected or remote works and quotes, sorting them
 * into two row types by class. Posts are drawn by PostItemView on the post layout, and every other
 * item goes to the category row, which bindView fills according to the item's concrete class. The
 * items list is shared with each PostItemView and changed in place by setItems and by the post
 * delete callback, and each change is followed by notifyDataSetChanged.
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
import com.daltetec.com.xichuangzhu.model.CollectionQuoteRemote;
import com.daltetec.com.xichuangzhu.model.CollectionWorkRemote;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuote;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  * 混合列表适配器
 *      1、作品、名句、动态
 */

public class MixedListAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null: getCount then reports zero rows, and setItems creates a new ArrayList.
     */
    private List<Object> items;

    public MixedListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns 0 for LikePost and 1 for any other class, so items of a class that bindView does not
     * handle still get the work row, but no text is set on it.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        if (item instanceof LikePost) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        // Matches the two values from getItemViewType, so the list keeps a separate recycle pool
        // for each row layout.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItem(position) instanceof LikePost) {
            PostItemView holder;
            if (convertView == null) {
                holder = new PostItemView(context, items);
                view = View.inflate(context, R.layout.fragment_post_item, null);
                holder.initView(view);
                // Post rows store their holder under the R.id.tag_first key, while work rows use
                // the plain tag, so the two kinds of holder are never read from the same slot.
                view.setTag(R.id.tag_first, holder);
            } else {
                view = convertView;
                holder = (PostItemView) view.getTag(R.id.tag_first);
                // A recycled view without a holder under this key cannot be reused, so a fresh row
                // is inflated and tagged instead.
                if (holder == null) {
                    holder = new PostItemView(context, items);
                    view = View.inflate(context, R.layout.fragment_post_item, null);
                    holder.initView(view);
                    view.setTag(R.id.tag_first, holder);
                }
            }

            final LikePost post = (LikePost) getItem(position);
            // Every post row is configured through the same holder, so each setter runs on every
            // bind. A recycled row never keeps listeners or state from the post it showed before.
            holder.setJing(true);
            holder.fillListViewItem(post, true, true);
            holder.setLikeCountOnClickListener(post, true, position);
            holder.setAudioPlarImageOnClickListener(post);
            // The callback removes the post by reference rather than by position. A captured
            // position can point at a different row once the list has changed.
            holder.setCollectListener(new PostItemView.CollectListener() {
                @Override
                public void delete() {
                    items.remove(post);
                    MixedListAdapter.this.notifyDataSetChanged();
                }

                @Override
                public void cancle() {

                }

                @Override
                public void update() {

                }
            });

        } else {
            WorkViewHolder holder;
            if (convertView == null) {
                holder = new WorkViewHolder();
                view = View.inflate(context, R.layout.activity_category_list_item, null);
                holder.bindViews(view);
                view.setTag(holder);
            } else {
                view = convertView;
                // Same recycle guard as for post rows, here using the untagged holder slot.
                holder = (WorkViewHolder) view.getTag();
                if (holder == null) {
                    holder = new WorkViewHolder();
                    view = View.inflate(context, R.layout.activity_category_list_item, null);
                    holder.bindViews(view);
                    view.setTag(holder);
                }
            }
            bindView(position, holder);
        }

        return view;
    }


    /**
     * Branches on the item's class; the checks are exclusive and only the first match binds. A
     * non-empty dynasty is wrapped in brackets, for example "唐" becomes "[唐]". An empty or null
     * dynasty clears the field so that a recycled row drops its old text.
     */
    private void bindView(int cur, WorkViewHolder holder) {

        Object obj = getItem(cur);
        if (obj instanceof CollectionWorks) {
            CollectionWorks c = (CollectionWorks) obj;
            holder.title.setText(c.getWork_title());
            if (TextUtils.isEmpty(c.getWork_dynasty())) {
                holder.dynasty.setText("");
            }else {
                holder.dynasty.setText(String.format("[%s]", c.getWork_dynasty()));
            }
            holder.authorAndTitle.setText(c.getWork_author());
            holder.subTitle.setText(c.getWork_content());
        } else if (obj instanceof CollectionQuote) {
            // Quote rows leave dynasty and author blank and put the source in the subtitle. For
            // example, an author A and work B give "A《B》".
            CollectionQuote c = (CollectionQuote) obj;
            holder.title.setText(c.getQuote());
            holder.dynasty.setText("");
            holder.authorAndTitle.setText("");
            holder.subTitle.setText(String.format("%s《%s》", c.getQuoteAuthor(), c.getQuoteWork()));
        }
        else if (obj instanceof CollectionQuoteRemote){
            CollectionQuoteRemote c = (CollectionQuoteRemote) obj;
            holder.title.setText(c.getQuote());
            holder.dynasty.setText("");
            holder.authorAndTitle.setText("");
            holder.subTitle.setText(String.format("%s《%s》",
                    c.getAuthor(),c.getTitle()));
        }
        else if (obj instanceof Works) {
            LogUtils.log("works==" + obj);
            Works work = (Works) obj;
            holder.title.setText(work.getTitle());
            if (TextUtils.isEmpty(work.getDynasty())) {
                holder.dynasty.setText("");
            }else {
                holder.dynasty.setText(String.format("[%s]", work.getDynasty()));
            }
            holder.authorAndTitle.setText(work.getAuthor());
            holder.subTitle.setText(work.getContent());
        }
        else if (obj instanceof CollectionWorkRemote) {
            LogUtils.log("works==" + obj);
            CollectionWorkRemote work = (CollectionWorkRemote) obj;
            holder.title.setText(work.getTitle());
            if (TextUtils.isEmpty(work.getDynasty())) {
                holder.dynasty.setText("");
            }else {
                holder.dynasty.setText(String.format("[%s]", work.getDynasty()));
            }
            holder.authorAndTitle.setText(work.getAuthor());
            holder.subTitle.setText(work.getContent());
        }
    }

    /**
     * Copies into the existing list instead of replacing the reference, so the same list object
     * stays shared with the PostItemView instances.
     */
    public void setItems(List items) {
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = new ArrayList<>();
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Holds the four text views of the category row, found once in bindViews and reused while the
     * row is recycled.
     */
    class WorkViewHolder {

        // 题目
        TextView title;
        // 朝代
        TextView dynasty;

        // Poet
        TextView authorAndTitle;

        TextView subTitle;

        public void bindViews(View view) {
            title = view.findViewById(R.id.tv_title);
            dynasty = view.findViewById(R.id.tv_dynasty);
            authorAndTitle = view.findViewById(R.id.author_and_title);
            subTitle = view.findViewById(R.id.tv_sub_title);
        }
    }

}
