/*
 * A clickable text span that opens BookIntroActivity with its book id as the "bookId" extra and
 * draws without an underline.
 */
package com.daltetec.com.xichuangzhu.poetry.body;

import android.content.Intent;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.daltetec.com.xichuangzhu.books.BookIntroActivity;

final class BookLinkSpan extends ClickableSpan {
    private final String bookId;

    BookLinkSpan(String bookId) {
        this.bookId = bookId;
    }

    @Override
    public void onClick(@NonNull View widget) {
        // A null or empty id turns the click into a no-op.
        if (TextUtils.isEmpty(bookId)) {
            return;
        }
        widget.getContext().startActivity(new Intent(widget.getContext(), BookIntroActivity.class)
                .putExtra("bookId", bookId));
    }

    /**
     * super is not called, so unlike ReferenceSpan the text keeps the surrounding paint color
     * instead of taking the link color.
     */
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
