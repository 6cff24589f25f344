/*
 * Shows a bottom sheet where the current user checks in a study plan work for one day, picked on a
 * month calendar. Building the sheet looks up the layout views, limits the calendar to January
 * 2004 through today, and shows cached study totals before refreshed ones. It also marks the
 * studied days that come with the refreshed user. Selecting a day stores its millis in
 * selectedDate and enables the button only for days not in schemeDates. Pressing the button sends
 * that day, or today if none was picked, to the studyWorkOfStudyPlan cloud function; marking and
 * selection both look days up through schemeKey.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;
import cn.leancloud.callback.RefreshCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.daltetec.com.xichuangzhu.R;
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

/**
 * 打卡弹窗
 **/
public class StudyCheckInDialog extends BottomSheetDialog {

    private TextView checkInButton;
    private TextView monthTitle;

    private String studyPlanWorkId;
    private TextView studiedCountView;
    private TextView continualDaysView;
    private TextView studyDaysView;

    private Context context;
    private LoadingDialog loadingDialog;

    private CalendarView calendarView;
    private ImageView prevButton;
    private ImageView nextButton;
    /**
     * Millis of the last selected calendar day; it stays 0 until a day is picked, and checkIn
     * reads 0 as today.
     */
    private long selectedDate;

    /**
     * Studied days keyed by schemeKey; loadStudiedDates fills it and every selection reads it to
     * set the button state.
     */
    private final Map<String, Calendar> schemeDates = new HashMap<>();

    /**
     * Refreshes the current user from the cloud, then turns each stored studied timestamp into a
     * marked day; if the list is null or empty, the map and calendar marks stay as they were.
     */
    private void loadStudiedDates() {
        CloudApi.refreshObject(LCUser.getCurrentUser(), new RefreshCallback<LCObject>() {
            @Override
            public void done(LCObject lcObject, LCException e) {
                List<Long> studiedDates = XczUser.getStudiedDates(LCUser.getCurrentUser());
                if (studiedDates != null && !studiedDates.isEmpty()) {
                    schemeDates.clear();
                    for (Long studiedDate : studiedDates) {
                        // Each timestamp is read in the device time zone, so the marked day is the
                        // local day.
                        java.util.Calendar calendar = java.util.Calendar.getInstance();
                        calendar.setTimeInMillis(studiedDate);
                        int year = calendar.get(java.util.Calendar.YEAR);
                        // java.util.Calendar months run 0–11 while the calendar view uses 1–12: a
                        // January timestamp gives MONTH 0 and month 1.
                        int month = calendar.get(java.util.Calendar.MONTH) + 1;
                        int dayOfMonth = calendar.get(java.util.Calendar.DAY_OF_MONTH);

                        schemeDates.put(schemeKey(year, month, dayOfMonth), createScheme(year, month, dayOfMonth));
                        // A studied entry for today disables the button even before any day is
                        // selected.
                        if (year == calendarView.getCurYear() && month == calendarView.getCurMonth()
                        && dayOfMonth == calendarView.getCurDay()) {
                            setCheckInEnabled(false);
                        }
                    }
                    calendarView.setSchemeDate(schemeDates);
                }
            }
        });
    }

    /**
     * Builds the marked-day object; schemeKey uses the same builder to produce lookup keys.
     */
    private Calendar createScheme(int year, int month, int day) {
        Calendar scheme = new Calendar();
        scheme.setYear(year);
        scheme.setMonth(month);
        scheme.setDay(day);
        scheme.setSchemeColor(0xFFE3EFFD);
        scheme.setScheme("studied");
        return scheme;
    }

    /**
     * The key is the toString of a scheme built from the same three numbers, so the marking in
     * loadStudiedDates and the selection check agree only because both go through this method.
     */
    private String schemeKey(int year, int month, int day) {
        return createScheme(year, month, day).toString();
    }

    /**
     * The label follows the state: 补打卡 when enabled, 已打卡 when disabled.
     */
    private void setCheckInEnabled(boolean enabled) {
        this.checkInButton.setEnabled(enabled);
        this.checkInButton.setText(enabled ? "补打卡" : "已打卡");
    }

