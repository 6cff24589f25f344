/*
 * Shows a ranking of collected items of one of two kinds, "work" or "quote", and hands the shown
 * items to a search screen. Each onResume runs load, which first binds items from the in-memory
 * map or CollectRankLoader.cached, then asks CollectRankLoader.load for fresh items and rebinds
 * them on the UI thread. A generation counter, together with the kind and span captured per
 * request, lets callbacks from outdated requests be dropped. Switching tabs through chooseKind
 * replaces the adapter and reloads. Opening search builds Review or Works lists on a worker thread
 * and passes them through InnerSearchActivity's static setters before starting that screen.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XCZBaseFragmentActivity;
import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.InnerSearchActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.widget.HeadTabView_Round;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectRankActivity extends XCZBaseFragmentActivity {
    public static final String EXTRA_KIND = "kind";
    /**
     * The span is final and set to ALL, so every cache key built here ends in ":ALL".
     */
    private final CollectRankLoader.Span span = CollectRankLoader.Span.ALL;
    private RecyclerView recycler;
    private TextView empty;
    private CollectRankAdapter adapter;

    private String kind;
    private List<CollectRankLoader.Item> loaded = new ArrayList<>();
    /**
     * Keyed by "kind:SPAN", for example "quote:ALL"; cleared whenever the kind changes.
     */
    private final Map<String, List<CollectRankLoader.Item>> cache = new HashMap<>();
    private boolean openingSearch;
    /**
     * Bumped by each load; a callback applies its items only if its captured value still equals
     * this field.
     */
    private int requestGeneration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xcz_releaseness_search);
        kind = getIntent().getStringExtra(EXTRA_KIND);
        // Any extra other than exactly "quote", null included, falls back to "work".
        if (!"quote".equals(kind)) kind = "work";
        View searchLink = findViewById(R.id.search_link);
        if (searchLink != null) searchLink.setVisibility(View.GONE);
        empty = findViewById(R.id.rank_empty);
        recycler = findViewById(R.id.recyclerView);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CollectRankAdapter(this, kind, false);
        recycler.setAdapter(adapter);

        HeadTabView_Round tabs = findViewById(R.id.head_tab);
        // Tab index 1 means quote and 0 means work; a selection is routed to chooseKind.
        tabs.setTab("quote".equals(kind) ? 1 : 0,
                getString(R.string.poetry_name),
                getString(R.string.tab_released),
                this::chooseKind
        );
        findViewById(R.id.open_rank_search).setOnClickListener(v -> openRankSearch());
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void chooseKind(int index) {
        String next = index == 1 ? "quote" : "work";
        // Reselecting the shown kind with items on screen does nothing, but the same kind with an
        // empty list still rebuilds the adapter and reloads, so it acts as a retry.
        if (next.equals(kind) && adapter != null && !loaded.isEmpty()) return;
        boolean sameKind = next.equals(kind);
        kind = next;
        // Dropping the cache and the list on a kind change keeps the previous kind's items out of
        // the new adapter.
        if (!sameKind) {
            cache.clear();
            loaded = new ArrayList<>();
        }
        adapter = new CollectRankAdapter(this, kind, false);
        recycler.setAdapter(adapter);
        load();
    }

    private void load() {
        final int token = ++requestGeneration;
        final String targetKind = kind;
        final CollectRankLoader.Span targetSpan = span;

        List<CollectRankLoader.Item> inMemory = cache.get(cacheKey());
        // A missing or empty memory entry falls back to CollectRankLoader.cached with the same
        // limit of 30 and span used for the fresh request.
        if (inMemory == null || inMemory.isEmpty()) {
            inMemory = CollectRankLoader.cached(this, targetKind, 30, span);
        }
        if (inMemory != null && !inMemory.isEmpty()) {
            loaded = inMemory;
            cache.put(cacheKey(), loaded);
            bind();
        } else if (loaded.isEmpty()) {
            empty.setVisibility(View.VISIBLE);
            empty.setText(R.string.rank_loading);
        }

        // The callback is routed through runOnUiThread because it touches views and the fields
        // above.
        CollectRankLoader.load(this, kind, 30, span, items -> runOnUiThread(() -> {
            if (isFinishing()) return;
            List<CollectRankLoader.Item> result = items;
            if (result == null) result = new ArrayList<>();
            // Non-empty results are cached under the captured key even when stale, so a later load
            // of that kind can still show them at once.
            if (!result.isEmpty()) {
                cache.put(targetKind + ":" + targetSpan.name(), result);
                CollectRankLoader.rememberPreview(this, targetKind, result);
            }
            // Ignore results of an outdated request or a different kind/span
            if (token != requestGeneration || targetSpan != span || !targetKind.equals(kind)) return;
            // Keep the items already shown when the refresh came back empty
            if (result.isEmpty() && !loaded.isEmpty()) return;
            loaded = result;
            bind();
        }));
    }

    /**
     * Built from the current kind, this matches the key built from captured values in the callback
     * while the kind is unchanged.
     */
    private String cacheKey() {
        return kind + ":" + span.name();
    }

    private void bind() {
        adapter.setItems(loaded, false);
        // The empty view is shown only when nothing is loaded, and then it carries the
        // empty-ranking text instead of the loading text.
        empty.setVisibility(loaded.isEmpty() ? View.VISIBLE : View.GONE);
        empty.setText(R.string.rank_empty_all);
    }

    private void openRankSearch() {
        // Blocks repeated taps until the UI-thread step below clears the flag.
        if (openingSearch) return;
        openingSearch = true;
        boolean quoteKind = "quote".equals(kind);
        // Copied on the UI thread, so the worker keeps its own list even if load later replaces
        // loaded.
        List<CollectRankLoader.Item> visibleItems = visibleItems();
        // The database lookups run here off the main thread; the screen opens only after the
        // pending list is set.
        new Thread(() -> {
            if (quoteKind) {
                List<Review> localResults = quoteSearchItems(visibleItems);
                InnerSearchActivity.setPendingReviews(localResults);
            } else {
                List<Works> localWorks = workSearchItems(visibleItems);
                InnerSearchActivity.setPendingWorks(localWorks);
            }
            runOnUiThread(() -> {
                // Cleared before the finishing check, so the flag is reset even when no screen is
                // started.
                openingSearch = false;
                if (isFinishing()) return;
                Intent intent = new Intent(this, InnerSearchActivity.class);
                intent.putExtra("type", getString(quoteKind ? R.string.search_quote : R.string.search_poem));
                intent.putExtra("scene", "collectRank");
                startActivity(intent);
            });
        }, "collect-rank-search").start();
    }

    private List<CollectRankLoader.Item> visibleItems() {
        return new ArrayList<>(loaded);
    }

    /**
     * Collects the positive review ids, fetches them in one batch, and maps them by id. For each
     * item it prefers the stored review, then the item's own review, then a new Review, and fills
     * only blank fields from the item. For example, title "A" and subtitle "B" give quote "B" and
     * work "A"; an empty subtitle gives quote "A" and leaves work unset.
     */
    private List<Review> quoteSearchItems(List<CollectRankLoader.Item> items) {
        List<Integer> reviewIds = new ArrayList<>();
        for (CollectRankLoader.Item item : items) {
            if (item != null && item.review != null
                    && item.review.getId() != null && item.review.getId() > 0) {
                reviewIds.add(item.review.getId());
            }
        }
        Map<Integer, Review> localReviews = new HashMap<>();
        List<Review> found = new ReviewDao(getApplicationContext()).findByIds(reviewIds);
        if (found != null) {
            for (Review review : found) {
                if (review != null && review.getId() != null) {
                    localReviews.put(review.getId(), review);
                }
            }
        }
        List<Review> reviews = new ArrayList<>();
        for (CollectRankLoader.Item item : items) {
            if (item == null) continue;
            Review review = item.review != null && item.review.getId() != null
                    ? localReviews.get(item.review.getId())
                    : null;
            if (review == null) review = item.review != null ? item.review : new Review();
            if (TextUtils.isEmpty(review.getQuote())) {
                review.setQuote(TextUtils.isEmpty(item.subtitle) ? item.title : item.subtitle);
            }
            if (TextUtils.isEmpty(review.getWork()) && !TextUtils.isEmpty(item.subtitle)) {
                review.setWork(item.title);
            }
            if (TextUtils.isEmpty(review.getAuthor())) review.setAuthor(item.authorName);
            // A work id is copied only when the review lacks a positive one and the item has one.
            if ((review.getWork_id() == null || review.getWork_id() <= 0) && item.workId > 0) {
                review.setWork_id(item.workId);
            }
            reviews.add(review);
        }
        return reviews;
    }

    /**
     * Same pattern for works: batch lookup by the positive work ids, then one entry per non-null
     * item. An item without a stored match gets a new Works carrying its workId, which can be 0,
     * and the item's title and author.
     */
    private List<Works> workSearchItems(List<CollectRankLoader.Item> items) {
        List<Integer> workIds = new ArrayList<>();
        for (CollectRankLoader.Item item : items) {
            if (item != null && item.workId > 0) workIds.add(item.workId);
        }
        Map<Integer, Works> localWorks = new HashMap<>();
        List<Works> found = new WorksDao(getApplicationContext()).findWorksByIdKeys(workIds);
        if (found != null) {
            for (Works work : found) {
                if (work != null && work.getLocalWorkId() > 0) {
                    localWorks.put(work.getLocalWorkId(), work);
                }
            }
        }
        List<Works> works = new ArrayList<>();
        for (CollectRankLoader.Item item : items) {
            if (item == null) continue;
            Works work = localWorks.get(item.workId);
            if (work == null) {
                work = new Works();
                work.setLocalWorkId(item.workId);
            }
            if (TextUtils.isEmpty(work.getTitle())) work.setTitle(item.title);
            if (TextUtils.isEmpty(work.getAuthor())) work.setAuthor(item.authorName);
            works.add(work);
        }
        return works;
    }

}
