/*
 * Builds a two-item AlertDialog, titled with the book's title, each time show runs. The tapped
 * item's index picks which PayListener method is called. The listener is read at tap time, so it
 * may be set after show.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.BookCollection;
import com.daltetec.com.xichuangzhu.utils.AppUtils;

/**
 * The ways to buy a book: one year of the book, or the whole series; the choice goes to the
 * PayListener.
 */
public class BookPayDialog {

    public interface PayListener {
        void onBuyYear();

        void onBuyCollection(BookCollection collection);

        void onBuyAllSeries();
    }

    private final Context context;
    private final Book book;
    private PayListener payListener;

    public BookPayDialog(Context context, Book book) {
        this.context = context;
        this.book = book;
    }

    public void setPayListener(PayListener payListener) {
        this.payListener = payListener;
    }

    public void show() {
        // Item order matters: index 0 is the year option with its formatted price, and 1 is the
        // series option.
        String[] options = {
                "购买一年 • " + AppUtils.formatPrice(book.getPrice()),
                "购买全部系列"
        };
        new AlertDialog.Builder(context)
                .setTitle(book.getTitle())
                .setItems(options, (dialog, which) -> {
                    // Without a listener, a tap just closes the dialog.
                    if (payListener == null) {
                        return;
                    }
                    if (which == 0) {
                        payListener.onBuyYear();
                    } else {
                        payListener.onBuyAllSeries();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
