package com.daltetec.com.xichuangzhu.login;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static com.daltetec.com.xichuangzhu.AccountTesting.DEMO_NAME;
import static com.daltetec.com.xichuangzhu.AccountTesting.DEMO_PASSWORD;
import static com.daltetec.com.xichuangzhu.AccountTesting.DEMO_PHONE;
import static com.daltetec.com.xichuangzhu.AccountTesting.dialogText;
import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.leancloud.LCUser;

/**
 * Log-in (LoginActivity, password tab) and sign-up (the last step of the SMS sign-up,
 * LaststepActivity) against the LeanCloud stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Before
    public void loggedOut() {
        AccountTesting.logOut();
    }

    /**
     * Agreeing initialises the analytics SDK (XichuangzhuApplication.sdkInitialized), after which
     * every screen's onResume calls MobclickAgent, whose served classes fail the JVM's bytecode
     * verification under Robolectric; the flag is put back so later tests of this sandbox run.
     */
    @After
    public void analyticsOff() {
        com.daltetec.com.xichuangzhu.XichuangzhuApplication.sdkInitialized = false;
    }

    private static LoginActivity fill(String phone, String password, boolean agree) throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.ac_input_mobile_et)).setText(phone);
        ((EditText) activity.findViewById(R.id.ac_input_pwd_et)).setText(password);
        if (agree) {
            activity.findViewById(R.id.ac_agreement_icon).performClick();
        }
        activity.findViewById(R.id.sign_up_or_login_btn).performClick();
        return activity;
    }

    @Test
    public void passwordLogInMakesTheUserCurrentAndCloses() throws Exception {
        LoginActivity activity = fill(DEMO_PHONE, DEMO_PASSWORD, true);
        assertTrue("logged in", waitFor(() -> LCUser.getCurrentUser() != null && activity.isFinishing()));
        assertEquals(DEMO_NAME, LCUser.getCurrentUser().getUsername());
    }

    @Test
    public void wrongPasswordShowsTheMismatch() throws Exception {
        LoginActivity activity = fill(DEMO_PHONE, "not-the-password", true);
        assertTrue(waitFor(() -> dialogText().contains("用户名和密码不匹配")));
        assertNull(LCUser.getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutAgreementNothingIsSent() throws Exception {
        // the right password, but the agreement is not ticked: no log-in is sent
        LoginActivity activity = fill(DEMO_PHONE, DEMO_PASSWORD, false);
        AccountTesting.settle();
        Thread.sleep(1000);
        AccountTesting.settle();
        assertNull(LCUser.getCurrentUser());
        assertFalse(activity.isFinishing());
    }

    /** The agreement tick and the log-in icons carry their words in their tap areas: 同意 ticks, 邮箱 opens the e-mail log-in. */
    @Test
    public void tickAndIconsAreTappedByTheirWords() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        android.view.View root = activity.getWindow().getDecorView();
        com.daltetec.com.xichuangzhu.Screens.text(activity);
        com.daltetec.com.xichuangzhu.Screens.tapWord(root, "同意");
        assertTrue(activity.findViewById(R.id.ac_agreement_icon).isSelected());
        com.daltetec.com.xichuangzhu.Screens.tapWord(root, "邮箱");
        assertEquals(EmailLoginActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** 获取验证码 on the SMS tab opens the captcha page's dialog over the whole window; back closes it. */
    @Test
    public void smsCodeOpensTheCaptchaDialog() throws Exception {
        LoginActivity activity = open(LoginActivity.class);
        ((com.google.android.material.tabs.TabLayout) activity.findViewById(R.id.ac_login_tablayout)).getTabAt(1).select();
        ((EditText) activity.findViewById(R.id.ac_input_mobile_et)).setText(AccountTesting.uniquePhone());
        activity.findViewById(R.id.ac_agreement_icon).performClick();
        activity.findViewById(R.id.ac_send_phone_msg).performClick();
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.webView) != null));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // the page fills the dialog (a WebView measures 0 x 0 under Robolectric, so its layout params tell)
        android.view.ViewGroup.LayoutParams page = dialog.findViewById(R.id.webView).getLayoutParams();
        assertTrue(dialog.isShowing() && page.width == MATCH_PARENT && page.height == MATCH_PARENT);
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lastStepOfSmsSignUpCreatesTheAccount() throws Exception {
        String phone = AccountTesting.uniquePhone();
        ReceiveSmsCodeActivity.sentPhoneNumber = phone;
        LaststepActivity activity = open(LaststepActivity.class);
        ((EditText) activity.findViewById(R.id.password_input)).setText("secret-1");
        ((EditText) activity.findViewById(R.id.confirm_password_input)).setText("secret-1");
        activity.findViewById(R.id.next_button).performClick();
        assertTrue("signed up", waitFor(() -> LCUser.getCurrentUser() != null && activity.isFinishing()));
        assertEquals(phone, LCUser.getCurrentUser().getMobilePhoneNumber());

        // the new account logs in with its number and password
        LCUser.logOut();
        assertEquals(phone, LocalServers.sync(() -> LCUser.loginByMobilePhoneNumber(phone, "secret-1").blockingFirst()).getMobilePhoneNumber());
    }

    @Test
    public void lastStepRefusesPasswordsThatDiffer() throws Exception {
        ReceiveSmsCodeActivity.sentPhoneNumber = AccountTesting.uniquePhone();
        LaststepActivity activity = open(LaststepActivity.class);
        ((EditText) activity.findViewById(R.id.password_input)).setText("secret-1");
        ((EditText) activity.findViewById(R.id.confirm_password_input)).setText("secret-2");
        activity.findViewById(R.id.next_button).performClick();
        assertTrue(dialogText().contains("两次密码输入不一致"));
        assertNull(LCUser.getCurrentUser());
    }
}
