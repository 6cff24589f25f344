/*
 * Adapts a list of Couplet objects to list rows that show each couplet's three lines. Row views
 * are reused through a holder kept in each view's tag.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

public class SpringLianAdapter extends BaseAdapter {

    private Context context;
    private List<Couplet> couplets;

    public SpringLianAdapter(Context context, List<Couplet> couplets) {
        this.context = context;
        this.couplets = couplets;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so no position is ever requested from it.
        return couplets == null ? 0 : couplets.size();
    }

    @Override
    public Object getItem(int position) {
        return couplets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a given couplet's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpringHolder holder;
        // Rows are inflated only when no recycled view is offered. A recycled row brings its
        // holder back from the tag, which skips the findViewById lookups.
        if (convertView == null) {
            holder = new SpringHolder();
            convertView = View.inflate(context, R.layout.item_spring_lian, null);
            holder.initView(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SpringHolder) convertView.getTag();
        }
        bindViews(position, holder);
        return convertView;
    }

    private void bindViews(int position, SpringHolder holder) {
        Couplet couplet = couplets.get(position);
        holder.top.setText(couplet.getUp());
        holder.bot.setText(couplet.getDown());
        holder.hor.setText(couplet.getHorizon());
    }


    /**
     * Holds the three text views of a row, found once in initView and reused on every bind.
     */
    static class SpringHolder {
        private TextView top;
        private TextView bot;
        private TextView hor;

        public void initView(View convertView) {
            top = convertView.findViewById(R.id.tv_top);
            bot = convertView.findViewById(R.id.tv_bot);
            hor = convertView.findViewById(R.id.tv_hor);
        }
    }
}
