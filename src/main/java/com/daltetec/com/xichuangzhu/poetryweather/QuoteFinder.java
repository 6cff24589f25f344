/*
 * Finds a short poem quote that contains a weather keyword, searching the local review store on
 * one background thread and delivering the result on the main thread. loadSnippetForKind turns a
 * condition kind into keywords and excludes the quote now shown. It then calls loadQuoteSnippet,
 * which tries each keyword in order until pickQuote yields a snippet. Because the executor is
 * single-threaded, queued lookups run one at a time in submission order. Each completed lookup
 * posts one result, which is null when no keyword produced a candidate.
 */
package com.daltetec.com.xichuangzhu.poetryweather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程查询摘句, 并回到主线程回调.
 */
public final class QuoteFinder {

    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private QuoteFinder() {
    }

    public interface QuoteCallback {
        void onSnippetLoaded(PoetryWeatherQuoteSnippet snippet);
    }

    public static void loadQuoteSnippet(Context context, List<String> keywords,
                                        Set<Integer> excludedIds,
                                        String preferredKeyword,
                                        boolean randomPick,
                                        QuoteCallback callback) {
        // Only the application context is captured by the background task.
        Context appContext = context.getApplicationContext();
        List<String> ordered = new ArrayList<>();
        // The preferred keyword leads only if it is among the given keywords; the loop below then
        // adds the rest once each, dropping duplicates.
        if (!TextUtils.isEmpty(preferredKeyword) && keywords.contains(preferredKeyword)) {
            ordered.add(preferredKeyword);
        }
        for (String keyword : keywords) {
            if (!ordered.contains(keyword)) {
                ordered.add(keyword);
            }
        }

        // The keyword order is fixed on the calling thread before submission; the first keyword
        // whose pickQuote is non-null wins.
        worker.execute(() -> {
            ReviewDao reviewDao = new ReviewDao(appContext);
            PoetryWeatherQuoteSnippet result = null;
            for (String keyword : ordered) {
                result = pickQuote(reviewDao, keyword, excludedIds, randomPick);
                if (result != null) {
                    break;
                }
            }
            PoetryWeatherQuoteSnippet finalResult = result;
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.onSnippetLoaded(finalResult);
                }
            });
        });
    }

    public static void loadSnippetForKind(Context context,
                                          PoetryWeatherQuoteSnippet current,
                                          PoetryWeatherConditionKind kind,
                                          Set<Integer> excludedIds,
                                          QuoteCallback callback) {
        List<String> keywords = WeatherTextFormatter.weatherKeywords(kind);
        // Copies excludedIds so that adding the current quote does not change the caller's set;
        // excludedIds must not be null here.
        Set<Integer> exclude = new HashSet<>(excludedIds);
        if (current != null) {
            exclude.add(current.quoteId);
        }
        String preferred = current == null ? null : current.matchedKeyword;
        loadQuoteSnippet(context, keywords, exclude, preferred, true, callback);
    }

    private static PoetryWeatherQuoteSnippet pickQuote(ReviewDao dao, String keyword,
                                                       Set<Integer> excludedIds,
                                                       boolean randomPick) {
        List<Review> reviews;
        try {
            // A failing query is treated like an empty one, so the caller moves on to the next
            // keyword.
            reviews = dao.searchByQuote(keyword, 80L);
        } catch (Exception ignored) {
            return null;
        }
        if (reviews == null || reviews.isEmpty()) {
            return null;
        }

        List<Review> candidates = new ArrayList<>();
        for (Review review : reviews) {
            if (review == null) {
                continue;
            }
            String quote = review.getQuote() == null ? "" : review.getQuote().trim();
            // Keeps trimmed quotes of 8 to 28 characters that literally contain the keyword; the
            // snippet content below still uses the untrimmed quote.
            if (quote.length() < 8 || quote.length() > 28 || !quote.contains(keyword)) {
                continue;
            }
            Integer id = review.getId();
            if (id != null && excludedIds != null && excludedIds.contains(id)) {
                continue;
            }
            candidates.add(review);
        }
        if (candidates.isEmpty()) {
            return null;
        }

        Review picked;
        if (randomPick) {
            int index = (int) (Math.random() * candidates.size());
            picked = candidates.get(index);
        } else {
            // Without randomness the pick depends on the day of the year, so it stays the same all
            // day for the same candidates; with 5 candidates on day 47 the index is 47 % 5 = 2.
            int day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
            picked = candidates.get(Math.abs(day) % candidates.size());
        }

        PoetryWeatherQuoteSnippet snippet = new PoetryWeatherQuoteSnippet();
        // A missing id becomes 0 in the snippet.
        snippet.quoteId = picked.getId() == null ? 0 : picked.getId();
        snippet.workId = picked.getWork_id();
        snippet.content = picked.getQuote();
        snippet.author = picked.getAuthor();
        snippet.dynasty = picked.getDynasty();
        snippet.workTitle = picked.getWork();
        snippet.matchedKeyword = keyword;
        return snippet;
    }
}
