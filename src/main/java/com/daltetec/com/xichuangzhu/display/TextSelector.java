/*
 * Adds long-press text selection to a TextView: a BackgroundColorSpan highlights the range, two
 * draggable handle popups adjust it, and a floating menu passes the selected text to a
 * SelectionActionListener. The outer class owns the shared state (the SelectionRange, the span,
 * the hidden and scrollPending flags), and the inner SelectionHandle and ActionMenu read and
 * change it directly. Handle drags go through setSelection and then reposition the popups.
 * Scrolling hides every popup, and the next pre-draw schedules them to reappear. Instances come
 * from Builder, and detaching the view calls release.
 */
package com.daltetec.com.xichuangzhu.display;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.textviewselected.TextLayoutUtils;

public class TextSelector {

    private static final int DEFAULT_HIGHLIGHT_COLOR_ID = 0x01;
    /**
     * Milliseconds to wait after a scrolled frame is drawn before the handles and menu are shown
     * again.
     */
    private static final int HANDLE_DRAG_DELAY = 100;

    private Context context;
    private TextView textView;
    private SelectionRange selection = new SelectionRange();
    /**
     * Last touch-down point in view coordinates, recorded because the long-click callback carries
     * no coordinates.
     */
    private int downX;
    private int downY;
    /**
     * Set by the first scroll event and cleared by the next pre-draw, so one scroll yields one
     * hide and one delayed re-show.
     */
    private boolean scrollPending;
    /**
     * True whenever no selection UI should be visible; it blocks both scroll handling and the
     * delayed re-show.
     */
    private boolean hidden = true;
    private int highlightColor;
    private int handleColor;
    /**
     * In pixels, after conversion from the builder value.
     */
    private int handleSize;

    private SelectionHandle startHandle;
    private SelectionHandle endHandle;
    private SelectionActionListener listener;
    private BackgroundColorSpan highlightSpan;
    /**
     * The text view's own buffer, captured on the first selection; the highlight span is set on it
     * directly.
     */
    private Spannable spannable;

    /**
     * Shows the handles and the menu again once a scroll of the text view has been drawn
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Hides the handles and the menu while the text view scrolls
     */
    ViewTreeObserver.OnScrollChangedListener scrollListener;

    public TextSelector(Builder builder) {
        textView = builder.textView;
        context = textView.getContext();
        highlightColor = builder.highlightColor;
        handleColor = builder.handleColor;
        // The builder's handle size goes through TextLayoutUtils.dpToPx before SelectionHandle
        // derives its radius and popup size from it.
        handleSize = TextLayoutUtils.dpToPx(context, builder.handleSize);

        setupListeners();
    }

    private ActionMenu actionMenu;

