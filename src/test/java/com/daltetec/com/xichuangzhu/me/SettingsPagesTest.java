/*
 * Robolectric tests that open the settings, about, notification, font, widget, wallpaper and
 * account-closing pages and check what they show, what their rows start and what reaches the local
 * server. A class rule keeps the local servers up for the whole class, and before every test the
 * demo account is logged in; tests that need an account of their own sign up a new one. Pages are
 * laid out and read through Screens.text, rows are found by their words and clicked, and the
 * activities they start are read from the page's Robolectric shadow. Server effects are awaited
 * with Screens.waitFor around LeanCloud calls run through LocalServers.sync.
 */
package com.daltetec.com.xichuangzhu.me;

import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.daltetec.com.xichuangzhu.miui.WidgetMiuiSettingsActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.leancloud.LCUser;

/** The settings and about pages reached from the "me" tab (FragmentMy / SettingActivity), logged in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h733dp-xxhdpi") // a 1080x2200 window, the size Screens.text lays pages out at
public class SettingsPagesTest {

    /**
     * As a JUnit class rule it wraps all tests of the class at once, so the local servers on the
     * LeanCloud local port start once for every test rather than once per test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Runs before every test, so each one starts with the demo account logged in and the pages
     * that read the current user have one.
     */
    @Before
    public void logIn() {
        AccountTesting.logInDemo();
    }

    private static void shows(String expected, String shown) {
        // The failure message carries the whole shown text, so a missing word can be checked
        // against what the page really displays; it is a substring match, so "8.3.5" also passes
        // on a page showing "v8.3.5".
        assertTrue("shows " + expected + " in: " + shown, shown.contains(expected));
    }

    /** Each row of 设置 opens its page through clickView (账号安全, 个人资料, 隐私设置 → 黑名单, 锁屏设置); the end of the page shows the version. */
    @Test
    public void settingRowsOpenTheirPages() throws Exception {
        // Each opened call clicks one row and takes the intent that click started, so the same
        // settings page can be reused for the next row.
        SettingActivity setting = open(SettingActivity.class);
        assertEquals(ChangePhonePwdActivity.class.getName(), opened(setting, "账号安全"));
        assertEquals(UserInfoActivity.class.getName(), opened(setting, "个人资料"));
        assertEquals(PrivacySettingsActivity.class.getName(), opened(setting, "隐私设置"));
        assertEquals(com.daltetec.com.xichuangzhu.screen.ScreenSettingActivity.class.getName(), opened(setting, "锁屏设置"));
        PrivacySettingsActivity privacy = open(PrivacySettingsActivity.class);
        assertEquals(com.daltetec.com.xichuangzhu.BlackListActivity.class.getName(), opened(privacy, "黑名单"));
        ChangePhonePwdActivity security = open(ChangePhonePwdActivity.class);
        assertEquals(ChangePasswordActivity.class.getName(), opened(security, "修改密码"));
        assertEquals(BindEmailActivity.class.getName(), opened(security, "绑定邮箱"));
        DataManageActivity data = open(DataManageActivity.class);
        assertEquals(WalletAndRecordActivity.class.getName(), opened(data, "钱包与记录"));
        assertEquals(com.daltetec.com.xichuangzhu.vip.MyWalletActivity.class.getName(), opened(open(WalletAndRecordActivity.class), "我的钱包"));
        // In this layout the version text sits three parents below the page's ScrollView; if that
        // nesting changes, the cast fails here.
        android.widget.ScrollView scroll = (android.widget.ScrollView) setting.findViewById(R.id.version_text).getParent().getParent().getParent();
        // Reading the text lays the page out first, so the scroll view's child has a measured
        // height to scroll to.
        text(setting);
        // Scrolling by the child's full height reaches the end of the page, where the version line
        // is.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        shows("v8.3.5", text(setting));
    }

    /** The page the row labelled word starts when tapped. */
    private static String opened(android.app.Activity activity, String word) {
        // Lays the page out so Screens.find can match the word against measured views.
        text(activity);
        android.view.View label = Screens.find(activity.getWindow().getDecorView(), word);
        if (label == null) {
            // below the fold: scroll the page down to the row, as a person does
            android.view.View scroll = activity.findViewById(android.R.id.content);
            // Walks down from the content view through the last child of each group until it meets
            // a ScrollView; the page must end in one, or the cast and scroll below fail.
            while (!(scroll instanceof android.widget.ScrollView) && scroll instanceof android.view.ViewGroup) {
                android.view.ViewGroup group = (android.view.ViewGroup) scroll;
                scroll = group.getChildAt(group.getChildCount() - 1);
            }
            ((android.widget.ScrollView) scroll).fullScroll(android.view.View.FOCUS_DOWN);
            // Lays the page out again after scrolling so rows now in view can be found.
            text(activity);
            label = Screens.find(activity.getWindow().getDecorView(), word);
        }
        android.view.View row = Screens.clickable(label);
        // The view Screens.clickable gives must have a click listener, so a row whose tap is not
        // wired fails here with its word in the message.
        assertTrue("row " + word, row != null && row.hasOnClickListeners());
        row.performClick();
        // getNextStartedActivity removes the intent it returns, so each call reports only what
        // this click started; if the click started nothing the result is null and the call throws.
        return org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** 关于我们 shows the installed version (read from the package). */
    @Test
    public void aboutUsShowsTheVersion() throws Exception {
        shows("v8.3.5", text(open(AboutUsActivity.class)));
    }

    @Test
    public void generalSettingsShowVersionAndLanguage() throws Exception {
        String shown = text(open(OtherStateActivity.class));
        shows("8.3.5", shown);
        shows("中文", shown);
    }

    @Test
    public void permissionManageExplainsEachPermission() throws Exception {
        shows("麦克风", text(open(PermissionManageActivity.class)));
    }

    @Test
    public void phoneStateShowsTheDevice() throws Exception {
        shows("Android", text(open(PhoneStateActivity.class)));
    }

    /** A notification switch is kept on the server (updateUserNotificationSettings) and shown again. */
    @Test
    public void notificationSettingIsKept() throws Exception {
        // A newly signed-up account starts from the server's defaults, so the toggle's initial on
        // state is known.
        AccountTesting.signUpNew();
        NotifySettingActivity page = open(NotifySettingActivity.class);
        android.widget.ToggleButton reward = page.findViewById(R.id.daily_reward_toggle);
        assertTrue("on for a new user", reward.isChecked());
        // The click sends the change; the server is then polled through
        // getUserNotificationSettings until daily reward reads off, since the save is
        // asynchronous.
        reward.performClick();
        assertTrue("the server keeps 每日奖励 off", Screens.waitFor(() -> !LocalServers.sync(() -> cn.leancloud.LCCloud.<com.daltetec.com.xichuangzhu.model.UserNotificationSettings>callFunctionInBackground(
                "getUserNotificationSettings", new java.util.HashMap<>()).blockingFirst()).getDailyRewardNotificationEnabled()));
        // A newly opened page reads the setting back from the server, so its toggle must now be
        // off.
        assertFalse(((android.widget.ToggleButton) open(NotifySettingActivity.class).findViewById(R.id.daily_reward_toggle)).isChecked());
    }

    /** A level picked in the sheet of a notification row (赞: 仅粉丝) is shown on the row and kept on the server. */
    @Test
    public void notificationLevelPickedInTheSheetIsKept() throws Exception {
        AccountTesting.signUpNew();
        NotifySettingActivity page = open(NotifySettingActivity.class);
        page.findViewById(R.id.likes_privacy).performClick();
        // Lets the sheet's dialog show before ShadowDialog.getLatestDialog reads it.
        Screens.settle();
        android.view.View fanOnly = Screens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仅粉丝");
        assertTrue("the sheet shows 仅粉丝", fanOnly != null);
        Screens.clickable(fanOnly).performClick();
        // Polled because the save is asynchronous; the server keeps the level as the number 3 for
        // 仅粉丝.
        assertTrue("the server keeps likesPrivacy 3 (仅粉丝)", Screens.waitFor(() -> LocalServers.sync(() -> cn.leancloud.LCCloud.<com.daltetec.com.xichuangzhu.model.UserNotificationSettings>callFunctionInBackground(
                "getUserNotificationSettings", new java.util.HashMap<>()).blockingFirst()).getLikesPrivacy() == 3));
        // The row's own label changes to the picked level as well.
        assertEquals("仅粉丝", ((android.widget.TextView) page.findViewById(R.id.likes_privacy_text)).getText().toString());
    }

    /** The fonts list shows the server's font groups (free, member and paid). */
    @Test
    public void fontStyleListsTheServersFonts() throws Exception {
        com.daltetec.com.xichuangzhu.utils.FontManager.fetchFontData();
        // fetchFontData fills the static fontGroups in the background; the page opens only once it
        // is set, so its list has the server's fonts.
        assertTrue(Screens.waitFor(() -> com.daltetec.com.xichuangzhu.utils.FontManager.fontGroups != null));
        String shown = text(open(SwitchFontStyleActivity.class));
        shows("会员楷体", shown);
        shows("典藏宋体", shown);
    }

    /** A paid font opens its purchase sheet, which its 关闭 shuts. */
    @Test
    public void paidFontSheetClosesByItsWord() throws Exception {
        com.daltetec.com.xichuangzhu.utils.FontManager.fetchFontData();
        assertTrue(Screens.waitFor(() -> com.daltetec.com.xichuangzhu.utils.FontManager.fontGroups != null));
        SwitchFontStyleActivity activity = open(SwitchFontStyleActivity.class);
        // Lays the page out so tapWord can find the font's row.
        Screens.text(activity);
        Screens.tapWord(activity.getWindow().getDecorView(), "典藏宋体");
        Screens.settle();
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A paid font must open the purchase dialog, not some other dialog.
        assertTrue(sheet instanceof com.daltetec.com.xichuangzhu.widget.FontPurchaseDialog);
        Screens.tapWord(sheet.getWindow().getDecorView(), "关闭");
        assertFalse(sheet.isShowing());
    }

    /** The export of one's personal information is requested for the address typed (requestPersonalInfoExport). */
    @Test
    public void personalInfoExportIsRequested() throws Exception {
        // A fresh account, so the query below can only find the export row this test requested.
        LCUser me = AccountTesting.signUpNew();
        InfoImportActivity page = open(InfoImportActivity.class);
        ((android.widget.EditText) page.findViewById(R.id.import_email_input)).setText("reader@example.com");
        page.findViewById(R.id.import_info_button).performClick();
        // The page finishes only after the request is accepted.
        assertTrue("the request is accepted and the page closes", Screens.waitFor(page::isFinishing));
        cn.leancloud.LCQuery<cn.leancloud.LCObject> query = new cn.leancloud.LCQuery<>("PersonalInfoExport");
        // Rows are matched by a pointer to the user, built from the object id alone.
        query.whereEqualTo("user", cn.leancloud.LCObject.createWithoutData("_User", me.getObjectId()));
        cn.leancloud.LCObject row = LocalServers.sync(() -> query.getFirst());
        // A missing row compares as "no row", so the failure names the problem instead of
        // throwing.
        assertEquals("reader@example.com", row == null ? "no row" : row.getString("email"));
    }

    @Test
    public void widgetSettingsOfferStyles() throws Exception {
        shows("默认样式", text(open(WidgetSettingActivity.class)));
    }

    /** Picking a MIUI widget style keeps it for the widget. */
    @Test
    public void miuiWidgetSettingsKeepTheStyle() throws Exception {
        // Preset to 1, so the click on type 0 must really change the stored value for the
        // assertion to pass.
        com.daltetec.com.xichuangzhu.utils.ObjectPrefs.putInt(org.robolectric.RuntimeEnvironment.getApplication(), "key_widget_type_miui", 1);
        WidgetMiuiSettingsActivity page = open(WidgetMiuiSettingsActivity.class);
        page.findViewById(R.id.tab_type0).performClick();
        assertEquals(0, com.daltetec.com.xichuangzhu.utils.ObjectPrefs.getInt(page, "key_widget_type_miui"));
    }

    /** The wallpaper card shows the author and each line of the quote it was opened with. */
    @Test
    public void wallpaperShowsTheQuote() throws Exception {
        com.daltetec.com.xichuangzhu.model.Review review = new com.daltetec.com.xichuangzhu.model.Review();
        review.setQuote("举头望明月，低头思故乡。");
        review.setTitle("静夜思");
        review.setAuthor("李白");
        // The quote reaches the page only through the "review" extra of its starting intent.
        String shown = text(open(SetWallPaperActivity.class, Screens.intent(SetWallPaperActivity.class).putExtra("review", review)));
        shows("李白", shown);
        shows("举头望明月", shown);
    }

    @Test
    public void closingTheAccountAsksThreeTimesThenRemovesIt() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        OtherSettingsActivity activity = open(OtherSettingsActivity.class);
        activity.findViewById(R.id.logout_button).performClick();
        // Three confirmations in turn; before each the user must still be logged in, so the
        // account is removed only after the third.
        for (int i = 0; i < 3; i++) {
            assertTrue("still logged in before the last answer", LCUser.getCurrentUser() != null);
            AccountTesting.confirmAlert();
        }
        // Polled because logout follows the server-side removal asynchronously.
        assertTrue(Screens.waitFor(() -> LCUser.getCurrentUser() == null));
        assertTrue(activity.isFinishing());
        // the account is gone from the server
        cn.leancloud.LCQuery<LCUser> users = LCUser.getQuery();
        users.whereEqualTo("objectId", me.getObjectId());
        // No user with this object id is left on the server.
        assertEquals(0, (int) LocalServers.sync(() -> users.count()));
        // After closing the account the page sends the reader to the login page.
        assertTrue(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent()
                .getClassName().endsWith("LoginActivity"));
    }
}
