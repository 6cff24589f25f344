/*
 * Shows an album's tracks through TrackAdapter, with the album parsed from the "xtAlbum" argument
 * and the pull-to-refresh layout borrowed from the hosting XmlyTrackActivity. Sort changes and
 * purchases both call autoRefresh on that shared layout. onRefresh restarts at page 1, and
 * loadNextPage advances the page counter before loading.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cloud.CloudUtils;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class TrackFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    private Album album;
    /**
     * One-based page index, paired with pageSize of 30 rows per page.
     */
    private int page = 1;
    private int pageSize = 30;
    private boolean ascending= false;

    private void setupRecycler() {
        recyclerView = rootView.findViewById(R.id.track_recy);
        recyclerView.setLayoutManager(new LinearLayoutManager( getActivity()));
        adapter = new TrackAdapter(getActivity(), refreshLayout);
        recyclerView.setAdapter(adapter);
        adapter.setAlbum(album);
        adapter.setListener(new TrackAdapter.TrackActionListener() {
            @Override
            public void onTrackSelected(int position) {

            }

            @Override
            public void onHeaderAction() {

            }

            @Override
            public void onSortChanged(boolean asc) {
                ascending = asc;
                // Starts a refresh on the shared layout so the list reloads with the new
                // direction.
                refreshLayout.autoRefresh();
            }
        });
        // Triggers the first load once the adapter and its listener are in place.
        refreshLayout.autoRefresh();
    }

    private void loadTracks(){

    }

    public void loadNextPage(){
        // Increments before loading, so the first call after a refresh asks for page 2.
        page ++;
        loadTracks();
    }

    // Inflate the layout for this fragment
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_xmly_track, container, false);
        // The fragment must be hosted by XmlyTrackActivity, since any other host fails this cast.
        // The layout must be fetched before setupRecycler, which hands it to the adapter and
        // refreshes it.
        refreshLayout = ((XmlyTrackActivity) getActivity()).smartRefreshLayout;
        if(getArguments()!=null)
            album = (Album) CloudUtils.parseAVObject(getArguments().getString("xtAlbum"));
        setupRecycler();
        return rootView;
    }

    public void onRefresh(){
        page = 1;
        loadTracks();
    }

    public void onPurchased(){
        // Requires an album. The adapter holds the same Album object, so the header sees this
        // change on its next bind.
        album.put("isBought", true);
        refreshLayout.autoRefresh();
    }
}
