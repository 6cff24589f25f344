/*
 * Shows a word-explanation popup for a title and its content: a centred Dialog when
 * ScreenUtils2.isSmallestWidthTablet says the screen is wide, otherwise a BottomSheetDialog. Both
 * paths inflate a layout under a themed context, then bindContent fills in the title, the content,
 * the dictionary cards, a book search result and the navigation rows. Each of those rows starts
 * another activity and then closes the popup through the dismiss action passed in. The static
 * currentDialog means each new popup shown by showDialog dismisses the previous one. Sizes are
 * measured before layout is final, so getScreenSize falls back from the decor view to the content
 * view to ScreenUtils2, and the centre dialog re-sizes itself when asynchronous content arrives.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.judian.JuDianTextActivity;
import com.daltetec.com.xichuangzhu.judian.DictExplainHelper;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.pinyin.WorkPinyinBinder;
import com.daltetec.com.xichuangzhu.search.BookSearchHelper;
import com.daltetec.com.xichuangzhu.textviewselected.SelectionCiView;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Poetry word explanation sheet for phone and center dialog for large screens.
 * 字词解释弹窗：手机使用底部抽屉，大屏使用居中弹窗。
 */
public final class WordPopupDialogs {
    /**
     * Used by sizeDialogWindow. Example at density 3 on a 1080px-wide screen: the margin is 72px
     * per side, so 1080 - 144 = 936, which is below the 1200px cap, so the window is 936px wide.
     * DIM_AMOUNT is also the full dim for the bottom sheet, and updateSlideAlpha scales it down
     * while dragging.
     */
    private static final int MAX_WIDTH_DP = 400;
    private static final int MARGIN_DP = 24;
    private static final float MAX_HEIGHT_RATIO = 0.5f;
    private static final float DIM_AMOUNT = 0.32f;

    /**
     * Last popup passed to showDialog. Its own dismiss listener clears it only while it is still
     * the current one, so a late dismissal of an older popup cannot wipe the newer reference.
     */
    private static Dialog currentDialog;

    private WordPopupDialogs() {
    }

