/*
 * Shows a bottom-sheet month calendar that opens on the given day, marks the dates in the supplied
 * scheme map, and reports each day the user taps to the listener as a CalendarDay. A header label
 * follows the displayed month, and updateSchemeDates lets the caller replace the marked dates
 * while the sheet stays open.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.BottomSheetUtils;

import java.util.Map;

public class PoetryCalendarDialog extends BottomSheetDialog {
    private final CalendarView calendarView;

    public interface OnDateSelectListener {
        void onDateSelected(CalendarDay day);
    }

    public PoetryCalendarDialog(@NonNull Context context,
                         @NonNull CalendarDay today,
                         @NonNull Map<String, Calendar> schemeDates,
                         @NonNull OnDateSelectListener listener) {
        super(context, 2132017675);
        setContentView(2131560522);
        TextView tvMonthDay = findViewById(R.id.tv_month_day);
        calendarView = findViewById(R.id.calendarView);
        calendarView.setSelectSingleMode();
        calendarView.setSchemeDate(schemeDates);
        // The header reads year, 年, month, 月, with the month number printed as received and no
        // zero padding.
        calendarView.setOnMonthChangeListener((year, month) -> {
            if (tvMonthDay != null) {
                tvMonthDay.setText(year + "年" + month + "月");
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Selections not caused by a click are dropped, so the listener hears only user
                // taps; a null calendar is ignored as well.
                if (!isClick || calendar == null) {
                    return;
                }
                listener.onDateSelected(new CalendarDay(calendar.getYear(), calendar.getMonth(), calendar.getDay()));
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
            }
        });
        // The header is written here for the opening month because after this it is set only from
        // the month-change listener.
        if (tvMonthDay != null) {
            tvMonthDay.setText(today.year + "年" + today.month + "月");
        }
        calendarView.scrollToCalendar(today.year, today.month, today.day);
        // The default sheet background is applied from the show listener, so it is set again each
        // time the dialog is shown.
        setOnShowListener(dialog -> BottomSheetUtils.setDefaultBackground(this));
    }

    public void updateSchemeDates(@NonNull Map<String, Calendar> schemeDates) {
        if (calendarView != null) {
            calendarView.setSchemeDate(schemeDates);
        }
    }
}
