package com.daltetec.com.xichuangzhu.utils;

import android.view.View;
import android.widget.TextView;

/**
 * A count badge: hidden at 0, the number up to 99, "99+" above.
 */
public class BadgeViewUtils {

    public static void setBadgeCount(TextView badge, int count) {
        if (badge == null) {
            return;
        }
        if (count <= 0) {
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setVisibility(View.VISIBLE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }
}
