/*
 * Runs off the UI thread and gives each fetched author one random review from the activity's DAO.
 * It then hands the same list and replace flag to AuthorListUpdater on the UI thread.
 */
package com.daltetec.com.xichuangzhu.poetry;

import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Review;

import java.util.List;

class AuthorQuotesLoader implements Runnable {
    final DynastyAuthorsActivity activity;
    final List list;
    final boolean replace;

    AuthorQuotesLoader(com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity activity, List list, boolean replace) {
        this.activity = activity;
        this.list = list;
        this.replace = replace;
    }

    @Override
    public void run() {
        for (Object obj : list) {
            // Elements are cast one by one, so the list must hold only Authors.
            Authors author = (Authors) obj;
            Review review = com.daltetec.com.xichuangzhu.poetry.DynastyAuthorsActivity.getDao(activity).getRandomReview(author);
            author.setQuotes(review);
        }
        activity.runOnUiThread(new AuthorListUpdater(this));
    }
}
