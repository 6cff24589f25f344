/*
 * Counts free uses of the AI text features in shared preferences, with a limit of three per scene,
 * and premium members are never counted. tryConsume reads the used count and, below the limit,
 * stores it plus one and allows the use. getRemainingCount reads the same count without changing
 * it. For the AI search scene, the count is moved over from an older key the first time it is
 * read.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.drarovex.sdk.utils.SPUtils;

/**
 * AIGC 文字功能的免费体验次数（每个场景三次，VIP 不扣减）。
 */
public final class AigcTextFreeTrialStore {

    public static final int MAX_FREE_COUNT = 3;

    private static final String AI_SEARCH_COUNT_KEY = "cacheUseAISearchFreeCountKey";
    private static final String LEGACY_AI_SEARCH_COUNT_KEY = "ai_search_count";

    public enum Scene {
        AI_SEARCH(AI_SEARCH_COUNT_KEY),
        APPRECIATION("cacheUsePoetryAppreciationFreeCountKey"),
        IMITATION("cacheUsePoetryImitationFreeCountKey"),
        TRANSLATION("cacheUsePoemTranslationFreeCountKey");

        /**
         * Preference key for this scene's used count.
         */
        public final String spKey;

        Scene(String spKey) {
            this.spKey = spKey;
        }
    }

    private AigcTextFreeTrialStore() {
    }

    /**
     * 尝试消耗一次免费次数；VIP 不扣减。
     *
     * @return true 表示可继续生成
     */
    public static boolean tryConsume(Context ctx, Scene scene) {
        if (ctx == null || scene == null) {
            return false;
        }
        // Premium members return true without anything being written, so their uses never reduce
        // the free count.
        if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return true;
        }
        int used = readUsedCount(ctx, scene);
        // Example: a stored count of 2 is written as 3 and returns true, and the next call then
        // finds 3 and returns false.
        if (used >= MAX_FREE_COUNT) {
            return false;
        }
        SPUtils.setInt(ctx, scene.spKey, used + 1);
        return true;
    }

    /**
     * 剩余免费次数（VIP 返回 MAX_FREE_COUNT）。
     */
    public static int getRemainingCount(Context ctx, Scene scene) {
        if (ctx == null || scene == null) {
            return 0;
        }
        if (CommonUtils2.isPremiumMember(LCUser.getCurrentUser())) {
            return MAX_FREE_COUNT;
        }
        // Clamped at zero so a stored count above the limit, such as 5 carried over from the
        // legacy key, gives 0, not a negative number.
        return Math.max(0, MAX_FREE_COUNT - readUsedCount(ctx, scene));
    }

    private static int readUsedCount(Context ctx, Scene scene) {
        if (scene == Scene.AI_SEARCH) {
            // -1 means the new key has never been written. The legacy count, or 0 if that is
            // missing, is then copied into the new key so later reads skip the legacy key.
            int cached = SPUtils.getInt(ctx, AI_SEARCH_COUNT_KEY, -1);
            if (cached >= 0) {
                return cached;
            }
            // 首次读取时沿用旧键中的计数
            int legacy = SPUtils.getInt(ctx, LEGACY_AI_SEARCH_COUNT_KEY, 0);
            SPUtils.setInt(ctx, AI_SEARCH_COUNT_KEY, legacy);
            return legacy;
        }
        return SPUtils.getInt(ctx, scene.spKey, 0);
    }
}
