/*
 * Shows a paged ranking of reply counts for a game topic, with the current user's own entry as an
 * optional first row. A refresh first calls the "my rank" cloud function, clears the shared datas
 * list and adds the user's entry only when it has replies, setting hasHead; it then loads page 1
 * of the full ranking and appends it. Load-more appends further pages until the page cap. The
 * cloud function names depend on the topic kind: 2 uses the Jielong functions and 3 the Feihua
 * ones. The adapter reads datas and hasHead to decide which row uses the head layout and how rank
 * numbers are shown.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.valdafen.commonlib.api.CloudApi;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCCloud;
import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.GameHistoryActivity;
import com.daltetec.com.xichuangzhu.widget.XCRoundRectImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGameRankView extends BaseRecyView {
    private Context context;
    private View view;
    private RecyclerView recycleView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 1-based page number; onLoad raises it before loading and loadDataFromSer lowers it again
     * past the cap.
     */
    private int pageIndex = 1;
    /**
     * Rows requested per page; pageCount / 4 = 5 is also the highest page loaded, so at most 100
     * ranked rows follow the header.
     */
    private final int pageCount = 20;
    private LoadingDialog dialog;
    private List<LCObject> datas = new ArrayList<>();
    private RankAdapter rankAdapter;
    private TopicModel topicModel;
    private TextView empty;
    /**
     * True when datas[0] is the current user's own entry; set by getMyRank before any page is
     * loaded.
     */
    private boolean hasHead = true;

    public MyGameRankView(Context context, TopicModel topicModel, SwipeRefreshLayout swipeRefreshLayout) {
        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.game_recycle_view, null);
        this.topicModel = topicModel;
        recycleView = view.findViewById(R.id.topic_rec_view);
        recycleView.setLayoutManager(new LinearLayoutManager(context));
        rankAdapter = new RankAdapter();
        recycleView.setAdapter(rankAdapter);
        this.swipeRefreshLayout = swipeRefreshLayout;
        dialog = new LoadingDialog(context);
        empty = view.findViewById(R.id.empty);
        // Tapping the empty view runs a full refresh, header included.
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefresh();
            }
        });
    }

    public View getView() {
        return view;
    }

    @Override
    public void attachrec() {
        if (swipeRefreshLayout != null && recycleView != null) {
            swipeRefreshLayout.attachRecycleView(recycleView);
        }
    }

    /**
     * Same as onRefresh: resets to page 1 and fetches the user's entry before the first page.
     */
    public void initData() {
        pageIndex = 1;
        getMyRank();
    }

    private void getMyRank() {
        Map<String, Object> map = new HashMap<>();
        map.put("topicId", topicModel.getObjectId());
        String method = "";
        if (topicModel.getKind() == 2) {
            method = "getMyJielongReplyRanks";
        } else if (topicModel.getKind() == 3) {
            method = "getMyFeihuaReplyRanks";
        }
        // The list is cleared only here, when the user's entry arrives, so every refresh rebuilds
        // datas from scratch while load-more only appends.
        CloudApi.rpcFunction(method, map, new FunctionCallback<LCObject>() {
            @Override
            public void done(LCObject avObject, LCException e) {
                datas.clear();
                rankAdapter.notifyDataSetChanged();
                // A user with zero replies gets no header row; an error or a null result is
                // treated the same way.
                if (e == null && avObject != null) {
                    if (avObject.getInt("repliesCount") != 0) {
                        datas.add(avObject);
                        hasHead = true;
                    }else {
                        hasHead = false;
                    }
                }else {
                    hasHead = false;
                }
                // The page request is made only after the header decision, so the header stays at
                // index 0 ahead of the ranked rows.
                loadDataFromSer();
            }
        });
    }

    @Override
    public void onLoad() {
        // Advances the page and appends; loadDataFromSer undoes the step when it is past the cap.
        pageIndex++;
        loadDataFromSer();
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        getMyRank();
    }

    private void loadDataFromSer() {
        // For example onLoad moving pageIndex from 5 to 6 exceeds 20 / 4 = 5, so it goes back to 5
        // and loading ends with the same call used when a later page comes back empty.
        if (pageIndex > pageCount / 4) {
            pageIndex--;
            swipeRefreshLayout.setLoading(false, true);
            return;
        }
        // Page 1 shows the pull-to-refresh spinner; later pages show the loading dialog instead,
        // which the callback dismisses in both outcomes.
        if (pageIndex == 1) {
            swipeRefreshLayout.setRefreshing(true);
        } else {
            dialog.show();
        }
        Map<String, Object> map = new HashMap<>();
        map.put("page", pageIndex);
        map.put("perPage", pageCount);
        map.put("topicId", topicModel.getObjectId());
        String method = "";
        if (topicModel.getKind() == 2) {
            method = "getJielongReplyRanks";
        } else if (topicModel.getKind() == 3) {
            method = "getFeihuaReplyRanks";
        }
        CloudApi.rpcFunction(method, map, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> repls, LCException e) {
                dialog.dismiss();
                // A non-empty page is appended after any rows already in datas, including the
                // header row.
                if (e == null && repls != null && repls.size() > 0) {
                    recycleView.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                    } else {
                        swipeRefreshLayout.setLoading(false, false);
                    }
                    datas.addAll(repls);
                    rankAdapter.notifyDataSetChanged();
                } else {
                    // An empty or failed first page hides the list and shows the empty view, which
                    // can be tapped to retry; an empty later page just ends loading.
                    if (pageIndex == 1) {
                        swipeRefreshLayout.setRefreshing(false);
                        recycleView.setVisibility(View.GONE);
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        swipeRefreshLayout.setLoading(false, true);
                    }
                }
            }
        });

    }

    class RankAdapter extends RecyclerView.Adapter {

        /**
         * Without a header every row is type 1. With one, the position itself is the type, so only
         * position 0 gets type 0 and the head layout; every other position inflates the item
         * layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (!hasHead) {
                return 1;
            }
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new RankHeadwHolder(LayoutInflater.from(context).inflate(R.layout.rank_head, parent, false));
            } else {
                return new RankViewHolder(LayoutInflater.from(context).inflate(R.layout.rank_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Position 0 is bound as the header only when hasHead is true; the view type above
            // makes the holder a RankHeadwHolder in exactly that case.
            if (position == 0 && hasHead) {
                ((RankHeadwHolder) holder).initData(position);
            } else {
                ((RankViewHolder) holder).initData(position);
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the header row when present, since it is stored in datas.
            return datas.size();
        }

        class RankViewHolder extends RecyclerView.ViewHolder {
            private View convertView;
            XCRoundRectImageView avatar;
            TextView name, rank, num;
            ImageView vip;

            public RankViewHolder(View convertView) {
                super(convertView);
                avatar = convertView.findViewById(R.id.rank_avatar);
                name = convertView.findViewById(R.id.rank_name);
                rank = convertView.findViewById(R.id.rank_num);
                num = convertView.findViewById(R.id.content_num);
                vip = convertView.findViewById(R.id.rank_vip);
                this.convertView = convertView;
            }

            public void initData(int position) {
                final LCObject avObject = datas.get(position);
                LogUtils.i("av--" + position + avObject);
                LCUser user = avObject.getAVUser("user");
                // The avatar view's current width in pixels is appended to the avatar URL as a
                // query suffix.
                String picWidth = "?imageView2/2/w/" + String.valueOf(avatar.getWidth());
                // A user without an avatar file throws here; the exception is dropped and the
                // image view is cleared.
                try {
                    ImageLoadUtils.loadImage(user.getAVFile("avatar").getUrl() + picWidth, avatar);
                } catch (Exception e) {
                    avatar.setImageDrawable(null);
                }
                name.setText(user.getUsername());
                // With a header, ranked rows start at index 1, so the position is the rank;
                // without one it is one higher. E.g. position 3 shows 3 with a header and 4
                // without.
                if (hasHead) {
                    rank.setText(position + "");
                } else {
                    rank.setText((position + 1) + "");
                }
                num.setText(avObject.getInt("repliesCount") + "");
                // Rows at positions 0 to 5 get the theme color and size 20, others color_8b and
                // size 16; both branches set the style so a reused holder never keeps the previous
                // row's look.
                if (position < 6) {
                    num.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
                    num.setTextSize(20);
                } else {
                    num.setTextColor(context.getResources().getColor(R.color.color_8b));
                    num.setTextSize(16);
                }
                if (Utils.isVip(user)) {
                    vip.setVisibility(View.VISIBLE);
                } else {
                    vip.setVisibility(View.GONE);
                }
                // Tapping a row opens the game history for this topic with the tapped rank entry
                // passed along.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, GameHistoryActivity.class)
                                .putExtra("topicModel", topicModel).putExtra("rankObject", avObject));
                    }
                });
            }

        }

        class RankHeadwHolder extends RecyclerView.ViewHolder {
            private View convertView;
            XCRoundRectImageView avatar;
            TextView name, rank, num;
            ImageView vip;

            public RankHeadwHolder(View convertView) {
                super(convertView);
                avatar = convertView.findViewById(R.id.rank_avatar);
                name = convertView.findViewById(R.id.rank_name);
                rank = convertView.findViewById(R.id.rank_num);
                num = convertView.findViewById(R.id.content_num);
                vip = convertView.findViewById(R.id.rank_vip);
                this.convertView = convertView;
            }

            public void initData(final int position) {
                final LCObject avObject = datas.get(position);
                // An entry with zero replies hides the header row instead of showing it.
                if (avObject == null || avObject.getInt("repliesCount") == 0) {
                    convertView.setVisibility(View.GONE);
                    return;
                }
                if (avObject == null) {
                    name.setText("游客");
                    rank.setText("暂无排名");
                    num.setText("0");
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (LCUser.getCurrentUser() == null){
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        }
                    });
                } else {
                        LCUser user = avObject.getAVUser("user");
                        String picWidth = "?imageView2/2/w/" + String.valueOf(avatar.getWidth());
                        // Avatar load failures, such as a user without an avatar file, are ignored
                        // and the image view is left as it was.
                        try {
                            ImageLoadUtils.loadImage(user.getAVFile("avatar").getUrl() + picWidth, avatar);
                        } catch (Exception e) {

                        }
                        name.setText(user.getUsername());
                        num.setText(avObject.getInt("repliesCount") + "");
                        int ranknum = avObject.getInt("rank");
                        // A rank of 0 shows the no-rank text and leaves the count style untouched;
                        // ranks 1 to 5 get the larger theme-colored count.
                        if (ranknum == 0) {
                            rank.setText("暂无排名");
                        } else {
                            rank.setText("排名" + ranknum);
                            if (ranknum < 6) {
                                num.setTextColor(context.getResources().getColor(R.color.app_theme_clolr));
                                num.setTextSize(20);
                            } else {
                                num.setTextColor(context.getResources().getColor(R.color.color_8b));
                                num.setTextSize(16);
                            }
                        }
                        if (Utils.isVip(user)) {
                            vip.setVisibility(View.VISIBLE);
                        } else {
                            vip.setVisibility(View.GONE);
                        }
                        // Same destination as a ranked row: the game history with this topic and
                        // the user's own rank entry.
                        convertView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, GameHistoryActivity.class)
                                        .putExtra("topicModel", topicModel).putExtra("rankObject", avObject));
                            }
                        });
                    }

            }

        }
    }

}
