/*
 * Lists one store's products in a RecyclerView. Position 0 is a header drawn from a Store's banner
 * and description, and each later position is a Product card with name, suffix text, description
 * and a banner sized to the cover's aspect ratio. datas must therefore hold a Store first and
 * Products after it, since each holder casts its element to that type. Tapping a product card
 * hands its link URL to Utils.gotoMarket.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.Utils;

import java.util.List;

public class MarketSubAdapter extends RecyclerView.Adapter {

    private List<Object> datas;
    private Context context;
    /**
     * These are view type constants: getItemViewType returns head only for position 0, and
     * onCreateViewHolder branches on them.
     */
    private final int head=0;
    private final int item=1;

    public MarketSubAdapter(Context context, List<Object> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0){
            return head;
        }else{
            return item;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==head){
            return new HeadHolder(LayoutInflater.from(context).inflate(R.layout.market_head,null));
        }else{
            return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.market_item,null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branching on the holder class instead of the position works because onCreateViewHolder
        // makes a HeadHolder only for the head type.
        if (holder instanceof HeadHolder){
            ((HeadHolder) holder).bindData();
        }else{
            ((ItemHolder) holder).bindData(position);
        }

    }

    @Override
    public int getItemCount() {
        return datas==null?0:datas.size();
    }

    private class HeadHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView desc;

        public HeadHolder(View itemView) {
            super(itemView);
            imageView=itemView.findViewById(R.id.store_img);
            desc=itemView.findViewById(R.id.store_desc);
        }

        /**
         * This always reads element 0, which matches getItemViewType giving the head type only to
         * position 0.
         */
        public void bindData() {
            final Store store=(Store) datas.get(0);
            ImageLoadUtils.loadImage(store.getBanner(),imageView);
            desc.setText(store.getDesc());
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {

        private LinearLayout root;
        private TextView name;
        private TextView fix;
        private TextView desc;
        private ImageView imageView;

        public ItemHolder(View itemView) {
            super(itemView);
            root=itemView.findViewById(R.id.pro_root);
            name=itemView.findViewById(R.id.pro_name);
            fix=itemView.findViewById(R.id.pro_fix);
            desc=itemView.findViewById(R.id.pro_desc);
            imageView=itemView.findViewById(R.id.pro_img);
            
        }

        public void bindData(int position) {
            final Product product=(Product) datas.get(position);
            name.setText(product.getName());
            fix.setText(product.getuffix());
            desc.setText(product.getDesc());
            // Scales the cover to the full screen width while keeping its ratio: a 1080-pixel
            // screen and a 750 by 500 cover give 1080 / 750 × 500 = 720 pixels. The float cast
            // keeps the fraction until the final truncation to int.
            imageView.getLayoutParams().height=(int) ((float) Utils.getScreenWidth(context)/product.getCoverWidth()*product.getCoverHeight());
            imageView.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
            ImageLoadUtils.loadImage(product.getBanner(),imageView);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own bound Product, so a tap opens the link of the
                    // product shown in that row.
                    Utils.gotoMarket(context,product.getLinkurl());
                }
            });
        }
    }
}
