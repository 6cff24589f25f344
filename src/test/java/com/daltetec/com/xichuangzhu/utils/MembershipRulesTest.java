/*
 * Runs against local servers started for the class and checks, through the LeanCloud client, that
 * membership and coins come only from the server. A saved user comes back with its other edits but
 * without the membership fields, and saving another user's object fails. Cloud functions and a
 * phone sign-up that send paid flags leave the user a non-member with zero coins. The VIP page's
 * free-month claim ends in a failure toast. Most tests first sign up a fresh user so the client
 * session is theirs, and CommonUtils2.isMember judges both local and server copies.
 */
package com.daltetec.com.xichuangzhu.utils;

import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.vip.VipIntroduceActivity;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import cn.leancloud.LCCloud;
import cn.leancloud.LCObject;
import cn.leancloud.LCUser;

/**
 * Membership stays the server's: a client save of the user keeps its other fields but not the
 * membership ones, only the signed-in user may save itself, no cloud function makes a user paid,
 * and the free month is not given.
 */
@RunWith(RobolectricTestRunner.class)
public class MembershipRulesTest {

    /**
     * Starts the local servers once for every test in this class, on the LeanCloud local port.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    /**
     * Fetches the server's copy of a user by id, so assertions see what was stored rather than the
     * client object that was saved.
     */
    private static LCUser stored(String id) {
        return LocalServers.sync(() -> LCUser.getQuery().get(id));
    }

