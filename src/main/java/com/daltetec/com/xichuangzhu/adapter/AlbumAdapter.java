/*
 * Shows a list of post collections under one header row in a RecyclerView. Position 0 is always
 * the header, whose text counts the albums, and each later position p binds items.get(p - 1), so
 * the adapter reports one more row than the list holds. A caller registers an OnItemClickListener
 * to receive the tapped collection and its position; if none is set, taps do nothing.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.PostCollection;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {
    private List<PostCollection> items;
    OnItemClickListener listener;
    public AlbumAdapter(List<PostCollection> items) {
        this.items = items;
    }
    public interface OnItemClickListener {
        void onItemClick(Object item, int position);
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        // The extra row is the header, so an empty list still yields one row.
        return items.size()+1;
    }
    @Override
    public int getItemViewType(int position) {
        // The view type equals the position, so onCreateViewHolder sees 0 only for the header and
        // a different nonzero type for each album row.
        return position;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,  int position) {
        if(holder instanceof AlbumItemHolder){
            ((AlbumItemHolder) holder).bindData(position);
        }else{
            ((HeaderHolder) holder).bindData(position);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType==0){
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header, parent, false));
        }
        return new AlbumItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false));
    }

    class HeaderHolder extends RecyclerView.ViewHolder{
        TextView titleView;
        HeaderHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }
        public void bindData(int position){
            // The count subtracts the header row: with 3 albums getItemCount() returns 4 and the
            // header reads 专辑 3.
            titleView.setText("专辑 "+(getItemCount()-1));
        }
    }

    class AlbumItemHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView descView;
        TextView countView;
        ImageView coverView;
        private View rootView;

        public AlbumItemHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            countView = itemView.findViewById(R.id.tv_stats);
            rootView = itemView;
        }

        void bindData(final int position){
            // Shifts by one to skip the header, so adapter position 1 maps to items.get(0).
            final PostCollection collection = items.get(position-1);
            if(!TextUtils.isEmpty(collection.getCover())){
                ImageLoadUtils.loadImageSimple(collection.getCover(),coverView);
            }else{
                // A collection with a null or empty cover gets a fixed default image instead.
                ImageLoadUtils.loadImageSimple("http://files.poetry.example/c3b740afe0edc90abe7e.png",coverView);
            }
            nameView.setText(collection.getName());
            descView.setText(collection.getDesc());
            countView.setText(collection.getPostsCount()+" 创作"+" • "+collection.getLikesCount()+" 收藏");
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // The position reported is the adapter position captured at bind time,
                        // which is one past the collection's index in items.
                        listener.onItemClick(collection,position);
                    }
                }
            });
        }
    }
}
