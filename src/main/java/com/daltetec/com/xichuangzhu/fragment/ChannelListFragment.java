/*
 * Lists the channels a user has posted in. onCreateView takes the user from a hosting
 * MyHomePageActivity. initView then binds the list to a ChannelPostsAdapter over the shared items
 * list and starts loadChannels, whose callback refills that list in place and switches between the
 * list and the empty view.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.ChannelPostsAdapter;
import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

public class ChannelListFragment extends Fragment {
    private RecyclerView listView;
    private TextView emptyView;

    private ChannelPostsAdapter adapter;
    private LCUser user;
    /**
     * Passed by reference to the adapter, so loadChannels clears and refills it instead of
     * replacing it.
     */
    private List<Object> items = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(getActivity() instanceof MyHomePageActivity){
            user = ((MyHomePageActivity) getActivity()).user;
        }
        View rootView = inflater.inflate(R.layout.fragment_channel,container,false);

        initView(rootView);

        return rootView;
    }

    private void initView(View rootView){

        // Without a user the views are never looked up and no query runs, so the layout is shown
        // as inflated.
        if(user == null) return;
        emptyView = rootView.findViewById(R.id.empty_view);
        listView = rootView.findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ChannelPostsAdapter(getActivity(),items);
        listView.setAdapter(adapter);

        loadChannels();

    }

    /**
     * Asks LeanCloud for this user's UserChannelStatistic rows with a positive postsCount, highest
     * count first, and includes the channel pointer in each result.
     */
    private final void loadChannels() {
        LCQuery<LCObject> query = new LCQuery("UserChannelStatistic");
        query.whereEqualTo("user", user);
        query.whereGreaterThan("postsCount", 0);
        query.addDescendingOrder("postsCount");
        query.include("channel");
        CloudApi.find(query, new FindCallback<LCObject>() {
            @Override
            public void done(List<LCObject> users, LCException e) {
                // The exception argument is not inspected. Only a non-empty result fills the list;
                // any other outcome hides the list and shows the empty view, leaving earlier items
                // in place.
                if (items != null && users != null && users.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    items.clear();
                    items.addAll(users);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
