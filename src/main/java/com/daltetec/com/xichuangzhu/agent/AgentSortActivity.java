/*
 * Category picker: it fetches agent categories through the "getAgentCategories" cloud function,
 * lists them through AgentCategoryAdapter, and on confirm returns the chosen ones to the caller.
 * The categories list is the same object given to the adapter, so loading fills it in place and
 * then notifies the adapter. Confirm walks the list, gathers ids and names of every entry whose
 * isSelected is true, and finishes with both lists in the result.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.AgentCategoryAdapter;
import com.daltetec.com.xichuangzhu.model.AgentCategory;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class AgentSortActivity extends XCZBaseFragmentActivity {
    List<AgentCategory> categories = new ArrayList<>();
    TextView confirmButton;
    RecyclerView recyclerView;
    private AgentCategoryAdapter adapter;
    ArrayList<String> selectedIds = new ArrayList<>();
    ArrayList<String> selectedNames = new ArrayList<>();

    private void loadCategories() {
        CloudApi.callFunction("getAgentCategories", null, new FunctionCallback<List<AgentCategory>>() {
            @Override
            public void done(List<AgentCategory> list, LCException e) {
                // On failure nothing changes, so the screen keeps whatever it showed before, which
                // is empty on first load.
                if (e == null) {
                    categories.clear();
                    categories.addAll(list);
                    adapter.notifyDataSetChanged();
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_sort_activity);
        confirmButton = findViewById(R.id.tv_ok);
        recyclerView = findViewById(R.id.recycclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AgentCategoryAdapter(this, categories);
        recyclerView.setAdapter(adapter);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < categories.size(); i++) {
                    if (categories.get(i).isSelected()) {
                        // Ids and names are appended together, so position i in "ids" and in
                        // "names" describe the same category, in list order.
                        selectedIds.add(categories.get(i).getObjectId());
                        selectedNames.add(categories.get(i).getName());
                    }
                }
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ids", selectedIds);
                bundle.putStringArrayList("names", selectedNames);
                intent.putExtras(bundle);
                // Result code 1111 is used instead of RESULT_OK, so a caller has to compare
                // resultCode against 1111.
                setResult(1111, intent);
                finish();
            }
        });
        loadCategories();
    }
}
