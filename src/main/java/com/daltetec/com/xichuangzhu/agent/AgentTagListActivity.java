/*
 * Tag picker limited to given categories: the caller's "ids" extra supplies category ids, the
 * "getAllAgentTags" cloud function supplies every tag, and only tags whose category id is in that
 * set are shown through AgentTagAdapter. Confirm gathers the tags whose isSelected is true and
 * returns their names under "tags" and their ids under "tagIds" with result code 1123. The tags
 * list is the object handed to the adapter, so it is refilled in place and the adapter notified.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.adapter.AgentTagAdapter;
import com.daltetec.com.xichuangzhu.model.AgentTag;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class AgentTagListActivity extends XCZBaseFragmentActivity {
    private RecyclerView recyclerView;
    private AgentTagAdapter adapter;
    private List<AgentTag> tags=new ArrayList<>();
    private ArrayList<String> presetIds;
    private ArrayList<String> selectedTagIds=new ArrayList<>();
    private ArrayList<String> selectedTagNames=new ArrayList<>();

    private void loadTags() {
        CloudApi.callFunction("getAllAgentTags", null, new FunctionCallback<List<AgentTag>>() {
            @Override
            public void done(List<AgentTag> list, LCException e) {
                if (e == null) {
                    tags.clear();
                    // Keeps server order; for presetIds [a, b], a tag in category b is kept and
                    // one in category c dropped, and the break stops a tag being added twice when
                    // an id repeats in presetIds.
                    for (int i = 0; i < list.size(); i++) {
                        for (int j = 0; j < presetIds.size(); j++){
                            if (list.get(i).getCategoryId().equals(presetIds.get(j))) {
                                tags.add(list.get(i));
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_tag_list_activity);
        // Must be read before loadTags runs, since the filter in its callback compares against
        // this list.
        presetIds=getIntent().getStringArrayListExtra("ids");
        recyclerView = findViewById(R.id.recycclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AgentTagAdapter(this, tags);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < tags.size(); i++) {
                    if (tags.get(i).isSelected()) {
                        // Names and ids are appended pairwise, so index i matches across the two
                        // returned lists.
                        selectedTagIds.add(tags.get(i).getObjectId());
                        selectedTagNames.add(tags.get(i).getName());
                    }
                }
                Intent intent=new Intent();
                intent.putStringArrayListExtra("tags",selectedTagNames);
                intent.putStringArrayListExtra("tagIds",selectedTagIds);
                setResult(1123,intent);
                finish();
            }
        });
        loadTags();
    }
}
