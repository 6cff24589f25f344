// Stand-in for haibin CalendarView (not served here): a month view for selecting several days;
// a selected cell also knows whether its neighbours are selected.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

public abstract class MultiMonthView extends BaseMonthView {
    public MultiMonthView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDelegate == null || mItems.isEmpty()) return;
        mItemWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / 7;
        onPreviewHook();
        // Every cell of every line is drawn here, unlike the library, which also applies the
        // delegate's month show mode and skips days outside the current month when only that month
        // is shown.
        for (int i = 0; i < mLineCount; i++) {
            for (int j = 0; j < 7; j++) {
                int d = i * 7 + j;
                Calendar calendar = mItems.get(d);
                int x = j * mItemWidth + getPaddingLeft();
                int y = i * mItemHeight;
                boolean isSelected = isSelected(calendar);
                boolean isPreSelected = d > 0 && isSelected(mItems.get(d - 1));
                boolean isNextSelected = d < mItems.size() - 1 && isSelected(mItems.get(d + 1));
                boolean hasScheme = calendar.hasScheme();
                if (hasScheme) {
                    boolean isDrawSelected = false;
                    if (isSelected) {
                        isDrawSelected = onDrawSelected(canvas, calendar, x, y, true, isPreSelected, isNextSelected);
                    }
                    if (isDrawSelected || !isSelected) {
                        mSchemePaint.setColor(calendar.getSchemeColor() != 0 ? calendar.getSchemeColor()
                                : mDelegate.schemeThemeColor);
                        onDrawScheme(canvas, calendar, x, y, isSelected);
                    }
                } else if (isSelected) {
                    onDrawSelected(canvas, calendar, x, y, false, isPreSelected, isNextSelected);
                }
                onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
            }
        }
    }

    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                              boolean isSelectedPre, boolean isSelectedNext);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y, boolean isSelected);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);
}
