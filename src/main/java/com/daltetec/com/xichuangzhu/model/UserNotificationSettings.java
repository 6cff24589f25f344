/*
 * Read-only typed view of a LeanCloud UserNotificationSettings record, with seven boolean switches
 * for notification categories and fourteen integer privacy settings. Each getter returns the raw
 * stored value for its key. There are no setters and no defaults of its own, so a key missing from
 * the record comes back as whatever LCObject returns for an absent key.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

@LCClassName("UserNotificationSettings")
public class UserNotificationSettings extends LCObject {
    /**
     * Each getter reads its key as a literal string. If a field is renamed in the stored record,
     * the literal here must change too, or the getter quietly reads an absent key.
     */
    public boolean getBookExpirationEnabled() {
        return this.getBoolean("bookExpirationEnabled");
    }
    public boolean getDailyRewardNotificationEnabled() {
        return this.getBoolean("dailyRewardNotificationEnabled");
    }
    public boolean getMembershipExpirationEnabled() {
        return this.getBoolean("membershipExpirationEnabled");
    }
    public boolean getStudyPlanReminderNotificationEnabled() {
        return this.getBoolean("studyPlanReminderNotificationEnabled");
    }
    public boolean getProfileVisitorsEnabled() {
        return this.getBoolean("profileVisitorsEnabled");
    }
    public boolean getTippingNotificationEnabled() {
        return this.getBoolean("tippingNotificationEnabled");
    }
    public boolean getFinancialNotificationEnabled() {
        return this.getBoolean("financialNotificationEnabled");
    }
    /**
     * Privacy values are returned as raw integers. This class defines no constants or valid range
     * for them and leaves their meaning to callers.
     */
    public int getAlbumsPrivacy() {
        return this.getInt("albumsPrivacy");
    }
    public int getPostsPrivacy() {
        return this.getInt("postsPrivacy");
    }
    public int getCommentsPrivacy() {
        return this.getInt("commentsPrivacy");
    }
    public int getLikesPrivacy() {
        return this.getInt("likesPrivacy");
    }
    public int getCollectionsPrivacy() {
        return this.getInt("collectionsPrivacy");
    }
    public int getFollowsPrivacy() {
        return this.getInt("followsPrivacy");
    }
    public int getPrivateMessagesPrivacy() {
        return this.getInt("privateMessagesPrivacy");
    }
    public int getTopicsPrivacy() {
        return this.getInt("topicsPrivacy");
    }
    public int getFlyingPetalsPrivacy() {
        return this.getInt("flyingPetalsPrivacy");
    }
    public int getFeaturedRecommendationsPrivacy() {
        return this.getInt("featuredRecommendationsPrivacy");
    }
    public int getSolitairePrivacy() {
        return this.getInt("solitairePrivacy");
    }
    public int getQuizPrivacy() {
        return this.getInt("quizPrivacy");
    }
    public int getPoetryListsPrivacy() {
        return this.getInt("poetryListsPrivacy");
    }
    public int getActivitiesPrivacy() {
        return this.getInt("activitiesPrivacy");
    }

}
