/*
 * Shows a borderless, undimmed, full-screen dialog whose WebView loads a bundled captcha page with
 * JavaScript turned on. It exposes a CaptchaJsBridge to the page under the name jsBridge, so the
 * page can report its result. The bridge is built during each show call with the callback and
 * action held at that moment, so setCallback must come before show for the callback to reach the
 * bridge. Each show first dismisses any earlier dialog, and dismissDialog clears the reference so
 * the next show starts fresh.
 */
package com.daltetec.com.xichuangzhu.login.imagecode;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.leancloud.LCException;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;
import com.valdafen.commonlib.utils.AppUtils;

public class CaptchaDialog {

    private Activity activity;
    private Dialog dialog;
    private WebSettings settings;
    private String action;
    private CaptchaCallback callback;

    public CaptchaDialog(Activity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    public void dismissDialog() {
        DialogUtils2.dismissDialog(dialog);
        dialog = null;
    }

    public void show(String mobilePhone) {
        // Dismisses and drops any dialog left from an earlier call, so this object holds at most
        // one dialog at a time.
        dismissDialog();
        // When the activity is not alive, no dialog is built and the dialog field stays null.
        if (!AppUtils.isActivityAlive(activity)) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_captcha);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, WebView.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.getAttributes().dimAmount = 0;
        }

        WebView contentView = dialog.findViewById(R.id.webView);
        contentView.setBackgroundColor(0x00000000);
        settings = contentView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setJavaScriptEnabled(true);

        contentView.addJavascriptInterface(new CaptchaJsBridge(dialog, mobilePhone, action, callback), "jsBridge");

        contentView.loadUrl("file:///android_asset/captcha.html");

        // If showing throws, the reference is cleared so that dismissDialog and later show calls
        // see no dialog.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog = null;
        }

    }

    public void setCallback(CaptchaCallback callback) {
        this.callback = callback;
    }

    public interface CaptchaCallback {
        void onSuccess();

        void onError(LCException e);
    }

}
