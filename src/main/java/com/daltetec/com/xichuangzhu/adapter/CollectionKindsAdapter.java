/*
 * Renders one flat list that mixes group headers and collection items. MyModel entries become
 * headers, and every other entry is treated as a Collections item showing its name and cover
 * image. getItemViewType decides the type, onCreateViewHolder makes the matching holder, and
 * onBindViewHolder dispatches on the holder's class. Tapping an item opens CatagoryListAct for
 * that collection. Tapping a header with id "1" or "7" opens CatagoryMoreActivity, "6" opens
 * CatagoryBooksActivity, and any other id does nothing.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.daltetec.com.xichuangzhu.widget.CircleImageView;

import java.util.List;

public class CollectionKindsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Object> collectionKindsList;

    public CollectionKindsAdapter(Context context, List<Object> collectionKindsList) {
        this.context = context;
        this.collectionKindsList = collectionKindsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a header and any other type is an item. Both are inflated with a null
        // parent, so the XML root's layout params are ignored.
        return viewType == 0 ? new HeadHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_group_item, null)) : new ItemHolder(LayoutInflater.from(context).inflate(R.layout.fragment_category_child_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatching on the holder's class works because the holder was created from the same
        // view type that getItemViewType gave for this position.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bindViews(position);
        } else {
            ((HeadHolder) holder).bindViews(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the item id, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, because there is no null guard here.
        return collectionKindsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only MyModel gives type 0. Any other object gets type 1 and is later cast to Collections
        // in ItemHolder, so the list may hold only those two types.
        return collectionKindsList.get(position) instanceof MyModel ? 0 : 1;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView tv_category_title;
        CircleImageView imgPic;
        LinearLayout root;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_category_title = itemView.findViewById(R.id.tvName);
            imgPic = itemView.findViewById(R.id.imgPic);
            root = itemView.findViewById(R.id.fc_root);
        }

        private void bindViews(int position) {

            final Collections collections = (Collections) collectionKindsList.get(position);
            tv_category_title.setText(collections.getName());
            // getCoverRes takes the context and returns a resource id that is set directly as the
            // image.
            imgPic.setImageResource(collections.getCoverRes(context));
            // A new listener is set on every bind and captures this row's collection, so a
            // recycled holder always opens the item it currently shows.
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
                tv_category_title.setText(info.getName());
                // The "more" icon appears only for ids "1", "6" and "7", which are exactly the ids
                // the click handler below opens a screen for. For example, a header with id "3"
                // shows no icon and ignores taps.
                if (info.getId().equals("1") || info.getId().equals("6") || info.getId().equals("7")) {
                    more.setVisibility(View.VISIBLE);
                } else {
                    more.setVisibility(View.GONE);
                }
                if (info != null) {
                    tv_category_title.setText(info.getName());
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (info.getId().equals("1") || info.getId().equals("7")) {
                                // Ids "1" and "7" open the same screen, and the id and name are
                                // passed as kindId and kindName so that screen knows which group
                                // it was opened for. Id "6" opens its screen without extras.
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
}
