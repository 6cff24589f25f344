/*
 * Robolectric tests of the user's own pages that drive each page as a person would, then check
 * both the screen and the record kept on the local server. Most tests sign up a fresh user so the
 * server state they check belongs to the test alone; a few log in the demo account where only the
 * page's text matters. Pages open through AccountTesting.open, their text is read with
 * Screens.text, and asynchronous loads and saves are awaited with Screens.waitFor. Results a page
 * starts activities for are taken and fed back through the activity's Robolectric shadow, and
 * server records are fetched with LocalServers.sync. Helpers build the edit intent, pick a source
 * in the avatar sheet and drag the region wheels.
 */
package com.daltetec.com.xichuangzhu.me;

import static com.daltetec.com.xichuangzhu.AccountTesting.dialogText;
import static com.daltetec.com.xichuangzhu.AccountTesting.open;
import static com.daltetec.com.xichuangzhu.Screens.text;
import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AccountTesting;
import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.Screens;
import com.valdafen.commonlib.api.LeanCloudSetup;

import org.junit.Test;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.leancloud.LCCloud;
import cn.leancloud.LCUser;

/**
 * The user's own pages: profile, profile editing (against the server, on a user signed up for the
 * test), home page, account and password pages, follow lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoPagesTest {

    /**
     * As a JUnit class rule it wraps all tests of the class at once, so the local servers on the
     * LeanCloud local port stay up across every test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(LeanCloudSetup.LOCAL_PORT);

    private static void shows(String expected, String shown) {
        // The message carries the whole shown text so a failure shows what the page really
        // displays.
        assertTrue("shows " + expected + " in: " + shown, shown.contains(expected));
    }

    private static Intent edit(int flag, String current) {
        // In these tests editFlag 2 edits the signature, saved as the user's desc, and 1 the
        // nickname; userInfo is the value the page starts with.
        return new Intent(RuntimeEnvironment.getApplication(), EditUserInfoActivity.class)
                .putExtra("appTitle", "编辑").putExtra("editFlag", flag).putExtra("userInfo", current);
    }

    @Test
    public void userInfoShowsTheNickname() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        UserInfoActivity activity = open(UserInfoActivity.class);
        // Polled because the profile is filled in only after the user is loaded.
        assertTrue(waitFor(() -> text(activity).contains(me.getUsername())));
        // without an avatar of the user's the 64 dp avatar shows the default picture
        assertTrue(((android.widget.ImageView) activity.findViewById(R.id.userAvatarView)).getDrawable() != null);
        // 生日 opens the date picker; its 农历 box switches the calendar and the picker stays open
        activity.findViewById(R.id.user_birthday_layout).performClick();
        // Clicking 生日 must bring up the date picker dialog, which offers 农历.
        assertTrue(dialogText(), dialogText().contains("农历"));
        android.widget.CheckBox lunar = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.cb);
        lunar.performClick();
        // The box is checked and 农历 is still in the dialog's text, so the picker stayed open after
        // the switch.
        assertTrue(lunar.isChecked() && dialogText().contains("农历"));
    }

    /** 头像 opens its sheet of sources; a tap on word picks one, and what it starts for a result comes back. */
    private static Intent choose(UserInfoActivity activity, String word) throws InterruptedException {
        // On each poll 头像 is tapped again while the word is not yet in the dialog, so the loop
        // ends as soon as the sheet offering that source is up.
        assertTrue(waitFor(() -> {
            if (!dialogText().contains(word)) Screens.tapWord(activity.getWindow().getDecorView(), "头像");
            return dialogText().contains(word);
        }));
        Screens.tapWord(ShadowDialog.getLatestDialog().getWindow().getDecorView(), word);
        // The started intent is taken, so the next call sees only what its own tap started.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** 头像 → 从相册选择 (native graphics, as the app runs): the picked picture, cropped (确定), is uploaded and becomes the avatar, one of the year's three changes; 摘录配图 opens the picture library. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewAvatarIsSavedAndCounted() throws Exception {
        LCUser me = AccountTesting.signUpWithPhone(AccountTesting.uniquePhone(), "pw-avatar");
        UserInfoActivity activity = open(UserInfoActivity.class);
        // 摘录配图 must start the picture library; taking its intent here leaves the album picker's
        // intent for the next choose.
        assertEquals(com.daltetec.com.xichuangzhu.vip.shareviews.ExcerptPictureActivity.class.getName(), choose(activity, "摘录配图").getComponent().getClassName());
        Intent picker = choose(activity, "从相册选择");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 40 by 40 bitmap compressed to JPEG at quality 90 gives real image bytes, which native
        // graphics mode can decode as the app does.
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        android.net.Uri picked = android.net.Uri.parse("content://photos/picked/1");
        // The content resolver serves those bytes for the picked uri, as a photo app's result
        // would.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // The picked uri comes back as the picker's result; the page answers by starting the crop
        // page for a result, which is awaited next.
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        Intent cropping = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The crop page is opened with the intent the profile page sent, so it works on the same
        // picture.
        CropActivity crop = open(CropActivity.class, cropping);
        Screens.tapWord(crop.getWindow().getDecorView(), "确定");
        assertTrue(waitFor(crop::isFinishing));
        // The crop page's result code goes back to the profile page, which then uploads the
        // cropped avatar.
        shadowOf(activity).receiveResult(cropping, shadowOf(crop).getResultCode(), null);
        // The toast appears once the upload is accepted.
        assertTrue(waitFor(() -> "审核通过".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        cn.leancloud.LCFile avatar = LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getLCFile("avatar");
        assertTrue(avatar.getUrl().endsWith(".jpg"));
        java.util.Map<String, Object> again = new java.util.HashMap<>();
        again.put("avatarId", avatar.getObjectId());
        // The upload through the page was the first change; calls i = 0 and 1 are the second and
        // third and must succeed, while i = 2 is the fourth and must be refused. The assertTrue
        // inside the try throws an AssertionError, which the RuntimeException catch does not take,
        // so an accepted fourth change fails the test.
        for (int i = 0; i < 3; i++) {
            try {
                LocalServers.sync(() -> LCCloud.callFunctionInBackground("updateUserAvatar2", again).blockingFirst());
                assertTrue("a fourth change this year", i < 2);
            } catch (RuntimeException refused) {
                // A refusal before the fourth change fails here.
                assertEquals(2, i);
            }
        }
    }

    /** A finger drags the wheel up by rows of its items, slowly (no fling). */
    private static void turn(android.view.View wheel, int rows) {
        // a row: 16 sp text at 1.6 line spacing and its gap, as ProfilePickerPresenter builds the wheels
        float row = 2 * 16 * wheel.getResources().getDisplayMetrics().scaledDensity, y = 100 + rows * row;
        // Event times 0, 1000, 2000 and 3000 ms: down at y, two moves and up at 100, so the finger
        // travels rows × row pixels upward, and the second between events keeps the speed low
        // enough that no fling follows. With scaledDensity 1, row is 32 px, so 2 rows goes down at
        // 164 and ends at 100.
        for (int[] e : new int[][]{{0, MotionEvent.ACTION_DOWN}, {1000, MotionEvent.ACTION_MOVE}, {2000, MotionEvent.ACTION_MOVE},
                {3000, MotionEvent.ACTION_UP}}) {
            // x stays at 10, and the event time doubles as the test for the first event, the only
            // one placed at y.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, e[0], e[1], 10, e[0] == 0 ? y : 100, 0));
        }
    }

    @Test
    public void regionIsPickedFromTheProvincesAndSaved() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        UserInfoActivity activity = open(UserInfoActivity.class);
        // 地区 opens the province / city / area wheels once the bundled list is read; each starts at 未知
        java.util.function.BooleanSupplier up = () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        // The click is retried until the picker dialog shows, because the wheels open only after
        // the bundled list is read.
        assertTrue(waitFor(() -> {
            if (!up.getAsBoolean()) activity.findViewById(R.id.user_address_layout).performClick();
            return up.getAsBoolean();
        }));
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        // From 未知, 2, 1 and 2 rows on the three wheels land on the province, city and area the
        // assertion names.
        turn(picker.findViewById(R.id.options1), 2);
        turn(picker.findViewById(R.id.options2), 1);
        turn(picker.findViewById(R.id.options3), 2);
        picker.findViewById(R.id.confirm).performClick();
        assertEquals("浙江省 杭州市 西湖区", ((TextView) activity.findViewById(R.id.user_region_tv)).getText().toString());
        // The server keeps only the area name as region; polled because the save is asynchronous.
        assertTrue(waitFor(() -> "西湖区".equals(LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getString("region"))));
    }

    @Test
    public void editingTheSignatureSavesItOnTheServer() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        // Flag 2 with an empty current value edits the signature from nothing.
        EditUserInfoActivity activity = open(EditUserInfoActivity.class, edit(2, ""));
        ((EditText) activity.findViewById(R.id.input_text)).setText("一蓑烟雨任平生");
        // The top-right button saves, and the page finishes only after the save.
        activity.findViewById(R.id.top_right_text_button).performClick();
        assertTrue(waitFor(activity::isFinishing));
        LCUser stored = LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId()));
        assertEquals("一蓑烟雨任平生", stored.getString("desc"));
    }

    @Test
    public void theSignatureIsSavedWithoutItsSurroundingSpaces() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        EditUserInfoActivity activity = open(EditUserInfoActivity.class, edit(2, ""));
        ((EditText) activity.findViewById(R.id.input_text)).setText("  一蓑烟雨任平生  ");
        // The spaces around the text are stripped before the signature is saved.
        activity.findViewById(R.id.top_right_text_button).performClick();
        assertTrue(waitFor(activity::isFinishing));
        assertEquals("一蓑烟雨任平生", LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getString("desc"));
    }

    @Test
    public void nicknameOutsideTheRuleIsNotSent() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        // Flag 1 edits the nickname, starting from the current username.
        EditUserInfoActivity activity = open(EditUserInfoActivity.class, edit(1, me.getUsername()));
        ((EditText) activity.findViewById(R.id.input_text)).setText("a b!");
        activity.findViewById(R.id.top_right_text_button).performClick();
        // "a b!" breaks the 2-16 character nickname rule, so a dialog explains it, the page stays
        // open and the server name is unchanged.
        shows("昵称为2-16个字符", dialogText());
        assertFalse(activity.isFinishing());
        assertEquals(me.getUsername(), LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getUsername());
    }

    @Test
    public void homePageShowsTheUser() throws Exception {
        LCUser me = AccountTesting.signUpNew();
        MyHomePageActivity activity = open(MyHomePageActivity.class);
        assertTrue(waitFor(() -> text(activity).contains(me.getUsername())));
    }

    @Test
    public void ownHomePageOffersNoChatWithOneself() throws Exception {
        AccountTesting.signUpNew();
        MyHomePageActivity activity = open(MyHomePageActivity.class);
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tabs);
        // Waiting for both tabs marks the page as loaded before the chat button's visibility is
        // read.
        assertTrue(waitFor(() -> tabs.getTabCount() == 2));
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.chat).getVisibility());
    }

    @Test
    public void homePageListsThePostsWithAuthorWorkAndCollections() throws Exception {
        AccountTesting.logOut();
        // The demo poster account, whose posts exist on the local server, is logged in instead of
        // a fresh user.
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        java.util.Map<String, Object> collection = new java.util.HashMap<>();
        collection.put("name", "春日诗帖");
        collection.put("desc", "写春天的帖子。");
        // The collection is created through the cloud function before the page opens, so the page
        // loads it.
        LocalServers.sync(() -> LCCloud.callFunctionInBackground("createPostCollection2", collection).blockingFirst());
        MyHomePageActivity home = open(MyHomePageActivity.class);
        // the posts tab: the post row names its author and work; the user's collections follow the first post
        assertTrue(text(home), waitFor(() -> text(home).contains("春日诗帖")));
        // Only the view pager's text is read, so a name in the page header cannot satisfy the
        // check.
        String posts = text(home.findViewById(R.id.viewPager));
        // "专辑 1" is the count of the user's collections, the one just created.
        assertTrue(posts, posts.contains("诗词爱好者") && posts.contains("床前明月光，疑是地上霜。") && posts.contains("专辑 1"));
    }

    @Test
    public void accountSecurityShowsTheMaskedNumber() throws Exception {
        AccountTesting.logInDemo();
        // A full-length number is shown masked in its middle digits.
        shows("138****0002", text(open(ChangePhonePwdActivity.class)));
    }

    @Test
    public void accountSecurityShowsAShortNumber() throws Exception {
        AccountTesting.signUpWithPhone("85291234", "pw-short");
        // An 8-digit number is shown in full, not masked.
        shows("85291234", text(open(ChangePhonePwdActivity.class)));
    }

    @Test
    public void changePassword() throws Exception {
        AccountTesting.logInDemo();
        shows("修改密码", text(open(ChangePasswordActivity.class)));
    }

    @Test
    public void changePhoneNumber() throws Exception {
        AccountTesting.logInDemo();
        shows("更换手机号", text(open(ChangePhoneNoActivity.class)));
    }

    /** 更换手机号: the new number is bound only with the code sent to it; a wrong code leaves the number as it was. */
    @Test
    public void theNewPhoneNumberIsBoundOnlyWithItsCode() throws Exception {
        // Both numbers are unique, so no other account on the server holds either.
        String old = AccountTesting.uniquePhone();
        LCUser me = AccountTesting.signUpWithPhone(old, "pw-phone");
        String phone = AccountTesting.uniquePhone();
        ChangePhoneNoActivity activity = open(ChangePhoneNoActivity.class);
        ((EditText) activity.findViewById(R.id.tv_phone_number)).setText(phone);
        activity.findViewById(R.id.send_button).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("验证码已发送")));
        // The code the server sent to the new number.
        String code = AccountTesting.smsCode(phone);
        ((EditText) activity.findViewById(R.id.edit_sms_code)).setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.send_button).performClick();
        assertTrue(dialogText(), waitFor(() -> dialogText().contains("短信验证码校验失败")));
        // The failed check leaves the old number on the server.
        assertEquals(old, LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getMobilePhoneNumber());
        ((EditText) activity.findViewById(R.id.edit_sms_code)).setText(code);
        activity.findViewById(R.id.send_button).performClick();
        // With the right code the page finishes, and the new number replaces the old.
        assertTrue(waitFor(activity::isFinishing));
        assertEquals(phone, LocalServers.sync(() -> LCUser.getQuery().get(me.getObjectId())).getMobilePhoneNumber());
    }

    @Test
    public void bindEmail() throws Exception {
        AccountTesting.logInDemo();
        shows("绑定邮箱", text(open(BindEmailActivity.class)));
    }

    @Test
    public void myAttentionOfANewUserIsEmpty() throws Exception {
        AccountTesting.signUpNew();
        MyAttentionActivity activity = open(MyAttentionActivity.class);
        assertTrue(waitFor(() -> text(activity).contains("你还未关注任何人哦")));
    }

    @Test
    public void followListsShowTheFollowedUserAndTheFan() throws Exception {
        LCUser followed = AccountTesting.signUpNew();
        LCUser me = AccountTesting.signUpNew();
        // The follow is made on the server before the list page opens.
        LocalServers.sync(() -> me.followInBackground(followed.getObjectId()).blockingFirst());
        // Type 2 opens the list of users the reader follows, as the assertions check.
        MyAttentionActivity mine = open(MyAttentionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyAttentionActivity.class).putExtra("type", 2));
        // the rows sit in the pull-to-refresh layout (the page's first), and the empty word is gone
        assertTrue(text(mine), waitFor(() -> text(mine.findViewById(R.id.refresh_layout)).contains(followed.getUsername())));
        // Once a row is listed the empty-list word is gone.
        assertFalse(text(mine).contains("你还未关注任何人哦"));
        // the row's button tells that the reader follows this user
        assertTrue(text(mine), text(mine.findViewById(R.id.refresh_layout)).contains("已关注"));
        // The followed user's fans list gets that user as its string form, with type 1, and must
        // show the reader.
        UserFollFansActivity fans = open(UserFollFansActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserFollFansActivity.class)
                        .putExtra("user", followed.toString()).putExtra("type", 1));
        assertTrue(text(fans), waitFor(() -> text(fans.findViewById(R.id.refresh_layout)).contains(me.getUsername())));
    }

    @Test
    public void searchUserForAMention() throws Exception {
        LCUser found = AccountTesting.signUpNew();
        AccountTesting.logInDemo();
        SearchUserActivity activity = open(SearchUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class).putExtra("type", "at"));
        // the reader types a name (right of the search icon, not under it): the found user is listed,
        // and a tap on the row hands that user back
        EditText search = activity.findViewById(R.id.search_content);
        // The text's left padding reaches at least the right edge of the search icon, so typed
        // text starts right of it.
        assertTrue(search.getCompoundPaddingLeft() >= search.getCompoundDrawables()[0].getBounds().right);
        search.setText(found.getUsername());
        ListView list = activity.findViewById(R.id.user_list);
        assertTrue(text(activity), waitFor(() -> text(list).contains(found.getUsername())));
        // A tap on the first row picks the found user.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
        String user = org.robolectric.Shadows.shadowOf(activity).getResultIntent().getStringExtra("user");
        // as the writing screens read it back: the user, whose name goes after "@"
        assertEquals(found.getUsername(), ((LCUser) com.valdafen.commonlib.api.CloudApi.parseObject(user)).getUsername());
    }

    @Test
    public void searchingANameNoOneHasListsNoOne() throws Exception {
        LCUser found = AccountTesting.signUpNew();
        AccountTesting.logInDemo();
        SearchUserActivity activity = open(SearchUserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchUserActivity.class).putExtra("type", "at"));
        EditText search = activity.findViewById(R.id.search_content);
        search.setText(found.getUsername());
        ListView list = activity.findViewById(R.id.user_list);
        assertTrue(text(activity), waitFor(() -> text(list).contains(found.getUsername())));
        // a name nobody has: the user of the earlier search is no longer listed
        search.setText("无此人" + found.getUsername());
        // An adapter count of 0 shows the earlier search's results were cleared.
        assertTrue(text(list), waitFor(() -> list.getAdapter().getCount() == 0));
    }

    @Test
    public void cropCancelClosesWithoutAResult() throws Exception {
        AccountTesting.logInDemo();
        CropActivity activity = open(CropActivity.class, new Intent(RuntimeEnvironment.getApplication(), CropActivity.class)
                .putExtra("url", "http://127.0.0.1:8900/files/none.png"));
        // Cancel finishes the page at once.
        activity.findViewById(R.id.cancel_image).performClick();
        assertTrue(activity.isFinishing());
        // A cancel hands back RESULT_CANCELED, so the caller does not treat it as a crop.
        assertEquals(android.app.Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }
}
