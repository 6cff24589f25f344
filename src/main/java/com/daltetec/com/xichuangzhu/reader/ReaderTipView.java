/*
 * A purchase overlay builds its message and buy button in code and owns one BookPurchaseManager
 * for its activity. The host passes the book with setBook, routes its activity results through
 * handleActivityResult and calls destroy when done. A tap on the button starts buyBook only once a
 * book is set and requireLogin returns true.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.books.BookPurchaseManager;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.utils.AppUtils;

/**
 * Covers the page when the trial chapters of a book not bought are read: says so and offers the
 * purchase. A completed purchase is reported to the refresh listener.
 */
public class ReaderTipView extends LinearLayout {
    private final Activity activity;
    private final BookPurchaseManager purchaseManager;
    private final TextView messageView;
    private final Button buyButton;
    private Book book;

    public ReaderTipView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.purchaseManager = new BookPurchaseManager(activity);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xF2FFFFFF);
        // Being clickable, the overlay consumes touches so they do not reach the page beneath it.
        setClickable(true);
        // 32 dp in pixels for the current density, e.g. 64 px at density 2.0; the button's top
        // margin is half of it.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);

        messageView = new TextView(activity);
        messageView.setTextColor(Color.DKGRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        messageView.setGravity(Gravity.CENTER);
        messageView.setText("试读已结束，购买后可阅读全书");
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        buyButton = new Button(activity);
        buyButton.setText("购买全书");
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad / 2;
        addView(buyButton, lp);
        buyButton.setOnClickListener(v -> {
            if (book != null && AppUtils.requireLogin(activity)) {
                purchaseManager.buyBook(book);
            }
        });
    }

    public void setRefreshListener(BookPurchaseManager.PurchaseListener listener) {
        purchaseManager.setListener(listener);
    }

    /**
     * A null book clears the stored book, so taps do nothing, but leaves the last price on the
     * button.
     */
    public void setBook(Book book) {
        this.book = book;
        if (book != null) {
            buyButton.setText("购买全书 • " + AppUtils.formatPrice(book.getPrice()));
        }
    }

    /** The reader is shown again (a payment screen may have returned). */
    public void resume() {
    }

    /**
     * The host's onActivityResult must forward here so the purchase manager sees what the payment
     * screen returned.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        purchaseManager.onActivityResult(requestCode, resultCode, data);
    }

    public void destroy() {
        purchaseManager.dismissPayment();
    }
}
