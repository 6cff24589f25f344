/*
 * Lists the posts liked by the user of the hosting MyHomePageActivity, using a WorkListLoader that
 * supplies the view and drives the activity's refresh layout. onCreateView takes the user from the
 * activity, then starts the "getUserLikedPosts" query with parameters from buildQueryParams.
 * pauseList stops scrolling and resumeList reloads, each only once the list exists.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.me.MyHomePageActivity;
import com.daltetec.com.xichuangzhu.utils.WorkListLoader;

import java.util.HashMap;
import java.util.Map;

public class LikePostFragment extends PostBaseFragment {

    private WorkListLoader postList;
    private View contentView;
    private LCUser currentUser;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getActivity() instanceof MyHomePageActivity) {
            currentUser = ((MyHomePageActivity) getActivity()).user;
        }
        
        // The cast requires the host to be MyHomePageActivity, whose refresh layout the loader
        // drives.
        postList = new WorkListLoader(getActivity(), true, true, true, ((MyHomePageActivity) getActivity()).refreshLayout);
        contentView = postList.getRootView();
        // buildQueryParams reads currentUser, so it must run after the user is taken from the
        // activity.
        postList.setQuery(1, "getUserLikedPosts", buildQueryParams(), false);
        return contentView;
    }

    @Override
    public Map<String, Object> buildQueryParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", currentUser.getObjectId());
        return params;
    }

    public void pauseList() {
        if (postList != null && postList.getRecyclerView() != null) {
            postList.getRecyclerView().stopScroll();
        }
    }

    public void resumeList() {
        if (postList != null && postList.getRecyclerView() != null) {
            postList.reload();
        }
    }
}
