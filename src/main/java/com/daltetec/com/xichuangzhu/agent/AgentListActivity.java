/*
 * Shows a category title and hosts a FragmentAgentList in the container view, forwarding the
 * "categoryId" and "tagId" intent extras to it as fragment arguments; either extra may be absent
 * and is then passed on as null.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentAgentList;

public class AgentListActivity extends XCZBaseFragmentActivity {
    LinearLayout container;
    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_list_activity);
        container = findViewById(R.id.container);
        titleView = findViewById(R.id.title_view);

        String categoryName = getIntent().getStringExtra("title");
        // String concatenation turns a missing "title" extra into the text "null" instead of
        // throwing.
        titleView.setText("" + categoryName);
        String categoryId = getIntent().getStringExtra("categoryId");
        String tagId = getIntent().getStringExtra("tagId");
        Fragment agentListFragment = new FragmentAgentList();
        Bundle args = new Bundle();
        args.putString("categoryId", categoryId);
        args.putString("tagId", tagId);
        // Arguments are attached before the transaction commits, so they are in place when the
        // fragment is created.
        agentListFragment.setArguments(args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, agentListFragment);
        transaction.commit();
    }
}
