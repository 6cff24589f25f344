// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview, not served here): picks a date
// and time on wheels (year, month, day, hour, minute, second) and reports it on submit.
// The lunar flag is kept, but the wheels always show the solar calendar.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.adapter.NumericWheelAdapter;
import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.view.BasePickerView;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends BasePickerView {
    private static final String[] NAMES = {"year", "month", "day", "hour", "min", "second"};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final Builder builder;
    private final WheelView[] wheels = new WheelView[6];
    private int startYear;
    private int endYear;
    private boolean lunar;

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public TimePickerView(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(builder.cancelable);
        lunar = builder.lunar;
        startYear = builder.startDate != null ? builder.startDate.get(Calendar.YEAR) : 1900;
        endYear = builder.endDate != null ? builder.endDate.get(Calendar.YEAR) : 2100;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        View layout = column;
        if (builder.layoutRes != 0) {
            layout = LayoutInflater.from(context).inflate(builder.layoutRes, contentContainer, false);
            contentContainer.addView(layout);
            if (builder.customListener != null) builder.customListener.customLayout(layout);
        } else {
            column.addView(buildTopBar(builder.cancelText, builder.titleText, builder.submitText,
                    builder.cancelColor, builder.titleColor, builder.submitColor, builder.titleSize,
                    builder.subCalSize, builder.titleBgColor, v -> dismiss(), v -> {
                        returnData();
                        dismiss();
                    }));
            contentContainer.addView(column);
        }
        for (int i = 0; i < 6; i++) wheels[i] = find(layout, NAMES[i]);
        // When the layout has no wheel found under the year name, this stub makes the six wheels
        // itself and puts them in the row named timepicker, or in a new row. Android-PickerView
        // does not build wheels: it takes them from the layout by their ids.
        if (wheels[0] == null) {
            ViewGroup row = find(layout, "timepicker");
            if (row == null) {
                row = new LinearLayout(context);
                ((ViewGroup) layout).addView(row);
            }
            for (int i = 0; i < 6; i++) {
                wheels[i] = new WheelView(context);
                row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        contentContainer.setBackgroundColor(builder.bgColor);
        for (int i = 0; i < 6; i++) {
            WheelView w = wheels[i];
            if (w == null) continue;
            w.setVisibility(builder.type[i] ? View.VISIBLE : View.GONE);
            w.setLabel(builder.labels != null && builder.labels[i] != null ? builder.labels[i] : LABELS[i]);
            w.isCenterLabel(builder.centerLabel);
            w.setCyclic(builder.cyclic);
            w.setTextSize(builder.contentSize);
            w.setDividerColor(builder.dividerColor);
            w.setTextColorCenter(builder.textColorCenter);
            w.setTextColorOut(builder.textColorOut);
            w.setLineSpacingMultiplier(builder.lineSpacingMultiplier);
        }
        set(wheels[0], new NumericWheelAdapter(startYear, endYear));
        set(wheels[1], new NumericWheelAdapter(1, 12));
        set(wheels[3], new NumericWheelAdapter(0, 23));
        set(wheels[4], new NumericWheelAdapter(0, 59));
        set(wheels[5], new NumericWheelAdapter(0, 59));
        if (wheels[0] != null) wheels[0].setOnItemSelectedListener(i -> updateDays());
        if (wheels[1] != null) wheels[1].setOnItemSelectedListener(i -> updateDays());
        setDate(builder.date != null ? builder.date : Calendar.getInstance());
    }

    private static void set(WheelView w, NumericWheelAdapter adapter) {
        if (w != null) w.setAdapter(adapter);
    }

    private int value(int i, int fallback, int base) {
        return wheels[i] == null ? fallback : wheels[i].getCurrentItem() + base;
    }

    private void updateDays() {
        if (wheels[2] == null) return;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0, c.get(Calendar.YEAR), startYear), value(1, 1, 1) - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = Math.min(wheels[2].getCurrentItem(), max - 1);
        wheels[2].setAdapter(new NumericWheelAdapter(1, max));
        wheels[2].setCurrentItem(day);
    }

    public void setDate(Calendar date) {
        if (date == null) return;
        int y = Math.max(startYear, Math.min(endYear, date.get(Calendar.YEAR)));
        if (wheels[0] != null) wheels[0].setCurrentItem(y - startYear);
        if (wheels[1] != null) wheels[1].setCurrentItem(date.get(Calendar.MONTH));
        updateDays();
        if (wheels[2] != null) wheels[2].setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        if (wheels[3] != null) wheels[3].setCurrentItem(date.get(Calendar.HOUR_OF_DAY));
        if (wheels[4] != null) wheels[4].setCurrentItem(date.get(Calendar.MINUTE));
        if (wheels[5] != null) wheels[5].setCurrentItem(date.get(Calendar.SECOND));
    }

    /** The date the wheels show now. */
    public Date getTime() {
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(value(0, now.get(Calendar.YEAR), startYear), value(1, 1, 1) - 1, value(2, 1, 1),
                value(3, 0, 0), value(4, 0, 0), value(5, 0, 0));
        return c.getTime();
    }

    /** Reports the date on the wheels to the listener (the submit button does this). */
    public void returnData() {
        if (builder.timeSelectListener != null) builder.timeSelectListener.onTimeSelect(getTime(), clickView);
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    public void setLunarCalendar(boolean lunar) {
        this.lunar = lunar;
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener timeSelectListener;
        private int layoutRes;
        private CustomListener customListener;
        private boolean[] type = {true, true, true, true, true, true};
        private String submitText = "确定";
        private String cancelText = "取消";
        private String titleText;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int titleColor = Color.BLACK;
        private int titleBgColor = 0xFFF5F5F5;
        private int bgColor = Color.WHITE;
        private int titleSize = 18;
        private int subCalSize = 17;
        private int contentSize = 18;
        private int dividerColor = 0xFFD5D5D5;
        private int textColorCenter = 0xFF2A2A2A;
        private int textColorOut = 0xFFA8A8A8;
        private float lineSpacingMultiplier = 1.6f;
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;
        private String[] labels;
        private boolean cyclic;
        private boolean cancelable = true;
        private boolean centerLabel = true;
        private boolean lunar;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.timeSelectListener = listener;
        }

        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        public Builder setSubmitText(String text) {
            this.submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            this.cancelText = text;
            return this;
        }

        public Builder setTitleText(String text) {
            this.titleText = text;
            return this;
        }

        public Builder setSubmitColor(int color) {
            this.submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            this.cancelColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            this.bgColor = color;
            return this;
        }

        public Builder setTitleSize(int size) {
            this.titleSize = size;
            return this;
        }

        public Builder setSubCalSize(int size) {
            this.subCalSize = size;
            return this;
        }

        public Builder setContentSize(int size) {
            this.contentSize = size;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder setLayoutRes(int res, CustomListener customListener) {
            this.layoutRes = res;
            this.customListener = customListener;
            return this;
        }

        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            this.labels = new String[]{year, month, day, hours, mins, seconds};
            return this;
        }

        public Builder setDividerColor(int color) {
            this.dividerColor = color;
            return this;
        }

        public Builder setTextColorCenter(int color) {
            this.textColorCenter = color;
            return this;
        }

        public Builder setTextColorOut(int color) {
            this.textColorOut = color;
            return this;
        }

        public Builder setLineSpacingMultiplier(float multiplier) {
            this.lineSpacingMultiplier = multiplier;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder isCenterLabel(boolean centerLabel) {
            this.centerLabel = centerLabel;
            return this;
        }

        public Builder setLunarCalendar(boolean lunar) {
            this.lunar = lunar;
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
