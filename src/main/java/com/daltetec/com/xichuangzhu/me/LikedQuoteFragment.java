/*
 * Shows the quotes the cloud function getLikedQuotes returns, page by page, in a pull-to-refresh
 * list, and lets the user remove one with a long press. initViews wires the list and the refresh
 * layout, then calls autoRefresh, which loads the first page through onRefresh; onLoadMore asks
 * for the next page. Each page's quote ids are looked up in the local ReviewDao, put back into the
 * server's order by ReviewOrderComparator, and added to the reviews list, which ReviewAdapter
 * shares by reference. The page field and the quoteObjects map are shared between these callbacks
 * and the delete handler.
 */
package com.daltetec.com.xichuangzhu.me;

import android.content.DialogInterface;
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
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import cloud.CloudUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LikedQuoteFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Kept across onCreateView calls so the inflated layout and its listeners are built only once.
     */
    View rootView = null;
    private ListView listView;
    private ReviewAdapter adapter;
    private TextView emptyText;
    private SmartRefreshLayout refreshLayout;
    private List<Review> reviews = new ArrayList<>();
    /**
     * One-based page counter. The load callback reads it to decide between replacing and
     * appending, and rolls it back when a load-more fails.
     */
    private int page = 1;
    private int perPage = 15;

    // Server records of the liked quotes, keyed by quote id.
    private Map<Integer,LCObject> quoteObjects = new HashMap<>();


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On a later call the existing view is returned as it is, without inflating again or
        // running initViews.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_like_quote, container, false);
            initViews();
        }

        return rootView;
    }
    /**
     * The page parameter shadows the field, so the callback below reads the field through
     * LikedQuoteFragment.this to decide whether it handles a refresh or a load-more.
     */
    private void loadLikedQuotes(int page,final int perPage){
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);

        CloudUtils.callRpc("getLikedQuotes", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                if (e != null) {
                    // A failed later page moves the counter back, so the next onLoadMore asks for
                    // that page again. For example, if page 3 fails, page returns to 2 and ++page
                    // requests 3 again.
                    if (LikedQuoteFragment.this.page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        refreshLayout.finishLoadMore(false);
                        LikedQuoteFragment.this.page--;
                    }
                    return;
                }
                if (result != null&&!result.isEmpty()) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    // A first page replaces everything loaded before, server records included;
                    // later pages only append.
                    if(LikedQuoteFragment.this.page==1){
                        refreshLayout.finishRefresh();
                        reviews.clear();
                        quoteObjects.clear();
                    }else{
                        refreshLayout.finishLoadMore();
                    }
                    List<Integer> ids = new ArrayList<>();

                    // Records are keyed by quoteId. A duplicate id overwrites the earlier record
                    // but still adds a second entry to ids.
                    for(LCObject avObject:result){
                        ids.add(avObject.getInt("quoteId"));
                        quoteObjects.put(avObject.getInt("quoteId"), avObject);

                    }
                    // Only quotes found in the local database become rows. The sort restores the
                    // server order: ids [7, 3, 9] yield reviews 7, 3, 9 whatever order findByIds
                    // returns.
                    List<Review> orderReviews = new ReviewDao(getContext()).findByIds(ids);
                    Collections.sort(orderReviews, new ReviewOrderComparator(ids));
                    if (orderReviews != null) {
                        reviews.addAll(orderReviews);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // An empty first page switches to the empty message. An empty later page tells
                    // the layout that no more data exists.
                    if(LikedQuoteFragment.this.page==1){
                        refreshLayout.finishRefresh();
                        emptyText.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }
    private void initViews(){
        emptyText = rootView.findViewById(R.id.empty);
        emptyText.setText("你还没有收藏摘录");
        refreshLayout = rootView.findViewById(R.id.swipe);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) this);
        refreshLayout.setOnRefreshListener((OnRefreshListener) this);

        listView = rootView.findViewById(R.id.list_view_quote);
        adapter=new ReviewAdapter(reviews);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), QuoteVpActivity.class);
                // Passes the whole list and the tapped index, so QuoteVpActivity can page through
                // every loaded quote starting at this one.
                intent.putExtra("reviewList", (Serializable) reviews);
                intent.putExtra("position", position);
                intent.putExtra("fromCollect",true);
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The review is captured now, so the later removal targets this object rather than
                // an index that may have shifted.
                final Review target = reviews.get(i);
                new android.app.AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Map<String, Object> params = new HashMap<>();
                                // Looks up the server record under the review's id, which is the
                                // same value used as the quoteId key in loadLikedQuotes.
                                params.put("quoteLocalId", quoteObjects.get(target.getId()));
                                CloudUtils.callFunction("unlikeQuote", params, new FunctionCallback<Object>() {
                                    @Override
                                    public void done(Object result, LCException e) {
                                        if (e == null) {
                                            ToastUtils.show("删除成功");
                                            try {
                                                // Removes the review captured at long-press
                                                // time, once the cloud call reports success.
                                                reviews.remove(target);
                                                adapter.notifyDataSetChanged();
                                            } catch (Exception e1){
                                               e1.printStackTrace();
                                            }

                                        } else {
                                            ToastUtils.show("删除失败，请重试");

                                        }
                                    }
                                });
                            }
                        }).show();

                // Returning true consumes the long press, so the item click does not also open the
                // quote screen.
                return true;
            }
        });
        refreshLayout.autoRefresh();
    }
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The counter is advanced before the call; loadLikedQuotes undoes this if the request
        // fails.
        loadLikedQuotes(++page,perPage);

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the callback clear the old rows before adding the fresh first page.
        page=1;
        loadLikedQuotes(page,perPage);
    }
    // Keeps the local reviews in the order the server returned their ids.
    class ReviewOrderComparator implements Comparator {

        /**
         * Quote ids in server order; indexOf looks up a boxed int in this list.
         */
        private List ids;

        public ReviewOrderComparator(List ids) {
            this.ids = ids;
        }

        @Override
        public int compare(Object first, Object second) {

            Review firstReview = (Review) first;
            Review secondReview = (Review) second;

            int firstId = firstReview.getId();
            int secondId = secondReview.getId();

            // An id missing from the list gives -1, which sorts ahead of every listed id.
            Integer firstIndex = ids.indexOf(firstId);
            Integer secondIndex = ids.indexOf(secondId);
            return firstIndex.compareTo(secondIndex);
        }
    }

    /**
     * Holds the fragment's own reviews list, so changes made by the fragment appear after
     * notifyDataSetChanged.
     */
    class ReviewAdapter extends BaseAdapter {
        private List<Review> reviews;

        public ReviewAdapter(List<Review> reviews){
            this.reviews=reviews;
        }

        @Override
        public int getCount() {
            return this.reviews.size();
        }

        @Override
        public Object getItem(int position) {
            return this.reviews.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag instead of repeating the
            // findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.my_list_view_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Review review = reviews.get(position);

            viewHolder.quoteText.setText(review.getQuote());
            // Shows the author followed by the work title in 《》 brackets.
            viewHolder.authorText.setText(review.getAuthor() + "《" + review.getWork() + "》");

            return convertView;
        }

        class ViewHolder {
            TextView quoteText;
            TextView authorText;
            ImageView deleteButton;

            public ViewHolder(View view) {
                quoteText = view.findViewById(R.id.quote);
                authorText = view.findViewById(R.id.author_and_title);
                deleteButton = view.findViewById(R.id.del_btn);

                // This row layout has a date field, which is hidden in this list.
                view.findViewById(R.id.date_time).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws rows from the current list without reloading from the server.
     */
    public void refreshList(){
        adapter.notifyDataSetChanged();
    }

}
