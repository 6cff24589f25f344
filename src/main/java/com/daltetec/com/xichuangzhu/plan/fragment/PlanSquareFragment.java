/*
 * Builds the plan square as one mixed list of section-title strings followed by their items, which
 * a single adapter renders. Loading runs as a chain of cloud calls: hot collections first, then
 * hot works, so the sections appear in that order. Each callback stops if the activity is gone or
 * finishing, and the adapter is told about the new data at the end of the hot-works step.
 */
package com.daltetec.com.xichuangzhu.plan.fragment;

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
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.plan.WorksCollectionAdapter;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanSquareFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private WorksCollectionAdapter adapter;
    /**
     * Section-title strings come right before the items they head; the adapter is built on this
     * same list.
     */
    private List<Object> items = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_plan_square,container,false);
        initView();
        return rootView;
    }

    /**
     * Requests hot works for page 1 with a size of 5, keeps only the entries that
     * presentableHotWorks returns, and adds them under their title.
     */
    private void requestHotWorks() {
        CloudApi.callFunction("getHotWorks", Works.hotWorksParams(1, 5), new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> works, LCException e) {
                LogUtils.log("hot=="+works);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                List<Works> presentableWorks = Works.presentableHotWorks(works);
                if (presentableWorks.isEmpty()) {
                    // Still notifies the adapter, so the collections section added in the step
                    // before gets drawn.
                    adapter.notifyDataSetChanged();
                    return;
                }
                // If 7 works are presentable, only the first 5 are shown.
                List<Works> visibleWorks = presentableWorks.size() > 5
                        ? presentableWorks.subList(0, 5)
                        : presentableWorks;
                items.add(getString(R.string.planWorks));
                items.addAll(visibleWorks);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Clears items so a recreated view does not add its sections twice, and sets up the adapter
     * before loading because the callbacks use it.
     */
    private void initView() {
        items.clear();
        setupRecyclerView();
        loadHotCollections();
    }

    /**
     * Asks for up to 5 hot collections; on an error or an empty result the section is left out,
     * but the chain still goes on to the hot works.
     */
    private void loadHotCollections() {

        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 5);
        CloudApi.callFunction("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> collections, LCException e) {
                LogUtils.log("hot==plan=="+collections);
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The adapter is not notified here, because requestHotWorks notifies it after
                // adding its own section.
                boolean hasCollections = collections != null && collections.size() > 0;
                if (hasCollections) {
                    List<LCObject> visibleCollections = collections.size() > 5
                            ? collections.subList(0, 5)
                            : collections;
                    items.add(getString(R.string.hotPlan));
                    items.addAll(visibleCollections);
                }
                requestHotWorks();
            }
        });
    }

    /**
     * Asks for up to 3 recent study-plan works and adds them under a section title only when the
     * result is not empty.
     */
    private void loadLatestWorks() {

        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        CloudApi.callFunction("getLatestStudyPlanWork", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> works, LCException e) {
                // The activity check runs only for a non-empty result, and an empty or failed
                // result changes nothing.
                if (works != null && works.size() > 0) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    List<StudyPlanWork> visibleWorks = works.size() > 3
                            ? works.subList(0, 3)
                            : works;
                    items.add("这在学习");
                    items.addAll(visibleWorks);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void setupRecyclerView() {
        // Initialize RecyclerView and Adapter
        recyclerView=rootView.findViewById(R.id.rv_plan_square);
        // The adapter is built on the same items list that the load callbacks later fill.
        adapter=new WorksCollectionAdapter(getActivity(),items);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }


}
