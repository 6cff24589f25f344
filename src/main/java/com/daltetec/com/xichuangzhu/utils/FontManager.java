/*
 * Central state and entry points for choosing fonts. Font groups and tag names fetched from cloud
 * functions are kept in static fields, and buildFontList turns them into the list the bottom sheet
 * shows, with one font per group for the selected tag. A tap in the sheet goes to
 * FontItemClickListener, which applies a local font, starts a download whose completion applies
 * it, or opens a purchase dialog. Applying means saveFontSelection writing the IDs and the group
 * JSON to preference keys chosen by mode, or, in MODE_CALLBACK, handing the font to a one-shot
 * listener set by selectFontForResult.
 */
package com.daltetec.com.xichuangzhu.utils;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.glance.config.WidgetOnlineFont;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.model.FontGroupTag;
import com.daltetec.com.xichuangzhu.sheet.TextFontBottomSheet;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 字体管理器
 */
public class FontManager {

    public static final String FIRST_PRESET_FONT_ID = "5c0b87a9303f39005f7233e5";
    public static final String SECOND_PRESET_FONT_ID = "5c00a330808ca400729ac8d9";
    public static final String THIRD_PRESET_FONT_ID = "5bfff9a344d904005f8eaf50";

    /**
     * Panel modes. Modes 1 to 3 pick their own preference keys in saveFontSelection, while 0 and
     * any unknown value use the main keys; MODE_CALLBACK saves nothing and returns the font to
     * pendingCallback.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_POETRY = 1;
    public static final int MODE_POETRY_SHARE = 2;
    public static final int MODE_IMAGE_SHARE = 3;
    public static final int MODE_CALLBACK = 4;

    /**
     * The sheet most recently shown; showBottomSheet sets it before any item or pay listener can
     * dismiss it.
     */
    TextFontBottomSheet bottomSheet;
    /**
     * Hears loadComplete after a downloaded font is applied, and checkComplete after a local font
     * is applied or when checkFonts finds nothing to download; may be null.
     */
    FontLoadListener loadListener;
    /**
     * One-shot listener for MODE_CALLBACK, cleared by notifyPendingCallback before it is called.
     */
    private OnFontSelectedListener pendingCallback;

    // 缓存
    public static LinkedHashMap<String, FontGroup> fontGroups;
    /**
     * Tab labels: "全部", then "我的" if a user was logged in at fetch time, then the server's tag
     * names; selectedTagIndex indexes this list.
     */
    public static List<String> fontTags;
    public static int selectedTagIndex = 0;

    /**
     * Guards fetchFontData against overlapping calls; it is set when the two requests start and
     * cleared in the tag request's callback.
     */
    private static boolean fetching = false;
    /**
     * Created eagerly as the single instance, so the listener, sheet and pending-callback fields
     * are shared by every caller of getInstance.
     */
    private static FontManager instance = new FontManager();

    /** MODE_CALLBACK 模式下的面板识别键 */
    public static String pendingKey = "";

    /**
     * 按是否诗词模式打开字体面板。
     */
    public void openFontSheetByFlag(Context context, boolean isPoetry) {
        openFontSheet(context, isPoetry ? MODE_POETRY : MODE_DEFAULT);
    }

    /**
     * 简化版下载接口：使用 Font 对象自动应用
     */
    public void downloadAndApplyByFlag(String savePath, String url, Context context, boolean isSave, Font font) {
        downloadAndApply(savePath, url, context, isSave ? MODE_POETRY : MODE_DEFAULT, font);
    }

    /**
     * 面板以「选择回调」模式打开，不写入缓存。
     * 用户选择后通过 callback 回调，面板自动收起。
     *
     * @param context  上下文
     * @param key      面板识别键，通过 {@link #pendingKey} 读取
     * @param callback 用户选择字体后的回调
     */
    public void selectFontForResult(Context context, String key, OnFontSelectedListener callback) {
        // A null key is stored as an empty string, so readers of pendingKey never see null.
        pendingKey = key != null ? key : "";
        this.pendingCallback = callback;
        openFontSheet(context, MODE_CALLBACK);
    }

