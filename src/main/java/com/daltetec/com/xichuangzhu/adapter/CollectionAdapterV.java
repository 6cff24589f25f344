/*
 * Lists Collections objects, each showing its getName_tr() text in a font loaded from an asset
 * plus its short description. Tapping a row opens CatagoryListAct with the collection and a "from"
 * extra set to FragmentCategory's simple name. The click listener is attached once per holder and
 * reads the row's position only when the click happens.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.fragment.FragmentCategory;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.poetry.CatagoryListAct;

import java.util.List;

public class CollectionAdapterV extends RecyclerView.Adapter {

    private Context context;
    private List<Collections> collectionses;
    private Typeface typeface;

    public CollectionAdapterV(Context context, List<Collections> collectionses) {
        this.context = context;
        this.collectionses = collectionses;
        // The typeface is loaded once per adapter and reused for every row instead of being loaded
        // again on each bind. createFromAsset throws if the font asset is missing.
        typeface = Typeface.createFromAsset(context.getResources().getAssets(),"fonts/wyue.otf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_itemv, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((CViewHolder)holder).bindViews(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is the position itself, so the id moves with the row when the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list passed to the constructor must be non-null.
        return collectionses.size();
    }
    class CViewHolder extends RecyclerView.ViewHolder{
        TextView tv_category_title, tvdesc;

        public CViewHolder(View itemView) {
            super(itemView);
            tv_category_title = itemView.findViewById(R.id.tvName);
            tvdesc = itemView.findViewById(R.id.tvDesc);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so a holder reused for another row
                    // opens the collection now shown in it.
                    Collections collections = collectionses.get(getAdapterPosition());
                    Intent intent = new Intent(context, CatagoryListAct.class);
                    intent.putExtra("from", FragmentCategory.class.getSimpleName());
                    intent.putExtra(Collections.class.getSimpleName(), collections);
                    context.startActivity(intent);
                }
            });
        }

        public void bindViews(int position) {
            Collections collections = collectionses.get(position);
            tv_category_title.setTypeface(typeface);
            tv_category_title.setText(collections.getName_tr());
            tvdesc.setText(collections.getShort_desc());
        }
    }
}
