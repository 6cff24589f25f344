/*
 * Connects the reader's NoticeHost hooks to app features, going by what each method does rather
 * than its name. attach opens the login screen, and showNotice opens the AIGC screen for a book.
 * showSections streams a summary generated from chapter titles back to the caller. dismissNotice
 * loads a book through the "getBookById" cloud function and lays a purchase tip over the current
 * activity. Buying from that tip closes the activity and starts a download of the book.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.reader.prefs.NoticeFormatter;
import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.aigc.AiSummaryGenerator;
import com.daltetec.com.xichuangzhu.aigc.AigcNavigator;
import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.login.LoginActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.valdafen.commonlib.api.CloudApi;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读器所需的主应用功能（登录、AIGC、书籍购买提示）的实现。
 */
public class ReaderNavigator implements NoticeFormatter.NoticeHost {

    /**
     * One generator per navigator, reused for every showSections call.
     */
    private final AiSummaryGenerator aigcService = new AiSummaryGenerator();

    @Override
    public void attach(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void showNotice(Context context, String bookId) {
        AigcNavigator.start(context, bookId);
    }

    @Override
    public void showSections(Context context, String biName, String biAuth, List<String> titles,
                                   NoticeFormatter.NoticeCallback callback) {
        // Each streamed piece is forwarded along with its isFinal flag. The caller's callback may
        // be null, and then updates and errors are dropped.
        aigcService.generateFromTitles(context, biName, biAuth, titles, new AiSummaryGenerator.StreamCallback() {
            @Override
            public void onUpdate(String message, boolean isFinal) {
                if (callback != null) {
                    callback.onResult(message, isFinal);
                }
            }

            @Override
            public void onError(String message) {
                if (callback != null) {
                    callback.onError(message);
                }
            }
        });
    }

    /** 按 id 拉取书籍并展示购买提示。 */
    @Override
    public void dismissNotice(Context context, String bookId) {
        // Returns early unless the context is an Activity, since the tip is added to an activity's
        // content view and may later finish that activity.
        if (!(context instanceof Activity) || TextUtils.isEmpty(bookId)) {
            return;
        }
        Activity activity = (Activity) context;
        Map params = new HashMap<>();
        params.put("id", bookId);
        CloudApi.callFunction("getBookById", params, new FunctionCallback<Book>() {
            @Override
            public void done(Book book, LCException e) {
                // A tip is shown only if the book is non-null and the activity is still alive; e
                // itself is not inspected.
                if (!activity.isFinishing() && !activity.isDestroyed() && book != null) {
                    showTip(ReaderNavigator.this, activity, book);
                }
            }
        });
    }

    // ==================== 购买提示 ====================

    static void showTip(ReaderNavigator navigator, Activity activity, Book book) {
        navigator.addTipView(activity, book);
    }

    private void addTipView(final Activity activity, final Book book) {
        // The tip view is added on top of the activity's content frame.
        ViewGroup root = activity.findViewById(android.R.id.content);
        if (root == null) {
            return;
        }
        final ReaderTipView tipView = new ReaderTipView(activity);
        tipView.setRefreshListener(new BookPurchaseManager.PurchaseListener() {
            @Override
            public void onPurchased() {
                // The tip removes itself before the activity finishes and the download starts.
                if (tipView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) tipView.getParent()).removeView(tipView);
                }
                // With a book URL the book is downloaded directly. Otherwise an EPUB is fetched
                // into the EPUB directory as "<objectId>.epub".
                if (!TextUtils.isEmpty(book.getBookUrl())) {
                    activity.finish();
                    ReaderUtils.getInstance().downloadBook(activity, book, true);
                } else {
                    activity.finish();
                    File file = new File(ReaderUtils.getEpubDir(), book.getObjectId() + ".epub");
                    ReaderUtils.getInstance().downloadEpub(activity, book, file, true);
                }
            }
        });
        tipView.setBook(book);
        // Starts fully transparent and fades in over 800 ms, filling the whole content frame.
        tipView.setAlpha(0f);
        root.addView(tipView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tipView.animate().alpha(1f).setDuration(800).start();
    }
}
