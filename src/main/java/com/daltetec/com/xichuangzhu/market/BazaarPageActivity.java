/*
 * Shows the products of one cloud collection as a scrolling list. loadProducts queries LeanCloud
 * for the collection's CollectionProduct rows and appends each row's linked product to the shared
 * products list. BazaarListAdapter renders that list directly. Each row shows a name, a
 * description and a cover image scaled to the screen width. Tapping a row opens MarketActivity
 * with the product's url.
 */
package com.daltetec.com.xichuangzhu.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.FindCallback;

import cloud.CloudUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 中秋节
 */
public class BazaarPageActivity extends MyBaseActivity {

    /**
     * Filled by the query callback and read directly by the adapter, so every change must be
     * followed by notifyDataSetChanged.
     */
    private final List<LCObject> products = new ArrayList<>();
    private ListView bazaarListView;
    private int imageWidth;

    public void onComeBackForFinish(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bazaar_page);
        Point point = new Point();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
        // Cover width in pixels: the display width minus 30, e.g. 1080 gives 1050; set before the
        // adapter is attached, so bindItem can use it.
        imageWidth = point.x - 30;
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText("中秋节");

        ImageView shareBtn = findViewById(R.id.button_one);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setImageDrawable(getResources().getDrawable(R.drawable.share_icon));
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bazaarListView = findViewById(R.id.bazaar_list_view);
        // The adapter must be attached before loadProducts, because the callback casts
        // getAdapter() to BaseAdapter to refresh it.
        bazaarListView.setAdapter(new BazaarListAdapter());
        loadProducts();

    }

    /**
     * Fetches CollectionProduct rows with collectionId 21 in ascending showOrder, straight from
     * the network. include pulls each row's product object in the same response.
     */
    private LCQuery<LCObject> loadProducts() {
        LCQuery<LCObject> query = LCQuery.getQuery("CollectionProduct");
        query.setCachePolicy(LCQuery.CachePolicy.NETWORK_ONLY);
        query.whereEqualTo("collectionId", 21);
        query.addAscendingOrder("showOrder");
        query.include("product");
        CloudUtils.find(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> list, LCException e) {
                // A null or empty result, including a failed call where e is set, returns silently
                // and leaves the list as it was.
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (LCObject item : list) {
                    // A row without a linked product may add null here; bindItem skips such
                    // positions.
                    LCObject product = item.getLCObject("product");
                    products.add(product);
                    ((BaseAdapter) bazaarListView.getAdapter()).notifyDataSetChanged();

                }
            }
        });
        return query;
    }

    class BazaarListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder viewHolder;
            // Rows are recycled: a new view is inflated only when none is offered, and its holder
            // is kept in the tag for later reuse.
            if (convertView == null) {
                viewHolder = new ItemViewHolder();
                View itemView = View.inflate(BazaarPageActivity.this, R.layout.bazaar_page_item, null);
                viewHolder.bindViews(itemView);
                itemView.setTag(viewHolder);
                convertView = itemView;
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }

            bindItem(position, viewHolder);

            return convertView;
        }

        private void bindItem(int position, ItemViewHolder viewHolder) {
            final LCObject item = (LCObject) getItem(position);
            if (item == null) {
                return;
            }
            viewHolder.nameView.setText(item.getString("name"));
            viewHolder.descView.setText(item.getString("desc"));
            // Cover dimensions stored on the product, used to keep its aspect ratio.
            int cw = item.getInt("coverWidth");
            int ch = item.getInt("coverHeight");
            // Multiplying before dividing keeps integer precision, e.g. a 800x600 cover at width
            // 1050 gives 600*1050/800 = 787.
            int imageHeight = ch * imageWidth / cw;

            ImageLoader.loadImage(item.getLCFile("cover").getUrl(), viewHolder.coverView, imageWidth, imageHeight);

            // The listener is replaced on every bind so a recycled row opens the url of the
            // product now shown, not the one it showed before.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BazaarPageActivity.this, MarketActivity.class);
                    intent.putExtra("url", item.getString("url"));
                    startActivity(intent);
                }
            });
        }

    }

    /**
     * Caches the four child views of a row so that findViewById runs once per inflated view.
     */
    class ItemViewHolder {
        private TextView nameView;
        private TextView descView;
        private ImageView coverView;
        private LinearLayout itemLayout;

        public void bindViews(View itemView) {
            nameView = itemView.findViewById(R.id.name);
            descView = itemView.findViewById(R.id.desc);
            coverView = itemView.findViewById(R.id.cover);
            itemLayout = itemView.findViewById(R.id.item_layout);
        }
    }

}
