/*
 * Shows a store banner followed by product cards in a RecyclerView, backed by one mixed list whose
 * first element is the Store and whose later elements are Products. getItemViewType picks the
 * banner type for position 0 only, onCreateViewHolder inflates the matching cell, and
 * onBindViewHolder dispatches on the holder class to fill it.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Product;
import com.daltetec.com.xichuangzhu.model.Store;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;

import java.util.List;

public class BannerProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Object> items;
    private final int TYPE_BANNER = 0;
    private final int TYPE_PRODUCT = 1;

    public BannerProductAdapter(Context mContext,List<Object> items){
        this.context = mContext;
        this.items = items;
    }
    @Override
    public int getItemCount() {
        // A null list shows nothing; a non-empty list must start with a Store because position 0
        // always binds as the banner.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_BANNER;
        } else {
            return TYPE_PRODUCT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch by holder class matches getItemViewType, since each view type creates exactly
        // one holder class.
        if (holder instanceof BannerHolder) {
            ((BannerHolder) holder).bindBanner();
        } else {
            ((ProductHolder) holder).bindData(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            return new BannerHolder(LayoutInflater.from(context).inflate(R.layout.cell_banner_cover,parent,false));
        } else {
            return new ProductHolder(LayoutInflater.from(context).inflate(R.layout.xc_product_cell,parent,false));
        }
    }
    private class BannerHolder extends RecyclerView.ViewHolder {

        private ImageView bannerImage;
        private TextView bannerDesc;

        public BannerHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_cover);
            bannerDesc = itemView.findViewById(R.id.banner_desc);
        }
        /**
         * Always reads element 0, whatever position is bound.
         */
        public void bindBanner(){
            final Store store = (Store) items.get(0);
            ImageLoadUtils.loadImageSimple(store.getBanner(),bannerImage);
            bannerDesc.setText(store.getDesc());
        }
    }

    private class ProductHolder extends RecyclerView.ViewHolder {

        private TextView titleText;     //标题
        private TextView subtitleText;  //副标题
        private TextView descText;      //描述
        private ImageView coverImage;   //封面
        private LinearLayout container;

        public ProductHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.product_cell_main);
            titleText = itemView.findViewById(R.id.product_name);
            subtitleText = itemView.findViewById(R.id.product_suffix);
            descText = itemView.findViewById(R.id.product_desc);
            coverImage = itemView.findViewById(R.id.product_image);
        }

        /**
         * position indexes the mixed list directly, so product positions start at 1.
         */
        public void bindData(int position){
            final Product product = (Product) items.get(position);
              titleText.setText(product.getName());
             subtitleText.setText(product.getuffix());
             descText.setText(product.getDesc());
            // Scales the cover to full screen width and keeps its aspect ratio, e.g. a 1080 px
            // screen and a 540x300 cover give ratio 2 and a height of 600 px.
            float ratio = ((float) CommonUtils2.getScreenWidth(context)) / product.getCoverWidth();
            coverImage.getLayoutParams().height = (int) (ratio * product.getCoverHeight());
            coverImage.getLayoutParams().width = FrameLayout.LayoutParams.MATCH_PARENT;
            ImageLoadUtils.loadImageSimple(product.getBanner(),coverImage);
            // The listener is replaced on every bind, so a recycled cell opens the link of its
            // current product.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IntentRouter.openMarketOrWeb(context,product.getLinkurl());
                }
            });
        }
    }
}
