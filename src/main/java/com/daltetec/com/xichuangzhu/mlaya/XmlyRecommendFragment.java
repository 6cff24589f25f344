/*
 * Shows a scrolling list of album sections with pull-to-refresh and load-more. Each load first
 * asks the cloud for a small recommended section and then for one page of tags with their albums.
 * It appends a header object followed by that header's albums into the shared list, which
 * XmlyTagAdapter reads by position. The page field drives both calls: a refresh resets it to 1,
 * which makes the first callback clear the list, and load-more raises it before fetching the next
 * page of tags.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlyRecommendFragment extends Fragment implements OnLoadMoreListener, OnRefreshListener {
    private View view;
    /**
     * Flat list shared by reference with the adapter: header objects (LCObject tags) interleaved
     * with XTAlbum rows, so every change here must be followed by a notify call.
     */
    private List<Object> tagAlbums = new ArrayList<>();
    /**
     * Page of tag sections to request next; 1 means the list is being rebuilt from scratch.
     */
    private int page = 1;
    private int perPage = 5;
    private SmartRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private XmlyTagAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.ablum_recomm_fragment, container, false);
        initView();
        return view;
    }

    private void initView(){
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XmlyTagAdapter(getActivity(),tagAlbums);
        recyclerView.setAdapter(adapter);
        // Plays the header animation without firing onRefresh, so the first load is started
        // directly on the next line.
        swipeRefreshLayout.autoRefreshAnimationOnly();
        getRecommAlbums();
    }
    private void getRecommAlbums(){
        Map<String,Integer> params = new HashMap<>();
        // The recommended section is always taken from page 1 with three albums, whatever page the
        // tag list is on.
        params.put("page", 1);
        params.put("perPage", 3);
        CloudApi.callFunction("getPublicRecommendXTAlbums", params, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> albums, LCException e) {
                // On the first page the list is emptied before the recommended section goes
                // in, even if that section is missing, so a refresh does not duplicate rows.
                if (page==1){
                    tagAlbums.clear();
                    adapter.notifyDataSetChanged();
                }
                if (albums != null && albums.size() > 0) {
                    LCObject tag = LCObject.createWithoutData("XTAlbumTag", "");
                    tag.put("name", "推荐");
                    tagAlbums.add(tag);
                    // Flags the section's last album so the adapter draws it with the anchor
                    // background that closes the section.
                    albums.get(albums.size()-1).setBottom(true);
                    tagAlbums.addAll(albums.subList(0,Math.min(3, albums.size())));
                }
                getAlbums();
            }
        });
    }

    private void getAlbums() {
        Map<String, Integer> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        CloudApi.callFunction("getXTAlbumTagsWithAlbums", params, new FunctionCallback<List<Map>>() {
            @Override
            public void done(List<Map> resMaps, LCException e) {
                if (resMaps != null && resMaps.size() > 0) {
                    // A non-empty reply ends whichever gesture started this request: page 1 came
                    // from a refresh or the first load, and any other page from load-more.
                    if (page == 1) {
                        swipeRefreshLayout.finishRefresh();
                    }else {
                        swipeRefreshLayout.finishLoadMore();
                    }
                    // 遍历标签及其专辑
                    for (Map resMap : resMaps) {
                        // Each reply entry holds a tag and its albums; tags with no albums are
                        // skipped so no empty header is shown.
                        XTAlbumTag tag = (XTAlbumTag) resMap.get("tag");
                        List<XTAlbum> albums = (List<XTAlbum>) resMap.get("albums");
                        if (albums != null && albums.size() != 0) {
                            tagAlbums.add(tag);
                            // 设置锚点
                            albums.get(albums.size() - 1).setBottom(true);
                            tagAlbums.addAll(albums);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    // An empty or failed result on page 1 only ends the refresh. On a later page
                    // an error ends the load-more and steps the page back; an empty result marks
                    // no more data, which stops further load-more calls.
                    if (page==1){
                        swipeRefreshLayout.finishRefresh();
                    }else if (e != null) {
                        // Stepping back lets the next pull retry the same page: a failure on page
                        // 3 leaves page at 2, and the next onLoadMore raises it to 3 again.
                        page--;
                        swipeRefreshLayout.finishLoadMore(false);
                    }else {
                        swipeRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Raised before the fetch so getAlbums requests the next page and its callback treats the
        // reply as a load-more.
        page++;
        getAlbums();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Resetting to 1 makes the recommended callback clear the list and makes getAlbums finish
        // the refresh rather than a load-more.
        page=1;
        getRecommAlbums();
    }
}
