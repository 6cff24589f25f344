/*
 * Shows a ranking for one game kind, loading at most five pages of 20 rows from a cloud function
 * chosen by kind. A pull-down resets page to 1 and a pull-up raises it. Both call loadRanks, whose
 * callback writes rows into items and ends the refresh layout's current action. The inner adapter
 * reads items directly and binds each row with rank, user, reply count and a member badge. Tapping
 * a row opens that user's home page.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DividerDecoration;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameRankFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {

    private View rootView;
    private RecyclerView recyclerView;
    private GameRankAdapter adapter;
    /**
     * Shared with the inner adapter, which reads it for the count and for binding. Only loadRanks
     * changes it.
     */
    private List<LCObject> items = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    private int page = 1;
    private final int perPage = 20;
    private int kind;  //2.接龙，3.飞花，100: Quiz

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            kind = getArguments().getInt("kind");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_game_rank, container, false);
        initView();
        return rootView;
    }

    private void initView() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), 0, 1));

        adapter = new GameRankAdapter();
        recyclerView.setAdapter(adapter);
        // autoRefresh fires onRefresh, so page 1 loads as soon as the view exists.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        loadRanks();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        loadRanks();
    }

    private void loadRanks() {
        // 排行最多加载 5 页
        if (page > 5) {
            // At 20 rows per page, the cap allows 100 rows. A pull-up from page 5 raises page to 6
            // and ends here with no request. page stays 6 until the next refresh sets it to 1.
            refreshLayout.finishLoadMoreWithNoMoreData();
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        map.put("perPage", perPage);
        String function = "";
        // kind 2, 3 and 100 each map to their own ranking function.
        if (kind == 2) {
            function = "getJielongReplyRanks";
        } else if (kind == 3) {
            function = "getFeihuaReplyRanks";
        } else if (kind == 100) {
            function = "getQuizResults";
        }
        CloudApi.callFunction(function, map, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> objects, LCException e) {
                if (e == null && objects != null && objects.size() > 0) {
                    // A first page replaces the shown rows, and a later page is appended after
                    // them.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        items.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    items.addAll(objects);
                    adapter.notifyDataSetChanged();
                } else {
                    // On page 1, an error or an empty result ends the refresh as successful and
                    // keeps the previous rows, since items is not cleared.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else if (e != null) {
                        page--;
                        refreshLayout.finishLoadMore(false);
                    } else {
                        // A null or empty later page marks the list as having no more data.
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * An inner class, so it reads the fragment's items and getActivity() directly. It has a single
     * view type.
     */
    class GameRankAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int view_type) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_game_rank, viewGroup, false);
            return new GameRankViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder only ever creates GameRankViewHolder.
            GameRankViewHolder viewHolder = (GameRankViewHolder) holder;
            viewHolder.initData(i);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class GameRankViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            XCRoundRectImageView avatarView;
            TextView nameView;
            TextView rankView;
            TextView repliesView;
            ImageView vipView;

            public GameRankViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.avatar_view);
                nameView = itemView.findViewById(R.id.name_view);
                rankView = itemView.findViewById(R.id.rank_view);
                repliesView = itemView.findViewById(R.id.replies_view);
                vipView = itemView.findViewById(R.id.vip_view);
                this.itemView = itemView;
            }

            public void initData(int position) {
                LCObject item = items.get(position);
                // Each ranking row holds its user under the "user" key, and the whole row is bound
                // from that user and the row's reply count.
                LCUser user = (LCUser) item.getLCObject("user");
                // Any failure while getting or resizing the avatar URL, such as a user with no
                // avatar file, is ignored. The image view is then cleared.
                try {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(user.getLCFile("avatar").getUrl(), 200), avatarView);
                } catch (Exception e) {
                    avatarView.setImageDrawable(null);
                }
                nameView.setText(user.getUsername());
                // The rank is the row position plus one, so it follows the order the server
                // returned across all loaded pages.
                rankView.setText("" + (position + 1));
                repliesView.setText("" + item.getInt("repliesCount"));
                // Positions 0 to 5, ranks 1 to 6, get the accent color at 20sp, and later rows get
                // gray at 16sp. Both branches set color and size because a recycled holder keeps
                // the previous row's values.
                if (position < 6) {
                    repliesView.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                    repliesView.setTextSize(20);
                } else {
                    repliesView.setTextColor(getActivity().getResources().getColor(R.color.text_color_gray));
                    repliesView.setTextSize(16);
                }

                // The badge is set to shown or hidden on every bind, for the same recycling
                // reason.
                if (CommonUtils2.isMember(user)) {
                    vipView.setVisibility(View.VISIBLE);
                } else {
                    vipView.setVisibility(View.GONE);
                }
                // A new listener is set on each bind, capturing this row's user, so a recycled
                // view never opens the previous row's user.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentRouter.openUserHomePage(getContext(), user);
                    }
                });
            }
        }
    }

}
