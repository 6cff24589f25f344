/*
 * Shows the album's tracks in a RecyclerView, using the hosting XmlyTrackActivity's
 * SmartRefreshLayout instead of one of its own. The album comes from the argument string and is
 * shared with the adapter's header. Sort changes, payment updates and the first display all call
 * autoRefresh. The activity's listener sends that back to onRefresh, which resets paging;
 * load-more goes to onLoad.
 */
package com.daltetec.com.xichuangzhu.mlaya;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

@SuppressWarnings("all")
public class XmlyTrackFragment extends Fragment {

    private View view;
    private RecyclerView recyclerView;
    private XmlyTrackAdapter adapter;
    private XTAlbum xtAlbum;

    /**
     * One-based page number: onRefresh resets it to 1 and each onLoad adds one, so two load-mores
     * after a refresh leave it at 3.
     */
    private int page = 1;
    private int perPage = 30;

    /**
     * Mirrors the adapter's sort toggle.
     */
    private boolean isAsc = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.work_nested_list, container, false);
        // Needs the host to be XmlyTrackActivity with its refresh layout already found. This runs
        // before initView because the adapter takes the layout in its constructor.
        swipeRefreshLayout = ((XmlyTrackActivity) getActivity()).smartRefreshLayout;

        if (getArguments() != null) {
            String s = getArguments().getString("xtAlbum");
            xtAlbum = (XTAlbum) CloudApi.parseObject(s);
        }

        initView();
        return view;
    }

    private SmartRefreshLayout swipeRefreshLayout;

    private void initView() {

        recyclerView = view.findViewById(R.id.vw_nested_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new XmlyTrackAdapter(getActivity(), swipeRefreshLayout);
        recyclerView.setAdapter(adapter);
        // The adapter holds this same album reference, so updataAfterPay's flag shows in the
        // header on its next bind.
        adapter.setAlbum(xtAlbum);
        adapter.setXmlyPayListener(new XmlyTrackAdapter.XMLYPayListener() {
            @Override
            public void xmlyPay() {
            }

            @Override
            public void xmlyOrder(boolean asc) {
                isAsc = asc;

                // The refresh comes back through onRefresh, so a new order always reloads from
                // page 1.
                swipeRefreshLayout.autoRefresh();
            }

            @Override
            public void simpalePlay(int sortNum) {

            }
        });
        // Starts the first load as soon as the view exists.
        swipeRefreshLayout.autoRefresh();
    }

    private void getTracks() {
    }

    public void updataAfterPay() {
        // Sets the flag on this fragment's own album reference, which the adapter header shares.
        xtAlbum.put("isBought", true);
        swipeRefreshLayout.autoRefresh();
    }

    public void onLoad() {
        page++;
        getTracks();
    }


    public void onRefresh() {
        page = 1;
        getTracks();
    }


}
