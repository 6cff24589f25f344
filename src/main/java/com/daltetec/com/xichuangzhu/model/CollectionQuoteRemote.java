/*
 * Wraps the LeanCloud CollectionQuote record, returning the "Tr" variant of author, dynasty, quote
 * and title when the text mode is "2" and that variant is non-empty. toReview turns the record
 * into a local Review.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import cn.leancloud.LCObject;
import cn.leancloud.annotation.LCClassName;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;

@LCClassName("CollectionQuote")
public class CollectionQuoteRemote extends LCObject {

    /**
     * Only toReview reads this work id, to set the Review's work_id.
     */
    private int getQuote_work_id() {
        return getInt("workId");
    }

    public String getAuthor() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("workAuthorNameTr"))){
            return getString("workAuthorNameTr");
        }
        return getString("workAuthorName");
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("dynastyTr"))){
            return getString("dynastyTr");
        }
        return getString("dynasty");
    }

    public String getQuote() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("quoteContentTr"))){
            return getString("quoteContentTr");
        }
        return getString("quoteContent");
    }

    public int getQuote_id() {
        return getInt("quoteId");
    }

    public String getTitle() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(getString("workTitleTr"))){
            return getString("workTitleTr");
        }
        return getString("workTitle");
    }

    /**
     * Copies only quoteId, the mode-resolved author and quote text, and workId into the Review;
     * title and dynasty are not copied.
     */
    public Review toReview() {
        Review r = new Review();
        r.setId(getQuote_id());
        r.setAuthor(getAuthor());
        r.setQuote(getQuote());
        r.setWork_id(getQuote_work_id());
        return r;
    }
}
