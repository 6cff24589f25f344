/*
 * Builds a focusable PopupWindow of text items below an anchor. Most items dismiss the popup and
 * pass the current CreationSource, read from the optional ResultSupplier, to an AigcNavigator
 * entry. The translation item instead posts a PopupDismissTask to the anchor with the same popup
 * and container. showLanguageMenu can refill that container with one item per
 * PoemTranslationLanguage. The supplier is queried only when an item is clicked, so each action
 * uses the source as it is at that moment.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

/**
 * AIGC 入口的弹出菜单：AI 搜索、鉴赏、翻译（再选语种）、仿写、AI 配图、AI 视频、创作记录。
 * 菜单项按 ResultSupplier 给出的作品与文本打开对应页面。
 */
final class PopupMenuHelper {

    private PopupMenuHelper() {}

    /** 不带结果集的默认菜单。 */
    static void showDefaultMenu(FragmentActivity activity, View anchor) {
        // With no supplier, every item works from CreationSource.empty(). Because allowAsyncError
        // is false, text items show a toast when no text is available.
        showMenu(activity, anchor, null, false);
    }

    static void showMenu(FragmentActivity activity, View anchor,
                         @Nullable AigcViewHelper.ResultSupplier resultSupplier, boolean allowAsyncError) {
        // A finishing activity or a missing anchor shows nothing.
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.WHITE);
        // The true argument makes the popup focusable. Together with the background drawable and
        // the outside-touchable flag, a touch outside the popup dismisses it.
        PopupWindow popupWindow = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        addItem(activity, container, "AI搜索", () -> {
            popupWindow.dismiss();
            CreationSource source = sourceOf(resultSupplier);
            // AI search opens even with empty content, unlike the text items that go through
            // openText.
            AigcNavigator.startSearchAllowEmpty(activity, source.content);
        });
        addItem(activity, container, "鉴赏", () -> {
            popupWindow.dismiss();
            openText(activity, resultSupplier, AigcNavigator.TYPE_APPRECIATION, null, allowAsyncError);
        });
        // The popup is not dismissed here. The work is posted to the anchor's message queue
        // together with the popup and the container.
        addItem(activity, container, "翻译", () -> anchor.post(
                new PopupDismissTask(activity, popupWindow, container, resultSupplier, allowAsyncError, null)));
        addItem(activity, container, "仿写", () -> {
            popupWindow.dismiss();
            openText(activity, resultSupplier, AigcNavigator.TYPE_IMITATION, null, allowAsyncError);
        });
        addItem(activity, container, "AI配图", () -> {
            popupWindow.dismiss();
            // The image and video composers receive only the source's work, never its text.
            AigcNavigator.openComposerForWorks(activity, sourceOf(resultSupplier).work, AigcNavigator.MODE_IMAGE);
        });
        addItem(activity, container, "AI视频", () -> {
            popupWindow.dismiss();
            AigcNavigator.openComposerForWorks(activity, sourceOf(resultSupplier).work, AigcNavigator.MODE_VIDEO);
        });
        addItem(activity, container, "创作记录", () -> {
            popupWindow.dismiss();
            AigcNavigator.openHistory(activity);
        });
        // The popup appears directly below the anchor, aligned to its end edge.
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
    }

    /** 把菜单换成语种列表；选中后打开该语种的翻译，再执行 callback。 */
    static void showLanguageMenu(FragmentActivity activity, PopupWindow popupWindow, LinearLayout container,
                                 @Nullable AigcViewHelper.ResultSupplier resultSupplier, boolean allowAsyncError,
                                 @Nullable Runnable callback) {
        if (activity == null || activity.isFinishing() || container == null) {
            return;
        }
        // Removing the existing items leaves the same popup listing only languages.
        container.removeAllViews();
        for (PoemTranslationLanguage language : PoemTranslationLanguage.values()) {
            addItem(activity, container, language.displayTitle, () -> {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                openText(activity, resultSupplier, AigcNavigator.TYPE_TRANSLATION, language.languageCode, allowAsyncError);
                // callback runs after openText whether or not a page was opened.
                if (callback != null) {
                    callback.run();
                }
            });
        }
    }

    private static void openText(FragmentActivity activity, @Nullable AigcViewHelper.ResultSupplier supplier,
                                 int type, @Nullable String language, boolean allowAsyncError) {
        CreationSource source = sourceOf(supplier);
        // A work takes precedence over plain text. With neither, a toast appears unless
        // allowAsyncError is set.
        if (source.hasWork()) {
            AigcNavigator.openTextSessionWithTrial(activity, source.work, type, language);
        } else if (source.hasText()) {
            AigcNavigator.openTextSession(activity, source.content, null, null, type, language);
        } else if (!allowAsyncError) {
            ToastUtils.showMessage("暂无可用正文");
        }
    }

    private static CreationSource sourceOf(@Nullable AigcViewHelper.ResultSupplier supplier) {
        // A null supplier and a null result both become CreationSource.empty(), so callers never
        // need to check for null.
        CreationSource source = supplier == null ? null : supplier.getResult();
        return source == null ? CreationSource.empty() : source;
    }

    private static void addItem(FragmentActivity activity, LinearLayout container, String title, Runnable action) {
        TextView item = new TextView(activity);
        int h = DensityUtils.dpToPx(activity, 16);
        int v = DensityUtils.dpToPx(activity, 10);
        item.setPadding(h, v, h, v);
        item.setTextSize(15);
        item.setTextColor(Color.BLACK);
        item.setText(title);
        item.setOnClickListener(view -> action.run());
        container.addView(item);
    }
}
