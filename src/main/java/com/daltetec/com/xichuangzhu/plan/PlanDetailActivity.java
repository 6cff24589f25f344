/*
 * Shows one study plan: a header with its name, studied count, study days and percent progress,
 * above two tabbed panels for the works still remaining and those already learned. The plan
 * arrives as JSON in the launching intent or, failing that, is loaded by id before the header and
 * pager are built. Changes go through cloud functions (add work, rename, reset, delete), and each
 * success refreshes the plan from the server, rebuilds the header and tab titles, and nudges the
 * first panel. The class keeps the current StudyPlan, the created panels and the first-sentence
 * flag, and all its click, result and refresh callbacks share them.
 */
package com.daltetec.com.xichuangzhu.plan;

import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.callback.DeleteCallback;
import cn.leancloud.callback.FunctionCallback;
import cn.leancloud.callback.GetCallback;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.controls.PhoneBindChecker;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.model.StudyPlan;
import com.daltetec.com.xichuangzhu.poetry.InnerSearchActivity;
import com.daltetec.com.xichuangzhu.poetry.SearchActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.ErrorMessageUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;
import com.daltetec.com.xichuangzhu.playback.PlaybackLauncher;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;

import com.valdafen.commonlib.api.CloudApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlanDetailActivity extends XCZBaseFragmentActivity implements OnRefreshLoadMoreListener, OnLoadMoreListener, View.OnClickListener {

    /**
     * Built in initViews, so it stays null until the plan is known.
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private AppBarLayout appBarLayout;
    private StudyPlan studyPlan;
    private String planId;
    private View optionsView;
    /**
     * Panels in the order the pager instantiated them; index 0 is treated as the "remaining" panel
     * and index 1 as "learned" throughout.
     */
    private List<StudyPlanWorksPanel> pageFragments = new ArrayList<>();
    /**
     * Loaded from and saved to the "plan_hide_first" preference; only the first panel's subtitles
     * follow it.
     */
    private boolean hideFirstSentence = false;
    private ImageView shareButton, addWorkButton, menuButton, helpIcon;
    private TextView nameView, studiedCountView, studyDaysView, percentView, doneButton;
    private ProgressBar progressBar;
    private SmartRefreshLayout refreshLayout;


    /**
     * 添加作品到计划中
     */
    private void addWorkToPlan(final Works works) {
        // Both ids are read when the map is built, so studyPlan must be non-null by the time a
        // picked work arrives.
        CloudApi.callFunction("addWorkToStudyPlan", new HashMap<String, Object>() {{
                    put("workId", works.getObjectId());
                    put("studyPlanId", studyPlan.getObjectId());
                }},
                new FunctionCallback<Object>() {

                    @Override
                    public void done(Object object, LCException e) {
                        // On success the header is reloaded and the first panel is told to
                        // refresh, since a new work always starts as not yet learned.
                        if (e == null) {
                            showToastInfo("添加成功");
                            reloadPlanFromServer();
                            pageFragments.get(0).onError();
                        } else {
                            showToastInfo(ErrorMessageUtils.getErrorMessage(PlanDetailActivity.this, e, R.string.tip_add_work_fail));
                        }
                    }
                });
    }

    /**
     * The server returns the updated plan, which replaces the local copy only when both the error
     * is null and a result came back; a null result with no error is silently ignored.
     */
    private void updatePlanName(String newName) {
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        params.put("name", newName);
        CloudApi.callFunction("updateStudyPlan", params, new FunctionCallback<StudyPlan>() {
            @Override
            public void done(StudyPlan result, LCException e) {
                if (e == null && result != null) {
                    studyPlan = result;
                    refreshPlanHeader();
                    // Raises the shared pendingSync flag only after the server confirmed the
                    // change.
                    AppConstants.pendingSync = true;
                } else if (e != null) {
                    showToastInfo(ErrorMessageUtils.getErrorMessage(PlanDetailActivity.this, e, R.string.tip_modify_plan_name_fail));
                }
            }
        });
    }

    /**
     * The activity closes only after a successful delete; on failure it stays open and shows the
     * error text.
     */
    private void deletePlan() {
        CloudApi.deleteObject(studyPlan, new DeleteCallback() {

            @Override
            public void done(LCException e) {
                if (e == null) {
                    showToastInfo("删除成功");
                    AppConstants.pendingSync = true;
                    finish();
                } else {
                    showToastInfo(ErrorMessageUtils.getErrorMessage(PlanDetailActivity.this, e, R.string.tip_delete_plan_fail));
                }
            }
        });

    }

    /**
     * Undoes enterSelectionMode step by step, then asks the first panel to reorder its works.
     */
    private void exitSelectionMode() {
        doneButton.setVisibility(View.GONE);
        ((View) menuButton.getParent()).setAlpha(1.0f);
        menuButton.setEnabled(true);
        pageFragments.get(0).setEditMode(false);
        pageFragments.get(0).reorderWorks();
    }

    /**
     * Numbers go through + "" because TextView.setText(int) would treat an int as a string
     * resource id. For example, percent 40 shows "40" and fills the bar to 40. With a null plan
     * only the tab titles refresh, and they fall back to counts of 0.
     */
    private void refreshPlanHeader() {
        if (studyPlan != null) {
            nameView.setText(studyPlan.getName());
            studiedCountView.setText(studyPlan.getStudiedCount() + "");
            studyDaysView.setText(studyPlan.getStudyDays() + "");
            percentView.setText(studyPlan.getPercent() + "");
            progressBar.setProgress(studyPlan.getPercent());
        }
        refreshTabTitles();
    }

    /**
     * Runs only once a plan is present, because each panel receives studyPlan in its constructor.
     */
    private void initViews() {
        refreshLayout = findViewById(R.id.smart_layout);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // The same activity is registered as both listeners, so refresh and load-more events both
        // reach onRefresh and onLoadMore below.
        refreshLayout.setOnLoadMoreListener(this);

        tabLayout = findViewById(R.id.tab_layout);
        // The first color is for unselected tabs and the second for the selected tab.
        tabLayout.setTabTextColors(getResources().getColor(R.color.standard_text_color), getResources().getColor(R.color.color_text_title));

        viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(new PlanPagerAdapter());
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Selecting a tab re-runs that panel's onStart; the size guard covers a page that has
            // not been instantiated yet.
            @Override
            public void onPageSelected(int position) {
                if (position < pageFragments.size()) {
                    pageFragments.get(position).onStart();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Exactly two pages, each a StudyPlanWorksPanel whose root view doubles as the page key.
     */
    private class PlanPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the panel's root view, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Position 0 gets the hide-first-sentence flag when it is on; position 1 never does.
            StudyPlanWorksPanel fragment = new StudyPlanWorksPanel(PlanDetailActivity.this, studyPlan, position, position != 1 && hideFirstSentence, refreshLayout, false);
            pageFragments.add(fragment);
            container.addView(fragment.getRootView());
            return fragment.getRootView();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return buildTabTitle(position);
        }
    }

    /**
     * The title is the label plus a smaller grey count suffix. Example: worksCount 10 and
     * studiedCount 4 give 6 on tab 0 and 4 on tab 1. Both counts are clamped at 0, so studiedCount
     * 12 with worksCount 10 shows 0 remaining.
     */
    private CharSequence buildTabTitle(int position) {
        String base = getString(position == 0 ? R.string.remain : R.string.have_learned);
        int count = 0;
        if (studyPlan != null) {
            count = position == 0
                    ? Math.max(0, studyPlan.getWorksCount() - studyPlan.getStudiedCount())
                    : Math.max(0, studyPlan.getStudiedCount());
        }
        String suffix = " " + getString(R.string.num_works_template, count);
        SpannableString ss = new SpannableString(base + suffix);
        // The spans start right after the label, so only the " N works" part is grey and 12dp.
        int start = base.length();
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_color_secondary)), start, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(12, true), start, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * This does nothing until the first panel exists and has works, so there is never an empty
     * list to sort.
     */
    private void enterSelectionMode() {
        if (pageFragments.isEmpty() || !pageFragments.get(0).hasWorks()) {
            return;
        }
        // Collapsing the app bar leaves more room for the list being sorted.
        appBarLayout.setExpanded(false);
        pageFragments.get(0).setEditMode(true);
        doneButton.setVisibility(View.VISIBLE);
        ((View) menuButton.getParent()).setAlpha(0.0f);
        menuButton.setEnabled(false);
    }

    private void resetStudyPlan() {
        // The call is skipped when there is no plan or it has no server id, since the cloud
        // function needs the id.
        if (studyPlan == null || TextUtils.isEmpty(studyPlan.getObjectId())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("studyPlanId", studyPlan.getObjectId());
        //后台重置计划
        CloudApi.callFunction("resetStudyPlan", params, new FunctionCallback<StudyPlan>() {

            @Override
            public void done(StudyPlan result, LCException e) {
                if (e != null) {
                    showToastInfo(ErrorMessageUtils.getErrorMessage(PlanDetailActivity.this, e, R.string.tip_modify_plan_name_fail));
                    return;
                }
                // A null result keeps the old plan object, which the panels are then given again.
                if (result != null) {
                    studyPlan = result;
                }
                // Each panel receives the new plan before it is restarted, so both tabs rebuild
                // from the reset state; null entries are skipped.
                for (StudyPlanWorksPanel frag : pageFragments) {
                    if (frag == null) {
                        continue;
                    }
                    frag.setStudyPlan(studyPlan);
                    frag.onStart();
                    frag.onError();
                }
                reloadPlanFromServer();
                AppConstants.pendingSync = true;
            }
        });
    }

    /**
     * Only the first panel is updated live; the second panel was built with the flag off and is
     * left alone.
     */
    private void toggleFirstSentence() {
        hideFirstSentence = !hideFirstSentence;
        if (pageFragments.size() > 0) {
            pageFragments.get(0).setSubtitleHidden(hideFirstSentence);
        }
        // Persisted so the next opening of any plan starts in the same state.
        AppPrefs.putBoolean(this, "plan_hide_first", hideFirstSentence);
    }

    private void showRenameDialog() {
        // Renaming requires a bound phone; the checker handles the prompt and this method just
        // stops.
        if (!PhoneBindChecker.ensurePhoneBound(this)) {
            return;
        }
        // Reuses the new-card dialog layout and hides its country toggle and label, leaving only
        // the name field.
        View view = View.inflate(this, R.layout.dialog_new_card, null);
        final EditText nameInput = view.findViewById(R.id.name_input);
        nameInput.setText(studyPlan.getName());
        ToggleButton toggleButton = view.findViewById(R.id.country_toggle);
        TextView countryNameView = view.findViewById(R.id.country_name_text);
        toggleButton.setVisibility(View.GONE);
        countryNameView.setVisibility(View.GONE);
        Dialog dialog = DialogBuilders.createDialogBuilder(this)
                .setTitle("编辑名字")
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Input is trimmed, so a name of only spaces is rejected with a toast and
                        // the dialog stays open.
                        if (!TextUtils.isEmpty(nameInput.getText().toString().trim())) {
                            updatePlanName(nameInput.getText().toString().trim());
                            dialog.dismiss();
                        } else {
                            ToastUtils.showMessage("请输入计划名");
                        }
                    }
                })
                .show();
        // On large screens the dialog is widened to 90% of the screen width, for example 1200 px
        // gives 1080 px. This has to happen after show(), when the window exists.
        if (ScreenUtils.isLargeScreen(this) && dialog.getWindow() != null) {
            int width = (int) (ScreenUtils.getScreenWidth(this) * 0.9);
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Titles are rebuilt on the existing tabs, because the PagerAdapter titles are read only when
     * the tabs are set up.
     */
    private void refreshTabTitles() {
        if (tabLayout == null) {
            return;
        }

        // getTabCount follows the adapter's two pages once setupWithViewPager has run; before that
        // the loop does nothing.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(buildTabTitle(i));
            }
        }
    }

    /**
     * Public so other classes can ask for a refresh; the callback redraws from the studyPlan field
     * rather than from the returned object.
     */
    public void reloadPlanFromServer() {
        if (studyPlan == null) {
            return;
        }
        CloudApi.fetchObject(studyPlan, new GetCallback<LCObject>() {
            @Override
            public void done(LCObject object, LCException e) {
                LogUtils.e("study--" + studyPlan.getStudiedCount());
                refreshPlanHeader();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 11 is the work search started by the add button or the first menu item; it
        // returns the chosen work as JSON under "work".
        switch (requestCode) {
            case 11:
                if (data == null) {
                    return;
                }
                // A missing intent or JSON that does not parse into a Works exits without a call.
                Works works = (Works) CloudApi.fromJson(data.getStringExtra("work"));
                if (works == null) {
                    return;
                }
                addWorkToPlan(works);
                break;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_btn:
                // Opens search in "writework" mode; the pick comes back through onActivityResult
                // with code 11.
                Intent intent = new Intent(PlanDetailActivity.this, SearchActivity.class);
                intent.putExtra("type", "writework");
                startActivityForResult(intent, 11);
                break;
            case R.id.share_btn:
                startActivity(new Intent(this, PlanShareActivity.class),
                        ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                break;
            case R.id.options_btn:
                // The menu items are read back by index in the listener below, so order here and
                // the case numbers must change together.
                List<String> strings = new ArrayList<>();
                strings.add("添加作品");
                // The label shows the action that will happen, i.e. the opposite of the current
                // state.
                strings.add(hideFirstSentence ? "显示首句" : "隐藏首句");
                strings.add("编辑名字");
                strings.add("管理排序");
                strings.add("重置学习");
                strings.add("删除计划");
                PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
                builder.showItems(strings, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                Intent searchIntent = new Intent(PlanDetailActivity.this, SearchActivity.class);
                                searchIntent.putExtra("type", "writework");
                                startActivityForResult(searchIntent, 11);
                                break;
                            case 1:
                                toggleFirstSentence();
                                break;
                            case 2:
                                showRenameDialog();
                                break;
                            case 3:
                                enterSelectionMode();
                                break;
                            case 4:
                                resetStudyPlan();
                                break;
                            case 5:
                                deletePlan();
                                break;
                        }
                        // Dismissed after the action, so dialogs started by the action open on top
                        // of a closed sheet.
                        builder.dismiss();
                    }
                });
                break;
            case R.id.done_btn:
                exitSelectionMode();
                break;
            case R.id.plan_option:
                if (studyPlan != null) {
                    new StudyPlanPickerDialog(PlanDetailActivity.this, studyPlan).show();
                }
                break;
            case R.id.search_edit_text:
                Intent searchIntent = new Intent(this, InnerSearchActivity.class);
                searchIntent.putExtra("type", getResources().getString(com.daltetec.com.xichuangzhu.R.string.works));
                searchIntent.putExtra("scene", "studyPlan");
                // An explicit planId from the intent takes precedence over the plan's own id; with
                // neither, an empty string is sent.
                String pid = !TextUtils.isEmpty(planId) ? planId : (studyPlan == null ? "" : studyPlan.getObjectId());
                searchIntent.putExtra("planId", pid);
                // The current tab picks which list is searched: 0 for remaining, 1 for learned.
                int scope = viewPager != null ? viewPager.getCurrentItem() : 0;
                searchIntent.putExtra("planScope", scope);
                if (scope >= 0 && scope < pageFragments.size() && pageFragments.get(scope) != null) {
                    java.util.List<Works> ordered = pageFragments.get(scope).collectWorks();
                    // The ordered works are handed over through a static setter before the
                    // activity starts, and the ids travel in the intent.
                    InnerSearchActivity.setPendingWorks(ordered);
                    java.util.ArrayList<Integer> ids = new java.util.ArrayList<>();
                    for (Works w : ordered) {
                        // Works without a positive local id are left out of the id list but stay
                        // in the pending works.
                        if (w != null && w.getLocalWorkId() > 0) {
                            ids.add(w.getLocalWorkId());
                        }
                    }
                    searchIntent.putIntegerArrayListExtra("workIds", ids);
                }
                startActivity(searchIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_detail);
        // greenrobot EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        optionsView = findViewById(R.id.plan_option);
        optionsView.setOnClickListener(this);
        // The plan may be absent from the intent; in that case planId is what identifies it.
        studyPlan = (StudyPlan) CloudApi.fromJson(getIntent().getStringExtra("studyPlan"));
        planId = getIntent().getStringExtra("planId");
        Map<String, Object> param = new HashMap<>();
        // An empty planId falls back to the plan from the intent, so at least one of the two must
        // be supplied.
        if (TextUtils.isEmpty(planId)) {
            param.put("studyPlanId", studyPlan.getObjectId());
        } else {
            param.put("studyPlanId", planId);
        }
        // "tr" is 0 in standard text mode and 1 otherwise.
        param.put("tr", XichuangzhuApplication.getInstance().isStandardTextMode() ? 0 : 1);
        CloudApi.callFunction("getAllWorksOfStudyPlan2", param, new FunctionCallback() {
            @Override
            public void done(Object o, LCException e) {
                System.out.println("======");
            }
        });
        hideFirstSentence = AppPrefs.getBoolean2(this, "plan_hide_first");
        appBarLayout = findViewById(R.id.app_bar);
        findViewById(R.id.search_edit_text).setOnClickListener(this);

        shareButton = findViewById(R.id.share_btn);
        addWorkButton = findViewById(R.id.edit_btn);
        menuButton = findViewById(R.id.options_btn);
        doneButton = findViewById(R.id.done_btn);
        int accent = getResources().getColor(R.color.color_text_title);
        shareButton.setColorFilter(accent, PorterDuff.Mode.SRC_IN);

        shareButton.setOnClickListener(this);
        addWorkButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        nameView = findViewById(R.id.plan_name);
        studiedCountView = findViewById(R.id.count_finished);
        studyDaysView = findViewById(R.id.count_days);
        percentView = findViewById(R.id.percent_txt);
        progressBar = findViewById(R.id.percent_progress);
        helpIcon = findViewById(R.id.help_icon);
        helpIcon.setVisibility(View.GONE);
        // Without a plan in the intent, StudyPlan is fetched by planId, and the header and pager
        // are built only when it arrives. On failure a load-failed toast is shown and the pager is
        // never created.
        if (studyPlan == null) {
            new LCQuery<LCObject>("StudyPlan")
                    .getInBackground(planId).subscribe(new Observer<LCObject>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(LCObject studyPlan1) {
                    studyPlan = (StudyPlan) studyPlan1;
                    refreshPlanHeader();
                    initViews();
                }

                @Override
                public void onError(Throwable e) {
                    showToastInfo("加载失败");
                }

                @Override
                public void onComplete() {

                }
            });

        } else {
            // With the plan already in hand, the header and pager are built straight away.
            refreshPlanHeader();
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the register in onCreate so the activity stops receiving events once
        // destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventModel event) {
        // Event type 2004 starts a pull-to-refresh, which calls back into onRefresh.
        switch (event.type) {
            case 2004:
                refreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Only the visible panel is told to refresh; the plan header is reloaded at the same time.
        pageFragments.get(viewPager.getCurrentItem()).onError();
        reloadPlanFromServer();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Load-more is forwarded only to the panel on the current tab.
        pageFragments.get(viewPager.getCurrentItem()).onSuccess();
    }

    /**
     * The view argument is unused. Works from both panels are joined in panel order (remaining,
     * then learned) and passed with the plan and planId to playback.
     */
    public void openAudio(View view) {
        java.util.List<Works> list = new java.util.ArrayList<>();
        for (StudyPlanWorksPanel p : pageFragments) {
            if (p != null) {
                list.addAll(p.collectWorks());
            }
        }
        PlaybackLauncher.playStudyPlan(this, studyPlan, planId, list);
    }
}
