package com.daltetec.com.xichuangzhu.utils;

/**
 * Records a usage event (name and value) in the app's log; no statistics service is called.
 */
public class StatisticsHelper {

    public void logEvent(String event, String value) {
        LogUtils.d("StatisticsHelper", "event " + event + "=" + value);
    }
}
