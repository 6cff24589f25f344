package com.daltetec.com.xichuangzhu.plan;

import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

/**
 * Jobs of the study plans: a signed-in user creates a plan and its detail page shows it (its share
 * button opens the share card), the plan
 * square shows the hot works and the works lately added to plans, my plans list the caller's plans beside the plan square
 * tab (and the make-up sheet opens), a work added to a plan is checked in, an order set by dragging under 管理排序
 * is kept when a plan's detail or my plans reopen, the category page, the collection square
 * and the check-in pages open with their data.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @After
    public void logOut() {
        LCUser.logOut();
    }

    @Test
    public void createdPlanOpensInItsDetailPage() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        ActivityController<CreatePlanActivity> create = Robolectric.buildActivity(CreatePlanActivity.class).setup();
        ((TextView) create.get().findViewById(R.id.plan_input_name)).setText("唐诗精选");
        create.get().findViewById(R.id.submit_button).performClick();
        assertTrue("plan created", waitFor(create.get()::isFinishing));
        ShadowActivity shadow = shadowOf(create.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        String plan = shadow.getResultIntent().getStringExtra("studyPlan");

        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class).putExtra("studyPlan", plan);
        Activity detail = Robolectric.buildActivity(PlanDetailActivity.class, open).setup().get();
        TextView name = detail.findViewById(R.id.plan_name);
        assertTrue(name.getText().toString(), waitFor(() -> name.getText().toString().contains("唐诗精选")));
        // its 分享 (the word under its dot) opens the plan share card
        Screens.text(detail);
        Screens.tapWord(detail.getWindow().getDecorView(), "分享");
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(PlanShareActivity.class.getName(), share.getComponent().getClassName());
        Activity card = Robolectric.buildActivity(PlanShareActivity.class, share).setup().visible().get();
        // the card shows the reader's name and a quote of the server with its work (getRandomQuoteForVivoCard)
        Screens.showsSoon(card, "》");
        assertTrue(text(card), text(card).contains("诗词爱好者"));
    }

    @Test
    public void renameDialogShowsTheNameAndRenames() throws Exception {
        String plan = newPlan("夜读");
        String planId = ((LCObject) com.valdafen.commonlib.api.CloudApi.fromJson(plan)).getObjectId();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class).putExtra("studyPlan", plan);
        Activity detail = Robolectric.buildActivity(PlanDetailActivity.class, open).setup().visible().get();

        // ⋮ → 编辑名字 opens the name dialog, whose input shows the plan's name
        detail.findViewById(R.id.options_btn).performClick();
        Screens.settle();
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Screens.clickable(Screens.find(menu.getWindow().getDecorView(), "编辑名字")).performClick();
        Screens.settle();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TextView input = Screens.find(dialog, "夜读");
        assertTrue(text(dialog), input != null);
        input.setText("夜读诗");
        Screens.find(dialog, "确定").performClick();
        assertTrue("renamed", waitFor(() -> "夜读诗".equals(
                LocalServers.sync(() -> LCObject.createWithoutData("StudyPlan", planId).fetch()).getString("name"))));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // text measured as drawn
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void longPlanNameLeavesSwitchWhole() throws Exception {
        // a 20-character name gives way (ellipsized) so 切换 beside it shows whole on one line
        String plan = newPlan("春江花月夜唐诗宋词元曲精选每日晨读晚诵吟");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class).putExtra("studyPlan", plan);
        Activity detail = Robolectric.buildActivity(PlanDetailActivity.class, open).setup().visible().get();
        TextView name = detail.findViewById(R.id.plan_name);
        assertTrue(name.getText().toString(), waitFor(() -> name.getText().length() == 20));
        Screens.settle();
        TextView change = Screens.find(detail.getWindow().getDecorView(), "切换");
        assertTrue(text(detail), change != null);
        int[] at = new int[2];
        change.getLocationInWindow(at);
        assertTrue(change.getLineCount() == 1 && change.getLayout().getEllipsisCount(0) == 0);
        assertTrue(at[0] > 0 && at[0] + change.getWidth() <= detail.getWindow().getDecorView().getWidth());
    }

    @Test
    public void homePageStudyTabShowsTheUsersRecord() throws Exception {
        // as FragmentMy opens the signed-in user's own page; its second tab is StudyRecordFragment
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        studyTabShows("李白 《静夜思》");
    }

    /** Opens the user's own page on its second tab, StudyRecordFragment, and waits for {@code expected} in it. */
    private static void studyTabShows(String expected) throws Exception {
        com.daltetec.com.xichuangzhu.me.MyHomePageActivity home =
                Robolectric.buildActivity(com.daltetec.com.xichuangzhu.me.MyHomePageActivity.class).setup().visible().get();
        androidx.viewpager.widget.ViewPager pager = home.findViewById(R.id.viewPager);
        assertTrue("tabs set up", waitFor(() -> pager.getAdapter() != null));
        pager.setCurrentItem(1);
        View records = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StudyRecordFragment).findFirst().get().getView();
        // the pager's smooth scroll advances as it is drawn
        assertTrue(text(records), waitFor(() -> {
            pager.computeScroll();
            return text(records).contains(expected);
        }));
    }

    @Test
    public void homePageStudyTabShowsARecordWithoutItsWork() throws Exception {
        LCUser me = LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        LCObject record = new LCObject("StudyPlanWork");
        record.put("user", me);
        record.put("studyPlan", LCObject.createWithoutData("StudyPlan", "plan00000000000000000001"));
        record.put("studied", true);
        record.put("studiedAt", new java.util.Date());
        LocalServers.sync(() -> record.save());
        try {
            // the record without a work is bound beside the one with its work
            studyTabShows("李白 《静夜思》");
        } finally {
            LocalServers.sync(() -> record.delete());
        }
    }

    @Test
    public void emptyPlanNameCannotBeSubmitted() {
        Activity create = Robolectric.buildActivity(CreatePlanActivity.class).setup().get();
        assertFalse(create.findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void planSquareShowsHotWorks() throws Exception {
        Activity square = Robolectric.buildActivity(PlanSquareActivity.class).setup().visible().get();
        View root = square.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).contains("静夜思")));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "h760dp") // room for every section
    public void planSquareLatestRowsShowTheirWorks() throws Exception {
        // 这在学习 lists the works lately added to plans (the seed's 静夜思, or those the other tests added), each by its
        // title; a tap opens the poem
        Activity square = Robolectric.buildActivity(PlanSquareActivity.class).setup().visible().get();
        View root = square.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).matches("(?s).*这在学习\n\\S.*")));
        androidx.recyclerview.widget.RecyclerView list = square.findViewById(R.id.recycle_view);
        list.getChildAt(list.getChildCount() - 1).performClick();
        Intent poem = shadowOf(square).getNextStartedActivity();
        assertEquals(com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct.class.getName(), poem.getComponent().getClassName());
        assertTrue(poem.getIntExtra("workId", 0) > 0);
    }

    @Test
    public void categoryPageListsGenres() throws Exception {
        Activity cate = Robolectric.buildActivity(PlanCateActivity.class).setup().visible().get();
        View root = cate.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).contains("体裁")));
    }

    @Test
    public void categoryPageShowsOneListAfterRecreate() throws Exception {
        ActivityController<PlanCateActivity> cate = Robolectric.buildActivity(PlanCateActivity.class).setup().visible();
        cate.recreate();
        assertEquals(1, cate.get().getSupportFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.content).count());
    }

    @Test
    public void checkInCalendarShowsToday() throws Exception {
        Activity daka = Robolectric.buildActivity(CalendarDakaActivity.class).setup().visible().get();
        java.util.Calendar now = java.util.Calendar.getInstance();
        String today = now.get(java.util.Calendar.YEAR) + "年" + (now.get(java.util.Calendar.MONTH) + 1) + "月";
        assertTrue(text(daka.getWindow().getDecorView()), text(daka.getWindow().getDecorView()).contains(today));
    }

    @Test
    public void makeUpCheckInWithoutPlansSaysSo() throws Exception {
        Activity budaka = Robolectric.buildActivity(BuDaKaActivity.class).setup().visible().get();
        View root = budaka.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).contains("暂无学习计划")));
    }

    @Test
    public void makeUpCheckInShowsOnePlanListAfterRecreate() throws Exception {
        ActivityController<BuDaKaActivity> budaka = Robolectric.buildActivity(BuDaKaActivity.class).setup().visible();
        budaka.recreate();
        long lists = budaka.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.daltetec.com.xichuangzhu.plan.fragment.MyPlanFrament).count();
        assertEquals(1, lists);
    }

    @Test
    public void myPlansShowTheCallersPlansOnly() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("月下独酌", "xcz-demo-2").blockingFirst());
        ActivityController<CreatePlanActivity> create = Robolectric.buildActivity(CreatePlanActivity.class).setup();
        ((TextView) create.get().findViewById(R.id.plan_input_name)).setText("宋词小集");
        create.get().findViewById(R.id.submit_button).performClick();
        assertTrue("plan created", waitFor(create.get()::isFinishing));
        MyPlanActivity mine = Robolectric.buildActivity(MyPlanActivity.class).setup().visible().get();
        View root = mine.getWindow().getDecorView();
        assertTrue(text(root), waitFor(() -> text(root).contains("宋词小集")));
        // the seed plan 唐诗入门 belongs to another user
        assertFalse(text(root), text(root).contains("唐诗入门"));
        // the square tab (PlanSquareFragment) lists the hot works
        mine.findViewById(R.id.rb_tab_square).performClick();
        View pager = mine.findViewById(R.id.vp_plan);
        assertTrue(text(root), waitFor(() -> {
            pager.computeScroll();
            return text(root).contains("静夜思");
        }));
        // 补打卡 (the word under its dot) opens the make-up sheet, which takes the listed plans
        Screens.text(mine);
        Screens.tapWord(root, "补打卡");
        ReplenishPlansSheet sheet = (ReplenishPlansSheet) mine.getSupportFragmentManager().findFragmentByTag("replenish_plans");
        // a listed plan opens the make-up picker, which its 关闭 shuts
        View sheetRoot = sheet.getDialog().getWindow().getDecorView();
        assertTrue(text(sheetRoot), waitFor(() -> text(sheetRoot).contains("宋词小集")));
        Screens.clickable(Screens.find(sheetRoot, "宋词小集")).performClick();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof StudyPlanPickerDialog);
        com.daltetec.com.xichuangzhu.Screens.settle();
        Screens.tapWord(picker.getWindow().getDecorView(), "关闭");
        assertFalse(picker.isShowing());
        // its close word shuts it
        Screens.find(sheet.getDialog().getWindow().getDecorView(), "关闭").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sheet.isAdded());
    }

    @Test
    public void addedWorkIsCheckedIn() throws Exception {
        String plan = newPlan("晨读");
        String planId = ((LCObject) com.valdafen.commonlib.api.CloudApi.fromJson(plan)).getObjectId();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class).putExtra("studyPlan", plan);
        Activity detail = Robolectric.buildActivity(PlanDetailActivity.class, open).setup().visible().get();
        View root = detail.getWindow().getDecorView();

        // the add button opens the work search, whose pick comes back as the work's JSON
        detail.findViewById(R.id.edit_btn).performClick();
        Intent search = shadowOf(detail).getNextStartedActivity();
        String work = LocalServers.sync(() -> LCObject.createWithoutData("Work", "work00000000000000000003").fetch()).toString();
        shadowOf(detail).receiveResult(search, 11, new Intent().putExtra("work", work));
        assertTrue(text(root), waitFor(() -> text(root).contains("登鹳雀楼")));
        assertEquals(1, LocalServers.sync(() -> LCObject.createWithoutData("StudyPlan", planId).fetch()).getInt("worksCount"));

        // its row's 打卡 opens the confirmation, whose 打卡 checks the work in
        TextView checkIn = com.daltetec.com.xichuangzhu.Screens.find(root, "打卡");
        checkIn.performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.ok_btn).performClick();
        assertTrue("checked in", waitFor(() -> !confirm.isShowing()));
        LCObject stored = LocalServers.sync(() -> LCObject.createWithoutData("StudyPlan", planId).fetch());
        assertEquals(1, stored.getInt("studiedWorksCount"));
        assertEquals(100, stored.getInt("percentage"));

        // 更多 → 管理排序 hides 更多, its word with it, until 完成
        Screens.tapWord(root, "更多");
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Screens.clickable(Screens.find(menu.getWindow().getDecorView(), "管理排序")).performClick();
        Screens.settle();
        View more = Screens.find(root, "更多");
        assertEquals(0f, ((View) more.getParent()).getAlpha() * more.getAlpha(), 0f);
        Screens.tapWord(root, "完成");
        assertEquals(1f, ((View) more.getParent()).getAlpha() * more.getAlpha(), 0f);
    }

    @Test
    public void worksKeepTheOrderSetBySorting() throws Exception {
        String plan = newPlan("午读");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlanDetailActivity.class).putExtra("studyPlan", plan);
        Activity detail = Robolectric.buildActivity(PlanDetailActivity.class, open).setup().visible().get();
        // 春晓, 水调歌头, 相思 are added through the work search, each below the ones before
        for (String id : new String[] {"02", "05", "04"}) {
            detail.findViewById(R.id.edit_btn).performClick();
            String work = LocalServers.sync(() -> LCObject.createWithoutData("Work", "work000000000000000000" + id).fetch()).toString();
            shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), 11, new Intent().putExtra("work", work));
            assertTrue(text(detail), waitFor(() -> text(detail).contains(LCObject.parseLCObject(work).getString("title"))));
        }
        assertOrder(detail, "春晓", "水调歌头", "相思");
        // 更多 → 管理排序, 水调歌头 dragged above 春晓, 完成
        Screens.tapWord(detail.getWindow().getDecorView(), "更多");
        Screens.clickable(Screens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "管理排序")).performClick();
        Screens.settle();
        dragUpOneRow(detail, "水调歌头", R.id.study_item_drag);
        Screens.tapWord(detail.getWindow().getDecorView(), "完成");
        assertTrue("order stored", waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        Activity again = Robolectric.buildActivity(PlanDetailActivity.class, open).setup().visible().get();
        assertTrue(text(again), waitFor(() -> text(again).contains("相思")));
        assertOrder(again, "水调歌头", "春晓", "相思");
    }

    @Test
    public void plansKeepTheOrderSetBySorting() throws Exception {
        com.daltetec.com.xichuangzhu.AccountTesting.signUpWithPhone(com.daltetec.com.xichuangzhu.AccountTesting.uniquePhone(), "pw-plans");
        MyPlanActivity mine = Robolectric.buildActivity(MyPlanActivity.class).setup().visible().get();
        // 新建计划 three times: each new plan comes first
        for (String name : new String[] {"计划甲", "计划乙", "计划丙"}) {
            mine.findViewById(R.id.iv_menu_create).performClick();
            Intent form = shadowOf(mine).getNextStartedActivity();
            ActivityController<CreatePlanActivity> create = Robolectric.buildActivity(CreatePlanActivity.class, form).setup();
            ((TextView) create.get().findViewById(R.id.plan_input_name)).setText(name);
            create.get().findViewById(R.id.submit_button).performClick();
            assertTrue("plan created", waitFor(create.get()::isFinishing));
            shadowOf(mine).receiveResult(form, Activity.RESULT_OK, shadowOf(create.get()).getResultIntent());
            assertTrue(text(mine), waitFor(() -> text(mine).contains(name)));
        }
        assertOrder(mine, "计划丙", "计划乙", "计划甲");
        // 更多 → 管理排序, 计划乙 dragged above 计划丙, 完成
        Screens.tapWord(mine.getWindow().getDecorView(), "更多");
        Screens.clickable(Screens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "管理排序")).performClick();
        Screens.settle();
        dragUpOneRow(mine, "计划乙", R.id.arrow_hold);
        Screens.tapWord(mine.getWindow().getDecorView(), "完成");
        assertTrue("order stored", waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()));
        MyPlanActivity again = Robolectric.buildActivity(MyPlanActivity.class).setup().visible().get();
        assertTrue(text(again), waitFor(() -> text(again).contains("计划甲")));
        assertOrder(again, "计划乙", "计划丙", "计划甲");
    }

    @Test
    public void squareMoreOpensFromAWork() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SquareMoreActivity.class).putExtra("from", "topic");
        Activity more = Robolectric.buildActivity(SquareMoreActivity.class, intent).setup().visible().get();
        assertTrue(text(more.getWindow().getDecorView()), text(more.getWindow().getDecorView()).contains("合集"));
    }

    @Test
    public void hotWorksFilterMenuShowsItsSubMenus() throws Exception {
        // the search page's hot works 查看全部 (type 1); 筛选 opens the filter menu, whose rows lead on to their options
        Activity more = Robolectric.buildActivity(SquareMoreActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SquareMoreActivity.class).putExtra("type", 1)).setup().visible().get();
        assertTrue(text(more.getWindow().getDecorView()), waitFor(() -> text(more.getWindow().getDecorView()).contains("静夜思")));
        more.findViewById(R.id.menu_item).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView();
        assertTrue(text(menu), waitFor(() -> Screens.find(menu, "体裁") != null));
        TextView genre = Screens.find(menu, "体裁");
        android.widget.ImageView chevron = ((View) genre.getParent()).findViewById(R.id.item_pop_menu_arrow_iv);
        assertTrue("体裁 shows its chevron", chevron.isShown() && chevron.getDrawable() != null);
    }

    /** The list rows showing the words stand in this order, top to bottom. */
    private static void assertOrder(Activity activity, String... words) {
        View root = activity.getWindow().getDecorView();
        text(activity);
        for (int i = 1; i < words.length; i++) {
            int[] above = new int[2];
            int[] below = new int[2];
            rowShowing(root, words[i - 1]).getLocationInWindow(above);
            rowShowing(root, words[i]).getLocationInWindow(below);
            assertTrue(words[i - 1] + " above " + words[i], above[1] < below[1]);
        }
    }

    /** As a finger does: presses the drag handle of the row showing word, moves up a row in small steps, lifts. */
    private static void dragUpOneRow(Activity activity, String word, int handleId) {
        View root = activity.getWindow().getDecorView();
        text(activity);
        View row = rowShowing(root, word);
        View handle = row.findViewById(handleId);
        int[] at = new int[2];
        int[] from = new int[2];
        handle.getLocationInWindow(at);
        root.getLocationInWindow(from);
        float x = at[0] - from[0] + handle.getWidth() / 2f;
        float y = at[1] - from[1] + handle.getHeight() / 2f;
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int d = 10; d < row.getHeight() + 20; d += 10) {
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, d, android.view.MotionEvent.ACTION_MOVE, x, y - d, 0));
            text(activity);
        }
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1000, android.view.MotionEvent.ACTION_UP, x, y - row.getHeight() - 20, 0));
        Screens.settle();
    }

    /** The list row (a child of a RecyclerView) under v whose text holds word, or null. */
    private static View rowShowing(View v, String word) {
        if (v.getParent() instanceof androidx.recyclerview.widget.RecyclerView && text(v).contains(word)) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View row = rowShowing(((android.view.ViewGroup) v).getChildAt(i), word);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    /** The demo reader makes a plan of that name in CreatePlanActivity; answers the plan that the form hands back. */
    private static String newPlan(String name) throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        ActivityController<CreatePlanActivity> create = Robolectric.buildActivity(CreatePlanActivity.class).setup();
        ((TextView) create.get().findViewById(R.id.plan_input_name)).setText(name);
        create.get().findViewById(R.id.submit_button).performClick();
        assertTrue("plan created", waitFor(create.get()::isFinishing));
        return shadowOf(create.get()).getResultIntent().getStringExtra("studyPlan");
    }
}