    private void setupListeners() {
        // Re-setting the text as SPANNABLE makes getText return a Spannable, which startSelection
        // needs before it can add the highlight span.
        textView.setText(textView.getText(), TextView.BufferType.SPANNABLE);
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startSelection(downX, downY);
                return true;
            }
        });
        // Returning false lets the long-click and click handling still run after the coordinates
        // are stored.
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                downX = (int) event.getX();
                downY = (int) event.getY();
                return false;
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain tap removes the highlight and hides all popups, cancelling the
                // selection.
                clearHighlight();
                dismiss();
            }
        });

        textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Removes the observer listeners and popups when the view leaves its window.
                release();
            }
        });
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning true below lets the frame draw. The re-show is scheduled only once per
                // scroll, after its first drawn frame.
                if (scrollPending) {
                    scrollPending = false;
                    postHide(HANDLE_DRAG_DELAY);
                }
                return true;
            }
        };
        textView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Ignores scroll events while a re-show is already pending, or while nothing is
                // selected.
                if (scrollPending || hidden) {
                    return;
                }
                scrollPending = true;
                if (actionMenu != null)
                    actionMenu.dismiss();
                if (startHandle != null) {
                    startHandle.dismiss();
                }
                if (endHandle != null) {
                    endHandle.dismiss();
                }
            }
        };
        textView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        // Created last, so the menu exists before any long press can call show on it.
        actionMenu = new ActionMenu(context);
    }

    /**
     * Sets selection.text to null and removes the span. The range offsets are left as they were.
     */
    public void clearHighlight() {
        selection.text = null;
        if (spannable != null && highlightSpan != null) {
            spannable.removeSpan(highlightSpan);
            highlightSpan = null;
        }
    }

    /**
     * Sets hidden, which stops the scroll listener and hideRunnable from bringing the popups back.
     */
    public void dismiss() {
        hidden = true;
        if (startHandle != null) {
            startHandle.dismiss();
        }

        if (endHandle != null) {
            endHandle.dismiss();
        }
        if (actionMenu != null)
            actionMenu.dismiss();
    }

    private void postHide(int delay) {
        // Removing any queued run first collapses repeated scrolls into a single delayed re-show.
        // A delay of zero or less runs it at once.
        textView.removeCallbacks(hideRunnable);
        if (delay <= 0) {
            hideRunnable.run();
        } else {
            textView.postDelayed(hideRunnable, delay);
        }
    }

    /**
     * Despite its name, this re-shows the menu and both handles at the current text position, and
     * does nothing once hidden is set.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (!hidden) {
                if (actionMenu != null)
                    actionMenu.show();
                if (startHandle != null) {
                    updateHandle(startHandle);
                }

                if (endHandle != null) {
                    updateHandle(endHandle);
                }
            }
        }
    };

    /**
     * Anchors the handle at the horizontal position of its offset on the bottom of that offset's
     * line, in layout coordinates. SelectionHandle.show adds the window offsets.
     */
    private void updateHandle(SelectionHandle handle) {
        Layout layout = textView.getLayout();
        int offset = handle.isStartHandle ? selection.start : selection.end;
        int posX = (int) layout.getPrimaryHorizontal(offset);
        int posY = layout.getLineBottom(layout.getLineForOffset(offset));
        handle.show(posX, posY);
    }

    /**
     * Passing -1 for either bound keeps its current value. Reversed bounds are swapped; for
     * example, start 7 with end 3 becomes 3..7.
     */
    private void setSelection(int start, int end) {
        if (start != -1) {
            selection.start = start;
        }
        if (end != -1) {
            selection.end = end;
        }
        if (selection.start > selection.end) {
            int s = selection.start;
            selection.start = selection.end;
            selection.end = s;
        }
        if (spannable != null) {
            // One span is created lazily and reused; setting the same span again moves it to the
            // new range rather than adding a second highlight.
            if (highlightSpan == null) {
                highlightSpan = new BackgroundColorSpan(highlightColor);
            }
            // Must be called after spannable is assigned, or neither the text nor the highlight is
            // updated.
            selection.text = spannable.subSequence(selection.start, selection.end).toString();
            spannable.setSpan(highlightSpan, selection.start, selection.end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    private void startSelection(int downX, int downY) {
        // Hiding and clearing the previous selection first means a new long press always starts
        // fresh.
        dismiss();
        clearHighlight();
        hidden = false;
        if (startHandle == null) {
            startHandle = new SelectionHandle(true);
        }
        if (endHandle == null) {
            endHandle = new SelectionHandle(false);
        }
        // The initial selection is the single character starting at the offset under the press
        // point, e.g. offset 4 selects 4..5.
        int offset = TextLayoutUtils.getLeftOffsetAtPoint(textView, downX, downY);
        int end = offset + 1;

        if (textView.getText() instanceof Spannable) {
            spannable = (Spannable) textView.getText();
        }
        // A press past the last character selects nothing and shows neither handles nor menu.
        if (spannable != null && offset < textView.getText().length()) {
            setSelection(offset, end);
            updateHandle(startHandle);
            updateHandle(endHandle);
            if (actionMenu == null) return;
            actionMenu.show();
        }
    }


    public void setListener(SelectionActionListener listener) {
        this.listener = listener;
    }

    /**
     * Detaches both tree-observer listeners and drops the popups. Afterwards null checks skip the
     * menu, and startSelection builds new handles on the next long press.
     */
    public void release() {
        textView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        textView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        clearHighlight();
        dismiss();
        startHandle = null;
        endHandle = null;
        actionMenu = null;
    }

    /**
     * Defaults: the two colors shown below and a handle size of 24, which the constructor passes
     * to dpToPx.
     */
    public static class Builder {

        private TextView textView;
        private int highlightColor = 0xFFAFE1F4;
        private int handleColor = 0xFF1379D6;
        private float handleSize = 24f;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setHighlightColor(@ColorInt int color) {
            this.highlightColor = color;
            return this;
        }

        public Builder setHandleColor(@ColorInt int color) {
            this.handleColor = color;
            return this;
        }

        public Builder setHandleSize(float handleSize) {
            this.handleSize = handleSize;
            return this;
        }

        public TextSelector build() {
            return new TextSelector(this);
        }
    }

    /**
     * Selects by current role rather than by field, because flip can leave the startHandle field
     * holding the handle now acting as the end. Requires startHandle to be non-null.
     */
    private SelectionHandle getHandle(boolean isStartHandle) {
        return startHandle.isStartHandle == isStartHandle ? startHandle : endHandle;
    }

    /**
     * A handle is a small view drawn inside its own PopupWindow, placed under the selection
     * boundary it controls.
     */
    private class SelectionHandle extends View {

        private Paint paint;
        private PopupWindow popup;
        /**
         * With a 48 px handle size: radius 24, drawn size 48x48, popup 98 wide (48 + 2·25) and 60
         * high (48 + 25/2, i.e. 12 by integer division).
         */
        private int radius = handleSize / 2;
        private int width = radius * 2;
        private int height = radius * 2;
        private int padding = 25;
        private boolean isStartHandle;
        private int[] location = new int[2];
        private int dragStartX;
        private int dragStartY;
        /**
         * Selection bounds captured at ACTION_DOWN, so a whole drag is measured against where it
         * began.
         */
        private int savedStart;
        private int savedEnd;

        public SelectionHandle(boolean isStartHandle) {
            super(context);
            this.isStartHandle = isStartHandle;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(handleColor);
            popup = new PopupWindow(this);
            // Unclipped, so the handle can extend past the window edges near the text view's
            // borders.
            popup.setClippingEnabled(false);
            popup.setWidth(width + padding * 2);
            popup.setHeight(height + padding / 2);

            invalidate();
        }


        /**
         * Swaps start/end role and redraws so the flat corner moves to the other side.
         */
        private void flip() {
            isStartHandle = !isStartHandle;
            invalidate();
        }

        private void updatePosition() {
            textView.getLocationInWindow(location);
            Layout layout = textView.getLayout();
            if (isStartHandle) {
                // Passing -1 for width and height keeps the popup's current size; only the
                // position changes.
                popup.update((int) layout.getPrimaryHorizontal(selection.start) - width + getXOffset(), layout.getLineBottom(layout.getLineForOffset(selection.start)) + getYOffset(), -1, -1);
            } else {
                popup.update((int) layout.getPrimaryHorizontal(selection.end) + getXOffset(), layout.getLineBottom(layout.getLineForOffset(selection.end)) + getYOffset(), -1, -1);
            }

        }

        /**
         * Takes screen-based coordinates; only y is made relative to the text view's window top
         * before the offset lookup.
         */
        public void drag(int x, int y) {
            textView.getLocationInWindow(location);

            int offset;
            if (isStartHandle) {
                offset = selection.start;
            } else {
                offset = selection.end;
            }
            y -= location[1];

            int newOffset = TextLayoutUtils.getOffsetAtPoint(textView, x, y, offset);
            // Nothing changes while the pointer stays over the same offset, which avoids redundant
            // span and popup updates.
            if (newOffset == offset) return;
            // Removing the span first makes setSelection create a fresh span for the new range.
            clearHighlight();
            if (isStartHandle) {
                // Crossing past the far end swaps roles. With a drag starting on 3..8 and the
                // start handle moved to 10, this handle becomes the end and the selection becomes
                // 8..10.
                if (newOffset > savedEnd) {
                    // Must be fetched before either flip, while the roles still identify the other
                    // handle correctly.
                    SelectionHandle endHandle = getHandle(false);
                    flip();
                    endHandle.flip();
                    savedStart = savedEnd;
                    setSelection(savedStart, newOffset);
                    endHandle.updatePosition();
                } else {
                    // Keeps the current end, and setSelection reorders the bounds if needed.
                    setSelection(newOffset, -1);
                }
                updatePosition();
            } else {
                // Mirror case: dragging the end handle before the start, e.g. 3..8 to offset 1,
                // swaps roles and gives 1..3.
                if (newOffset < savedStart) {
                    SelectionHandle startHandle = getHandle(true);
                    startHandle.flip();
                    flip();
                    savedEnd = savedStart;
                    setSelection(newOffset, savedEnd);
                    startHandle.updatePosition();
                } else {
                    // Uses the start saved at touch-down rather than the live selection start.
                    setSelection(savedStart, newOffset);
                }
                updatePosition();
            }

        }


        @Override
        protected void onDraw(Canvas canvas) {
            // A circle with a filled quarter square on the side facing the text, so the handle
            // gets a pointed corner at its top edge near the selection boundary.
            canvas.drawCircle(padding + radius, radius, radius, paint);
            if (isStartHandle) {
                canvas.drawRect(padding + radius, 0, padding + radius * 2, radius, paint);

            } else {
                canvas.drawRect(padding, 0, padding + radius, radius, paint);
            }
        }


        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Saves the selection bounds and the touch point inside the handle; drag then
                    // uses them for role swaps and the pointer offset.
                    savedStart = selection.start;
                    savedEnd = selection.end;
                    dragStartX = (int) event.getX();
                    dragStartY = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The menu stays hidden during a drag and reappears at the new selection start
                    // on release or cancel.
                    actionMenu.dismiss();
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getRawY();
                    // Converts the raw screen position into the handle's anchor point by applying
                    // the touch offset inside the handle and the handle size.
                    drag(rawX + dragStartX - width, rawY + dragStartY - height);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    actionMenu.show();
                    break;
                default:
                    break;
            }
            // Consuming every event keeps the MOVE and UP events of the gesture coming to this
            // handle.
            return true;
        }

        public void dismiss() {
            popup.dismiss();
        }

        public void show(int posX, int posY) {
            textView.getLocationInWindow(location);
            // The start handle sits left of its boundary and the end handle right of it, so
            // neither covers the selected text.
            int x = posX - (isStartHandle ? width : 0) + getXOffset();
            int y = posY + getYOffset();
            popup.showAtLocation(textView, Gravity.NO_GRAVITY, x, y);
        }

        public int getXOffset() {
            // The window x of the text view, plus its left padding because layout positions are
            // measured from the content area. The popup padding is subtracted so the drawn circle,
            // not the popup edge, lines up.
            return location[0] - padding + textView.getPaddingLeft();
        }

        public int getYOffset() {
            // Window y of the text view plus its top padding, turning layout line positions into
            // window coordinates.
            return location[1] + textView.getPaddingTop();
        }
    }

    /**
     * Floating menu placed above the first selected line. Each item hands selection.text to the
     * listener and then ends the selection.
     */
    private class ActionMenu {

        private PopupWindow popup;
        private int width;
        private int height;
        private int[] location = new int[2];

        public ActionMenu(Context context) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.layout_operate_windows, null);
            // Measured unconstrained once so its natural size is known for placement and edge
            // clamping before it is ever shown.
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = contentView.getMeasuredWidth();
            height = contentView.getMeasuredHeight();

            // Not focusable, so showing the menu leaves focus and input with the text view.
            popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popup.setClippingEnabled(false);
            contentView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // The selected text is both the clip label and its content.
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (listener != null) {
                        listener.onCopy(selection.text);
                    }
                    clearHighlight();
                    TextSelector.this.dismiss();
                }
            });
            contentView.findViewById(R.id.tv_select_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss sets hidden, so hidden is set back to false after selecting the
                    // whole text; otherwise scrolling would not re-show the handles.
                    TextSelector.this.dismiss();
                    setSelection(0, textView.getText().length());
                    hidden = false;
                    updateHandle(startHandle);
                    updateHandle(endHandle);
                    actionMenu.show();
                }
            });
            contentView.findViewById(R.id.tv_Excerpt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like Copy, this and the three items below first place the selected text on
                    // the clipboard and then call their own listener method.
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (listener != null) {
                        listener.onExcerpt(selection.text);
                    }
                    clearHighlight();
                    TextSelector.this.dismiss();
                }
            });
            contentView.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (listener != null) {
                        listener.onSearch(selection.text);
                    }
                    clearHighlight();
                    TextSelector.this.dismiss();
                }
            });
            contentView.findViewById(R.id.tv_writenote).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (listener != null) {
                        listener.onWriteNote(selection.text);
                    }
                    clearHighlight();
                    TextSelector.this.dismiss();
                }
            });
            contentView.findViewById(R.id.tv_practice).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboard = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(selection.text, selection.text);
                    clipboard.setPrimaryClip(clip);
                    if (listener != null) {
                        listener.onPractice(selection.text);
                    }
                    clearHighlight();
                    TextSelector.this.dismiss();
                }
            });
        }

        public void dismiss() {
            popup.dismiss();
        }

        public boolean isShowing() {
            return popup.isShowing();
        }

        public void show() {
            textView.getLocationInWindow(location);
            Layout layout = textView.getLayout();
            int x = (int) layout.getPrimaryHorizontal(selection.start) + location[0];
            // Places the menu 16 px above the top of the line holding the selection start.
            int y = layout.getLineTop(layout.getLineForOffset(selection.start)) + location[1] - height - 16;
            // Clamps to the screen. For example, with a 1080 px wide screen and a 400 px menu, x =
            // 900 becomes 1080 − 400 − 16 = 664.
            if (x <= 0) {
                x = 16;
            }
            if (y < 0) {
                y = 16;
            }
            if (x + width > TextLayoutUtils.getScreenWidth(context)) {
                x = TextLayoutUtils.getScreenWidth(context) - width - 16;
            }
            // setElevation exists only from API 21, so older versions show the menu without a
            // shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popup.setElevation(8.0f);
            }
            popup.showAtLocation(textView, Gravity.NO_GRAVITY, x, y);
        }
    }
}
