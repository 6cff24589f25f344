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
        // Only the first four users are listed. userRel ends up visible only when more than four
        // results came back.
        if (objects != null && objects.size() > 0) {
            SearchHostFragment.getUserRel(host).setVisibility(View.VISIBLE);
            SearchHostFragment.getEmptyTV(host).setVisibility(View.GONE);
            SearchHostFragment.getUserList(host).clear();
            if(objects.size() > 4){
                SearchHostFragment.getUserRel(host).setVisibility(View.VISIBLE);
                SearchHostFragment.getUserList(host).addAll(objects.subList(0,4));
            }else{
                SearchHostFragment.getUserRel(host).setVisibility(View.GONE);
                SearchHostFragment.getUserList(host).addAll(objects);
            }
            SearchHostFragment.getUserAdapter(host).notifyDataSetChanged();
        } else {
            SearchHostFragment.getUserRel(host).setVisibility(View.GONE);
            SearchHostFragment.getEmptyTV(host).setVisibility(View.VISIBLE);
        }
    }

}
