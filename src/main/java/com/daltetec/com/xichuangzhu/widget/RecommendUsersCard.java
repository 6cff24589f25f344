/*
 * Fills a card with recommended users from the cloud function getRecommendUsers, adding one item
 * per user that opens that user's home page when tapped. bindView must run before
 * loadRecommendUsers or setChannel, since both use views that bindView looks up. If a load for a
 * channel returns nothing, it is retried once without the channel. The more button opens the full
 * list activity for the current channelId.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.adapter.PostViewHolder;
import com.daltetec.com.xichuangzhu.poetry.RecommendUsesActivity;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendUsersCard {
    private LinearLayout container;
    private RelativeLayout moreLayout;
    private TextView titleView;

    private Context context;
    private List<LCUser> users;
    private String subtitle;
    private String channelId;

    private View rootView;
    /**
     * This is passed to each user item and is not used by the card itself.
     */
    private PostViewHolder.OnLikeAnimationListener listener;

    public RecommendUsersCard(Context context, PostViewHolder.OnLikeAnimationListener listener, String channelId) {
        this.context = context;
        this.listener = listener;
        this.channelId = channelId;

    }

   public void loadRecommendUsers() {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        // Only the first page of seven users is requested.
        params.put("perPage", "7");
        if (!TextUtils.isEmpty(channelId)) params.put("channelId", channelId);
        CloudApi.callFunction("getRecommendUsers", params, new FunctionCallback<List<LCUser>>() {
            @Override
            public void done(List<LCUser> object, LCException e) {
                // On a null or empty result, including a failed call, a channel-scoped request is
                // retried once with channelId cleared. The cleared id stops further retries and
                // makes the more button open the list without a channel. An empty result without a
                // channel leaves the container as it was.
                if (object == null || object.isEmpty()) {
                    if (!TextUtils.isEmpty(channelId)) {
                        channelId = "";
                        loadRecommendUsers();
                    }
                    return;
                }
                users = object;
                // The container is cleared first so that repeated loads replace the items rather
                // than append to them.
                container.removeAllViews();
                for (LCUser user : users) {
                    RecdUserItem recdUserItem = new RecdUserItem(context, user, listener);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // This leaves a 15 dp gap after each user item.
                    layoutParams.rightMargin = CommonUtils2.dpToPx(context, 15);
                    container.addView(recdUserItem, layoutParams);
                    recdUserItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // to user page

                            IntentRouter.openUserHomePage(context, user);
                        }
                    });
                }


            }
        });
    }

    /**
     * This constructor leaves listener and channelId null, so a load made without setChannel sends
     * no channelId parameter.
     */
    public RecommendUsersCard(Context context) {
        this.context = context;
    }

    public void bindView(View rootView) {
        this.rootView = rootView;
        container = rootView.findViewById(R.id.ll_container);
        titleView = rootView.findViewById(R.id.tv_title);
        moreLayout = rootView.findViewById(R.id.rl_more2);
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, RecommendUsesActivity.class).putExtra("channelId", channelId));
            }
        });
    }

    /**
     * This stores the channel for the next load and for the more button, but does not reload by
     * itself. An empty name keeps the current title.
     */
    public void setChannel(String channelId, String channelName){
        this.channelId = channelId;
        this.subtitle = channelName;
        if (!TextUtils.isEmpty(channelName)) titleView.setText(channelName);
    }
}
