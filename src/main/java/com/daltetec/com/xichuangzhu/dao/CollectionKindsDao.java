/*
 * Read-only ORMLite queries over collection kinds and their collections, run through the DbHelper
 * singleton obtained in the constructor. Every query method builds a QueryBuilder from a fresh
 * getDao call, prepares it and runs it on the same DAO. Kinds come back sorted by show_order, and
 * a kind's collections are fetched by its id, either as a CollectionKinds object or as a string.
 * Every method catches any exception, prints it and returns null, so callers must treat null as
 * failure, not as an empty result.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionKindsDao {

    private Context context;
    private DbHelper helper;

    /**
     * If getInstance throws, helper stays null; each later query then throws inside its try and
     * returns null.
     */
    public CollectionKindsDao(Context context) {
        this.context = context;
        try {
            helper = DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all kinds in ascending show_order, or null on failure.
     */
    public List<CollectionKinds> getCollectioinKinds(){
        List<CollectionKinds> kinds = null;
        try {
            QueryBuilder<CollectionKinds, Integer> queryBuilder = helper.getDao(CollectionKinds.class).queryBuilder();
            queryBuilder.orderBy("show_order", true);
            PreparedQuery<CollectionKinds> preparedQuery = queryBuilder.prepare();
            kinds = helper.getDao(CollectionKinds.class).query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kinds;
    }

    /**
     * A null kindsMode throws on getId inside the try, so the method returns null.
     */
    public List<Collections> getCollectioins(CollectionKinds kindsMode){
        List<Collections> kinds = null;
        try {
            QueryBuilder<Collections, Integer> queryBuilder = helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("kind_id", kindsMode.getId());
            queryBuilder.orderBy("show_order", true);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            kinds = helper.getDao(Collections.class).query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kinds;
    }

    /**
     * Same query as the CollectionKinds overload, matching kind_id against a string id.
     */
    public List<Collections> getCollectioins(String kindid){
        List<Collections> kinds = null;
        try {
            QueryBuilder<Collections, Integer> queryBuilder = helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("kind_id", kindid);
            queryBuilder.orderBy("show_order", true);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            kinds = helper.getDao(Collections.class).query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kinds;
    }


    /**
     * Returns the first row whose id matches, or null when none match or the query fails.
     */
    public Collections getCollectionsById(String id){
        List<Collections> kinds = null;
        try {
            QueryBuilder<Collections, Integer> queryBuilder = helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            kinds = helper.getDao(Collections.class).query(preparedQuery);
            if(kinds != null && kinds.size() > 0)
                return kinds.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Matches rows whose id is in ids; no ordering is applied, so the row order is whatever the
     * database returns.
     */
    public List<Collections> getCollectionsByIds(Object[] ids){
        List<Collections> kinds = null;
        try {
            QueryBuilder<Collections, Integer> queryBuilder = helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().in("id", ids);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            kinds = helper.getDao(Collections.class).query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kinds;
    }


    /**
     * Collections in any of the given kinds, sorted by works_count descending and cut to the top
     * 20.
     */
    public List<Collections> getCollectionsByKindIds(Object[] ids){
        List<Collections> kinds = null;
        try {
            QueryBuilder<Collections, Integer> queryBuilder = helper.getDao(Collections.class).queryBuilder();
            queryBuilder.where().in("kind_id", ids);
            queryBuilder.orderBy("works_count", false);
            queryBuilder.limit((long)20);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            kinds = helper.getDao(Collections.class).query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return kinds;
    }
}
