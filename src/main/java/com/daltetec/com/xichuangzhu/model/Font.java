/*
 * LeanCloud "Font" record whose accessors pick values by night mode, app language and payment
 * kind, and compare the font's group with saved font settings. getImage and getName choose between
 * plain and Tr-suffixed fields. previewFileUrl then prefers the night file in night mode, falls
 * back to the day file, and returns an empty string when neither has a URL. isLoad checks for a
 * local file, and isChecked works out which group id a given setting slot currently holds.
 */
package com.daltetec.com.xichuangzhu.model;

import com.valdafen.commonlib.utils.AppUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;

import com.daltetec.com.xichuangzhu.utils.FileUtils;

import com.daltetec.com.xichuangzhu.utils.FontManager;

import android.content.Context;
import android.text.TextUtils;

import cn.leancloud.LCFile;
import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;

@LCClassName("Font")
public class Font extends LCObject {
    /**
     * Uses the night key only in night mode and only when that file has a non-empty URL; otherwise
     * it uses the day key, and returns "" when neither has a URL, so callers never get null.
     */
    private String previewFileUrl(String nightKey, String dayKey) {
        if (NightModeUtils.isNightMode(XichuangzhuApplication.getInstance())) {
            LCFile f = this.getLCFile(nightKey);
            if (f != null && !TextUtils.isEmpty(f.getUrl())) {
                return f.getUrl();
            }
        }

        LCFile f = this.getLCFile(dayKey);
        if (f != null && !TextUtils.isEmpty(f.getUrl())) {
            return f.getUrl();
        }

        return "";
    }

    public int getChineseKind() {
        return this.getInt("chineseKind");
    }

    public FontGroup getGroup() {
        return this.getLCObject("group");
    }

    public String getGroupId() {
        // isLoad and isChecked both use this id and compare it against fixed or saved ids.
        return this.getGroup().getObjectId();
    }

    public String getImage() {
        // chineseKind 1 picks the Tr-suffixed preview keys and 0 picks the plain keys; any other
        // value, for example 2, falls through to the app language, where "2" picks the Tr keys.
        if (this.getChineseKind() == 1) {
            return previewFileUrl("previewImageTrNight", "previewImageTr");
        } else if (this.getChineseKind() == 0){
            return previewFileUrl("previewImageNight", "previewImage");
        }

        if (XichuangzhuApplication.getInstance().getLanguage().equals("2")) {
            return previewFileUrl("previewImageTrNight", "previewImageTr");
        } else {
            return previewFileUrl("previewImageNight", "previewImage");
        }
    }

    public String getName() {
        return XichuangzhuApplication.getInstance().getLanguage().equals("2")?this.getString("nameTr"):this.getString("name");
    }

    public int getPayKind() {
        return this.getInt("payKind");
    }

    public int getPrice() {
        // Returns 0 whenever getName gives null, and that result depends on language: with
        // language "2", a missing nameTr zeroes the price even when name is set.
        return this.getName() == null?0:this.getInt("price");
    }

    public String getUrl() {
        return this.getString("url");
    }

    public boolean isBought() {
        return this.getBoolean("isBought");
    }

    public boolean isChecked(Context context, boolean isMarkForAll) {
        // true maps to slot 1, the poetry setting, and false maps to slot 0, the general
        // FONT_GROUP setting, of the int overload below.
        return this.isChecked(context, isMarkForAll?1:0);
    }

    public boolean isFree() {
        return this.getInt("payKind") == 0;
    }

    public boolean isLoad() {
        // Any of these three fixed group ids counts as loaded. A font in any other group counts as
        // loaded only when a file named after its objectId exists in the font directory.
        if (!this.getGroupId().equals("5c0b87a9303f39005f7233e5") && !this.getGroupId().equals("5c00a330808ca400729ac8d9") && !this.getGroupId().equals("5bfff9a344d904005f8eaf50")) {
            String fontName = FileUtils.getFontDirectory() + this.getObjectId();
            return FileUtils.isFontFileExists(fontName);
        } else {
            return true;
        }
    }

    public boolean isPay() {
        return this.getInt("payKind") == 2;
    }

    public boolean isSystem() {
        return this.getBoolean("isSystem");
    }

    public boolean isVip() {
        // In the pro flavor no font is VIP; otherwise payKind 1 means VIP, next to 0 for free in
        // isFree and 2 for paid in isPay.
        return AppUtils.proFlavor.equals(AppUtils.getAppFlavor())? false:this.getInt("payKind") == 1;
    }

    public boolean needSimple() {
        return this.getBoolean("simplifiedChineseRequired");
    }

    public boolean needTradtional() {
        return this.getBoolean("traditionalChineseRequired");
    }

    public void setIsBought(boolean isBought) {
        this.put("isBought", Boolean.valueOf(isBought));
    }

    // type selects which stored font group setting this font is compared against
    public boolean isChecked(Context context, int type) {
        // Fallback id for slots 1 to 3 when nothing is saved; slots 4 and 0 replace it below with
        // their own handling.
        String chosenFont = "5bfff9a344d904005f8eaf50";
        if(type == 3) {
            String shareImageFont = AppPrefs.getPrefString(context, "FONT_GROUP_SHARE_IMAGE");
            if (!TextUtils.isEmpty(shareImageFont)) {
                chosenFont = shareImageFont;
            }
        } else if(type == 2) {
            // Slot 2 prefers the poetry-share setting, then the poetry setting, then the fallback
            // id above.
            String poetryFont = AppPrefs.getPrefString(context, "FONT_GROUP_POETRY_SHARE");
            if(TextUtils.isEmpty(poetryFont)) {
                poetryFont = AppPrefs.getPrefString(context, "FONT_GROUP_POETRY");
            }

            if(!TextUtils.isEmpty(poetryFont)) {
                chosenFont = poetryFont;
            }
        } else if(type == 1){
            String poetryFont = AppPrefs.getPrefString(context, "FONT_GROUP_POETRY");
            if (!TextUtils.isEmpty(poetryFont)) {
                chosenFont = poetryFont;
            }
        } else if (type == 4) {
            // Slot 4 compares against FontManager's pending key and never matches while that key
            // is empty.
            chosenFont = FontManager.pendingKey;
            if (TextUtils.isEmpty(chosenFont)) {
                return false;
            }
        } else {
            // Any type other than 1 to 4, including 0, reads FONT_GROUP and uses a different
            // fallback id: with nothing saved, type 0 compares against "5c00a330808ca400729ac8d9",
            // so only fonts in that group count as checked.
            chosenFont = AppPrefs.getPrefString(context, "FONT_GROUP");
            if (TextUtils.isEmpty(chosenFont)) {
                chosenFont = "5c00a330808ca400729ac8d9";
            }
        }
        return this.getGroupId().equals(chosenFont);
    }
}
