/*
 * Tests the scanner and the confirmation screen separately, against a local server kept up for the
 * whole class. The scanner test skips the camera: through reflection it reaches the callback the
 * barcode view holds once decoding began, feeds it a decoded result, and drains the main looper so
 * the resulting navigation runs. The confirmation tests log in a demo account on the server, build
 * QrLoginActivity with a qrCode extra, and tap the permit button. They then poll until the
 * activity finishes or the expected toast appears, and the granted state is read back from the
 * server. The toast interval is set to 0 before each test, and the checks read only the latest
 * toast.
 */
package com.daltetec.com.xichuangzhu.qrcode;

import static com.daltetec.com.xichuangzhu.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.LocalServers;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.rules.TestRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.leancloud.LCObject;
import cn.leancloud.LCQuery;
import cn.leancloud.LCUser;

/**
 * Watch log-in by QR code: "我的" opens the scanner; a decoded code opens QrLoginActivity with the
 * code's JSON, which names the watch and, on "授权", grants the code through the cloud function.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.daltetec.com.xichuangzhu.XczApplicationHw.class)
public class QrLoginTest {
    /**
     * The code payload as a decoded scan would carry it. The confirmation tests reuse it, and one
     * swaps its code value for one the server has no record of.
     */
    private static final String WATCH_CODE =
            "{\"action\":\"login\",\"code\":\"a1b2\",\"client\":\"huaweiWatch\",\"deviceId\":\"w-1\"}";

    /**
     * The local server on port 8900 starts once for the class rather than per test.
     */
    @ClassRule
    public static final TestRule SERVERS = LocalServers.rule(8900);

    @Before
    public void everyToastShows() {
        ToastUtils.setToastInterval(0);
    }

    @Test
    public void scannedCodeOpensTheLoginConfirmation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the scanner is built, because the test expects the scanner to be decoding
        // as soon as it is set up.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // No beep: closing the sound's file descriptor needs java.io opened to Robolectric on JDK 17.
        CustomScannerActivity scanner = Robolectric.buildActivity(CustomScannerActivity.class,
                new Intent(app, CustomScannerActivity.class)
                        .putExtra(com.google.zxing.client.android.Intents.Scan.BEEP_ENABLED, false)).setup().get();
        DecoratedBarcodeView decorated = scanner.findViewById(R.id.zxing_barcode_scanner);
        // The decoder thread hands a decoded frame to the callback that decode() registered.
        Field f = BarcodeView.class.getDeclaredField("callback");
        f.setAccessible(true);
        BarcodeCallback callback = (BarcodeCallback) f.get(decorated.getBarcodeView());
        assertNotNull("scanner is decoding", callback);
        // Raw bytes, result points and source image are left null. The test relies on the scan
        // handling reading only the text and the format.
        callback.barcodeResult(new BarcodeResult(new Result(WATCH_CODE, null, null, BarcodeFormat.QR_CODE), null));
        // Idling the main looper runs whatever the callback posted, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(scanner).getNextStartedActivity();
        assertEquals(QrLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WATCH_CODE, next.getStringExtra("qrCode"));
    }

    @Test
    public void confirmingGrantsTheWatchsPendingCodeAndCloses() throws Exception {
        // LocalServers.sync runs the blocking login against the local server. A current user is
        // needed because the last assertion expects the grant to be stored against that user.
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Application app = RuntimeEnvironment.getApplication();
        QrLoginActivity login = Robolectric.buildActivity(QrLoginActivity.class,
                new Intent(app, QrLoginActivity.class).putExtra("qrCode", WATCH_CODE)).setup().get();
        assertEquals("华为手表登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        login.findViewById(R.id.btn_permit).performClick();
        // Polled rather than checked at once, because the grant goes through the server and the
        // activity finishes only after the answer arrives.
        assertTrue("granted", waitFor(login::isFinishing));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Read back from the server by its code value, so the test checks the stored record and
        // not only how the screen reacted.
        LCObject code = LocalServers.sync(() -> new LCQuery<LCObject>("ActionCode").whereEqualTo("code", "a1b2").getFirst());
        assertEquals("granted", code.getString("state"));
        assertEquals(LCUser.getCurrentUser().getObjectId(), code.getLCObject("user").getObjectId());
    }

    @Test
    public void aCodeTheServerDidNotIssueFails() throws Exception {
        LocalServers.sync(() -> LCUser.logIn("诗词爱好者", "xcz-demo-1").blockingFirst());
        Application app = RuntimeEnvironment.getApplication();
        QrLoginActivity login = Robolectric.buildActivity(QrLoginActivity.class, new Intent(app, QrLoginActivity.class)
                .putExtra("qrCode", WATCH_CODE.replace("a1b2", "zz99"))).setup().get();
        login.findViewById(R.id.btn_permit).performClick();
        // The toast is polled because it appears only after the server answers. The activity must
        // stay open after the refusal.
        assertTrue("refused", waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!login.isFinishing());
    }

    @Test
    public void aCodeThatIsNotJsonClosesWithAFailure() {
        Application app = RuntimeEnvironment.getApplication();
        QrLoginActivity login = Robolectric.buildActivity(QrLoginActivity.class,
                new Intent(app, QrLoginActivity.class).putExtra("qrCode", "https://example.org/x")).setup().get();
        assertTrue(login.isFinishing());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
