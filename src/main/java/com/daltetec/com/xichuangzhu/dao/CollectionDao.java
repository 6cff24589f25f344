/*
 * Reads Collections and CollectionKinds entities through OrmLite, using the DbHelper singleton
 * obtained once in the constructor. Each method builds a QueryBuilder, prepares it and runs it on
 * a Dao from createDao. Any exception is printed and turned into a null result, so callers get
 * null both on failure and, for single-item lookups, when nothing matches. List queries sort by
 * show_order ascending. Collections link to their kind through the kind_id column.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;

import com.daltetec.com.xichuangzhu.model.CollectionKinds;
import com.daltetec.com.xichuangzhu.model.Collections;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.List;

public class CollectionDao {
    private DbHelper ormHelper;
    private Context context;

    public CollectionDao(Context context) {
        this.context = context;
        // If getInstance throws, ormHelper stays null. Every later query then fails on createDao,
        // and the catch blocks turn that into a null result.
        try {
            ormHelper = DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<Collections> getAllCollections() {
        try {
            // The builder and the Dao that runs the prepared query come from separate createDao
            // calls on the same entity class.
            QueryBuilder<Collections, Integer> queryBuilder = ormHelper.createDao(Collections.class).queryBuilder();
            queryBuilder.orderBy("show_order", true);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            Dao<Collections, Integer> collectionDao = ormHelper.createDao(Collections.class);
            List<Collections> collectionsList = collectionDao.query(preparedQuery);
            return collectionsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception; a successful query returns a list, even when it is
        // empty.
        return null;
    }

    public List<CollectionKinds> getAllCollectionKinds() {
        try {
            QueryBuilder<CollectionKinds, Integer> queryBuilder = ormHelper.createDao(CollectionKinds.class).queryBuilder();
            queryBuilder.orderBy("show_order", true);
            PreparedQuery<CollectionKinds> preparedQuery = queryBuilder.prepare();
            Dao<CollectionKinds, Integer> collectionKindDao = ormHelper.createDao(CollectionKinds.class);
            List<CollectionKinds> collectionKindsList = collectionKindDao.query(preparedQuery);
            return collectionKindsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters by the kind's id. A null kinds argument throws inside the try and yields null.
     */
    public List<Collections> getCollectionsByKind(CollectionKinds kinds) {
        try {
            QueryBuilder<Collections, Integer> queryBuilder = ormHelper.createDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("kind_id", kinds.getId());
            queryBuilder.orderBy("show_order", true);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            Dao<Collections, Integer> collectionDao = ormHelper.createDao(Collections.class);
            List<Collections> collectionsList = collectionDao.query(preparedQuery);
            return collectionsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same query as getCollectionsByKind, but takes the kind id directly as a string.
     */
    public List<Collections> getCollectionsByKindId(String id) {
        try {
            QueryBuilder<Collections, Integer> queryBuilder = ormHelper.createDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("kind_id", id);
            queryBuilder.orderBy("show_order", true);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            Dao<Collections, Integer> collectionDao = ormHelper.createDao(Collections.class);
            List<Collections> collectionsList = collectionDao.query(preparedQuery);
            return collectionsList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public CollectionKinds getCollectionKindById(String id) {
        try {
            QueryBuilder<CollectionKinds, Integer> queryBuilder = ormHelper.createDao(CollectionKinds.class).queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<CollectionKinds> preparedQuery = queryBuilder.prepare();
            Dao<CollectionKinds, Integer> collectionKindDao = ormHelper.createDao(CollectionKinds.class);
            List<CollectionKinds> collectionKindsList = collectionKindDao.query(preparedQuery);
            // An unknown id gives an empty list, so get(0) throws IndexOutOfBoundsException. The
            // catch prints it and the method returns null.
            CollectionKinds kind = collectionKindsList.get(0);
            return kind;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or empty name without querying. Otherwise it matches either name or
     * name_tr.
     */
    public CollectionKinds findCollectionKindByName(String name) {
        if (name != null && !name.isEmpty()) {
            try {
                QueryBuilder<CollectionKinds, Integer> queryBuilder = ormHelper.createDao(CollectionKinds.class).queryBuilder();
                // 使用or查询条件匹配name或name_tr
                queryBuilder.where().eq("name", name).or().eq("name_tr", name);
                PreparedQuery<CollectionKinds> preparedQuery = queryBuilder.prepare();
                Dao<CollectionKinds, Integer> collectionKindDao = ormHelper.createDao(CollectionKinds.class);
                List<CollectionKinds> kindList = collectionKindDao.query(preparedQuery);

                // 检查结果是否包含元素
                if (kindList != null && !kindList.isEmpty()) {
                    // 从列表中获取第一个元素
                    return kindList.get(0);
                } else {
                    // 如果列表为空，返回null
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public Collections getCollectionById(String id) {
        try {
            QueryBuilder<Collections, Integer> queryBuilder = ormHelper.createDao(Collections.class).queryBuilder();
            queryBuilder.where().eq("id", id);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            Dao<Collections, Integer> collectionsDao = ormHelper.createDao(Collections.class);
            List<Collections> collectionList = collectionsDao.query(preparedQuery);
            if (collectionList != null && collectionList.size() > 0) {
                return collectionList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public List<Collections> getCollectionsByIds(Object[] objects){
        try {
            QueryBuilder<Collections, Integer> queryBuilder = ormHelper.createDao(Collections.class).queryBuilder();
            // Returns all collections whose id is in the array, in no specified order.
            queryBuilder.where().in("id", objects);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            Dao<Collections, Integer> collectionsDao = ormHelper.createDao(Collections.class);
            List<Collections> collectionList = collectionsDao.query(preparedQuery);
            return collectionList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Returns at most 20 collections across the given kinds, highest works_count first. Kinds with
     * many collections can therefore fill the whole result.
     */
    public List<Collections> getTopCollectionsByKindIds(Object[] objects) {
        try {
            QueryBuilder<Collections, Integer> queryBuilder = ormHelper.createDao(Collections.class).queryBuilder();
            queryBuilder.where().in("kind_id", objects);
            queryBuilder.orderBy("works_count", false);
            queryBuilder.limit(20L);
            PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
            Dao<Collections, Integer> collectionsDao = ormHelper.createDao(Collections.class);
            List<Collections> collectionList = collectionsDao.query(preparedQuery);
            return collectionList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Mirrors findCollectionKindByName for collections: a null or empty title returns null, and
     * otherwise the first row whose name or name_tr equals the title is returned.
     */
    public Collections findCollectionByName(String title) {
        if (title != null && !title.isEmpty()) {
            try {
                QueryBuilder<Collections, Integer> queryBuilder = ormHelper.createDao(Collections.class).queryBuilder();
                // 使用or查询条件匹配name或name_tr
                queryBuilder.where().eq("name", title).or().eq("name_tr", title);
                PreparedQuery<Collections> preparedQuery = queryBuilder.prepare();
                Dao<Collections, Integer> collectionsDao = ormHelper.createDao(Collections.class);
                List<Collections> collectionList = collectionsDao.query(preparedQuery);

                // 确保查询结果包含元素再访问get(0)
                if (collectionList != null && !collectionList.isEmpty()) {
                    return collectionList.get(0);
                } else {
                    // 如果查询结果为空，返回null
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


}
