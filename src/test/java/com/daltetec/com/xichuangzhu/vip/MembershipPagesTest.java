/*
 * Opens membership, wallet, record and payment pages under Robolectric against local servers, and
 * checks what they show and where they send the user. A fresh sign-up is a non-member with no
 * records and a zero balance. The demo account holds the sample purchases and expenses that the
 * record pages list. Pages are opened after the account switch, so each page loads as whoever
 * signed in last.
 */
package com.daltetec.com.xichuangzhu.vip;

import static com.daltetec.com.xichuangzhu.Screens.intent;
import static com.daltetec.com.xichuangzhu.Screens.showsSoon;
import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.vip.pay.PayWayDialog;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

/**
 * Membership and wallet pages. The billing stand-in answers "not paid", so a user stays a
 * non-member and every balance is zero.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h733dp-xxhdpi") // a 1080x2200 window, the size Screens.text lays the page out at
public class MembershipPagesTest {

    /**
     * Starts the local servers once for every test in this class, on the LeanCloud local port.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    @Test
    public void vipPageShowsANonMemberAndThePlansFromTheServer() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        Activity activity = open(VipIntroduceActivity.class);
        // showsSoon waits for each text in turn: the user's name, the non-member status and a plan
        // length loaded from the server.
        showsSoon(activity, me.getUsername());
        showsSoon(activity, "未开通");
        showsSoon(activity, "12个月");
        // one agreement row, the one that 开通 checks
        String shown = text(activity);
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // agreement links even when one ends the text; one link gives two pieces.
        assertEquals(shown, 1, shown.split("《服务协议》", -1).length - 1);
        // Reads the server copy: opening the page must not set membership.
        assertFalse(LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getBoolean("membership"));
    }

    /** With 同意 ticked, the pay button opens the pay sheet, which its 关闭 shuts. */
    @Test
    public void paySheetClosesByItsWord() throws Exception {
        AccountTesting.signUpNew();
        Activity activity = open(VipIntroduceActivity.class);
        showsSoon(activity, "12个月");
        // Ticks the agreement before the pay button is clicked.
        com.daltetec.com.xichuangzhu.Screens.tapWord(activity.getWindow().getDecorView(), "同意");
        activity.findViewById(R.id.pay_button).performClick();
        // The newest dialog is taken as the sheet the click opened.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof RechargeDialog);
        // Lets the sheet finish its layout before its word is searched for and tapped.
        com.daltetec.com.xichuangzhu.Screens.settle();
        com.daltetec.com.xichuangzhu.Screens.tapWord(sheet.getWindow().getDecorView(), "关闭");
        assertFalse(sheet.isShowing());
    }

    @Test
    public void vipPageWithoutAUserSendsToLogIn() throws Exception {
        AccountTesting.logOut();
        // Built with create only and no full open, since with no one signed in the page must
        // finish while it is being created.
        Activity activity = Robolectric.buildActivity(VipIntroduceActivity.class, intent(VipIntroduceActivity.class)).create().get();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A null next intent becomes a readable value, so the assert fails with a message instead
        // of a NullPointerException.
        assertEquals(LoginActivity.class.getName(), next == null ? "no page" : next.getComponent().getClassName());
    }

    /** 开通记录 lists the caller's membership purchases (months and date); a new user's page has none. */
    @Test
    public void openRecordsListTheCallersMembershipPurchases() throws Exception {
        AccountTesting.logInDemo();
        // The demo account shows a one-month purchase; the user signed up next sees the empty
        // state and no month entries at all.
        showsSoon(open(MembershipOpenRecordsActivity.class), "1个月");
        AccountTesting.signUpNew();
        Activity fresh = open(MembershipOpenRecordsActivity.class);
        showsSoon(fresh, "未开通");
        assertFalse(text(fresh).contains("个月"));
    }

    /** 订阅管理 of a non-member: the user's name; plan, expiry, renewal, next renewal and status say there is none. */
    @Test
    public void subscriptionManageOfANonMember() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        Activity page = open(MembershipSubscribeManageActivity.class);
        showsSoon(page, me.getUsername());
        StringBuilder rows = new StringBuilder();
        // The five rows are read in screen order, each followed by a space, giving the exact
        // string below.
        for (int id : new int[]{R.id.member_manage_plan_name, R.id.member_manage_expiry, R.id.member_manage_renew_toggle,
                R.id.member_manage_next_renew, R.id.member_manage_status}) {
            rows.append(((android.widget.TextView) page.findViewById(id)).getText()).append(' ');
        }
        assertEquals("未开通 — 关闭 — 未开通 ", rows.toString());
    }

    @Test
    public void vipSuccessWithoutMembershipHasNoEndDate() throws Exception {
        AccountTesting.signUpNew();
        showsSoon(open(VipSuccessActivity.class), "会员到期时间 未知");
    }

    /** A promotion code is refused by the stand-in (no membership is granted) and the page says so. */
    @Test
    public void promotionCodeIsRefusedAndGrantsNothing() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        VipCardActivity activity = open(VipCardActivity.class);
        ((android.widget.EditText) activity.findViewById(R.id.promotionCode)).setText("XCZ-2026");
        activity.findViewById(R.id.submit).performClick();
        assertTrue(waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertFalse(LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getBoolean("membership"));
    }

    /** 音频列表 lists the readings downloaded before (kept under LOACAL_AUDIO). */
    @Test
    public void vipVoicesListTheDownloadedReadings() throws Exception {
        AccountTesting.signUpNew();
        AudioModel audio = new AudioModel();
        audio.setWorkTitle("静夜思");
        audio.setWorkAuthor("李白");
        audio.setUserName("读者");
        java.util.List<AudioModel> saved = new java.util.ArrayList<>();
        saved.add(audio);
        // Stores the list under the key the voice page reads, so a reading is listed without any
        // download.
        com.daltetec.com.xichuangzhu.utils.ObjectPrefs.putObject(RuntimeEnvironment.getApplication(), saved, "LOACAL_AUDIO");
        VipVoiceActivity voices = open(VipVoiceActivity.class);
        showsSoon(voices, "李白  《静夜思》");
        // a long press on the row offers to delete it
        android.view.View row = com.daltetec.com.xichuangzhu.Screens.find(voices.getWindow().getDecorView(), "李白  《静夜思》");
        // Climbs from the matched text to the first long-clickable ancestor, the row; row becomes
        // null if none qualifies.
        while (row != null && !row.isLongClickable()) {
            row = row.getParent() instanceof android.view.View ? (android.view.View) row.getParent() : null;
        }
        // a reading without the reader's picture still shows a plain one in its place
        android.view.View picture = row.findViewById(R.id.audio_image);
        // A width above zero means the picture was laid out, and a background means something is
        // drawn in its place.
        assertTrue(picture.getWidth() > 0 && picture.getBackground() != null);
        assertTrue("the row takes a long press", row != null && row.performLongClick());
        android.view.View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The menu text is read again on each waitFor poll until it holds the delete-record-only
        // choice.
        assertTrue(text(menu), waitFor(() -> text(menu).contains("仅删除记录")));
    }

    /** 支出记录 lists the caller's own expenses, each with how it was paid; a tip's row opens the tipped post's comments. */
    @Test
    public void expenseRecordsShowTheCallersPaymentsAndATipOpensItsPost() throws Exception {
        AccountTesting.logInDemo();
        // type 1 opens the expense list; type 0 is the income list used in
        // tipsOfAUserWithoutAvatarAreListed.
        MoneyRecordActivity activity = open(MoneyRecordActivity.class, intent(MoneyRecordActivity.class).putExtra("type", 1));
        showsSoon(activity, "购买书籍：《唐诗三百首》");
        android.view.View root = activity.getWindow().getDecorView();
        assertTrue(text(activity), text(activity).contains("微信") && text(activity).contains("西窗币"));
        // The tip row is found by its text; its width must equal its parent's, so the whole line
        // takes the tap.
        android.view.View tip = com.daltetec.com.xichuangzhu.Screens.clickable(com.daltetec.com.xichuangzhu.Screens.find(root, "赏了诗词爱好者 ¥ 2.00"));
        assertEquals("the row spans the list", ((android.view.View) tip.getParent()).getWidth(), tip.getWidth());
        tip.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Tapping the tip row must open the comment list of the tipped post.
        assertEquals(com.daltetec.com.xichuangzhu.poetry.CommentListAct.class.getName(), next.getComponent().getClassName());
        // another user has no records of these
        AccountTesting.signUpNew();
        // A new user gets the empty-list text, so the page lists only the caller's records.
        showsSoon(open(MoneyRecordActivity.class, intent(MoneyRecordActivity.class).putExtra("type", 1)), "暂无记录，点击刷新");
    }

    /** A tip from or to a user without an avatar shows in 收入记录 and 支出记录 (with the logo). */
    @Test
    public void tipsOfAUserWithoutAvatarAreListed() throws Exception {
        LCUser other = AccountTesting.signUpNew();
        LCUser me = AccountTesting.signUpNew();
        // JSON pointer prefix for a _User record; each use appends the id and the closing brace.
        String to = "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"";
        // Fields both records share, a coin tip of 3; each record then adds its own post pointer
        // and closing brace.
        String post = ",\"payment\":\"coin\",\"kind\":\"tipping\",\"money\":3";
        // Both records are written over REST, so they exist without any payment; me signed up
        // last, so the pages open as me.
        AccountTesting.post("/1.1/classes/IncomeRecord", "{\"user\":" + to + me.getObjectId() + "\"},\"fromUser\":" + to
                + other.getObjectId() + "\"}" + post + ",\"post\":{\"__type\":\"Pointer\",\"className\":\"Post\",\"objectId\":\"post00000000000000000001\"}}");
        AccountTesting.post("/1.1/classes/ExpenseRecord", "{\"user\":" + to + me.getObjectId() + "\"},\"targetUser\":" + to
                + other.getObjectId() + "\"}" + post + ",\"targetPost\":{\"__type\":\"Pointer\",\"className\":\"Post\",\"objectId\":\"post00000000000000000002\"}}");
        // Income (type 0) names the tipper, and expense (type 1) names the tipped user.
        showsSoon(open(MoneyRecordActivity.class, intent(MoneyRecordActivity.class).putExtra("type", 0)), other.getUsername() + "赏了你");
        showsSoon(open(MoneyRecordActivity.class, intent(MoneyRecordActivity.class).putExtra("type", 1)), "赏了" + other.getUsername());
    }

    /** 提现 of more than the balance (a new user holds nothing) is refused before anything is sent. */
    @Test
    public void withdrawalAboveTheBalanceIsRefused() throws Exception {
        AccountTesting.signUpNew();
        MyWalletActivity activity = open(MyWalletActivity.class);
        activity.findViewById(R.id.withdraw).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.amount_input)).setText("5");
        dialog.findViewById(R.id.ok_btn).performClick();
        assertEquals("提现超额", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidRechargeIsConfirmedInTheWallet() throws Exception {
        // PaymentManager posts TYPE_PAY_SUCCESS_RECHARGE when a recharge is paid; the wallet shows its success bubble
        AccountTesting.signUpNew();
        MyWalletActivity activity = open(MyWalletActivity.class);
        // Posts the recharge-success event straight to the default EventBus, so the open wallet
        // shows its bubble without any payment.
        org.greenrobot.eventbus.EventBus.getDefault().post(
                new com.daltetec.com.xichuangzhu.model.EventModel(com.daltetec.com.xichuangzhu.model.EventModel.TYPE_PAY_SUCCESS_RECHARGE, null));
        android.app.Dialog bubble = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(bubble != null && bubble.isShowing());
        android.view.View shown = bubble.getWindow().getDecorView();
        assertTrue(text(shown), waitFor(() -> text(shown).contains("充值成功")));
    }

    @Test
    public void tippingWithoutCoinsSendsToTheWallet() throws Exception {
        AccountTesting.signUpNew();
        // The first Post, with its author included, is serialised by toString into the extra the
        // pay page reads.
        LCQuery<LCObject> query = new LCQuery<>("Post");
        query.include("user");
        LCObject post = LocalServers.sync(() -> query.getFirst());
        PayWayDialog activity = open(PayWayDialog.class, intent(PayWayDialog.class)
                .putExtra("money", 5).putExtra("post", post.toString()));
        // Chooses paying in coins; a new user has none, so paying must finish the page and open
        // the wallet with type 1.
        activity.findViewById(R.id.xcz_option_layout).performClick();
        activity.findViewById(R.id.pay_btn).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyWalletActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
    }
}
