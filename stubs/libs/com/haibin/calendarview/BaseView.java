// Stand-in for haibin CalendarView (not served here): base of the month and week views, with the
// paints and cell size that custom views draw with.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseView extends View {
    CalendarViewDelegate mDelegate;
    protected Paint mCurMonthTextPaint = new Paint();
    protected Paint mOtherMonthTextPaint = new Paint();
    protected Paint mCurMonthLunarTextPaint = new Paint();
    protected Paint mSelectedLunarTextPaint = new Paint();
    protected Paint mOtherMonthLunarTextPaint = new Paint();
    protected Paint mSchemeLunarTextPaint = new Paint();
    protected Paint mSchemePaint = new Paint();
    protected Paint mSelectedPaint = new Paint();
    protected Paint mSchemeTextPaint = new Paint();
    protected Paint mSelectTextPaint = new Paint();
    protected Paint mCurDayTextPaint = new Paint();
    protected Paint mCurDayLunarTextPaint = new Paint();
    protected List<Calendar> mItems = new ArrayList<>();
    protected int mItemHeight;
    protected int mItemWidth;
    protected float mTextBaseLine;

    public BaseView(Context context) {
        this(context, null);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mCurMonthLunarTextPaint,
                mSelectedLunarTextPaint, mOtherMonthLunarTextPaint, mSchemeLunarTextPaint, mSchemeTextPaint,
                mSelectTextPaint, mCurDayTextPaint, mCurDayLunarTextPaint}) {
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);
        }
        mCurMonthTextPaint.setFakeBoldText(true);
        mOtherMonthTextPaint.setFakeBoldText(true);
        mSchemeTextPaint.setFakeBoldText(true);
        mSelectTextPaint.setFakeBoldText(true);
        mCurDayTextPaint.setFakeBoldText(true);
        mSchemePaint.setAntiAlias(true);
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setStrokeWidth(2);
        mSelectedPaint.setAntiAlias(true);
        mSelectedPaint.setStyle(Paint.Style.FILL);
        mSelectedPaint.setStrokeWidth(2);
    }

    /** Takes the colours and sizes of the calendar. */
    final void setup(CalendarViewDelegate delegate) {
        mDelegate = delegate;
        mCurMonthTextPaint.setColor(delegate.currentMonthTextColor);
        mOtherMonthTextPaint.setColor(delegate.otherMonthTextColor);
        mCurMonthLunarTextPaint.setColor(delegate.currentMonthLunarTextColor);
        mSelectedLunarTextPaint.setColor(delegate.selectedLunarTextColor);
        mOtherMonthLunarTextPaint.setColor(delegate.otherMonthLunarTextColor);
        mSchemeLunarTextPaint.setColor(delegate.schemeLunarTextColor);
        mSchemeTextPaint.setColor(delegate.schemeTextColor);
        mSchemePaint.setColor(delegate.schemeThemeColor);
        mSelectedPaint.setColor(delegate.selectedThemeColor);
        mSelectTextPaint.setColor(delegate.selectedTextColor);
        mCurDayTextPaint.setColor(delegate.currentDayTextColor);
        mCurDayLunarTextPaint.setColor(delegate.currentDayLunarTextColor);
        for (Paint p : new Paint[]{mCurMonthTextPaint, mOtherMonthTextPaint, mSchemeTextPaint,
                mSelectTextPaint, mCurDayTextPaint}) {
            p.setTextSize(delegate.dayTextSize);
        }
        for (Paint p : new Paint[]{mCurMonthLunarTextPaint, mSelectedLunarTextPaint, mOtherMonthLunarTextPaint,
                mSchemeLunarTextPaint, mCurDayLunarTextPaint}) {
            p.setTextSize(delegate.lunarTextSize);
        }
        mItemHeight = delegate.calendarItemHeight;
        Paint.FontMetrics metrics = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - metrics.descent + (metrics.bottom - metrics.top) / 2;
        onPreviewHook();
        invalidate();
    }

    /** Called before drawing, once the cell size is known. */
    protected void onPreviewHook() {
    }

    protected boolean isSelected(Calendar calendar) {
        if (mDelegate == null) return false;
        if (mDelegate.selectMode == CalendarViewDelegate.SELECT_MODE_MULTI) {
            return mDelegate.selectedCalendars.containsKey(calendar.toString());
        }
        return calendar.equals(mDelegate.selectedCalendar);
    }

    protected final boolean isInRange(Calendar calendar) {
        return mDelegate != null && mDelegate.isInRange(calendar);
    }

    protected final boolean onCalendarIntercept(Calendar calendar) {
        return mDelegate != null && mDelegate.isIntercepted(calendar);
    }

    /** The index of the cell under a point, or -1. */
    abstract int indexAt(float x, float y);

    /** A day was clicked. */
    abstract void onDayClick(Calendar calendar);

    /**
     * A day is chosen here when the finger lifts, and this stub has no long-press on days, which
     * the library reports to a long-click listener.
     */
    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (event.getActionMasked() == android.view.MotionEvent.ACTION_UP) {
            int i = indexAt(event.getX(), event.getY());
            if (i >= 0 && i < mItems.size()) {
                onDayClick(mItems.get(i));
                performClick();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
