/*
 * Shows a post feed through a LikePostFeedView built with the parent fragment's activity. The feed
 * loads page 1 from the cloud function "getUserFeeds2" with empty query parameters. On destroy,
 * the string form of each LikePost in the feed is saved under the key "attention", and any
 * exception is swallowed.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.poetry.model.LikePost;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionPostFragment extends PostBaseFragment {
    private LikePostFeedView feedManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment is nested inside a parent fragment.
        feedManager = new LikePostFeedView(getParentFragment().getActivity(), true, true, true,  "", null, true, "",true, "");
        return feedManager.getRootView();
    }

    @Override
    public Map<String, Object> buildQueryParams() {
        return new HashMap<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if(feedManager != null){
                List<Object> list = feedManager.getItemsList();
                // Only LikePost items are saved. An empty feed writes nothing, so the previously
                // saved value stays.
                if(list != null && list.size() > 0){
                    List<String> objs = new ArrayList<>();
                    for (Object obj:list) {
                        if(obj instanceof LikePost) {
                            objs.add(((LikePost)obj).toString());
                        }
                    }
                    ObjectPrefs.putObject(getActivity(), objs, "attention");
                }
            }
        }catch (Exception e){

        }


    }

    /**
     * Requires onCreateView to have run, since feedManager is used without a null check.
     */
    public void resetFeed() {
        feedManager.attachAdapter();
    }

    public void pauseFeed() {
        if (feedManager != null) {
            feedManager.scrollToTop();
        }
    }

    /**
     * The feed view's loaded flag keeps this from fetching again, unlike loadFeed.
     */
    public void loadFeedIfNotLoaded() {
        if (feedManager != null && !feedManager.loaded) {
            feedManager.bind(1, "getUserFeeds2", buildQueryParams());
        }
    }

    public void loadFeed() {
        if(feedManager != null) {
            feedManager.bind(1, "getUserFeeds2", buildQueryParams());
        }
    }
}
