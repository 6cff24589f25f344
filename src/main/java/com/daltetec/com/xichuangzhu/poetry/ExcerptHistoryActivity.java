/*
 * Shows the user's quote browsing history: the id list stored under quote_history in preferences
 * is loaded through ReviewDao, sorted back into that stored order and shown in a ListView. When no
 * ids are stored or the DAO finds none, only the empty hint is shown. Tapping a row opens
 * QuoteVpActivity with that row's position.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ExcerptHistoryActivity extends XCZBaseFragmentActivity {

    private ListView listView;
    /**
     * The order of this list sets the display order; ReviewIdComparator reads it during the sort.
     */
    private List<Integer> quoteIds;
    private List<Review> reviews;
    private ReviewAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quote_pinglun);
        quoteIds = (List<Integer>) ObjectPrefs.getObject(this, "quote_history");
        TextView titleView = findViewById(R.id.title_textview);
        titleView.setText("浏览记录");
        emptyView = findViewById(R.id.tishi_textview);
        listView = findViewById(R.id.pinglun_listview);
        // Either empty case (nothing stored, or nothing matched by the DAO) shows the hint, hides
        // the list and skips creating the adapter.
        if (quoteIds == null || quoteIds.size() == 0 ) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        ReviewDao dao = new ReviewDao(this);
        reviews = dao.findByIds(quoteIds);
        if (reviews == null || reviews.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        // The DAO's result order is not relied on; this sort puts the rows back in history order.
        Collections.sort(reviews, new ReviewIdComparator());
        adapter = new ReviewAdapter(reviews);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ExcerptHistoryActivity.this, QuoteVpActivity.class);
                // Only the row's index in the sorted list is passed, not the review id.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
    }

    /**
     * Orders reviews by where their id sits in quoteIds. With quoteIds [42, 7, 19], reviews loaded
     * as 7, 19, 42 get keys 1, 2, 0 and sort to 42, 7, 19. An id missing from quoteIds gets -1
     * from indexOf and sorts first. Each comparison scans the list twice.
     */
    class ReviewIdComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            Review review1 = (Review) lhs;
            Review review2 = (Review) rhs;
            Integer id1 = review1.getId();
            Integer id2 = review2.getId();
            int position1 = quoteIds.indexOf(id1);
            int position2 = quoteIds.indexOf(id2);
            return Integer.valueOf(position1).compareTo(Integer.valueOf(position2));
        }
    }

    class ReviewAdapter extends BaseAdapter {

        private List<Review> reviews;

        public ReviewAdapter(List<Review> reviews) {
            this.reviews = reviews;
        }

        @Override
        public int getCount() {
            return reviews.size();
        }

        @Override
        public Object getItem(int position) {
            return reviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; the click listener also works from the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ReviewViewHolder viewHolder;
            // A row is inflated and its holder stored as the view's tag only when no convertView
            // is offered; otherwise the holder is taken back from the tag.
            if (convertView == null) {
                view = LayoutInflater.from(ExcerptHistoryActivity.this)
                        .inflate(R.layout.review_item_layout, parent, false);
                viewHolder = new ReviewViewHolder(view);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ReviewViewHolder) convertView.getTag();
            }

            Review review = reviews.get(position);
            viewHolder.quoteView.setText(review.getQuote());
            // Rendered as the author followed by the work title in 《》 brackets.
            viewHolder.authorWorkView.setText(review.getAuthor() + "《" + review.getWork() + "》");
            // Hidden on every bind, so recycled rows also show no image.
            viewHolder.imageView.setVisibility(View.GONE);
            return view;
        }

        class ReviewViewHolder {

            TextView quoteView;

            TextView authorWorkView;

            ImageView imageView;

            public ReviewViewHolder(View view) {
                quoteView = view.findViewById(R.id.quote_textview);
                authorWorkView = view.findViewById(R.id.sentence_author_work);
                imageView = view.findViewById(R.id.cream_img);
                // The laud area is hidden once, when the holder is created; a recycled row keeps
                // it hidden because the same view is reused.
                view.findViewById(R.id.laud_layout).setVisibility(View.GONE);
            }
        }
    }
}
