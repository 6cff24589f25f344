/*
 * Feeds a RecyclerView with book rows. setBooks copies the given books into the adapter's own list
 * and rebinds every row. Each row shows the title wrapped in 《》 and the article count followed by
 * 篇.
 */
package com.daltetec.com.xichuangzhu.books;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Book;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<BookListAdapter.BookViewHolder> {

    /**
     * The adapter owns this list. setBooks refills it in place, so later changes to the caller's
     * list do not reach the adapter.
     */
    private final List<Book> books = new ArrayList<>();

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BookViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_book_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        holder.bind(books.get(position));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * A null argument only clears the list, which leaves an empty view. notifyDataSetChanged
     * rebinds all rows because no diff is computed.
     */
    public void setBooks(List<Book> books) {
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        notifyDataSetChanged();
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView countView;

        BookViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.ar_title);
            countView = itemView.findViewById(R.id.detail_btn);
        }

        void bind(Book book) {
            // Brackets are always added, so the title 诗经 shows as 《诗经》.
            titleView.setText("《" + book.getTitle() + "》");
            countView.setText(book.getArticlesCount() + "篇");
        }
    }
}
