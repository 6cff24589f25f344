/*
 * Shows a user's collection as one ListView that mixes two row kinds. LikePost entries are drawn
 * with a PostViewHolder on item_square, and saved works or quotes of several local and remote
 * model types are drawn on item_poetry_card. getItemViewType splits the rows by whether the item
 * is a LikePost, and getView uses that split to reuse or inflate the right layout before binding.
 * The items list is shared by reference with the caller and with each PostViewHolder. Both
 * setItems and a post's delete action change that list in place and then call
 * notifyDataSetChanged.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostViewHolder;
import com.daltetec.com.xichuangzhu.model.CollectionQuoteRemote;
import com.daltetec.com.xichuangzhu.model.CollectionWorkRemote;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.daltetec.com.xichuangzhu.widget.ViewVisibilityUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends BaseAdapter {
    private Context context;
    /**
     * A mixed list of LikePost and collection model objects. The same instance is handed to every
     * PostViewHolder, so in-place edits are seen by all of them.
     */
    private List<Object> items;

    public CollectionAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List items) {
        // Refilling the existing list keeps the reference shared with the caller and with existing
        // PostViewHolders; a new list is made only when none was given.
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        } else {
            this.items = new ArrayList<>();
            this.items.addAll(items);
        }
        notifyDataSetChanged();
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

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Type 0 marks a LikePost row and type 1 marks every other item, matching the two view
        // types declared below.
        return item instanceof LikePost ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof LikePost) {
            PostViewHolder holder = null;
            if (view == null) {
                holder = new PostViewHolder(context, items);
                view = View.inflate(context, R.layout.item_square, null);
                holder.bindView(view);
                // The holder is stored under a keyed tag, so reading it back from a view without
                // that key returns null and the row is rebuilt below.
                view.setTag(R.id.square_item_viewpager, holder);
            } else {
                holder = (PostViewHolder) view.getTag(R.id.square_item_viewpager);
                if (holder == null) {
                    holder = new PostViewHolder(context, items);
                    view = View.inflate(context, R.layout.item_square, null);
                    holder.bindView(view);
                    view.setTag(R.id.square_item_viewpager, holder);
                }
            }
            LikePost post = (LikePost) item;

            // Every bind re-applies the post's data, listeners, audio and action listener, because
            // a reused holder may still carry those of an earlier post.
            holder.setEssence(true);
            holder.bind(post, true, true);
            holder.bindListeners(post, true, position);
            holder.bindAudioPlay(post);
            holder.setPostActionListener(new PostViewHolder.OnPostActionListener() {
                @Override
                public void onPostShare() {

                }

                @Override
                public void delete() {
                    // Removal is by object rather than by position, so the post is still found if
                    // earlier rows were removed after this row was bound.
                    items.remove(post);
                    notifyDataSetChanged();
                }

                @Override
                public void onPostRefresh() {
                }
            });
            return view;
        } else {
            PoemViewHolder poemViewHolder = null;
            if (view == null) {
                poemViewHolder = new PoemViewHolder();
                view = View.inflate(context, R.layout.item_poetry_card, null);
                poemViewHolder.findViews(view);
                view.setTag(poemViewHolder);
            } else {
                // A view with no plain tag is replaced by a freshly inflated card holding a new
                // PoemViewHolder.
                poemViewHolder = (PoemViewHolder) view.getTag();
                if (poemViewHolder == null) {
                    poemViewHolder = new PoemViewHolder();
                    view = View.inflate(context, R.layout.item_poetry_card, null);
                    poemViewHolder.findViews(view);
                    view.setTag(poemViewHolder);
                }
            }
            bindView(position, poemViewHolder, view);
            return view;
        }
    }

    private void bindView(int position, PoemViewHolder holder, View view) {
        // The badge shows when any non-LikePost item follows this row. For [Works, LikePost,
        // CollectionQuotes], position 0 skips the LikePost, finds the quote at index 2 and shows
        // the badge; position 2 has nothing after it and hides the badge.
        ViewVisibilityUtils.setBadgeVisibility(view, hasTypedItemAfter(position));
        Object item = getItem(position);
        if (item instanceof CollectionWorks) {
            CollectionWorks works = (CollectionWorks) item;
            holder.titleView.setText(StringUtils.trimOrEmpty(works.getWork_title()));
            // Work rows fill all four fields, with the dynasty passed through
            // StringUtils.wrapInBrackets and the rest through trimOrEmpty.
            holder.dynastyView.setText(StringUtils.wrapInBrackets(works.getWork_dynasty()));
            holder.authorView.setText(StringUtils.trimOrEmpty(works.getWork_author()));
            holder.contentView.setText(StringUtils.trimOrEmpty(works.getWork_content()));
        } else if (item instanceof CollectionQuotes) {
            CollectionQuotes quotes = (CollectionQuotes) item;
            holder.titleView.setText(StringUtils.trimOrEmpty(quotes.getQuote()));
            // Quote rows clear the dynasty and author fields so text from a previously bound work
            // does not linger, and they put the quote's author and work title into the content
            // line instead.
            holder.dynastyView.setText("");
            holder.authorView.setText("");
            holder.contentView.setText(StringUtils.formatWithTitle(quotes.getQuote_author(), quotes.getQuote_work()));
        } else if (item instanceof CollectionQuoteRemote) {
            CollectionQuoteRemote quotes = (CollectionQuoteRemote) item;
            holder.titleView.setText(StringUtils.trimOrEmpty(quotes.getQuote()));
            holder.dynastyView.setText("");
            holder.authorView.setText("");
            holder.contentView.setText(StringUtils.formatWithTitle(quotes.getAuthor(), quotes.getTitle()));
        } else if (item instanceof Works) {
            LogUtils.e("works==" + item);
            Works works = (Works) item;
            holder.titleView.setText(StringUtils.trimOrEmpty(works.getTitle()));
            holder.dynastyView.setText(StringUtils.wrapInBrackets(works.getDynasty()));
            holder.authorView.setText(StringUtils.trimOrEmpty(works.getAuthor()));
            holder.contentView.setText(StringUtils.trimOrEmpty(works.getContent()));
        } else if (item instanceof CollectionWorkRemote) {
            LogUtils.e("works==" + item);
            CollectionWorkRemote works = (CollectionWorkRemote) item;
            holder.titleView.setText(StringUtils.trimOrEmpty(works.getTitle()));
            holder.dynastyView.setText(StringUtils.wrapInBrackets(works.getDynasty()));
            holder.authorView.setText(StringUtils.trimOrEmpty(works.getAuthor()));
            holder.contentView.setText(StringUtils.trimOrEmpty(works.getContent()));
        }
    }

    private boolean hasTypedItemAfter(int position) {
        // Scans from the next row to the end on each call, so the cost of binding a row grows with
        // the number of rows below it.
        for (int i = position + 1; i < getCount(); i++) {
            if (getItemViewType(i) != 0) {
                return true;
            }
        }
        return false;
    }

    class PoemViewHolder {
        TextView titleView;
        TextView dynastyView;
        TextView authorView;
        TextView contentView;

        public void findViews(View view) {
            titleView = view.findViewById(R.id.item_title);
            // The dynasty text goes into the item_poetry_badge view and the author into
            // item_dynasty, so the field names and view ids differ here.
            dynastyView = view.findViewById(R.id.item_poetry_badge);
            authorView = view.findViewById(R.id.item_dynasty);
            contentView = view.findViewById(R.id.item_content);
        }
    }
}
