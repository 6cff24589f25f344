/*
 * Opens LoginActivity from the ranking row's context when a click arrives with no LeanCloud user
 * signed in; otherwise the click does nothing.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Intent;
import android.view.View;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.login.LoginActivity;

class LoginClickListener implements View.OnClickListener {
    final TopicRankPanel.RankAdapter.TopRankViewHolder viewHolder;

    LoginClickListener(TopicRankPanel.RankAdapter.TopRankViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // A null current user is the logged-out test; the context comes from the holder.
        if (LCUser.getCurrentUser() == null) {
            viewHolder.getContext().startActivity(new Intent(viewHolder.getContext(), LoginActivity.class));

        }
    }
}
