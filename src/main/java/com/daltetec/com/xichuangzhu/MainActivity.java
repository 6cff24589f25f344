package com.daltetec.com.xichuangzhu;

import android.os.Bundle;
import android.view.View;

/**
 * Started by SplashActivity, usually with an int "index" extra. Only the two overrides below are
 * defined here.
 */
public class MainActivity extends BaseMainActivity implements View.OnClickListener {

    /** Unread messages / notices, shown as the notification badge of the tabs. */
    public int unreadMessageCount, unreadNoticeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    @Override
    protected String getLaunchImageFunctionName() {
        return "getLaunchImageForAndroid";
    }

    /** The notification list is opened: nothing is unread any more. */
    public void clearUnreadCounts() {
        unreadMessageCount = 0;
        unreadNoticeCount = 0;
    }

}
