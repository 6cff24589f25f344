/*
 * A barcode scanner screen built on ZXing's CaptureManager. onCreate sets the theme and layout,
 * hides the torch button on devices without a flash, shows a permission dialog if the camera is
 * not yet allowed, and starts decoding. Each lifecycle and permission callback is forwarded to the
 * capture manager so the camera opens and closes with the activity. The inner CameraCaptureManager
 * opens QrLoginActivity with the decoded text after a successful scan. LocaleHelper wraps the base
 * context, resources and configuration so strings follow the app's chosen locale.
 */
package com.daltetec.com.xichuangzhu.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.ViewfinderView;
import com.valdafen.commonlib.widgets.PermissionDialog;

import java.util.Random;

import com.daltetec.com.xichuangzhu.utils.LocaleHelper;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

public class CustomScannerActivity extends AppCompatActivity implements DecoratedBarcodeView.TorchListener {
    /**
     * Created in onCreate; every lifecycle forward below dereferences it.
     */
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeView;
    private Button flashButton;
    private ViewfinderView viewfinder;
    private PermissionDialog permissionDialog;

    /**
     * Only shows the PermissionDialog when CAMERA is not granted. onRequestPermissionsResult
     * dismisses that dialog.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionDialog = new PermissionDialog(this, android.Manifest.permission.CAMERA);
            permissionDialog.show();
        }
    }

    /**
     * Checked through PackageManager features before any camera is opened.
     */
    private boolean hasFlashlight() {
        PackageManager pm = getApplicationContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes strings resolve in the locale chosen in the app.
        super.attachBaseContext(LocaleHelper.wrapContext(newBase));
    }
    public void changeMaskColor(View view) {
        Random rand = new Random();

        int r = rand.nextInt(256);
        int g = rand.nextInt(256);
        int b = rand.nextInt(256);

        int randomColor = Color.argb(100, r, g, b);
    }

    @Override
    public Resources getResources() {
        // Reapplies the locale on each call, so resources fetched after a system locale change
        // stay in the app's locale.
        Resources resources = super.getResources();
        LocaleHelper.updateResources(resources);
        return resources;
    }

    @Override
    public void onTorchOn() {
        // The torch callbacks keep the button label in sync, and switchFlashlight reads that label
        // to decide the next action.
        flashButton.setText(R.string.turn_off_flashlight);
    }

    public void applyMaskState(boolean hasResultPoints) {
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The locale is applied to the new configuration before super handles it, then pushed into
        // the resources afterwards.
        LocaleHelper.updateConfiguration(newConfig);
        super.onConfigurationChanged(newConfig);
        LocaleHelper.updateResources(super.getResources());
    }

    // 扫描二维码，值被返回
    class CameraCaptureManager extends CaptureManager {
        public CameraCaptureManager(Activity activity, DecoratedBarcodeView barcodeView) {
            super(activity, barcodeView);
        }

        @Override
        protected void displayFrameworkBugMessageAndExit(String message) {
            // Skips the dialog when the activity is already finishing or destroyed, where showing
            // a window would fail.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            AlertDialog.Builder dialogBuilder = DialogBuilders.createDialogBuilder(CustomScannerActivity.this);
            dialogBuilder.setTitle("\u63d0\u9192");
            dialogBuilder.setMessage("\u8bf7\u68c0\u67e5\u60a8\u7684\u6444\u50cf\u5934\uff0c\u4ee5\u4fdd\u8bc1\u53ef\u4ee5\u6b63\u786e\u8bc6\u522b\u4e8c\u7ef4\u7801");
            // Both the positive button and cancelling the dialog finish the activity, so the user
            // cannot stay on a broken camera screen.
            dialogBuilder.setPositiveButton(R.string.zxing_button_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            dialogBuilder.show();
        }
        @Override
        protected void returnResult(BarcodeResult result) {
            // The base class delivers the scan result first; this override then also opens the
            // login confirmation screen.
            super.returnResult(result);
            Log.i("returnResult", "returnResult:"+result);
            Intent intent = new Intent(CustomScannerActivity.this, QrLoginActivity.class);
            // BarcodeResult.toString() returns the decoded text, which QrLoginActivity parses as
            // JSON.
            intent.putExtra("qrCode", result.toString());
            startActivity(intent);
        }
        @Override
        protected void returnResultTimeout() {
            super.returnResultTimeout();
            Log.i("returnResult", "returnResultTimeout");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that views inflated afterwards use it.
        setTheme(R.style.AppTheme_NoFullscreen);
        ThemeHelper.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        barcodeView = findViewById(R.id.zxing_barcode_scanner);
        barcodeView.setTorchListener(this);
        flashButton = findViewById(R.id.switch_flashlight);
        viewfinder = findViewById(R.id.zxing_viewfinder_view);
        // if the device does not have flashlight in its camera,
        // then remove the switch flashlight button...
        if (!hasFlashlight()) {
            // Without a flash there is nothing to toggle, so the button is removed from layout.
            flashButton.setVisibility(View.GONE);
        }
        // 获取相机权限
        requestCameraPermission();

        // 开始扫码流程
        capture = new CameraCaptureManager(this, barcodeView);
        // Reads scan options from the launching intent and restores state saved by
        // onSaveInstanceState.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
        changeMaskColor(null);
        applyMaskState(true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view handles keys first, such as the volume keys that toggle the torch;
        // otherwise the default handling applies.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (null != permissionDialog) {
            permissionDialog.dismiss();
        }
        // Forwarded so the capture manager can open the camera, or react, once the user answers
        // the permission request.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public void onTorchOff() {
        flashButton.setText(R.string.turn_on_flashlight);
    }

    public void switchFlashlight(View view) {
        // The current label shows the next action: while it reads "turn on", the torch is off and
        // gets switched on.
        if (getString(R.string.turn_on_flashlight).equals(flashButton.getText())) {
            barcodeView.setTorchOn();
        } else {
            barcodeView.setTorchOff();
        }
    }
}
