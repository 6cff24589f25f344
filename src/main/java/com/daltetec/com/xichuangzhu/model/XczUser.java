/*
 * Static helpers that read and write fields on a LeanCloud user by string key, each returning a
 * default (false, 0, "" or null) or doing nothing when the user is null. Display getters choose
 * between the approved value and its "ForReviewing" copy: when the matching review-state field is
 * 1, the pending value is shown. Privacy fields hold a level of 0, 1 or 2 under the KEY_ names.
 * checkCanShow combines that level with the current-user check and friendship, and getStringStates
 * and getHintTxt turn levels into labels. Setters only change the local object and never save it.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCFile;
import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.utils.CommonUtils2;

import java.util.List;

/**
 * 一些关于user的公用方法
 */
public class XczUser {

    //我的关注隐私
    public static String KEY_ATTENTIONS_PRIVACY = "followeePrivacy";

    //我的粉丝隐私
    public static String KEY_FANS_PRIVACY = "followersPrivacy";

    //我的诗单列表隐私
    public static String KEY_POETRY_LIST_PRIVACY = "listsPrivacy";
    /**
     * Field holding the privacy level of the user's posts, read like the other keys through
     * getPrivacyByKey.
     */
    public static String KEY_POSTS_PRIVACY = "postsPrivacy";

    //私聊隐私
    public static String KEY_CHAT_PRIVACY = "chatPrivacy";
    //我的计划
    public static String KEY_STUDY_PRIVACY = "studyPlansPrivacy";
    
    //帖子点赞隐私
    public static String KEY_POST_LIKERS_PRIVACY = "postLikersPrivacy";
    
    //帖子评论隐私
    public static String KEY_POST_COMMENTS_PRIVACY = "postCommentsPrivacy";

    /**
     * 用户是否已关闭
     * @return
     */
    public static boolean isUserClosed(LCUser user){
        if(user == null){
            return false;
        }
        return user.getBoolean("isClosed");
    }

    /**
     * 获取小助手次数
     * @return
     */
    public static int getHelpTimes(LCUser user){
        if(user == null){
            return 0;
        }
        return user.getInt("helperTimes");
    }

    /**
     * 设置小助手次数
     */
    public static void  setHelpTimes(LCUser user, int times){
        if(user == null){
            return ;
        }
         user.put("helperTimes", times);
    }

    /**
     * 获得用户头像的url，非显示给本人的url
     * @param user
     * @return
     */
    public static String getAvatarUrl(LCUser user) {
        if (user == null) {
            return "";
        }
        // Returns an empty string rather than null when no avatar file is set.
        return user.getLCFile("avatar") == null ? "" : user.getLCFile("avatar").getUrl();
    }


    /**
     * 设置用户头像
     * @param user
     */
    public static void setAvatar(LCUser user, LCFile file) {
        if (user == null) {
            return ;
        }
         user.put("avatar", file);
    }

    public static String getAvatarForReviewing(LCUser user) {
        if (user == null) {
            return "";
        }
        return user.getLCFile("avatarForReviewing") == null ? "" : user.getLCFile("avatarForReviewing").getUrl();
    }

    public static int getAvatarState(LCUser user) {
        if (user == null) {
            return 0;
        }
        return (int)user.getInt("avatarReviewState");
    }


    /**
     * 获取用户头像：判断头像状态，待审核则返回审核中的url
     * @param user
     * @return
     */
    public static String getShowAvUrl(LCUser user) {
        String url;
        // State 1 means a new avatar is awaiting review, so the pending file is shown; any other
        // state shows the approved avatar.
        if (XczUser.getAvatarState(user) == 1) {
            url = getAvatarForReviewing(user);
        } else {
            url = getAvatarUrl(user);
        }
        // A missing pending file and a missing approved file both end here, so the result is never
        // empty and falls back to a fixed default image URL.
        if (TextUtils.isEmpty(url)) {
            url = "http://files.example/c3b740afe0edc90abe7e.png";
        }
        return url;
    }


    public static void setAvatarState(LCUser user) {
        if (user == null) {
            return ;
        }
         // Sets the state to 1, the value getShowAvUrl checks before showing the pending file.
         user.put("avatarReviewState", 1);
    }


    public static void setReviewAvatar(LCUser user, LCUser reviewingUser) {
        if (user == null || reviewingUser == null) {
            return ;
        }
        // Copies only the pending file reference from the other user object; the approved avatar
        // and the state field are left unchanged.
        user.put("avatarForReviewing", reviewingUser.getLCFile("avatarForReviewing"));
    }

    public static int getNameState(LCUser user) {
        if (user == null) {
            return 0;
        }
        return (int)user.getInt("usernameReviewState");
    }


    public static String getShowUserName(LCUser user) {
        String name;
        // A null user gives state 0, so it reaches the else branch, which handles null.
        if (getNameState(user) == 1) {
            name = user.getString("usernameForReviewing");
        } else {
            name = user == null ? null : user.getUsername();
        }
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }


    public static String getShowDesc(LCUser user) {
        String desc;
        if (getDescState(user) == 1) {
            desc = user.getString("descForReviewing");
        } else {
            desc = user == null ? null : user.getString("desc");
        }
        // An empty or missing description is shown as "无" rather than blank.
        if (TextUtils.isEmpty(desc)) {
            desc = "无";
        }
        return desc;
    }


    public static int getDescState(LCUser user) {
        if (user == null) {
            return 0;
        }
        return (int)user.getInt("descReviewState");
    }

    public static int getChatPrivacy(LCUser user) {
        if (user == null) {
            return 0;
        }
        return user.getInt("chatPrivacy");
    }


    /**
     * 隐私显示设置
     * @param user
     * @param privacyKey
     * @param isFriend
     * @return 0-可显示，1-仅好友可见，2-不可见
     */
    public static int checkCanShow(LCUser user, String privacyKey, boolean isFriend){

        // A null user is fully hidden (2), unlike getPrivacyByKey, which returns 0 for null.
        if(user == null){
            return 2;
        }
        // Users always see their own data, whatever their privacy settings.
        if(CommonUtils2.isCurrentUser(user)){
            return 0;
        }

        int privacy = getPrivacyByKey(user,privacyKey);

        // Example: level 1 with isFriend false returns 1 (friends only), and with isFriend true
        // returns 0; any level other than 0 or 1 returns 2.
        if(privacy == 0){
            return 0;
        }else if(privacy == 1){
            return isFriend?0:1;
        }else {
            return 2;
        }

    }

    /**
     * 根据隐私值返回隐私描述
     * 0-公开，1-朋友可见，2-仅用户自己可见
     * @param privacyValue
     * @return
     */
    public static String getStringStates(int privacyValue){
        // Any value other than 0 or 1, including a negative one, is labelled private.
        if (privacyValue == 0){
            //公开
            return "公开";
        }else if(privacyValue == 1){
            //朋友可见
            return "朋友";
        }else {
            //仅用户自己可见
            return "私密";
        }
    }

    public static int getPrivacyByKey(LCUser user,String privacyKey){

        if(user == null){
            return 0;
        }
        return user.getInt(privacyKey);
    }

    public static String getHintTxt(int privacy){
        // Any value other than 1, including 0, gives the self-only hint.
        if(privacy == 1){
            //当前用户设置了好友可见
            return "仅用户好友可见";
        }else {
            return "仅用户自己可见";
        }
    }

    public static List<Long> getStudiedDates(LCUser user){
        if(user == null){
            // Returns null rather than an empty list for a null user, so callers must check for
            // null.
            return null;
        }
        return user.getList("studiedDates");
    }
}
