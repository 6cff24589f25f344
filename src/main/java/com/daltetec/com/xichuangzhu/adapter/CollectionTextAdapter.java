/*
 * Text-only version of the collection list. Each row shows a title in a font loaded from assets
 * plus a short description. Click handling matches CollectionAdapter: with type "quote_sub", a
 * QuoteSubscription is returned to the hosting Activity, which then finishes; otherwise the
 * collection opens through FrequentCollectionHelper. setUsage controls the key and callback given
 * to the long-click remover. Titles come from getName_tr, with round brackets replaced by vertical
 * presentation forms.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.QuoteSubscription;
import com.daltetec.com.xichuangzhu.utils.FrequentCollectionHelper;
import com.daltetec.com.xichuangzhu.utils.LibraryCategoryUsageStore;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.List;

public class CollectionTextAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Collections> collections;
    /**
     * Loaded once per adapter in the constructor and shared by all rows. Typeface.createFromAsset
     * throws if the asset cannot be found.
     */
    private Typeface typeface;
    private String type;
    private String sourceTitle;
    private boolean withUsage;
    private Runnable usageCallback;


    public CollectionTextAdapter(Context context, List<Collections> collections) {
        this.context = context;
        this.collections = collections;

        // Runs on construction, so creating the adapter needs that font asset.
        typeface = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/wyue.otf");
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
        ((CollectionTextViewHolder) holder).bindData(position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent without attaching, so layout params are resolved correctly.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_collection_text, parent, false);
        CollectionTextViewHolder viewHolder = new CollectionTextViewHolder(itemView);
        return viewHolder;
    }

    class CollectionTextViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView descView;


        public CollectionTextViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the item at click time, so the listener set once per holder follows
                    // whatever item is currently bound.
                    Collections collection = collections.get(getAdapterPosition());
                    if ("quote_sub".equals(type)) {
                        // The id becomes a string by concatenation and is returned with the name
                        // and sourceTitle.
                        QuoteSubscription sub = new QuoteSubscription(collection.getName(), sourceTitle, collection.getId() + "");
                        Intent intent = new Intent();
                        intent.putExtra("sub", sub);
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
            // getName_tr must not be null, since replaceAll is called on it.
            String name_tr = collection.getName_tr();
            // Swap brackets for their vertical presentation forms
            String title = name_tr.replaceAll("\\(", "︵").replaceAll("\\（", "︵")
                    .replaceAll("\\）", "︶").replaceAll("\\)", "︶");
            // The typeface is set on every bind. This is harmless because the same shared instance
            // is reused.
            titleView.setTypeface(typeface);
            titleView.setText(title);
            descView.setText(collection.getShort_desc());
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