    public StudyCheckInDialog(@NonNull Context context, String studyPlanWorkId) {
        super(context, R.style.BottomSheetDialogTheme);
        this.context = context;
        this.studyPlanWorkId = studyPlanWorkId;
        // The layout must be set before setupViews, which looks up every view in it.
        setContentView(R.layout.fragment_study_check_in);
        this.loadingDialog = new LoadingDialog(context);

        // 初始化视图
        setupViews();

        // 设置对话框属性
        setOnShowListener(this::onDialogShow);
    }

    /**
     * Wires views and buttons, sets the calendar to today's month, then starts both cloud loads;
     * the check-in click handler is attached last.
     */
    private void setupViews() {
        // 获取视图引用
        this.checkInButton = findViewById(R.id.btn_done);
        this.monthTitle = findViewById(R.id.month_title);



        this.studiedCountView = findViewById(R.id.studied_count);
        this.continualDaysView = findViewById(R.id.continual_days);
        this.studyDaysView = findViewById(R.id.study_days);

        this.calendarView = findViewById(R.id.calendarView);
        this.prevButton = findViewById(R.id.btn_prev);
        this.nextButton = findViewById(R.id.btn_next);

        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
        findViewById(R.id.btn_share).setOnClickListener(this::onShareClick);
        this.prevButton.setOnClickListener(this::onPrevClick);
        this.nextButton.setOnClickListener(this::onNextClick);

        java.util.Calendar calendar = java.util.Calendar.getInstance();
        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH) + 1;
        int day = calendar.get(java.util.Calendar.DAY_OF_MONTH);

        // Fires when prev or next scrolls the calendar, so the arrow states are recomputed along
        // with the title.
        calendarView.setOnMonthChangeListener((year1, month1) -> {
            updateMonthTitle(year1, month1);
        }); // 当月份更改时，请及时更新标题

        calendarView.setMonthView(BudakaMonthView.class);

        // Jumps to today without animation; the range then ends today, so later days fall outside
        // it and cannot be selected.
        calendarView.scrollToCalendar(year, month, day, false, false);
        calendarView.setRange(2004, 1, 1, year, month, day);
        // Swiping between months is off, so months change only through the prev and next buttons.
        calendarView.setMonthViewScrollable(false);
        // Sets the title and arrow states for the starting month.
        updateMonthTitle(year, month);

        calendarView.setSelectSingleMode();
        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(Calendar calendar, boolean b) {
                // Stored for checkIn; a day already in schemeDates disables the button, and any
                // other day enables it.
                selectedDate = calendar.getTimeInMillis();
                updateMonthTitle(calendar.getYear(), calendar.getMonth());

                boolean studied = schemeDates.containsKey(schemeKey(calendar.getYear(), calendar.getMonth(), calendar.getDay()));
                setCheckInEnabled(!studied);
            }

