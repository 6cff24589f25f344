/*
 * ORMLite row for the collection_quotes table, with every column stored as a String. The quote,
 * author and work getters return the _tr column when the application text mode is "2" and that
 * column is non-empty, and fall back to the base column otherwise. toReview copies those
 * mode-dependent values into a Review and parses the two id columns as integers.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "collection_quotes")
public class CollectionQuotes  {

    @DatabaseField(columnName = "collection_id")
    private String collection_id;

    @DatabaseField(columnName = "quote")
    private String quote;

    @DatabaseField(columnName = "quote_author")
    private String quote_author;

    @DatabaseField(columnName = "quote_author_tr")
    private String quote_author_tr;

    @DatabaseField(columnName = "quote_id")
    private String quote_id;

    @DatabaseField(columnName = "collection_kind_id")
    private String collection_kind_id;

    @DatabaseField(columnName = "quote_tr")
    private String quote_tr;

    @DatabaseField(columnName = "quote_work")
    private String quote_work;

    @DatabaseField(columnName = "quote_work_id")
    private String quote_work_id;

    @DatabaseField(columnName = "quote_work_tr")
    private String quote_work_tr;

    /**
     * Order is kept as text, so sorting on it as a string puts "10" before "9".
     */
    @DatabaseField(columnName = "show_order")
    private String show_order;


    public String getCollection_id() {
        return collection_id;
    }
    public String getQuote() {
        // Example: with text mode "2", quote "A" and an empty quote_tr, this returns "A"; with
        // quote_tr "B" it returns "B". In any other mode it returns quote.
        return XichuangzhuApplication.getInstance().getTextMode().equals("2")?
                (TextUtils.isEmpty(quote_tr)?quote:quote_tr):quote;
    }

    public String getQuote_author() {
        return XichuangzhuApplication.getInstance().getTextMode().equals("2")?
                (TextUtils.isEmpty(quote_author_tr)?quote_author:quote_author_tr):quote_author;
    }

    public String getQuote_author_tr() {
        return quote_author_tr;
    }

    public String getQuote_id() {
        return quote_id;
    }

    public String getQuote_tr() {
        return quote_tr;
    }

    public String getQuote_work() {
        return XichuangzhuApplication.getInstance().getTextMode().equals("2")?
                (TextUtils.isEmpty(quote_work_tr)?quote_work:quote_work_tr):quote_work;
    }

    public String getQuote_work_id() {
        return quote_work_id;
    }

    public String getQuote_work_tr() {
        return quote_work_tr;
    }

    public String getShow_order() {
        return show_order;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public void setQuote(String quote) {
        this.quote = quote;
    }

    public void setQuote_author(String quote_author) {
        this.quote_author = quote_author;
    }

    public void setQuote_id(String quote_id) {
        this.quote_id = quote_id;
    }

    public void setQuote_work(String quote_work) {
        this.quote_work = quote_work;
    }

    public void setQuote_work_id(String quote_work_id) {
        this.quote_work_id = quote_work_id;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }
    public Review toReview(){
        Review r = new Review();
        // A null or non-numeric quote_id makes parseInt throw, which is swallowed, so the Review
        // keeps whatever id it was created with.
        try {
            r.setId(Integer.parseInt(getQuote_id()));
        }catch (Exception ignored){
        }
        // These go through the mode-dependent getters, so the Review carries the text matching the
        // current text mode.
        r.setAuthor(getQuote_author());
        r.setQuote(getQuote());
        r.setWork(getQuote_work());
        // work_id is parsed separately, so a bad quote id does not stop the work id from being
        // set, and the reverse.
        try {
            r.setWork_id(Integer.parseInt(getQuote_work_id()));
        }catch (Exception ignored){

        }
        return r;
    }
}
