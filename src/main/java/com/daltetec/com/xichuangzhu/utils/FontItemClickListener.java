/*
 * Handles a tap on a font in the font sheet. It looks up the tapped font, gets its status code
 * from FontManager.getFontStatus and branches on it. Fonts already on the device are applied or
 * returned to the pending callback, fonts that are available but not downloaded are downloaded and
 * applied, and locked fonts open a purchase dialog. The fonts list must be the same list the sheet
 * displays, because the tapped index reads it directly.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.widget.FontPurchaseDialog;

import java.util.List;

class FontItemClickListener implements AdapterView.OnItemClickListener {
    final FontManager manager;
    final List fonts;
    final Context context;
    /**
     * Despite its name this holds the panel mode from the constructor (one of the FontManager
     * MODE_ constants), not a list position.
     */
    final int position;

    FontItemClickListener(FontManager manager, List fontList, Context context, int mode) {
        this.manager = manager;
        this.fonts = fontList;
        this.context = context;
        this.position = mode;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        Font font = (Font) fonts.get(index);
        // Codes: 0 a member's VIP font on the device, 1 the same but not downloaded, 2 a VIP font
        // for a non-member, 3 a free font on the device, 4 a free font not downloaded, 5 paid and
        // not bought, 6 bought and on the device, 7 bought but not downloaded.
        int statue = FontManager.getFontStatus(font);
        switch (statue) {
            case 0:
            case 3:
            case 6:
                // Tapping the font that is already checked for this mode does nothing, and the
                // sheet stays open.
                if (!font.isChecked(context, position)) {
                    if (position == FontManager.MODE_CALLBACK) {
                        manager.notifyPendingCallback(font);
                        manager.bottomSheet.dismiss();
                    } else {
                        manager.saveFontSelection(context, font, position);
                        if (manager.loadListener != null) {
                            manager.loadListener.checkComplete();
                        }
                        manager.bottomSheet.dismiss();
                    }
                }
                break;
            // Code 2 opens the purchase dialog without a pay listener, so nothing in this listener
            // reacts when it completes.
            case 2:
                FontPurchaseDialog dialog = new FontPurchaseDialog(context, font);
                dialog.show();
                break;
            case 1:
            case 4:
            case 7:
                // The local file name is the font's object ID under the font directory prefix, the
                // same path that FontPayCallback and checkFonts build.
                String savePath = FileUtils.getFontFilePrefix() + font.getObjectId();
                String url = font.getUrl();
                manager.downloadAndApply(savePath, url, context, position, font);
                manager.bottomSheet.dismiss();
                break;
            case 5:
                dialog = new FontPurchaseDialog(context, font);
                // For a paid font that has not been bought, a completed payment downloads and
                // applies it through FontPayCallback.
                dialog.setPayListener(new FontPayCallback(this, font));
                dialog.show();
                break;
        }
    }
}
