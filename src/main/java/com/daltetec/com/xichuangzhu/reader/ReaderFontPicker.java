/*
 * Picks the reader font. A background thread builds a list of the cached fonts whose ids are in
 * builtInFontIds, sorted in that array's order. The list is then shown in a FontPickerDialog on
 * the UI thread. Tapping a row branches on FontManager.getFontStatus: the font is applied at once,
 * downloaded and then applied, or offered in a purchase dialog. Applying stores the font id under
 * "reader_font", which is the key FontPickerDialog reads to mark the font in use. It also saves
 * the display name and reports that name through the launch callback.
 */
package com.daltetec.com.xichuangzhu.reader;

import app.reader.prefs.ActivityHooks;
import app.reader.prefs.ReaderPrefs;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.model.Font;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.FileDownloader;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.FontManager;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog2;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.FontPurchaseDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 阅读器字体选择器：在后台线程组装内置字体列表，弹出选择框，并按字体状态应用、下载或提示购买。
 */
public final class ReaderFontPicker implements ActivityHooks.ActivityLauncher {

    private static final String builtInFont0 = "5c0ccd8e44d904005f25bf35";
    private static final String builtInFont1 = "5bfff9fd67f3560066d94904";
    private static final String builtInFont2 = "5c00a093808ca400729aaa35";
    private static final String builtInFont3 = "5c17971e9f545404748601f1";
    private static final String builtInFont4 = "5c1793d31579a3005f470eaf";
    private static final String builtInFont5 = "5c00a81c9f545400674ca5ac";

    private static final String builtInFont6 = "6018138648cec207fa19b2c6";
    private static final String builtInFont7 = "5c0d2893fb4ffe00694f9914";
    private static final String builtInFont8 = "5c0d2cae44d904005f2bb49d";
    private static final String builtInFont9 = "6016e7cd48cec207fa12f5c1";

    /**
     * This array order is the order of the rows in the picker. A cached font whose id is not
     * listed here is never shown.
     */
    private static final String[] builtInFontIds = new String[]
            {builtInFont0, builtInFont1, builtInFont2, builtInFont3, builtInFont4,
                    builtInFont5, builtInFont6, builtInFont7, builtInFont8, builtInFont9};

    @Override
    public void launch(final Activity act, final String bookId,
                       final ActivityHooks.LaunchCallback callback) {
        // bookId is not used; the font list is built off the UI thread and shown later through
        // runOnUiThread.
        new Thread(() -> loadFontList(act, callback)).start();
    }

    // 在后台线程组装按内置字体顺序排列的列表，再回到主线程展示
    private void loadFontList(final Activity act, final ActivityHooks.LaunchCallback callback) {
        // 缓存为空时先拉取字体数据
        if (FontManager.fontGroups == null || FontManager.fontGroups.isEmpty()) {
            // Runs only when the group cache is null or empty. The null check below still guards
            // the loop if the cache stays null.
            FontManager.fetchFontData();
        }

        final List<Font> fontList = new ArrayList<>();
        final List<String> fontListSource = Arrays.asList(builtInFontIds);
        if (FontManager.fontGroups != null) {
            // Takes one font per group, its simple font, and keeps it only if its id is in
            // builtInFontIds. The LCObject is cast to Font, so the simple font must be a Font
            // instance.
            for (final FontGroup fontGroup : FontManager.fontGroups.values()) {
                final LCObject obj = fontGroup.getSimpleFont();
                // 检查是否是指定的字体ID
                if (obj != null && fontListSource.contains(obj.getObjectId())) {
                    final Font font = (Font) obj;
                    fontList.add(font);
                }
            }
        }
        // 按内置字体 id 的顺序排序
        Collections.sort(fontList, (o1, o2) -> {
            int index1 = fontListSource.indexOf(o1.getObjectId());
            int index2 = fontListSource.indexOf(o2.getObjectId());
            return Integer.compare(index1, index2);
        });
        act.runOnUiThread(() -> showFontList(act, fontList, callback));
    }

    private void showFontList(final Activity act, final List<Font> fontList,
                              final ActivityHooks.LaunchCallback callback) {
        showFontDialog(act, fontList, callback);
    }

