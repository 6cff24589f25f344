/*
 * Builds a Works from a Review, starting from the local works record when the review has a
 * positive work id and a context is given. Review fields are merged into that base. A non-empty
 * quote always replaces the content, while title, author and dynasty only fill blanks. The
 * review's id is kept only when the base has no positive id. Returns null when the result has
 * neither content nor title.
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

/** 把评论转换为作品，优先使用本地作品库中的数据。 */
public final class ReviewWorksConverter {

    private ReviewWorksConverter() {}

    public static Works toWorks(Context context, Review review) {
        if (review == null) {
            return null;
        }
        Integer workId = review.getWork_id();
        Works local = null;
        if (context != null && workId != null && workId > 0) {
            // Any lookup exception is swallowed, so merging continues with a null base.
            try {
                local = new WorksDao(context).findWorkById(String.valueOf(workId));
            } catch (Exception ignored) {
                // 查询本地失败时，下面仍能用评论字段兜底。
            }
        }
        return mergeReviewIntoWorks(review, local);
    }

    private static Works mergeReviewIntoWorks(Review review, Works base) {
        String content = review.getQuote();
        String title = review.getWork();
        String author = review.getAuthor();
        String dynasty = review.getDynasty();
        Integer reviewWorkId = review.getWork_id();

        if (base == null) {
            // With no local record, a review lacking both quote and title yields null rather than
            // an empty Works.
            if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
                return null;
            }
            base = new Works();
        }
        if (reviewWorkId != null && reviewWorkId > 0 && base.getLocalWorkId() <= 0) {
            base.setLocalWorkId(reviewWorkId);
        }
        // The quote overrides local content, so the Works carries the quoted passage.
        if (!TextUtils.isEmpty(content)) {
            base.setContent(content);
        }
        if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(base.getTitle())) {
            base.setTitle(title);
        }
        if (!TextUtils.isEmpty(author) && TextUtils.isEmpty(base.getAuthor())) {
            base.setAuthor(author);
        }
        if (!TextUtils.isEmpty(dynasty) && TextUtils.isEmpty(base.getDynasty())) {
            base.setDynasty(dynasty);
        }
        // Catches a local record whose content and title are empty when the review supplied
        // neither.
        if (TextUtils.isEmpty(base.getContent()) && TextUtils.isEmpty(base.getTitle())) {
            return null;
        }
        return base;
    }
}
