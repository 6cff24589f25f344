/*
 * Handles the result of saving an OriginalWork record: on success it opens QuotesAct with a Review
 * holding the quote and the work's author, and on failure it shows a retry dialog. The activity,
 * work and quote are captured at construction because the save finishes later.
 */
package com.daltetec.com.xichuangzhu.reader;

import android.app.Activity;
import android.content.Intent;

import cn.leancloud.LCException;
import cn.leancloud.callback.SaveCallback;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.QuotesAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DialogUtils2;

class ReviewSaveCallback extends SaveCallback {

    private final Activity activity;
    private final Works works;
    private final String quote;

    ReviewSaveCallback(Activity activity, Works works, String quote) {
        this.activity = activity;
        this.works = works;
        this.quote = quote;
    }

    @Override
    public void done(LCException e) {
        if (e == null) {
            Review review = new Review();
            // A missing work gives an empty author.
            review.setAuthor(works != null ? works.getAuthor() : "");
            review.setQuote(quote);
            activity.startActivity(new Intent(activity, QuotesAct.class).putExtra(QuotesAct.class.getSimpleName(), review));
            return;
        }
        DialogUtils2.showMessageDialog(activity, "制作失败，请重试");
    }
}
