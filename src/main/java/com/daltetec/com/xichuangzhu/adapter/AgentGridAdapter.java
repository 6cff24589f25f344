/*
 * Feeds a grid of agents where each cell shows a blurred cover image and a name. Tapping a cell
 * opens AgentActivity at that cell's index, or the login screen when no one is logged in. getView
 * reuses recycled cells through a holder kept in the view tag and sizes the cover only on tablets.
 * Before starting the activity it hands the whole list over through a static application field.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.agent.AgentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoader2;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class AgentGridAdapter extends BaseAdapter {
    /**
     * Starts empty, so the no-argument constructor gives a count of zero. The two-argument
     * constructor replaces it with the caller's list, which is held by reference rather than
     * copied.
     */
    private List<Agent> agents = new ArrayList<>();
    private Context context;
    private int spacing = 0;

    /**
     * Leaves context null, but getView inflates and measures with the context, so getView needs
     * the two-argument constructor.
     */
    public AgentGridAdapter() {
    }

    public AgentGridAdapter(Context context, List<Agent> agents) {
        this.agents = agents;
        this.context = context;
        // The default spacing is 5dp converted to pixels for this device, and setSpacing overrides
        // it.
        spacing = DensityUtils.dpToPx(context, 5);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public Object getItem(int position) {
        return agents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgentViewHolder holder = null;
        View view = null;
        // A null convertView means no recycled cell is available, so the layout is inflated once
        // and its views are cached in a holder stored as the tag. A reused cell gets that same
        // holder back from its tag.
        if (convertView == null) {
            holder = new AgentViewHolder(context);
            view = View.inflate(context, R.layout.agent_grid_item, null);
            holder.bindViews(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (AgentViewHolder) convertView.getTag();
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        // Only tablets get a computed cover size, three units high for every two wide; phones keep
        // the layout's size. In landscape the width is the screen minus 80dp, split six ways:
        // 1920px with 80dp at 160px gives 1760 / 6 = 293 wide and 293 * 3 / 2 = 439 high. In
        // portrait it is the screen minus 60dp, split four ways: 1200px with 120px gives 270 by
        // 405.
        if (ScreenUtils2.isTablet(context)) {
            if (ScreenUtils.getScreenWidth(context) > ScreenUtils.getScreenHeight(context)) {
                lp.width = (ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 80)) / 6;
                lp.height = lp.width * 3 / 2;
                holder.coverImage.setLayoutParams(lp);
            } else {
                lp.width = (ScreenUtils.getScreenWidth(context) - DensityUtils.dpToPx(context, 60)) / 4;
                lp.height = lp.width * 3 / 2;
                holder.coverImage.setLayoutParams(lp);
            }
        }
        // The cover URL is resized to the full screen width before the blurred load.
        ImageLoader2.loadUrlBlurred(context, CommonUtils2.resizeImageUrl(agents.get(position).getUrl(), CommonUtils2.getScreenWidth(context)), holder.coverImage);

        holder.nameText.setText(agents.get(position).getName());
        // A new listener is set on every bind so that a recycled cell opens its current position,
        // not the one it first showed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils2.isLoggedIn()) {
                    Intent intent = new Intent(getContext(), AgentActivity.class);
                    intent.putExtra("index", position);
                    // The copy is stored in the static field before startActivity, so the position
                    // sent as index refers into the list that is in place when the activity
                    // launches.
                    XichuangzhuApplication.agents = new ArrayList<>(getAgents());
                    getContext().startActivity(intent);
                } else {
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
        return view;
    }

    private Context getContext() {
        return context;
    }

    private List<Agent> getAgents() {
        return agents;
    }

    /**
     * Caches the cell's views so findViewById runs once per inflated cell rather than on every
     * bind.
     */
    class AgentViewHolder {
        ImageView coverImage;
        TextView nameText;
        RelativeLayout container;
        Context context;

        public AgentViewHolder(Context ctx) {
            this.context = ctx;
        }

        public void bindViews(View view) {
            coverImage = view.findViewById(R.id.cover_image);
            nameText = view.findViewById(R.id.name_text);
            container = view.findViewById(R.id.container);
        }
    }

}
