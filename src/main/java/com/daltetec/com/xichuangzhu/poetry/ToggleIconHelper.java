/*
 * Sets a favorite toggle's image and tint from its collected state, whether it sits on a
 * transparent background, and the system night mode.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.core.widget.ImageViewCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;

public final class ToggleIconHelper {
    private ToggleIconHelper() {
    }

    public static void setToggleIcon(ImageView imageView, boolean isCollected) {
        applyToggleIconTint(imageView, isCollected, false);
    }

    /**
     * Does nothing for a null view. A collected icon is gold on a transparent background or in
     * night mode. Otherwise, a transparent background gives white and every other case uses the
     * quoteHeaderToggleIcon colour, including a collected icon on an opaque background in day
     * mode. setToggleIcon takes the opaque-background path.
     */
    public static void applyToggleIconTint(ImageView imageView, boolean isCollected, boolean isTransparentBg) {
        if (imageView == null) {
            return;
        }
        imageView.setImageResource(isCollected ? R.drawable.ic_favorite_yellow_no_hole_24dp :
                R.drawable.ic_favorite_fill_24dp);
        Context context = imageView.getContext();
        boolean isNightModeOn = NightModeUtils.isSystemNightOn(context);
        if (isCollected && (isTransparentBg || isNightModeOn)) {
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(context.getResources().getColor(R.color.colorGold)));
        } else if (isTransparentBg) {
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(Color.WHITE));
        } else {
            ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(context.getResources().getColor(R.color.quoteHeaderToggleIcon)));
        }
    }
}
