/*
 * Called by the purchase dialog through doPay: builds the font's local path from its object ID,
 * downloads and applies the font in the mode the owning click listener holds, and closes the font
 * sheet.
 */
package com.daltetec.com.xichuangzhu.utils;

import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.widget.FontPurchaseDialog;

class FontPayCallback implements FontPurchaseDialog.PayListener {
    final Font font;
    final FontItemClickListener owner;

    FontPayCallback(FontItemClickListener owner, Font font) {
        this.owner = owner;
        this.font = font;
    }

    @Override
    public void doPay() {
        String savePath = FileUtils.getFontFilePrefix() + this.font.getObjectId();
        String url = this.font.getUrl();
        // owner.position carries the panel mode, so a font bought from a callback-mode sheet is
        // returned to the pending callback once it has downloaded.
        owner.manager.downloadAndApply(savePath, url, owner.context, owner.position, this.font);
        owner.manager.bottomSheet.dismiss();
    }
}
