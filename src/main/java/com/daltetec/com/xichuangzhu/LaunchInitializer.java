/*
 * Runs the main activity's startup work in two public batches. runEarlyTasks fetches font data and
 * opens the local IM conversation store at once. runDelayedTasks refreshes the current user, then
 * posts the other steps to the shared handler with delays from 200 ms to 2500 ms. The splash
 * config, and on tablets the portrait and landscape launch images, come from cloud functions and
 * are cached as AdversModel objects in ObjectPrefs under one key per kind, with each image
 * downloaded to the cache directory. A global comment switch goes to AppPrefs, and the lock-screen
 * receiver field links registerLockScreen with unregisterLockScreen.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;

import com.daltetec.com.xichuangzhu.lcim.ImConversationStore;
import com.daltetec.com.xichuangzhu.model.AdversModel;
import com.daltetec.com.xichuangzhu.screen.ScreenService;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.wear.HonorWearManager;
import com.daltetec.com.xichuangzhu.wear.WearManager;
import com.daltetec.com.xichuangzhu.widget.RateAppDialog;
import com.valdafen.commonlib.api.CloudApi;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

/**
 * 负责启动阶段的分步初始化与启动页素材更新。
 */
public class LaunchInitializer {

    /**
     * Kind codes pick the cache key and which AdversModel image fields are used: KIND_DEFAULT is
     * the splash config, KIND_PAD the tablet portrait image and KIND_H the tablet landscape image.
     */
    private static final int KIND_DEFAULT = 0;
    private static final int KIND_PAD = 1;
    private static final int KIND_H = 2;
    
    /**
     * The activity supplies context, the splash function name, preferences and receiver
     * registration; the handler runs the steps posted by runDelayedTasks.
     */
    private BaseMainActivity activity;
    private Handler handler;
    
    // 锁屏广播接收器
    private ScreenService.LockScreenReceiver lockScreenReceiver;
    
    public LaunchInitializer(BaseMainActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }
    
    // 检查应用版本。
    private void runCheckAppVersion() {
        checkAppVersion();
    }
    
// 开始更新启动页广告信息。
    private void loadLaunchImages() {
        // Up to three asynchronous requests; their callbacks can finish in any order because each
        // writes only under its own kind key.
        fetchSplashConfig();
        
        // 平板设备额外获取竖屏与横屏启动图
        if (ScreenUtils2.isSmallestWidthTablet(activity)) {
            fetchLaunchImage(false);
            fetchLaunchImage(true);
        }
    }
    
    private void runStartWatch() {
        initWatch();
    }
    
    // 初始化荣耀手表连接。
    private void runStartHonorWatch() {
        initHonorWatch();
    }
    
    /**
     * 获取启动页配置信息
     */
    private void fetchSplashConfig() {
        // The cloud function name is taken from the activity rather than fixed here, and its reply
        // is stored under the default kind.
        String screenKey = activity.getScreenKey();
        CloudApi.callFunction(screenKey, null, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                handleLaunchImage(result, e, KIND_DEFAULT);
            }
        });
    }

    /**
     * 获取启动页背景图。
     */
    private void fetchLaunchImage(boolean isLandscape) {
        // cache is sent as false with each request; isLandscape true maps the reply to KIND_H and
        // false to KIND_PAD, so the two tablet images keep separate cache entries.
        HashMap<String, Object> params = new HashMap<>();
        params.put("isLandscape", isLandscape);
        params.put("cache", false);
        final int kind = isLandscape ? KIND_H : KIND_PAD;
        CloudApi.callFunction("getLaunchImageForiPad", params, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                handleLaunchImage(result, e, kind);
            }
        });
    }

    
    // 初始化聊天消息的本地会话列表。
    private void openImConversations() {
        ImConversationStore.getInstance().open();
    }
    
// 刷新 LeanCloud 当前用户信息。
    private void refreshCurrentUser() {
        // Skipped when nobody is logged in, and the callback ignores both the result and any
        // error.
        if (LCUser.getCurrentUser() != null) {
            CloudApi.refreshObject(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
                @Override
                public void done(LCObject obj, LCException e) {}
            });
        }
    }
    
