/*
 * Handles the cloud reply for one page of liked quotes. It drops replies from superseded requests,
 * merges new quote ids into the activity's shared state and loads the matching Review rows from
 * the local ReviewDao in server order. It then toggles the empty view and posts a
 * LoadMoreCheckTask so a short page can chain to the next one. It reads and writes the activity's
 * package-private fields directly rather than through methods.
 */
package com.daltetec.com.xichuangzhu.poetry;

import android.view.View;

import androidx.annotation.Nullable;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;
import cn.leancloud.callback.FunctionCallback;

import com.daltetec.com.xichuangzhu.dao.ReviewDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class LikedQuotesCallback extends FunctionCallback<List<LCObject>> {
        final QuoteCollectionActivity activity;
        /**
         * requestId is the requestCounter value captured when the request was sent, and page is
         * the 1-based page this reply answers.
         */
        final int requestId;
        final int page;

        LikedQuotesCallback(QuoteCollectionActivity activity, int requestId, int page) {
            this.activity = activity;
            this.requestId = requestId;
            this.page = page;
        }

        @Override
        public void done(@Nullable List<LCObject> quotes, @Nullable LCException e) {
            // A newer loadPage call has bumped requestCounter, so this reply is stale. Dropping it
            // keeps results for an old filter or page from mixing in, and loading is left alone
            // because the newer request owns it.
            if (requestId != activity.requestCounter || activity.isFinishing()) return;
            activity.loading = false;
            if (e != null) {
                // Rolls the page back so the next scroll retries the failed page: a failure on
                // page 3 leaves page at 2, and the scroll listener increments it back to 3.
                if (page > 1) activity.page = page - 1;
                if (activity.loadingDialog != null) activity.loadingDialog.dismiss();
                return;
            }
            if (quotes == null || quotes.isEmpty()) {
                activity.hasMore = false;
                // An empty first page still clears the list, so rows from a previous filter
                // disappear.
                if (page == 1) {
                    activity.reviews.clear();
                    activity.adapter.notifyDataSetChanged();
                }
            } else {
                activity.emptyView.setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.VISIBLE);
                // A first page replaces the list, so the dedupe set, the records and the date
                // notes from earlier pages are reset as well.
                if (page == 1) {
                    activity.reviews.clear();
                    activity.quoteObjects.clear();
                    activity.quoteIds.clear();
                    activity.adapter.clearReviewNotes();
                }
                // 收集本页金句ID
                List<Integer> pageQuoteIds = new ArrayList<>();
                int newItemCount = 0;
                for (LCObject quote : quotes) {
                    int quoteId = quote.getInt("quoteId");
                    // Non-positive ids are skipped, and Set.add returning false skips ids already
                    // loaded on an earlier page.
                    if (quoteId <= 0) continue;
                    if (activity.quoteIds.add(quoteId)) {
                        newItemCount++;
                        pageQuoteIds.add(quoteId);
                        activity.quoteObjects.put(quoteId, quote);
                        Date createdAt = quote.getCreatedAt();
                        if (createdAt != null) {
                            activity.adapter.putReviewNote(quoteId, DateTimeUtils.formatChineseDate(createdAt));
                        }
                    }
                }
                // More pages are assumed only if the page was full and added something new. With
                // perPage 30, a full page of 30 already-seen ids gives newItemCount 0 and stops
                // paging.
                activity.hasMore = quotes.size() >= activity.perPage && newItemCount > 0;
                if (!pageQuoteIds.isEmpty()) {
                    // 通过本地 dao 查询对应的金句详情
                    ReviewDao reviewDao = new ReviewDao(activity);
                    // Rows are looked up locally; ids the dao does not return add nothing to the
                    // list.
                    List<Review> pageReviews = reviewDao.findByIds(pageQuoteIds);
                    if (pageReviews != null && !pageReviews.isEmpty()) {
                        // 按 pageQuoteIds 顺序排序
                        Collections.sort(pageReviews, activity.new ReviewOrderComparator(pageQuoteIds));
                        activity.reviews.addAll(pageReviews);
                    }
                }
                activity.adapter.notifyDataSetChanged();
            }

            // 无数据时显示空文案，有数据时显示列表
            if (activity.reviews.isEmpty() && !activity.hasMore) {
                activity.emptyView.setVisibility(View.VISIBLE);
                activity.recyclerView.setVisibility(View.GONE);
            } else if (!activity.reviews.isEmpty()) {
                activity.emptyView.setVisibility(View.GONE);
                activity.recyclerView.setVisibility(View.VISIBLE);
            }

            // 延迟检查：内容不足一屏时自动加载下一页
            activity.recyclerView.post(new LoadMoreCheckTask(this));
        }
    }