    /**
     * Gives the scroll container the height left after the header.
     * 将滚动容器高度设为可用高度减去标题区高度。
     */
    private static void fitScrollViewHeight(View card, int maxHeightPx) {
        View scrollView = card.findViewById(R.id.shiciScrollView);
        // Only LinearLayout params are resized. The weight is set to 0 below so the fixed height
        // is not overridden by weight distribution.
        if (scrollView == null || !(scrollView.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        View header = card.findViewById(R.id.shiciLinearLayout);
        if (header == null) {
            // Layouts without shiciLinearLayout use divider1 as the fixed header whose height is
            // subtracted.
            header = card.findViewById(R.id.divider1);
        }
        int fixedHeight = measureHeightWithMargins(header);
        // Clamped at zero when the header alone exceeds the limit. Example: a 900px limit with a
        // 240px header gives a 660px scroll area.
        int scrollHeight = Math.max(0, maxHeightPx - fixedHeight);
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lp;
        // Skips setLayoutParams when nothing changed, avoiding an extra layout request each time
        // sizeDialogWindow runs again.
        if (params.height == scrollHeight) {
            return;
        }
        params.height = scrollHeight;
        params.weight = 0f;
        scrollView.setLayoutParams(params);
    }

    /**
     * Dismisses only a dialog that is showing and whose decor view, if any, is still attached. The
     * IllegalArgumentException that dismiss can raise when its window is already gone is
     * swallowed, so it does not reach the caller.
     */
    private static void dismissSafely(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        View decorView = window == null ? null : window.getDecorView();
        if (decorView != null && !decorView.isAttachedToWindow()) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Measures the minimal peek height from title and footer instead of scroll content.
     * 用标题和底部操作区估算最小展开高，而不是滚动内容高度。
     */
    private static int computePeekHeight(Activity activity, View sheet) {
        View title = sheet.findViewById(R.id.shiciLinearLayout);
        if (title == null) {
            title = sheet.findViewById(R.id.divider1);
        }
        View footer = sheet.findViewById(R.id.search_bottom_line);
        // Before the first layout pass the sheet has no width, so the screen width is used to give
        // the title and footer real measured heights.
        int width = sheet.getWidth();
        if (width <= 0) {
            int[] screenSize = getScreenSize(activity);
            width = screenSize[0];
        }
        if (width > 0) {
            int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            sheet.measure(widthSpec, heightSpec);
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Peek height is the title plus the footer plus 32dp of padding. Example at density 3: 180
        // + 150 + 96 = 426px. On a 2340px screen the cap is 1287px and the floor is 360px, so the
        // result is 426px. Because Math.max is applied last, the 120dp floor wins over the 55% cap
        // on very short screens.
        int peekHeight = measureHeightWithMargins(title) + measureHeightWithMargins(footer) + Math.round(32 * metrics.density);
        int[] screenSize = getScreenSize(activity);
        int screenHeight = screenSize[1];
        int maxPeek = screenHeight > 0 ? Math.round(screenHeight * 0.55f) : peekHeight;
        return Math.max(Math.round(120 * metrics.density), Math.min(peekHeight, maxPeek));
    }

    /**
     * Closes by animating the sheet to hidden; the STATE_HIDDEN callback in showBottomSheet then
     * dismisses the dialog. It is made hideable first so the hidden state can be reached. When the
     * sheet is already hidden no state change will fire, so it is dismissed directly.
     */
    private static void hideBottomSheet(BottomSheetDialog dialog) {
        if (!dialog.isShowing()) {
            return;
        }
        BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
        behavior.setHideable(true);
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN) {
            dismissSafely(dialog);
        } else {
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * When guest is true, inner scrolling is enabled only in the expanded state, so a drag on the
     * collapsed sheet moves the sheet instead of scrolling the content. Otherwise scrolling is
     * always enabled.
     */
    private static void updateNestedScrolling(NestedScrollView scrollView, boolean guest, int state) {
        if (scrollView == null) {
            return;
        }
        scrollView.setNestedScrollingEnabled(!guest || state == BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Null and GONE views count as zero. An unmeasured view falls back to its last laid-out
     * height. Top and bottom margins are added only for margin-type params.
     */
    private static int measureHeightWithMargins(View child) {
        if (child == null || child.getVisibility() == View.GONE) {
            return 0;
        }
        int height = child.getMeasuredHeight();
        if (height <= 0) {
            height = child.getHeight();
        }
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            height += params.topMargin + params.bottomMargin;
        }
        return height;
    }

    /**
     * Same as showExplainWithList with no extra words, so only the main dictionary card is bound.
     */
    public static void showExplain(@NonNull Context context, String title, CharSequence content) {
        showExplainWithList(context, title, content, null);
    }

    public static void showExplainWithList(@NonNull Context context,
                                           String title,
                                           CharSequence content,
                                           List<String> subList) {
        // The Context may be a wrapper, so the Activity is looked up through the wrapper chain.
        // Nothing is shown for a missing, finishing or destroyed activity. Because && binds
        // tighter than ||, the last condition means that both the title and the content are empty.
        Activity activity = unwrapActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()
                || TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
            return;
        }
        // Null becomes empty and the title is trimmed. The word list is copied, so later changes
        // by the caller do not reach the cards being bound.
        String safeTitle = title == null ? "" : title.trim();
        CharSequence safeContent = content == null ? "" : content;
        List<String> detailWords = subList == null ? new ArrayList<>() : new ArrayList<>(subList);
        if (ScreenUtils2.isSmallestWidthTablet(activity)) {
            showCenterDialog(activity, safeTitle, safeContent, detailWords);
        } else {
            showBottomSheet(activity, safeTitle, safeContent, detailWords);
        }
    }

    private static void showCenterDialog(Activity activity,
                                         String title,
                                         CharSequence content,
                                         List<String> subList) {
        Context popupContext = createThemedContext(activity);
        LayoutInflater inflater = LayoutInflater.from(popupContext);
        // Shares view ids with the bottom sheet layout. The header divider and the done row are
        // hidden here because this dialog closes by tapping outside.
        View card = inflater.inflate(R.layout.word_popup_center_view, null);
        View sheet = card.findViewById(R.id.mainSearchView);
        View sheetDecorations = card.findViewById(R.id.divider1);
        if (sheetDecorations != null) {
            sheetDecorations.setVisibility(View.GONE);
        }
        View footerRow = card.findViewById(R.id.search_done_line);
        if (footerRow != null) {
            footerRow.setVisibility(View.GONE);
        }
        sheet.setBackgroundResource(R.drawable.shape_dialog_board_bg);

        Dialog dialog = new Dialog(popupContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(card);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // The relayout action re-sizes the window whenever the cards or the book result change the
        // content height, but only while the dialog is still showing.
        bindContent(
                activity,
                dialog::dismiss,
                () -> {
                    if (dialog.isShowing()) {
                        sizeDialogWindow(activity, dialog, card);
                    }
                },
                card,
                title,
                content,
                subList);
        // The window is sized after show so the layout is set on the window after the dialog has
        // been shown. Later content changes repeat it through the relayout action.
        showDialog(dialog);
        sizeDialogWindow(activity, dialog, card);
    }

    private static void showBottomSheet(Activity activity,
                                        String title,
                                        CharSequence content,
                                        List<String> subList) {
        Context sheetContext = createThemedContext(activity);
        LayoutInflater inflater = LayoutInflater.from(sheetContext);
        View sheet = inflater.inflate(R.layout.word_popup_view, null);
        // The footer row is forced visible, unlike in the centre dialog, and the close action
        // hides the sheet through its behavior instead of calling dismiss.
        BottomSheetDialog dialog = new BottomSheetDialog(sheetContext, R.style.BottomSheetDialog);
        dialog.setContentView(sheet);
        View footerRow = sheet.findViewById(R.id.search_done_line);
        if (footerRow != null) {
            footerRow.setVisibility(View.VISIBLE);
        }
        bindContent(
                activity,
                () -> hideBottomSheet(dialog),
                null,
                sheet,
                title,
                content,
                subList);

        // guest picks the mode: true opens collapsed at a computed peek height and fades while
        // dragging down; false skips the collapsed state and opens expanded.
        boolean guest = WorkDisplaySettings.isLookupSheetOff(activity);
        // design_bottom_sheet is the Material container that holds the content. It is made
        // transparent so the inflated layout's own background shows.
        FrameLayout bottomSheetLayout = dialog.findViewById(R.id.design_bottom_sheet);
        Window window = dialog.getWindow();
        if (window != null) {
            // The window fills the screen so the sheet's parent spans the full height, which
            // updateSlideAlpha and limitContentHeight measure against.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setDimAmount(DIM_AMOUNT);
        }
        NestedScrollView scrollView = sheet.findViewById(R.id.shiciScrollView);
        // Held in a one-element array so the callback and the show listener can replace it. This
        // first value is estimated before layout using the screen width fallback.
        int[] peekHeight = new int[]{guest ? computePeekHeight(activity, sheet) : 0};
        if (bottomSheetLayout != null) {
            bottomSheetLayout.setBackgroundResource(android.R.color.transparent);
            BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setFitToContents(true);
            behavior.setHideable(true);
            behavior.setDraggable(true);
            behavior.setSkipCollapsed(!guest);
            if (guest) {
                behavior.setPeekHeight(peekHeight[0]);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            } else {
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
            updateNestedScrolling(scrollView, guest, behavior.getState());
            // Every state change re-evaluates inner scrolling. A hidden sheet dismisses the
            // dialog; any other state, and every slide step, recalculates the alpha and dim from
            // the sheet position.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    setScrollEnabled(scrollView, guest, newState);
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismissDialog(dialog);
                    } else {
                        applyDimForSlide(bottomSheet, window, guest, peekHeight[0]);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                    applyDimForSlide(bottomSheet, window, guest, peekHeight[0]);
                }
            });
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Runs once the dialog is attached. For guest, the peek height is measured again with real
        // views, then measured once more after the next layout pass, since heights can still
        // change. The second pass is skipped if the dialog closed or the user already expanded the
        // sheet.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setHideable(true);
            behavior.setDraggable(true);
            if (guest) {
                peekHeight[0] = computePeekHeight(activity, sheet);
                behavior.setPeekHeight(peekHeight[0]);
                behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                updateNestedScrolling(scrollView, true, BottomSheetBehavior.STATE_COLLAPSED);
                sheet.post(() -> {
                    if (!dialog.isShowing() || behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        return;
                    }
                    peekHeight[0] = computePeekHeight(activity, sheet);
                    behavior.setPeekHeight(peekHeight[0]);
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    updateNestedScrolling(scrollView, true, BottomSheetBehavior.STATE_COLLAPSED);
                });
            } else {
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                updateNestedScrolling(scrollView, false, BottomSheetBehavior.STATE_EXPANDED);
                // In expanded mode, tall content is capped to the parent height so the middle
                // scrolls inside the sheet.
                limitContentHeight(bottomSheetLayout, sheet, scrollView);
            }
        });
        showDialog(dialog);
    }

    private static void sizeDialogWindow(Activity activity, Dialog dialog, View card) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        View sheet = card.findViewById(R.id.mainSearchView);
        // System density is tried first; the activity density is used only if it is not positive.
        float density = Resources.getSystem().getDisplayMetrics().density;
        if (density <= 0) {
            density = activity.getResources().getDisplayMetrics().density;
        }
        int[] screenSize = getScreenSize(activity);

        int margin = Math.round(MARGIN_DP * density);
        int maxWidth = Math.round(MAX_WIDTH_DP * density);
        int width = screenSize[0] <= 0
                ? WindowManager.LayoutParams.WRAP_CONTENT
                : Math.min(Math.max(0, screenSize[0] - margin * 2), maxWidth);
        // A max height of zero means the screen height is unknown, and no height cap is applied.
        int maxHeight = screenSize[1] <= 0 ? 0 : Math.round(screenSize[1] * MAX_HEIGHT_RATIO);

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(DIM_AMOUNT);
        window.setGravity(Gravity.CENTER);

        // First pass: the sheet is measured at the fixed width with at most half the screen
        // height, to detect content that reaches the cap.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY);
        int heightSpec;
        if (maxHeight > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        sheet.measure(widthSpec, heightSpec);
        // Cap the scroll area when the content reaches the height limit.
        // 内容达到高度上限时，限制滚动区域的高度。
        if (maxHeight > 0 && sheet.getMeasuredHeight() >= maxHeight) {
            // Reaching the cap fixes the scroll view to the space left under the header, so the
            // second measurement below reflects the capped content.
            fitScrollViewHeight(sheet, maxHeight);
        }
        // Second pass: the whole card is measured with unbounded height, and the window is set to
        // exactly that height, so it wraps the content instead of filling the screen.
        int finalHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        card.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                finalHeightSpec);
        int measuredHeight = card.getMeasuredHeight();
        window.setLayout(width, measuredHeight);
    }

    /**
     * Returns [width, height] in pixels. It tries the decor view, then the content view, and
     * finally ScreenUtils2 dp sizes times density, for each dimension separately. Zero remains
     * only if every source reports zero.
     */
    private static int[] getScreenSize(Activity activity) {
        View decorView = activity.getWindow() == null ? null : activity.getWindow().getDecorView();
        int width = decorView == null ? 0 : decorView.getWidth();
        int height = decorView == null ? 0 : decorView.getHeight();
        if ((width <= 0 || height <= 0)) {
            View content = activity.findViewById(android.R.id.content);
            if (content != null) {
                if (width <= 0) {
                    width = content.getWidth();
                }
                if (height <= 0) {
                    height = content.getHeight();
                }
            }
        }
        if (width <= 0 || height <= 0) {
            float density = Resources.getSystem().getDisplayMetrics().density;
            if (density <= 0) {
                density = activity.getResources().getDisplayMetrics().density;
            }
            if (width <= 0) {
                width = Math.round(ScreenUtils2.getScreenWidthDp(activity) * density);
            }
            if (height <= 0) {
                height = Math.round(ScreenUtils2.getScreenHeightDp(activity) * density);
            }
        }
        return new int[]{width, height};
    }

    /**
     * Package-visible wrapper used by the bottom sheet callback; delegates to updateSlideAlpha.
     */
    static void applyDimForSlide(View target,
                                 Window window,
                                 boolean guest,
                                 int peekHeightValue) {
        updateSlideAlpha(target, window, guest, peekHeightValue);
    }

    /**
     * Package-visible wrapper used when the sheet reaches STATE_HIDDEN.
     */
    static void dismissDialog(Dialog dialog) {
        dismissSafely(dialog);
    }

    /**
     * Package-visible wrapper used on each state change of the sheet.
     */
    static void setScrollEnabled(NestedScrollView view, boolean guest, int newState) {
        updateNestedScrolling(view, guest, newState);
    }

    /**
     * Activity is itself a ContextWrapper, so it is tested inside the loop before unwrapping
     * further. An application context or a chain ending in a non-wrapper yields null.
     */
    private static Activity unwrapActivity(Context context) {
        Context current = context;
        while (current instanceof android.content.ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((android.content.ContextWrapper) current).getBaseContext();
        }
        return null;
    }

    /**
     * Fades the sheet and the window dim linearly from its resting top down to the bottom of the
     * parent. Example for guest: parent 2000px and peek 500px give a resting top of 1500px. With
     * the sheet top at 1750px, alpha is 1 - 250/500 = 0.5 and the dim is 0.16. Otherwise the
     * resting top is the parent height minus the sheet height.
     */
    private static void updateSlideAlpha(View view, Window window, boolean guest, int peekHeight) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (parent == null || parent.getHeight() <= 0) {
            return;
        }
        int height = parent.getHeight();
        int collapsedTop = guest && peekHeight > 0
                ? height - peekHeight
                : Math.max(0, height - view.getHeight());
        float alpha = 1f;
        if (view.getTop() > collapsedTop) {
            // The range is at least 1 so the division never divides by zero when the resting top
            // equals the parent height.
            float range = Math.max(1f, height - collapsedTop);
            alpha = Math.max(0f, 1f - (view.getTop() - collapsedTop) / range);
        }
        view.setAlpha(alpha);
        if (window != null) {
            window.setDimAmount(alpha * DIM_AMOUNT);
        }
    }

    private static void bindContent(Activity activity,
                                    Runnable dismissAction,
                                    Runnable relayoutAction,
                                    View sheet,
                                    String title,
                                    CharSequence content,
                                    List<String> subList) {
        TextView titleText = sheet.findViewById(R.id.shiciTitle);
        TextView pinyinText = sheet.findViewById(R.id.pinyinText);
        TextView shiciText = sheet.findViewById(R.id.shiciText);
        titleText.setText(title);
        // Pinyin stays hidden until every dictionary card has reported, then bindPinyinText
        // decides.
        pinyinText.setText("");
        pinyinText.setVisibility(View.GONE);
        shiciText.setText(content);
        // LinkMovementMethod makes clickable spans in the content respond to taps.
        shiciText.setMovementMethod(LinkMovementMethod.getInstance());
        shiciText.setHighlightColor(0x11007aff);

        View loading = sheet.findViewById(R.id.loadingLayout);
        if (loading != null) {
            // The loading row shows only when there is content; tapping it passes the title and
            // content to DictExplainHelper.explainTextIfIdle.
            loading.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            loading.setOnClickListener(v -> {
                DictExplainHelper.explainTextIfIdle(activity, title, content);
            });
        }

        View private3Line = sheet.findViewById(R.id.private3Line);
        // The private3Line row follows shouldShowExtraInfo.
        boolean showExtraInfo = shouldShowExtraInfo(activity, content);
        private3Line.setVisibility(showExtraInfo ? View.VISIBLE : View.GONE);

        View shiciLine = sheet.findViewById(R.id.shiciLine);
        View dictTitle = sheet.findViewById(R.id.ciTitle);
        if (dictTitle != null) {
            // Opens a web page titled with the app_name_tip string.
            dictTitle.setOnClickListener(v -> IntentRouter.openWebPage(
                    activity,
                    "https://www.poetryapp.example/intro/dictionary.html",
                    activity.getString(R.string.app_name_tip)));
        }

        SelectionCiView selectionView = sheet.findViewById(R.id.selectionView);
        LinearLayout subSelectionView = sheet.findViewById(R.id.subSelectionView);
        // The main card uses the same compact, head-less setup as the sub cards created below.
        // Nested scrolling is off so only the outer scroll view scrolls.
        selectionView.setShowHead(false);
        selectionView.setSHowExpand(false);
        selectionView.setDictionaryDetailMode(true);
        selectionView.setCompactCardMode(true);
        selectionView.setNestedScrollingEnabled(false);

        // Drops empty words, words equal to the title and repeats, keeping the first order.
        // Example: ["a", "", "b", "a"] with title "b" gives ["a"].
        List<String> safeSubList = new ArrayList<>();
        if (subList != null) {
            for (String item : subList) {
                if (!TextUtils.isEmpty(item) && !item.equals(title) && !safeSubList.contains(item)) {
                    safeSubList.add(item);
                }
            }
        }

        // Countdown of cards still to report: one per sub card plus the main card, or just the
        // main card without a sub container. Example: two sub words start at 3; the third ready
        // callback reaches 0, shows shiciLine if any card had content, binds pinyin and relays
        // out.
        int[] pendingReadyCount = new int[]{(subSelectionView == null ? 0 : safeSubList.size()) + 1};
        boolean[] anyVisible = new boolean[]{false};
        Runnable markCardReady = () -> {
            pendingReadyCount[0]--;
            if (pendingReadyCount[0] > 0) {
                return;
            }
            shiciLine.setVisibility(anyVisible[0] ? View.VISIBLE : View.GONE);
            bindPinyinText(activity, pinyinText, title, selectionView, anyVisible[0]);
            if (relayoutAction != null) {
                relayoutAction.run();
            }
        };
        // An empty main card is hidden, but it still counts down so the final step runs.
        selectionView.setOnExplainContentReadyListener(hasContent -> {
            anyVisible[0] = anyVisible[0] || hasContent;
            if (!hasContent) {
                selectionView.setVisibility(View.GONE);
            }
            markCardReady.run();
        });
        // The listener is registered before setData, so it is in place whenever this card reports.
        selectionView.setData(title);

        if (subSelectionView != null) {
            subSelectionView.removeAllViews();
            int margin = Math.round(12 * activity.getResources().getDisplayMetrics().density);
            for (String subTitle : safeSubList) {
                SelectionCiView item = new SelectionCiView(activity, null);
                item.setShowHead(false);
                item.setSHowExpand(false);
                item.setDictionaryDetailMode(true);
                item.setCompactCardMode(true);
                item.setNestedScrollingEnabled(false);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // 12dp gap above each sub card, except the first when the main card is not visible
                // at this point.
                itemParams.topMargin = subSelectionView.getChildCount() > 0
                        || selectionView.getVisibility() == View.VISIBLE ? margin : 0;
                subSelectionView.addView(item, itemParams);
                item.setOnExplainContentReadyListener(hasContent -> {
                    anyVisible[0] = anyVisible[0] || hasContent;
                    item.setVisibility(hasContent ? View.VISIBLE : View.GONE);
                    markCardReady.run();
                });
                // Tapping a sub card opens JuDianTextActivity for that word and closes the popup.
                item.setOnClickListener(v -> {
                    activity.startActivity(new Intent(activity, JuDianTextActivity.class)
                            .putExtra("text", subTitle));
                    dismissAction.run();
                });
                item.setData(subTitle);
            }
        }

        // Tapping shiciLine opens JuDianTextActivity for the title itself.
        shiciLine.setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, JuDianTextActivity.class)
                    .putExtra("text", title));
            dismissAction.run();
        });

        View bookLine = sheet.findViewById(R.id.searchBook);
        TextView bookContent = sheet.findViewById(R.id.searchBookContent);
        // Only the first result is shown, as the title, author and snippet on separate lines,
        // skipping empty parts. The row is hidden when the activity is finishing or nothing was
        // found.
        BookSearchHelper.search(title, books -> {
            if (activity.isFinishing() || books == null || books.isEmpty()) {
                bookLine.setVisibility(View.GONE);
                return;
            }
            BookSearchHelper.BookSearchResult book = books.get(0);
            String bookInfo = book.title == null ? "" : book.title;
            if (!TextUtils.isEmpty(book.author)) {
                bookInfo = bookInfo + "\n" + book.author;
            }
            if (!TextUtils.isEmpty(book.snippet)) {
                bookInfo = bookInfo + "\n" + book.snippet;
            }
            bookContent.setText(bookInfo.trim());
            bookLine.setVisibility(View.VISIBLE);
            // The book row changes the content height, so the centre dialog is re-sized.
            if (relayoutAction != null) {
                relayoutAction.run();
            }
            // BookIntroActivity opens only when the result has an objectId, but the popup closes
            // either way.
            View.OnClickListener clickBook = v -> {
                if (!TextUtils.isEmpty(book.objectId)) {
                    activity.startActivity(new Intent(activity, BookIntroActivity.class)
                            .putExtra("bookId", book.objectId));
                }
                dismissAction.run();
            };
            sheet.findViewById(R.id.search_book_line).setOnClickListener(clickBook);
            bookLine.setOnClickListener(clickBook);
        });

        // Opens SearchAllActivity for the title with the hideIme extra, then closes the popup.
        sheet.findViewById(R.id.manyView).setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, SearchAllActivity.class)
                    .putExtra("search", title)
                    .putExtra("hideIme", true));
            dismissAction.run();
        });
        // The done row and the cancel view both just close the popup through the mode-specific
        // action.
        View done = sheet.findViewById(R.id.search_done_line);
        if (done != null) {
            done.setOnClickListener(v -> dismissAction.run());
        }
        View cancel = sheet.findViewById(R.id.search_done);
        if (cancel != null) {
            cancel.setOnClickListener(v -> dismissAction.run());
        }
    }

    /**
     * Posted so the sheet container's parent has a real height. The sheet is measured at its width
     * with unbounded height. If it fits, only scrolling is enabled. Otherwise the sheet is pinned
     * to the parent height and the scroll view gets height 0 with weight 1, taking the leftover
     * space.
     */
    private static void limitContentHeight(View bottomSheetLayout,
                                           View sheet,
                                           NestedScrollView scrollView) {
        if (bottomSheetLayout == null || sheet == null || scrollView == null) {
            return;
        }
        bottomSheetLayout.post(() -> {
            View parent = bottomSheetLayout.getParent() instanceof View
                    ? (View) bottomSheetLayout.getParent() : null;
            if (parent == null || parent.getHeight() <= 0) {
                return;
            }
            int maxSheetHeight = parent.getHeight();
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    bottomSheetLayout.getWidth() > 0 ? bottomSheetLayout.getWidth() : parent.getWidth(),
                    View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            sheet.measure(widthSpec, heightSpec);
            if (sheet.getMeasuredHeight() <= maxSheetHeight) {
                scrollView.setNestedScrollingEnabled(true);
                return;
            }
            ViewGroup.LayoutParams params = sheet.getLayoutParams();
            if (params != null) {
                params.height = maxSheetHeight;
                sheet.setLayoutParams(params);
            }
            if (scrollView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                scrollParams.height = 0;
                scrollParams.weight = 1;
                scrollView.setLayoutParams(scrollParams);
            }
            scrollView.setNestedScrollingEnabled(true);
        });
    }

    private static void bindPinyinText(Activity activity,
                                       TextView pinyinText,
                                       String title,
                                       SelectionCiView selectionView,
                                       boolean anyVisible) {
        // Pinyin from the main card is preferred when any card had content; otherwise
        // WorkPinyinBinder converts the title. If both are empty, the view is hidden.
        String pinyin = anyVisible ? selectionView.findPinyinText() : "";
        if (TextUtils.isEmpty(pinyin)) {
            pinyin = WorkPinyinBinder.toPinyinString(activity, title);
        }
        if (TextUtils.isEmpty(pinyin)) {
            pinyinText.setText("");
            pinyinText.setVisibility(View.GONE);
            return;
        }
        pinyinText.setText(pinyin);
        pinyinText.setVisibility(View.VISIBLE);
    }

    private static void showDialog(Dialog dialog) {
        Dialog previousDialog = currentDialog;
        if (previousDialog != null && previousDialog != dialog) {
            // The previous dialog's dismiss listener is removed first, so its dismissal does not
            // touch currentDialog while it is replaced.
            previousDialog.setOnDismissListener(null);
            dismissSafely(previousDialog);
        }
        currentDialog = dialog;
        dialog.setOnDismissListener(closedDialog -> {
            if (currentDialog == closedDialog) {
                currentDialog = null;
            }
        });
        dialog.show();
    }

    /**
     * Inflation and dialog construction both use this AppThemeNightAlpha wrapper, so the popup
     * views and the dialog window share one theme.
     */
    private static Context createThemedContext(Activity activity) {
        return new ContextThemeWrapper(
                activity,
                R.style.AppThemeNightAlpha);
    }

    private static boolean shouldShowExtraInfo(Activity activity, CharSequence content) {
        // Annotation mode 2 shows the row for any content. Otherwise the content must be Spanned
        // and carry at least one IndexHolder span whose index is 3.
        int mode = WorkDisplaySettings.getWorkInlineAnnotationMode(activity);
        if (mode == 2) {
            return true;
        }
        if (!(content instanceof Spanned)) {
            return false;
        }
        IndexHolder[] holders = ((Spanned) content).getSpans(0, content.length(), IndexHolder.class);
        if (holders == null) {
            return false;
        }
        for (IndexHolder holder : holders) {
            if (holder != null && holder.index == 3) {
                return true;
            }
        }
        return false;
    }
}
