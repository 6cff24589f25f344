// Stand-in for haibin CalendarView (com.haibin.calendarview, not served here): shows a month
// under a row of weekday names, pages by swipe or by scrollToNext/scrollToPre, keeps a range,
// draws marks (schemes) and reports the day the user selects. The custom month view, week bar
// and colours come from setMonthView/setWeekBar or from the layout attributes of the library
// (month_view, week_bar_view, calendar_height, *_color, day_text_size, lunar_text_size,
// week_start_with, min_year, max_year), read by name; only the month mode is shown.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CalendarView extends FrameLayout {
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarInterceptListener {
        boolean onCalendarIntercept(Calendar calendar);

        void onCalendarInterceptClick(Calendar calendar, boolean isClick);
    }

    public interface OnCalendarMultiSelectListener {
        void onCalendarMultiSelectOutOfRange(Calendar calendar);

        void onMultiSelectOutOfSize(Calendar calendar, int maxSize);

        void onCalendarMultiSelect(Calendar calendar, int curSize, int maxSize);
    }

    private final CalendarViewDelegate mDelegate;
    private final LinearLayout container;
    private final GestureDetector gestureDetector;
    private WeekBar mWeekBar;
    private BaseMonthView mMonthView;
    private OnMonthChangeListener monthChangeListener;
    private boolean monthViewScrollable = true;
    private boolean flung;
    private int shownYear;
    private int shownMonth;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDelegate = new CalendarViewDelegate(context);
        String monthViewClass = null;
        String weekBarClass = null;
        if (attrs != null) {
            CalendarViewDelegate d = mDelegate;
            d.currentMonthTextColor = color(attrs, "current_month_text_color", d.currentMonthTextColor);
            d.otherMonthTextColor = color(attrs, "other_month_text_color", d.otherMonthTextColor);
            d.currentMonthLunarTextColor = color(attrs, "current_month_lunar_text_color", d.currentMonthLunarTextColor);
            d.otherMonthLunarTextColor = color(attrs, "other_month_lunar_text_color", d.otherMonthLunarTextColor);
            d.selectedLunarTextColor = color(attrs, "selected_lunar_text_color", d.selectedLunarTextColor);
            d.schemeLunarTextColor = color(attrs, "scheme_lunar_text_color", d.schemeLunarTextColor);
            d.schemeTextColor = color(attrs, "scheme_text_color", d.schemeTextColor);
            d.schemeThemeColor = color(attrs, "scheme_theme_color", d.schemeThemeColor);
            d.selectedThemeColor = color(attrs, "selected_theme_color", d.selectedThemeColor);
            d.selectedTextColor = color(attrs, "selected_text_color", d.selectedTextColor);
            d.currentDayTextColor = color(attrs, "current_day_text_color", d.currentDayTextColor);
            d.currentDayLunarTextColor = color(attrs, "current_day_lunar_text_color", d.currentDayLunarTextColor);
            d.dayTextSize = dimension(attrs, "day_text_size", d.dayTextSize);
            d.lunarTextSize = dimension(attrs, "lunar_text_size", d.lunarTextSize);
            d.calendarItemHeight = (int) dimension(attrs, "calendar_height", d.calendarItemHeight);
            d.weekStart = attrs.getAttributeIntValue(NS, "week_start_with", d.weekStart);
            d.minYear = attrs.getAttributeIntValue(NS, "min_year", d.minYear);
            d.maxYear = attrs.getAttributeIntValue(NS, "max_year", d.maxYear);
            d.minYearMonth = attrs.getAttributeIntValue(NS, "min_year_month", d.minYearMonth);
            d.maxYearMonth = attrs.getAttributeIntValue(NS, "max_year_month", d.maxYearMonth);
            monthViewScrollable = attrs.getAttributeBooleanValue(NS, "month_view_scrollable", true);
            monthViewClass = attrs.getAttributeValue(NS, "month_view");
            weekBarClass = attrs.getAttributeValue(NS, "week_bar_view");
        }
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mDelegate.selectedCalendar = mDelegate.currentDate;
        shownYear = mDelegate.currentDate.getYear();
        shownMonth = mDelegate.currentDate.getMonth();
        setWeekBarInstance(weekBarClass != null ? create(weekBarClass, WeekBar.class) : null);
        setMonthViewInstance(monthViewClass != null ? create(monthViewClass, BaseMonthView.class) : null);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!monthViewScrollable || e1 == null || Math.abs(vx) < Math.abs(vy) * 1.5f) return false;
                flung = true;
                if (vx < 0) scrollToNext();
                else scrollToPre();
                return true;
            }
        });
    }

    private int color(AttributeSet attrs, String name, int def) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) return getContext().getColor(res);
        String v = attrs.getAttributeValue(NS, name);
        if (v == null) return def;
        try {
            return Color.parseColor(v);
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    private float dimension(AttributeSet attrs, String name, float def) {
        int res = attrs.getAttributeResourceValue(NS, name, 0);
        if (res != 0) return getResources().getDimension(res);
        String v = attrs.getAttributeValue(NS, name);
        if (v == null) return def;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([-0-9.]+)\\s*([a-z]*)").matcher(v);
        if (!m.matches()) return def;
        float n = Float.parseFloat(m.group(1));
        String unit = m.group(2);
        int u = unit.startsWith("dip") || unit.equals("dp") ? TypedValue.COMPLEX_UNIT_DIP
                : unit.equals("sp") ? TypedValue.COMPLEX_UNIT_SP : TypedValue.COMPLEX_UNIT_PX;
        return TypedValue.applyDimension(u, n, getResources().getDisplayMetrics());
    }

    private <T> T create(String className, Class<T> type) {
        try {
            Class<?> cls = Class.forName(className, true, getContext().getClassLoader());
            return type.cast(cls.getConstructor(Context.class).newInstance(getContext()));
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }

    private void setWeekBarInstance(WeekBar bar) {
        if (mWeekBar != null) container.removeView(mWeekBar);
        mWeekBar = bar != null ? bar : new WeekBar(getContext());
        container.addView(mWeekBar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mWeekBar.setup(mDelegate);
    }

    private void setMonthViewInstance(BaseMonthView view) {
        if (mMonthView != null) container.removeView(mMonthView);
        mMonthView = view != null ? view : new DefaultMonthView(getContext());
        container.addView(mMonthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mMonthView.setup(mDelegate);
        mMonthView.dayClickListener = this::onDayClick;
        mMonthView.initMonthWithDate(shownYear, shownMonth);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) flung = false;
        gestureDetector.onTouchEvent(ev);
        if (flung && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            boolean r = super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return r;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void onDayClick(Calendar calendar) {
        if (!mDelegate.isInRange(calendar)) {
            if (mDelegate.selectMode == CalendarViewDelegate.SELECT_MODE_MULTI) {
                if (mDelegate.calendarMultiSelectListener != null) {
                    mDelegate.calendarMultiSelectListener.onCalendarMultiSelectOutOfRange(calendar);
                }
            } else if (mDelegate.calendarSelectListener != null) {
                mDelegate.calendarSelectListener.onCalendarOutOfRange(calendar);
            }
            return;
        }
        if (mDelegate.isIntercepted(calendar)) {
            mDelegate.calendarInterceptListener.onCalendarInterceptClick(calendar, true);
            return;
        }
        if (!calendar.isCurrentMonth()) showMonth(calendar.getYear(), calendar.getMonth(), false);
        if (mDelegate.selectMode == CalendarViewDelegate.SELECT_MODE_MULTI) {
            String key = calendar.toString();
            if (mDelegate.selectedCalendars.remove(key) == null) mDelegate.selectedCalendars.put(key, calendar);
            if (mDelegate.calendarMultiSelectListener != null) {
                // This stub always passes Integer.MAX_VALUE as the limit and never calls
                // onMultiSelectOutOfSize, while the library takes the limit from its maximum
                // multi-select size setting and reports a click beyond it.
                mDelegate.calendarMultiSelectListener.onCalendarMultiSelect(calendar,
                        mDelegate.selectedCalendars.size(), Integer.MAX_VALUE);
            }
        } else {
            select(calendar, true, true);
        }
        mMonthView.invalidate();
    }

    private void select(Calendar calendar, boolean isClick, boolean invokeListener) {
        mDelegate.selectedCalendar = calendar;
        mWeekBar.onDateSelected(calendar, mDelegate.weekStart, isClick);
        if (invokeListener && mDelegate.calendarSelectListener != null) {
            mDelegate.calendarSelectListener.onCalendarSelect(calendar, isClick);
        }
        mMonthView.invalidate();
    }

    /** Shows a month; in the default mode the shown day of it becomes selected. */
    private boolean showMonth(int year, int month, boolean selectInDefaultMode) {
        if (!mDelegate.isMonthInRange(year, month)) return false;
        boolean changed = year != shownYear || month != shownMonth;
        shownYear = year;
        shownMonth = month;
        mMonthView.initMonthWithDate(year, month);
        if (changed && monthChangeListener != null) monthChangeListener.onMonthChange(year, month);
        if (changed && selectInDefaultMode && mDelegate.selectMode == CalendarViewDelegate.SELECT_MODE_DEFAULT) {
            Calendar day = year == getCurYear() && month == getCurMonth() ? mDelegate.currentDate
                    : mDelegate.createDay(year, month, 1, year, month);
            if (mDelegate.isInRange(day)) select(day, false, true);
        }
        return true;
    }

    public int getCurDay() {
        return mDelegate.currentDate.getDay();
    }

    public int getCurMonth() {
        return mDelegate.currentDate.getMonth();
    }

    public int getCurYear() {
        return mDelegate.currentDate.getYear();
    }

    public Calendar getSelectedCalendar() {
        return mDelegate.selectedCalendar;
    }

    public List<Calendar> getMultiSelectCalendars() {
        return new ArrayList<>(mDelegate.selectedCalendars.values());
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mDelegate.calendarSelectListener = listener;
        Calendar selected = mDelegate.selectedCalendar;
        if (listener != null && mDelegate.selectMode == CalendarViewDelegate.SELECT_MODE_DEFAULT
                && selected != null && mDelegate.isInRange(selected)) {
            listener.onCalendarSelect(selected, false);
        }
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        this.monthChangeListener = listener;
    }

    public void setOnCalendarInterceptListener(OnCalendarInterceptListener listener) {
        mDelegate.calendarInterceptListener = listener;
        mMonthView.invalidate();
    }

    public void setOnCalendarMultiSelectListener(OnCalendarMultiSelectListener listener) {
        mDelegate.calendarMultiSelectListener = listener;
    }

    public void setSchemeDate(Map<String, Calendar> schemeDates) {
        mDelegate.schemeDatesMap = schemeDates;
        update();
    }

    public void addSchemeDate(Calendar calendar) {
        if (calendar == null) return;
        if (mDelegate.schemeDatesMap == null) mDelegate.schemeDatesMap = new java.util.HashMap<>();
        mDelegate.schemeDatesMap.put(calendar.toString(), calendar);
        update();
    }

    public void removeSchemeDate(Calendar calendar) {
        if (calendar == null || mDelegate.schemeDatesMap == null) return;
        mDelegate.schemeDatesMap.remove(calendar.toString());
        update();
    }

    public void clearSchemeDate() {
        mDelegate.schemeDatesMap = new java.util.HashMap<>();
        update();
    }

    /** Draws the shown month again, with the current marks. */
    public void update() {
        mMonthView.initMonthWithDate(shownYear, shownMonth);
    }

    public void setSelectDefaultMode() {
        mDelegate.selectMode = CalendarViewDelegate.SELECT_MODE_DEFAULT;
        mDelegate.selectedCalendar = mDelegate.currentDate;
        mMonthView.invalidate();
    }

    /** Nothing is selected until the user clicks a day. */
    public void setSelectSingleMode() {
        mDelegate.selectMode = CalendarViewDelegate.SELECT_MODE_SINGLE;
        mDelegate.selectedCalendar = null;
        mMonthView.invalidate();
    }

    public void setSelectMultiMode() {
        mDelegate.selectMode = CalendarViewDelegate.SELECT_MODE_MULTI;
        mDelegate.selectedCalendar = null;
        mDelegate.selectedCalendars.clear();
        mMonthView.invalidate();
    }

    public void setRange(int minYear, int minYearMonth, int minYearDay, int maxYear, int maxYearMonth, int maxYearDay) {
        mDelegate.minYear = minYear;
        mDelegate.minYearMonth = minYearMonth;
        mDelegate.minYearDay = minYearDay;
        mDelegate.maxYear = maxYear;
        mDelegate.maxYearMonth = maxYearMonth;
        mDelegate.maxYearDay = maxYearDay;
        if (!mDelegate.isMonthInRange(shownYear, shownMonth)) {
            showMonth(minYear, minYearMonth, true);
        } else {
            mMonthView.invalidate();
        }
    }

    public int getMinRangeCalendarYear() {
        return mDelegate.minYear;
    }

    public int getMaxRangeCalendarYear() {
        return mDelegate.maxYear;
    }

    public void setMonthView(Class<?> cls) {
        if (cls == null || !BaseMonthView.class.isAssignableFrom(cls)) return;
        setMonthViewInstance((BaseMonthView) create(cls.getName(), BaseMonthView.class));
    }

    public void setWeekBar(Class<?> cls) {
        if (cls == null || !WeekBar.class.isAssignableFrom(cls)) return;
        setWeekBarInstance(create(cls.getName(), WeekBar.class));
    }

    /**
     * Ignored in this stub, while the library uses the given class as the view for its week mode.
     */
    public void setWeekView(Class<?> cls) {
    }

    public void setMonthViewScrollable(boolean monthViewScrollable) {
        this.monthViewScrollable = monthViewScrollable;
    }

    public void setWeekStarWithSun() {
        setWeekStart(1);
    }

    public void setWeekStarWithMon() {
        setWeekStart(2);
    }

    public void setWeekStarWithSat() {
        setWeekStart(7);
    }

    private void setWeekStart(int weekStart) {
        mDelegate.weekStart = weekStart;
        mWeekBar.onWeekStartChange(weekStart);
        update();
    }

    public void scrollToCalendar(int year, int month, int day) {
        scrollToCalendar(year, month, day, false, true);
    }

    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll) {
        scrollToCalendar(year, month, day, smoothScroll, true);
    }

    /**
     * The smoothScroll flag is ignored in this stub, and the month changes at once; the library
     * pages its month view with an animation when the flag is true.
     */
    public void scrollToCalendar(int year, int month, int day, boolean smoothScroll, boolean invokeListener) {
        Calendar day1 = mDelegate.createDay(year, month, day, year, month);
        if (!day1.isAvailable() || !mDelegate.isInRange(day1)) return;
        showMonth(year, month, false);
        if (mDelegate.selectMode != CalendarViewDelegate.SELECT_MODE_MULTI) select(day1, false, invokeListener);
    }

    public void scrollToCurrent() {
        scrollToCurrent(false);
    }

    public void scrollToCurrent(boolean smoothScroll) {
        scrollToCalendar(getCurYear(), getCurMonth(), getCurDay(), smoothScroll, true);
    }

    public void scrollToNext() {
        scrollToNext(false);
    }

    /**
     * The smoothScroll flag is ignored here as well, so a swipe or call switches the month without
     * animation, unlike the library, which scrolls its pager smoothly when asked.
     */
    public void scrollToNext(boolean smoothScroll) {
        showMonth(shownMonth == 12 ? shownYear + 1 : shownYear, shownMonth == 12 ? 1 : shownMonth + 1, true);
    }

    public void scrollToPre() {
        scrollToPre(false);
    }

    public void scrollToPre(boolean smoothScroll) {
        showMonth(shownMonth == 1 ? shownYear - 1 : shownYear, shownMonth == 1 ? 12 : shownMonth - 1, true);
    }

    /** The month view used when none is set: day number with the lunar text below it. */
    static final class DefaultMonthView extends MonthView {
        DefaultMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(android.graphics.Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawRect(x + 2, y + 2, x + mItemWidth - 2, y + mItemHeight - 2, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(android.graphics.Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - mItemHeight / 8f, mItemHeight / 16f, mSchemePaint);
        }

        @Override
        protected void onDrawText(android.graphics.Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme,
                                  boolean isSelected) {
            float cx = x + mItemWidth / 2f;
            float top = y - mItemHeight / 6f;
            boolean inMonth = calendar.isCurrentMonth() && isInRange(calendar);
            android.graphics.Paint day = isSelected ? mSelectTextPaint : calendar.isCurrentDay() ? mCurDayTextPaint
                    : hasScheme && inMonth ? mSchemeTextPaint : inMonth ? mCurMonthTextPaint : mOtherMonthTextPaint;
            android.graphics.Paint lunar = isSelected ? mSelectedLunarTextPaint : calendar.isCurrentDay()
                    ? mCurDayLunarTextPaint : hasScheme ? mSchemeLunarTextPaint
                    : inMonth ? mCurMonthLunarTextPaint : mOtherMonthLunarTextPaint;
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, day);
            canvas.drawText(calendar.getLunar(), cx, mTextBaseLine + y + mItemHeight / 10f, lunar);
        }
    }
}
