/*
 * Loads an album's tracks page by page from the getXTTracksByAlbum cloud function into a list
 * shared with XczTrackAdapter. The refresh layout belongs to the host XczTrackActivity. onRefresh
 * restarts at page 1 and onLoad fetches the next page, and each ends that layout's refresh or
 * load-more state. Through its listener, the adapter reports order changes, which store isAsc and
 * trigger a refresh, and pay prompts, which open the host's pay view.
 */
package com.daltetec.com.xichuangzhu.mlaya.xcz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.mlaya.XTAlbum;
import com.daltetec.com.xichuangzhu.mlaya.XTTrack;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XczTrackFragment extends Fragment {

  private View view;
  private RecyclerView recyclerView;
  /**
   * The adapter holds this instance, so it is only cleared or appended to and never replaced.
   */
  private List<XTTrack> trackListTracks = new ArrayList<>();
  private XczTrackAdapter adapter;
  /**
   * onLoad raises the page number before each request, and a failed request lowers it again.
   */
  private int page = 1;
  private int perPage = 30;
  private XTAlbum xtAlbum;
  private int type;
  private boolean isAsc = false;  //是否正序
  //刷新控件
  private SmartRefreshLayout swipeRefreshLayout;

  private void doPlay(int position) {
    PlaybackLauncher.playAlbum(getActivity(), xtAlbum, trackListTracks, position, isAsc);
  }

  private void getTracks() {
    if (xtAlbum == null) {
      return;
    }
    Map<String, Object> map = new HashMap<>();
    map.put("page", page);
    map.put("perPage", perPage);
    map.put("albumId", xtAlbum.getObjectId());
    map.put("order", isAsc ? 1 : 0);
    map.put("supportAI", true);
    CloudApi.callFunction("getXTTracksByAlbum", map, new FunctionCallback<List<XTTrack>>() {
      @Override
      public void done(List<XTTrack> result, LCException e) {
        // A failed later page is undone, so the next load-more asks for that same page again; for
        // example, a failed page 3 leaves page at 2.
        if (e != null) {
          if (page == 1) {
            swipeRefreshLayout.finishRefresh(false);
          } else {
            page--;
            swipeRefreshLayout.finishLoadMore(false);
          }
          return;
        }
        // A null or empty result from a successful call is handled like an empty page. On page 1
        // the list is still cleared, so a refresh or an order switch leaves no stale tracks.
        if (result == null || result.isEmpty()) {
          if (page == 1) {
            swipeRefreshLayout.finishRefresh();
            trackListTracks.clear();
            adapter.notifyDataSetChanged();
          } else {
            swipeRefreshLayout.finishLoadMoreWithNoMoreData();//没有数据
          }
        } else {
          // Page 1 replaces the list and later pages append; with 30 per page, page 2 adds tracks
          // 31 to 60.
          if (page == 1) {
            swipeRefreshLayout.finishRefresh();
            trackListTracks.clear();
          } else {
            swipeRefreshLayout.finishLoadMore();
          }
          trackListTracks.addAll(result);
          adapter.notifyDataSetChanged();
        }
      }
    });
  }

  private void initView() {
    recyclerView = view.findViewById(R.id.album_tracks_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    // onCreateView must first take the refresh layout, which the adapter checks on order taps, and
    // parse xtAlbum, which is passed to the adapter next.
    adapter = new XczTrackAdapter(getActivity(), swipeRefreshLayout, trackListTracks);
    recyclerView.setAdapter(adapter);
    adapter.setAlbum(xtAlbum);
    adapter.setXmlyPayListener(new XczTrackAdapter.XMLYPayListener() {

      @Override
      public void simpalePlay(int position) {
        doPlay(position);
      }

      @Override
      public void xmlyVip() {
        ((XczTrackActivity) getActivity()).showPay();
      }

      @Override
      public void xmlyPay() {
        ((XczTrackActivity) getActivity()).showPay();
      }

      @Override
      public void xmlyOrder(boolean isAsc) {
        // Stores the order for the next request; the refresh then reloads page 1 in that order.
        XczTrackFragment.this.isAsc = isAsc;
        swipeRefreshLayout.autoRefresh();  //自动刷新
      }
    });
    swipeRefreshLayout.autoRefresh();  //自动刷新
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.xcz_track_fragment, container, false);
    // The host must be XczTrackActivity, or this cast throws.
    swipeRefreshLayout = ((XczTrackActivity) getActivity()).smartRefreshLayout;
    if (getArguments() != null) {
      xtAlbum = (XTAlbum) CloudApi.parseObject(getArguments().getString("xtAlbum"));
      type = getArguments().getInt("type");
    }
    initView();
    return view;
  }

  public void onLoad() {
    page++;
    getTracks();
  }


  public void onRefresh() {
    page = 1;
    getTracks();
  }

  /**
   * 播放第一条
   */
  public void playFirst() {
    // Goes through the adapter so the login and pay checks apply.
    if (adapter == null || trackListTracks == null || trackListTracks.isEmpty()) {
      return;
    }
    adapter.playAt(0);
  }

  /**
   * 支付后刷新
   */
  public void updataAfterPay() {
    // Updates the album instance the adapter also holds, then refreshes so the rows rebind.
    xtAlbum.put("isBought", true);
    swipeRefreshLayout.autoRefresh();  //自动刷新

  }
}
