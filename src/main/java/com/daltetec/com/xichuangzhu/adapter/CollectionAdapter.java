/*
 * Shows collections as tiles with a cover image and a name. A click works in one of two modes
 * chosen by setSource. With type "quote_sub", it builds a QuoteSubscription from the collection's
 * name and id plus sourceTitle, returns it as the hosting Activity's result under the key "sub",
 * and finishes that Activity. With any other type, it opens the collection through
 * FrequentCollectionHelper. setUsage decides whether the long click is given a usage key and a
 * callback. Both setters are read when a row is bound or clicked, so they should be called before
 * the list is shown.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.utils.FrequentCollectionHelper;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LibraryCategoryUsageStore;
import com.daltetec.com.xichuangzhu.widget.CircleImageView;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Collections> collections;
    /**
     * Null until setSource is called. Only the value "quote_sub" changes click behaviour.
     */
    private String type;
    private String sourceTitle;
    /**
     * Defaults to false, so without setUsage every row gets a null key and a null callback.
     */
    private boolean withUsage;
    private Runnable usageCallback;

    public CollectionAdapter(Context context, List<Collections> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable across list changes.
        return position;
    }

    public void setUsage(boolean withUsage, Runnable callback) {
        this.withUsage = withUsage;
        this.usageCallback = callback;
    }

    public void setSource(String type, String sourceTitle) {
        this.type = type;
        this.sourceTitle = sourceTitle;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CollectionViewHolder) holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed with attach false, so the item's layout params are resolved against
        // the RecyclerView.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_collection, parent, false);
        CollectionViewHolder viewHolder = new CollectionViewHolder(itemView);
        return viewHolder;
    }

    class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        CircleImageView coverView;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            coverView = itemView.findViewById(R.id.iv_cover);


            // Set once per holder. It looks up the item at click time through getAdapterPosition,
            // so it follows whatever item is currently bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Collections collection = collections.get(getAdapterPosition());
                    if ("quote_sub".equals(type)) {
                        // The id is turned into a string by concatenation, e.g. id 12 gives "12".
                        QuoteSubscription sub = new QuoteSubscription(collection.getName(), sourceTitle, collection.getId() + "");
                        Intent intent = new Intent();
                        intent.putExtra("sub", sub);
                        // The result goes to the Activity behind the clicked view's context, which
                        // is then finished.
                        Activity activity = AppUtils.getActivity(view.getContext());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                        return;
                    }
                    FrequentCollectionHelper.openCollection(context, collection);
                }
            });


        }

        public void bindData(int position) {
            Collections collection = collections.get(position);
            nameView.setText(collection.getName());
            // getWidth is 0 before layout, so a new holder's first bind requests the cover at size
            // 0.
            int size = coverView.getWidth();
            String coverUrl = collection.getCover(size);
            ImageLoadUtils.loadImageSimple(coverUrl, coverView);
            // Both branches set the long click on every bind, so a recycled holder never keeps the
            // key or callback from its previous row.
            if (withUsage) {
                FrequentCollectionHelper.setupRemoveOnLongClick(
                        itemView,
                        context,
                        LibraryCategoryUsageStore.collectionKey(collection.getId()),
                        usageCallback);
            } else {
                FrequentCollectionHelper.setupRemoveOnLongClick(itemView, context, null, null);
            }
        }
    }
}
