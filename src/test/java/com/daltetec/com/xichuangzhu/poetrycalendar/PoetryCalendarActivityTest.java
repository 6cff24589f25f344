package com.daltetec.com.xichuangzhu.poetrycalendar;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.leancloud.LCObject;

/**
 * Job: the poetry calendar (opened from the "my" tab with a plain intent) shows the post (text and
 * author of its work) made today in the daily-poem channel, as PoetryCalendarStore queries it from the LeanCloud server;
 * its 全屏 view keeps the date, the like bar and the autoplay button in reach, and their words
 * follow a stored like (已喜欢) and the autoplay (暂停 while it plays), and its 详情 opens the day's work; 上一天 turns to the day before, which has no poem and says so on the card.
 */
@RunWith(RobolectricTestRunner.class)
public class PoetryCalendarActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    /** Today's poem shows from 9:00 (PUBLISH_HOUR) on: sets a default zone where it is now past that hour; answers the zone it replaced. */
    private static java.util.TimeZone pastPublishHour() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(Math.min(14, 15 - utcHour))));
        return zone;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h760dp-xhdpi")
    public void todaysPostedPoemIsShown() throws Exception {
        java.util.TimeZone zone = pastPublishHour();
        try {
            com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
            postedPoemThenTheDayBefore();
        } finally {
            com.daltetec.com.xichuangzhu.AccountTesting.logOut();
            java.util.TimeZone.setDefault(zone);
        }
    }

    private void postedPoemThenTheDayBefore() throws Exception {
        LCObject post = new LCObject("Post");
        post.put("channel", LCObject.createWithoutData("Channel", "56ebd926f3609a00545a5a73"));
        post.put("work", LCObject.createWithoutData("Work", "work00000000000000000001"));
        post.put("text", "今日一诗");
        LocalServers.sync(() -> post.save());
        // the store is one per process and refreshes at most once a minute: this class's other tests have just loaded it
        PoetryCalendarStore.getInstance().reset();
        PoetryCalendarActivity activity = Robolectric.buildActivity(PoetryCalendarActivity.class).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        Screens.waitFor(() -> Screens.text(root).replace("\n", "").contains("李白"));
        String shown = Screens.text(root).replace("\n", "");
        assertTrue(shown, shown.contains("今日一诗") && shown.contains("李白"));
        // 今天 keeps its word readable on its button (the code colours it for a light button)
        com.google.android.material.button.MaterialButton today = activity.findViewById(R.id.btn_today);
        int button = today.getBackgroundTintList().getColorForState(today.getDrawableState(), 0);
        assertTrue(Integer.toHexString(button), androidx.core.graphics.ColorUtils.calculateContrast(today.getCurrentTextColor(), button) >= 3);
        // 全屏 keeps the date and the like bar in the window; 自动播放 (the word on its button) starts playing
        Screens.tapWord(root, "全屏");
        Screens.settle();
        View likeBar = activity.findViewById(R.id.like_bar);
        int[] at = new int[2];
        likeBar.getLocationInWindow(at);
        assertTrue(at[1] + likeBar.getHeight() + " in " + root.getHeight() + ": " + Screens.text(root), Screens.text(root).contains("星期") && at[1] + likeBar.getHeight() <= root.getHeight());
        // 喜欢 (signed in) likes the work on the server and then reads 已喜欢
        Screens.tapWord(likeBar, "喜欢");
        assertTrue(Screens.text(likeBar), Screens.waitFor(() -> Screens.find(likeBar, "已喜欢") != null));
        java.util.Map<String, Object> work = java.util.Collections.singletonMap("workId", "work00000000000000000001");
        assertTrue(String.valueOf(LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("checkLikeWork", work).blockingFirst())).contains("liked=true"));
        // 详情 (the word of the bar's left part) opens the day's work
        Screens.tapWord(likeBar, "详情");
        android.content.Intent detail = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(detail), detail != null && detail.getComponent().getClassName().contains("PoetryDet") && detail.getIntExtra("workId", 0) > 0);
        Screens.tapWord(root, "自动播放");
        android.widget.TextView autoplay = activity.findViewById(R.id.autoplay_label);
        assertTrue(Screens.text(root), "暂停".contentEquals(autoplay.getText()));
        // leaving 全屏 stops the autoplay, and the word says so again
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue("自动播放".contentEquals(autoplay.getText()));
        // 上一天 turns to yesterday's page, whose date the header shows
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        String date = (yesterday.get(java.util.Calendar.MONTH) + 1) + "月" + yesterday.get(java.util.Calendar.DAY_OF_MONTH) + "日";
        activity.findViewById(R.id.btn_previous).performClick();
        assertTrue(Screens.text(root), Screens.waitFor(() -> Screens.text(root).contains(date) && !Screens.text(root).contains("今日一诗")));
        // the day without a poem says so in words readable on the card
        android.widget.TextView empty = Screens.find(root, "这一天暂无诗词");
        int card = ((android.graphics.drawable.GradientDrawable) activity.findViewById(R.id.poster_frame).getBackground()).getColor().getDefaultColor();
        assertTrue(Integer.toHexString(card), androidx.core.graphics.ColorUtils.calculateContrast(empty.getCurrentTextColor(), card) >= 4.5);
    }

    /** A work liked before the calendar opens reads 已喜欢 in 全屏. */
    @Test
    public void storedLikeShowsInFullScreen() throws Exception {
        java.util.TimeZone zone = pastPublishHour();
        try {
            com.daltetec.com.xichuangzhu.AccountTesting.signUpNew();
            LCObject post = new LCObject("Post");
            post.put("channel", LCObject.createWithoutData("Channel", "56ebd926f3609a00545a5a73"));
            post.put("work", LCObject.createWithoutData("Work", "work00000000000000000001"));
            post.put("text", "今日一诗");
            LocalServers.sync(() -> post.save());
            java.util.Map<String, Object> work = java.util.Collections.singletonMap("workId", "work00000000000000000001");
            LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("likeWork", work).blockingFirst());
            PoetryCalendarStore.getInstance().reset();
            PoetryCalendarActivity activity = Robolectric.buildActivity(PoetryCalendarActivity.class).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            Screens.waitFor(() -> Screens.text(root).replace("\n", "").contains("李白"));
            Screens.tapWord(root, "全屏");
            Screens.settle();
            View likeBar = activity.findViewById(R.id.like_bar);
            assertTrue(Screens.text(likeBar), Screens.waitFor(() -> Screens.find(likeBar, "已喜欢") != null));
        } finally {
            com.daltetec.com.xichuangzhu.AccountTesting.logOut();
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** A tap on the date header opens the date picker at today's month, with the weekday bar over the month's days. */
    @Test
    public void dateHeaderOpensThePickerAtThisMonth() throws Exception {
        PoetryCalendarActivity activity = Robolectric.buildActivity(PoetryCalendarActivity.class).setup().visible().get();
        activity.findViewById(R.id.header_row).performClick();
        Screens.settle();
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar now = java.util.Calendar.getInstance();
        String month = now.get(java.util.Calendar.YEAR) + "年" + (now.get(java.util.Calendar.MONTH) + 1) + "月";
        String shown = Screens.text(picker.getWindow().getDecorView());
        assertTrue(shown, picker.isShowing() && shown.startsWith(month + "\n日\n一\n二"));
        assertTrue(picker.findViewById(R.id.calendarView).getHeight() > 0);
    }

    @Test
    public void settingsMenuShowsEachRow() throws Exception {
        PoetryCalendarActivity activity = Robolectric.buildActivity(PoetryCalendarActivity.class).setup().visible().get();
        // 设置 (the word under its dot) opens the settings menu
        Screens.text(activity);
        Screens.tapWord(activity.getWindow().getDecorView(), "设置");
        Screens.settle();
        View menu = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        String rows = Screens.text(menu);
        assertTrue(rows, rows.contains("分享诗词") && rows.contains("日历样式"));
        // 日历样式 opens the style menu; its 透明度 opens the opacity dialog with its two labelled sliders
        Screens.clickable(Screens.find(menu, "日历样式")).performClick();
        Screens.settle();
        View styles = org.robolectric.Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        Screens.clickable(Screens.find(styles, "透明度")).performClick();
        Screens.settle();
        String dialog = Screens.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(dialog, dialog.contains("图片透明度") && dialog.contains("卡片透明度"));
    }
}