    private void showFontDialog(final Activity act, final List<Font> fontList,
                                final ActivityHooks.LaunchCallback callback) {
        final FontPickerDialog.FontPickerBuilder builder = new FontPickerDialog.FontPickerBuilder(act);
        // 填入数据和点击事件并显示对话框
        builder.showFonts(fontList, (parent, view, position, id) ->
                onFontChosen(fontList, act, callback, builder, parent, view, position, id));
    }

    // 字体列表的点击处理
    private void onFontChosen(final List<Font> fontList, final Activity act,
                              final ActivityHooks.LaunchCallback callback,
                              final FontPickerDialog.FontPickerBuilder builder,
                              final AdapterView<?> parent, final View view, final int position, final long id) {
        // position indexes fontList directly, which is also the adapter's list, so row and font
        // line up.
        final Font font = fontList.get(position);
        final int fontStatus = FontManager.getFontStatus(font);
        switch (fontStatus) {
            // For these statuses the font is applied before the list is closed.
            case 0:
            case 3:
            case 6:
                // 直接应用并关闭列表
                applyFont(act, font, callback);
                builder.dismiss();
                break;
            case 1:
            case 4:
            case 7:
                // 关闭列表后下载并应用
                builder.dismiss();
                downloadFont(act, font, callback);
                break;
            case 2:
            case 5:
                // 弹出字体购买对话框
                final FontPurchaseDialog fontPurchaseDialog = new FontPurchaseDialog(act, font);
                // Only status 5 gets a pay listener that downloads and applies the font. For
                // status 2 the purchase dialog is shown without one.
                if (fontStatus == 5) {
                    fontPurchaseDialog.setPayListener(() -> downloadAndApply(act, font, callback));
                }
                fontPurchaseDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * 下载字体，期间显示进度对话框；成功后应用字体，失败时提示。
     */
    private void downloadFont(final Activity act, final Font font, final ActivityHooks.LaunchCallback callback) {
        final LoadingDialog2 filePreviewDialog = new LoadingDialog2(act, "下载中...");
        // Not cancelable, so it closes only from onSuccess or onFailure.
        filePreviewDialog.setCancelable(false);
        filePreviewDialog.show();
        // The file is named after the objectId, which is what FontPickerDialog checks to hide the
        // download icon.
        String savePath = FileUtils.getFontDir() + font.getObjectId();
        String fontUrl = font.getUrl();
        FontManager.downloadFont(savePath, fontUrl, act, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess() {
                // Each listener callback switches to the UI thread before it touches the dialog or
                // applies the font.
                act.runOnUiThread(() -> {
                    filePreviewDialog.dismiss();
                    applyFont(act, font, callback);
                });
            }

            @Override
            public void onDownloading(final int progress) {
                // For example, a progress value of 42 shows "下载中...    42 %".
                act.runOnUiThread(() -> filePreviewDialog.setMessage("下载中...    " + progress + " %"));
            }

            @Override
            public void onFailure() {
                // On failure the loading dialog is closed and a toast appears. The font is not
                // applied and the stored choice stays unchanged.
                act.runOnUiThread(() -> {
                    filePreviewDialog.dismiss();
                    ToastUtils.showMessage("下载失败");
                });
            }
        });
    }

    // 购买完成后下载并应用字体
    private void downloadAndApply(Activity act, Font font, ActivityHooks.LaunchCallback callback) {
        downloadFont(act, font, callback);
    }

    /**
     * 应用字体：保存所选字体 objectId，设置字体名称，并回调通知。
     */
    private void applyFont(Activity act, Font font, ActivityHooks.LaunchCallback callback) {
        // This is the same key FontPickerDialog's adapter reads to pick the in-use row.
        AppPrefs.putString(act, "reader_font", font.getObjectId());
        // 内置的系统字体显示为"系统字体"，其余使用字体自身名称
        final String fontName = builtInFont0.equals(font.getObjectId()) ? "系统字体" : font.getName();
        ReaderPrefs.setFontName(act, fontName);
        // The callback may be null, in which case applying is silent.
        if (callback != null) {
            callback.onComplete(fontName);
        }
    }
}
