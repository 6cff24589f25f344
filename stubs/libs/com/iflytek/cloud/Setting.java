// Stand-in for iFlytek MSC speech SDK (not served here): log settings (kept, not used).
package com.iflytek.cloud;

public class Setting {
    private static boolean showLog;
    private static boolean saveTestLog;
    private static String logPath;

    public static void setShowLog(boolean show) {
        showLog = show;
    }

    public static void setSaveTestLog(boolean save) {
        saveTestLog = save;
    }

    public static void setLogPath(String path) {
        logPath = path;
    }
}
