/*
 * Counts free uses of the explain feature per signed-in user in AppPrefs. Members bypass both the
 * check and the counting. Callers use tryConsumeExplain before starting an explanation and
 * isExplainLimitReached for a read-only check.
 */
package com.daltetec.com.xichuangzhu.judian

import android.content.Context
import cn.leancloud.LCUser
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.utils.CommonUtils2

/**
 * 巨典释义使用次数本地校验。
 * key 为 [COUNT_KEY_PREFIX]_[objectId]，非会员最多 [MAX_EXPLAIN_COUNT] 次。
 */
object ExplainCountGuard {

    private const val COUNT_KEY_PREFIX = "CacheUseExplainCountKey"
    const val MAX_EXPLAIN_COUNT = 3

    const val EXPLAIN_TRIAL_TAG = "explain_trial"

    private fun getCountKey(): String {
        val objectId = LCUser.getCurrentUser()?.objectId
        // With no current user or an empty objectId, all such sessions share the bare prefix key.
        if (objectId.isNullOrEmpty()) return COUNT_KEY_PREFIX
        return "${COUNT_KEY_PREFIX}_$objectId"
    }

    /** 当前累计释义次数 ≥ 上限；会员始终返回 false。 */
    fun isExplainLimitReached(context: Context): Boolean {
        if (isCurrentUserVip()) return false
        return AppPrefs.getDefaultedInt(context, getCountKey()) >= MAX_EXPLAIN_COUNT
    }

    /**
     * Returns false when no user is signed in.
     */
    fun isCurrentUserVip(): Boolean =
        LCUser.getCurrentUser()?.let { CommonUtils2.isMember(it) } ?: false

    /**
     * 尝试消耗一次免费释义次数。若已达上限返回 true（调用方应提示会员且不要开始释义）；
     * 未达上限则 +1 并返回 false。
     */
    fun tryConsumeExplain(context: Context): Boolean {
        if (isCurrentUserVip()) return false
        // At the limit, returns true without incrementing the count.
        if (isExplainLimitReached(context)) return true
        val key = getCountKey()
        val count = AppPrefs.getDefaultedInt(context, key)
        // For example, a count of 2 becomes 3 and the call returns false. The next call returns
        // true.
        AppPrefs.putInt(context, key, count + 1)
        return false
    }
}
