package com.daltetec.com.xichuangzhu.afiledialog;

import android.widget.LinearLayout;

/**
 * What a FileChooserController needs from the screen that shows it: the layout to fill with the
 * folder's entries, and a place for the title.
 */
public interface FileDialogView {

    LinearLayout getContentLayout();

    void setDialogTitle(String title);
}
