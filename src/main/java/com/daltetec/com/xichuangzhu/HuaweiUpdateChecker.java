/*
 * Asks the HMS update client whether a newer build is available and, if so, opens the update
 * screen of the com.huawei.appmarket package. checkUpdate first confirms that the market package
 * is enabled and can handle the update intent. It then starts the check with an UpdateCallback
 * that holds the activity only weakly. When the result carries an ApkUpgradeInfo and the activity
 * is still alive, the market check runs again. The update intent is then started on the UI thread,
 * with fields copied from that info.
 */
package com.daltetec.com.xichuangzhu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class HuaweiUpdateChecker {
    private static final String tag = "HuaweiUpdate";
    /**
     * Held strongly only for the checker's lifetime; the callback keeps its own weak reference.
     */
    private Activity activity;

    public HuaweiUpdateChecker(Activity activity) {
        this.activity = activity;
    }

    public void checkUpdate() {
        if (!isAppMarketAvailable(activity)) {
            return;
        }
        LogUtils.debug(tag, "checkUpdate");
        AppUpdateClient client = JosApps.getAppUpdateClient(activity);
        client.checkAppUpdate(activity, new UpdateCallback(activity));
    }

    private static boolean canPromptUpdate(Activity activity) {
        return isAppMarketAvailable(activity);
    }

    /**
     * Available means the package is neither disabled nor user-disabled and some activity resolves
     * the update action for it. A null or finishing activity counts as unavailable.
     */
    private static boolean isAppMarketAvailable(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            PackageManager pm = activity.getPackageManager();
            int state = pm.getApplicationEnabledSetting("com.huawei.appmarket");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }

            Intent intent = new Intent("com.huawei.appmarket.intent.action.ThirdUpdateAction");
            intent.setPackage("com.huawei.appmarket");
            return pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null;
        } catch (Exception e) {
            // e.g. app market not installed; treated as unavailable
        }
        return false;
    }

    private static void dispatchUpdate(Activity activity, ApkUpgradeInfo info) {
        postLaunchMarketUpdate(activity, info);
    }

    private static void launchMarketUpdate(Activity activity, ApkUpgradeInfo appUpdateInfo) {
        if (activity.isFinishing()) {
            return;
        }
        try {
            Intent intent = new Intent("com.huawei.appmarket.intent.action.ThirdUpdateAction");
            intent.setPackage("com.huawei.appmarket");
            intent.putExtra("APP_PACKAGENAME", appUpdateInfo.getPackage_());
            intent.putExtra("devType", appUpdateInfo.getDevType_());
            intent.putExtra("version", appUpdateInfo.getVersion_());
            intent.putExtra("longSize", appUpdateInfo.getLongSize_());
            intent.putExtra("newFeature", appUpdateInfo.getNewFeatures_());
            intent.putExtra("IsCompulsoryUpdate", appUpdateInfo.getIsCompulsoryUpdate_());
            // APP_MUST_UPDATE_BTN is always false, while IsCompulsoryUpdate comes from the update
            // info.
            intent.putExtra("APP_MUST_UPDATE_BTN", false);
            intent.putExtra("VersionCode", appUpdateInfo.getVersionCode_());
            intent.putExtra("detailId", appUpdateInfo.getDetailId_());
            intent.putExtra("name", appUpdateInfo.getName_());
            activity.startActivity(intent);
        } catch (RuntimeException e) {
            LogUtils.debug(tag, "open app gallery failed: " + e.getMessage());
        }
    }

    private static void postLaunchMarketUpdate(Activity activity, ApkUpgradeInfo appUpdateInfo) {
        if (activity == null || activity.isFinishing() || appUpdateInfo == null) {
            return;
        }
        // The launch is posted to the UI thread. launchMarketUpdate checks isFinishing again when
        // it runs, because the activity may finish in between.
        activity.runOnUiThread(() -> launchMarketUpdate(activity, appUpdateInfo));
    }

    private static class UpdateCallback implements CheckUpdateCallBack {
        private WeakReference<Activity> activityRef;

        private UpdateCallback(Activity activity) {
            // With a weak reference, a pending check does not keep a closed activity alive. Once
            // that activity is collected, the prompt is simply skipped.
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onUpdateInfo(Intent intent) {
            LogUtils.debug(tag, "onUpdateInfo:" + intent);
            if (intent != null) {
                Activity activity = null;
                if (activityRef != null && activityRef.get() != null) {
                    activity = activityRef.get();
                }
                // status, failcause and failreason default to 0, 0 and null when absent, and they
                // are only logged.
                int status = intent.getIntExtra("status", 0);
                int rtnCode = intent.getIntExtra("failcause", 0);
                String rtnMessage = intent.getStringExtra("failreason");

                Serializable info = intent.getSerializableExtra(
                        "updatesdk_update_info");

                // Any other payload, or none at all, means no prompt.
                if (info instanceof ApkUpgradeInfo) {
                    if (activity != null && canPromptUpdate(activity)) {
                        LogUtils.debug(tag, "There is a new update");
                        dispatchUpdate(activity, (ApkUpgradeInfo) info);
                    }
                }

                // Status is logged only while the activity can still be reached.
                if (activity != null) {
                    LogUtils.warn(tag, "onUpdateInfo status: " + status + ", rtnCode: " + rtnCode + ", " +
                            "rtnMessage: " + rtnMessage);
                }
            }
        }

        @Override
        public void onMarketInstallInfo(Intent intent) {
            // The market-install and store-error callbacks only log.
            LogUtils.debug(tag, "check update failed");
        }

        @Override
        public void onMarketStoreError(int result) {
            LogUtils.debug(tag, "check update failed");
        }

        @Override
        public void onUpdateStoreError(int i) {
            LogUtils.debug(tag, "check update failed");
        }
    }
}
