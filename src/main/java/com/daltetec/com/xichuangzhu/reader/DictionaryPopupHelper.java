/*
 * Shows one floating panel for selected reader text, with a dictionary preview and buttons that
 * copy, look up, search or build on that text. The static currentPopup holds the window on screen:
 * each show first dismisses it, and the window's dismiss listener clears it only while it still
 * points to that window. Placement takes two passes: size and position are worked out before
 * showAtLocation, then a posted runnable picks a positioning row, clamps its left margin and
 * updates the window. The write and save buttons first resolve a Works by id through fetchWork.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.channel.NormalWriteActivity;
import com.daltetec.com.xichuangzhu.judian.JuDianTextActivity;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.textviewselected.DictionaryPreviewView;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;
import com.valdafen.commonlib.api.CloudApi;
import com.valdafen.commonlib.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public final class DictionaryPopupHelper {
    /**
     * The window now on screen, or null; it is read and replaced only by the static methods below,
     * so at most one popup is shown at a time.
     */
    private static PopupWindow currentPopup;

    private DictionaryPopupHelper() {}

    /** 收起当前仍显示的词典浮窗。 */
    public static void dismissCurrent() {
        // Clearing the field before dismiss means the dismiss listener finds currentPopup no
        // longer equal to its window and leaves it alone.
        PopupWindow popup = currentPopup;
        currentPopup = null;
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Receives the Works found by fetchWork, or null at once when the id is empty.
     */
    private interface WorkCallback {
        void onWorkLoaded(Works works);
    }

    /** 以默认位置显示选中文字的词典浮窗。 */
    public static void show(Activity activity, CharSequence selectedText, String workId) {
        // Zero offsets make the posted layout pass return early, so both positioning rows stay
        // hidden and the popup sits at the default 72dp from the top.
        showWithOffsets(activity, selectedText, workId, 0, 0, 0);
    }

    /**
     * The three offsets are compared with pixel values from dpToPx; a selectionBottomY or
     * contentWidth of zero or less skips placement relative to the selection.
     */
    public static void showWithOffsets(Activity activity, CharSequence selectedText,
                                       String workId, int selectionCenterX,
                                       int selectionBottomY, int contentWidth) {
        // Runs before the guards, so even an empty selection or a finishing activity still closes
        // the previous popup.
        dismissCurrent();
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(selectedText)) {
            return;
        }

        String trimmed = selectedText.toString().trim();
        if (TextUtils.isEmpty(trimmed)) {
            return;
        }

        // An empty workId means the text has no source work, which hides the write and make
        // buttons tv8 and tv9.
        boolean fromMine = TextUtils.isEmpty(workId);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_action_mode_content, null);

        // 词典面板高度固定为 200dp，浮窗宽度为屏宽减去两侧边距
        DictionaryPreviewView dictPanel = view.findViewById(R.id.wv);
        int horizontalPadding = ScreenUtils.dpToPx(activity, 15);
        int popupWidth = ScreenUtils.getScreenWidth(activity) - horizontalPadding * 2;
        if (dictPanel != null && dictPanel.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) dictPanel.getLayoutParams()).height = ScreenUtils.dpToPx(activity, 200);
        }

        // Not focusable, so the activity keeps input focus; with the transparent background and
        // outside touch enabled, a tap outside the panel closes it.
        final PopupWindow window = new PopupWindow(view, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setElevation(8f);

        // 词典面板请求完整释义时打开通用词典页
        if (dictPanel != null) {
            dictPanel.setOnOpenFullDictionaryListener(keyword -> {
                activity.startActivity(new Intent(activity, JuDianTextActivity.class)
                        .putExtra("text", keyword)
                        .putExtra("explain_trial", true));
                window.dismiss();
            });
        }

        // 先隐藏两行定位视图；只有带作品 id 时才显示写作和制作按钮
        view.findViewById(R.id.ll1).setVisibility(View.GONE);
        view.findViewById(R.id.ll2).setVisibility(View.GONE);
        view.findViewById(R.id.tv8).setVisibility(!fromMine ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.tv9).setVisibility(!fromMine ? View.VISIBLE : View.GONE);
        // The pro flavor drops the explanation button and the dictionary panel, so no lookup is
        // started there.
        if (AppUtils.isProFlavor()) {
            view.findViewById(R.id.tv5).setVisibility(View.GONE);
            if (dictPanel != null) {
                dictPanel.setVisibility(View.GONE);
            }
        } else if (dictPanel != null) {
            dictPanel.setVisibility(View.VISIBLE);
            dictPanel.lookup(trimmed);
        }

        // Must come after the visibility changes above, because the column width depends on how
        // many buttons in the row are still visible.
        sizeActionButtons(view, popupWidth, activity);

        // Each action except tv5 and tv11 copies the trimmed text before doing its work, and every
        // action closes the popup.
        view.findViewById(R.id.tv10).setOnClickListener(v -> {
            copyToClipboard(activity, trimmed);
            window.dismiss();
        });
        view.findViewById(R.id.tv5).setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, JuDianTextActivity.class)
                    .putExtra("text", trimmed)
                    .putExtra("explain_trial", true));
            window.dismiss();
        });
        view.findViewById(R.id.tv11).setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, SearchAllActivity.class).putExtra("search", trimmed).putExtra("hideIme", true));
            window.dismiss();
        });
        view.findViewById(R.id.tv12).setOnClickListener(v -> {
            copyToClipboard(activity, trimmed);
            AigcNavigator.searchText(activity, trimmed);
            window.dismiss();
        });
        view.findViewById(R.id.tv13).setOnClickListener(v -> {
            copyToClipboard(activity, trimmed);
            IntentRouter.openWritingPractice(activity, trimmed, false);
            window.dismiss();
        });
        view.findViewById(R.id.tv8).setOnClickListener(v -> {
            copyToClipboard(activity, trimmed);
            // Closes the popup before the login check and work fetch, so it is gone even if the
            // user is sent to log in instead.
            window.dismiss();
            openWriteActivity(activity, trimmed, workId);
        });
        view.findViewById(R.id.tv9).setOnClickListener(v -> {
            copyToClipboard(activity, trimmed);
            window.dismiss();
            saveOriginalWork(activity, trimmed, workId);
        });

        View decorView = activity.getWindow().getDecorView();
        int horizontalMargin = ScreenUtils.dpToPx(activity, 15);
        View firstRow = view.findViewById(R.id.ll1);
        View secondRow = view.findViewById(R.id.ll2);

        // 选区下方空间足够时浮窗放在选区下 12dp（不小于 16dp）；不够时改用上移的位置并显示第二行
        int verticalMargin = ScreenUtils.dpToPx(activity, 72);
        boolean useSafeLayout = false;
        // Only runs when a selection position was given. Example at 3 px per dp on a 2000px
        // screen: a bottom of 1800 gives a margin of 1836 and 164px free, under the 750px safe
        // height, so the safe layout is used; a bottom of 600 gives 636 and 1364px free, so the
        // popup stays just below the selection.
        if (selectionBottomY > 0) {
            int compactGap = ScreenUtils.dpToPx(activity, 12);
            verticalMargin = selectionBottomY + compactGap;
            if (verticalMargin < ScreenUtils.dpToPx(activity, 16)) {
                verticalMargin = ScreenUtils.dpToPx(activity, 16);
            }
            int safeHeight = ScreenUtils.dpToPx(activity, 250);
            // Tablets by smallest width need only 200dp of room below the selection.
            if (ScreenUtils2.isSmallestWidthTablet(activity)) {
                safeHeight = ScreenUtils.dpToPx(activity, 200);
            }
            int availableHeight = ScreenUtils.getScreenHeight(activity) - verticalMargin;
            useSafeLayout = availableHeight < safeHeight;
            if (useSafeLayout) {
                verticalMargin = Math.max(
                        ScreenUtils.dpToPx(activity, 16),
                        selectionCenterX - ScreenUtils.dpToPx(activity, 280)
                );
            }
        }
        // Measures at the exact popup width with free height before showing, so the content is
        // laid out for the width the window will use.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(popupWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.UNSPECIFIED
        );

        // Resets the dictionary panel on every dismissal, whether from a button, an outside touch
        // or dismissCurrent; the identity check stops an older window's dismissal from clearing a
        // newer popup.
        window.setOnDismissListener(() -> {
            if (dictPanel != null) {
                dictPanel.reset();
            }
            if (currentPopup == window) {
                currentPopup = null;
            }
        });
        // Set before showing so the posted runnable can tell whether this window is still the
        // current one.
        currentPopup = window;
        window.showAtLocation(decorView, Gravity.NO_GRAVITY, horizontalMargin, verticalMargin);
        // Effectively final copies for the lambda, since both originals are reassigned above.
        boolean finalUseSafeLayout = useSafeLayout;
        int finalVerticalMargin = verticalMargin;
        // Deferred until the view is attached; the safe layout shows the second row instead of the
        // first, tablets hide both, and update then reapplies the same position and width with the
        // changed content.
        view.post(() -> {
            if (currentPopup != window || !window.isShowing() || selectionBottomY <= 0 || contentWidth <= 0) {
                return;
            }
            if (firstRow != null) {
                firstRow.setVisibility(finalUseSafeLayout ? View.GONE : View.VISIBLE);
            }
            if (secondRow != null) {
                secondRow.setVisibility(finalUseSafeLayout ? View.VISIBLE : View.GONE);
            }
            if (ScreenUtils2.isSmallestWidthTablet(activity)) {
                if (firstRow != null) {
                    firstRow.setVisibility(View.GONE);
                }
                if (secondRow != null) {
                    secondRow.setVisibility(View.GONE);
                }
            }
            clampLeftMargin(activity, firstRow, secondRow, contentWidth, horizontalMargin, popupWidth);
            window.update(horizontalMargin, finalVerticalMargin, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        });
    }

    // 按可见按钮数均分按钮行宽度，最多按 6 列计算
    private static void sizeActionButtons(View root, int popupWidth, Context context) {
        View actionRow = root.findViewById(R.id.ll4);
        if (!(actionRow instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) actionRow;
        int visibleCount = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        if (visibleCount == 0) {
            return;
        }
        int maxColumns = 6;
        // Example: popupWidth 990px, 10dp as 30px and 4 visible buttons give (990 - 30) / 4 =
        // 240px each; with 8 visible the divisor stays 6, giving 160px. Math.max keeps the width
        // at least 1.
        int buttonWidth = Math.max(1, (popupWidth - ScreenUtils.dpToPx(context, 10)) / Math.min(maxColumns, visibleCount));
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Hidden children keep their own width.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            ViewGroup.LayoutParams params = child.getLayoutParams();
            params.width = buttonWidth;
            child.setLayoutParams(params);
        }
    }

    private static void clampLeftMargin(Activity activity,
                                        View firstRow,
                                        View secondRow,
                                        int contentWidth,
                                        int minLeftMargin,
                                        int popupWidth) {
        // Uses the first visible row, else the second; with neither visible nothing changes.
        View centerTarget = null;
        if (firstRow != null && firstRow.getVisibility() == View.VISIBLE) {
            centerTarget = firstRow;
        } else if (secondRow != null && secondRow.getVisibility() == View.VISIBLE) {
            centerTarget = secondRow;
        }
        if (centerTarget == null || !(centerTarget.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }

        int safeMargin = ScreenUtils.dpToPx(activity, 10);
        int maxLeft = contentWidth - minLeftMargin - safeMargin;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerTarget.getLayoutParams();
        // Example with 30px for 10dp: contentWidth 1080 and minLeftMargin 45 give maxLeft 1005;
        // popupWidth 990 gives 990 - 90 = 900, so leftMargin is 900. The outer max keeps it at
        // least 30.
        params.leftMargin = Math.max(safeMargin, Math.min(maxLeft, popupWidth - safeMargin * 3));
        centerTarget.setLayoutParams(params);
    }

    private static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The text serves as both the clip label and the clip content.
            manager.setPrimaryClip(ClipData.newPlainText(text, text));
        }
    }

    /**
     * Called with the popup's workId; a found work is passed as its toString form under two extra
     * keys alongside the selected text and fixed channel and display flags.
     */
    private static void openWriteActivity(Activity activity, String trimmed, String authorId) {
        if (!CommonUtils2.checkLoginOrRedirect(activity)) {
            return;
        }
        fetchWork(authorId, works -> {
            Intent intent = new Intent(activity, NormalWriteActivity.class);
            if (works != null) {
                intent.putExtra(Works.class.getSimpleName(), works.toString());
                intent.putExtra("work", works.toString());
            }
            intent.putExtra("content", trimmed);
            intent.putExtra("channelId", "56f5f82a75c4cd4ccfc39ba3");
            intent.putExtra("showWork", true);
            intent.putExtra("showImg", false);
            intent.putExtra("needImg", false);
            intent.putExtra("needWork", true);
            activity.startActivity(intent);
        });
    }

    private static void saveOriginalWork(Activity activity, String trimmed, String workId) {
        // Unlike the write button, this checks LCUser directly and opens LoginActivity itself.
        if (LCUser.getCurrentUser() == null) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        fetchWork(workId, works -> {
            // Builds an OriginalWork record with an empty title, the selected text as content and
            // the work's author, or an empty author when no work came back; ReviewSaveCallback
            // handles the save result.
            LCObject review = new LCObject("OriginalWork");
            review.put("user", LCUser.getCurrentUser());
            review.put("title", "");
            review.put("content", trimmed);
            review.put("author", works != null ? works.getAuthor() : "");
            CloudApi.save(review, new ReviewSaveCallback(activity, works, trimmed));
        });
    }

    private static void fetchWork(String workId, WorkCallback callback) {
        // An empty id skips the network and calls back synchronously with null.
        if (TextUtils.isEmpty(workId)) {
            callback.onWorkLoaded(null);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("workId", workId);
        // Otherwise the getWorkById cloud function supplies the work, and the callback receives
        // the value that done reports.
        CloudApi.callFunction("getWorkById", params, new FunctionCallback<Works>() {
            @Override
            public void done(Works work, LCException e) {
                callback.onWorkLoaded(work);
            }
        });
    }
}
