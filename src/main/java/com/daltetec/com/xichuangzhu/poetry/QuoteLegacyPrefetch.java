/*
 * Prefetches text bodies for the reviews at and after the current position on one low-priority
 * background thread, and keeps them in a small cache keyed by text mode, work id and trimmed
 * quote. prefetch picks the reviews with a non-empty quote, bumps a generation counter and queues
 * one task. That task first asks WorkBodyAiClient for bodies of at most the first two untranslated
 * quotes, then stores each quote's work and translation text in the cache. The task checks the
 * generation between steps, so a later prefetch call makes earlier queued or running tasks return.
 * getCached and putCached lock the cache map for every read and write.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.poetrycalendar.TranslationText;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class QuoteLegacyPrefetch {

    /**
     * Cache cap; once an insert pushes the size past 80, the least recently accessed entry is
     * evicted.
     */
    private static final int MAX_CACHE_SIZE = 80;

    /**
     * The range is inclusive of the current review, so one call covers up to 21 reviews.
     */
    public static final int PREFETCH_COUNT = 20;

    /**
     * One thread runs queued prefetch tasks one at a time in submission order, at one step below
     * normal priority.
     */
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "quote-legacy-prefetch");
                t.setPriority(Thread.NORM_PRIORITY - 1);
                return t;
            });

    // A newer prefetch request makes older, still running ones stop early.
    private static final AtomicInteger generation = new AtomicInteger();
    /**
     * Access-order map, so get also reorders entries and must be locked like put;
     * removeEldestEntry drops the least recently used entry when the 81st is added.
     */
    private static final Map<String, CacheEntry> cache =
            new LinkedHashMap<String, CacheEntry>(64, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
                    return size() > MAX_CACHE_SIZE;
                }
            };

    private QuoteLegacyPrefetch() {}

    public static void prefetch(Context context, List<Review> reviews, int currentIndex) {
        if (context == null || reviews == null || reviews.isEmpty()) {
            return;
        }
        // A negative currentIndex is clamped to 0.
        int start = Math.max(0, currentIndex);
        if (start >= reviews.size()) {
            return;
        }
        // Example: 30 reviews and currentIndex 15 give end = min(30, 36) = 30, so 15 reviews are
        // scanned.
        int end = Math.min(reviews.size(), start + PREFETCH_COUNT + 1);
        final List<Review> targets = new ArrayList<>(end - start);
        for (int i = start; i < end; i++) {
            Review review = reviews.get(i);
            if (review != null && !TextUtils.isEmpty(review.getQuote())) {
                targets.add(review);
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        // The background task holds only the application context.
        final Context appContext = context.getApplicationContext();
        // Captured before queuing; each step compares it with the live counter to detect a newer
        // request.
        final int requestGeneration = generation.incrementAndGet();
        EXECUTOR.execute(() -> {
            requestAiBodies(appContext, targets, requestGeneration);
            fillCache(appContext, targets, requestGeneration);
        });
    }

    private static void fillCache(Context context, List<Review> reviews, int requestGeneration) {
        WorksDao dao = new WorksDao(context);
        for (Review review : reviews) {
            if (requestGeneration != generation.get()) {
                return;
            }
            CacheEntry existing = getCached(review);
            // Entries with an empty body are recomputed, so quotes stored with no translation are
            // tried again on later prefetches.
            if (existing != null && !TextUtils.isEmpty(existing.body)) {
                continue;
            }
            String quote = review.getQuote();
            // A missing work id becomes 0, which skips the DAO lookup and leaves works null.
            int workId = review.getWork_id() == null ? 0 : review.getWork_id();
            Works works = workId > 0 ? dao.findWorkById(String.valueOf(workId)) : null;
            TranslationText translation = TranslationText.forWork(context, works, quote);
            // A null translation is stored as an empty body.
            putCached(review, works, translation == null ? "" : translation.text);
        }
    }

    private static void requestAiBodies(Context context, List<Review> reviews, int requestGeneration) {
        if (requestGeneration != generation.get() || reviews == null || reviews.isEmpty()) {
            return;
        }
        List<Works> targetWorks = new ArrayList<>();
        List<String> targetQuotes = new ArrayList<>();
        WorksDao dao = new WorksDao(context);
        // Only the first two reviews of the target list are considered for the AI request.
        int limit = Math.min(2, reviews.size());
        for (int i = 0; i < limit; i++) {
            if (requestGeneration != generation.get()) {
                return;
            }
            Review review = reviews.get(i);
            if (review == null || TextUtils.isEmpty(review.getQuote())) {
                continue;
            }
            CacheEntry entry = getCached(review);
            if (entry != null && !TextUtils.isEmpty(entry.body)) {
                continue;
            }
            // Reuses a work already held in the cache to skip the database lookup.
            Works works = entry == null ? null : entry.works;
            if (works == null) {
                int workId = review.getWork_id() == null ? 0 : review.getWork_id();
                works = workId > 0 ? dao.findWorkById(String.valueOf(workId)) : null;
            }
            if (works == null) {
                continue;
            }
            String quote = review.getQuote();
            // Quotes that already have a translation need no AI body.
            if (TranslationText.hasTranslation(works, quote)) {
                continue;
            }
            targetWorks.add(works);
            targetQuotes.add(quote);
        }
        if (targetWorks.isEmpty() || requestGeneration != generation.get()) {
            return;
        }
        // The two lists are parallel: quote i belongs to work i.
        WorkBodyAiClient.prefetchWorks(context, targetWorks, targetQuotes);
    }

    private static String cacheKey(Review review) {
        if (review == null || TextUtils.isEmpty(review.getQuote())) {
            return null;
        }
        // Falls back to text mode "1" when the application or its mode is null; the mode is part
        // of the key so bodies are not shared across modes.
        String textMode = XichuangzhuApplication.getInstance() != null
                && XichuangzhuApplication.getInstance().getTextMode() != null
                ? XichuangzhuApplication.getInstance().getTextMode() : "1";
        int workId = review.getWork_id() == null ? 0 : review.getWork_id();
        // Example: mode "1", work id 42 and quote " spring\r\n" give the key "1\n42\nspring".
        return textMode + "\n" + workId + "\n" + review.getQuote().replace("\r", "").trim();
    }

    static CacheEntry getCached(Review review) {
        String key = cacheKey(review);
        if (key == null) {
            return null;
        }
        synchronized (cache) {
            return cache.get(key);
        }
    }

    static void putCached(Review review, Works works, String body) {
        String key = cacheKey(review);
        if (key == null) {
            return;
        }
        synchronized (cache) {
            cache.put(key, new CacheEntry(works, body));
        }
    }

    /**
     * works may be null; body is never null, since a null body is stored as "".
     */
    static final class CacheEntry {
        final Works works;
        final String body;

        CacheEntry(Works works, String body) {
            this.works = works;
            this.body = body == null ? "" : body;
        }
    }
}
