/*
 * Builds the agent home feed from one mixed list in which the index decides the row. Index 0 holds
 * a list for a banner pager, index 1 a list for a horizontal ad strip, and every later index a map
 * with a "tag" entry and an "items" entry for a titled grid section. getItemViewType and getView
 * branch on position alone, not on the item's class. Each getView call inflates a fresh row,
 * creates its holder, binds its views, stores the holder as the view tag and then fills the row
 * from items.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.agent.AgentListActivity;
import com.daltetec.com.xichuangzhu.model.AgentTag;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.widget.AgentBannerPager;
import com.daltetec.com.xichuangzhu.widget.HorizaontalAgentAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AgentHomeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount is zero until the two-argument constructor replaces the list.
     */
    private List<Object> items = new ArrayList<>();

    private final int TYPE_BANNER = 0;
    private final int TYPE_AD = 1;
    private final int TYPE_TAG = 2;
    /**
     * Sets the column count for every tag grid. getView reads it as each section is bound, so set
     * it before the rows are built.
     */
    private int columnCount = 2; // 默认两列

    public AgentHomeAdapter() {
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from position only, so callers must keep the banner list at 0 and the ad
        // list at 1.
        if (position == 0) {
            return TYPE_BANNER;
        }else if (position == 1) {
            return TYPE_AD;
        }else {
            return TYPE_TAG;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.agent_home_banner_item, parent, false);
            BannerHolder holder = new BannerHolder(context);
            holder.bindViews(view);
            view.setTag(holder);
            // The pager is built from the list at index 0 but attached only on phones; on tablets
            // the container stays empty.
            AgentBannerPager pager = new AgentBannerPager(context, (List) items.get(0));
            if (!ScreenUtils2.isTablet(context)) {
                holder.container.addView(pager);
            }
            return view;
        }else if (position == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.agent_home_ad_item, parent, false);
            AdHolder holder = new AdHolder(context);
            holder.bindViews(view);
            view.setTag(holder);
            holder.container.addView(new HorizaontalAgentAdView(context, (List) items.get(1)));
            return view;
        }else {
            View view = LayoutInflater.from(context).inflate(R.layout.agent_home_item, parent, false);
            TagGridHolder holder = new TagGridHolder(context);
            holder.bindViews(view);
            view.setTag(holder);
            Object tagItem = items.get(position);
            // A section that is not a HashMap, or whose entries have other types, keeps the
            // inflated layout with no title, arrow handler or grid adapter.
            if (tagItem instanceof HashMap) {
                HashMap<String, Object> item = (HashMap<String, Object>) tagItem;
                Object tagValue = item.get("tag");
                Object itemsValue = item.get("items");
                if (tagValue instanceof AgentTag) {
                    AgentTag tag = (AgentTag) tagValue;
                    holder.title.setText(tag.getName());
                    // Tapping the arrow opens AgentListActivity for this tag. It passes the tag's
                    // category id, its object id as tagId and its name as the title.
                    holder.icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AgentListActivity.class);
                            intent.putExtra("categoryId", tag.getCategoryId());
                            intent.putExtra("tagId", tag.getObjectId());
                            intent.putExtra("title", tag.getName());
                            context.startActivity(intent);
                        }
                    });
                }
                if (itemsValue instanceof ArrayList) {
                    ArrayList agents = (ArrayList) itemsValue;
                    // Each section gets its own AgentGridAdapter over that section's agent list,
                    // with columnCount columns on phones and tablets alike.
                    AgentGridAdapter adapter = new AgentGridAdapter(context, agents);
                    if (ScreenUtils2.isTablet(context)) {
                        holder.grid.setNumColumns(columnCount);
                    }else {
                        holder.grid.setNumColumns(columnCount);
                    }
                    holder.grid.setAdapter(adapter);
                }
            }
            return view;
        }
    }

    class BannerHolder {
        Context context;
        LinearLayout container;


        public BannerHolder(Context context) {
            this.context = context;
        }

        /**
         * BannerHolder and AdHolder both look up the same ad_container id in their own layouts.
         */
        public void bindViews(View view) {
            container = view.findViewById(R.id.ad_container);
        }
    }

    class AdHolder {
        Context context;
        LinearLayout container;


        public AdHolder(Context context) {
            this.context = context;
        }

        public void bindViews(View view) {
            container = view.findViewById(R.id.ad_container);
        }
    }

    class TagGridHolder {
        Context context;
        TextView title;
        GridView grid;
        ImageView icon;


        public TagGridHolder(Context context) {
            this.context = context;
        }

        /**
         * The arrow icon is the click target that opens the full tag list, and the grid shows that
         * tag's agents.
         */
        public void bindViews(View view) {
            title = view.findViewById(R.id.ah_tag_text);
            grid = view.findViewById(R.id.ah_grid_view);
            icon = view.findViewById(R.id.more_arrow);
        }
    }


    /**
     * The list is stored as given, not copied, so the caller must keep the slot order: banner
     * list, ad list, then tag maps.
     */
    public AgentHomeAdapter(Context context, List<Object> items) {
        this.context = context;
        this.items = items;
    }
}
