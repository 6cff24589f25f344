/*
 * Adds long-press text selection to a TextView. A long press selects one character at the last
 * touch point, highlights it with a background span, and shows two draggable handle popups plus an
 * action popup with copy, select-all, share, search, note, collect, writing-practice and
 * dictionary entries. The Builder passes colors and flags to the constructor, which wires the
 * touch, click, long-click, attach, pre-draw and scroll listeners. Both handles and the menu read
 * and write one shared TextRange through setSelectionRange, which re-highlights the range and
 * reports its text to the callback. Scrolling hides the popups until a delayed repositioning, and
 * detaching releases everything until the view is attached again.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.widget.NestedScrollView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.judian.JuDianTextActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchAllActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.utils.AppUtils;

/**
 * 统一管理 TextView 的选择手柄、操作弹窗与动作回调。
 */
public class SelectableTextHelper {

    private static final String TAG="SelectableTextHelper";
    private static final int DEFAULT_MODE = 1;
    /**
     * Delay, in milliseconds, between the first pre-draw after a scroll and the repositioning of
     * the handles and menu.
     */
    private static final int RESCHEDULE_DELAY_MS = 100;
    private Context context;
    private TextView textView;
    /**
     * Shared range read by both handles and the menu. After setSelectionRange, start is never
     * greater than end, and text holds the highlighted substring; removeHighlight sets text to
     * null.
     */
    private TextRange selection = new TextRange();
    /**
     * True while no selection is on screen. The scroll listener and updateRunnable do nothing
     * while it is set. startSelection and select-all clear it, and hideSelectionViews sets it.
     */
    private boolean selectionIdle = true;
    private SelectionHandle startHandle;
    private SelectionHandle endHandle;
    private ActionPopup actionPopup;
    /**
     * A single span reused for the highlight. setSelectionRange creates it lazily, and
     * removeHighlight detaches it and drops the reference.
     */
    private BackgroundColorSpan highlightSpan;
    /**
     * Spannable taken from the TextView on a long press. All highlight spans are added to and
     * removed from this object.
     */
    private Spannable text;

    /**
     * Last touch position in view coordinates, stored by the touch listener because the long-click
     * callback receives no coordinates.
     */
    private int touchX, touchY;
    private int textSizePx;
    private int handleColor;
    private int highlightColor;
    /**
     * Set when a scroll hides the selection views and cleared by the next pre-draw, so one burst
     * of scroll events hides the views only once.
     */
    private boolean scrolling;
    /**
     * Snapshot taken by recordScrollPositions each time the menu is shown; hasScrolled compares
     * the current offsets against it.
     */
    private int scrollX, scrollY;
    private int parentScrollX, parentScrollY;
    /**
     * Cached nearest ScrollView or NestedScrollView ancestor, reused only while it stays attached
     * to a window.
     */
    private View scrollParent;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private SelectionActionListener callback;
    private boolean shareEnabled=true;

    /**
     * Repositions the menu and both handles, but only while a selection is active. scheduleUpdate
     * posts it after scrolling has stopped.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (!selectionIdle) {
                if (actionPopup != null) {
                    actionPopup.updatePosition();
                }
                if (startHandle != null) {
                    positionHandle(startHandle);
                }
                if (endHandle != null) {
                    positionHandle(endHandle);
                }
            }
        }
    };

    /**
     * 构建者，链式配置后生成 helper。
     */
    public static class Builder {
        private TextView textView;
        /**
         * Defaults are opaque gray handles and a translucent black highlight. The text size is
         * converted to pixels in the constructor.
         */
        private int handleColor = 0xFF5C5C5C;
        private int highlightColor = 0x1F000000;
        private float textSize = 24f;
        private boolean shareEnabled=true;
        public Builder(TextView textView) {
            this.textView = textView;
        }

        /**
         * 构造完成后的 helper 实例。
         */
        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }

        /**
         * 设置选择手柄颜色（纯色）。
         */
        public Builder setHandleColor(@ColorInt int color) {
            this.handleColor = color;
            return this;
        }

        /**
         * 设置文字大小，换算后的像素值当前未参与绘制。
         */
        public Builder setTextSize(float textSizeSp) {
            this.textSize = textSizeSp;
            return this;
        }
        public Builder setShareEnabled(boolean enabled) {
            this.shareEnabled = enabled;
            return this;
        }

