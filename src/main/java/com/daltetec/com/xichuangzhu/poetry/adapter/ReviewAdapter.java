/*
 * Lists Review quotes in item_poetry_review rows for a ListView. Each bind picks the quote text by
 * the application's text mode and sizes it from WorkDisplaySettings, so a change to either shows
 * up on the next redraw.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;

import java.util.List;

public class ReviewAdapter extends BaseAdapter {
    private List<Review> reviews;
    private Context context;

    public ReviewAdapter(Context context, List<Review> reviews) {
        this.context = context;
        this.reviews = reviews;
    }

    @Override
    public Review getItem(int position) {
        return reviews.get(position);
    }

    @Override
    public int getCount() {
        return reviews.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ReviewViewHolder holder = null;
        if (view == null) {
            holder = new ReviewViewHolder();
            view = View.inflate(context, R.layout.item_poetry_review, null);
            holder.findViews(view);
            view.setTag(holder);
        } else {
            holder = (ReviewViewHolder) view.getTag();

        }
        bindView(position, holder);
        return view;
    }

    private void bindView(int position, ReviewViewHolder holder) {
        Review review = getItem(position);
        // Text mode "1" shows getQuote; any other mode shows getQuote_tr.
        holder.quoteView.setText(XichuangzhuApplication.getInstance().getTextMode().equals("1") ? review.getQuote() : review.getQuote_tr());
        // The size is applied in sp from getAuxLineHeight on every bind, so recycled rows follow
        // the current setting.
        holder.quoteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, WorkDisplaySettings.getAuxLineHeight(context));
    }

    class ReviewViewHolder {
        TextView quoteView;

        public void findViews(View view) {
            quoteView = view.findViewById(R.id.item_poetry_review_quote);
        }
    }
}
