/*
 * Builds the agent home screen as one list: the ads, then the banners, then one row per
 * recommended group. A single cloud call returns a map holding all three. Its callback stores them
 * in fields and rebuilds the shared items list that AgentHomeAdapter reads. On tablets the
 * adapter's column count follows orientation, 4 in portrait and 6 in landscape; on phones it stays
 * at the adapter's own setting.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.AgentHomeAdapter;
import com.daltetec.com.xichuangzhu.model.AgentAd;
import com.daltetec.com.xichuangzhu.model.AgentGroup;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Agent 首页
 */
public class FragmentAgentMain extends Fragment {

    private SmartRefreshLayout refreshLayout;
    private ListView listView;

    private AgentHomeAdapter adapter;

    /**
     * These lists start empty and are replaced by the lists the server returns. A key missing from
     * a reply keeps the previous list.
     */
    private List<AgentAd> ads = new ArrayList<>();
    private List<AgentAd> banners = new ArrayList<>();
    private List<AgentGroup> recommends = new ArrayList<>();

    // 列表数据: 广告、轮播, 之后是推荐分组
    private List<Object> items = new ArrayList<>();

    /**
     * 加载首页广告、轮播和推荐
     */
    private void loadHomeRecommend() {

        // No parameters are sent. The error argument is not read, so any result that is not a
        // HashMap, including a failed call, leaves the list unchanged.
        CloudApi.callFunction("getAgentAdsForHomeRecommend", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, LCException e) {
                System.out.println("============");

                if (object instanceof java.util.HashMap) {
                    java.util.HashMap<String, Object> resultMap = (java.util.HashMap<String, Object>) object;

                    Object adsObject = resultMap.get("ads");
                    if (adsObject instanceof java.util.ArrayList) {
                        java.util.ArrayList<AgentAd> adsList = (java.util.ArrayList<AgentAd>) adsObject;
                        ads = adsList;
                    }
                    Object bannersObject = resultMap.get("banners");
                    if (bannersObject instanceof java.util.ArrayList) {
                        java.util.ArrayList<AgentAd> bannerList = (java.util.ArrayList<AgentAd>) bannersObject;
                        banners = bannerList;
                    }

                    Object recommendsObject = resultMap.get("recommends");
                    if (recommendsObject instanceof java.util.ArrayList) {
                        java.util.ArrayList<AgentGroup> agentGroupList = (java.util.ArrayList<AgentGroup>) recommendsObject;
                        recommends = agentGroupList;
                    }

                    // The insertion order matches the layout noted on items. items is cleared first,
                    // so every call replaces what is already there.
                    items.clear();
                    // ads and banners each go in as a single entry holding a whole list, while
                    // recommends are added one per group: with 3 groups, items holds 5 entries.
                    items.add(ads);
                    items.add(banners);
                    items.addAll(recommends);

                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same tablet rule as in onCreateView: 4 columns in portrait, 6 in landscape.
        if (ScreenUtils2.isTablet(getActivity())) {
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                adapter.setColumnCount(4);
            } else {
                adapter.setColumnCount(6);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_main, container, false);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        listView = view.findViewById(R.id.agentListView);

        // 加载首页数据
        loadHomeRecommend();

        // The adapter reads items directly, so when the callback clears and refills items,
        // notifyDataSetChanged shows the new content.
        adapter = new AgentHomeAdapter(getActivity(), items);

        // Orientation here comes from the activity's current configuration.
        if (ScreenUtils2.isTablet(getActivity())) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                adapter.setColumnCount(4);
            } else {
                adapter.setColumnCount(6);
            }
        }
        listView.setAdapter(adapter);

        return view;
    }
}
