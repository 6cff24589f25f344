package com.daltetec.com.xichuangzhu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.valdafen.commonlib.api.LeanCloudSetup;

import java.time.Duration;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.leancloud.LCUser;

/**
 * What the account part's tests share: a real log-in or sign-up through the LeanCloud stand-in
 * server (shared by everybody, so a test that changes its user signs up a new one with a unique
 * name), opening a screen the way the app does, and reading what it shows.
 */
public final class AccountTesting {
    /** Seed user (stubs/server/seed/_User.json) that the read-only tests log in as. */
    public static final String DEMO_NAME = "月下独酌";
    public static final String DEMO_PHONE = "13800000002";
    public static final String DEMO_PASSWORD = "xcz-demo-2";

    private AccountTesting() {
    }

    public static void logOut() {
        LeanCloudSetup.init(RuntimeEnvironment.getApplication());
        LCUser.logOut();
    }

    public static LCUser logInDemo() {
        logOut();
        return LocalServers.sync(() -> LCUser.logIn(DEMO_NAME, DEMO_PASSWORD).blockingFirst());
    }

    /** Signs up (and so logs in) a user of its own, for tests that change the user. */
    public static LCUser signUpNew() {
        logOut();
        String name = "acc-" + UUID.randomUUID().toString().substring(0, 12);
        String password = "pw-" + UUID.randomUUID();
        LCUser user = new LCUser();
        user.setUsername(name);
        user.setPassword(password);
        LocalServers.sync(() -> user.signUp());
        return LocalServers.sync(() -> LCUser.logIn(name, password).blockingFirst());
    }

    /** Signs up (and so logs in) a user of its own with a mobile number and this password, for jobs that need a bound phone. */
    public static LCUser signUpWithPhone(String phone, String password) {
        logOut();
        LCUser user = new LCUser();
        user.setUsername("acc-" + UUID.randomUUID().toString().substring(0, 12));
        user.setPassword(password);
        user.setMobilePhoneNumber(phone);
        LocalServers.sync(() -> user.signUp());
        return LocalServers.sync(() -> LCUser.loginByMobilePhoneNumber(phone, password).blockingFirst());
    }

    /** The SMS code the stand-in server logged for the number (null when none is pending). */
    public static String smsCode(String phone) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(LeanCloudSetup.DEFAULT_SERVER_URL + "/__debug/sms?mobilePhoneNumber=" + phone).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            org.json.JSONObject answer = new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            return answer.isNull("code") ? null : answer.getString("code");
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
    }

    /** A raw POST to the LeanCloud stand-in (to ask what the running server answers). */
    public static String post(String path, String json) throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(LeanCloudSetup.DEFAULT_SERVER_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        try (java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /**
     * Whether every post on the running server carries "selected", which the feeds unbox (the seed
     * posts have it and the server sets it on new posts; a server started before that lacks it).
     */
    public static boolean postsCarrySelected() throws java.io.IOException {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(LeanCloudSetup.DEFAULT_SERVER_URL + "/1.1/classes/Post?limit=1000").openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            org.json.JSONArray posts = new org.json.JSONObject(
                    new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getJSONArray("results");
            for (int i = 0; i < posts.length(); i++) {
                if (!posts.getJSONObject(i).has("selected")) {
                    return false;
                }
            }
            return true;
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
    }

    public static String uniquePhone() {
        return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
    }

    public static void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(60);
        }
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T open(Class<T> cls) throws InterruptedException {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    /** Text of the latest dialog when it is showing (laid out first), else "". */
    public static String dialogText() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : Screens.text(dialog.getWindow().getDecorView());
    }

    /** Answers the latest alert dialog (platform or appcompat) with its positive button. */
    public static void confirmAlert() throws InterruptedException {
        Dialog alert = ShadowDialog.getLatestDialog();
        if (alert == null || !alert.isShowing()) {
            throw new AssertionError("no alert showing");
        }
        if (alert instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) alert).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) alert).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        settle();
    }
}
