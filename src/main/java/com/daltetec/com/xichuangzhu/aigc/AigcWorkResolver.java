/*
 * Turns a review or a work into a CreationSource made of the work and the text to build from. For
 * a review, the formatted quote is used, falling back to the work's text when the quote is empty.
 * For a work, an entry with empty content is first reloaded through WorksDao; then its formatted
 * content is used, or its full formatted text when that is empty. Null input gives
 * CreationSource.empty().
 */
package com.daltetec.com.xichuangzhu.aigc;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

public final class AigcWorkResolver {

    private AigcWorkResolver() {}

    private static String pickWorkText(Works work) {
        if (work == null) {
            return "";
        }
        String content = WorkTextFormatter.formatContent(work);
        if (!TextUtils.isEmpty(content)) {
            return content;
        }
        return WorkTextFormatter.formatFullText(work);
    }

    /** 作品正文为空时，按本地编号（没有时按对象编号）重新读取完整作品。 */
    private static Works loadFullWork(Context context, Works work) {
        if (work == null || !TextUtils.isEmpty(work.getContent())) {
            return work;
        }
        int localId = work.getLocalWorkId();
        // With no context, or with neither a positive local id nor an object id, no lookup is
        // possible and the given work is kept.
        if (context == null || (localId <= 0 && TextUtils.isEmpty(work.getObjectId()))) {
            return work;
        }
        try {
            WorksDao dao = new WorksDao(context);
            // A work passed as JSON keeps only its object id, so that id is the lookup without a local id.
            Works full = localId > 0 ? dao.findWorkById(String.valueOf(localId))
                    : dao.findWorkByRemoteId(work.getObjectId());
            // A reloaded work is used only when it actually has content. Lookup misses and
            // exceptions both fall back to the original work.
            if (full != null && !TextUtils.isEmpty(full.getContent())) {
                return full;
            }
        } catch (Exception ignored) {
        }
        return work;
    }

    /** 摘录为空时改用作品正文。 */
    public static CreationSource buildReviewResult(Context context, Review rev) {
        if (rev == null) {
            return CreationSource.empty();
        }
        String quoteText = WorkTextFormatter.formatQuote(rev);
        Works work = ReviewWorksConverter.toWorks(context, rev);
        // The converted work may be null; in that case the quote stays as formatted, possibly
        // empty.
        if (TextUtils.isEmpty(quoteText) && work != null) {
            quoteText = pickWorkText(work);
        }
        return CreationSource.ofWork(work, quoteText);
    }

    public static CreationSource buildWorkResult(Context context, Works work) {
        if (work == null) {
            return CreationSource.empty();
        }
        // The result can be the given work itself when no reload was needed or possible.
        Works full = loadFullWork(context, work);
        return CreationSource.create(full, pickWorkText(full), true);
    }
}
