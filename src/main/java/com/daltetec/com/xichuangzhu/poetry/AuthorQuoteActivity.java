/*
 * Lists the collected quotes of one author. Each Review becomes a CollectionWorks row for
 * CollectionAdapter, with the quote as the title and "author《work》" as the content. onCreate reads
 * the authorId and authorName extras and sets the title and search button. It then binds the
 * adapter to the items list and calls initData, which queries the database on the calling thread.
 * Tapping a row opens QuoteVpActivity with the whole review list and the tapped position.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.daltetec.com.xichuangzhu.me.MyBaseActivity;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.adapter.CollectionAdapter;
import com.daltetec.com.xichuangzhu.poetry.dao.CollectionQuotesDao;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthorQuoteActivity extends MyBaseActivity implements AdapterView.OnItemClickListener{

    private ListView listView;
    private CollectionAdapter adapter;
    private List<Review> reviews;

    /**
     * This is the adapter's backing list. initData adds to this same instance, so
     * notifyDataSetChanged is enough to show the rows.
     */
    private List<Object> items = new ArrayList<Object>();
    private String authorId;
    private String authorName;

    private void initData() {
        // On a null or empty result, the list stays empty and the title keeps the value built from
        // the extra.
        reviews = new CollectionQuotesDao(this).getReviewsByAuthor(authorId);
        if (reviews == null || reviews.size() == 0)
            return;
        for (Review r : reviews) {
            CollectionWorks works = new CollectionWorks();
            works.setWork_author("");
            works.setWork_dynasty("");
            works.setWork_title(r.getQuote());
            // For example, author A and work W give the content "A《W》".
            String content = r.getAuthor() + "《" + r.getWork() + "》";
            works.setWork_content(content);
            items.add(works);
        }
        adapter.notifyDataSetChanged();
        // Runs again because the loaded reviews can now supply a name when the extra was missing.
        updateTitle();
    }

    private void updateTitle() {
        TextView tvTitle = findViewById(R.id.title);
        if (tvTitle == null) {
            return;
        }
        tvTitle.setMaxEms(12);
        String name = authorName;
        // When no name came with the intent, the first review's author is used. The generic quotes
        // title appears only when both are empty.
        if (TextUtils.isEmpty(name) && reviews != null && !reviews.isEmpty()) {
            name = reviews.get(0).getAuthor();
        }
        if (TextUtils.isEmpty(name)) {
            tvTitle.setText(R.string.quotes_in_poetry);
        } else {
            tvTitle.setText(getString(R.string.quotes_in_dark_content_desc, name));
        }
    }

    private void setupSearchButton() {
        View searchContainer = findViewById(R.id.iv_search);
        ImageView ivSearch = findViewById(R.id.icLeft);
        if (searchContainer != null) {
            searchContainer.setVisibility(View.VISIBLE);
        }
        if (ivSearch != null) {
            ivSearch.setVisibility(View.VISIBLE);
            ivSearch.setImageResource(R.drawable.search_small);
            ivSearch.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorDarkContentPrimary)));
            ivSearch.setContentDescription(getString(R.string.search));
            // Opens a search limited to the same authorId.
            ivSearch.setOnClickListener(this::openSearch);
        }
    }

    private void openSearch(View view) {
        Intent intent = new Intent(this, AuthorQuotesSearchActivity.class);
        intent.putExtra(AuthorQuotesSearchActivity.EXTRA_AUTHOR_ID, authorId);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_detail_quotes_activity);
        authorId = getIntent().getStringExtra("authorId");
        authorName = getIntent().getStringExtra("authorName");
        // Set before loading data, so a title appears even when there are no reviews.
        updateTitle();
        setupSearchButton();
        listView = findViewById(R.id.listView);
        adapter = new CollectionAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent;
        intent = new Intent(AuthorQuoteActivity.this, QuoteVpActivity.class);
        // Position indexes reviews directly because items holds exactly one entry per review, in
        // the same order.
        intent.putExtra("reviewList", (Serializable) reviews);
        intent.putExtra("position", position);
        startActivity(intent);

    }
}
