/*
 * Shows a paged ranking of replies for a topic inside a SmartRefreshLayout, fed by LeanCloud cloud
 * functions chosen by the topic's kind. A full reload (refreshData, onError, or a tap on the empty
 * view) resets page to 1 and bumps requestId. It then runs loadMyRank, which fetches the signed-in
 * user's own rank before loadPage fetches page 1. The TaskCallback hooks drive paging: onStart
 * re-enables load-more and onSuccess advances to the next page. Callbacks write into the shared
 * items list and the showMine/myRank flags, which RankAdapter reads to pick a layout and to number
 * each row.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.GameHistoryActivity;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicRankPanel extends TaskCallback {

    private Context context;
    private View rootView;
    private RecyclerView recyclerView;
    private RankAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page sent to the ranking function; loadPage stops asking once it exceeds 5.
     */
    private int page = 1;
    private TopicModel topic;
    private final int perPage = 20;
    /**
     * Rows backing the adapter: when the own rank is shown it sits at index 0, and server rows
     * follow in arrival order.
     */
    private List<LCObject> items = new ArrayList<>();
    /**
     * Starts true and is reset by loadMyRank; it decides both whether index 0 uses the top layout
     * and how RankViewHolder numbers rows.
     */
    private boolean showMine = true;
    private LCObject myRank;
    private TextView emptyView;
    // Bumped on every full reload; responses carrying an older value are ignored
    private int requestId;



    /**
     * Inflates without a parent, so the caller must attach getView(); nothing loads until
     * refreshData or onError is called. Tapping the empty view runs onError, which restarts from
     * page 1.
     */
    public TopicRankPanel(Context context, final TopicModel topic, SmartRefreshLayout refreshLayout) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_topic_rank, null);
        this.topic = topic;
        recyclerView = rootView.findViewById(R.id.rv_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new RankAdapter();
        recyclerView.setAdapter(adapter);
        this.refreshLayout = refreshLayout;
        emptyView = rootView.findViewById(R.id.tv_empty_view);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicRankPanel.this.onError();
            }
        });
    }

    /**
     * First step of every full reload. When logged out it drops the own row and goes straight to
     * the page load; when logged in the page load waits for the own-rank reply.
     */
    private void loadMyRank() {
        if (!CommonUtils2.isLoggedIn()) {
            showMine = false;
            reloadPage();
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("topicId", topic.getObjectId());
        String name = "";
        // Kind 2 selects the Jielong functions and kind 3 the Feihua ones; loadPage uses the same
        // split.
        if (topic.getKind() == 2) { // 接龙排名
            name = "getMyJielongReplyRanks";
        } else if (topic.getKind() == 3) {
            name = "getMyFeihuaReplyRanks";
        }
        // Captured so a reply that arrives after a newer reload is dropped before it touches
        // myRank or starts a page load.
        final int requestSnapshot = requestId;
        CloudApi.callFunction(name, params, new FunctionCallback<LCObject>() {
            @Override
            public void done(LCObject l,  LCException e) {
                if (requestSnapshot != requestId) {
                    return;
                }
                myRank = null;
                showMine = false;
                // A failed call, a null result or a zero repliesCount all hide the own row, but
                // page 1 is still loaded.
                if (e == null && l != null && l.getInt("repliesCount") != 0) {
                    showMine = true;
                    myRank = l;
                }
                // 必须写这里，上面是异步操作
                loadPage(requestSnapshot);
            }
        });
    }

    /**
     * Loads the current page under the current requestId; used for the next page and for the
     * logged-out reload.
     */
    private void reloadPage() {
        loadPage(requestId);
    }

    /**
     * Fetches one page of perPage ranks: page 1 replaces items, putting the own rank first when
     * shown, and later pages append. With the own row and three pages loaded, items holds 1 + 3 ×
     * 20 = 61 rows.
     */
    private void loadPage(final int requestSnapshot) {
        if (page > 5) {
            // 目前最多 20*5 == 100 个排名
            refreshLayout.finishLoadMoreWithNoMoreData();
            return ;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        params.put("topicId", topic.getObjectId());
        // Kept because the callback must act on the page this request asked for, not on whatever
        // page holds when the reply arrives.
        final int currentPage = page;
        String name = "";
        if (topic.getKind() == 2) { // 接龙排名
            name = "getJielongReplyRanks";
        } else if (topic.getKind() == 3) {
            name = "getFeihuaReplyRanks";
        }
        CloudApi.callFunction(name, params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> lcObjects, LCException e) {
                if (requestSnapshot != requestId) {
                    return;
                }
                // Page 1 always calls finishRefresh(). Later pages call finishLoadMore() only on a
                // non-empty success and finishLoadMoreWithNoMoreData() otherwise.
                if(currentPage == 1){
                    refreshLayout.finishRefresh();
                }else if(e == null && !(lcObjects == null || lcObjects.isEmpty())){
                    refreshLayout.finishLoadMore();
                }
                if (e == null && lcObjects != null && lcObjects.size() > 0) {
                    // Stops any fling before the whole data set is swapped and notified.
                    recyclerView.stopScroll();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (currentPage == 1) {
                        items.clear();
                        if (showMine && myRank != null) {
                            items.add(myRank);
                        }
                        items.addAll(lcObjects);
                    } else {
                        items.addAll(lcObjects);
                    }
                    adapter.notifyDataSetChanged();

                } else {
                    // An empty or failed page 1 clears the list and shows the empty view, whose
                    // tap retries through onError.
                    if (currentPage == 1) {
                        recyclerView.stopScroll();
                        items.clear();
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // An empty or failed later page ends load-more; earlier rows stay.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        // Clears the no-more-data state that loadPage may have set, so load-more can fire again.
        refreshLayout.setNoMoreData(false);
    }

    @Override
    public void onSuccess() {
        // Advances and loads the next page; after page 5 (5 × 20 = 100 ranks) the sixth call only
        // reports no more data.
        page ++;
        reloadPage();

    }

    @Override
    public void onError() {
        // Same reset as refreshData.
        page = 1;
        ++ requestId;
        loadMyRank();
    }

    /**
     * View type 0 is the own-rank row with the top layout; type 1 is every server row.
     */
    class RankAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TopRankViewHolder(LayoutInflater.from(context).inflate(R.layout.tp_rank_top_item, parent, false));
            }
            return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.tp_rank_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts hold because getItemViewType applies the same position and showMine test.
            if (position == 0 && showMine) {
                ((TopRankViewHolder) holder).initData(position);
            } else {
                ((RankViewHolder) holder).initData(position);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            if (showMine && position == 0) {
                return 0;
            }
            return 1;
        }

        class TopRankViewHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatarView;
            TextView nameView;
            TextView rankView;
            TextView repliesView;
            ImageView badgeView;
            private View rootView;

            public TopRankViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_user_avatar);
                nameView = itemView.findViewById(R.id.tv_user_name);
                rankView = itemView.findViewById(R.id.tv_user_rank_desc);
                repliesView = itemView.findViewById(R.id.tv_replies_count);
                badgeView = itemView.findViewById(R.id.iv_user_card);
                this.rootView = itemView;
            }

            /**
             * Gives LoginClickListener a context to start LoginActivity from.
             */
            Context getContext() {
                return context;
            }

            public void initData(int position) {
                final LCObject rankObject = items.get(position);

                // A missing own rank or one with no replies hides the whole row instead of binding
                // it.
                if (rankObject == null || rankObject.getInt("repliesCount") == 0) {
                    rootView.setVisibility(View.GONE);
                    return;
                }

                final LCUser user = rankObject.getLCObject("user");
                try {

                    // Any exception while building the avatar URL, such as a user without an
                    // avatar file, is swallowed and the view is left as it was.
                    ImageLoadUtils.loadImageSimple(CommonUtils2.cropImageUrl(user.getLCFile("avatar").getUrl(), 200), avatarView);
                } catch (Exception e) {
                }
                nameView.setText(user.getUsername());
                repliesView.setText(rankObject.getInt("repliesCount") + "");
                int rank = rankObject.getInt("rank");
                // A rank of 0 gets the no-rank text and keeps its reply-count style; ranks 1 to 5
                // are blue at 20sp, so rank 5 is highlighted and rank 6 is dark at 16sp.
                if (rank == 0) {
                    rankView.setText("暂无排名");
                } else {
                    rankView.setText("排名" + rank);
                    if (rank < 6) {
                        repliesView.setTextColor(context.getResources().getColor(R.color.homeBlue));
                        repliesView.setTextSize(20);
                    } else {
                        repliesView.setTextColor(context.getResources().getColor(R.color.prisDark));
                        repliesView.setTextSize(16);
                    }
                }
                // Members get the layout's own badge image, expired members get the cyan badge,
                // and everyone else has none.
                if(CommonUtils2.isMember(user)){
                    badgeView.setVisibility(View.VISIBLE);
                }else if(CommonUtils2.isMembershipExpired(user)){// 过期
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setImageResource(R.mipmap.cyan_v);

                }else{
                    badgeView.setVisibility(View.GONE);
                }
                // Passes the topic and this rank object to GameHistoryActivity as their toString()
                // strings.
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, GameHistoryActivity.class)
                            .putExtra("topicModel", topic.toString())
                            .putExtra("rankObject", rankObject.toString())
                        );
                    }
                });
            }
        }

        class RankViewHolder extends RecyclerView.ViewHolder {
            XCRoundRectImageView avatarView;
            TextView nameView;
            TextView rankView;
            TextView repliesView;
            ImageView badgeView;
            private View rootView;
            /**
             * The layout's original badge, saved so a recycled holder that last showed the cyan
             * badge can show the member badge again.
             */
            private Drawable memberBadge;

            public RankViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_user_avatar);
                nameView = itemView.findViewById(R.id.tv_user_name);
                rankView = itemView.findViewById(R.id.tv_user_rank_desc);
                repliesView = itemView.findViewById(R.id.tv_replies_count);
                badgeView = itemView.findViewById(R.id.iv_user_card);
                memberBadge = badgeView.getDrawable();
                this.rootView = itemView;
            }

            public void initData(int position) {
                final LCObject rankObject = items.get(position);

                LCUser user = rankObject.getLCObject("user");
                try {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.cropImageUrl(user.getLCFile("avatar").getUrl(), 200), avatarView);
                } catch (Exception e) {
                    // Shows a placeholder when the avatar can't be loaded, so a recycled row never
                    // keeps another user's picture.
                    avatarView.setImageResource(R.drawable.ph_layout_button);
                }
                nameView.setText(user.getUsername());
                // With the own row at index 0, server rows start at position 1, so the position is
                // the rank shown; without it, position 0 shows rank 1.
                if (showMine) {
                    rankView.setText(position +"");
                } else {
                    rankView.setText((position + 1) + "");
                }
                repliesView.setText(rankObject.getInt("repliesCount") + "");
                // Position-based: with the own row, positions 1 to 5 (ranks 1 to 5) are
                // highlighted; without it, positions 0 to 5 (ranks 1 to 6) are.
                if (position < 6) { //前6名高亮
                    repliesView.setTextColor(context.getResources().getColor(R.color.homeBlue));
                    repliesView.setTextSize(20);
                } else {
                    repliesView.setTextColor(context.getResources().getColor(R.color.prisDark));
                    repliesView.setTextSize(16);
                }
                if(CommonUtils2.isMember(user)){
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setImageDrawable(memberBadge);
                }else if(CommonUtils2.isMembershipExpired(user)){// 过期
                    badgeView.setVisibility(View.VISIBLE);
                    badgeView.setImageResource(R.mipmap.cyan_v);

                }else{
                    badgeView.setVisibility(View.GONE);
                }
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, GameHistoryActivity.class)
                                .putExtra("topicModel", topic.toString())
                                .putExtra("rankObject", rankObject.toString())
                        );
                    }
                });
            }
        }
    }

    /**
     * The inflated panel the caller adds to its own layout.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Restarts from page 1 and bumps requestId, so responses from an earlier load still in
     * flight are ignored.
     */
    public void refreshData() {
        page = 1;
        ++ requestId;
        loadMyRank();
    }
}
