/*
 * Reads quote rows and reviews from the shared DbHelper database through ORMLite query builders,
 * one filtered query per method. Each query catches any exception, prints it and returns null, so
 * a null result means the helper was never obtained or the query failed.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuote;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class QuotesDao {


    private DbHelper dbHelper;
    private Context context;

    public QuotesDao(Context context) {
        this.context = context;
        try {
            // If getInstance throws, dbHelper stays null and every later query fails inside its
            // own try, returning null.
            dbHelper = DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<CollectionQuote> findQuotesByCollection(String collectionId) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(CollectionQuote.class).queryBuilder();
            queryBuilder.where().eq("collection_id", collectionId);
            // Ascending show_order gives the collection's display order; without it the database
            // chooses the order.
            queryBuilder.orderBy("show_order", true);
            return dbHelper.createDao(CollectionQuote.class).query(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public List<Review> findReviewsByAuthor(String authorId) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(Review.class).queryBuilder();
            // No ordering here, so reviews come back in whatever order the database yields.
            queryBuilder.where().eq("author_id", authorId);
            return dbHelper.createDao(Review.class).query(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
