/*
 * Adapter for one list that mixes two row kinds: MyModel items become category header rows, and
 * every other item becomes a collection tile. getItemViewType and onCreateViewHolder pick the
 * holder class, and each holder's bindData reads the shared items list by position. A header click
 * is first offered to FrequentCollectionHelper; if it is not handled there, the kind usage is
 * recorded in LibraryCategoryUsageStore and one of two category activities opens. A tile is either
 * a CategoryUsage entry, which may have no collection, or a plain Collections entry. Only
 * CategoryUsage tiles pass the constructor's callback to the long-click remover.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.CollectionDao;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.CatagoryBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;
import com.daltetec.com.xichuangzhu.utils.CategoryUsage;
import com.daltetec.com.xichuangzhu.utils.FrequentCollectionHelper;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LibraryCategoryUsageStore;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import java.util.Arrays;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Kept by reference, not copied. Any item that is neither MyModel nor CategoryUsage is cast to
     * Collections when it is bound.
     */
    private List<Object> items;
    private Context context;
    /**
     * Handed only to the long-click remover on CategoryUsage tiles. It is null when the
     * two-argument constructor is used.
     */
    private final Runnable callback;
    /**
     * Header rows whose kind id is in this list hide their content area and do nothing on click,
     * once the frequent-collection check has passed.
     */
    private List<String> hiddenKindIds = Arrays.asList("", "4", "5", "9");

    public CategoryAdapter(Context context, List<Object> items) {
        this(context, items, null);
    }

    public CategoryAdapter(Context context, List<Object> items, Runnable callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items are inserted or removed.
        return position;
    }


    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header row and 1 is a tile. onCreateViewHolder must use the same mapping.
        if (items.get(position) instanceof MyModel) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch goes by holder class, not view type, so it depends on onCreateViewHolder
        // pairing them correctly.
        if (holder instanceof CategoryBookViewHolder) {
            CategoryBookViewHolder viewHolder = (CategoryBookViewHolder) holder;
            viewHolder.bindData(position);
        } else {
            CategoryItemViewHolder viewHolder = (CategoryItemViewHolder) holder;
            viewHolder.bindData(position);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout_ attributes on the item's root view.
        if (viewType == 0)
            return new CategoryItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_category, null));
        return new CategoryBookViewHolder(LayoutInflater.from(context).inflate(R.layout.item_collection, null));

    }


    class CategoryItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        LinearLayout contentLayout;
        LinearLayout clickLayout;

        public CategoryItemViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(2131365773);
            contentLayout = itemView.findViewById(R.id.list);
            clickLayout = itemView.findViewById(R.id.ll_category_item);
        }

        private void bindData(int position) {
            MyModel myModel = (MyModel) items.get(position);
            if (myModel != null) {
                nameView.setText(myModel.getName());
                // On the frequent-collections header, content visibility follows the boolean from
                // FrequentCollectionHelper.clearUsage. That call gets a new CollectionDao on every
                // bind.
                if (FrequentCollectionHelper.isFrequentId(myModel.getId())) {
                    boolean visible = FrequentCollectionHelper.clearUsage(context, new CollectionDao(context));
                    contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else if (hiddenKindIds.contains(myModel.getId())) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                }

                // The listener is set again on each bind, so it captures the model currently bound
                // to this recycled holder.
                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // When the helper reports the click as handled, kind routing is skipped.
                        if (FrequentCollectionHelper.handleFrequentClick(
                                context, myModel, new CollectionDao(context))) {
                            return;
                        }
                        // Kind "6" opens the books screen with no extras. Other kinds not in
                        // hiddenKindIds open the more screen with kindId and kindName. Both paths
                        // record usage before starting the activity.
                        if (myModel.getId().equals("6")) {
                            LibraryCategoryUsageStore.recordKindUsage(context, myModel.getId());
                            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
                        } else if (!hiddenKindIds.contains(myModel.getId())) {
                            LibraryCategoryUsageStore.recordKindUsage(context, myModel.getId());
                            context.startActivity(new Intent(context, CatagoryMoreActivity.class)
                                    .putExtra("kindId", myModel.getId())
                                    .putExtra("kindName", myModel.getName()));
                        }
                    }
                });

            }
        }
    }

    class CategoryBookViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CircleImageView coverView;
        LinearLayout clickLayout;

        public CategoryBookViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.iv_cover);
            clickLayout = itemView.findViewById(R.id.item);
        }

        private void bindData(int position) {
            Object item = items.get(position);
            // Falls back to the cover itself when its parent is not a View, so there is always
            // something to show or hide.
            View coverContainer = coverView.getParent() instanceof View
                    ? (View) coverView.getParent() : coverView;
            if (item instanceof CategoryUsage) {
                CategoryUsage usage = (CategoryUsage) item;
                if (usage.collection != null) {
                    coverContainer.setVisibility(View.VISIBLE);
                    nameView.setText(usage.collection.getName());
                    // getWidth returns 0 until the view is laid out, so the first bind of a new
                    // holder asks getCover for size 0.
                    int size = coverView.getWidth();
                    String coverUrl = usage.collection.getCover(size);
                    ImageLoadUtils.loadImageSimple(coverUrl, coverView);
                } else {
                    coverContainer.setVisibility(View.GONE);
                    nameView.setText(usage.title);
                }
                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FrequentCollectionHelper.openEntry(context, usage);
                    }
                });
                FrequentCollectionHelper.setupRemoveOnLongClick(
                        clickLayout, context, usage.key, callback);
                // Returning here stops the Collections cast below from running on a CategoryUsage.
                return;
            }
            Collections collection = (Collections) item;
            coverContainer.setVisibility(View.VISIBLE);
            nameView.setText(collection.getName());
            int size = coverView.getWidth();
            String coverUrl = collection.getCover(size);
            ImageLoadUtils.loadImageSimple(coverUrl, coverView);

            clickLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FrequentCollectionHelper.openCollection(context, collection);
                }
            });
            // Plain collections get a null key and a null callback, unlike the usage tiles above.
            FrequentCollectionHelper.setupRemoveOnLongClick(clickLayout, context, null, null);
        }
    }
}
