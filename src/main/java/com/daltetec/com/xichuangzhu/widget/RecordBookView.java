/*
 * Shows the signed-in user's books as a cover grid split over two columns. bindViews() first
 * decides whether the screen is wider than tall. getData() then calls the getBooksByUser cloud
 * function for 8 or 16 books and strips UserBook entries without a book, and showBooks() lays the
 * rest out. Logged-out users and empty results get both columns hidden, the latter also with a
 * message. Tapping a cover opens the book intro, and the header opens the book list after a login
 * check.
 */
package com.daltetec.com.xichuangzhu.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.books.BookIntroActivity;
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.valdafen.commonlib.api.CloudApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordBookView extends RecordBaseView {
    private LinearLayout leftColumn;
    private LinearLayout rightColumn;
    /**
     * True when the screen is wider than tall; it doubles both the page size and the number of
     * covers per column.
     */
    private boolean wideScreen;

    public RecordBookView(Context context) {
        super(context);
    }

    private void getData() {
        if (!CommonUtils2.isLoggedIn()) {
            leftColumn.setVisibility(View.GONE);
            rightColumn.setVisibility(View.GONE);
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", 1);
        // Two columns of 4, or of 8 when wide, so one page can fill both.
        params.put("perPage", wideScreen ? 16 : 8);
        CloudApi.callFunction("getBooksByUser", params, new FunctionCallback<List<LCObject>>() {
            @Override
            public void done(List<LCObject> objectList, LCException e) {
                if (e == null &&
                        objectList != null && objectList.size() > 0) {
                    Iterator<LCObject> iterator = objectList.iterator();
                    while (iterator.hasNext()) {
                        LCObject object = iterator.next();
                        if (object instanceof UserBook
                                && ((UserBook) object).getBook() == null) {
                            // Removed through the iterator so the list can shrink while it is
                            // being walked.
                            iterator.remove();
                            LogUtils.e("remove us book:" + object);
                        }
                    }
                    showBooks(objectList);
                }
                // Runs after the filter above, so a list emptied by it also ends here, and a null
                // list hides both columns.
                if (objectList == null || objectList.size() == 0) {
                    showMessage("还没有书籍");
                    leftColumn.setVisibility(View.GONE);
                    rightColumn.setVisibility(View.GONE);
                }
            }
        });
    }


    private void showBooks(List<LCObject> objects) {
        // Cleared first so a repeat call does not stack duplicate covers.
        leftColumn.removeAllViews();
        rightColumn.removeAllViews();
        leftColumn.setVisibility(View.VISIBLE);
        rightColumn.setVisibility(View.VISIBLE);
        for (int i = 0, SIZE = objects.size(); i < SIZE; i++) {
            Book book;
            if(objects.get(i) instanceof Book){
                book = (Book) objects.get(i);
            }else if(objects.get(i) instanceof UserBook){
                book = ((UserBook) objects.get(i)).getBook();
            }else {
                book = null;
            }
            final View itemView = View.inflate(getContext(), R.layout.user_book_grid_view_layout, null);
            // The tag carries the book to the click listener below, which passes its string form
            // as the "book" extra.
            itemView.setTag(book);
            ImageView coverImg = itemView.findViewById(R.id.ibook_cover);
            TextView bookTitle = itemView.findViewById(R.id.ibook_title);
            LinearLayout frameLayout = itemView.findViewById(R.id.book_cell_framelayout);
            bookTitle.setText(book.getTitle());
            bookTitle.setVisibility(View.VISIBLE);
            // each column gets an equal share of the screen width left after 15dp gaps and 30dp padding
            int width = (ScreenUtils.getScreenWidth(getContext()) - ScreenUtils.dpToPx(getContext(), ((wideScreen ? 8 : 4) + 1) * 15 + 30))/(wideScreen?8:4);
            // With a 1080px screen at density 3 and 4 covers per column: (1080 - dpToPx(5*15+30) =
            // 315) / 4 = 191px wide, and 191 * 1.33 gives 254px high.
            coverImg.getLayoutParams().width = width;
            coverImg.getLayoutParams().height = (int) (width * 1.33F);
            frameLayout.getLayoutParams().width = width;

            // The cover URL is requested at 100dp wide, whatever the cell size.
            ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(book.getCover(), ScreenUtils.dpToPx(getContext(), 100)), coverImg);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Book book = (Book) itemView.getTag();
                    getContext().startActivity(
                            new Intent(getContext(), BookIntroActivity.class)
                                    .putExtra("book", book.toString())
                    );
                }
            });
            // The first 4 items (8 when wide) go to leftColumn and the rest to rightColumn, so
            // with the page size each column holds at most that many.
            if (i < (wideScreen?8:4)) {
                leftColumn.addView(itemView);
            } else {
                rightColumn.addView(itemView);
            }
        }

    }


    @Override
    protected void onHeaderClick() {
        if (!CommonUtils2.checkLoginOrRedirect(getContext())) {
            return;
        }
        // Reached only once checkLoginOrRedirect returns true; the list screen opens with position
        // 1.
        getContext().startActivity(new Intent(getContext(), BooksMoreActivity.class)
                .putExtra("position",1));
    }

    @Override
    public void bindViews() {
        super.bindViews();
        LogUtils.e("RecordDailyView------");
        leftColumn = findViewById(R.id.left_column);
        rightColumn = findViewById(R.id.right_column);
        // Must be set before getData(), which reads it for both the page size and the cover width.
        wideScreen = ScreenUtils.getScreenWidth(getContext()) > ScreenUtils.getScreenHeight(getContext());
        getData();

    }

    @Override
    protected int getLayout() {
        return R.layout.record_book_view;
    }

    @Override
    protected String getTitle() {
        return getResources().getString(R.string.title_book);
    }
}
