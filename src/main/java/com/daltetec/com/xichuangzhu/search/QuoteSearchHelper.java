/*
 * Runs quote searches over reviews on one background thread and delivers the results on the main
 * thread. Callers always get a non-null list: failures and null results become empty lists. There
 * is no cancellation, so each submitted query eventually reports back.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QuoteSearchHelper {
    /**
     * A single thread runs queries one at a time. Combined with the main-thread queue, results
     * arrive in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private QuoteSearchHelper() {
    }

    public static void search(Context context, String query, int limit, Callback callback) {
        // The queued task keeps only the application context, not the caller.
        Context appContext = context.getApplicationContext();
        EXECUTOR.execute(() -> {
            List<Review> reviews;
            try {
                reviews = new ReviewDao(appContext).searchByQuote(query, limit);
            } catch (Exception e) {
                reviews = Collections.emptyList();
            }
            List<Review> safeReviews = reviews == null ? Collections.emptyList() : reviews;
            MAIN.post(() -> {
                if (callback != null) {
                    callback.onResult(safeReviews);
                }
            });
        });
    }

    public interface Callback {
        void onResult(List<Review> reviews);
    }
}
