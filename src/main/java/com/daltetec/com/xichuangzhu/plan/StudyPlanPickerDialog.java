/*
 * Shows a study plan in a bottom sheet: a header with the plan's name, studied count, study days
 * and percent, and a two-tab pager whose first tab lists works still planned and whose second
 * lists works finished, each tab backed by a StudyPlanWorksPanel. The constructor builds the
 * views, then the pager, then fills the header, and registers the dialog on the default EventBus
 * until it is dismissed. A pull-to-refresh on the shared SmartRefreshLayout, or an event of type
 * 2004, refetches the plan and pushes it to the header, the tab titles and each panel in pages.
 * When the dialog is shown, the sheet is stretched to fill the screen below the status bar and
 * expanded.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.valdafen.commonlib.api.CloudApi;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPlanPickerDialog extends BottomSheetDialog {

    private final Context context;
    /**
     * May be null: the header then stays as laid out, both tab counters show 0, and reloadPlan
     * does nothing.
     */
    private StudyPlan plan;
    /**
     * Read once from the plan_hide_first preference; only the panel built for the first tab uses
     * it.
     */
    private final boolean hideFirst;

    private TextView nameView;
    private TextView studiedCountView;
    private TextView studyDaysView;
    private TextView percentView;
    private ProgressBar progressBar;

    private TabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Panels in the order instantiateItem created them; the refresh, load-more and page-change
     * handlers index it by the pager's current item, and a size check skips a tab whose panel
     * hasn't been created yet.
     */
    private final List<StudyPlanWorksPanel> pages = new ArrayList<>();

    private SmartRefreshLayout refreshLayout;

    /**
     * Order matters: setContentView must come before initViews and setupPager, which find views by
     * id, and updateViews relabels the tabs only once setupPager has created tabLayout.
     */
    public StudyPlanPickerDialog(@NonNull Context context, StudyPlan plan) {
        super(context, R.style.AppBottomSheetDialogTheme);
        this.context = context;
        this.plan = plan;
        this.hideFirst = AppPrefs.getBoolean2(context, "plan_hide_first");
        setContentView(R.layout.dialog_study_plan_picker);
        setCanceledOnTouchOutside(true);

        initViews();
        setupPager();
        updateViews();

        // The guard avoids a second register call for the same subscriber, which EventBus rejects
        // with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setOnDismissListener(this::onDialogDismissed);
        setOnShowListener(this::onDialogShown);
    }

    /**
     * Builds a tab label from the tab's name followed by a smaller, colored counter. Tab 0 counts
     * works not yet studied, worksCount minus studiedCount clamped at 0, and any other position
     * counts studied works. With 30 works and 12 studied, tab 0 shows 18 and tab 1 shows 12; if
     * studiedCount exceeded worksCount, tab 0 would show 0.
     */
    private CharSequence buildTabTitle(int position) {

        String base  = position == 0 ?
                context.getString(R.string.study_counter_suffix_planned) :
                context.getString(R.string.study_counter_suffix_finished);

        int count = 0;

        if (plan != null) {
            if (position == 0) {
                count = Math.max(0, plan.getWorksCount() - plan.getStudiedCount());
            } else {
                count = Math.max(0, plan.getStudiedCount());
            }
        }

        String counter = " " + context.getString(R.string.study_counter_format, count);
        SpannableString sp = new SpannableString(base + counter);

        // The spans start where base ends, so they cover the leading space and the formatted count
        // but not the tab name; the true flag makes the size 12 in dip units.
        int start = base.length();

        sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.study_plan_count_color)), start, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(12, true), start, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * Does nothing without a plan or an objectId, so a plan with no objectId is never fetched. The
     * callback redraws the header and tab titles from the plan field and hands that plan to each
     * panel in pages.
     */
    private void reloadPlan() {
        if(plan == null || TextUtils.isEmpty(plan.getObjectId())) return;
        CloudApi.fetchObject(plan, new GetCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {

                updateViews();
                for (StudyPlanWorksPanel page: pages){
                    page.setStudyPlan(plan);
                }

            }
        });
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns 0 when it isn't
     * found, in which case fitBottomSheet subtracts nothing.
     */
    private int getStatusBarHeight() {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Adapts a shared layout: restyles the header title, the close icon, and the setCurrentView
     * text as a done button, then binds the header stat fields that updateViews writes to, so
     * updateViews must not run before this.
     */
    private void initViews() {
        // Hide the layout's parts this dialog doesn't use
        findViewById(R.id.downFlag).setVisibility(View.GONE);
        findViewById(R.id.parent).setVisibility(View.GONE);
        findViewById(R.id.backgroundImage).setVisibility(View.GONE);
        findViewById(R.id.scrollView).setVisibility(View.GONE);
        findViewById(R.id.descriptionView).setVisibility(View.GONE);
        findViewById(R.id.startButton).setVisibility(View.GONE);

        // Style the header
        TextView headerTitleView = findViewById(R.id.headerTitleView);
        headerTitleView.setText("选择作品");
        headerTitleView.setTextSize(17);
        headerTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        headerTitleView.setVisibility(View.VISIBLE);

        ImageView closeIconView = findViewById(R.id.closeIconView);
        closeIconView.setImageResource(R.drawable.ic_close);
        closeIconView.setColorFilter(context.getResources().getColor(R.color.study_plan_highlight_color), PorterDuff.Mode.SRC_IN);
        // Make the close icon a 36dp button with 8dp padding
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // At a density of 3 this gives a 108 px square with 24 px padding; the int cast drops any
        // fractional pixel.
        int size = (int) (36 * dm.density);
        int padding = (int) (8 * dm.density);
        ViewGroup.LayoutParams lp = closeIconView.getLayoutParams();
        lp.width = size;
        lp.height = size;
        closeIconView.setLayoutParams(lp);
        closeIconView.setPadding(padding, padding, padding, padding);
        closeIconView.setBackgroundResource(R.drawable.bg_study_plan_close_round);
        View closeParent = (View) closeIconView.getParent();
        // The listener sits on the icon's parent, so a tap anywhere on that parent closes the
        // dialog, not only a tap on the icon.
        closeParent.setOnClickListener(this::onCloseClicked);

        TextView doneView = findViewById(R.id.setCurrentView);
        doneView.setText("完成");
        doneView.setTextColor(context.getResources().getColor(R.color.study_plan_highlight_color));
        doneView.setTextSize(16);
        doneView.setGravity(Gravity.CENTER);
        doneView.setBackgroundResource(R.drawable.bg_study_plan_done_button);
        // Wrap the height to the content
        ViewGroup.LayoutParams dlp = doneView.getLayoutParams();
        dlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        doneView.setLayoutParams(dlp);
        // Add padding to emulate a button
        int hPad = (int) (16 * dm.density);
        int vPad = (int) (6 * dm.density);
        doneView.setPadding(hPad, vPad, hPad, vPad);
        doneView.setMinHeight((int) (32 * dm.density));
        doneView.setVisibility(View.VISIBLE);
        doneView.setOnClickListener(this::onDoneClicked);

        // The ids don't match the field names: goalView shows the plan name and worksCountView
        // shows the studied count.
        nameView = findViewById(R.id.goalView);
        studiedCountView = findViewById(R.id.worksCountView);
        studyDaysView = findViewById(R.id.studyDaysView);
        percentView = findViewById(R.id.percentView);
        progressBar = findViewById(R.id.topProgressBar);

    }

    /**
     * Copies plan into the header and does nothing when plan is null. The percent serves as both
     * the label text and the progress value, so the bar reads it against its configured maximum.
     */
    private void updateViews() {
        if (plan != null) {
            nameView.setText(plan.getName());
            studiedCountView.setText(String.valueOf(plan.getStudiedCount()));
            studyDaysView.setText(String.valueOf(plan.getStudyDays()));
            percentView.setText(String.valueOf(plan.getPercent()));
            progressBar.setProgress(plan.getPercent());

            // Refresh tab titles if tabs already set
            if (tabLayout != null) {
                // Each label is rebuilt through buildTabTitle, so the counters follow the latest
                // studied and works counts.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        tab.setText(buildTabTitle(i));
                    }
                }
            }
        }
    }

    /**
     * Wires the refresh and load-more callbacks on the shared refresh layout, then attaches the
     * adapter and lets setupWithViewPager create the tabs from getPageTitle. Tab text is dark gray
     * when unselected and the highlight color when selected.
     */
    private void setupPager() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this::onRefreshed);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);

        tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabTextColors(context.getResources().getColor(R.color.dark_gray), context.getResources().getColor(R.color.study_plan_highlight_color));
        viewPager = findViewById(R.id.viewPager);


        viewPager.setAdapter(new StudyPlanPickerDialog.PlanPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int i) {
                // Starts the newly selected panel; the bound check covers a tab whose panel isn't
                // in pages yet.
                if(i < pages.size()){
                    pages.get(i).onStart();
                }
            }

        });

    }

    /**
     * Two fixed pages, each a StudyPlanWorksPanel; the object handed to the ViewPager is the
     * panel's root view, so isViewFromObject compares by identity.
     */
    private class PlanPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return buildTabTitle(position);
        }



        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The position becomes the panel's tab index, and the hide flag is true only for
            // position 0 when hideFirst is set; every panel gets the same refreshLayout.
            StudyPlanWorksPanel panel = new StudyPlanWorksPanel(context, plan, position, position != 1 && hideFirst, refreshLayout, true);
            pages.add(panel);
            container.addView(panel.getRootView());
            return panel.getRootView();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the view is removed; the panel stays in pages, so instantiating the same
            // position again appends another panel.
            container.removeView((View) object);
        }
    }

    /**
     * Runs from the show listener, once the sheet container exists. Its height is the parent's
     * height, or the screen height if the parent hasn't been laid out, minus the status bar and
     * clamped at 0: 2400 px minus 96 px gives a 2304 px sheet. The first child is set to fill it,
     * and the behavior goes straight to expanded, skipping the collapsed state while staying
     * draggable and hideable.
     */
    private void fitBottomSheet() {
        FrameLayout sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet == null) {
            return;
        }

        View parent = (View) sheet.getParent();
        int parentHeight = parent == null ? 0 : parent.getHeight();
        if (parentHeight <= 0) {
            parentHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        int statusBarHeight = getStatusBarHeight();
        int targetHeight = Math.max(0, parentHeight - statusBarHeight);

        ViewGroup.LayoutParams layoutParams = sheet.getLayoutParams();
        layoutParams.height = targetHeight;
        sheet.setLayoutParams(layoutParams);

        sheet.setClipToOutline(true);

        View inner = sheet.getChildCount() > 0 ? sheet.getChildAt(0) : null;
        if (inner != null) {
            ViewGroup.LayoutParams innerParams = inner.getLayoutParams();
            innerParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            inner.setLayoutParams(innerParams);
        }

        BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(sheet);
        behavior.setFitToContents(true);
        behavior.setSkipCollapsed(true);
        behavior.setHideable(true);
        behavior.setDraggable(true);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onDoneClicked(View view) {
        // 仅关闭弹框
        dismiss();
    }

    /**
     * A pull first calls onError on the current tab's panel, then refetches the plan; the header
     * and panels change only when the fetch callback runs.
     */
    private void onRefreshed(RefreshLayout refreshLayout) {

        if (viewPager != null && viewPager.getCurrentItem() < pages.size()) {
            pages.get(viewPager.getCurrentItem()).onError();
        }
        reloadPlan();
    }

    /**
     * Load-more is forwarded as onSuccess to the current tab's panel only; the plan isn't
     * refetched.
     */
    private void onLoadMore(RefreshLayout refreshLayout) {
        if (viewPager != null && viewPager.getCurrentItem() < pages.size()) {
            pages.get(viewPager.getCurrentItem()).onSuccess();
        }
    }

    /**
     * Runs on each dismissal so the default bus no longer holds this dialog.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void onDialogShown(DialogInterface dialog) {
        fitBottomSheet();
    }

    /**
     * Only type 2004 is handled; it starts a refresh on the shared layout, which leads to
     * onRefreshed just as a manual pull does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel e) {
        if (e.type == 2004) {

            if(refreshLayout != null) {
                refreshLayout.autoRefresh();
            }
        }
    }
}
