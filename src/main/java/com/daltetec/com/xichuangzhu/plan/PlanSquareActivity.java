/*
 * Fills one list with three sections in a fixed order: popular collections, popular works, then
 * recently studied works. Each loader adds a header string and at most three entries to the shared
 * items list and notifies the adapter. It then starts the next loader from its callback, so the
 * sections arrive in sequence. An empty section is skipped but the chain still goes on, leaving
 * String headers, LCObject collections and Works mixed in one list.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.StudyPlanWork;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlanSquareActivity extends XCZBaseFragmentActivity {

    private RecyclerView recyclerView;
    private WorksCollectionAdapter adapter;
    /**
     * Shared with the adapter by reference; the loaders append to it in place.
     */
    private List<Object> items = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_square_layout);
        initViews();
        loadHotCollections();
    }

    private void loadHotCollections() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        CloudApi.callRpc("getHotCollectionsForStudyPlan", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> result, LCException e) {
                if (result != null && result.size() > 0) {
                    List<LCObject> items = result;
                    // Trims to three entries even if the server returns more than requested.
                    if (result.size() > 3) items = result.subList(0, 3);
                    PlanSquareActivity.this.items.add("大家都在学");
                    PlanSquareActivity.this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                // Runs whether or not this request succeeded, so the next section always loads.
                loadHotWorks();
            }
        });
    }

    private void loadLatestWorks() {
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        params.put("perPage", 3);
        CloudApi.callRpc("getLatestStudyPlanWork", params, new FunctionCallback<List<StudyPlanWork>>() {
            @Override
            public void done(List<StudyPlanWork> result, LCException e) {
                if (result != null && result.size() > 0) {
                    List<StudyPlanWork> items = result;
                    if (result.size() > 3) items = result.subList(0, 3);
                    PlanSquareActivity.this.items.add("这在学习");
                    // Only the work inside each StudyPlanWork is added, so these rows are Works as
                    // well.
                    for (StudyPlanWork w : items) PlanSquareActivity.this.items.add(w.getWorks());
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    private void loadHotWorks() {
        CloudApi.callRpc("getHotWorks", Works.hotWorksParams(1, 3), new FunctionCallback<List<Works>>() {
            @Override
            public void done(List<Works> result, LCException e) {
                // Hot works pass through Works.presentableHotWorks before the three-entry cap.
                List<Works> items = Works.presentableHotWorks(result);
                if (!items.isEmpty()) {
                    if (items.size() > 3) items = items.subList(0, 3);
                    PlanSquareActivity.this.items.add("热门诗词");
                    PlanSquareActivity.this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                }
                loadLatestWorks();
            }
        });
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycle_view);
        // Receives the items list itself, which is why the loaders can just notify after
        // appending.
        adapter = new WorksCollectionAdapter(this, items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