    /**
     * Classifies a font for the sheet: VIP fonts depend on membership, paid fonts on whether they
     * were bought, and free fonts only on whether the file is on the device. For example, a paid
     * font the user bought but has not downloaded returns 7, which FontItemClickListener downloads
     * and applies.
     */
    public static int getFontStatus(Font font) {
        if (font.isVip()) {
            if (CommonUtils2.isMember(LCUser.getCurrentUser())) {
                return font.isLoad() ? 0 : 1;
            } else {
                return 2;
            }
        } else if (font.isPay()) {
            if (font.isBought()) {
                return font.isLoad() ? 6 : 7;
            } else {
                return 5;
            }
        } else {
            return font.isLoad() ? 3 : 4;
        }
    }

    // ── 缓存 ──
    public static FontGroup getCachedFontGroup() {
        // The group is stored as serialized JSON; a missing or unparsable value makes this return
        // null after the exception is printed.
        String json = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL");
        try {
            return (FontGroup) LCObject.parseLCObject(json);
        } catch (Exception e) { e.printStackTrace(); return null; }
    }
    /** 分享字体未设置时，从诗词字体同步 */
    public static void ensurePoetryShareSynced(Context context) {
        if (context == null) return;
        // An empty share group ID is taken to mean the share choice was never set, so the poetry
        // choice is copied over.
        if (TextUtils.isEmpty(AppPrefs.getString(context, "FONT_GROUP_POETRY_SHARE"))) {
            syncPoetryShareCache(context);
        }
    }

    public static FontGroup getCachedPoetryGroup() {
        String json = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL_POETRY");
        try {
            return (FontGroup) LCObject.parseLCObject(json);
        } catch (Exception e) { e.printStackTrace(); return null; }
    }

    public static FontGroup getCachedShareGroup() {
        // Runs the sync first, so an unset share choice is filled from the poetry choice before it
        // is read.
        ensurePoetryShareSynced(XichuangzhuApplication.appContext);
        String json = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL_POETRY_SHARE");
        try {
            FontGroup g = (FontGroup) LCObject.parseLCObject(json);
            if (g != null) return g;
        } catch (Exception e) { e.printStackTrace(); }
        // If the share JSON is missing or does not parse, the poetry group is returned instead.
        return getCachedPoetryGroup();
    }

    // ── 单例 ──
    public static FontManager getInstance() {
        return instance;
    }

    // ── 数据拉取 ──
    public static void fetchFontData() {
        // A second call while a fetch is in progress returns at once without requesting anything.
        if (fetching) return;
        fetching = true;

        Map<String, Object> fontGroupParams = new HashMap<String, Object>();
        fontGroupParams.put("client", "android");
        fontGroupParams.put("cache", true);
        CloudApi.callFunction("getAllFontGroupsWithBoughtStatus", fontGroupParams, new FunctionCallback<List<FontGroup>>() {
            @Override
            public void done(List<FontGroup> fontGroupList, LCException e) {
                // An empty or failed result leaves the previous fontGroups cache in place; a
                // non-empty one replaces it, keyed by group object ID in server order.
                if (fontGroupList != null && fontGroupList.size() > 0) {
                    fontGroups = new LinkedHashMap<>();
                    for (FontGroup group : fontGroupList) {
                        fontGroups.put(group.getObjectId(), group);
                    }
                    WidgetOnlineFont.updateFontFiles(XichuangzhuApplication.appContext, fontGroupList);
                }
            }
        });

        CloudApi.callFunction("getAllFontGroupTags", null, new FunctionCallback<List<FontGroupTag>>() {
            @Override
            public void done(List<FontGroupTag> fontGroupTags, LCException e) {
                if (fontGroupTags != null && fontGroupTags.size() > 0) {
                    // Example: a logged-in user with server tags A and B gives ["全部", "我的", "A",
                    // "B"]; with no user it gives ["全部", "A", "B"].
                    fontTags = new ArrayList<>();
                    fontTags.add("全部");
                    if (LCUser.getCurrentUser() != null) {
                        fontTags.add("我的");
                    }
                    for (FontGroupTag tag : fontGroupTags) {
                        fontTags.add(tag.getName());
                    }
                }
                // Cleared here whatever the tag result was, so the next fetchFontData can run once
                // the tag request has answered.
                fetching = false;
            }
        });
    }

    // ── 打开面板 ──
    public void openFontSheet(Context context, int mode) {
        // Reuses the cached groups when there are any; otherwise it loads them first and opens the
        // sheet from the request's callback.
        if (fontGroups != null && fontGroups.size() > 0) {
            showBottomSheet(context, mode);
        } else {
            loadGroupsThenOpen(context, mode);
        }
    }

