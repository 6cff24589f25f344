/*
 * Shows a web page named by the launching intent in a WebView. The back key steps through the
 * page's history, and a bottom sheet offers to open the same address in an outside browser.
 * onCreate reads the address, the title and the JS flag, then calls setupWebView. setupWebView
 * sets up file picking, keeps link clicks inside the view, restyles site pages after each load,
 * passes downloads to another app and lets the user save images with a long press. The JS flag and
 * the system night mode together decide whether the page is darkened by WebView itself or by an
 * injected stylesheet.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.aigc.DownloadUrlResolver;
import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.utils.DialogBuilders;
import com.daltetec.com.xichuangzhu.utils.FileChooserClient;
import com.daltetec.com.xichuangzhu.utils.FileUtils;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LoadingDialog;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.UriPathUtils;
import com.daltetec.com.xichuangzhu.widget.PickerBottomSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BaiKeAct extends MyBaseActivity {

    private WebView webView;
    /**
     * The address loaded at start. It is not updated as the user navigates, so isXczimUrl falls
     * back to it and the browser option opens it.
     */
    private String url;
    // 加载中弹窗
    private LoadingDialog loadingDialog;
    // 是否禁用js脚本
    private boolean forbiddenJs;
    private ImageView shareButton;
    /**
     * Created in setupWebView. It holds the page's pending file-picker callbacks until
     * onActivityResult answers them.
     */
    public FileChooserClient fileChooser;
    /**
     * Title of the most recently finished page, refreshed in onPageFinished.
     */
    private String pageTitle;

    @Override
    protected boolean needCheckPrivacy() {
        // Answers false to the base class's privacy-check question for this screen.
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 网页文件选择的回调
        if (requestCode == 1) {
            if (null != fileChooser.uploadMessage) {
                // The result is null when the intent is missing or the result code is not
                // RESULT_OK, for example when the user backs out of the picker.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    // The picked content Uri is turned into a filesystem path and wrapped again as
                    // a file Uri before it goes to the page.
                    String path = UriPathUtils.getFilePathFromUri(getApplicationContext(), result);
                    Uri uri = Uri.fromFile(new File(path));
                    fileChooser.uploadMessage.onReceiveValue(uri);
                }else {
                    fileChooser.uploadMessage.onReceiveValue(null);
                }
            }


            // The newer callback takes an array, so the single pick is sent as a one-element
            // array.
            if (null != fileChooser.uploadMessageLollipop){
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
                if (result != null) {
                    String path = UriPathUtils.getFilePathFromUri(getApplicationContext(), result);
                    Uri[] uris = new Uri[]{Uri.fromFile(new File(path))};
                    fileChooser.uploadMessageLollipop.onReceiveValue(uris);
                }else {
                    fileChooser.uploadMessageLollipop.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared even if only one was set, so the next picker request
            // starts fresh.
            fileChooser.uploadMessage = null;
            fileChooser.uploadMessageLollipop = null;

        }
    }


    /**
     * Reads forbiddenJs, so onCreate must set that flag before calling this method.
     */
    private void setupWebView(final WebView mWebView) {
        WebSettings settings = mWebView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setAllowContentAccess(true);
        // Local files may load, but pages from file URLs get no access to other files or to other
        // origins.
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (forbiddenJs) {
            settings.setJavaScriptEnabled(false);
        } else {
            settings.setJavaScriptEnabled(true);
        }
        settings.setSupportZoom(true);
        // 混合内容
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // This call comes after the JavaScript setting so that configureWebView can turn
        // JavaScript back on when the night stylesheet needs it.
        configureWebView(mWebView, settings);

        fileChooser = new FileChooserClient(this);
        mWebView.setWebChromeClient(fileChooser);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation loads in this same WebView; returning true stops the system
                // from sending it to a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageTitle = view.getTitle();
                // Each new document drops the style element injected earlier, so the night style
                // is injected again after every page load.
                injectNightStyle(view, url);
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                LogUtils.e("load--"+url);
                // 外链跳转
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });


        //长按保存图片
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hit test describes whatever lies under the last touch.
                WebView.HitTestResult result = ((WebView)v).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                // Unknown targets return false so the default long-press handling still runs,
                // while edit fields return true and consume the press.
                if (type == WebView.HitTestResult.UNKNOWN_TYPE)
                    return false;
                if (type == WebView.HitTestResult.EDIT_TEXT_TYPE)
                    return true;
                LogUtils.e("type--" + type);

                // Covers plain images and images inside links; for both, getExtra gives the image
                // source.
                if (type == WebView.HitTestResult.IMAGE_TYPE
                        || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    LogUtils.e("图片--" + result.getExtra());
                    // 弹出保存图片的对话框
                    DialogBuilders.createDialogBuilder(BaiKeAct.this).setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            loadingDialog.show();
                            // The current time in milliseconds makes each saved file name new, in
                            // the form card<millis>.jpg under the image directory.
                            final String filePath = FileUtils.getImageDir() + "card" +
                                    System.currentTimeMillis() + ".jpg";
                            // 保存图片操作
                            new AsyncTask<String, Integer, String>() {
                                @Override
                                protected String doInBackground(String... params) {
                                    try {
                                        // The source is either an inline data URI or a network
                                        // URL.
                                        String extra = result.getExtra();
                                        byte[] decoder;
                                        if (extra.startsWith("data:")) {
                                            // 解码
                                            decoder = Base64.decode(extra.split(",")[1], Base64.DEFAULT);
                                        } else {
                                            // 网络图片：下载
                                            decoder = DownloadUrlResolver.download(extra);
                                            // A null result from the download counts as a failure
                                            // and skips writing the file.
                                            if (decoder == null)
                                                return "保存失败";
                                        }
                                        //保存图片
                                        FileOutputStream out = new FileOutputStream(filePath);
                                        // The finally block closes the stream even when the write
                                        // fails.
                                        try {
                                            out.write(decoder);
                                        } finally {
                                            out.close();
                                        }
                                        return "保存成功";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return "保存失败";
                                }

                                @Override
                                protected void onPostExecute(String s) {
                                    // Runs on the main thread. It closes the loading dialog, asks
                                    // the media scanner to index the file for the gallery, then
                                    // shows the result text.
                                    loadingDialog.dismiss();
                                    // 更新图库
                                    BaiKeAct.this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                            Uri.fromFile(new File(filePath))));
                                    showToastInfo(s);
                                }
                            }.execute();
                        }
                    }).show();
                }
                // Every other hit type also ends here, so the long press is consumed.
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baike_detail_act);

        // The "url" extra comes first; the intent's data string, as sent by a VIEW intent, is used
        // only when that extra is empty.
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        if (TextUtils.isEmpty(url) && getIntent().getData() != null) {
            url = getIntent().getDataString();
        }

        LogUtils.e("url--"+url);

        loadingDialog = new LoadingDialog(this);

        // Defaults to JavaScript on when the extra is absent.
        forbiddenJs = getIntent().getBooleanExtra("forbidden_js", false);

        // 兜底：无标题时，根据URL推断
        if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            if (url.contains("privacy.html")) title = "隐私政策";
            else if (url.contains("terms.html")) title = "服务协议";
        }

        // 隐私政策/服务条款页面禁用JS
        if (!TextUtils.isEmpty(url) && (url.contains("privacy.html") || url.contains("terms.html"))) {
            forbiddenJs = true;
        }

        if (!TextUtils.isEmpty(title))
            ((TextView)findViewById(R.id.title)).setText(title);
        shareButton = findViewById(R.id.share_btn);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOpenInBrowserDialog();
            }
        });

        webView = findViewById(R.id.web_view);
        setupWebView(webView);
        // With no address the view is still set up but stays blank.
        if(url==null)
            return;
        webView.loadUrl(url);
    }

    @SuppressLint({"SetJavaScriptEnabled", "deprecation"})
    private void configureWebView(WebView webView, WebSettings settings) {
        boolean nightOn = NightModeUtils.isSystemNightOn(this);

        // 按夜间模式设置背景色
        webView.setBackgroundColor(nightOn ? 0xFF1B1B1B : 0xFFFFFFFF);

        // 夜间模式下的站内页面改用注入的深色样式，其余页面由WebView自动变暗
        boolean isXczim = isXczimUrl(url);
        boolean useNightStyle = nightOn && isXczim && !forbiddenJs;

        // API 33 and later use algorithmic darkening and API 29 to 32 use force-dark; older
        // versions get neither setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            settings.setAlgorithmicDarkeningAllowed(nightOn && !useNightStyle);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            settings.setForceDark(nightOn && !useNightStyle ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }

        // 注入深色样式需要启用JS
        if (useNightStyle) {
            // The injected stylesheet is a script, so it cannot run with JavaScript off.
            settings.setJavaScriptEnabled(true);
        }
    }

    /**
     * Checks the current page rather than the starting one. The script first looks for its own
     * style element by id and stops if it finds it, so repeated calls never add a second copy.
     */
    private void injectNightStyle(WebView view, String currentUrl) {
        // 仅对站内页面注入深色CSS
        if (view == null || !NightModeUtils.isSystemNightOn(this) || !isXczimUrl(currentUrl)) {
            return;
        }
        String css = "(function(){"
                + "if(document.getElementById('xcz-night-style'))return;"
                + "var s=document.createElement('style');"
                + "s.id='xcz-night-style';"
                + "s.textContent='html,body,#main,.container,article,section,.content,.wrapper{background:#1B1B1B!important;color:#CCCCCC!important;}"
                + "h1,h2,h3,h4{color:#C86A67!important;}"
                + "p,li,div,span,b,strong,em,td,th,dd,dt,label{color:#CCCCCC!important;}"
                + "a{color:#8AB4F8!important;}"
                + "table,tr,td,th{background:transparent!important;border-color:#3C3C3C!important;}';"
                + "(document.head||document.documentElement).appendChild(s);"
                + "document.documentElement.style.colorScheme='dark';"
                + "})();";
        // The result callback is null because the script returns nothing of use.
        view.evaluateJavascript(css, null);
    }

    private boolean isXczimUrl(String targetUrl) {
        // An empty argument falls back to the starting address, and an empty address counts as
        // off-site.
        String u = TextUtils.isEmpty(targetUrl) ? url : targetUrl;
        if (TextUtils.isEmpty(u)) {
            return false;
        }
        // All checks are case-insensitive substring matches. An address counts as on-site only if
        // it contains the site domain and is not on its static subdomain or an address containing
        // "lchttpapi" or "leanapp".
        String lower = u.toLowerCase();
        if (!lower.contains("poetry-site.example")) {
            return false;
        }
        if (lower.contains("static.poetry-site.example")) {
            return false;
        }
        if (lower.contains("lchttpapi") || lower.contains("leanapp")) {
            return false;
        }
        return true;
    }

    private void showOpenInBrowserDialog() {
        List<String> items = new ArrayList<>();
        items.add("在浏览器打开");
        PickerBottomSheet.Builder builder = new PickerBottomSheet.Builder(this);
        builder.showItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the starting address, not the page currently shown.
                IntentRouter.openExternalUrl(BaiKeAct.this, url);
                builder.dismiss();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the web history while there is any; after that it falls through to
        // the default behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
