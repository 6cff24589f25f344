package com.daltetec.com.xichuangzhu.utils;

import android.content.res.ColorStateList;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Gives a switch the app's colours: a red thumb and track when on, grey when off.
 */
public class SwitchTintHelper {
    private static final int ON = 0xFFB1332A;
    private static final int THUMB_OFF = 0xFFF1F1F1;
    private static final int TRACK_OFF = 0xFFBDBDBD;

    public static void tintSwitch(SwitchCompat sw) {
        if (sw == null) {
            return;
        }
        int[][] states = {{android.R.attr.state_checked}, {}};
        sw.setThumbTintList(new ColorStateList(states, new int[]{ON, THUMB_OFF}));
        sw.setTrackTintList(new ColorStateList(states, new int[]{(ON & 0x00FFFFFF) | 0x80000000, TRACK_OFF}));
    }
}