    private void loadGroupsThenOpen(final Context context, final int mode) {
        // Unlike fetchFontData this passes no parameters and does not touch fontTags; if the
        // result is empty or the call fails, no sheet is opened.
        CloudApi.callFunction("getAllFontGroupsWithBoughtStatus", null, new FunctionCallback<List<FontGroup>>() {
            @Override
            public void done(List<FontGroup> fontGroupList, LCException e) {
                if (fontGroupList != null && fontGroupList.size() > 0) {
                    fontGroups = new LinkedHashMap<>();
                    for (FontGroup group : fontGroupList) {
                        fontGroups.put(group.getObjectId(), group);
                    }
                    showBottomSheet(context, mode);
                }
            }
        });
    }

    private void showBottomSheet(Context context, int mode) {
        if (mode == MODE_POETRY_SHARE) {
            // Fills an unset share choice from the poetry choice before the share sheet is built.
            ensurePoetryShareSynced(context);
        }
        // The same list instance goes to the sheet and to the click listener, so a tapped index
        // maps to the font shown at that index.
        final List<Font> fontList = buildFontList();
        bottomSheet = new TextFontBottomSheet(context, mode, fontList,
                new FontItemClickListener(this, fontList, context, mode));
        // The sheet is offset 200 dp from the top, converted to pixels for this device.
        int offsetPx = DensityUtils.dpToPx(context, 200.0F);
        bottomSheet.setTopOffset(offsetPx);
        // The cast requires an AppCompatActivity context to reach the fragment manager.
        bottomSheet.show(
                ((AppCompatActivity) context).getSupportFragmentManager(),
                "textFontBottomSheet"
        );
    }

    /**
     * Picks one font per cached group in the order of fontGroups, which must be non-null here.
     * With tags loaded and a valid selectedTagIndex, each group contributes its font for that tag
     * name, and groups that have none are skipped.
     */
    public List<Font> buildFontList() {
        List<Font> result = new ArrayList<>();
        List<FontGroup> groupList = new ArrayList<>(fontGroups.values());
        for (FontGroup group : groupList) {
            // Without tags, or with an out-of-range index, the index is reset to 0 and the group's
            // own font is used. Example: with 3 tags and index 5, the first group adds its own
            // font, and the later groups then use the tag at index 0.
            if (fontTags == null || selectedTagIndex >= fontTags.size()) {
                selectedTagIndex = 0;
                if (group.getFont() != null) result.add(group.getFont());
            } else {
                Font font = group.getFontByTag(fontTags.get(selectedTagIndex));
                if (font != null) result.add(font);
            }
        }
        return result;
    }

    /** 直接下载字体文件，下载结果交给调用方的监听器 */
    public static void downloadFont(String savePath, String url, Context context, FileDownloader.DownloadListener listener) {
        // Only starts the download; nothing is saved or applied, and the result goes to the
        // caller's listener.
        FileDownloader.getInstance().download(url, savePath, listener);
    }

