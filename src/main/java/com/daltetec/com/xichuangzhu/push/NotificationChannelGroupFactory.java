/*
 * Builds a platform NotificationChannelGroup from an id and a display name, without registering it
 * with any notification manager.
 */
package com.daltetec.com.xichuangzhu.push;

import android.app.NotificationChannelGroup;

public final class NotificationChannelGroupFactory {

    public static NotificationChannelGroup createChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
