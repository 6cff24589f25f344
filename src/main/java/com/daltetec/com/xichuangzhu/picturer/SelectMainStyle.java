/*
 * Overrides the picture selector's main style so the selection text is drawn in the app's brand
 * color.
 */
package com.daltetec.com.xichuangzhu.picturer;

import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.utils.AppUtils;

public class SelectMainStyle extends com.luck.picture.lib.style.SelectMainStyle {
    @Override
    public int getSelectTextColor() {
        return AppUtils.appContext.getResources().getColor(R.color.brand);
    }
}
