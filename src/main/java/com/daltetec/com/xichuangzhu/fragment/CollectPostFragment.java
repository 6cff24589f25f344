/*
 * Shows the current user's collected posts in a LikePostFeedView built with the label 收藏.
 * onCreateView creates the feed and binds it to the getUserCollectedPosts call with the parameters
 * from buildQueryParams. onResume passes the cached avatar URL to markFollowed whenever one is
 * set.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的收藏
 */

public class CollectPostFragment extends PostBaseFragment {
    private View contentView;
    private LikePostFeedView feedView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        feedView = new LikePostFeedView(getActivity(), true, true, true, "收藏");
        contentView = feedView.getRootView();
        feedView.bind(1, "getUserCollectedPosts", buildQueryParams());
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (feedView != null && !TextUtils.isEmpty(AppConstants.cachedAvatarUrl)) {
            feedView.markFollowed(AppConstants.cachedAvatarUrl);
        }
    }

    @Override
    public Map<String, Object> buildQueryParams() {
        return new HashMap<>();
    }
}
