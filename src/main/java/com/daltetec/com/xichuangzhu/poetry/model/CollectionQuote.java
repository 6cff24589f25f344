/*
 * Maps one row of the collection_quotes table for ORMLite and supplies display text for it. The
 * quote, author and work getters choose between the base field and its Tr counterpart using the
 * language value stored in XichuangzhuApplication. When that value is "2" and the Tr field is
 * non-empty, the Tr text is returned; otherwise the base text is returned. toReview builds a
 * Review from those chosen values and the two parsed ids.
 */
package com.daltetec.com.xichuangzhu.poetry.model;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Every field is a String, including the ids and show_order, so numeric use needs parsing, as in
 * toReview.
 */
@DatabaseTable(tableName = "collection_quotes")
public class CollectionQuote {


    @DatabaseField(columnName = "quote_id")
    private String quoteId;

    @DatabaseField(columnName = "collection_id")
    private String collectionId;

    @DatabaseField(columnName = "quote")
    private String quote;

    @DatabaseField(columnName = "quote_author")
    private String quoteAuthor;

    @DatabaseField(columnName = "quote_work_id")
    private String quoteWorkId;

    @DatabaseField(columnName = "quote_work")
    private String quoteWork;

    @DatabaseField(columnName = "collection_kind_id")
    private String collectionKindId;

    @DatabaseField(columnName = "show_order")
    private String showOrder;

    @DatabaseField(columnName = "quote_tr")
    private String quoteTr;

    @DatabaseField(columnName = "quote_author_tr")
    private String quoteAuthorTr;

    @DatabaseField(columnName = "quote_work_tr")
    private String quoteWorkTr;



    /**
     * ORMLite creates instances through this no-argument constructor before filling the annotated
     * fields.
     */
    public CollectionQuote() {
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getQuote()
    {
        // The setting is read on every call rather than cached, so a change applies on the next
        // getter call. For example, stored "2" with quoteTr "abc" returns "abc", while stored "2"
        // with an empty or null quoteTr falls back to quote.
        String storedLanguage = XichuangzhuApplication.getInstance().getStoredValue();
        if(storedLanguage.equals("2") && !TextUtils.isEmpty(quoteTr)){
            return quoteTr;
        }
        return quote;
    }

    public String getQuoteAuthor()
    {
        String storedLanguage = XichuangzhuApplication.getInstance().getStoredValue();
        if(storedLanguage.equals("2") && !TextUtils.isEmpty(quoteAuthorTr)){
            return quoteAuthorTr;
        }
        return quoteAuthor;
    }

    public void setQuoteId(String quoteId) {
        this.quoteId = quoteId;
    }

    /**
     * The raw Tr getters skip the language check and may return null or empty values.
     */
    public String getQuoteAuthorTr() {
        return quoteAuthorTr;
    }

    public String getQuoteId() {
        return quoteId;
    }

    public String getQuoteTr() {
        return quoteTr;
    }

    public String getQuoteWork()
    {
        String storedLanguage = XichuangzhuApplication.getInstance().getStoredValue();
        if(storedLanguage.equals("2") && !TextUtils.isEmpty(quoteWorkTr)){
            return quoteWorkTr;
        }
        return quoteWork;
    }

    public String getQuoteWorkId()
    {
        return quoteWorkId;
    }

    public String getQuoteWorkTr() {
        return quoteWorkTr;
    }

    public String getShowOrder()
    {
        return showOrder;
    }

    /**
     * Nothing is caught here, unlike the toWork methods. A null or non-numeric quote id or work id
     * throws NumberFormatException to the caller. Author, quote text and work title are the values
     * chosen by the language setting.
     */
    public Review toReview() {
        Review review = new Review();
        review.setId(Integer.parseInt(getQuoteId()));
        review.setAuthor(getQuoteAuthor());
        review.setQuote(getQuote());
        review.setWork(getQuoteWork());
        // The work id is parsed last, so a bad work id throws after the other fields have already
        // been set on a Review that is then lost.
        review.setWork_id(Integer.parseInt(getQuoteWorkId()));
        return review;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setQuoteAuthor(String quoteAuthor) {

        this.quoteAuthor = quoteAuthor;
    }
    public void setQuote(String quote) {

        this.quote = quote;
    }
    public void setQuoteWork(String quoteWork) {

        this.quoteWork = quoteWork;
    }
    /**
     * Sets quoteWorkId, the value toReview parses into the review's work id.
     */
    public void setQuoteWorkId(String workId) {

        this.quoteWorkId = workId;
    }
    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }
}
