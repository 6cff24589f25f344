/*
 * Fills the recommended-users strip from the getRecommendUsers cloud function. bindDatas asks for
 * the first page, and its callback rebuilds the container found by initView with one RecdUserItem
 * per returned user. The more button opens RecommendUsesActivity. Each item passes its follow
 * events to the listener given at construction, and a tap on it opens that user's home page.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostItemView;
import com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holder of the recommended-users row in the post list (R.layout.recommend_user_view): up to
 * seven users, each with a follow button; following one tells the OnFollowListener. initView must
 * run before bindDatas.
 */
public class RecommendUserView {
    private final Context context;
    /**
     * May be null; follow events are then dropped.
     */
    private final PostItemView.OnFollowListener followListener;
    private LinearLayout container;

    public RecommendUserView(Context context, PostItemView.OnFollowListener followListener) {
        this.context = context;
        this.followListener = followListener;
    }

    public void initView(View rootView) {
        container = rootView.findViewById(R.id.ll_container);
        View more = rootView.findViewById(R.id.rl_more2);
        if (more != null) {
            more.setOnClickListener(v -> context.startActivity(new Intent(context, RecommendUsesActivity.class)));
        }
    }

    public void bindDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        params.put("perPage", "7");
        CloudApi.callFunction("getRecommendUsers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> users, LCException e) {
                // On an error or an empty result the strip keeps whatever it showed before.
                if (users == null || users.isEmpty()) {
                    return;
                }
                // Cleared only once users arrive, so calling bindDatas again replaces the items
                // instead of adding to them.
                container.removeAllViews();
                // 15dp in pixels: at density 2 each item gets a 30px right margin.
                int margin = (int) (15 * context.getResources().getDisplayMetrics().density);
                for (final LCUser user : users) {
                    // The item reports the followed user's id, which is passed on unchanged.
                    RecdUserItem item = new RecdUserItem(context, user, userId -> {
                        if (followListener != null) followListener.onFollow(userId);
                    });
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.rightMargin = margin;
                    container.addView(item, lp);
                    item.setOnClickListener(v -> IntentRouter.openUserHomePage(context, user));
                }
            }
        });
    }
}
