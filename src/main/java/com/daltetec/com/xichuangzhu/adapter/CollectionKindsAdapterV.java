/*
 * Renders a mixed list of group headers and collection items, in a layout where each item shows
 * its getName_tr() text in a font from assets plus its short description, with no cover image. A
 * MyModel entry yields view type 0 and a HeadHolder, and every other entry yields type 1 and an
 * ItemHolder that casts it to Collections. Item taps open CatagoryListAct with the collection and
 * FragmentCategory's simple name as "from". Header taps route by id: "1" and "7" go to
 * CatagoryMoreActivity, "6" goes to CatagoryBooksActivity, and other ids do nothing.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.MyModel;
import com.daltetec.com.xichuangzhu.poetry.CatagoryBooksActivity;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;
import com.daltetec.com.xichuangzhu.poetry.CatagoryMoreActivity;

import java.util.List;

public class CollectionKindsAdapterV extends RecyclerView.Adapter {

    private Context context;
    private List<Object> collectionKindsList;
    private Typeface typeface;

    public CollectionKindsAdapterV(Context context, List<Object> collectionKindsList) {
        this.context = context;
        this.collectionKindsList = collectionKindsList;
        // The font is created once here and shared by every item row. A missing asset makes
        // createFromAsset throw while the adapter is being constructed.
        typeface = Typeface.createFromAsset(context.getResources().getAssets(),"fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both holders are inflated without a parent, so the root layout params from the "v"
        // layouts are not applied.
        return viewType == 0 ? new HeadHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_group_itemv, null)) : new ItemHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder chose the holder class from this position's view type, so checking
        // the class picks the right bind method.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bindViews(position);
        } else {
            ((HeadHolder) holder).bindViews(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the item id, so the id belongs to the row's place in the list, not
        // to the entry.
        return position;
    }

    @Override
    public int getItemCount() {
        // There is no guard for a null list.
        return collectionKindsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Headers are recognised only by being MyModel instances. Anything else must be a
        // Collections, or the cast in ItemHolder.bindViews throws.
        return collectionKindsList.get(position) instanceof MyModel ? 0 : 1;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title, tvdesc;
        LinearLayout root;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_category_title = itemView.findViewById(R.id.tvName);
            tvdesc = itemView.findViewById(R.id.tvDesc);
            root = itemView.findViewById(R.id.fc_root);
        }

        private void bindViews(int position) {

            final Collections collections = (Collections) collectionKindsList.get(position);
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(collections.getName_tr());
            tvdesc.setText(collections.getShort_desc());
            // The listener is replaced on each bind and closes over the collection bound now, so
            // taps follow the data after recycling.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    intent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(intent);
                }
            });
        }
    }

    class HeadHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title;
        ImageView more;
        LinearLayout root;

        public HeadHolder(View itemView) {
            super(itemView);
            tv_category_title = itemView.findViewById(R.id.tvGroup);
            more = itemView.findViewById(R.id.ca_more);
            root = itemView.findViewById(R.id.head_line);

        }

        private void bindViews(int position) {
            final MyModel info = (MyModel) collectionKindsList.get(position);
            if (info != null) {
                // The "more" icon is visible only for ids "1", "6" and "7", the same ids the click
                // handler navigates for, and it is set to GONE otherwise so a recycled header does
                // not keep it.
                if (info.getId().equals("1") || info.getId().equals("6") || info.getId().equals("7")) {
                    more.setVisibility(View.VISIBLE);
                } else {
                    more.setVisibility(View.GONE);
                }
                tv_category_title.setText(info.getName());
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (info.getId().equals("1") || info.getId().equals("7")) {
                            // Ids "1" and "7" share CatagoryMoreActivity and are told apart by the
                            // kindId and kindName extras. Id "6" opens CatagoryBooksActivity with
                            // no extras.
                            context.startActivity(new Intent(context, CatagoryMoreActivity.class).putExtra("kindId", info.getId()).putExtra("kindName", info.getName()));
                        } else if (info.getId().equals("6")) {
                            context.startActivity(new Intent(context, CatagoryBooksActivity.class));
                        }

                    }
                });
            }
        }
    }
}
