/*
 * Supplies LeanCloud ChatKit with user profiles: fetchProfiles looks up LCUser records by object
 * id, turns each into an LCChatKitUser carrying id, username and avatar URL, stores it in
 * LCIMProfileCache and hands the list to the caller's callback. One shared instance comes from the
 * synchronized getInstance, since the constructor is private.
 */
package com.daltetec.com.xichuangzhu.lcim;

import android.text.TextUtils;

import cn.leancloud.LCException;
import cn.leancloud.LCFile;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FindCallback;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;
import cn.leancloud.chatkit.cache.LCIMProfileCache;

import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.List;

/**
 * LCChatKit相关聊天用户信息都通过这个provider获取
 */
public class CustomUserProvider implements LCChatProfileProvider {

    private static CustomUserProvider customUserProvider;

    private CustomUserProvider() {
    }

    static String avatarUrlOf(LCUser user) {
        return avatarUrl(user);
    }

    /**
     * Returns the avatar file's URL, or an empty string when the file or its URL is missing or
     * reading it throws anything.
     */
    private static String avatarUrl(LCUser user) {
        try {
            LCFile avatarFile = user.getLCFile("avatar");
            if (avatarFile != null && !TextUtils.isEmpty(avatarFile.getUrl())) {
                return avatarFile.getUrl();
            }
        } catch (Exception ignored) {

        }
        return "";
    }

    public synchronized static CustomUserProvider getInstance() {
        if (customUserProvider == null) {
            customUserProvider = new CustomUserProvider();
        }
        return customUserProvider;
    }

    @Override
    public void fetchProfiles(List<String> list, final LCChatProfilesCallBack profilesCallBack) {
        // A null or empty id list is answered at once with an empty list and no error, without
        // querying.
        if (null == list || list.isEmpty()) {
            if (null != profilesCallBack) {
                profilesCallBack.done(new ArrayList<LCChatKitUser>(), null);
            }
            return;
        }
        LogUtils.e("fetchuser-----"+list);
        LCQuery<LCUser> query = LCQuery.getQuery(LCUser.class);
        query.whereContainedIn("objectId", list);
        // The limit equals the number of ids requested, so a single result page can hold every
        // matching user.
        query.setLimit(list.size());
        CloudApi.findInBackground(query, new FindCallback<LCUser>() {
            @Override
            public void done(List<LCUser> list, LCException e) {
                // The callback always receives a list, empty when the query returned no users or
                // failed, together with the query's exception.
                final List<LCChatKitUser> userList = new ArrayList<LCChatKitUser>();
                if (list != null) {
                    for (LCUser user : list) {
                        if (null == user) {
                            continue;
                        }
                        LCChatKitUser lcChatKitUser = new LCChatKitUser(user.getObjectId(), user.getUsername(),
                                avatarUrlOf(user));
                        userList.add(lcChatKitUser);
                        LCIMProfileCache.getInstance().cacheUser(lcChatKitUser);
                    }
                }
                if (null != profilesCallBack) {
                    profilesCallBack.done(userList, e);
                }
            }
        });
    }

    @Override
    public List<LCChatKitUser> getAllUsers() {
        return null;
    }
}
