/*
 * Bare host screen that inflates agent_main_activity and adds a FragmentAgentMain into its
 * drag_layout container, leaving all agent content and behaviour to that fragment; no intent
 * extras or arguments are passed on.
 */
package com.daltetec.com.xichuangzhu.agent;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.fragment.FragmentAgentMain;

public class AgentMainActivity extends XCZBaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agent_main_activity);
        Fragment agentListFragment = new FragmentAgentMain();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.drag_layout, agentListFragment);
        transaction.commit();
    }
}
