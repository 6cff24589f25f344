/*
 * Shows a post feed inside a parent fragment. The feed is built in onCreateView with pull-up
 * loading on. Both load methods request page 1 of "getRandomSelectedPosts" with the empty map from
 * buildQueryParams. The idle variant skips the call once the feed reports it has loaded.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;

import java.util.HashMap;
import java.util.Map;

public class RecommendPostFragment extends PostBaseFragment {
    private LikePostFeedView feed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs a parent fragment that is attached to an activity. The feed's root view becomes
        // this fragment's view.
        feed = new LikePostFeedView(getParentFragment().getActivity(),
                true,
                true,
                true,
                "",
                null,
                false,
                "",
                true,
                "");
        feed.setPullUpEnabled(true);
        return feed.getRootView();
    }

    @Override
    public Map<String, Object> buildQueryParams() {
        return new HashMap<>();
    }

    public void refreshFeed() {
        feed.attachAdapter();
    }

    public void releaseFeed() {
        if (feed != null)
            feed.scrollToTop();
    }

    public void loadRandomPostsIfIdle() {
        // Dereferences feed directly, so this must run after onCreateView has created it.
        if (!feed.loaded) {
            feed.bind(1, "getRandomSelectedPosts", buildQueryParams());
        }
    }

    public void loadRandomPosts() {
        if (feed != null)
            feed.bind(1, "getRandomSelectedPosts", buildQueryParams());
    }
}
