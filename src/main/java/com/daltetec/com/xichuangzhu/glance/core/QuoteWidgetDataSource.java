/*
 * Extends the shared widget provider base to expose one review lookup, always calling
 * loadWidgetReview with 1L.
 */
package com.daltetec.com.xichuangzhu.glance.core;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.widget.XczAppWidgetProviderBase;

public final class QuoteWidgetDataSource extends XczAppWidgetProviderBase {
    public Review getReview(Context context) {
        return loadWidgetReview(context, 1L);
    }
}
