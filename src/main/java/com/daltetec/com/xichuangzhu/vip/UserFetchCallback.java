/*
 * Forwards a finished membership-field fetch to the activity's refresh check with the owner's
 * generation, tab and retry count, ignoring both the fetched object and any error.
 */
package com.daltetec.com.xichuangzhu.vip;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.GetCallback;

class UserFetchCallback extends GetCallback<LCObject> {
    final UserRefreshCallback owner;

    UserFetchCallback(final UserRefreshCallback owner) {
        this.owner = owner;
    }

    @Override
    public void done(LCObject fetchedUser, LCException fetchException) {
        UserRefreshCallback outer = this.owner;
        VipIntroBaseActivity.notifyUserRefreshed(outer.activity, outer.generation, outer.tab, outer.retryCount);
    }
}