    @Test
    public void aClientSaveCannotMakeAUserAMember() {
        LCUser me = AccountTesting.signUpNew();
        me.put("desc", "新的简介");
        me.put("membership", true);
        // Thirty days ahead: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms, which overflows an int, so
        // the L makes the whole product a long.
        me.put("basicMembershipExpiredAt", new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        // Confirms the client copy counts as a member before saving, so the later false result can
        // only come from what the server kept.
        assertTrue("the version-2 fields, as VipIntroBaseActivity writes them", CommonUtils2.isMember(me));
        LocalServers.sync(() -> me.saveInBackground().blockingFirst());

        // The description edit must survive while membership does not, so a save refused as a
        // whole would also fail here.
        LCUser back = stored(me.getObjectId());
        assertEquals("新的简介", back.getString("desc"));
        assertFalse(CommonUtils2.isMember(back));
    }

    @Test
    public void onlyTheSignedInUserMaySaveItself() throws Exception {
        AccountTesting.signUpNew();
        // An object holding only an id and no session of its own, while the signed-in user is the
        // one just signed up.
        LCUser other = LCObject.createWithoutData(LCUser.class, "user00000000000000000001");
        other.put("desc", "别人改的");
        // The save must throw, and fail reports it if it returns; any RuntimeException counts as
        // the refusal.
        try {
            LocalServers.sync(() -> other.saveInBackground().blockingFirst());
            fail("saved another user");
        } catch (RuntimeException expected) {
        }
        // Checks the stored record as well, so a save that threw after writing would still be
        // caught.
        assertFalse("别人改的".equals(stored("user00000000000000000001").getString("desc")));
    }

    /** createUser / createOrUpdateUser as a client would call them: no lifetime member, no 2099 membership, no coins. */
    @Test
    public void cloudFunctionsCannotMakeAUserPaid() {
        AccountTesting.signUpNew();
        // A random 12-character name keeps repeated runs from colliding with an existing account.
        String name = "acc-" + java.util.UUID.randomUUID().toString().substring(0, 12);
        Map<String, Object> create = new HashMap<>();
        create.put("username", name);
        create.put("password", "pw-1");
        create.put("lifetimeMembership", true);
        create.put("premiumLifetimeMembership", true);
        Map<String, Object> update = new HashMap<>();
        update.put("userId", "user00000000000000000002");
        update.put("premiumMembershipExpiredAt", new Date(4070908800000L));
        update.put("androidCoins", 1000);
        // Each call may be refused outright or may run but drop the paid fields; both outcomes
        // pass the loop, and the checks after it decide the test.
        for (Map<String, Object> params : new Map[]{create, update}) {
            try {
                // params == create compares identity to pick the function name for each map.
                LocalServers.sync(() -> LCCloud.callFunctionInBackground(params == create ? "createUser" : "createOrUpdateUser", params).blockingFirst());
            } catch (RuntimeException refused) {
            }
        }
        // If createUser made no account the log-in throws and the test goes on; if it did, that
        // user must not be a member.
        try {
            assertFalse(CommonUtils2.isMember(LocalServers.sync(() -> LCUser.logIn(name, "pw-1").blockingFirst())));
        } catch (RuntimeException noSuchUser) {
        }
        // The demo account, signed in here, must be neither a member nor hold any coins, and
        // getMyCoins answers for this caller.
        LCUser other = AccountTesting.logInDemo();
        assertFalse(CommonUtils2.isMember(other));
        Map<String, Object> coins = LocalServers.sync(() -> LCCloud.<Map<String, Object>>callFunctionInBackground("getMyCoins", new HashMap<>()).blockingFirst());
        assertEquals(0, ((Number) coins.get("androidCoins")).intValue());
    }

    /** A sign-up by phone (usersByMobilePhone) sent with membership flags and coins: the new user has none of them. */
    @Test
    public void aPhoneSignUpCannotMakeItselfPaid() throws Exception {
        // Signs out first so the raw REST sign-up below does not run with an existing session.
        AccountTesting.logOut();
        String phone = AccountTesting.uniquePhone();
        // The sign-up needs an SMS code for this number, so one is requested before it.
        AccountTesting.post("/1.1/requestSmsCode", "{\"mobilePhoneNumber\":\"" + phone + "\"}");
        // One request carries the phone, its code and every paid field, the expiry in the REST
        // date format.
        String answer = AccountTesting.post("/1.1/usersByMobilePhone", "{\"mobilePhoneNumber\":\"" + phone + "\",\"smsCode\":\""
                + AccountTesting.smsCode(phone) + "\",\"lifetimeMembership\":true,\"premiumLifetimeMembership\":true,"
                + "\"basicMembershipExpiredAt\":{\"__type\":\"Date\",\"iso\":\"2099-01-01T00:00:00.000Z\"},\"androidCoins\":1000}");
        // Becomes the new user from the returned session token, which also makes getMyCoins below
        // answer for this user.
        LCUser me = LocalServers.sync(() -> LCUser.becomeWithSessionToken(new org.json.JSONObject(answer).getString("sessionToken"), true));
        assertFalse(CommonUtils2.isMember(me));
        Map<String, Object> coins = LocalServers.sync(() -> LCCloud.<Map<String, Object>>callFunctionInBackground("getMyCoins", new HashMap<>()).blockingFirst());
        assertEquals(0, ((Number) coins.get("androidCoins")).intValue());
    }

    /** The basic tier as vip/VipIntroBaseActivity reads it: lifetime is a member; a lapsed one has expired. */
    @Test
    public void basicLifetimeIsAMemberAndALapsedBasicOneHasExpired() {
        // Unsaved local users: only how CommonUtils2 reads the fields is tested, with no server
        // round trip.
        LCUser lifetime = new LCUser();
        lifetime.put("basicLifetimeMembership", true);
        assertTrue(CommonUtils2.isMember(lifetime));
        LCUser lapsed = new LCUser();
        lapsed.put("membership", true);
        // One second in the past, so the expiry has passed while the membership flag is still set.
        lapsed.put("basicMembershipExpiredAt", new Date(System.currentTimeMillis() - 1000));
        assertTrue(CommonUtils2.isMembershipExpired(lapsed));
    }

    @Test
    public void theFreeMonthIsNotGiven() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        // onReady is called by hand, then the test waits for the 领取失败 toast and checks that the
        // stored user gained nothing.
        VipIntroduceActivity vip = open(VipIntroduceActivity.class);
        vip.onReady();
        assertTrue(waitFor(() -> "领取失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(CommonUtils2.isMember(stored(me.getObjectId())));
    }
}