        /**
         * 选择高亮颜色，背景绘制使用。
         */
        public Builder setHighlightColor(@ColorInt int color) {
            this.highlightColor = color;
            return this;
        }
    }

    /**
     * Every field is assigned before setUpListeners runs, because it builds the ActionPopup, which
     * reads context and shareEnabled.
     */
    public SelectableTextHelper(Builder builder) {
        this.textView = builder.textView;
        this.context = textView.getContext();
        this.highlightColor = builder.highlightColor;
        this.handleColor = builder.handleColor;
        this.textSizePx = TextLayoutUtils.dpToPx(context, builder.textSize);
        this.shareEnabled= builder.shareEnabled;
        setUpListeners();
    }

    /**
     * When there is no scroll parent, the parent offsets keep their earlier values; hasScrolled
     * ignores them in that case.
     */
    private void recordScrollPositions() {
        if (textView != null) {
            scrollX = textView.getScrollX();
            scrollY = textView.getScrollY();
            View parent = findScrollParent();
            if (parent != null) {
                parentScrollX = parent.getScrollX();
                parentScrollY = parent.getScrollY();
            }
        }
    }

    /**
     * Selects a handle by its current role, not by its field. The isStart flags swap when the
     * handles flip during a drag, so the field named startHandle may hold the end handle. Falls
     * back to endHandle when startHandle is null.
     */
    private SelectionHandle pickHandle(boolean isStart) {
        if (startHandle != null && startHandle.isStart == isStart) {
            return startHandle;
        }
        return endHandle;
    }

    /**
     * Hides the popups but keeps the highlight and the range; clearSelection pairs this with
     * removeHighlight.
     */
    private void hideSelectionViews() {
        selectionIdle = true;
        if (startHandle != null) {
            startHandle.hide();
        }
        if (endHandle != null) {
            endHandle.hide();
        }
        if (actionPopup != null) {
            actionPopup.hide();
        }
    }

    private void setUpListeners() {
        // Sets the text again as a SPANNABLE buffer, so startSelection can cast getText() to
        // Spannable and attach the highlight span.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Uses the coordinates the touch listener stored earlier in the same gesture,
                // before the long click fired.
                startSelection(touchX, touchY);
                return true;
            }
        });
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                // Returning false leaves the event to the TextView, so click and long-click
                // detection still run.
                return false;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap cancels any selection.
                clearSelection();
            }
        });
        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // After a detach released everything, listeners and the menu are restored.
                if (actionPopup == null) {
                    // A null actionPopup means release ran, so the listeners it removed are added
                    // back and a new menu is built.
                    textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                    textView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
                    actionPopup = new ActionPopup(context);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                release();
            }
        });
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The first pre-draw after a scroll hid the views schedules one delayed
                // repositioning. Returning true in both branches never cancels the draw.
                if (scrolling) {
                    scrolling = false;
                    scheduleUpdate(RESCHEDULE_DELAY_MS);
                    return true;
                }
                return true;

            }
        };
        textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Hides the views only at the start of a scroll burst, only with an active
                // selection, and only when the TextView or its scroll parent has moved since the
                // last snapshot.
                if (!scrolling && !selectionIdle && hasScrolled()) {
                    scrolling = true;
                    if (actionPopup != null) {
                        actionPopup.hide();
                    }
                    if (startHandle != null) {
                        startHandle.hide();
                    }
                    if (endHandle != null) {
                        endHandle.hide();
                    }
                }
            }
        };
        textView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        actionPopup = new ActionPopup(context);
    }

    private boolean isTablet() {
        return ScreenUtils.isLargeScreen(context)||ScreenUtils.isScreenTall(context);
    }

    /**
     * Assigned in setUpListeners. release and the attach listener remove and add this same
     * instance again.
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener;

    /**
     * The TextView's own offsets are checked first, and any change there returns true. Otherwise
     * only the scroll parent matters. Example: the TextView stays at (0,0) and the parent's Y goes
     * from 0 to 120, so the result is true; with no scroll parent the result is false.
     */
    private boolean hasScrolled() {
        if (textView == null) {
            return false;
        }
        if (textView.getScrollX() == scrollX && textView.getScrollY() == scrollY) {
            View parent = findScrollParent();
            if (parent == null) {
                return false;
            } else if (parent.getScrollX() == parentScrollX && parent.getScrollY() == parentScrollY) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks up the parent chain and stops at the first ScrollView or NestedScrollView. If none is
     * found, the cache is cleared and null is returned.
     */
    private View findScrollParent() {
        if (scrollParent != null && scrollParent.isAttachedToWindow()) {
            return scrollParent;
        }
        View parent = textView;
        while (parent != null && parent.getParent() instanceof View) {
            parent = (View) parent.getParent();
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                scrollParent = parent;
                return parent;
            }
        }
        scrollParent = null;
        return null;
    }

    /**
     * Pending runs are cancelled first, so repeated calls leave at most one scheduled update. A
     * delay of zero or less runs the update synchronously.
     */
    private void scheduleUpdate(int delay) {
        textView.removeCallbacks(updateRunnable);
        if (delay <= 0) {
            updateRunnable.run();
        } else {
            textView.postDelayed(updateRunnable, delay);
        }
    }

    /**
     * -1 keeps the current value for that end, and the pair is swapped if it ends up reversed.
     * Example: the range is 5..8 and setSelectionRange(10, -1) gives start 10, end 8, which swaps
     * to 8..10. The highlight and the onSearch callback then fire on every change, including each
     * drag step.
     */
    private void setSelectionRange(int start, int end) {
        if (start != -1) {
            selection.start = start;
        }
        if (end != -1) {
            selection.end = end;
        }
        if (selection.start > selection.end) {
            int tmp = selection.start;
            selection.start = selection.end;
            selection.end = tmp;
        }
        if (text != null) {
            if (highlightSpan == null) {
                highlightSpan = new BackgroundColorSpan(highlightColor);
            }
            selection.text = text.subSequence(selection.start, selection.end).toString();
            // setSpan on a span that is already attached moves it, so one span is ever present for
            // the selection.
            text.setSpan(highlightSpan, selection.start, selection.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (callback != null) {
                callback.onSearch(selection.text);
            }

        }
    }

    /**
     * The start handle follows selection.start and the end handle follows selection.end. Offsets
     * outside 0..length are skipped, and no handle is shown before the first layout pass.
     */
    private void positionHandle(SelectionHandle handle) {
        if (handle == null || textView == null) {
            return;
        }
        Layout layout = currentLayout();
        if (layout == null) {
            return;
        }
        int offset = handle.isStart ? selection.start : selection.end;
        CharSequence content = textView.getText();
        if (content == null || offset < 0 || offset > content.length()) {
            return;
        }
        int x = (int) layout.getPrimaryHorizontal(offset);
        int y = handle.getBaselineWithOffset(layout, offset);
        handle.showAt(x, y);
    }

    /**
     * Begins with a one-character selection. Example: a long press over character 7 selects 7..8.
     * The handles are created on first use and reused afterwards.
     */
    private void startSelection(int xPos, int yPos) {
        clearSelection();
        if (startHandle == null) {
            startHandle = new SelectionHandle(true);
        }
        if (endHandle == null) {
            endHandle = new SelectionHandle(false);
        }
        int offset = TextLayoutUtils.getLeftOffsetAtPoint(textView, xPos, yPos);
        int startOffset = offset;
        int endOffset = startOffset + 1;
        if (textView.getText() instanceof Spannable) {
            text = (Spannable) textView.getText();
        }
        // A press past the last character returns here with selectionIdle still true, so no handle
        // or menu appears.
        if (text == null || offset >= textView.getText().length()) {
            return;
        }
        selectionIdle = false;
        setSelectionRange(startOffset, endOffset);
        positionHandle(startHandle);
        positionHandle(endHandle);
        if (actionPopup != null) {
            actionPopup.updatePosition();
        }
    }

    /**
     * 取消 ViewTree 监听并清空选区状态，供 View 解除绑定时释放资源。
     */
    public void release() {
        // Setting actionPopup to null at the end tells the attach listener to rebuild the menu and
        // add these listeners again.
        textView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        textView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        clearSelection();
        startHandle = null;
        endHandle = null;
        actionPopup = null;
    }

    /**
     * 返回当前选中的文字，菜单未显示时返回空字符串。
     */
    public String getSelectedText() {
        // The menu is hidden while a handle is dragged, so during a drag this returns the empty
        // string even though text is highlighted.
        if (isMenuShowing() && selection != null && !TextUtils.isEmpty(selection.text)) {
            return selection.text;
        }
        return "";
    }

    /**
     * 移除选区高亮并隐藏手柄与菜单。
     */
    public void clearSelection() {
        // removeHighlight clears the text and span; hideSelectionViews then marks the helper idle
        // and dismisses every popup.
        removeHighlight();
        hideSelectionViews();
    }

    /**
     * 快捷判断字典菜单是否可见。
     */
    public boolean isMenuShowing() {
        return actionPopup != null && actionPopup.isShowing();
    }

    /**
     * 在不隐藏弹窗的前提下清理高亮。
     */
    public void removeHighlight() {
        // The selection offsets are kept. Because highlightSpan is set to null, the next
        // setSelectionRange creates a fresh span.
        selection.text = null;
        if (text != null && highlightSpan != null) {
            text.removeSpan(highlightSpan);
            highlightSpan = null;
        }
    }

    /**
     * 注册动作回调，弹窗各操作产生的动作将分发给外部。
     */
    public void setCallback(SelectionActionListener callback) {
        this.callback = callback;
    }

    /**
     * getLayout() is null until the TextView has been laid out; every caller returns early, or
     * retries, in that case.
     */
    private Layout currentLayout() {
        return textView != null ? textView.getLayout() : null;
    }

    /**
     * A handle is a View drawn inside its own unclipped PopupWindow, so it can extend past the
     * text's bounds. handleX and handleY are the anchor point inside the popup that is placed on
     * the text position. isStart decides which offset the handle follows and on which side the
     * stem is drawn.
     */
    private class SelectionHandle extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private PopupWindow popup;
        private int[] windowLocation = new int[2];
        private int circleRadius;  // 圆半径
        private int stemLength;    // 竖杆长度
        private int strokeWidth;
        private int handleX, handleY;
        private int popupWidth, popupHeight;
        private int touchOffsetX, touchOffsetY;
        private int startAtDown, endAtDown;
        /**
         * Not final: flip toggles it when the two handles cross during a drag.
         */
        private boolean isStart;

        public SelectionHandle(boolean isStart) {
            super(context);
            this.isStart = isStart;
            this.popup = new PopupWindow(this);
            this.popup.setClippingEnabled(false);
            // Sizes the popup before it is first shown.
            updateDimensions();
        }

        /**
         * Example at one pixel per dp: radius 4, stroke 2, stem 11, touch size 48, diameter 8.
         * horizontalExtra is (48-8)/2 = 20 and verticalExtra is 48-19 = 29. A start handle gets
         * handleX 28 and width 28+2+20 = 50; an end handle gets handleX 20 and width 48. Both are
         * 8+11+29 = 48 high.
         */
        private void updateDimensions() {
            paint.setColor(handleColor);
            // 像素化的尺寸
            circleRadius = TextLayoutUtils.dpToPx(context, 4);
            strokeWidth = Math.max(1, TextLayoutUtils.dpToPx(context, 2)); // 最少 1px
            stemLength = TextLayoutUtils.dpToPx(context, 11); // 竖杆长度
            int baseTouchSize = TextLayoutUtils.dpToPx(context, 48); // 48dp 触控区
            // 计算左右/上下空出的触控区（居中）
            int circleDiameter = circleRadius * 2;
            int horizontalExtra = Math.max(0, (baseTouchSize - circleDiameter) / 2);
            // All spare height goes below the circle, so the stem top stays at the popup's top
            // edge.
            int verticalExtra = Math.max(0, baseTouchSize - (circleDiameter + stemLength));
            // 将竖杆顶部放到窗口顶端，向下为圆
            handleX = horizontalExtra;
            handleY = stemLength; // 竖杆占用上方
            if (isStart) {
                // 左侧把手：竖杆在右，圆在左
                int circleLeft = handleX;
                int stemLeft = circleLeft + circleRadius * 2;
                handleX = stemLeft; // 让 handleX 表示竖杆右缘
                popupWidth = stemLeft + strokeWidth + horizontalExtra; // 竖杆宽 + 右侧空
            } else {
                // 右侧把手：竖杆在左，圆在右
                handleX = horizontalExtra;         // 圆左缘
                popupWidth = horizontalExtra + circleRadius * 2 + horizontalExtra; // 左侧空 + 圆宽 + 右侧空
            }
            // 高度至少为 48dp
            popupHeight = circleDiameter + stemLength + verticalExtra;
            popup.setWidth(popupWidth);
            popup.setHeight(popupHeight);
            invalidate();
        }


        /**
         * Swapping roles changes the anchor and the width, so the size is recomputed. The two
         * handles always flip together, which keeps one start and one end.
         */
        private void flip() {
            isStart = !isStart;
            updateDimensions();
        }

        /**
         * Subtracts the anchor so that the anchor, not the popup's left edge, lands on the text
         * position. Example: anchor 28, text x 100, view offset 30 gives a popup left edge of 102,
         * which puts the anchor at 130.
         */
        private int toWindowX(int viewX) {
            return viewX - handleX + getViewOffsetX();
        }

        private int toWindowY(int viewY) {
            return viewY - handleY + getViewOffsetY();
        }

        /**
         * Moves the popup with update() rather than showing it again; used while dragging.
         */
        private void updatePopupPosition() {
            if (textView == null || popup == null) {
                return;
            }
            Layout layout = currentLayout();
            if (layout == null) {
                return;
            }
            // The window location is read again because the TextView may have moved since the last
            // call.
            textView.getLocationInWindow(windowLocation);
            int offset = isStart ? selection.start : selection.end;
            CharSequence content = textView.getText();
            if (content == null || offset < 0 || offset > content.length()) {
                return;
            }
            // 根据左右把手分别给出不同基准点，然后转换到窗口
            int baseX = (int) layout.getPrimaryHorizontal(offset);
            int baseY = getBaselineWithOffset(layout, offset);
            popup.update(
                    toWindowX(baseX),
                    toWindowY(baseY),
                    popupWidth,
                    popupHeight
            );
        }


        /**
         * The anchor sits one circle radius below the line's baseline, so the stem ends there and
         * the circle hangs beneath it.
         */
        int getBaselineWithOffset(Layout layout, int offset) {
            return layout.getLineBaseline(layout.getLineForOffset(offset)) + circleRadius;
        }

        public void hide() {
            if (popup != null) {
                popup.dismiss();
            }
        }

        /**
         * Window X of the text content origin: the view's location plus its left padding minus its
         * horizontal scroll. Text-to-window and touch-to-text conversions both use it.
         */
        public int getViewOffsetX() {
            return windowLocation[0] + textView.getPaddingLeft() - textView.getScrollX();
        }

        public int getViewOffsetY() {
            return windowLocation[1] + textView.getPaddingTop() - textView.getScrollY();
        }

        /**
         * The window location is refreshed here as well, so the first placement uses the view's
         * current position.
         */
        public void showAt(int viewX, int baseline) {
            if (textView == null || popup == null) {
                return;
            }
            textView.getLocationInWindow(windowLocation);

            // 目标基准点，转换到窗口
            int baseX = viewX;
            int baseY = baseline;

            popup.showAtLocation(
                    textView,
                    Gravity.NO_GRAVITY,
                    toWindowX(baseX),
                    toWindowY(baseY)
            );
        }


        /**
         * Maps the finger position to a text offset and updates the range. Each handle measures
         * against the opposite end as it was at ACTION_DOWN. Example: with 5..10 at down, dragging
         * the start handle to 13 passes 10, so the handles swap roles and the range becomes
         * 10..13. After the swap this handle is the end handle, and it keeps using 10 as its fixed
         * end.
         */
        public void onDragTo(int xInView, int yInView) {
            if (textView == null || currentLayout() == null) {
                return;
            }
            int currentOffset = isStart ? selection.start : selection.end;
            int newOffset = TextLayoutUtils.getOffsetAtPoint(textView, xInView, yInView, currentOffset);
            // Negative or unchanged offsets return early, so a small motion within one character
            // does no work.
            if (newOffset < 0 || newOffset == currentOffset) {
                return;
            }
            // The old span and text are dropped first; setSelectionRange then creates a new span
            // for the new range.
            removeHighlight();
            if (isStart) {
                if (newOffset > endAtDown) {
                    // The other handle is looked up by its role before either handle flips,
                    // because afterwards both roles have changed.
                    SelectionHandle switchHandle = pickHandle(false);
                    flip();
                    switchHandle.flip();
                    startAtDown = endAtDown;
                    setSelectionRange(startAtDown, newOffset);
                    switchHandle.updatePopupPosition();
                } else {
                    setSelectionRange(newOffset, -1);
                }
                updatePopupPosition();
            } else {
                // The mirror case: dragging the end handle before the start offset at down turns
                // it into the start handle, and the former start offset becomes the fixed end.
                if (newOffset < startAtDown) {
                    SelectionHandle switchHandle = pickHandle(true);
                    switchHandle.flip();
                    flip();
                    endAtDown = startAtDown;
                    setSelectionRange(newOffset, endAtDown);
                    switchHandle.updatePopupPosition();
                } else {
                    setSelectionRange(startAtDown, newOffset);
                }
                updatePopupPosition();
            }
        }

        /**
         * The start handle puts its stem's right edge at handleX with the circle to the left; the
         * end handle puts its stem's left edge at handleX with the circle to the right. In both,
         * the circle's center lies one radius below the stem's bottom.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (isStart) {
                // 竖杆在右，圆在左
                float stemTop = handleY - stemLength;
                float stemBottom = handleY;
                float stemRight = handleX;
                float stemLeft = stemRight - strokeWidth;
                canvas.drawRect(stemLeft, stemTop, stemRight, stemBottom, paint);
                // 圆心在竖杆底部下方
                float circleX = stemRight - circleRadius;
                float circleY = handleY + circleRadius;
                canvas.drawCircle(circleX, circleY, circleRadius, paint);
            } else {
                // 竖杆在左，圆在右
                float stemTop = handleY - stemLength;
                float stemBottom = handleY;
                float stemLeft = handleX;
                float stemRight = stemLeft + strokeWidth;
                canvas.drawRect(stemLeft, stemTop, stemRight, stemBottom, paint);
                float circleX = stemLeft + circleRadius;
                float circleY = handleY + circleRadius;
                canvas.drawCircle(circleX, circleY, circleRadius, paint);
            }
        }


        /**
         * Always consumes the event once the popup exists, so the handle keeps receiving the whole
         * gesture.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (textView == null || popup == null) {
                return false;
            }
            switch (event.getAction()) {
                // Stores the range at touch-down and the finger's offset inside the popup;
                // onDragTo and the move conversion depend on both.
                case MotionEvent.ACTION_DOWN:
                    startAtDown = selection.start;
                    endAtDown = selection.end;
                    touchOffsetX = (int) event.getX();
                    touchOffsetY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (actionPopup != null) {
                        actionPopup.hide();
                    }
                    if (currentLayout() == null) {
                        return true;
                    }
                    textView.getLocationInWindow(windowLocation);
                    // Raw position minus the finger's offset inside the popup gives the popup's
                    // left and top edges; adding the anchor gives the anchor point. Subtracting
                    // the view offset then converts it to text coordinates.
                    int targetX = (int) event.getRawX() - touchOffsetX + handleX;
                    int targetY = (int) event.getRawY() - touchOffsetY + handleY;
                    onDragTo(targetX - getViewOffsetX(), targetY - getViewOffsetY());
                    break;
                // The menu reappears at the new range once the finger lifts or the gesture is
                // cancelled.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (actionPopup != null && currentLayout() != null) {
                        actionPopup.updatePosition();
                    }
                    break;
            }
            return true;
        }
    }

    /**
     * A single popup window holding a button row, two marker views and a dictionary preview. Its
     * width is fixed when it is built, and updatePosition places it below or above the last
     * selected line and starts a lookup.
     */
    private class ActionPopup {
        private PopupWindow popup;
        private int[] windowLocation = new int[2];
        private View startMarker;
        private View endMarker;
        private int popupWidth, popupHeight;
        /**
         * Left edge of the popup in the window; updatePosition also subtracts it when placing the
         * markers.
         */
        private int horizontalOffset = 0;
        private DictionaryPreviewView dictionaryPreview;

        /**
         * 初始化菜单视图并挂接点击事件，包含查词、笔记等入口。
         */
        public ActionPopup(final Context context) {
            // Measured with unspecified specs to get its natural size. The window itself uses
            // popupWidthFinal.
            View popupView = LayoutInflater.from(context).inflate(R.layout.popup_selection_options, null);
            popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            dictionaryPreview = popupView.findViewById(R.id.ll_dictionary_preview);
            dictionaryPreview.setOnOpenFullDictionaryListener(this::onOpenFullDictionary);
            int popupWidthFinal;
            // On large screens the popup is 4/5 of the screen width with a 1/10 left offset, so it
            // is centered. Example: a 1000 px screen gives offset 100 and width 800. On phones it
            // is the screen width minus a 15 dp margin on each side.
            if (isTablet()) {
                horizontalOffset=ScreenUtils.getScreenWidth(context)/10;
                LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams )dictionaryPreview.getLayoutParams();
                params.height=ScreenUtils.dpToPx(context,150);
                popupWidthFinal= ScreenUtils.getScreenWidth(context)*4/5;
            }else {
                horizontalOffset=ScreenUtils.dpToPx(context,15);
                LinearLayout.LayoutParams params = ( LinearLayout.LayoutParams )dictionaryPreview.getLayoutParams();
                params.height=ScreenUtils.dpToPx(context,200);
                popupWidthFinal = ScreenUtils.getScreenWidth(context)-horizontalOffset*2;
            }
            popupWidth = popupView.getMeasuredWidth();
            popupHeight = popupView.getMeasuredHeight();
            // Built non-focusable, so the TextView keeps focus while the menu is shown.
            popup = new PopupWindow(popupView, popupWidthFinal, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setClippingEnabled(false);
            startMarker = popupView.findViewById(R.id.v_cursor_start);
            endMarker = popupView.findViewById(R.id.v_cursor_end);
            // 复制（统一复制到剪贴板，再回调）
            popupView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context == null) return;
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The selected text serves as both the clip label and the clip content. The
                    // copy, share, note, collect and writing-practice buttons all copy first.
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (callback != null) callback.onSearch(selection.text);
                    clearSelection();
                }
            });
            // 全选
            popupView.findViewById(R.id.tv_select_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the views first; setSelectionRange then covers the whole text, and the
                    // handles and menu are shown again at the new ends.
                    hideSelectionViews();
                    setSelectionRange(0, textView.getText().length());
                    selectionIdle = false;
                    positionHandle(startHandle);
                    positionHandle(endHandle);
                    if (actionPopup != null) {
                        actionPopup.updatePosition();
                    }
                }
            });
            // 分享：复制到剪贴板，并触发 onShare 回调
            popupView.findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context == null) return;
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (callback != null) callback.onShare(selection.text);
                    clearSelection();
                }
            });
            // The share button is removed from the row before distributeButtonWidths counts the
            // visible buttons.
            if (!shareEnabled) {
                popupView.findViewById(R.id.tv_share).setVisibility(View.GONE);
            }
            // 搜索（并进入搜索页）
            popupView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty selection the tap does nothing, and the selection stays on
                    // screen.
                    if (context != null && selection != null && !TextUtils.isEmpty(selection.text)) {
                        context.startActivity(new Intent(context, SearchAllActivity.class)
                                .putExtra("search", selection.text)
                                .putExtra("hideIme", true));
                        clearSelection();
                    }
                }
            });
            // 加笔记（先复制，再回调）
            popupView.findViewById(R.id.tv_note).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context == null) return;
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (callback != null) callback.onNote(selection.text);
                    clearSelection();
                }
            });
            // 先复制，再回调
            popupView.findViewById(R.id.tv_collect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context == null) return;
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (callback != null) callback.onCollect(selection.text);
                    clearSelection();
                }
            });
            // 写一写（先复制，清除选区后交给 IntentRouter 处理）
            popupView.findViewById(R.id.tv_writing_practice).setOnClickListener(v -> {
                if (context == null) return;
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                clipboard.setPrimaryClip(clip);
                // clearSelection 会清空 selection.text，需提前保存
                String selected = selection.text;
                clearSelection();
                IntentRouter.openWritingPractice(context, selected,false);
            });
            popupView.findViewById(R.id.tv_smart_dictionary).setOnClickListener(v -> {
                if (context == null) return;
                // openJuDianActivity returns without acting when the selected text is empty.
                openJuDianActivity(getOuter().selection.text);
            });
            // The pro flavor hides this button here and also hides the preview in updatePosition.
            if (AppUtils.isProFlavor()) {
                popupView.findViewById(R.id.tv_smart_dictionary).setVisibility(View.GONE);
            }
            // Runs after every visibility change above, so hidden buttons take no width.
            distributeButtonWidths(popupView, popupWidthFinal);
        }

        private SelectableTextHelper getOuter() {
            return SelectableTextHelper.this;
        }

        /**
         * The preview's full-dictionary link goes through the same launch path as the menu button.
         */
        private void onOpenFullDictionary(String word) {
            openJuDianActivity(word);
        }

        /**
         * The selection is cleared only after the activity has been started; an empty word does
         * neither.
         */
        private void openJuDianActivity(String word) {
            if (context == null || TextUtils.isEmpty(word)) {
                return;
            }
            context.startActivity(new Intent(context, JuDianTextActivity.class)
                    .putExtra("text", word)
                    .putExtra("explain_trial", true));
            clearSelection();
        }

        /**
         * Splits the popup width evenly among the visible buttons. Example: width 800 and 10 dp of
         * padding at one pixel per dp, with 5 visible buttons, gives (800-10)/5 = 158 px each. The
         * column count is capped at 6, and every width is at least 1 px.
         */
        private void distributeButtonWidths(View popupView, int popupWidthFinal) {
            View container = popupView.findViewById(R.id.ll_buttons_container);
            if (!(container instanceof ViewGroup) || context == null) {
                return;
            }
            ViewGroup group = (ViewGroup) container;
            int columns = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i).getVisibility() == View.VISIBLE) {
                    columns++;
                }
            }
            if (columns == 0) {
                return;
            }
            columns = Math.min(6, columns);
            int paddingPx = ScreenUtils.dpToPx(context,10);
            int availableWidth = Math.max(1, popupWidthFinal - paddingPx);
            int columnWidth = Math.max(1, availableWidth / columns);
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) continue;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                lp.width = columnWidth;
                child.setLayoutParams(lp);
            }
        }

        /**
         * Also resets the dictionary preview, so a later selection starts with an empty preview.
         */
        public void hide() {
            popup.dismiss();
            dictionaryPreview.reset();
        }

        public boolean isShowing() {
            return popup.isShowing();
        }

        /**
         * If layout has not happened yet, the call re-posts itself and tries again later. The
         * menu's top goes 50 px below the bottom of the line holding selection.end, and any
         * negative value becomes 16. Example: a TextView at window Y 300 with a line bottom of 120
         * gives 470.
         */
        public void updatePosition() {
            if (textView == null || popup == null) {
                return;
            }
            textView.getLocationInWindow(windowLocation);
            Layout layout = currentLayout();
            if (layout == null) {
                textView.post(ActionPopup.this::updatePosition);
                return;
            }
            CharSequence content = textView.getText();
            if (content == null || selection.end < 0 || selection.end > content.length()
                    || selection.start < 0 || selection.start > content.length()) {
                return;
            }
            int lineBottom = layout.getLineBottom(layout.getLineForOffset(selection.end));
            int y = windowLocation[1] + lineBottom;
            y+=50;
            if (y < 0) {
                y = 16;
            }
            float startXraw=layout.getPrimaryHorizontal(selection.start) ;
            float endXraw=layout.getPrimaryHorizontal(selection.end) ;
            float startX = startXraw + textView.getPaddingLeft() + windowLocation[0];
            float endX = endXraw+ textView.getPaddingLeft() + windowLocation[0];
            LogUtils.log(TAG,"pox:"+touchX+","+startX+","+endX+","+textView.getPaddingLeft()+","+textView.getLeft());
            LinearLayout.LayoutParams startParams = (LinearLayout.LayoutParams)startMarker.getLayoutParams();
            // The markers aim at the midpoint of the selection in popup coordinates, minus 10 dp,
            // and never sit less than 10 dp from the left. Example at one pixel per dp: start 200
            // and end 300 give midpoint 250, and with a 15 px offset the margin is 250-15-10 =
            // 225.
            float   mx = (startX + endX) / 2;
            // 文本选择位置偏差和弹窗位置设置
            float   xOffsetPx = horizontalOffset;
            startParams.leftMargin = Math.max((int) (mx - xOffsetPx)-ScreenUtils.dpToPx(context,10), ScreenUtils.dpToPx(context,10));
            LinearLayout.LayoutParams endParams = (LinearLayout.LayoutParams)endMarker.getLayoutParams();
            endParams.leftMargin = Math.max((int) (mx - xOffsetPx)-ScreenUtils.dpToPx(context,10), ScreenUtils.dpToPx(context,10));
            popup.setElevation(8);
            int screenHeight = ScreenUtils.getScreenHeight(context);
            int bottomSpace = screenHeight - y;
            // 首先显示在下面，如果空间不够则显示在上面
            int popupHeight = ScreenUtils.dpToPx(context, isTablet()?200: 250); // 估算弹窗高度
            // If the space below is less than the estimated height (200 dp on tablets, 250 dp
            // otherwise), the menu moves to 280 dp above the top of the last selected line, and
            // the end marker is shown instead of the start marker.
            if (bottomSpace < popupHeight) {
                // 显示在上面
                startMarker.setVisibility(View.GONE);
                endMarker.setVisibility(View.VISIBLE);
                y = layout.getLineTop(layout.getLineForOffset(selection.end))+ windowLocation[1]-ScreenUtils.dpToPx(context,280);
            }
            else {
                startMarker.setVisibility(View.VISIBLE);
                endMarker.setVisibility(View.GONE);
            }
            // Tablets show no marker in either placement.
            if (isTablet()) {
                startMarker.setVisibility(View.GONE);
                endMarker.setVisibility(View.GONE);
            }
            // The scroll snapshot is taken at every placement, so hasScrolled measures later
            // scrolls from this position.
            recordScrollPositions();
            int targetY = y;
            popup.showAtLocation(textView, Gravity.NO_GRAVITY, horizontalOffset, targetY);
            if (AppUtils.isProFlavor()) {
                dictionaryPreview.setVisibility(View.GONE);
                return;
            }
            dictionaryPreview.setVisibility(View.VISIBLE);
            // Starts a dictionary lookup only for non-empty text that the preview has not already
            // marked with an error detail.
            if (selection != null && !TextUtils.isEmpty(selection.text) && !dictionaryPreview.hasErrorDetail(selection.text)) {
                dictionaryPreview.lookup(selection.text);
            }
        }
    }

}
