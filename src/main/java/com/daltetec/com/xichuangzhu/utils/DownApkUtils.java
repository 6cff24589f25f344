/*
 * Downloads an app update APK through the system DownloadManager and installs it. The download id
 * is stored under "UPDATEID" so a later download() call can check the earlier task: a finished
 * file from the same package with a higher versionCode is installed at once, a finished file that
 * fails that check is removed and fetched again, and a failed task is restarted. The single
 * instance is created on the first getInstance() call and keeps the DownloadManager it looked up,
 * while gotoDownLoad keeps its latest request in a field.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import androidx.core.content.FileProvider;

import com.daltetec.com.xichuangzhu.SharedParametersService;

import java.io.File;

public class DownApkUtils {
    private DownloadManager dManager;
    private DownloadManager.Request req;

    private static DownApkUtils instance;

    private DownApkUtils() {

    }

    public static DownApkUtils getInstance() {
        if (instance == null) {
            instance = new DownApkUtils();
        }
        return instance;
    }

    /**
     * Looks the service up from the application context once and reuses it on later calls.
     */
    private DownloadManager getDM(Context context) {
        if (dManager == null) {
            dManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return dManager;
    }

    /**
     * 启动下载
     *
     * @param context
     * @param url
     */
    public void download(Context context, String url) {
        // Zero means no update download has been recorded, so a new one is started.
        long downloadId = SharedParametersService.getLongValue(context, "UPDATEID");
        if (downloadId != 0L) {
            LogUtils.i("install---11");
            //查看下载任务的下载状态
            int downloadStatus = getDownloadStatus(context, downloadId);
            // Only successful and failed tasks are acted on; pending, running or paused tasks, and
            // an id with no DownloadManager row (status -1), fall through and nothing happens.
            if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                //安装
                LogUtils.i("install---22");
                File downloadPath = getDownloadPath(context, downloadId);
                String downlaodFilePath = downloadPath.getPath();
                if (downlaodFilePath != null) {
                    PackageInfo apkInfo = getApkInfo(context, downlaodFilePath);
                    // For example a downloaded versionCode 12 against an installed 11 installs; 11
                    // against 11 removes the task and downloads again.
                    if (compare(apkInfo, context)) {
                        LogUtils.i("install---44");
                        installApk(context, downloadId);
                        return;
                    } else {
                        LogUtils.i("install---55");
                        // Removing the stale task lets gotoDownLoad below start fresh and store a
                        // new id.
                        getDM(context).remove(downloadId);
                    }
                }
                LogUtils.i("install---66");
                gotoDownLoad(context, url);

            } else if (downloadStatus == DownloadManager.STATUS_FAILED) {
                //重新下载
                gotoDownLoad(context, url);
                LogUtils.i("install---77");
            }
        } else {
            gotoDownLoad(context, url);
            LogUtils.i("install---88");
        }
    }


    /**
     * 查看下载任务的下载状态
     *
     * @param downloadId
     * @return
     */
    private int getDownloadStatus(Context context, long downloadId) {
        // Returns the task's COLUMN_STATUS value, or -1 when the cursor is null or has no row for
        // the id; the finally block closes any cursor that was returned.
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = getDM(context).query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int i = c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
                    return c.getInt(i);
                }
            } finally {
                c.close();
            }
        }
        return -1;
    }

    /**
     * 查看下载任务的下载路径
     *
     * @param downloadId
     * @return
     */
    private File getDownloadPath(Context context, long downloadId) {
        // Falls back to this name when DownloadManager has no row for the id.
        String path = "update.apk";
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
        Cursor c = getDM(context).query(query);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    int i = c.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
                    String localFile = c.getString(i);
                    // Only the last segment of the local URI, slash included, is kept and resolved
                    // under the app's external Downloads directory, the same directory
                    // gotoDownLoad writes to.
                    path = localFile.substring(localFile.lastIndexOf("/"));
                }
            } finally {
                c.close();
            }
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, path);
        return file;
    }


    /**
     * 执行下载
     *
     * @param context
     * @param downUrl
     */
    private void gotoDownLoad(Context context, String downUrl) {
        // Each call enqueues a new task and its id replaces the stored UPDATEID, so download()
        // only ever checks the latest task.
        ToastUtils.shortShowToast("后台下载中...");
        //初始化Download对象
        DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The task only runs over Wi-Fi, shows a visible notification while downloading, and saves
        // to xczupdate.apk in the app's external Downloads directory.
        req = new DownloadManager.Request(Uri.parse(downUrl));
        //设置允许使用的网络类型，这里只允许wifi
        req.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        //下载中显示通知栏
        req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //设置下载到手机时存放的位置
        req.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "xczupdate.apk");
        //设置通知栏标题
        req.setTitle("西窗烛最新版本");
        req.setDescription("西窗烛最新版本");
        //设置mime类型,当下载任务完成,系统会默认提供支持该mime类型的应用打开下载的文件
        req.setMimeType("application/vnd.android.package-archive");
        //开启下载
        long refernece = dManager.enqueue(req);
        // getDownloadStatus and getDownloadPath later query DownloadManager by this stored id.
        SharedParametersService.saveLongValue(context, "UPDATEID", (int) refernece);
    }

    /**
     * 获取下载文件信息
     *
     * @return
     */
    private static PackageInfo getApkInfo(Context context, String filePath) {
        PackageManager pm = context.getPackageManager();
        // Reads the package name and versionCode from the APK file on disk; the result is null
        // when the file cannot be parsed.
        PackageInfo pkgInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (pkgInfo == null) {
            pkgInfo = null;
        }
        return pkgInfo;
    }

    /**
     * 对比下载软件与安装软件是否同一个包名且版本号较新
     *
     * @return
     */
    private static boolean compare(PackageInfo downloadPkg, Context context) {
        // True only when the APK has the same package name as this app and a strictly higher
        // versionCode; a null package info or a lookup failure gives false.
        boolean returnBool = false;
        if (downloadPkg != null) {
            String downloadPackageName = downloadPkg.packageName;
            String localPackageName = context.getPackageName();
            if (downloadPackageName.equals(localPackageName)) {
                try {
                    PackageInfo localpkg = context.getPackageManager().getPackageInfo(localPackageName, 0);
                    if (downloadPkg.versionCode > localpkg.versionCode) {
                        returnBool = true;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnBool;
    }

    /**
     * 安装应用
     */
    public void installApk(Context context, long myDwonloadID) {
        File file = getDownloadPath(context, myDwonloadID);
        // From Android N on, the file goes to the installer as a FileProvider content URI with its
        // MIME type taken from the resolver; older versions get a file URI with the APK MIME type
        // set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtils.i("install-----" + file.getPath());
            Uri fileUri = FileProvider.getUriForFile(context, "com.daltetec.com.xichuangzhu.FileProvider", file);//参数2:清单文件中provider节点里面的authorities ; 参数3:共享的文件,即apk包的file类
            Intent install = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work from a non-Activity context; setFlags replaces all
            // flags, so the read grant has to be added after it.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            install.setDataAndType(fileUri, context.getContentResolver().getType(fileUri));
            context.startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
    }

}
