/*
 * Runs after a page is shown and, while the list is still too short to scroll, fetches the next
 * page; otherwise it closes the loading dialog and refreshes the footer.
 */
package com.daltetec.com.xichuangzhu.poetry;

class LoadCheckRunnable implements Runnable {
    final LikedWorksCallback callback;

    LoadCheckRunnable(LikedWorksCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (callback.requestNo != callback.activity.requestCount || callback.activity.isFinishing()) return;
        // An empty list, or one that cannot scroll further down, gives no scroll event to trigger
        // paging, so the next page is requested here.
        boolean autoRequestMore = callback.activity.hasMore && !callback.activity.loading && (callback.activity.works.isEmpty() || !callback.activity.recyclerView.canScrollVertically(1));
        if (!autoRequestMore && callback.activity.loadingDialog != null) callback.activity.loadingDialog.dismiss();
        if (autoRequestMore) {
            callback.activity.page = callback.pageNo + 1;
            callback.activity.loadPage();
        } else {
            callback.activity.updateFooter();
        }
    }
}
