/*
 * Lists a creator's post collections together with a create-new entry. Any String item becomes a
 * create-entry row (view type 1) and every other item becomes a collection card, though only
 * PostCollection items fill that card with data. Tapping the create entry asks
 * CommonUtils2.canCreateAlbum with the row count less one before opening ProduceCreatorActivity,
 * and tapping a card opens PostSubjectActivity by the collection's object id. A null list shows no
 * rows.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.ProduceCreatorActivity;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.poetry.PostSubjectActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

public class CreatorListAdapter extends RecyclerView.Adapter{

    private List<Object> items;
    private Context context;

    public CreatorListAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        if(items==null){
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The String's value is never read; only its type selects the create-entry row.
        if(items.get(position) instanceof String){
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CreateEntryHolder){
            // The create-entry row has fixed content and gets its click handler once in its
            // constructor, so there is nothing to bind.
            return;
        }
        ((CollectionItemHolder) holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1){
            return new CreateEntryHolder(LayoutInflater.from(context).inflate(R.layout.item_create_entry, parent, false));
        }
        return new CollectionItemHolder(LayoutInflater.from(context).inflate(R.layout.item_creator, parent, false));
    }

    class CreateEntryHolder extends RecyclerView.ViewHolder{
        public CreateEntryHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count passed leaves out the entry row itself: with the entry plus 2
                    // collections, canCreateAlbum receives 2.
                    if(CommonUtils2.canCreateAlbum(getItemCount()-1)){
                        context.startActivity(new Intent(context, ProduceCreatorActivity.class));
                    }
                }
            });
        }
    }
    class CollectionItemHolder extends RecyclerView.ViewHolder{

        private ImageView coverView;
        private View rootView;
        private TextView titleView;
        private TextView countView;

        public CollectionItemHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_name);
            countView = itemView.findViewById(R.id.tv_count);
            rootView = itemView;
        }

        public void bindData(int position){
            Object o = items.get(position);
            // Items that are not a PostCollection leave the card's views unchanged.
            if(o instanceof PostCollection){
                final PostCollection collection= (PostCollection) o;
                if(!TextUtils.isEmpty(collection.getCover())){
                    ImageLoadUtils.loadImageSimple(collection.getCover(),coverView);
                }else{
                    // A collection with a null or empty cover gets a fixed default image.
                    ImageLoadUtils.loadImageSimple("http://files.poetry.example/c3b740afe0edc90abe7e.png",coverView);
                }
                titleView.setText(collection.getName());
                countView.setText(collection.getPostsCount()+" 创作");
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, PostSubjectActivity.class)
                                .putExtra("postCollectionId",collection.getObjectId()).putExtra("from", "创作中心"));
                    }
                });
            }
        }
    }

}
