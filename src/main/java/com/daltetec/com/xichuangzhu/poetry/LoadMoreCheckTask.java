/*
 * Runs after a page reply and decides whether to chain another load. If more pages exist, nothing
 * is loading and the list is empty or cannot scroll down, it requests the next page. Otherwise it
 * closes the loading dialog and lets the activity update the like-count tip.
 */
package com.daltetec.com.xichuangzhu.poetry;

/** 加载完成后自动检查内容是否足够填充一屏，必要时继续加载下一页。 */
class LoadMoreCheckTask implements Runnable {
    final LikedQuotesCallback callback;

    LoadMoreCheckTask(LikedQuotesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        QuoteCollectionActivity activity = callback.activity;
        // 内容较少时自动加载下一页，直到无数据或内容足够填满屏幕
        if (callback.requestId != activity.requestCounter || activity.isFinishing()) return;
        boolean needLoadMore = activity.hasMore && !activity.loading
                && (activity.reviews.isEmpty() || !activity.recyclerView.canScrollVertically(1));
        if (!needLoadMore && activity.loadingDialog != null) activity.loadingDialog.dismiss();
        if (needLoadMore) {
            activity.page = callback.page + 1;
            activity.loadPage();
        } else {
            activity.maybeShowLikeTip();
        }
    }
}