    public void downloadAndApply(String savePath, String url, Context context,
                                  final int mode, final Font font) {
        // The dialog cannot be cancelled, so it stays open until FontDownloadCallback dismisses it
        // on success or failure.
        final LoadingDialog2 progressDialog = new LoadingDialog2(context, "下载中...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        FileDownloader.getInstance().download(url, savePath, new FontDownloadCallback(this, context, progressDialog, mode, font, savePath));
    }

    // ── 外部接口 ──
    public void setLoadListener(FontLoadListener listener) {
        loadListener = listener;
    }

    /** 将选中的字体持久化到对应缓存键 */
    void saveFontSelection(Context context, Font font, int mode) {
        // Each branch stores the font ID and group ID. When the group is in the fetched cache, it
        // also stores the group JSON that the getCached methods parse; a group missing from the
        // cache leaves the old JSON in place.
        if (font == null) return;
        if (mode == MODE_IMAGE_SHARE) {
            AppPrefs.putString(context, "FONT_ID_SHARE_IMAGE", font.getObjectId());
            AppPrefs.putString(context, "FONT_GROUP_SHARE_IMAGE", font.getGroupId());
        } else if (mode == MODE_POETRY_SHARE) {
            AppPrefs.putString(context, "FONT_ID_POETRY_SHARE", font.getObjectId());
            AppPrefs.putString(context, "FONT_GROUP_POETRY_SHARE", font.getGroupId());
            FontGroup group = fontGroups != null
                    ? fontGroups.get(font.getGroupId()) : null;
            if (group != null) {
                ObjectPrefs.putObject(context, group.toString(), "FONT_GROUP_MODEL_POETRY_SHARE");
            }
        } else if (mode == MODE_POETRY) {
            AppPrefs.putString(context, "FONT_ID_POETRY", font.getObjectId());
            AppPrefs.putString(context, "FONT_GROUP_POETRY", font.getGroupId());
            FontGroup group = fontGroups != null
                    ? fontGroups.get(font.getGroupId()) : null;
            if (group != null) {
                ObjectPrefs.putObject(context, group.toString(), "FONT_GROUP_MODEL_POETRY");
            }
            // 同步到分享页面
            syncPoetryShareCache(context);
        } else {
            AppPrefs.putString(context, "FONT_ID", font.getObjectId());
            AppPrefs.putString(context, "FONT_GROUP", font.getGroupId());
            FontGroup group = fontGroups != null
                    ? fontGroups.get(font.getGroupId()) : null;
            if (group != null) {
                ObjectPrefs.putObject(context, group.toString(), "FONT_GROUP_MODEL");
            }
        }
    }

    /** 通知 CALLBACK 模式的 pendingCallback 并清除 */
    void notifyPendingCallback(Font font) {
        // The field is cleared before the call, so each callback fires at most once, and a later
        // selection with no new request does nothing.
        OnFontSelectedListener cb = pendingCallback;
        pendingCallback = null;
        if (cb != null && font != null) {
            cb.onFontSelected(font);
        }
    }

    /** 将诗词字体设置同步到分享页面 */
    public static void syncPoetryShareCache(Context context) {
        // Copies the poetry IDs over the share IDs every time, even empty values, but copies the
        // group JSON only when the poetry JSON exists.
        if (context == null) return;
        String groupId = AppPrefs.getString(context, "FONT_GROUP_POETRY");
        String fontId = AppPrefs.getString(context, "FONT_ID_POETRY");
        AppPrefs.putString(context, "FONT_GROUP_POETRY_SHARE", groupId);
        AppPrefs.putString(context, "FONT_ID_POETRY_SHARE", fontId);
        // 同步完整字体对象缓存
        Object obj = ObjectPrefs.getObject(context, "FONT_GROUP_MODEL_POETRY");
        if (obj != null) {
            ObjectPrefs.putObject(context, obj, "FONT_GROUP_MODEL_POETRY_SHARE");
        }
    }

    /**
     * 「选择回调」模式下接收用户选中的字体。
     */
    public interface OnFontSelectedListener {
        void onFontSelected(Font font);
    }

    /** The listener under the name the display settings use. */
    public interface Callback extends FontLoadListener {
    }

    /**
     * Same as setLoadListener, under the name the display settings use.
     */
    public void setCallback(FontLoadListener listener) {
        setLoadListener(listener);
    }

    /** Opens the font sheet and hands the font the user picks to callback. */
    public void showFontPicker(Context context, String key, OnFontSelectedListener callback) {
        selectFontForResult(context, key, callback);
    }

    /**
     * Makes sure the chosen font (main or poetry) is on the device: a missing file is downloaded and
     * applied (the listener hears loadComplete), otherwise the listener hears checkComplete.
     */
    public void checkFonts(android.app.Activity activity, boolean poetry) {
        // Reads the saved group rather than the fetched cache, so it does not depend on
        // fetchFontData having run; the group's own font is the one checked.
        FontGroup group = poetry ? getCachedPoetryGroup() : getCachedFontGroup();
        Font font = group == null ? null : group.getFont();
        // A font with no URL cannot be downloaded, so it is treated as present and the listener
        // hears checkComplete.
        if (font != null && !font.isLoad() && !TextUtils.isEmpty(font.getUrl())) {
            downloadAndApply(FileUtils.getFontFilePrefix() + font.getObjectId(), font.getUrl(), activity,
                    poetry ? MODE_POETRY : MODE_DEFAULT, font);
            return;
        }
        if (loadListener != null) {
            loadListener.checkComplete();
        }
    }

    public interface FontLoadListener {
        void loadComplete();

        void checkComplete();
    }
}
