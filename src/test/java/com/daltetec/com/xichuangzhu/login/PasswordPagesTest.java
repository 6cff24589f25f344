/*
 * Exercises the SMS-code and password pages against the server on LeanCloudSetup.LOCAL_PORT, with
 * each test starting logged out. The pages read the number from the static
 * ReceiveSmsCodeActivity.sentPhoneNumber and their mode from the intent action that action() sets,
 * so tests set both before opening a page. Server state is prepared through the LeanCloud SDK: a
 * code is requested for a fresh number and read back with AccountTesting.smsCode. For the reset
 * case, the code is also verified through the verifySMSCode cloud function before ResetPassWord
 * opens. Results are judged by the next started intent, by any dialog text, or by a later log-in
 * with the old or new password.
 */
package com.daltetec.com.xichuangzhu.login;

import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.leancloud.LCUser;

/** The SMS code and password pages of the log-in flow (LoginActivity's register / reset links). */
@RunWith(RobolectricTestRunner.class)
public class PasswordPagesTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Logging out first keeps a user left by an earlier test from changing how the pages behave.
     */
    @Before
    public void loggedOut() {
        AccountTesting.logOut();
    }

    /**
     * Builds an explicit intent for cls whose action is the mode string the page reads, such as
     * REGISTER_APP, RESET_PASSWORD or BIND_PHONE_NUM.
     */
    private static Intent action(Class<?> cls, String action) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).setAction(action);
    }

    /** The sign-up's number page shows its image captcha (requestCaptcha); a tap on it loads a new one. */
    @Test
    public void numberPageShowsItsCaptchaAndATapRenewsIt() throws Exception {
        ReceiveSmsCodeActivity page = open(ReceiveSmsCodeActivity.class, action(ReceiveSmsCodeActivity.class, "REGISTER_APP"));
        android.widget.ImageView captcha = page.findViewById(R.id.captcha_image);
        assertTrue("the captcha image shows", waitFor(() -> captcha.getDrawable() != null));
        // The first drawable is kept by reference. A renewal is recognised only by a different
        // Drawable object, not by different pixels.
        android.graphics.drawable.Drawable first = captcha.getDrawable();
        captcha.performClick();
        assertTrue("a new captcha shows", waitFor(() -> captcha.getDrawable() != null && captcha.getDrawable() != first));
    }

    /** Typing the code sent to a new number verifies it and leads to the last step of the sign-up with that number. */
    @Test
    public void sentCodeLeadsToTheLastStep() throws Exception {
        String phone = AccountTesting.uniquePhone();
        // sync runs the blocking SDK request to completion before the page opens, so a code for
        // this number exists on the server.
        LocalServers.sync(() -> cn.leancloud.sms.LCSMS.requestSMSCodeInBackground(phone, new cn.leancloud.sms.LCSMSOption()).blockingFirst());
        ReceiveSmsCodeActivity.sentPhoneNumber = phone;
        SmsCodeVerifyActivity activity = open(SmsCodeVerifyActivity.class, action(SmsCodeVerifyActivity.class, "REGISTER_APP"));
        ((EditText) activity.findViewById(R.id.edit_sms_code)).setText(AccountTesting.smsCode(phone));
        // peekNextStartedActivity leaves the intent in place, unlike getNextStartedActivity, so
        // each poll can see it. Both the target class and the phone extra must match.
        assertTrue("to the last step", waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && LaststepActivity.class.getName().equals(next.getComponent().getClassName())
                    && phone.equals(next.getStringExtra("phone"));
        }));
    }

    /** A wrong code is refused with a message and goes nowhere. */
    @Test
    public void wrongCodeIsRefused() throws Exception {
        String phone = AccountTesting.uniquePhone();
        LocalServers.sync(() -> cn.leancloud.sms.LCSMS.requestSMSCodeInBackground(phone, new cn.leancloud.sms.LCSMSOption()).blockingFirst());
        ReceiveSmsCodeActivity.sentPhoneNumber = phone;
        SmsCodeVerifyActivity activity = open(SmsCodeVerifyActivity.class, action(SmsCodeVerifyActivity.class, "REGISTER_APP"));
        // The wrong code is derived from the real one: 000000, or 111111 when the real code is
        // 000000, so it never equals it.
        String code = AccountTesting.smsCode(phone);
        ((EditText) activity.findViewById(R.id.edit_sms_code)).setText(code.equals("000000") ? "111111" : "000000");
        // Any dialog text counts as the refusal; its wording is not checked.
        assertTrue("a message says the code is wrong", waitFor(() -> !AccountTesting.dialogText().isEmpty()));
        // No started intent means the page did not move on.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    /** ResetPassWord after the code of the number was verified (SmsCodeVerifyActivity's verifySMSCode): the new password logs in. */
    @Test
    public void resetPasswordAfterAVerifiedCodeSetsTheNewPassword() throws Exception {
        String phone = AccountTesting.uniquePhone();
        // The account gets a known old password and is then logged out, so the reset runs with no
        // current user.
        AccountTesting.signUpWithPhone(phone, "old-secret");
        AccountTesting.logOut();
        LocalServers.sync(() -> cn.leancloud.sms.LCSMS.requestSMSCodeInBackground(phone, new cn.leancloud.sms.LCSMSOption()).blockingFirst());
        // The code is verified on the server directly through the SDK, not by typing it into
        // SmsCodeVerifyActivity.
        verify(phone, AccountTesting.smsCode(phone));
        ReceiveSmsCodeActivity.sentPhoneNumber = phone;
        ResetPassWord activity = open(ResetPassWord.class, action(ResetPassWord.class, "RESET_PASSWORD"));
        ((EditText) activity.findViewById(R.id.edtext_login_pwd)).setText("new-secret");
        activity.findViewById(R.id.btn_commit).performClick();
        // Success is first judged by the page starting LoginActivity, then confirmed by logging in
        // with the new password.
        assertTrue("back to log-in", waitFor(() -> {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        assertEquals(phone, LocalServers.sync(() -> LCUser.loginByMobilePhoneNumber(phone, "new-secret").blockingFirst()).getMobilePhoneNumber());
    }

    /** Without a verified code the reset is refused and the old password still holds. */
    @Test
    public void resetPasswordWithoutACodeIsRefused() throws Exception {
        // No code is requested or verified for this number before the reset is tried.
        String phone = AccountTesting.uniquePhone();
        AccountTesting.signUpWithPhone(phone, "old-secret");
        AccountTesting.logOut();
        ReceiveSmsCodeActivity.sentPhoneNumber = phone;
        ResetPassWord activity = open(ResetPassWord.class, action(ResetPassWord.class, "RESET_PASSWORD"));
        ((EditText) activity.findViewById(R.id.edtext_login_pwd)).setText("new-secret");
        activity.findViewById(R.id.btn_commit).performClick();
        assertTrue("a message says the reset is refused", waitFor(() -> !AccountTesting.dialogText().isEmpty()));
        // The log-in must succeed with the old password, which shows the refused reset left the
        // password unchanged.
        assertEquals(phone, LocalServers.sync(() -> LCUser.loginByMobilePhoneNumber(phone, "old-secret").blockingFirst()).getMobilePhoneNumber());
    }

    /** Binding a number whose save fails (here an expired session) says so and closes no screen. */
    @Test
    public void bindPhoneThatFailsToSaveSaysSo() throws Exception {
        AccountTesting.signUpNew();
        // A made-up session token replaces the real one without clearing the current user, so the
        // page still sees someone signed in while the server rejects the save.
        LCUser.getCurrentUser().internalChangeSessionToken("expired-session");
        ReceiveSmsCodeActivity.sentPhoneNumber = AccountTesting.uniquePhone();
        // BIND_PHONE_NUM is a third mode of the same page, here with a fresh number in
        // sentPhoneNumber.
        ResetPassWord activity = open(ResetPassWord.class, action(ResetPassWord.class, "BIND_PHONE_NUM"));
        ((EditText) activity.findViewById(R.id.edtext_login_pwd)).setText("new-secret");
        activity.findViewById(R.id.btn_commit).performClick();
        assertTrue("a message says the binding failed", waitFor(() -> !AccountTesting.dialogText().isEmpty()));
        // isFinishing false shows the page stayed open after the failed save.
        assertEquals(false, activity.isFinishing());
    }

    /**
     * Calls the verifySMSCode cloud function with the number and code, blocking until it answers.
     */
    private static void verify(String phone, String code) {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        params.put("mobilePhone", phone);
        params.put("code", code);
        LocalServers.sync(() -> cn.leancloud.LCCloud.callFunctionInBackground("verifySMSCode", params).blockingFirst());
    }
}
