/*
 * Lists purchasable VIP products as vertical rows separated by dividers that skip the last row.
 * setInfos replaces the product list and the price mode, then rebinds every row. Each row shows
 * the name and price, plus either an auto-renew icon or an optional struck-through original price.
 * Tapping a row opens LoginActivity when LCUser has no current user; otherwise it reports the
 * product and its position to the registered ProductClickListener.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.VipGapInfo;
import com.daltetec.com.xichuangzhu.model.VipProductInfo;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class VipPriceLayout extends RecyclerView {

    /**
     * Owned copy of the products; the adapter and click handler index into it by position.
     */
    private  List<VipProductInfo> products=new ArrayList<VipProductInfo>();
    private ProductAdapter adapter;

    /**
     * Stored by setInfos. When it equals 1, premium products hide their original price.
     */
    private int priceMode;

    /**
     * May be null, in which case clicks by logged-in users are ignored.
     */
    private ProductClickListener listener;
    public VipPriceLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Disables nested scrolling so the list does not scroll on its own inside a scrolling
        // parent.
        setNestedScrollingEnabled(false);
        init();
    }

    private void init() {

        adapter=new ProductAdapter();
        // Divider spacing of 15dp converted to pixels; setSkipLast keeps a divider from being
        // drawn after the final product.
        DividerDecoration decoration = new DividerDecoration(getContext(), ScreenUtils.dpToPx(getContext(), 15.0F), 1);
        decoration.setSkipLast(true);

        addItemDecoration(decoration);
        setLayoutManager(new LinearLayoutManager(getContext()));
        setAdapter(adapter);
    }

    /**
     * Rebinds a single row, for example after the VipProductInfo at that index was changed in
     * place.
     */
    public void refreshItem(int position){
        adapter.notifyItemChanged(position);
    }

    public void setGapInfos(List<VipGapInfo> gapInfos) {
    }

    /**
     * Clears and then copies productInfos into the owned list, so later changes to the caller's
     * list have no effect until the next call. A null list throws in addAll after products has
     * already been emptied.
     */
    public void setInfos(List<VipProductInfo> productInfos,int priceMode) {

        this.priceMode=priceMode;
        products.clear();

        products.addAll(productInfos);

        adapter.notifyDataSetChanged();

    }

    public void setProductListener(ProductClickListener listener) {
        this.listener=listener;
    }

    class ProductAdapter extends  RecyclerView.Adapter{

        @Override
        public int getItemCount() {
            return products.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // Every row uses the same layout, because the adapter defines only one view type.
            ProductViewHolder productViewHolder = new ProductViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_product_item_layout, parent, false));

            return productViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ((ProductViewHolder)holder).bindData(position);
        }
    }

    class ProductViewHolder extends  RecyclerView.ViewHolder
    {
        TextView  nameView;
        TextView  originalPriceView;
        TextView  priceView;

        TextView  badgeView;

        ImageView  vipBadgeIcon;

        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.vip_product_name);
            originalPriceView=itemView.findViewById(R.id.vip_product_original_price);
            priceView=itemView.findViewById(R.id.vip_product_price);

            badgeView=itemView.findViewById(R.id.vip_product_badge);
            vipBadgeIcon=itemView.findViewById(R.id.vip_badge_icon);

            // The listener is attached once per holder, so it reads getAdapterPosition at click
            // time instead of a bound position.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Users who are not logged in are sent to LoginActivity, and the product
                    // listener is not called.
                    if(LCUser.getCurrentUser()==null){
                        VipPriceLayout.this.getContext().startActivity(new Intent(VipPriceLayout.this.getContext(), LoginActivity.class));
                    }else {

                        if(listener!=null){
                            listener.onProductClick(products.get(getAdapterPosition()),getAdapterPosition());
                        }

                    }


                }
            });


        }

        public void bindData(int position) {
            VipProductInfo productInfo=products.get(position);
            nameView.setText(productInfo.getProductName());
            priceView.setText(productInfo.getPrice());

            // Auto-renew products hide the badge, the price and the original price, and show only
            // the VIP icon next to the name.
            if(productInfo.isAutoRenew){
                badgeView.setVisibility(View.GONE);
                vipBadgeIcon.setVisibility(View.VISIBLE);
                priceView.setVisibility(View.GONE);
                originalPriceView.setVisibility(View.GONE);

            }else {
                vipBadgeIcon.setVisibility(View.GONE);

                // Example: with isPremium true and priceMode 1, the original price stays hidden
                // even when it is non-empty. With priceMode 0, a non-empty original price falls to
                // the next branch and is shown.
                if(productInfo.isPremium && priceMode==1){
                    originalPriceView.setVisibility(View.GONE);
                } else if(!TextUtils.isEmpty(productInfo.getOriginalPrice())){
                    originalPriceView.setVisibility(View.VISIBLE);
                    originalPriceView.setText(productInfo.getOriginalPrice());
                    // The strike-through marks the original price as replaced by the current one.
                    originalPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    originalPriceView.setVisibility(View.GONE);
                }

            }


        }
    }

    /**
     * Receives the tapped product and its adapter position; called only for logged-in users.
     */
    public interface  ProductClickListener{
        void onProductClick(VipProductInfo productInfo, int position);
    }
}