            @Override
            public void onCalendarOutOfRange(Calendar calendar) {

            }
        });

        // 获取统计数据
        loadUserStats();

        // 获取已学习日期并标记
        loadStudiedDates();

        //设置点击
        checkInButton.setOnClickListener(this::onCheckInClick);
    }

    /**
     * Prev is disabled at January 2004 or earlier, and next at the current month or later: showing
     * the current month greys out next, while showing February 2004 leaves prev enabled.
     */
    private void updateMonthTitle(int year, int month) {
        monthTitle.setText(year + "年" + month + "月");
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        int nowYear = calendar.get(java.util.Calendar.YEAR);
        int nowMonth = calendar.get(java.util.Calendar.MONTH) + 1;

        boolean preYearDisable = year < 2004 || year == 2004 && month <= 1;
        boolean nextYearDisable = year > nowYear || year == nowYear && month >= nowMonth;

        // This color goes on an enabled arrow; a disabled arrow gets the fixed color instead.
        int ifDisableCl = getContext().getResources().getColor(R.color.text_black_gray_five);
        prevButton.setEnabled(!preYearDisable);
        prevButton.setColorFilter(preYearDisable ? 0xFFC7C7CC : ifDisableCl, PorterDuff.Mode.SRC_IN);

        nextButton.setEnabled(!nextYearDisable);
        nextButton.setColorFilter(nextYearDisable ? 0xFFC7C7CC : ifDisableCl, PorterDuff.Mode.SRC_IN);
    }

    private void updateStats(LCUser user) {
        studiedCountView.setText(String.valueOf(user.getInt("studiedWorksCount")));
        continualDaysView.setText(String.valueOf(user.getInt("continualStudyDays")));
        studyDaysView.setText(String.valueOf(user.getInt("studyDays")));
    }

    /**
     * Shows the cached totals at once, then fetches only the three count fields and redraws; with
     * no logged-in user nothing is set, and a failed fetch keeps the cached numbers.
     */
    private void loadUserStats() {
        // 更新统计数据
        LCUser user = LCUser.getCurrentUser();
        if (user == null) return;
        updateStats(user);

        // 刷新用户数据
        CloudApi.fetchObject(user, "studiedWorksCount,continualStudyDays,studyDays", new GetCallback<LCObject>() {
            @Override
            public void done(LCObject lcObject, LCException e) {
                if (e != null || !(lcObject instanceof LCUser)) return;
                updateStats((LCUser) lcObject);
            }
        });
    }

    /**
     * The sheet container is configured when the dialog shows; setupBottomSheet returns without
     * change if the container is not found.
     */
    private void onDialogShow(DialogInterface dialog) {
        setupBottomSheet();
    }

    /**
     * java.time needs API 26; onCheckInClick calls this only on such devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void checkIn(long date) {
        // With no day picked, the date becomes local midnight of the calendar's current day;
        // Calendar.set takes a 0-based month, hence the -1.
        if (date <= 0) {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.set(calendarView.getCurYear(), calendarView.getCurMonth() - 1,
                    calendarView.getCurDay(), 0, 0, 0);
            calendar.set(java.util.Calendar.MILLISECOND, 0);
            date = calendar.getTimeInMillis();
        }

        loadingDialog.show();

        // 提交打卡
        LocalDate endDate = LocalDate.now();
        Instant instant = Instant.ofEpochMilli(date);
        // The millis become a local date and are compared with today; a later day is refused, and
        // the loading dialog is closed again.
        LocalDate startDate = instant.atZone(ZoneId.systemDefault()).toLocalDate();
        if (startDate.isAfter(endDate)) {
            ToastUtils.showMessage("无法打卡");
            loadingDialog.dismiss();
            return;
        }
        Map<String, Object> param = new HashMap<>();
        // The cloud function receives the plan work id and the raw millis of the chosen day.
        param.put("studyPlanWorkId", studyPlanWorkId);
        param.put("date", date);
        CloudApi.callFunction("studyWorkOfStudyPlan", param, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan studyPlan, LCException e) {
                // Dismissed before the result is checked so it never stays up. On failure a
                // message is shown and the sheet stays open as it was. On success the button is
                // disabled and EventModel 2004 is handed to EventBus before closing.
                loadingDialog.dismiss();
                if (e != null || studyPlan == null) {
                    ToastUtils.showMessage("打卡失败");
                    return;
                }
                setCheckInEnabled(false);
                EventBus.getDefault().post(new EventModel(2004, null));
                dismiss();
            }
        });
    }

    /**
     * Opens the sheet fully expanded at its content height, with no collapsed state and no
     * dragging.
     */
    private void setupBottomSheet() {
        FrameLayout sheet = findViewById(R.id.design_bottom_sheet);
        if (sheet == null) return;

        // 设置背景透明
        sheet.setBackgroundResource(android.R.color.transparent);

        // 配置BottomSheet的行为
        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setDraggable(false);

        // 默认展开
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    // 事件处理方法
    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Opens the plan share screen with the context given at construction.
     */
    private void onShareClick(View view) {
        context.startActivity(new Intent(context, PlanShareActivity.class));
    }
    /**
     * Scrolls back one month with animation; the month change listener then updates the title and
     * arrows.
     */
    private void onPrevClick(View view) {
        if (view.isEnabled()) {
            calendarView.scrollToPre(true);
        }
    }

    private void onNextClick(View view) {
        if (view.isEnabled()) {
            calendarView.scrollToNext(true);
        }
    }

    /**
     * Below API 26 the click does nothing.
     */
    private void onCheckInClick(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            checkIn(selectedDate);
        }
    }
}
