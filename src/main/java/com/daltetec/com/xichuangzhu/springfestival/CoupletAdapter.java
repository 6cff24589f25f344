/*
 * Shows one row per couplet in a list view, filling three text fields with the couplet's up line,
 * down line and horizontal banner. getView reuses a recycled row when it is given one. It keeps a
 * ViewHolder in the row's tag, so the three view lookups run only when a row is first inflated.
 * bindView then writes the text for the requested position.
 */
package com.daltetec.com.xichuangzhu.springfestival;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;

import java.util.List;

public class CoupletAdapter extends BaseAdapter {
    private Context context;
    private List<Couplet> couplets;

    public CoupletAdapter(Context context, List<Couplet> couplets) {
        this.context = context;
        this.couplets = couplets;
    }


    /**
     * Holds one row's three TextViews; findViews must run on a new row before bindView reads these
     * fields.
     */
    class ViewHolder {
        private TextView upText, downText, horizonText;
        public void findViews(View totalView) {
            upText = totalView.findViewById(R.id.lian_top);
            downText = totalView.findViewById(R.id.lian_bottom);
            horizonText = totalView.findViewById(R.id.lian_hor);
        }
    }

    private void bindView(int position, ViewHolder holder) {
        Couplet couplet = couplets.get(position);
        holder.upText.setText(couplet.getUp());
        holder.downText.setText(couplet.getDown());
        holder.horizonText.setText(couplet.getHorizon());
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return couplets == null ? 0 : couplets.size();
    }

    @Override
    public Object getItem(int position) {
        return couplets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so row 3 has id 3.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.spring_lian_item, null);
            viewHolder.findViews(view);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            // A recycled row carries the holder set in the branch above, so the cast holds for
            // rows this adapter built.
            viewHolder = (ViewHolder) view.getTag();
        }
        bindView(position, viewHolder);
        return view;
    }
}
