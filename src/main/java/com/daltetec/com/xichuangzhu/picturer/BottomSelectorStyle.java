/*
 * Gives the picture selector's bottom bar the app's look: the preview-select text uses the brand
 * color, and the selected-count badge uses a custom drawable with reverse-colored text.
 */
package com.daltetec.com.xichuangzhu.picturer;

import com.daltetec.com.xichuangzhu.R;
import com.luck.picture.lib.style.BottomNavBarStyle;
import com.valdafen.commonlib.utils.AppUtils;

public class BottomSelectorStyle extends BottomNavBarStyle {
    @Override
    public int getBottomPreviewSelectTextColor() {
        return AppUtils.appContext.getResources().getColor(R.color.brand);
    }

    @Override
    public int getBottomSelectNumResources() {
        return R.drawable.ps_demo_blue_num_selector;
    }

    @Override
    public int getBottomSelectNumTextColor() {
        return AppUtils.appContext.getResources().getColor(R.color.reverse);
    }
}
