/*
 * Shows a horizontal row of books related to a work, fetched from the cloud function
 * getBooksByWork, with a link to the full books list. loadBooksByWork hides and clears the row,
 * then asks for the first page of 12. On reply it drops null and hidden books, and a non-empty
 * result goes to showBooks, which inflates one card per book and reveals the view. A request
 * counter makes only the latest call's reply count.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.DensityUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 相关书籍
 */

public class PoetryBookView extends LinearLayout {
    private LinearLayout bookContainer;
    /**
     * Incremented on each load; a reply carrying an older value is ignored.
     */
    private int currentRequest;

    public PoetryBookView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.leaning_view_poetry_book, this);
        bookContainer = findViewById(R.id.poetry_book_lay);
        findViewById(R.id.poetry_book_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().startActivity(new Intent(getContext(), BooksMoreActivity.class));
            }
        });
    }

    /**
     * Never returns null: a null input gives an empty list, and null or hidden books are left out.
     */
    private static List<Book> filterVisibleBooks(List<Book> books) {
        List<Book> visible = new ArrayList<>();
        if (books == null) {
            return visible;
        }
        for (Book book : books) {
            if (book == null || book.isHidden()) {
                continue;
            }
            visible.add(book);
        }
        return visible;
    }

    public void loadBooksByWork(String workId) {
        final int perPage = 12;
        int page = 1;
        Map<String, Object> params = new HashMap<>();
        params.put("page", page);
        params.put("perPage", perPage);
        params.put("workId", workId);
        // Captured by the callback; if another load starts before this reply arrives,
        // currentRequest has moved on and the reply is discarded.
        final int request = ++currentRequest;
        setVisibility(GONE);
        if (bookContainer != null) {
            bookContainer.removeAllViews();
        }
        CloudApi.callFunction("getBooksByWork", params, new FunctionCallback<List<Book>>() {
            @Override
            public void done(List<Book> books, LCException e) {
                if (request != currentRequest) {
                    return;
                }
                // A null books list filters to empty and leaves the view hidden.
                List<Book> visible = filterVisibleBooks(books);
                if (visible.isEmpty()) {
                    setVisibility(GONE);
                } else {
                    showBooks(visible);
                }
            }

        });
    }

    private void showBooks(List<Book> books) {
        if (getContext() == null || bookContainer == null) {
            return;
        }
        // Each card is 80 dp wide, with a 120 dp tall cover and a 15 dp gap to its right; the
        // cover image is requested at 100 dp width with 8 dp rounded corners.
        int coverWidth = ScreenUtils.dpToPx(getContext(), 80);
        int coverHeight = ScreenUtils.dpToPx(getContext(), 120);
        int itemSpacing = ScreenUtils.dpToPx(getContext(), 15);

        bookContainer.removeAllViews();
        for (final Book book : books) {
            // Hidden books are filtered again, so a list passed in unfiltered still skips them.
            if (book == null || book.isHidden()) {
                continue;
            }
            View view = inflate(getContext(), R.layout.work_book_item, null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The whole book is passed as its toString form under the book extra.
                    getContext().startActivity(new Intent(getContext(), BookIntroActivity.class)
                            .putExtra("book", book.toString()));
                }
            });
            view.setTag(book);
            view.setPadding(0, 0, 0, 0);
            LayoutParams itemParams = new LayoutParams(coverWidth, LayoutParams.WRAP_CONTENT);
            itemParams.rightMargin = itemSpacing;
            view.setLayoutParams(itemParams);

            // The item layout's root is treated as a ViewGroup whose first child holds the cover;
            // that child is forced to the cover height.
            View cardView = ((ViewGroup) view).getChildAt(0);
            LayoutParams cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, coverHeight);
            cardView.setLayoutParams(cardParams);

            ImageView coverImageView = view.findViewById(R.id.work_book_item_logo);
            // The image fills its frame and is center-cropped, so covers of any ratio fill the
            // same box.
            coverImageView.setAdjustViewBounds(false);
            coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            TextView bookTitleTextView = view.findViewById(R.id.work_book_item_title);
            LinearLayout textLayout = view.findViewById(R.id.work_book_item_pub);

            bookTitleTextView.setText(book.getTitle());
            bookTitleTextView.setVisibility(VISIBLE);
            textLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            bookContainer.addView(view);
            ImageLoadUtils.loadRoundedImage(
                    CommonUtils2.resizeImageUrl(book.getCover(), ScreenUtils.dpToPx(getContext(), 100)),
                    coverImageView,
                    DensityUtils.dpToPx(getContext(), 8));
        }
        // The view is shown only if at least one card was added.
        setVisibility(bookContainer.getChildCount() == 0 ? View.GONE : View.VISIBLE);
    }

}
