/*
 * Lists agents in a RecyclerView in one of three modes, taken from the "mode" argument. Mode 0
 * holds agents the user created, which can be deleted by long press. Mode 1 holds liked agents;
 * both of these come from cloud functions. Mode 2 rebuilds agents from a JSON array string kept in
 * shared preferences. Each loader refills the one agents list the adapter was built on and then
 * notifies it. A click opens AgentActivity for a logged-in user, or LoginActivity otherwise.
 */
package com.daltetec.com.xichuangzhu.fragment;

import view.listener.OnItemClickListener;
import view.listener.OnItemSelectListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.adapter.AgentListAdapter;
import com.daltetec.com.xichuangzhu.agent.AgentActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Agent;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.widget.ScreenRatioDialog;
import com.drarovex.sdk.utils.SPUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentListFragment extends Fragment {

    RecyclerView recyclerView;
    private AgentListAdapter adapter;
    /**
     * The adapter holds this same list instance, so loaders change it in place rather than
     * replacing it.
     */
    private List<Agent> agents = new ArrayList<>();
    /**
     * Set by the int constructor and saved in the arguments, so a fragment the framework recreates
     * through the no-argument constructor reads it back in onCreateView.
     */
    int mode;

    public AgentListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            mode = getArguments().getInt("mode");
        }
        View view = inflater.inflate(2131559136, container, false);
        recyclerView = view.findViewById(2131364991);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A fresh adapter is made on every view creation and wraps the current list.
        adapter = new AgentListAdapter(getActivity(), agents);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object obj, int pos) {
                if(CommonUtils2.isLoggedIn()) {
                    Agent agent = (Agent) obj;
                    Intent intent = new Intent(getActivity(), AgentActivity.class);
                    ArrayList<Agent> list = new ArrayList<>();
                    list.add(agent);
                    // The clicked agent is handed over through the application's static field, as
                    // a one-element list that replaces the field's previous value.
                    XichuangzhuApplication.agents = list;
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });
        if(mode == 0) { // 自己创建的Agents 可以删除
            adapter.setOnItemLongClickListener(new AgentDeleteListener());
        }
        // Data loads on every view creation; a mode other than 0, 1 or 2 loads nothing.
        loadAgents();
        return view;
    }

    public AgentListFragment(int mode) {
        this.mode = mode;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }


    private void loadAgents() {
        if(mode == 0) {
            loadCreatedAgents();
        } else if(mode == 1) {
            loadLikedAgents();
        } else if(mode == 2) {
            // Clearing first keeps repeated loads from duplicating entries.
            agents.clear();
            String agentsStr = SPUtils.getString(getActivity(), "agents", "");
            if(!TextUtils.isEmpty(agentsStr)) {
                try {
                    JSONArray arr =  new JSONArray(agentsStr);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        // Entries without an objectId are skipped. Each other field is copied only
                        // when it is non-empty.
                        if(obj != null && !TextUtils.isEmpty(obj.optString("objectId"))) {
                            try {
                                // The agent is built as a reference from its id alone. An
                                // LCException drops only that entry, and the loop goes on.
                                Agent agent = (Agent) Agent.createWithoutData(Agent.class, obj.optString("objectId"));
                                if (!TextUtils.isEmpty(obj.optString("name"))) {
                                    agent.put("name", obj.optString("name"));
                                }
                                if (!TextUtils.isEmpty(obj.optString("intro"))) {
                                    agent.put("intro", obj.optString("intro"));
                                }
                                if (!TextUtils.isEmpty(obj.optString("updatedAt"))) {
                                    // updatedAt is written into the server data map instead of
                                    // through put.
                                    agent.getServerData().put("updatedAt", obj.optString("updatedAt"));
                                    agent.getUpdatedAt();
                                    System.out.println("");
                                }
                                if (!TextUtils.isEmpty(obj.optString("url"))) {
                                    // The stored url is wrapped in an LCFile named "avatar" under
                                    // the avatarFile key.
                                    agent.put("avatarFile", new LCFile("avatar", obj.optString("url")));
                                }
                                agents.add(agent);
                            } catch (LCException lce) {
                                lce.printStackTrace();
                            }
                        }
                    }
                    // The adapter is notified once, after every entry is processed. A malformed
                    // string throws in the JSONArray constructor, before any entry is added.
                    adapter.notifyDataSetChanged();
                } catch (JSONException jsone) {
                    jsone.printStackTrace();
                }
            }
            System.out.println(" ");
        }
    }

    /**
     * The cloud result replaces the list. When agentList is null, the list is left empty and the
     * error is not used.
     */
    private void loadCreatedAgents() {
        CloudApi.callFunction("getAllMyCreatedAgents", null, new FunctionCallback<List<Agent>>() {
            @Override
            public void done(List<Agent> agentList, LCException e) {
                agents.clear();
                if(agentList != null) {
                    agents.addAll(agentList);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void loadLikedAgents() {
        CloudApi.callFunction("getAllMyLikedAgents", null, new FunctionCallback<List<Agent>>() {
            @Override
            public void done(List<Agent> agentList, LCException e) {
                agents.clear();
                if(agentList != null) {
                    agents.addAll(agentList);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Long-press handler, attached only in mode 0, that asks for confirmation before deleting.
     */
    private class AgentDeleteListener implements OnItemSelectListener {

        @Override
        public void onItemSelected(View view, Object obj, int position) {
            final ScreenRatioDialog dialog = new ScreenRatioDialog(getActivity());
            final Agent agent = (Agent) obj;
            View content = LayoutInflater.from(getActivity()).inflate(2131559103, null,false);
            TextView title = content.findViewById(2131365933);
            title.setText("是否删除？");
            content.findViewById(2131365924).setOnClickListener(new CancelDeleteClickListener(dialog));
            // The row position is captured when the dialog opens; the success callback removes
            // that index.
            content.findViewById(2131365966).setOnClickListener(new ConfirmDeleteClickListener(agent, position, dialog));
            dialog.setContentView(content);
            dialog.show();
        }

        private class CancelDeleteClickListener implements View.OnClickListener {
            final ScreenRatioDialog dialog;
            CancelDeleteClickListener(final ScreenRatioDialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }

        private class ConfirmDeleteClickListener implements View.OnClickListener {
            final Agent agent;
            final int position;
            final ScreenRatioDialog dialog;

            ConfirmDeleteClickListener(final Agent agent, final int position, final ScreenRatioDialog dialog) {
                this.agent = agent;
                this.position = position;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // The confirm dialog closes right after the call is sent, without waiting; the
                // loading dialog stays until the callback runs.
                final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.show();
                Map<String, Object> data = new HashMap<>();
                // The server identifies the agent by its botId.
                data.put("botId", agent.getBotId());
                CloudApi.callFunction("deleteAgent", data, new DeleteAgentCallback(loadingDialog));
                dialog.dismiss();
            }

            private class DeleteAgentCallback extends FunctionCallback<Object> {

                final LoadingDialog loadingDialog;

                DeleteAgentCallback(final LoadingDialog loadingDialog) {
                    this.loadingDialog = loadingDialog;
                }

                @Override
                public void done(Object o, LCException e) {
                    // When the activity is gone or finishing, the callback returns before touching
                    // the dialog or the list.
                    if(getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    loadingDialog.dismiss();
                    if(e == null) {
                        // Removes by the position captured when the dialog opened, which relies on
                        // the list being unchanged since then. On error the list is left as it
                        // was. The rows after it are rebound, so their captured positions follow.
                        agents.remove(position);
                        adapter.notifyItemRemoved(position);
                        adapter.notifyItemRangeChanged(position, agents.size() - position);
                    }
                }
            }
        }
    }
}
