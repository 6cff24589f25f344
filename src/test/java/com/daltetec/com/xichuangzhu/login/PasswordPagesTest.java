package com.daltetec.com.xichuangzhu.login;

import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.wxapi.WXEntryActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SMS code and password pages of the log-in flow (LoginActivity's register / reset links). */
@RunWith(RobolectricTestRunner.class)
public class PasswordPagesTest {

    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Before
    public void loggedOut() {
        AccountTesting.logOut();
    }

    private static Intent action(Class<?> cls, String action) {
        return new Intent(RuntimeEnvironment.getApplication(), cls).setAction(action);
    }

    @Test
    public void receiveSmsCodeForSignUp() throws Exception {
        assertFalse(open(ReceiveSmsCodeActivity.class, action(ReceiveSmsCodeActivity.class, "REGISTER_APP")).isFinishing());
    }

    @Test
    public void smsCodeVerify() throws Exception {
        ReceiveSmsCodeActivity.sentPhoneNumber = AccountTesting.uniquePhone();
        assertTrue(text(open(SmsCodeVerifyActivity.class, action(SmsCodeVerifyActivity.class, "REGISTER_APP")))
                .contains("验证短信验证码"));
    }

    @Test
    public void resetPassword() throws Exception {
        assertFalse(open(ResetPassWord.class, action(ResetPassWord.class, "RESET_PASSWORD")).isFinishing());
    }

    @Test
    public void forgetPassword() throws Exception {
        assertTrue(text(open(ForgetPassWord.class)).contains("忘记密码"));
    }

    @Test
    public void weChatEntry() throws Exception {
        open(WXEntryActivity.class);
    }
}
