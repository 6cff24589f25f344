/*
 * Handles the user list returned by a LeanCloud cloud function. It refills the host fragment's
 * userList with at most four users and toggles the host's userRel and emptyTV views. The
 * LCException argument is not read, and a null or empty list is handled as no results.
 */
package com.daltetec.com.xichuangzhu.search;

import android.view.View;

import cn.leancloud.LCException;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import java.util.List;

class UserSearchCallback extends FunctionCallback<List<LCUser>> {
    final SearchHostFragment host;

    UserSearchCallback(SearchHostFragment host) {
        this.host = host;
    }

    @Override
    public void done(List<LCUser> objects, LCException e) {
        if (objects != null && objects.size() > 0) {
            host.userRel.setVisibility(View.VISIBLE);
            host.emptyTV.setVisibility(View.GONE);
            host.userList.clear();
            // userRel stays visible only when more than four users came back, and is hidden again
            // otherwise. So 6 results show 4 users with userRel, and 3 results show 3 users
            // without it.
            if(objects.size() > 4){
                host.userRel.setVisibility(View.VISIBLE);
                host.userList.addAll(objects.subList(0,4));
            }else{
                host.userRel.setVisibility(View.GONE);
                host.userList.addAll(objects);
            }
            host.userAdapter.notifyDataSetChanged();
        } else {
            host.userRel.setVisibility(View.GONE);
            host.emptyTV.setVisibility(View.VISIBLE);
            host.userList.clear();
            host.userAdapter.notifyDataSetChanged();
        }
    }

}
