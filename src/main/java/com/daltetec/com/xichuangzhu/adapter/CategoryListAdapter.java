/*
 * Shows a mixed list of library categories and collection entries in a RecyclerView, picking the
 * row layout from the class of each item. Category rows (MyModel) show a status marker. On click
 * they either go to the frequent-collection handler or open a category screen, recording the visit
 * in LibraryCategoryUsageStore first. Collection rows render either a CategoryUsage record or a
 * Collections object in the poetry font with vertical-form brackets, open it on click, and wire
 * long-press removal through FrequentCollectionHelper. Both holder types read the adapter's items
 * list and context directly at bind time.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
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
import com.daltetec.com.xichuangzhu.utils.LibraryCategoryUsageStore;

import java.util.Arrays;
import java.util.List;

public class CategoryListAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Mixed list: MyModel elements become category rows, and every other element becomes a
     * collection row. Those must be CategoryUsage or Collections, since the collection binder
     * casts anything that is not a CategoryUsage to Collections.
     */
    private List<Object> items;

    /**
     * Handed to the long-press removal setup of CategoryUsage rows; null when the two-argument
     * constructor is used.
     */
    private final Runnable callback;
    /**
     * Loaded once from the app's assets in the constructor and shared by the name text of every
     * collection row.
     */
    private Typeface poetryTypeface;
    /**
     * Category ids whose status marker is hidden and whose click does nothing, once the
     * frequent-collection handler has declined it.
     */
    private List<String> hiddenKindIds = Arrays.asList("", "4", "5", "9");

    public CategoryListAdapter(Context context, List<Object> items) {
        this(context, items, null);
    }

    public CategoryListAdapter(Context context, List<Object> items, Runnable callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        AssetManager mgr = context.getResources().getAssets();
        poetryTypeface = Typeface.createFromAsset(mgr, "fonts/wyue.otf");
    }

    /**
     * Type 0 for category models (MyModel), type 1 for collection entries.
     */
    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        Object item = items.get(position);
        if (!(item instanceof MyModel)) {
            viewType = 1;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The holder's class was fixed in onCreateViewHolder from getItemViewType, so it decides
        // which binder runs for this position.
        if (viewHolder instanceof CollectionViewHolder) {
            CollectionViewHolder holder = (CollectionViewHolder) viewHolder;
            CollectionViewHolder.bindItem(holder, position);
        } else {
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            CategoryViewHolder.bindItem(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Type 0 matches MyModel items in getItemViewType; any other type gets the collection
        // layout.
        if (type == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_catalog, null);
            return new CategoryViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_collection, null);
            return new CollectionViewHolder(view);
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        LinearLayout clickLayout;
        LinearLayout stateLayout;
        TextView nameText;

        public CategoryViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.catalog_name);
            stateLayout = view.findViewById(R.id.state_layout);
            clickLayout = view.findViewById(R.id.category_layout);
        }

        static void bindItem(CategoryViewHolder holder, int position) {
            holder.bind(position);
        }

        private void bind(int position) {
            final MyModel model = (MyModel) items.get(position);
            if (model != null) {
                // Marker rule: the frequent-collection category shows it only when clearUsage
                // returns true, hidden kinds never show it, and all other categories always show
                // it.
                if (FrequentCollectionHelper.isFrequentId(model.getId())) {
                    boolean hasUsage = FrequentCollectionHelper.clearUsage(context, new CollectionDao(context));
                    if (hasUsage) {
                        stateLayout.setVisibility(View.VISIBLE);
                    } else {
                        stateLayout.setVisibility(View.GONE);
                    }
                } else if (hiddenKindIds.contains(model.getId())) {
                    stateLayout.setVisibility(View.GONE);
                } else {
                    stateLayout.setVisibility(View.VISIBLE);
                }
                nameText.setText(model.getName());
                // The listener is set on every bind so that it captures the model at this
                // position, not one from an earlier bind of the same holder.
                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The frequent-collection helper gets the first chance; when it returns
                        // true the click is fully handled and nothing else runs.
                        if (FrequentCollectionHelper.handleFrequentClick(context, model, new CollectionDao(context))) {
                            return;
                        }
                        // Kind "6" opens the books screen with no extras; other non-hidden kinds
                        // open the generic category screen with kindId and kindName extras. Usage
                        // is recorded before either activity starts.
                        if (model.getId().equals("6")) {
                            LibraryCategoryUsageStore.recordKindUsage(context, model.getId());
                            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
                        } else {
                            if(hiddenKindIds.contains(model.getId())){
                                return;
                            }
                            LibraryCategoryUsageStore.recordKindUsage(context, model.getId());
                            context.startActivity(new Intent(context, CatagoryMoreActivity.class)
                                    .putExtra("kindId", model.getId())
                                    .putExtra("kindName", model.getName()));
                        }
                    }
                });
            }
        }
    }

    class CollectionViewHolder extends RecyclerView.ViewHolder {

        LinearLayout clickLayout;
        TextView nameText;
        TextView descText;

        public CollectionViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.collection_name);
            descText = view.findViewById(R.id.collection_des);
            clickLayout = view.findViewById(R.id.single_layout);
        }

        static void bindItem(CollectionViewHolder holder, int position) {
            holder.bind(position);
        }

        private void bind(int position) {
            Object item = items.get(position);
            String nameStr;
            // CategoryUsage items take their text from the usage record; anything else is treated
            // as a Collections.
            if (item instanceof CategoryUsage) {
                CategoryUsage usage = (CategoryUsage) item;
                // A null title becomes an empty string so the bracket replacements below cannot
                // fail.
                nameStr = usage.title == null ? "" : usage.title;

                // Both ASCII and full-width round brackets become vertical presentation-form
                // brackets, so "Poems(Selected)" is shown as "Poems︵Selected︶".
                nameStr = nameStr.replaceAll("\\(", "︵");
                nameStr = nameStr.replaceAll("\\（", "︵");
                nameStr = nameStr.replaceAll("\\）", "︶");
                nameStr = nameStr.replaceAll("\\)", "︶");
                nameText.setTypeface(poetryTypeface);
                nameText.setText(nameStr);

                Collections collection = usage.collection;
                // Without a linked collection the description falls back to a fixed string
                // resource.
                if (collection != null) {
                    descText.setText(collection.getShort_desc());
                } else {
                    descText.setText(R.string.collection_type_usage);
                }

                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FrequentCollectionHelper.openEntry(context, usage);
                    }
                });
                // Long-press removal is keyed by the usage record's key and reports through the
                // adapter's callback.
                FrequentCollectionHelper.setupRemoveOnLongClick(clickLayout, context, usage.key, callback);
            } else {
                Collections collection = (Collections) item;
                nameStr = collection.getName();

                nameStr = nameStr.replaceAll("\\(", "︵");
                nameStr = nameStr.replaceAll("\\（", "︵");
                nameStr = nameStr.replaceAll("\\）", "︶");
                nameStr = nameStr.replaceAll("\\)", "︶");
                nameText.setTypeface(poetryTypeface);
                nameText.setText(nameStr);
                descText.setText(collection.getShort_desc());

                clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FrequentCollectionHelper.openCollection(context, collection);
                    }
                });
                // Plain collections get the long-press setup with a null key and a null callback,
                // unlike usage rows.
                FrequentCollectionHelper.setupRemoveOnLongClick(clickLayout, context, null, null);
            }
        }
    }
}
