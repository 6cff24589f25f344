/*
 * Shows a paged, pull-to-refresh list of albums whose source depends on the "type" argument. Type
 * 0 calls the public recommendation cloud function, and type 2 calls the by-tag function with the
 * "tagId" argument. Every other type calls the bought-albums function, which the view only loads
 * for a signed-in user. Refresh resets the shared page counter to 1 and load-more advances it
 * before the request, so each callback reads page to decide whether to replace or append to the
 * list the adapter shows. A failed load-more steps page back so the next attempt asks for the same
 * page.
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

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XmlyAlbumFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {

    private int type;
    private String tagId;
    private TextView empty;
    private View view;
    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list instance, so callbacks change it in place and then
     * notify the adapter; assigning a new list here would leave the adapter showing the old one.
     */
    private List<XTAlbum> albums=new ArrayList<XTAlbum>();
    private XmlyAlbumAdapter adapter;
    /**
     * The page number starts at 1 and is shared by all three loaders. onRefresh and onLoadMore set
     * it before each request, and loaders roll it back when a load-more fails.
     */
    private int page=1;
    private int perPage=15;
    private SmartRefreshLayout smartRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.xmly_album_layout,container,false);
        Bundle bundle=getArguments();
        if(bundle!=null){
            type=bundle.getInt("type");
            tagId=bundle.getString("tagId");
        }
        initView();
        return view;
    }

    private void initView() {
        empty=view.findViewById(R.id.empty);
        smartRefreshLayout=view.findViewById(R.id.smart);
        smartRefreshLayout.setOnLoadMoreListener(this);
        smartRefreshLayout.setOnRefreshListener(this);
        recyclerView=view.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter=new XmlyAlbumAdapter(getActivity(),albums);
        recyclerView.setAdapter(adapter);
        // For type 1 with no signed-in user nothing is loaded and the empty view is shown instead.
        // Its click handler below opens login, or reloads once a user is signed in.
        if(type==1){
            if(LCUser.getCurrentUser()==null){
                smartRefreshLayout.setVisibility(View.GONE);
                empty.setVisibility(View.VISIBLE);
            }else {
                smartRefreshLayout.autoRefresh();
            }
        }else {
            smartRefreshLayout.autoRefresh();
        }
        empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(LCUser.getCurrentUser()==null){
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }else {
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    smartRefreshLayout.autoRefresh();
                }
            }
        });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Page is incremented before the request, for example from 1 to 2 after the first page.
        // The loader undoes this if the request fails.
        page++;
        if(type==2){
            getMoreAlbums();
        }else if(type==0){
            getRecommAlbums();
        }else {
            getMyAlbums();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page=1;
        if(type==2){
            getMoreAlbums();
        }else if(type==0){
            getRecommAlbums();
        }else {
            getMyAlbums();
        }
    }

    private void getMoreAlbums() {
        Map<String ,Object> map=new HashMap<>();
        map.put("page",page);
        map.put("perPage",perPage);
        map.put("tagId",tagId);
        map.put("supportAI",true);
        CloudApi.callFunction("getXTAlbumsByTag", map, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> list, LCException e) {
                // On error, page 1 marks the refresh as failed and keeps the current items. A
                // later page rolls page back and marks the load-more as failed.
                if(e!=null){
                    if(page==1){
                        smartRefreshLayout.finishRefresh(false);
                    }else {
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }
                    return;
                }
                // A non-empty first page replaces the list and a non-empty later page appends to
                // it.
                if(list!=null&&list.size()>0){
                    if(page==1){
                        smartRefreshLayout.finishRefresh();
                        albums.clear();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    albums.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    // An empty first page clears the list so items from a previous load disappear.
                    // An empty later page marks the end of the data, so load-more stops.
                    if(page==1){
                        smartRefreshLayout.finishRefresh();
                        albums.clear();
                        adapter.notifyDataSetChanged();
                    }else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void getMyAlbums() {
        Map<String ,Object> map=new HashMap<>();
        map.put("page",page);
        map.put("perPage",perPage);
        CloudApi.callFunction("getBoughtXTAlbums", map, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> list, LCException e) {
                // Only load-more errors return here. A page-1 error falls through to the checks
                // below, where e is consulted again.
                if(e!=null&&page>1){
                    page--;
                    smartRefreshLayout.finishLoadMore(false);
                    return;
                }
                if(list!=null&&list.size()>0){
                    // A non-empty result shows the list again in case an earlier empty result hid
                    // it behind the empty view.
                    smartRefreshLayout.setVisibility(View.VISIBLE);
                    empty.setVisibility(View.GONE);
                    if(page==1){
                        smartRefreshLayout.finishRefresh();
                        albums.clear();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    albums.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    if(page==1){
                        // On page 1 an empty result swaps in the empty view only when there was no
                        // error. With an error the refresh is marked failed and the views stay as
                        // they are.
                        smartRefreshLayout.finishRefresh(false);
                        if(e==null){
                            smartRefreshLayout.setVisibility(View.GONE);
                            empty.setVisibility(View.VISIBLE);
                        }
                    }else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }

    private void getRecommAlbums() {
        Map<String ,Object> map=new HashMap<>();
        map.put("page",page);
        map.put("perPage",perPage);
        CloudApi.callFunction("getPublicRecommendXTAlbums", map, new FunctionCallback<List<XTAlbum>>() {
            @Override
            public void done(List<XTAlbum> list, LCException e) {
                // Unlike the other loaders, the list is checked before the error. A failed or
                // empty first page just ends the refresh and keeps the current items, a failed
                // later page rolls page back, and an empty later page marks the end of the data.
                if(list!=null&&list.size()>0){
                    if(page==1){
                        smartRefreshLayout.finishRefresh();
                        albums.clear();
                    }else {
                        smartRefreshLayout.finishLoadMore();
                    }
                    albums.addAll(list);
                    adapter.notifyDataSetChanged();
                }else {
                    if(page==1){
                        smartRefreshLayout.finishRefresh();
                    }else if(e!=null){
                        page--;
                        smartRefreshLayout.finishLoadMore(false);
                    }else {
                        smartRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
            }
        });
    }
}
