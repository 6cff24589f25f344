/*
 * Shows a list of books in a RecyclerView, where each entry is either a Book or a UserBook that
 * wraps a Book. Each row shows the cover, title and press name. The expired label is visible only
 * for a UserBook whose isExpired() is true. Tapping a row resolves the entry to its Book and opens
 * BookIntroActivity with that book's toString text.
 */
package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;
import com.daltetec.com.xichuangzhu.model.UserBook;
import com.daltetec.com.xichuangzhu.utils.AppUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoader;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.List;

public class BookAdapter extends RecyclerView.Adapter {
    /**
     * Both bind and the click handler cast entries to LCObject, and only Book or UserBook entries
     * lead to a displayed or clickable row.
     */
    private List<Object> books;
    private Context context;


    public BookAdapter(Context context, List<Object> list) {
        this.context = context;
        this.books = list;
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return books == null ? 0 : books.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BookViewHolder) {
            ((BookViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(context).inflate(R.layout.book_item, parent, false));
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subTitleView;
        ImageView coverView;
        TextView expiredView;

        public BookViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            coverView = itemView.findViewById(R.id.s_cover);
            expiredView = itemView.findViewById(R.id.tv_expired);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or the
                    // data changed before the next layout, so the click is ignored rather than
                    // indexing a stale position.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    LCObject obj = (LCObject) books.get(position);
                    Book book = null;
                    if (obj instanceof Book) {
                        book = (Book) obj;
                    } else if (obj instanceof UserBook) {
                        book = ((UserBook) obj).getBook();
                    }
                    if (book == null)
                        return;
                    // The book travels as its string form under the "book" extra, not as a
                    // parcelable object.
                    context.startActivity(new Intent(context, BookIntroActivity.class)
                            .putExtra("book", book.toString()));
                }
            });
        }

        public void bind(int position) {
            Book book = null;
            LCObject obj = (LCObject) books.get(position);
            if (obj instanceof Book) {
                book = (Book) obj;
                // Visibility is set on every branch because holders are recycled, and an expired
                // label left from an earlier row would otherwise stay visible.
                expiredView.setVisibility(View.GONE);
            } else if (obj instanceof UserBook) {
                UserBook uBook = (UserBook) obj;
                book = uBook.getBook();
                if (uBook.isExpired()) {
                    expiredView.setVisibility(View.VISIBLE);
                } else {
                    expiredView.setVisibility(View.GONE);
                }
            }
            if (book == null)
                return;
            // The cover URL is resized to 60 dp converted to pixels; for example, on a density of
            // 3 this requests 180 px.
            ImageLoader.load(AppUtils.resizeImageUrl(book.getCover(), ScreenUtils.dipToPx(context, 60.f)),
                    coverView);
            titleView.setText(book.getTitle());
            subTitleView.setText(book.getPressName());
        }

    }
}
