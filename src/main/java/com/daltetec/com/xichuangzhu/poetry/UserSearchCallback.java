/*
 * Receives a list of users from a LeanCloud function call and shows at most four of them in the
 * owning activity. It writes straight into the activity's user list and visibility fields, then
 * refreshes its adapter.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import java.util.List;

class UserSearchCallback extends FunctionCallback<List<LCUser>> {
    final SearchAllActivity activity;

    UserSearchCallback(SearchAllActivity activity) {
        this.activity=activity;
    }

    @Override
    public void done(List<LCUser> objects, LCException e) {
        if (objects!=null &&objects.size()>0){
            activity.userMore.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
            activity.users.clear();
            // With more than four results, for example six, only the first four are kept and the
            // "more" control stays visible.
            if(objects.size() > 4) {
                activity.userMore.setVisibility(View.VISIBLE);
                activity.users.addAll(objects.subList(0, 4));
            } else {
                activity.userMore.setVisibility(View.GONE);
                activity.users.addAll(objects);
            }
            activity.userAdapter.notifyDataSetChanged();
        }else {
            activity.userMore.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.users.clear();
            activity.userAdapter.notifyDataSetChanged();
        }
    }
}
