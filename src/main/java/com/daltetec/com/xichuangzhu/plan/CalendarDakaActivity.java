/*
 * Shows a calendar of the days the signed-in user has already studied and lets them check in for
 * one day of the study plan work passed in the intent. initData refreshes the user and fills
 * checkedDates, which is shared with the select listener. That listener records selectedDate and
 * enables or disables the button by looking the day up in the map. The button passes selectedDate
 * to checkIn, which refuses days after today, calls the studyWorkOfStudyPlan cloud function, and
 * on success posts an event and closes.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.RefreshCallback;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.model.XczUser;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.valdafen.commonlib.api.CloudApi;

import org.greenrobot.eventbus.EventBus;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarDakaActivity extends XCZBaseFragmentActivity {

    private TextView checkInButton;
    private TextView dateText;
    private CalendarView calendarView;

    LCUser currentUser;
    /**
     * Keyed by the toString() of a Calendar that buildScheme makes from year, month and day; the
     * select listener looks days up by building the same key. The values are the scheme calendars
     * handed to setSchemeDate.
     */
    Map<String, Calendar> checkedDates;
    /**
     * Millisecond time of the last selected day. It stays 0 until a selection is made, and checkIn
     * treats 0 as the calendar's current day.
     */
    long selectedDate = 0;
    private LoadingDialog loadingDialog;
    /**
     * Read from the "studyPlanWorkId" intent extra; it stays null when the extra is absent.
     */
    private String studyPlanWorkId;

    private void initData(){
        // The user is refreshed from the cloud before studied dates are read, so check-ins made
        // elsewhere show up. The callback reads the current user whatever e holds.
        CloudApi.refresh(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
            @Override
            public void done(LCObject avObject, LCException e) {
                currentUser = LCUser.getCurrentUser();

                List<Long> dates = XczUser.getStudiedDates(currentUser);
                // With no studied dates, the map and the view's schemes are left as they were.
                if (dates != null && dates.size() > 0) {
                    checkedDates.clear();

                    for (long time : dates){
                        java.util.Calendar c = java.util.Calendar.getInstance();
                        c.setTimeInMillis(time);

                        int year = c.get(java.util.Calendar.YEAR);
                        // The + 1 converts java.util.Calendar's 0-based month to the 1-based month
                        // that CalendarView and buildScheme use.
                        int month = c.get(java.util.Calendar.MONTH) + 1;
                        int  day = c.get(java.util.Calendar.DAY_OF_MONTH);

                        // Key and value carry the same date, so the key lookup works in the select
                        // listener, and the value is what the view draws for that day.
                        checkedDates.put(buildScheme(year,month,day,0xFF8B8B8B,"").toString(),buildScheme(year,month,day,0xFFFFFF,""));

                        // A stored time that falls on the calendar's current day means today's
                        // check-in is already done, so the button is disabled before any
                        // selection.
                        if (year == calendarView.getCurYear()
                                && month == calendarView.getCurMonth()
                                && day == calendarView.getCurDay()) {
                            checkInButton.setEnabled(false);
                            checkInButton.setText("已打卡");
                        }
                    }
                    calendarView.setSchemeDate(checkedDates);
                }
            }
        });
    }

    /**
     * Sends one check-in for the day at the given time. It shows the loading dialog, turns the
     * time into a local date in the system zone, and rejects dates after today before calling the
     * cloud function with the work id and the time.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void checkIn(long timestamp) {

        // 0 means nothing has been selected yet, so the time becomes midnight of the calendar's
        // current day.
        if (timestamp <= 0) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            // getCurMonth() is 1-based, java.util.Calendar months are 0-based
            calendar.set(calendarView.getCurYear(), calendarView.getCurMonth() - 1, calendarView.getCurDay(), 0, 0, 0);
            // set(...) does not touch the millisecond field left by getInstance(), so it is
            // cleared here to give an exact midnight.
            calendar.set(java.util.Calendar.MILLISECOND, 0);
            timestamp = calendar.getTimeInMillis();
        }

        loadingDialog.show();

        LocalDate today = LocalDate.now();



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Instant instant = Instant.ofEpochMilli(timestamp);
            ZoneId zoneId = ZoneId.systemDefault();
            LocalDate selectedDate = instant.atZone(zoneId).toLocalDate();

            // Only days after today are refused; today and earlier days go on to the cloud call.
            if (selectedDate.isAfter(today)) {
                ToastUtils.showToast("无法打卡");
                loadingDialog.dismiss();
                return;
            }

            // Copied into a final local because the anonymous map below may only capture
            // effectively final variables, and timestamp may have been reassigned above.
            final long finalTimestamp = timestamp;

            // Double-brace initialisation builds an anonymous HashMap subclass holding the two
            // parameters the cloud function receives.
            CloudApi.callFunction("studyWorkOfStudyPlan", new HashMap<String, Object>() {{
                put("studyPlanWorkId", studyPlanWorkId);
                put("date", finalTimestamp);
            }}, new FunctionCallback<StudyPlan>() {
                @Override
                public void done(StudyPlan studyPlan, LCException e) {
                    loadingDialog.dismiss();
                    // Success needs both no error and a returned plan. Event 2004 lets EventBus
                    // subscribers know a check-in happened, and then the screen closes.
                    if(e == null && studyPlan != null){
                        checkInButton.setEnabled(false);
                        checkInButton.setText("已打卡");
                        EventBus.getDefault().post(new EventModel(2004, null));
                        CalendarDakaActivity.this.finish();
                    } else {
                        ToastUtils.showToast("打卡失败");
                    }
                }
            });
        }
    }

    /**
     * Builds a Calendar for the date with the given colour and scheme text, one default Scheme and
     * two green schemes. Its toString() also serves as the checkedDates key.
     */
    private Calendar buildScheme(int year, int month, int day, int color, String scheme) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(scheme);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "");
        calendar.addScheme(0xFF008800, "");
        return calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_daka);

        this.loadingDialog = new LoadingDialog(this);

        // Must exist before initData, whose asynchronous callback fills it.
        checkedDates = new HashMap<>();

        Intent intent = getIntent();
        if(intent != null){
            this.studyPlanWorkId = intent.getStringExtra("studyPlanWorkId");
        }

        checkInButton = findViewById(R.id.check_in);
        calendarView = findViewById(R.id.calendarView);
        dateText = findViewById(R.id.calendar_time);
        // Starts with today's full date. The month listener later shows only year and month, and
        // the select listener shows the selected full date.
        dateText.setText(calendarView.getCurYear() + "年" +
                calendarView.getCurMonth() + "月" +
                calendarView.getCurDay() + "日");

        // 单选模式
        calendarView.setSelectSingleMode();

        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                dateText.setText(year + "年" + month + "月");
            }
        });
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean isClick) {
                // Stored for the button, which hands it to checkIn.
                selectedDate = calendar.getTimeInMillis();

                dateText.setText(calendar.getYear() + "年" + calendar.getMonth() + "月" + calendar.getDay() + "日");

                // Only user clicks change the button state; selections that are not clicks leave
                // it as initData or the last click set it.
                if (isClick) {
                    Calendar calendarTmp = buildScheme(calendar.getYear(),calendar.getMonth(),calendar.getDay(),0xFF8B8B8B,"");
                    // Built from the same date fields as the keys in initData, so the toString()
                    // matches for a day already studied.
                    boolean isChecked = checkedDates.containsKey(calendarTmp.toString());

                    if (isChecked) {
                        checkInButton.setEnabled(false);
                        checkInButton.setText("已打卡");
                    } else {
                        checkInButton.setEnabled(true);
                        checkInButton.setText("打卡");
                    }
                }
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {
                System.out.println("================" + calendar.getMonth());
            }
        });
        // Runs after the listeners are attached. Its result arrives asynchronously, so a click
        // before it returns finds an empty map.
        initData();
        checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkIn relies on java.time, which needs API 26, so on older devices a click
                // does nothing.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    checkIn(selectedDate); // 传递选中的时间戳
                }
            }
        });
    }
}
