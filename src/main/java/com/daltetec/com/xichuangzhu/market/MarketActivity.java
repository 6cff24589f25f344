/*
 * Hosts an in-app WebView store page with title, back, close and share controls. onCreate reads
 * the launch extras and loads the external URL when one is given, otherwise the plain url, but
 * only if it has an http or https scheme. MarketWebViewClient sends certain links out of the
 * WebView and hands payment-app schemes to other apps. It also counts page starts on a payment
 * host, and after the second one it loads a user-center page and clears the back history once that
 * page is recorded. firstLoad, payRedirectCount and clearHistoryPending are state shared between
 * the client callbacks and the key handling.
 */
package com.daltetec.com.xichuangzhu.market;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.utils.IntentRouter;
import com.daltetec.com.xichuangzhu.utils.LogUtils;

public class MarketActivity extends XCZBaseFragmentActivity implements View.OnClickListener {
    private ImageView  shareButton;
    private View backButton;
    private WebView webView;
    private String externalUrl;
    private String url;
    private boolean showBuy;
    private TextView titleView;
    /**
     * Stays true until the first page finishes loading; while it is true, the back key is
     * swallowed.
     */
    private boolean firstLoad = true;
    private ImageView closeButton;
    /**
     * Counts page starts on the payment host and is reset to 0 when it reaches 2.
     */
    private int payRedirectCount = 0;
    /**
     * Set when the post-payment page is loaded, and consumed by the next doUpdateVisitedHistory
     * call.
     */
    private boolean clearHistoryPending = false;
    private String shareTitle;
    private String shareContent;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        titleView = findViewById(R.id.title_text);
        shareButton = findViewById(R.id.share_button);
        backButton = findViewById(R.id.back_button);
        closeButton = findViewById(R.id.close_button);

        shareButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        externalUrl = getIntent().getStringExtra("externalUrl");
        url = getIntent().getStringExtra("url");
        showBuy = getIntent().getBooleanExtra("showBuy", true);
        shareTitle = getIntent().getStringExtra("title");
        shareContent = getIntent().getStringExtra("content");

        // An externalUrl, when present, wins over url. For example, with externalUrl empty and url
        // set, url is loaded and each finished page's title fills the title bar.
        if (TextUtils.isEmpty(externalUrl)) {
            loadPage(url);
        } else {
            loadPage(externalUrl);
        }

    }

    private void loadPage(String url) {
        // The WebView is configured even when the URL is rejected below, in which case nothing is
        // loaded.
        webView = findViewById(R.id.market_webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setBuiltInZoomControls(false); // 设置是否支持缩放
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        if (isWebUrl(url)) {
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new MarketWebViewClient());
    }

    private static boolean isWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.share_button) {
            // Shares the page currently shown, not the URL the screen was launched with.
            targetUrl = webView.getUrl();
            userImg = "http://bigfile.poetryapp.example/App@300.png";
            content = "诗词助手";
            shType = 1;
            // With a title extra, both the title and the content come from the extras. Otherwise
            // the store page gets a fixed name and an external page uses the text in the title
            // bar.
            if (TextUtils.isEmpty(shareTitle)) {
                if (TextUtils.isEmpty(externalUrl)) {
                    title = "诗词助手市集";
                } else {
                    title = titleView.getText().toString();
                }
            } else {
                title = shareTitle;
                content = shareContent;
            }
            showSharePopupWindow();
        } else if (vId == R.id.back_button) {
            // The toolbar back button steps through web history first and closes the screen only
            // when there is no history left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                this.finish();
            }
        } else if (vId == R.id.close_button) {
            this.finish();
        } else if (vId == R.id.buy_button) {
            IntentRouter.openMarketOrWeb(this, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Until the first page finishes, the back key is consumed and does nothing, so it
            // cannot leave the screen during that load.
            if (firstLoad) {
                return true;
            } else if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        // Other keys, and back with no history after the first load, fall through to the default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (LCUser.getCurrentUser() != null) {
                onLoggedIn();
            }
        }
    }

    private void onLoggedIn() {

    }

    private class MarketWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Runs after the user-center URL has entered history, so the payment pages drop out of
            // the back list.
            if (clearHistoryPending) {
                // 支付跳转后清除一次历史记录
                clearHistoryPending = false;
                webView.clearHistory();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Page titles fill the title bar only for the store url; an external page keeps
            // whatever title the bar already shows.
            if (TextUtils.isEmpty(externalUrl)) {
                titleView.setText(view.getTitle());
            }

            // Close is shown only when there is web history, because back would then step through
            // pages instead of leaving.
            if (webView.canGoBack()) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
            firstLoad = false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.e("tt===ss=" + url);
            String spdbUrl = "http://web.poetryapp.example/spdb-card";
            // Links under the card page open in a separate web-page screen rather than this
            // WebView; returning true stops this WebView from loading them.
            if (url.startsWith(spdbUrl)) {
                IntentRouter.openWebPage(MarketActivity.this, url, null);
                return true;
            } else if (url.startsWith("weixin://wap/pay?")) {
                // 如果是App原生微信支付链接，跳转到原生微信
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                }
                // Returns true even when no app handles the link, so the WebView never tries to
                // load the scheme itself.
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                // 如果是App原生支付宝支付链接，跳转到原生支付宝
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                } catch (Exception e) {
                }
                return true;
            } else if (!url.startsWith("http") && !url.startsWith("https")) {
                // 如果是其他URL Scheme，则忽略它，并且不让Webview去处理
                return true;
            }
            // Plain http and https links fall through to the default handling, which loads them in
            // this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.e("tt====" + url);
            if (url.startsWith("https://wx.tenpay.com")) {
                // For example, the first start on the payment host sets the count to 1, and the
                // second sets it to 2, which triggers the block below and resets it to 0.
                payRedirectCount += 1;
            }
            if (payRedirectCount == 2) {
                // 第2次跳转到 https://wx.tenpay.com 时，打开用户中心并清除历史记录
                webView.loadUrl("https://h5.youzan.com/v2/usercenter/YOUR_STORE_ALIAS");
                payRedirectCount = 0;
                // Clearing waits for doUpdateVisitedHistory so that it runs after the new load has
                // been recorded in history.
                clearHistoryPending = true;
            }
            super.onPageStarted(view, url, favicon);
        }
    }
}
