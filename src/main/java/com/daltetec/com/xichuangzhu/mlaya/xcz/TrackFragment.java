/*
 * Loads an album's tracks page by page through a cloud function, shows them with TrackAdapter, and
 * turns track taps into a play queue. It expects its host to be an XczTrackActivity: it borrows
 * that activity's SmartRefreshLayout and calls its showPay. The album arrives as a serialized
 * object under the "xtAlbum" argument. onRefresh restarts at page 1 and loadMore asks for the next
 * page, and both feed the tracks list the adapter reads. Sort changes and markBought both reload
 * through the shared layout's autoRefresh.
 */
package com.daltetec.com.xichuangzhu.mlaya.xcz;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.audios.AudioPlayer;
import com.daltetec.com.xichuangzhu.mlaya.Album;
import com.daltetec.com.xichuangzhu.mlaya.Track;
import com.daltetec.com.xichuangzhu.vip.AudioModel;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cloud.CloudUtils;

public class TrackFragment extends Fragment {

    private View rootView;

    private RecyclerView recyclerView;
    private TrackAdapter adapter;

    private SmartRefreshLayout refreshLayout;
    private Album album;
    /**
     * Shared with the adapter by reference; each change made here is followed by
     * notifyDataSetChanged.
     */
    private List<Track> tracks = new ArrayList<>();
    /**
     * The 1-based page of the latest request; moved back by one when a later page fails.
     */
    private int page = 1;
    private int perPage = 30;
    /** 当前排序方向，对应请求参数 order */
    private boolean ascending = false;

    private void setupViews() {
        recyclerView = rootView.findViewById(R.id.track_recy);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built on the same tracks instance, so loaded rows never need to be handed
        // over again.
        adapter = new TrackAdapter(getActivity(), refreshLayout, tracks);
        recyclerView.setAdapter(adapter);
        // Set before the first load; the album is null if the argument was absent.
        adapter.setAlbum(album);
        adapter.setListener(new TrackAdapter.OnTrackActionListener() {
            @Override
            public void onTrackPlay(int adapterPosition) {
                playFrom(adapterPosition);
            }

            @Override
            public void onBuyRequired() {
                ((XczTrackActivity) getActivity()).showPay();
            }

            @Override
            public void onVipRequired() {
                ((XczTrackActivity) getActivity()).showPay();
            }

            @Override
            public void onSortChanged(boolean desc) {
                // The adapter's descending flag is stored as ascending, so order is sent as 1 when
                // the adapter reports descending.
                ascending = desc;
                // The reload is started through the layout rather than by calling loadTracks
                // directly.
                refreshLayout.autoRefresh();
            }
        });
        // Starts the first load as soon as the views exist.
        refreshLayout.autoRefresh();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_xmly_track,container,false);
        // The cast assumes the host is XczTrackActivity; the same layout object is passed to the
        // adapter.
        refreshLayout = ((XczTrackActivity) getActivity()).smartRefreshLayout;
        if (getArguments() != null) {
            album = (Album) CloudUtils.parseAVObject(getArguments().getString("xtAlbum"));
        }

        setupViews();
        return rootView;
    }

    public void onRefresh() {
        // Reset before the request so the callback treats the result as a replacement.
        page = 1;
        loadTracks();
    }

    private void loadTracks() {
        // With no album, no request is sent and the running refresh is not finished here.
        if (album == null) {
            return;
        }
        Map<String,Object> params = new HashMap<>();
        params.put("page",page);
        params.put("perPage", perPage);
        params.put("albumId",album.getObjectId());
        params.put("order", ascending ? 1 : 0);
        CloudUtils.callRpc("getXTTracksByAlbum", params, new FunctionCallback<List<Track>>() {
            @Override
            public void done(List<Track> object, LCException e) {
                if (e != null) {
                    // A failed first page only ends the refresh as failed. A failed later page
                    // moves page back, so the next loadMore asks for the same page again: a
                    // failure on page 3 leaves page at 2, and loadMore requests 3 once more.
                    if (page == 1) {
                        refreshLayout.finishRefresh(false);
                    } else {
                        --page;
                        refreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                if (object != null && object.size() > 0) {
                    // Page 1 clears and replaces the list; later pages append to it.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                        tracks.clear();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                    tracks.addAll(object);
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty first page ends the refresh and leaves the list as it was; an empty
                    // later page marks the end of data, and page keeps its advanced value.
                    if (page == 1) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }

            }
        });
    }

    public void loadMore() {
        // Incremented before the request, so the callback's page checks see the page being
        // fetched.
        ++page;
        loadTracks();
    }

    /**
     * 将专辑的曲目列表加载到全局 PlayerManager 并启动播放，
     * 曲目缺少的封面和标题由专辑补上。
     *
     * @param startIndex 用户点击的曲目在 tracks 列表中的索引
     */
    private void playFrom(int startIndex) {
        // The queue holds only the tracks loaded so far, in list order, one entry per track, so
        // startIndex points at the same track in both.
        List<AudioModel> queue = new ArrayList<>();

        for (int i = 0; i < tracks.size(); i++) {
            AudioModel audioModel = AudioModel.fromXtPost(tracks.get(i));
            // Empty cover and album title fields fall back to the album's own values.
            if (TextUtils.isEmpty(audioModel.getCover())) {
                audioModel.setCover(album.getCover());
            }
            if (TextUtils.isEmpty(audioModel.getAlbumTitle())) {
                audioModel.setAlbumTitle(album.getTitle());
            }
            queue.add(audioModel);
        }
        AudioPlayer.getInstance().playList(startIndex,  queue);
        // The floating player is shown only when the host extends XCZBaseFragmentActivity.
        if (getActivity() instanceof XCZBaseFragmentActivity) {
            ((XCZBaseFragmentActivity) getActivity()).showFloatPlay();
        }
    }

    /** 标记专辑已购买并刷新页面 */
    public void markBought() {
        // Writes isBought into the same Album the adapter holds, then starts a refresh so the rows
        // are bound again with it.
        album.put("isBought", true);
        refreshLayout.autoRefresh();
    }
}
