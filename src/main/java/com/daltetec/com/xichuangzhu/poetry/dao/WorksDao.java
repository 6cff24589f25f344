/*
 * Looks up works, collection links, reviews and collections in the shared DbHelper database with
 * ORMLite query builders. Two methods work as a pair: findWorksByWorkId returns the collection
 * links of one work, and findCollectionByWork resolves one such link to its Collections row. Each
 * method creates a Dao once for the query builder and again for the query. It catches any
 * exception, prints it and returns null, so a null result can mean a failed query or, for the
 * single-row lookups, no match.
 */
package com.daltetec.com.xichuangzhu.poetry.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class WorksDao {

    private DbHelper dbHelper;
    private Context context;

    public WorksDao(Context context) {
        this.context = context;
        try {
            // A failure here leaves dbHelper null, after which every method below throws inside
            // its try and returns null.
            dbHelper = DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过 collection 查 works
     */
    public List<CollectionWorks> findWorksByCollection(Collections collection) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(CollectionWorks.class).queryBuilder();
            // A null collection throws inside the try and yields null; rows are sorted by
            // ascending show_order, as in findWorksByCollectionId.
            queryBuilder.where().eq("collection_id", collection.getId());
            queryBuilder.orderBy("show_order", true);
            return dbHelper.createDao(CollectionWorks.class).query(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<Review> findReviewsByWork(int work_id) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(Review.class).queryBuilder();
            queryBuilder.where().eq("work_id", work_id);
            return dbHelper.createDao(Review.class).query(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the local copy of a work by string id and converts the first match with toWorks; no
     * match gives null.
     */
    public Works findLocalWork(String work_id) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(LocalWorks.class).queryBuilder();
            queryBuilder.where().eq("id", work_id);
            List<LocalWorks> works = dbHelper.createDao(LocalWorks.class).query(queryBuilder.prepare());
            if (works != null && works.size() > 0) {
                return works.get(0).toWorks();
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<CollectionWorks> findWorksByCollectionId(String collection_id) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(CollectionWorks.class).queryBuilder();
            queryBuilder.where().eq("collection_id", collection_id);
            queryBuilder.orderBy("show_order", true);
            return dbHelper.createDao(CollectionWorks.class).query(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unordered; each returned link can be passed to findCollectionByWork to reach its collection.
     */
    public List<CollectionWorks> findWorksByWorkId(int work_id) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(CollectionWorks.class).queryBuilder();
            queryBuilder.where().eq("work_id", work_id);
            return dbHelper.createDao(CollectionWorks.class).query(queryBuilder.prepare());

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Collections findCollectionByWork(CollectionWorks work) {
        try {
            QueryBuilder queryBuilder = dbHelper.createDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("id", work.getCollection_id());
            List<Collections> collections = dbHelper.createDao(Collections.class).query(queryBuilder.prepare());

            // If several rows share the id only the first is returned; none gives null.
            if (collections != null && collections.size() > 0) {
                return collections.get(0);
            } else {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
