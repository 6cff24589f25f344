/*
 * AlbumListFragment shows a paged, pull-to-refresh album list fetched by one of three cloud
 * functions, chosen by the "type" argument: 0 for recommended, 2 for albums of the tag "tagId",
 * any other value for bought albums. onRefresh resets page to 1 and onLoadMore increments it, then
 * each calls the loader for the type. Each loader's callback replaces the shared albums list on
 * page 1 and appends to it on later pages, then notifies the adapter that holds the same list. For
 * type 1, a signed-out user first sees an empty view that leads to login.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import cloud.CloudUtils;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumListFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private View rootView;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * The type comes from the arguments; with no arguments or no "type" key it stays 0, the
     * recommended list.
     */
    private int type;
    private SmartRefreshLayout refreshLayout;
    /**
     * This instance is handed to the adapter and never reassigned, so clear and addAll followed by
     * notifyDataSetChanged change what is shown.
     */
    private List<Album> albums = new ArrayList<>();
    /**
     * The page number is 1-based. It changes before each request, and the callbacks read it when
     * they run to decide between replacing and appending.
     */
    private int page = 1;
    private int perPage = 15;
    private String tagId;
    private TextView emptyView;

    /**
     * initViews must run after rootView is inflated and after type is read, because it picks the
     * first load from type.
     */
    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty);
        refreshLayout = rootView.findViewById(R.id.swipe);
        refreshLayout.setOnLoadMoreListener(this);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = rootView.findViewById(R.id.album_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new AlbumAdapter(getActivity(), albums);
        recyclerView.setAdapter(adapter);

        // With type 1 and no signed-in user, no request is made; the list is hidden and the empty
        // view is shown instead.
        if (type == 1) {
            //已购专辑-如果没有登录-先显示空白,点一下才加载出来
            if (LCUser.getCurrentUser() == null) {
                refreshLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                // autoRefresh triggers onRefresh, which starts the first page request.
                refreshLayout.autoRefresh();
            }
        } else {
            refreshLayout.autoRefresh();
        }

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LCUser.getCurrentUser() == null) {
                    //去登录
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    // The list is made visible before autoRefresh so the refresh shows on screen;
                    // the loader hides it again if page 1 comes back empty.
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.autoRefresh();

                }

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xmly_album, container, false);
        Bundle args = getArguments();
        // With null arguments, type keeps its default 0 and tagId stays null.
        if (args != null) {
            type = args.getInt("type");
            tagId = args.getString("tagId");
        }
        initViews();
        return rootView;
    }

    private void loadTagAlbums() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        params.put("tagId", tagId);
        // An error on a later page steps the page back so it can be retried; otherwise an error or
        // null result is handled like an empty page.
        CloudUtils.callRpc("getXTAlbumsByTag", params, new FunctionCallback<List<Album>>() {
            @Override
            public void done(List<Album> albums, LCException avException) {
                // A non-empty page 1 replaces the list. After three pages of 15 (45 rows), a
                // refresh that returns 15 albums leaves 15 rows.
                if (albums != null && albums.size() > 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        AlbumListFragment.this.albums.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    AlbumListFragment.this.albums.addAll(albums);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty or failed page 1 only ends the refresh indicator, so the earlier
                    // rows stay on screen.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else if (avException != null) {
                        page--;
                        refreshLayout.finishLoadMore(false);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * The bought list differs from the other loaders in how it shows the empty view. Data makes
     * the list visible and hides the empty view. An empty page 1 with no error swaps in the empty
     * view. A failed page 1 ends the refresh as failed and keeps the list as it was.
     */
    private void loadBoughtAlbums() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        CloudUtils.callRpc("getBoughtXTAlbums", params, new FunctionCallback<List<Album>>() {
            @Override
            public void done(List<Album> albums, LCException avException) {
                if (albums != null && albums.size() > 0) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        AlbumListFragment.this.albums.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    AlbumListFragment.this.albums.addAll(albums);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                        if (avException == null) {
                            refreshLayout.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else if (avException != null) {
                        // Stepping back lets a failed load-more be retried: if page 3 fails, page
                        // returns to 2 and the next load-more requests 3 again.
                        page--;
                        refreshLayout.finishLoadMore(false);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    /**
     * The recommended list follows the same paging and error handling as the tag list but sends no
     * tagId.
     */
    private void loadRecommendAlbums() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        CloudUtils.callRpc("getPublicRecommendXTAlbums", params, new FunctionCallback<List<Album>>() {
            @Override
            public void done(List<Album> albums, LCException avException) {
                if (albums != null && albums.size() > 0) {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        AlbumListFragment.this.albums.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    AlbumListFragment.this.albums.addAll(albums);
                    adapter.notifyDataSetChanged();
                } else {
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else if (avException != null) {
                        page--;
                        refreshLayout.finishLoadMore(false);
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is incremented before the request, so after the first 15 albums the next call
        // sends page 2.
        page++;
        // This dispatch must match the one in onRefresh, or refresh and load-more would fetch from
        // different functions.
        if (type == 2) {
            loadTagAlbums();
        } else if (type == 0) {
            //推荐
            loadRecommendAlbums();
        } else {
            loadBoughtAlbums();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 makes the callback clear the list before adding the new results.
        page = 1;
        if (type == 2) {
            loadTagAlbums();
        } else if (type == 0) {
            //推荐
            loadRecommendAlbums();
        } else {
            loadBoughtAlbums();
        }
    }
}
