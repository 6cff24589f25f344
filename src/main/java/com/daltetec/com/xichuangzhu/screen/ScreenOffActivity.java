/*
 * Shows a random quote with its author and work over the swipe-to-dismiss screen of
 * ScreenBaseActivity. The quote is fetched from a cloud function on create and again on every
 * pause. On pause, the background image reloads at most once per five seconds. Tapping the author
 * line opens the app's main screen.
 */
package com.daltetec.com.xichuangzhu.screen;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.ActivityRouter;
import com.valdafen.commonlib.api.CloudApi;

import java.util.Map;

public class ScreenOffActivity extends ScreenBaseActivity implements View.OnTouchListener {


    private TextView authorView, quoteView;
    private boolean firstResume = true;
    /**
     * Wall-clock milliseconds of the last background reload from onPause; the starting value of 0
     * lets the first pause always reload.
     */
    private long lastShowTime = 0;  // 上一次行显时间

    /**
     * Expects a Map with a "quote" string and a nested "work" map holding "title" and "author",
     * shown as "author · 《title》". A missing key or wrong type throws inside the try and is
     * ignored, which keeps the earlier text. A non-Map result does nothing.
     */
    private void loadQuote() {
        CloudApi.callFunction("getRandomQuoteForVivoCard", null, new FunctionCallback<Object>() {
            @Override
            public void done(Object result, LCException e) {
                if (result instanceof Map) {
                    try {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map = (Map<String, Object>) result;
                        String quote = (String) map.get("quote");
                        @SuppressWarnings("unchecked")
                        Map<String, Object> work = (Map<String, Object>) map.get("work");
                        String title = (String) work.get("title");
                        String author = (String) work.get("author");
                        LogUtils.e("ss===" + quote + title + author);
                        String authorText = author + " · 《" + title + "》";
                        authorView.setText(authorText);
                        quoteView.setText(quote);
                    } catch (Exception e2) {
                        // ignore
                    }
                }
            }
        });
    }

    private void bindViews() {
        authorView = findViewById(R.id.m_s_author);
        quoteView = findViewById(R.id.m_s_quote);
        authorView.setOnClickListener(view -> {
            startActivity(ActivityRouter.newMainIntent(ScreenOffActivity.this));
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_off);
        initBaseViews();
        bindViews();
        loadQuote();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.e("res off pause------------" + firstResume);
        loadQuote();
        long current = System.currentTimeMillis();
        // E.g. two pauses 3000 ms apart fetch the quote twice but the background only once.
        if (current - lastShowTime < 5000) { // 5秒内不重复加载背景图
            return;
        }
        loadBackgroundImage();
        lastShowTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.e("res off------------" + firstResume);
        if (firstResume) {
            firstResume = false;
        }
    }
}
