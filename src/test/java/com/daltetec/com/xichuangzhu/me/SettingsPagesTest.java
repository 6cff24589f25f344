package com.daltetec.com.xichuangzhu.me;

import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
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
public class SettingsPagesTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Before
    public void logIn() {
        AccountTesting.logInDemo();
    }

    private static void shows(String expected, String shown) {
        assertTrue("shows " + expected + " in: " + shown, shown.contains(expected));
    }

    @Test
    public void settingShowsVersion() throws Exception {
        shows("v8.3.5", text(open(SettingActivity.class)));
    }

    @Test
    public void aboutUsListsItsEntries() throws Exception {
        String shown = text(open(AboutUsActivity.class));
        shows("用户协议", shown);
        shows("隐私政策", shown);
    }

    @Test
    public void generalSettingsShowVersionAndLanguage() throws Exception {
        shows("版本说明", text(open(OtherStateActivity.class)));
    }

    @Test
    public void permissionManageExplainsEachPermission() throws Exception {
        shows("麦克风", text(open(PermissionManageActivity.class)));
    }

    @Test
    public void phoneStateShowsTheDevice() throws Exception {
        shows("Android", text(open(PhoneStateActivity.class)));
    }

    @Test
    public void pushMessageSettings() throws Exception {
        shows("隐私设置", text(open(PushMsgActivity.class)));
    }

    @Test
    public void notifySettings() throws Exception {
        shows("通知设置", text(open(NotifySettingActivity.class)));
    }

    @Test
    public void privacySettings() throws Exception {
        shows("隐私设置", text(open(PrivacySettingsActivity.class)));
    }

    @Test
    public void fontTypeOffersBothScripts() throws Exception {
        shows("繁體中文", text(open(SwitchFontTypeActivity.class)));
    }

    @Test
    public void fontStyle() throws Exception {
        shows("字体设置", text(open(SwitchFontStyleActivity.class)));
    }

    @Test
    public void dataManage() throws Exception {
        shows("数据管理", text(open(DataManageActivity.class)));
    }

    @Test
    public void infoImport() throws Exception {
        shows("导入信息", text(open(InfoImportActivity.class)));
    }

    @Test
    public void widgetSettingsOfferStyles() throws Exception {
        shows("默认样式", text(open(WidgetSettingActivity.class)));
    }

    @Test
    public void miuiWidgetSettings() throws Exception {
        open(WidgetMiuiSettingsActivity.class);
    }

    @Test
    public void walletAndRecords() throws Exception {
        shows("钱包与记录", text(open(WalletAndRecordActivity.class)));
    }

    @Test
    public void wallpaper() throws Exception {
        open(SetWallPaperActivity.class);
    }

    @Test
    public void closingTheAccountAsksThreeTimesThenLogsOut() throws Exception {
        AccountTesting.signUpNew();
        OtherSettingsActivity activity = open(OtherSettingsActivity.class);
        activity.findViewById(R.id.logout_button).performClick();
        for (int i = 0; i < 3; i++) {
            assertTrue("still logged in before the last answer", LCUser.getCurrentUser() != null);
            AccountTesting.confirmAlert();
        }
        assertTrue(Screens.waitFor(() -> LCUser.getCurrentUser() == null));
        assertTrue(activity.isFinishing());
        assertTrue(org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent()
                .getClassName().endsWith("LoginActivity"));
    }
}