// 注册锁屏广播接收器。
    private void registerLockScreen() {
        // The null check means repeated calls register one receiver per initializer, listening for
        // screen-off and user-present (unlock) broadcasts.
        if (lockScreenReceiver == null) {
            LogUtils.e("registerLockScreen~");
            lockScreenReceiver = new ScreenService.LockScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            ThemeHelper.registerReceiver(
                    activity,
                    lockScreenReceiver,
                    filter
            );
        }
    }

    /**
     * 服务端版本比本地高出 2 个以上时显示商店更新弹窗
     */
    private void showUpdateDialog(int serverVer) {
        // Stays 0 if the package lookup fails, so any server version above 2 then triggers the
        // prompt.
        int localVer = 0;
        try {
            localVer = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LogUtils.e("showUpdateDialog:" + serverVer + "," + localVer);
        // Only a gap of three or more prompts: server 105 against local 102 gives 3 and shows the
        // dialog, while 104 gives 2 and does not.
        if (serverVer - localVer > 2) {
            Dialog dialog = DialogBuilders.createDialogBuilder(activity).setMessage("\u5f53\u524d\u7248\u672c\u8fc7\u4f4e\uff0c\u8bf7\u524d\u5f80\u5e94\u7528\u5e02\u573a\u66f4\u65b0\u3002").setTitle("\u66f4\u65b0\u63d0\u793a").setPositiveButton("\u53bb\u66f4\u65b0", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RateAppDialog.openMarket(activity, activity.getPackageName());
                    dialog.dismiss();
                }
            }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
            // On large screens the dialog is widened after show() to 90% of screen width, e.g.
            // 1600 px becomes 1440 px, with the height left to its content.
            if (ScreenUtils.isLargeScreen(activity) && dialog.getWindow() != null) {
                dialog.getWindow().setLayout((int) (ScreenUtils.getScreenWidth(activity) * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Any value other than KIND_PAD or KIND_H falls back to the default key.
     */
    private static String getAdKey(int kind) {
        if (kind == KIND_PAD) return "ADVER_MODEL_PAD";
        if (kind == KIND_H) return "ADVER_MODEL_H";
        return "ADVER_MODEL";
    }

    /**
     * Accepts any Number from the parsed reply, truncating fractions (3.7 becomes 3); anything
     * else, null included, gives null so the caller treats the field as absent.
     */
    private static Integer toInteger(Object obj) {
        if (obj instanceof Integer) return (Integer) obj;
        if (obj instanceof Number) return ((Number) obj).intValue();
        return null;
    }

    /**
     * Non-String values give null, so a numeric postId is dropped rather than converted.
     */
    private static String asString(Object obj) {
        if (obj instanceof String) return (String) obj;
        return null;
    }

    /** 版本检查 */
    private void checkAppVersion() {
        // Runs only when the activity reports edge-to-edge enabled. The reply is read as a map
        // holding an integer version; a failed call, a null reply, or a cast or unboxing error
        // leaves the dialog unshown.
        if (activity.isEdgeToEdgeEnabled()) {
            CloudApi.callFunction("getAndroidVersion1", null, new FunctionCallback<Object>() {
                @Override
                public void done(Object object, LCException e) {
                    if (e != null || object == null) return;
                    try {
                        @SuppressWarnings("unchecked")
                        HashMap<String, Object> map = (HashMap<String, Object>) object;
                        int version = (Integer) map.get("version");
                        showUpdateDialog(version);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /** 清除本地缓存的启动页广告 */
    private void clearAdvert(int kind) {
        // Removes both the cached image file and the preference entry for one kind. The landscape
        // kind keeps its name in fileNameH and the others in fileName, matching what
        // handleLaunchImage wrote; nothing happens when no model is stored.
        String key = getAdKey(kind);
        AdversModel am = (AdversModel) ObjectPrefs.getObject(activity, key);
        if (am == null) return;
        String fnH = (kind == KIND_H) ? am.getFileNameH() : am.getFileName();
        if (!TextUtils.isEmpty(fnH)) {
            FileUtils.deleteFile(FileUtils.getCacheDirPath() + fnH);
        }
        ObjectPrefs.remove(activity, key);
    }

    private void cleanupLaunchTasks() {
        FontManager.fetchFontData();
    }
    
    // 读取服务端下发的全局开关配置。
    private void fetchGlobalConfig() {
        // The preference is written only when the key is present, so a missing switch keeps the
        // stored value; a non-boolean value throws on the cast and is swallowed.
        CloudApi.callFunction("getGlobalConfig", null, new FunctionCallback() {
            @Override
            public void done(Object object, LCException e) {
                if (e == null) {
                    try {
                        Map<String, Object> map = (Map<String, Object>) object;
                        if (map.containsKey("postCommentEnabled")) {
                            boolean isShow = (boolean) map.get("postCommentEnabled");
                            LogUtils.e("postCommentEnabled:" + isShow);
                            AppPrefs.putBoolean(activity, "post_comment_show_status", isShow);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /** 处理启动图接口的返回结果 */
    private void handleLaunchImage(Object object, LCException e, int kind) {
        // A failed call, an empty reply, or a reply without kind or imageUrl removes the
        // previously cached splash of this kind instead of keeping it.
        try {
            LogUtils.e("launchimg==" + object);
            if (e != null || object == null) {
                clearAdvert(kind);
                return;
            }
            Map<String, Object> obj = (Map<String, Object>) object;
            LogUtils.e("launchimg" + obj);
            String imageUrl = asString(obj.get("imageUrl"));
            Integer advertKind = toInteger(obj.get("kind"));
            if (advertKind == null || TextUtils.isEmpty(imageUrl)) {
                clearAdvert(kind);
                return;
            }
            // Optional fields stay unset when absent or of the wrong type; the URL goes to imageH
            // for the landscape kind and to image otherwise.
            AdversModel am = new AdversModel();
            am.setKind(advertKind);
            Integer secs = toInteger(obj.get("seconds"));
            if (secs != null) am.setSeconds(secs);
            if (kind == KIND_H) {
                am.setImageH(imageUrl);
            } else {
                am.setImage(imageUrl);
            }
            am.setPostId(asString(obj.get("postId")));
            am.setPostCollectionId(asString(obj.get("postCollectionId")));
            am.setUrl(asString(obj.get("url")));
            am.setTopicId(asString(obj.get("topicId")));
            am.setQuizId(asString(obj.get("quizId")));
            am.setXtAlbumId(asString(obj.get("albumId")));
            am.setListId(asString(obj.get("listId")));
            am.setBookId(asString(obj.get("bookId")));
            Integer colId = toInteger(obj.get("collectionId"));
            if (colId != null) am.setWorkCollectionId(colId);
            Integer colKindId = toInteger(obj.get("collectionKindId"));
            if (colKindId != null) am.setCollectionKindId(colKindId);
            // The name keeps its leading slash so it can be appended straight to the cache
            // directory path, e.g. a URL ending in /img/splash.png gives /splash.png.
            String fileName = imageUrl.substring(imageUrl.lastIndexOf("/"));
            if (kind == KIND_H) {
                am.setFileNameH(fileName);
            } else {
                am.setFileName(fileName);
            }
            // The model is saved before the download starts, and an existing file of that name
            // skips the download, so a repeated URL is fetched once.
            ObjectPrefs.putObject(activity, am, getAdKey(kind));
            String local = FileUtils.getCacheDirPath() + fileName;
            if (!new File(local).exists()) {
                FileUtils.downloadFile(imageUrl, local);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private void initHonorWatch() {
        // Throwable is caught so an error from the Honor wear setup is only logged and startup
        // continues.
        try {
            new HonorWearManager(activity).init();
        } catch (Throwable t) {
            LogUtils.e("initHonorWatch skip:" + t.getMessage());
        }
    }

    private void initWatch() {
        // Same guard as the Honor setup: any Throwable from the wear setup is logged and skipped.
        try {
            new WearManager(activity).init();
        } catch (Throwable t) {
            LogUtils.e("initWatch skip:" + t.getMessage());
        }
    }

    public void unregisterLockScreen() {
        // Only unregisters a receiver that registerLockScreen created.
        if (lockScreenReceiver != null && activity != null) {
            activity.unregisterReceiver(lockScreenReceiver);
        }
    }

    // 需要立即执行的初始化任务。
    public void runEarlyTasks() {
        // Both steps run immediately here, and runDelayedTasks posts them again at 200 ms and 2200
        // ms.
        cleanupLaunchTasks();
        openImConversations();
    }

    // 按不同延迟分批执行的初始化任务。
    public void runDelayedTasks() {
        // Posted steps run in delay order: font data 200 ms, lock-screen receiver 1000 ms, launch
        // images 1200 ms, global config 1500 ms, IM store 2200 ms, then version check and both
        // watch setups at 2500 ms in posting order.
        refreshCurrentUser();
        handler.postDelayed(this::registerLockScreen, 1000L);
        handler.postDelayed(this::cleanupLaunchTasks, 200L);
        handler.postDelayed(this::openImConversations, 2200L);
        handler.postDelayed(this::fetchGlobalConfig, 1500L);
        handler.postDelayed(this::runCheckAppVersion, 2500L);
        handler.postDelayed(this::loadLaunchImages, 1200L);
        handler.postDelayed(this::runStartWatch, 2500L);
        handler.postDelayed(this::runStartHonorWatch, 2500L);
    }

}
