/*
 * Shows the user's liked quotes in a paged pull-to-refresh list. Each page comes from the cloud
 * function getLikedQuotes as records carrying a quoteId. Those ids are looked up in the local
 * ReviewDao, put back into server order, and appended to reviews. The adapter reads that same list
 * directly. A tap opens QuoteVpActivity with the whole list; a long press goes through
 * LongClickListener and UnlikeCallback, which use the static accessors here to remove an entry.
 * The page field is shared by the refresh and load-more handlers and the load callback.
 */
package com.daltetec.com.xichuangzhu.me;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuoteVpActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikeQuoteFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    View rootView = null;
    private SmartRefreshLayout refreshLayout;
    private TextView emptyView;
    private ListView quoteList;
    private ReviewAdapter adapter;

    private List<Review> reviews = new ArrayList<>();
    /**
     * One-based page number. onLoadMore advances it before the request, and the callback rolls it
     * back if that request fails, so the next load-more retries the same page.
     */
    private int page = 1;
    private int perPage = 15;
    /**
     * Keyed by quoteId, so a repeated id keeps only the last record; the map is cleared only when
     * a non-empty first page arrives.
     */
    private Map<Integer, LCObject> likedQuotes = new HashMap<Integer, LCObject>(); // localId -> LikedQuotes

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyView.setText("你还没有收藏摘录");

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        quoteList = rootView.findViewById(R.id.quote_list);
        // The adapter is given this same list instance, so any change to reviews shows after
        // notifyDataSetChanged without copying.
        adapter = new ReviewAdapter(reviews);
        quoteList.setAdapter(adapter);
        quoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuoteVpActivity.class);
                // The whole current list is passed, and position indexes into it, so the opened
                // screen starts at the tapped quote.
                intent.putExtra("reviewList", (Serializable) reviews);
                intent.putExtra("position", position);
                intent.putExtra("fromCollect", true);
                startActivity(intent);
            }
        });

        quoteList.setOnItemLongClickListener(new LongClickListener(this));

        // Triggers onRefresh, which loads page 1; since initViews runs once per cached rootView,
        // this first load happens only once.
        refreshLayout.autoRefresh();
    }

    private int findPositionById(int localId) {
        for (int i = 0; i < reviews.size(); i++) {
            Review review = reviews.get(i);
            if (review.getId() == localId) {
                return i;
            }
        }
        // -1 means the id is no longer in the list, for example after a refresh dropped it.
        return -1;
    }

    // Accessors used by the long-click listener and the unlike callback
    static List getReviews(LikeQuoteFragment fragment) {
        return fragment.reviews;
    }

    static ReviewAdapter getAdapter(LikeQuoteFragment fragment) {
        return fragment.adapter;
    }

    static int findReviewPositionById(LikeQuoteFragment fragment, int localId) {
        return fragment.findPositionById(localId);
    }

    // sort
    class IdOrderComparator implements Comparator {
        private List idOrder;
        public IdOrderComparator(List idOrder){
            super();
            this.idOrder=idOrder;
        }
        @Override
        public int compare(Object a, Object b) {
            int aa = ((Review)a).getId();
            int bb = ((Review)b).getId();
            // aa and bb are boxed before indexOf, so they match the Integer elements by equals.
            return Integer.valueOf(idOrder.indexOf(aa)).compareTo(Integer.valueOf(idOrder.indexOf(bb)));
        }
    }

    private void loadLikedQuotes(int page, int perPage) {
        Map<String, Object> request = new HashMap<>();
        request.put("page", page);
        request.put("perPage", perPage);

        CloudApi.callFunctionForList("getLikedQuotes", request, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                // A failed call ends the refresh or load-more as unsuccessful and keeps the
                // current list. An empty page ends up in the else branch.
                if (e != null) {
                    if (LikeQuoteFragment.this.page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        LikeQuoteFragment.this.page--;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (result != null && !result.isEmpty()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);

                    // Old items are cleared only once a first page has actually arrived, so a
                    // failed or empty refresh never blanks a populated list here.
                    if (LikeQuoteFragment.this.page == 1) {
                        refreshLayout.finishRefresh();
                        reviews.clear();
                        likedQuotes.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                    // Keeps the server's order of quoteIds, because the DAO lookup's own order is
                    // replaced by sorting against this list.
                    List<Integer> quoteIds = new ArrayList<>();
                    for (LCObject likedQuote : result) {
                        quoteIds.add(likedQuote.getInt("quoteId"));
                        likedQuotes.put(likedQuote.getInt("quoteId"), likedQuote);
                    }
                    List<Review> fetchedReviews = new ReviewDao(getContext()).findByIds(quoteIds);
                    Collections.sort(fetchedReviews, new IdOrderComparator(quoteIds));
                    if (fetchedReviews != null) {
                        reviews.addAll(fetchedReviews);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty first page switches to the empty-state text; an empty later page
                    // tells the layout there is nothing more to load.
                    if (LikeQuoteFragment.this.page == 1) {
                        refreshLayout.finishRefresh();
                        emptyView.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view re-creation, so inflation, listener setup and the automatic
        // first refresh run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_user_home_swipe_list, container, false);
            initViews();
        }

        return rootView;
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        loadLikedQuotes(page, perPage);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadLikedQuotes(page, perPage);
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
            // The position is the id, so ids move when rows are removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_quote_me, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Review review = reviews.get(position);
            holder.quoteText.setText(review.getQuote());
            holder.authorText.setText(review.getAuthor() + "《" + review.getWork() + "》");
            return convertView;
        }

        class ViewHolder {
            TextView quoteText;
            TextView authorText;
            ImageView coverImage;

            public ViewHolder(View view) {
                quoteText = view.findViewById(R.id.quote_text);
                authorText = view.findViewById(R.id.author_text);
                coverImage = view.findViewById(R.id.cover_image_view);
                // Hides the sns_container part of the shared row layout, leaving only the quote,
                // the author and the work title visible in this list.
                view.findViewById(R.id.sns_container).setVisibility(View.GONE);
            }
        }
    }

}
