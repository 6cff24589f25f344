/*
 * Shows a standalone screen of popular community posts: it sets the title and hint, hides the
 * banner, and fills the post container with a LikePostFeedView.
 */
package com.daltetec.com.xichuangzhu.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.LikePostFeedView;

import java.util.HashMap;

/** 热帖汇总页：顶栏 + LikePostFeedView。 */
public class SearchBrowseHotPostsActivity extends XCZBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_browse_hot_posts);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.search_browse_hot_posts_title);
        ((TextView) findViewById(R.id.tv_hint)).setText(R.string.search_browse_community_latest);
        View banner = findViewById(R.id.layout_banner);
        // The banner is null-checked because this code does not require the layout to contain it.
        if (banner != null) {
            banner.setVisibility(View.GONE);
        }
        FrameLayout container = findViewById(R.id.fl_posts);
        LikePostFeedView feed = new LikePostFeedView(this, true, true, true,
                getString(R.string.search_browse_community_latest), null, false, "", false, "");
        // Both settings are applied before bind so the first request already uses them.
        feed.setPullUpEnabled(false);
        feed.setSortByLikes(true);
        container.addView(feed.getRootView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Requests page 1 from "getRandomSelectedPosts" with no extra parameters.
        feed.bind(1, "getRandomSelectedPosts", new HashMap<>());
    }
}
