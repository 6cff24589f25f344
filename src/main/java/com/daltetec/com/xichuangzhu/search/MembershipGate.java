package com.daltetec.com.xichuangzhu.search;

import android.content.Context;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

/**
 * 会员门禁：按 {@link CommonUtils2#isPremiumMember} / {@link CommonUtils2#isMember} 判定是否放行。
 */
public final class MembershipGate {

    private MembershipGate() { }

    /**
     * @param context    调用 Activity context（用于跳登录 / 弹升级弹窗）。
     * @param wantsMember true = 只放行付费会员；false = 会员或付费会员均放行。
     * @return 是否放行；false 时内部已处理登录跳转或弹升级弹窗，调用方直接 return 就行。
     */
    public static boolean allow(Context context, boolean wantsMember) {
        if (context == null) return false;
        // Login is checked first. When it fails, the method returns false without showing the
        // upgrade prompt.
        if (!CommonUtils2.checkLoginOrRedirect(context)) return false;
        LCUser currentUser = LCUser.getCurrentUser();
        // Premium members pass whether or not wantsMember is set.
        if (CommonUtils2.isPremiumMember(currentUser)) return true;
        if (!wantsMember && CommonUtils2.isMember(currentUser)) return true;
        // The last argument is 1 for premium-only requests and 0 otherwise.
        IntentRouter.promptVipUpgrade(context, true, wantsMember ? 1 : 0);
        return false;
    }

    /** 会员或付费会员均放行。 */
    public static boolean allowMember(Context context) {
        return allow(context, false);
    }

    /** 只放行付费会员。 */
    public static boolean allowPremium(Context context) {
        return allow(context, true);
    }
}
