/*
 * Receives the result of a full user refresh and hands it back to the activity's retry logic. It
 * compares the stored generation first, so a result that arrives after a newer refresh began, or
 * after the page started closing, is dropped. On failure it falls back to fetching only the
 * membership fields, and that fetch reports back whether or not it succeeds; the activity then
 * decides whether to poll again.
 */
package com.daltetec.com.xichuangzhu.vip;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.RefreshCallback;

import com.valdafen.commonlib.api.CloudApi;

/** 刷新用户后继续会员状态检查；刷新失败时改为拉取会员字段 */
class UserRefreshCallback extends RefreshCallback<LCObject> {
    final VipIntroBaseActivity activity;
    final long generation;
    final LCUser user;
    final int tab;
    final int retryCount;

    UserRefreshCallback(final VipIntroBaseActivity activity, final long generation, final LCUser user, final int tab, final int retryCount) {
        this.activity = activity;
        this.generation = generation;
        this.user = user;
        this.tab = tab;
        this.retryCount = retryCount;
    }

    @Override
    public void done(LCObject refreshedUser, LCException refreshException) {
        if (generation != VipIntroBaseActivity.getGeneration(activity) || activity.isFinishing()) return;
        if (refreshException != null) {
            CloudApi.fetchUserFields(user,
                    "membership,lifetimeMembership,premiumMembership,membershipExpiredAt,membershipProductIdentifier,basicMembershipExpiredAt,premiumMembershipExpiredAt,basicLifetimeMembership,premiumLifetimeMembership,membershipVersion,hadV1PremiumMembershipTrack",
                    new UserFetchCallback(this));
            return;
        }
        VipIntroBaseActivity.notifyUserRefreshed(activity, generation, tab, retryCount);
    }
}
