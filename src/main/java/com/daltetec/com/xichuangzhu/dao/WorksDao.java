/*
 * Reads poems from a local SQLite database through ORMLite and hands them to callers, mostly as
 * Works objects. The LocalWorks table holds the works themselves, and the CollectionWorks table
 * holds collection membership rows. Collection queries first pick membership rows, then look up
 * each work by its local id through findWorkById or findLocalWorkById. Keyed lookups send their
 * keys in batches of 400 and rebuild the result in input order. Only reSortWorks writes, by
 * rewriting the show_order column that getWorks sorts by. Nearly every public method catches its
 * own exceptions and prints them, returning null, an empty list or the partial result.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.CollectionWorks;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class WorksDao {

    /**
     * Stays null if DbHelper.getInstance throws in the constructor. Some methods check for that
     * and return null or an empty result. Others dereference it inside their try block, so the
     * exception lands in their catch.
     */
    private DbHelper databaseHelper;
    private Context context;

    /**
     * Passes false as the second argument of DbHelper.getInstance. A failure here is printed
     * instead of thrown, so construction always succeeds, possibly with no helper.
     */
    public WorksDao(Context context) {
        this.context = context;
        try {
            databaseHelper = DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Fallback path of getRandomWork. buildShiCiQuery limits rows to shi or ci works of the 唐 and
     * 宋 dynasties, and ORDER BY RANDOM() with LIMIT 1 lets SQLite pick one row. Returns null when
     * nothing matches or the query throws.
     */
    private Works getRandomWorks() {
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = buildShiCiQuery();
            queryBuilder.orderByRaw("RANDOM()").limit(1L);
            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            LocalWorks lacalWorks = databaseHelper.createDao(LocalWorks.class).queryForFirst(prepareQuery);
            return lacalWorks == null ? null : lacalWorks.toWorks();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shared lookup behind the id and remote_id finders. It removes blank and repeated keys,
     * queries them in batches, optionally narrows by a keyword, and returns the works in the order
     * each key first appeared. Keys with no row, rows with an empty key column and rows that fail
     * to convert are left out, so the result can be shorter than the input. The column name goes
     * into the query as given; only the fixed strings "id" and "remote_id" are passed in.
     */
    private List<Works> findWorksByColumn(String column, List<String> rawValues, String keyword) {
        List<Works> result = new ArrayList<>();
        // A missing helper or an empty key list gives an empty list, never null.
        if (databaseHelper == null || rawValues == null || rawValues.isEmpty()) {
            return result;
        }
        List<String> values = new ArrayList<>();
        // The LinkedHashSet only detects repeats, and values keeps first-occurrence order. For
        // example, ["b", "a", "b", ""] becomes ["b", "a"].
        Set<String> seen = new LinkedHashSet<>();
        for (String value : rawValues) {
            if (!TextUtils.isEmpty(value) && seen.add(value)) {
                values.add(value);
            }
        }
        if (values.isEmpty()) {
            return result;
        }
        String normalizedKeyword = keyword == null ? "" : keyword.trim();
        // A null or all-whitespace keyword yields null here, which skips the LIKE clause so every
        // key can match. Otherwise " 春 " becomes "%春%". The keyword keeps any % or _ it contains.
        String likeKeyword = TextUtils.isEmpty(normalizedKeyword) ? null : "%" + normalizedKeyword + "%";
        Map<String, Works> map = new HashMap<>();
        try {
            // Each IN list holds at most 400 keys. For example, 950 keys run as three queries of
            // 400, 400 and 150 keys.
            int batchSize = 400;
            for (int start = 0; start < values.size(); start += batchSize) {
                // subList is only a view of values, so the batch is copied into its own ArrayList
                // before it is given to the query builder.
                List<String> batch = new ArrayList<>(values.subList(start, Math.min(start + batchSize, values.size())));
                QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
                Where<LocalWorks, Integer> where = queryBuilder.where();
                where.in(column, batch);
                // The keyword clause is ANDed onto the IN clause. It matches the pattern in any of
                // six columns: title, content and author, each in plain and _tr form. The six
                // SelectArgs all bind the same pattern.
                if (likeKeyword != null) {
                    where.and().raw(
                            "(title LIKE ? OR title_tr LIKE ? OR content LIKE ? OR content_tr LIKE ? OR author LIKE ? OR author_tr LIKE ?)",
                            new SelectArg(SqlType.STRING, likeKeyword),
                            new SelectArg(SqlType.STRING, likeKeyword),
                            new SelectArg(SqlType.STRING, likeKeyword),
                            new SelectArg(SqlType.STRING, likeKeyword),
                            new SelectArg(SqlType.STRING, likeKeyword),
                            new SelectArg(SqlType.STRING, likeKeyword)
                    );
                }
                List<LocalWorks> localWorks = databaseHelper.createDao(LocalWorks.class).query(queryBuilder.prepare());
                if (localWorks == null) {
                    continue;
                }
                for (LocalWorks item : localWorks) {
                    if (item == null) {
                        continue;
                    }
                    // Rows are keyed by the same column the caller searched, so map keys line up
                    // with the entries of values. If the table holds two rows with one key, the
                    // row read last replaces the earlier one.
                    String key = "remote_id".equals(column) ? item.getRemoteId() : item.getId();
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    try {
                        Works works = item.toWorks();
                        if (works != null) {
                            map.put(key, works);
                        }
                    } catch (Exception ignored) {
                        // 跳过损坏记录，不影响其余结果
                    }
                }
            }
        } catch (Exception e) {
            // A failing batch ends the loop, but works collected from earlier batches are still
            // returned below.
            e.printStackTrace();
        }
        // Rebuilds the output in input order, because neither the HashMap nor the SQL result keeps
        // that order. For example, keys [7, 3] give work 7 first, even when the database returns 3
        // first.
        for (String value : values) {
            Works works = map.get(value);
            if (works != null) {
                result.add(works);
            }
        }
        return result;
    }

    /**
     * Builds a CollectionWorks query that ANDs one IN clause per non-empty list, over
     * work_dynasty, work_author, work_kind and collection_id. Returns null when every list is null
     * or empty, and findRandomCollectionWork takes that to mean no filter.
     */
    private QueryBuilder<CollectionWorks, Integer> buildCollectionQuery(List<String> dynasties,
                                                                          List<String> authors,
                                                                          List<String> kinds,
                                                                          List<String> collections) throws Exception {
        QueryBuilder<CollectionWorks, Integer> queryBuilder = databaseHelper.createDao(CollectionWorks.class).queryBuilder();
        Where<CollectionWorks, Integer> where = queryBuilder.where();
        // Counts the clauses already pushed, so and() is only called once there is an earlier
        // clause to join to.
        int whereNumber = 0;
        if (isNonEmpty(dynasties)) {
            where.in("work_dynasty", dynasties);
            whereNumber++;
        }
        if (isNonEmpty(authors)) {
            if (whereNumber > 0) {
                where.and();
            }
            where.in("work_author", authors);
            whereNumber++;
        }
        if (isNonEmpty(kinds)) {
            if (whereNumber > 0) {
                where.and();
            }
            where.in("work_kind", kinds);
            whereNumber++;
        }
        if (isNonEmpty(collections)) {
            if (whereNumber > 0) {
                where.and();
            }
            where.in("collection_id", collections);
            whereNumber++;
        }
        return whereNumber == 0 ? null : queryBuilder;
    }

    /**
     * Starts a LocalWorks query limited to kind shi or ci and dynasty 唐 or 宋. Callers add their
     * own ordering and limit.
     */
    private QueryBuilder<LocalWorks, Integer> buildShiCiQuery() throws Exception {
        QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
        Where<LocalWorks, Integer> where = queryBuilder.where();
        where.in("kind", Arrays.asList("shi", "ci"));
        where.and().in("dynasty", "唐", "宋");
        return queryBuilder;
    }

    /**
     * Picks one random matching membership row and resolves its work_id through findWorkById.
     * Returns null in these cases: no filter applies, no row matches, work_id is empty, the works
     * table has no such id, or a query throws.
     */
    private Works findRandomCollectionWork(List<String> dynasties, List<String> authors, List<String> kinds, List<String> collections) {
        try {
            QueryBuilder<CollectionWorks, Integer> queryBuilder = buildCollectionQuery(dynasties, authors, kinds, collections);
            if (queryBuilder == null) {
                return null;
            }
            queryBuilder.orderByRaw("RANDOM()").limit(1L);
            CollectionWorks collectionWorks = databaseHelper.createDao(CollectionWorks.class).queryForFirst(queryBuilder.prepare());
            if (collectionWorks == null || TextUtils.isEmpty(collectionWorks.getWork_id())) {
                return null;
            }
            return findWorkById(collectionWorks.getWork_id());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Filters take effect only when they match something. With at least one non-empty list, it
     * first tries a random work from the matching collection rows. If that gives null, or no
     * filter is set, it falls back to a random 唐 or 宋 shi or ci work. So authors=["X"], with no
     * collection rows for X, still returns an unfiltered random work.
     */
    public Works getRandomWork(List<String> dynasties, List<String> authors, List<String> kinds, List<String> collections) {
        if (databaseHelper == null) {
            return null;
        }
        boolean hasFilter = isNonEmpty(dynasties)
                || isNonEmpty(authors)
                || isNonEmpty(kinds)
                || isNonEmpty(collections);
        if (hasFilter) {
            Works works = findRandomCollectionWork(dynasties, authors, kinds, collections);
            if (works != null) {
                return works;
            }
        }
        return getRandomWorks();
    }

    /**
     * Remote ids pass through unchanged. A non-blank keyword also requires a LIKE match on title,
     * content or author.
     */
    public List<Works> findWorksByRemoteIds(List<String> remoteIds, String keyword) {
        return findWorksByColumn("remote_id", remoteIds, keyword);
    }

    /**
     * Ids are reduced to positive values and turned into strings before the lookup, so null, zero
     * and negative ids simply find nothing.
     */
    public List<Works> findWorksByIds(List<Integer> ids, String keyword) {
        return findWorksByColumn("id", positiveIdStrings(ids), keyword);
    }

    /**
     * Pages through works whose title or content contains keywords, highest posts_count first. An
     * empty keyword pages through every work. The keyword is bound through SelectArg, but any % or
     * _ in it still acts as a LIKE wildcard. Returns null on failure.
     */
    public List<Works> searchWorks(String keywords, long skip, long limit) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            if (!TextUtils.isEmpty(keywords)) {
                queryBuilder.where().like("title", new SelectArg("%" + keywords + "%"))
                        .or().like("content", new SelectArg("%" + keywords + "%"));
            }
            // skip is the row offset and limit the page size. Page three of twenty rows uses
            // skip=40 and limit=20. The false in orderBy means descending order.
            queryBuilder.offset(skip).limit(limit);
            queryBuilder.orderBy("posts_count", false);
            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> localWorks = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            for (LocalWorks works: localWorks) {
                list.add(works.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * All works whose title or content contains search (all works when it is empty), in
     * show_order. Returns null on failure.
     */
    public List<Works> getWorks(String search) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            if (!TextUtils.isEmpty(search)) {
                queryBuilder.where().like("title", new SelectArg("%" + search + "%"))
                        .or().like("content", new SelectArg("%" + search + "%"));
            }
            queryBuilder.orderBy("show_order", true);
            // No offset or limit is set, so every matching row is loaded and converted in one
            // call.
            for (LocalWorks works : databaseHelper.createDao(LocalWorks.class).query(queryBuilder.prepare())) {
                list.add(works.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Gives every work a new random show_order, so getWorks lists them in a new order.
     */
    public void reSortWorks() {
        try {
            // Runs a raw UPDATE that skips the query builder. SQLite evaluates RANDOM() once per
            // row, so each work gets its own value rather than all sharing one.
            databaseHelper.createDao(LocalWorks.class).updateRaw("UPDATE works SET show_order = RANDOM()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pages through works whose author equals author exactly. A non-empty title narrows this to
     * titles containing it. Ordered by posts_count descending; returns null on failure.
     */
    public List<Works> findWorksByAuthor(String title, String author, long skip, long limit) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = queryBuilder.where()
                    .eq("author", author);
            if (!TextUtils.isEmpty(title)) {
                where.and().like("title", new SelectArg("%" + title + "%"));
            }
            queryBuilder.offset(skip).limit(limit);
            queryBuilder.orderBy("posts_count", false);
            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> localWorks = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            for (LocalWorks works: localWorks) {
                list.add(works.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Calls listWorksFiltered with no keyword, so it returns an empty list when all three lists
     * are null or empty.
     */
    public List<Works> listWorksByFilters(List<String> dynasties, List<String> authors, List<String> kinds, long skip, long limit) {
        return listWorksFiltered(dynasties, authors, kinds, null, skip, limit);
    }

    /**
     * ANDs one IN clause per non-empty filter list with an optional keyword clause, then pages by
     * posts_count descending. With no filter and no keyword it returns an empty list rather than
     * every work. On failure it prints the error and returns the list as far as it was filled,
     * never null.
     */
    public List<Works> searchWorksFiltered(List<String> dynasties, List<String> authors,
                                           List<String> kinds, String keywords, int scope,
                                           long skip, long limit) {
        List<Works> list = new ArrayList<>();
        boolean hasDynasty = dynasties != null && !dynasties.isEmpty();
        boolean hasAuthor = authors != null && !authors.isEmpty();
        boolean hasKind = kinds != null && !kinds.isEmpty();
        boolean hasKeywords = !TextUtils.isEmpty(keywords);
        if (!hasDynasty && !hasAuthor && !hasKind && !hasKeywords) {
            return list;
        }
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder =
                    databaseHelper.createDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = queryBuilder.where();
            // Clauses are pushed without and() and only counted. One and(whereNumber) at the end
            // joins them all. For example, a dynasty, a kind and a keyword give whereNumber=3 and
            // (a AND b AND c).
            int whereNumber = 0;
            if (hasDynasty) {
                where.in("dynasty", dynasties);
                whereNumber++;
            }
            if (hasAuthor) {
                where.in("author", authors);
                whereNumber++;
            }
            if (hasKind) {
                where.in("kind", kinds);
                whereNumber++;
            }
            if (hasKeywords) {
                String like = "%" + keywords.trim() + "%";
                // scope 1 matches title and scope 2 matches content. Any other value pushes three
                // LIKEs and folds them with or(3) into one group. Each branch therefore leaves
                // exactly one clause, which is why whereNumber rises by one.
                if (scope == 1) {
                    where.like("title", new SelectArg(like));
                } else if (scope == 2) {
                    where.like("content", new SelectArg(like));
                } else {
                    where.like("title", new SelectArg(like));
                    where.like("content", new SelectArg(like));
                    where.like("author", new SelectArg(like));
                    where.or(3);
                }
                whereNumber++;
            }
            // With exactly one clause there is nothing to join, so the and step is skipped.
            if (whereNumber > 1) {
                where.and(whereNumber);
            }
            queryBuilder.offset(skip).limit(limit);
            queryBuilder.orderBy("posts_count", false);
            List<LocalWorks> localWorks =
                    databaseHelper.createDao(LocalWorks.class).query(queryBuilder.prepare());
            for (LocalWorks works : localWorks) {
                list.add(works.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 调用 searchWorksFiltered，scope 取 0（标题、正文、作者一起搜）。
     */
    public List<Works> listWorksFiltered(List<String> dynasties, List<String> authors,
                                         List<String> kinds, String keywords, long skip, long limit) {
        return searchWorksFiltered(dynasties, authors, kinds, keywords, 0, skip, limit);
    }

    /**
     * Pages through works filtered by an optional single dynasty and optional author and kind_cn
     * lists, ANDed together and ordered by posts_count descending. The kind list is compared with
     * kind_cn, not kind. Returns null on failure.
     */
    public List<Works> listWorksByDynasty(String dynasty, List<String> authors, List<String> kindCns, long skip, long limit) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = queryBuilder.where();
            // hasPre records whether any clause exists yet, so and() is only used between clauses.
            boolean hasPre = false;
            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("dynasty", dynasty);
                hasPre = true;
            }
            if (authors != null && authors.size() > 0) {
                if (!hasPre) {
                    where.in("author", authors);
                } else {
                    where.and().in("author", authors);
                }
                hasPre = true;
            }
            if (kindCns != null && kindCns.size() > 0) {
                if (!hasPre) {
                    where.in("kind_cn", kindCns);
                } else {
                    where.and().in("kind_cn", kindCns);
                }
            }
            queryBuilder.offset(skip).limit(limit);
            queryBuilder.orderBy("posts_count", false);
            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> localWorks = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            for (LocalWorks works: localWorks) {
                list.add(works.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Pages through CollectionWorks rows that match the optional dynasty, author, kind and
     * collection filters. Each row is converted with its own toWorks, with no lookup in the works
     * table. Returns null on failure.
     */
    public List<Works> listCollectionWorks(String dynasty, List<String> authors, List<String> kinds, List<String> collect, long skip, long limit) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<CollectionWorks, Integer> queryBuilder = databaseHelper.createDao(CollectionWorks.class).queryBuilder();
            Where<CollectionWorks, Integer> where = queryBuilder.where();
            boolean hasPre = false;
            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("work_dynasty", dynasty);
                hasPre = true;
            }
            if (authors != null && authors.size() > 0) {
                if (!hasPre) {
                    where.in("work_author", authors);
                    hasPre = true;
                } else {
                    where.and().in("work_author", authors);
                }
            }
            if (kinds != null && kinds.size() > 0) {
                if (!hasPre) {
                    where.in("work_kind", kinds);
                    hasPre = true;
                } else {
                    where.and().in("work_kind", kinds);
                }
            }
            if (collect != null && collect.size() > 0) {
                if (!hasPre) {
                    where.in("collection", collect);
                } else {
                    where.and().in("collection", collect);
                }
            }
            // Sorts by descending show_order of the collection rows, unlike getWorks, which sorts
            // LocalWorks by ascending show_order.
            queryBuilder.orderBy("show_order", false);
            queryBuilder.offset(skip).limit(limit);
            PreparedQuery<CollectionWorks> prepareQuery = queryBuilder.prepare();
            List<CollectionWorks> collWorks = databaseHelper.createDao(CollectionWorks.class).query(prepareQuery);
            for (CollectionWorks works: collWorks) {
                list.add(works.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Filters like listCollectionWorks, except that the first condition is a work_title substring
     * match instead of a dynasty. Any % or _ in keywords acts as a wildcard.
     */
    public List<Works> searchCollectionWorks(String keywords, List<String> authors, List<String> kinds, List<String> collect, long skip, long limit) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<CollectionWorks, Integer> queryBuilder = databaseHelper.createDao(CollectionWorks.class).queryBuilder();
            Where<CollectionWorks, Integer> where = queryBuilder.where();
            boolean hasPre = false;
            if (!TextUtils.isEmpty(keywords)) {
                where.like("work_title", new SelectArg("%" + keywords + "%"));
                hasPre = true;
            }
            if (authors != null && authors.size() > 0) {
                if (!hasPre) {
                    where.in("work_author", authors);
                    hasPre = true;
                } else {
                    where.and().in("work_author", authors);
                }
            }
            if (kinds != null && kinds.size() > 0) {
                if (!hasPre) {
                    where.in("work_kind", kinds);
                    hasPre = true;
                } else {
                    where.and().in("work_kind", kinds);
                }
            }
            if (collect != null && collect.size() > 0) {
                if (!hasPre) {
                    where.in("collection", collect);
                } else {
                    where.and().in("collection", collect);
                }
            }
            queryBuilder.orderBy("show_order", false);
            queryBuilder.offset(skip).limit(limit);
            PreparedQuery<CollectionWorks> prepareQuery = queryBuilder.prepare();
            List<CollectionWorks> collWorks = databaseHelper.createDao(CollectionWorks.class).query(prepareQuery);
            for (CollectionWorks works: collWorks) {
                list.add(works.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Returns a random page of collection rows ANDed over the non-empty filter lists. Each row is
     * resolved to a full work through findWorkById, one query per row. A work_id with no works row
     * puts null into the list, so entries can be null. On failure it returns the works gathered so
     * far, not null.
     */
    public List<Works> listRandomCollectionWorks(List<String> dynasties, List<String> authors, List<String> kinds, List<String> collects, long skip, long limit) {
        List<Works> list = new ArrayList<>();
        try {
            QueryBuilder<CollectionWorks, Integer> queryBuilder = databaseHelper.createDao(CollectionWorks.class).queryBuilder();
            Where<CollectionWorks, Integer> where = queryBuilder.where();
            // Same counted-clause scheme as searchWorksFiltered: clauses are pushed bare and
            // joined once with and(whereNumber).
            int whereNumber = 0;
            if (dynasties != null && dynasties.size() > 0) {
                where.in("work_dynasty", dynasties);
                whereNumber++;
            }
            if (authors != null && authors.size() > 0) {
                where.in("work_author", authors);
                whereNumber++;
            }
            if (kinds != null && kinds.size() > 0) {
                where.in("work_kind", kinds);
                whereNumber++;
            }
            if (collects != null && collects.size() > 0) {
                where.in("collection_id", collects);
                whereNumber++;
            }
            if (whereNumber > 1) {
                where.and(whereNumber);
            }
            // ORDER BY RANDOM() with an offset reshuffles on every call. skip therefore does not
            // walk a fixed order, and two pages can share rows.
            queryBuilder.orderByRaw("RANDOM()").limit(limit);
            queryBuilder.offset(skip).limit(limit);
            PreparedQuery<CollectionWorks> prepareQuery = queryBuilder.prepare();
            List<CollectionWorks> collWorks = databaseHelper.createDao(CollectionWorks.class).query(prepareQuery);
            for (CollectionWorks works: collWorks) {
                list.add(findWorkById(works.getWork_id()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }

    /**
     * Filters like listCollectionWorks, with a single dynasty, but in random order. Returns the
     * raw LocalWorks rows found through findLocalWorkById. An entry is null when its work_id has
     * no row or the lookup throws.
     */
    public List<LocalWorks> listRandomCollectionEntries(String dynasty, List<String> authors, List<String> kinds, List<String> collect, long skip, long limit) {
        List<LocalWorks> list = new ArrayList<>();
        try {
            QueryBuilder<CollectionWorks, Integer> queryBuilder = databaseHelper.createDao(CollectionWorks.class).queryBuilder();
            Where<CollectionWorks, Integer> where = queryBuilder.where();
            boolean hasPre = false;
            if (!TextUtils.isEmpty(dynasty)) {
                where.eq("work_dynasty", dynasty);
                hasPre = true;
            }
            if (authors != null && authors.size() > 0) {
                if (!hasPre) {
                    where.in("work_author", authors);
                    hasPre = true;
                } else {
                    where.and().in("work_author", authors);
                }
            }
            if (kinds != null && kinds.size() > 0) {
                if (!hasPre) {
                    where.in("work_kind", kinds);
                    hasPre = true;
                } else {
                    where.and().in("work_kind", kinds);
                }
            }
            if (collect != null && collect.size() > 0) {
                if (!hasPre) {
                    where.in("collection", collect);
                } else {
                    where.and().in("collection", collect);
                }
            }
            queryBuilder.orderByRaw("RANDOM()").limit(limit);
            queryBuilder.offset(skip).limit(limit);
            PreparedQuery<CollectionWorks> prepareQuery = queryBuilder.prepare();
            List<CollectionWorks> collWorks = databaseHelper.createDao(CollectionWorks.class).query(prepareQuery);
            for (CollectionWorks works : collWorks) {
                LocalWorks localWorks = findLocalWorkById(works.getWork_id());
                list.add(localWorks);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }

    /**
     * 搜索本地诗词数据。
     *
     * 当 includeTranslation=true 时同时搜 translation/title/content 及其 _tr 字段，
     * 否则只搜 title/content 及其 _tr 字段。关键词去空白后不足 4 个字符时不搜索。
     *
     * @param keyword 用户输入的关键词
     * @param includeTranslation 是否也搜 translation 字段
     * @param limit 最大返回数
     * @return 命中的 Works 列表，失败/未命中返回空列表
     */
    public List<Works> searchLeanCloudWorks(String keyword, boolean includeTranslation, int limit) {
        List<Works> list = new ArrayList<>();
        if (TextUtils.isEmpty(keyword) || databaseHelper == null) {
            return list;
        }
        String trimmed = keyword.trim();
        // length() counts UTF-16 units. Four CJK characters pass, while "春眠" (length 2) returns an
        // empty list.
        if (trimmed.length() < 4) {
            return list;
        }
        // 原词及两种转换结果去重后一起参与 OR LIKE
        LinkedHashSet<String> keywordSet = new LinkedHashSet<>();
        keywordSet.add(trimmed);
        try {
            // A converted form joins the set only if it is non-empty and at least four units long.
            // The set drops a form that equals one already added.
            String simplified = ChineseConverter.getInstance().toSimplified(trimmed);
            String traditional = ChineseConverter.getInstance().toTraditional(trimmed);
            if (!TextUtils.isEmpty(simplified) && simplified.length() >= 4) {
                keywordSet.add(simplified);
            }
            if (!TextUtils.isEmpty(traditional) && traditional.length() >= 4) {
                keywordSet.add(traditional);
            }
        } catch (Exception ignored) {
            // 转换失败不影响原词搜索
        }
        // Every variant is matched against every field. For example, two variants with
        // includeTranslation set give 2 × 6 = 12 LIKE clauses.
        String[] fields = includeTranslation
                ? new String[]{"translation", "translation_tr", "title", "title_tr", "content", "content_tr"}
                : new String[]{"title", "title_tr", "content", "content_tr"};
        try {
            QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = qb.where();
            // All LIKE clauses are pushed first and joined once with or(clauseCount). A single
            // clause needs no join.
            int clauseCount = 0;
            for (String keywordItem : keywordSet) {
                // stripWildcards removes % and _, so a variant cannot widen its own match. For
                // example, "春_风" is searched as "%春风%".
                String like = "%" + stripWildcards(keywordItem) + "%";
                for (String field : fields) {
                    where.like(field, new SelectArg(like));
                    clauseCount++;
                }
            }
            if (clauseCount == 0) return list;
            if (clauseCount > 1) {
                where.or(clauseCount);
            }
            // A limit of zero or less still fetches at most one row, and no offset is used.
            qb.limit((long) Math.max(1, limit));
            PreparedQuery<LocalWorks> prepared = qb.prepare();
            List<LocalWorks> rows = databaseHelper.createDao(LocalWorks.class).query(prepared);
            for (LocalWorks row : rows) {
                Works works = row.toWorks();
                if (works == null) continue;
                // 把行内 translation_tr 写入 Works 的 translationTr 字段
                if (!TextUtils.isEmpty(row.getTranslation_tr())) {
                    works.put("translationTr", row.getTranslation_tr());
                }
                // objectId 为空时用 remote_id 回填
                if (TextUtils.isEmpty(works.getObjectId()) && !TextUtils.isEmpty(row.getRemoteId())) {
                    works.setObjectId(row.getRemoteId());
                }
                list.add(works);
            }
        } catch (Exception e) {
            // On failure it prints the error and returns the works added so far, never null.
            e.printStackTrace();
        }
        return list;
    }

    /** 按关键词的两种转换结果搜索，结果按 CASE WHEN 分级排序：标题完全相同 → 标题包含 → 作者包含 → 其余，
     *  同级按 posts_count DESC。
     *
     *  关键词去掉 % 和 _ 后用 % 包裹做模糊匹配。
     *  @param scope 1 仅搜 title/title_tr；2 仅搜 content/content_tr；其它同时查 title/author/content 及其 _tr 字段
     *  @param kind 额外按 kind 过滤；传 null/空跳过
     *  @param offset/limit 分页
     */
    public List<Works> searchWorksRanked(String keywords, int scope, String kind, long offset, long limit) {
        List<Works> list = new ArrayList<>();
        if (TextUtils.isEmpty(keywords)) return list;
        String trimmed = keywords.trim();
        // 第一次转换失败时两者都保留原词；第二次失败时只有它保留原词
        String simplified = trimmed;
        String traditional = trimmed;
        try {
            simplified = ChineseConverter.getInstance().toSimplified(trimmed);
            traditional = ChineseConverter.getInstance().toTraditional(keywords.trim());
        } catch (Exception ignored) {
            // 转换失败时使用原词
        }
        // 两个变体去重，任一变体命中即可
        LinkedHashSet<String> variants = new LinkedHashSet<>();
        // Null or empty conversion results are dropped. If both are empty the method returns an
        // empty list before touching the database.
        if (!TextUtils.isEmpty(simplified)) variants.add(simplified);
        if (!TextUtils.isEmpty(traditional)) variants.add(traditional);
        if (variants.isEmpty()) return list;
        try {
            QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = qb.where();
            // 累计 LIKE 子句数量，最后用 where.or(N) 把它们连成 OR 链
            int likeCount = 0;
            for (String keyword : variants) {
                String like = "%" + stripWildcards(keyword) + "%";
                // Each variant adds 2 clauses for scope 1 or 2, and 6 for any other scope. Two
                // variants at scope 0 give likeCount=12, joined into one OR group.
                if (scope == 1) {
                    where.like("title", new SelectArg(like));
                    where.like("title_tr", new SelectArg(like));
                    likeCount += 2;
                } else if (scope == 2) {
                    where.like("content", new SelectArg(like));
                    where.like("content_tr", new SelectArg(like));
                    likeCount += 2;
                } else {
                    where.like("title", new SelectArg(like));
                    where.like("title_tr", new SelectArg(like));
                    where.like("author", new SelectArg(like));
                    where.like("author_tr", new SelectArg(like));
                    where.like("content", new SelectArg(like));
                    where.like("content_tr", new SelectArg(like));
                    likeCount += 6;
                }
            }
            if (likeCount > 1) {
                where.or(likeCount);
            }
            // The kind filter is pushed after the OR group, and and(2) joins the two into (LIKE OR
            // ...) AND kind = ?.
            if (!TextUtils.isEmpty(kind)) {
                where.eq("kind", kind);
                where.and(2);
            }
            // Paging is applied unconditionally here, whereas searchWorksFuzzy skips it when limit
            // is not positive.
            qb.offset(offset).limit(limit);
            // orderByRaw receives a plain string, so the keywords reach it as literals built by
            // quoteSql, not as bound arguments.
            qb.orderByRaw(buildRankOrderSql(variants));
            PreparedQuery<LocalWorks> prepared = qb.prepare();
            List<LocalWorks> rows = databaseHelper.createDao(LocalWorks.class).query(prepared);
            for (LocalWorks row : rows) {
                list.add(row.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 构建 CASE WHEN 排序表达式，任一关键词命中即归入该级：
     *    title 或 title_tr 与关键词相同 THEN 0
     *    title 或 title_tr 包含关键词 THEN 1
     *    author 或 author_tr 包含关键词 THEN 2
     *    ELSE 3
     *  之后按 posts_count 降序。关键词经 stripWildcards 和 quoteSql 处理后写入 SQL。
     */
    private static String buildRankOrderSql(Set<String> keywords) {
        StringBuilder exact = new StringBuilder();
        StringBuilder title = new StringBuilder();
        StringBuilder author = new StringBuilder();
        for (String kw : keywords) {
            String quotedExact = quoteSql(stripWildcards(kw));
            String quotedLike = quoteSql("%" + stripWildcards(kw) + "%");
            // Each keyword adds two terms and a trailing " OR " to each builder. For ["春"], exact
            // becomes "title = '春' OR title_tr = '春' OR ", and trimTrailingOr then drops the last
            // separator.
            exact.append("title = ").append(quotedExact).append(" OR ")
                    .append("title_tr = ").append(quotedExact).append(" OR ");
            title.append("title LIKE ").append(quotedLike).append(" OR ")
                    .append("title_tr LIKE ").append(quotedLike).append(" OR ");
            author.append("author LIKE ").append(quotedLike).append(" OR ")
                    .append("author_tr LIKE ").append(quotedLike).append(" OR ");
        }
        // 去掉末尾多余的 " OR "
        trimTrailingOr(exact);
        trimTrailingOr(title);
        trimTrailingOr(author);
        // CAST(posts_count AS INTEGER) compares counts as numbers inside each rank, so 10 sorts
        // above 9 even when the column holds text. Callers pass a non-empty set; searchWorksRanked
        // returns early when it is empty.
        return "CASE WHEN " + exact + " THEN 0 "
                + "WHEN " + title + " THEN 1 "
                + "WHEN " + author + " THEN 2 "
                + "ELSE 3 END, CAST(posts_count AS INTEGER) DESC";
    }

    /** 把字符串转成 sqlite 字面量，单引号转义。 */
    private static String quoteSql(String s) {
        // For example, O'Neil becomes 'O''Neil', which SQLite reads back as O'Neil.
        return "'" + s.replace("'", "''") + "'";
    }

    /** 去掉输入中的 LIKE 通配符（% 任意多字符 / _ 任意单字符），避免意外扩大匹配范围。 */
    private static String stripWildcards(String s) {
        // For example, "a%b_c" becomes "abc".
        return s.replace("%", "").replace("_", "");
    }

    /** 把末尾的 " OR " 去掉（长度不足 4 时不动）。 */
    private static void trimTrailingOr(StringBuilder sb) {
        int len = sb.length();
        // Cuts the last four characters without checking that they are " OR ". So it must only be
        // called on a builder that ends with that separator or is shorter than four characters.
        if (len >= 4) sb.setLength(len - 4);
    }

    /**
     * 模糊匹配搜索。
     * - 关键词的两种转换结果、其中的两字片段、单字三组一起做 OR LIKE 匹配
     * - 去掉通配字符，避免意外扩大匹配
     * - 按 buildCaseOrderSql 的分级排序
     *
     * keywords 形如 "春眠不觉晓" 时切出两字片段
     * ("春眠","眠不","不觉","觉晓")，去重后参与匹配。
     */
    public List<Works> searchWorksFuzzy(String keywords, int scope, String kind, long offset, long limit) {
        List<Works> list = new ArrayList<>();
        if (TextUtils.isEmpty(keywords) || databaseHelper == null) return list;
        String trimmed = keywords.trim();
        // 第一次转换失败时两者都保留原词；第二次失败时只有它保留原词
        String simplified = trimmed;
        String traditional = trimmed;
        try {
            simplified = ChineseConverter.getInstance().toSimplified(trimmed);
            traditional = ChineseConverter.getInstance().toTraditional(keywords.trim());
        } catch (Exception ignored) {
            // 转换失败时使用原词
        }
        // 用 LinkedHashSet 去掉变体间重复
        LinkedHashSet<String> exactVariants = new LinkedHashSet<>();
        LinkedHashSet<String> bigramVariants = new LinkedHashSet<>();
        LinkedHashSet<String> unigramVariants = new LinkedHashSet<>();
        // Each non-empty variant adds its whole text, every two-character window and every single
        // character. A one-character variant gives no bigram, since the loop needs vi + 1 < vLen.
        for (String variant : new String[]{simplified, traditional}) {
            if (TextUtils.isEmpty(variant)) continue;
            exactVariants.add(variant);
            int vLen = variant.length();
            for (int vi = 0; vi + 1 < vLen; vi++) {
                bigramVariants.add(variant.substring(vi, vi + 2));
            }
            for (int vi = 0; vi < vLen; vi++) {
                unigramVariants.add(String.valueOf(variant.charAt(vi)));
            }
        }
        // Each tier drops terms already in a higher tier. For "春眠", exact is {春眠}, bigrams become
        // empty, and unigrams stay {春, 眠}. A one-character keyword leaves only the exact term.
        bigramVariants.removeAll(exactVariants);
        unigramVariants.removeAll(exactVariants);
        unigramVariants.removeAll(bigramVariants);
        // All three sets are empty only when both variants are null or empty.
        if (exactVariants.isEmpty() && bigramVariants.isEmpty() && unigramVariants.isEmpty()) return list;

        try {
            QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            Where<LocalWorks, Integer> where = qb.where();
            // 收集所有 LIKE 子句，维护 OR 计数——累计到末尾用一次 where.or(N) 收拢。
            int likeCount = 0;
            // Tiers are pushed in order and counted; the default scope adds 4 clauses per term.
            // For "春眠" at scope 0: exact 1×4 plus unigrams 2×4 gives 12 clauses, joined by a
            // single or(12).
            likeCount += addLikeClauses(where, scope, exactVariants);
            likeCount += addLikeClauses(where, scope, bigramVariants);
            likeCount += addLikeClauses(where, scope, unigramVariants);
            if (likeCount > 1) {
                where.or(likeCount);
            }
            if (!TextUtils.isEmpty(kind)) {
                where.eq("kind", kind);
                where.and(2);
            }
            // With a limit of zero or less, neither offset nor limit is set, and every match is
            // returned.
            if (limit > 0) {
                qb.offset(offset).limit(limit);
            }
            // 自定义 ORDER BY：按 CASE 给命中字段分级
            qb.orderByRaw(buildCaseOrderSql(exactVariants, bigramVariants));
            // A row containing any single character of the keyword matches, so result sets can be
            // broad. The CASE ordering puts whole-keyword hits first.
            List<LocalWorks> rows = databaseHelper.createDao(LocalWorks.class).query(qb.prepare());
            for (LocalWorks row : rows) {
                list.add(row.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 构建 ORDER BY CASE 表达式。命中等级从高到低：
     * 0: 标题完整命中（title 或 title_tr 包含完整关键词）
     * 1: 正文完整命中
     * 2: 标题两字片段命中
     * 3: 正文两字片段命中
     * 4: 其它
     */
    private static String buildCaseOrderSql(Set<String> exactVariants,
                                            Set<String> bigramVariants) {
        // An empty set gives an empty string, and its WHEN branch is left out, so rank numbers can
        // have gaps. With no bigrams, the CASE has only 0, 1 and ELSE 4. Rows matching only a
        // unigram always fall to 4.
        String titleExact = buildLikeOr(new String[]{"title", "title_tr"}, exactVariants);
        String contentExact = buildLikeOr(new String[]{"content", "content_tr"}, exactVariants);
        String titleBi = buildLikeOr(new String[]{"title", "title_tr"}, bigramVariants);
        String contentBi = buildLikeOr(new String[]{"content", "content_tr"}, bigramVariants);
        StringBuilder sb = new StringBuilder("CASE ");
        if (!TextUtils.isEmpty(titleExact)) sb.append("WHEN ").append(titleExact).append(" THEN 0 ");
        if (!TextUtils.isEmpty(contentExact)) sb.append("WHEN ").append(contentExact).append(" THEN 1 ");
        if (!TextUtils.isEmpty(titleBi)) sb.append("WHEN ").append(titleBi).append(" THEN 2 ");
        if (!TextUtils.isEmpty(contentBi)) sb.append("WHEN ").append(contentBi).append(" THEN 3 ");
        sb.append("ELSE 4 END");
        return sb.toString();
    }

    /**
     * Joins every value and field pair with OR. Fields {title, title_tr} and values {春} give
     * "title LIKE '%春%' OR title_tr LIKE '%春%'". An empty value set returns an empty string. The
     * separator is added only when text already exists, so nothing trails.
     */
    private static String buildLikeOr(String[] fields, Set<String> values) {
        if (values == null || values.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            String quoted = quoteSql("%" + stripWildcards(v) + "%");
            for (String f : fields) {
                if (sb.length() > 0) sb.append(" OR ");
                sb.append(f).append(" LIKE ").append(quoted);
            }
        }
        return sb.toString();
    }

    /** 按 ";;" 拆分筛选值；null、空或 "all" 返回 null，表示不限。 */
    private static List<String> splitFilterValues(String semiList) {
        if (semiList == null) return null;
        String trimmed = semiList.trim();
        if (trimmed.isEmpty() || "all".equals(trimmed)) return null;
        // Without ";;" the trimmed string is a single value, even if it contains single
        // semicolons. With it, "唐;;all;; 宋" becomes [唐, 宋].
        if (!trimmed.contains(";;")) return Collections.singletonList(trimmed);
        List<String> out = new ArrayList<>();
        for (String v : trimmed.split(";;")) {
            String t = v.trim();
            if (!t.isEmpty() && !"all".equals(t)) out.add(t);
        }
        // Returns null rather than an empty list when every part is blank or "all". For example,
        // "all;;" gives null.
        return out.isEmpty() ? null : out;
    }

    /**
     * 把一组关键词的 LIKE 子句（按 scope）压入 where，返回追加的 LIKE 子句数。
     * 调用方累计完所有组后用一次 where.or(N) 把它们收拢成 OR 链。
     */
    private int addLikeClauses(Where<?, Integer> where, int scope, Set<String> keywords) throws Exception {
        int likeCount = 0;
        for (String keywordItem : keywords) {
            String like = "%" + stripWildcards(keywordItem) + "%";
            // The default scope searches title and content in both forms. Unlike
            // searchWorksRanked, it leaves out the author columns.
            if (scope == 1) {
                where.like("title", new SelectArg(like));
                where.like("title_tr", new SelectArg(like));
                likeCount += 2;
            } else if (scope == 2) {
                where.like("content", new SelectArg(like));
                where.like("content_tr", new SelectArg(like));
                likeCount += 2;
            } else {
                where.like("title", new SelectArg(like));
                where.like("title_tr", new SelectArg(like));
                where.like("content", new SelectArg(like));
                where.like("content_tr", new SelectArg(like));
                likeCount += 4;
            }
        }
        return likeCount;
    }

    /**
     * Same as findWorksByRemoteIds with no keyword filter.
     */
    public List<Works> findWorksByRemoteIdKeys(List<String> remoteIds) {
        return findWorksByColumn("remote_id", remoteIds, null);
    }

    /**
     * Same as findWorksByIds with no keyword filter.
     */
    public List<Works> findWorksByIdKeys(List<Integer> ids) {
        return findWorksByColumn("id", positiveIdStrings(ids), null);
    }

    /**
     * A null list gives an empty list, and null, zero or negative ids are dropped: [3, null, -1,
     * 7] becomes ["3", "7"]. Repeats are kept; findWorksByColumn removes them itself.
     */
    private static List<String> positiveIdStrings(List<Integer> ids) {
        List<String> values = new ArrayList<>();
        if (ids == null) {
            return values;
        }
        for (Integer id : ids) {
            if (id != null && id > 0) {
                values.add(String.valueOf(id));
            }
        }
        return values;
    }

    /**
     * 先按本地 id、查不到再按 remote_id（objectId）取作品的 layout。
     */
    public String findLocalIdOf(Works works) {
        String layout = null;
        if (works != null && databaseHelper != null) {
            // A local id of zero or less becomes null. findLayoutByKey treats null as no key and
            // returns null, so the remote_id lookup runs instead.
            String localId = works.getLocalWorkId() > 0 ? String.valueOf(works.getLocalWorkId()) : null;
            layout = findLayoutByKey("id", localId);
            if (TextUtils.isEmpty(layout) && !TextUtils.isEmpty(works.getObjectId())) {
                return findLayoutByKey("remote_id", works.getObjectId());
            }
        }
        return layout;
    }

    /**
     * Returns the layout of the first row whose column equals value. Null comes back for an empty
     * value, no helper, no row or a query error. Only the layout column is selected, so fields
     * outside the selection are not read from the row.
     */
    private String findLayoutByKey(String columnName, String value) {
        if (TextUtils.isEmpty(value) || databaseHelper == null) return null;
        try {
            QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            qb.selectColumns("layout");
            qb.where().eq(columnName, value);
            LocalWorks work = databaseHelper.createDao(LocalWorks.class).queryForFirst(qb.prepare());
            return work == null ? null : work.getLayout();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the raw first row whose id equals localId, without converting it. Returns null when
     * none matches or the query throws.
     */
    public LocalWorks findLocalWorkById(String localId) {
        try {
            QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            qb.where().eq("id", localId);
            List<LocalWorks> worksList = databaseHelper.createDao(LocalWorks.class).query(qb.prepare());
            if (null != worksList && worksList.size() > 0) {
                return worksList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 随机取一首唐、宋的诗或词
     * @return Works
     */
    public Works getRandomShiCi() {
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");
            queryBuilder.where().in("kind", kinds).and().in("dynasty", "唐", "宋");
            // No LIMIT is set. queryForFirst takes the first row of the shuffled result.
            queryBuilder.orderByRaw("RANDOM()");
            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            LocalWorks lacalWorks = databaseHelper.createDao(LocalWorks.class).queryForFirst(prepareQuery);
            return lacalWorks.toWorks();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns up to limit random 唐 or 宋 shi or ci works whose content contains sentence anywhere.
     * The pattern is built without stripWildcards, so % or _ in sentence act as wildcards. Returns
     * null on failure.
     */
    public List<Works> randomWorksContaining(String sentence, long limit) {

        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder =
                    databaseHelper.createDao(LocalWorks.class).queryBuilder();
            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");
            Where<LocalWorks, Integer> where = queryBuilder.where().in("kind", kinds);
            where.and().in("dynasty", "唐", "宋");
            where.and().like("content", "%" + sentence + "%");
            queryBuilder.orderByRaw("RANDOM()");
            queryBuilder.limit(limit);

            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> lacalWorksList = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            List<Works> worksList = new ArrayList<>();
            for (int i = 0; i < lacalWorksList.size(); i++) {
                LocalWorks lacalWorks = lacalWorksList.get(i);
                worksList.add(lacalWorks.toWorks());
            }
            return worksList;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as randomWorksContaining, but the pattern "%" + sentence keeps only works whose content
     * ends with sentence.
     */
    public List<Works> randomWorksEndingWith(String sentence, long limit) {
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder =
                    databaseHelper.createDao(LocalWorks.class).queryBuilder();
            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");
            Where<LocalWorks, Integer> where = queryBuilder.where().in("kind", kinds);
            where.and().in("dynasty", "唐", "宋");
            where.and().like("content", "%" + sentence);
            queryBuilder.orderByRaw("RANDOM()");
            queryBuilder.limit(limit);

            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> lacalWorksList = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            List<Works> worksList = new ArrayList<>();
            for (int i = 0; i < lacalWorksList.size(); i++) {
                LocalWorks lacalWorks = lacalWorksList.get(i);
                worksList.add(lacalWorks.toWorks());
            }
            return worksList;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same random 唐 or 宋 shi-or-ci pick as getRandomShiCi, but returns the raw row. That row is
     * null when nothing matches.
     */
    public LocalWorks findRandomLocalWork() {
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder =
                    databaseHelper.createDao(LocalWorks.class).queryBuilder();
            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");
            queryBuilder.where().in("kind", kinds).and().in("dynasty", "唐", "宋");
            queryBuilder.orderByRaw("RANDOM()");

            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            return databaseHelper.createDao(LocalWorks.class).queryForFirst(prepareQuery);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as randomWorksContaining, but the pattern sentence + "%" keeps only works whose content
     * starts with sentence.
     */
    public List<Works> randomWorksStartingWith(String sentence, long limit) {
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder =
                    databaseHelper.createDao(LocalWorks.class).queryBuilder();
            List<String> kinds = new ArrayList<>();
            kinds.add("shi");
            kinds.add("ci");
            Where<LocalWorks, Integer> where = queryBuilder.where().in("kind", kinds);
            where.and().in("dynasty", "唐", "宋");
            where.and().like("content", sentence + "%");
            queryBuilder.orderByRaw("RANDOM()");
            queryBuilder.limit(limit);

            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> lacalWorksList = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            List<Works> worksList = new ArrayList<>();
            for (int i = 0; i < lacalWorksList.size(); i++) {
                LocalWorks lacalWorks = lacalWorksList.get(i);
                worksList.add(lacalWorks.toWorks());
            }
            return worksList;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Calls listHighlightedWorks, so on failure it returns an empty or partial list, not null.
     */
    public List<Works> getHighlightedWorks(long skip, long limit) {
        return listHighlightedWorks(skip, limit);
    }

    /**
     * Converts the first row whose id equals workId. Returns null when none matches or the query
     * throws. The collection methods use it to turn a work_id into a full work.
     */
    public Works findWorkById(String workId) {
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            queryBuilder.where().eq("id", workId);
            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> worksList = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            if (null != worksList && worksList.size() > 0) {
                return worksList.get(0).toWorks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按 remote_id 取作品。
     */
    public Works findWorkByRemoteId(String remoteId) {
        if (TextUtils.isEmpty(remoteId) || databaseHelper == null) return null;
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder =
                    databaseHelper.createDao(LocalWorks.class).queryBuilder();
            queryBuilder.where().eq("remote_id", remoteId);
            PreparedQuery<LocalWorks> prepareQuery = queryBuilder.prepare();
            List<LocalWorks> worksList = databaseHelper.createDao(LocalWorks.class).query(prepareQuery);
            if (null != worksList && worksList.size() > 0) {
                return worksList.get(0).toWorks();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages through works by highlighted_at, newest first; SQLite sorts NULL lowest, so rows
     * without a value come last. Only the listed columns are selected, and toWorksListItem
     * converts them. Returns an empty list when the helper is missing or the query fails.
     */
    public List<Works> listHighlightedWorks(long skip, long limit) {
        List<Works> list = new ArrayList<>();
        if (databaseHelper == null) return list;
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder =
                    databaseHelper.createDao(LocalWorks.class).queryBuilder();
            queryBuilder.selectColumns("id", "remote_id",
                    "title", "author", "dynasty", "content",
                    "highlighted_at", "title_tr", "author_tr",
                    "dynasty_tr", "content_tr",
                    "kind", "kind_cn");
            queryBuilder.offset(skip).limit(limit);
            queryBuilder.orderBy("highlighted_at", false);
            List<LocalWorks> localWorks = databaseHelper.createDao(LocalWorks.class).query(queryBuilder.prepare());
            if (localWorks != null) {
                for (LocalWorks works: localWorks) {
                    list.add(works.toWorksListItem());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 批量查作品 posts_count（只取 id 和 posts_count 两列）。返回 id → count 映射。 */
    public Map<Integer, Integer> countPostsByIds(List<Integer> ids) {
        Map<Integer, Integer> map = new HashMap<>();
        // Ids are reduced to positive values but not deduplicated. A repeated id just writes the
        // same map key again.
        List<String> strIds = positiveIdStrings(ids);
        if (databaseHelper == null || strIds.isEmpty()) return map;
        try {
            int batchSize = 400;
            for (int start = 0; start < strIds.size(); start += batchSize) {
                List<String> batch = new ArrayList<>(
                        strIds.subList(start, Math.min(start + batchSize, strIds.size())));
                QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
                qb.selectColumns("id", "posts_count");
                qb.where().in("id", batch);
                List<LocalWorks> rows = databaseHelper.createDao(LocalWorks.class).query(qb.prepare());
                if (rows == null) continue;
                for (LocalWorks row : rows) {
                    if (row == null || TextUtils.isEmpty(row.getId())) continue;
                    try {
                        int wid = Integer.parseInt(row.getId());
                        int c = row.getPostsCountInt();
                        // Only positive counts are stored. An id missing from the map means no
                        // row, an unparseable id, or a count of zero or less.
                        if (wid > 0 && c > 0) map.put(wid, c);
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 批量补 kind 字段：对 kind 为空的 Works，先按 objectId（remote_id）、
     * 再按本地 id 从 LocalWorks 反查 kind；查不到的保持为空。
     */
    public void fillWorksKinds(List<Works> works) {
        if (works == null || works.isEmpty() || databaseHelper == null) return;
        List<String> remoteIds = new ArrayList<>();
        List<String> localIds = new ArrayList<>();
        Set<String> seenRemoteIds = new LinkedHashSet<>();
        Set<String> seenLocalIds = new LinkedHashSet<>();
        // Keys are gathered only from works whose kind is empty, so works that already have a kind
        // are never changed. Each key is kept once.
        for (Works w : works) {
            if (w == null || !TextUtils.isEmpty(w.getKind())) continue;
            String objectId = w.getObjectId();
            if (!TextUtils.isEmpty(objectId) && seenRemoteIds.add(objectId)) remoteIds.add(objectId);
            int localWorkId = w.getLocalWorkId();
            if (localWorkId > 0 && seenLocalIds.add(String.valueOf(localWorkId))) {
                localIds.add(String.valueOf(localWorkId));
            }
        }
        // Two batched lookups in total, one per key type, rather than one query per work.
        Map<String, String> kindByRemoteId = loadKindsByKey("remote_id", remoteIds);
        Map<String, String> kindById = loadKindsByKey("id", localIds);
        for (Works w : works) {
            if (w == null || !TextUtils.isEmpty(w.getKind())) continue;
            String kind = null;
            if (!TextUtils.isEmpty(w.getObjectId())) {
                kind = kindByRemoteId.get(w.getObjectId());
            }
            if (TextUtils.isEmpty(kind) && w.getLocalWorkId() > 0) {
                kind = kindById.get(String.valueOf(w.getLocalWorkId()));
            }
            if (!TextUtils.isEmpty(kind)) w.setKind(kind);
        }
    }

    /**
     * Maps each key to its kind, in batches of 400, skipping rows with an empty kind. keyName also
     * chooses which row field supplies the map key, so it must be remote_id or id. If a batch
     * fails, the keys found by earlier batches are still returned.
     */
    private Map<String, String> loadKindsByKey(String keyName, List<String> keys) {
        Map<String, String> map = new HashMap<>();
        if (databaseHelper == null || keys == null || keys.isEmpty()) return map;
        try {
            int batchSize = 400;
            for (int start = 0; start < keys.size(); start += batchSize) {
                List<String> batch = new ArrayList<>(
                        keys.subList(start, Math.min(start + batchSize, keys.size())));
                QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
                qb.selectColumns("id", "remote_id", "kind");
                qb.where().in(keyName, batch);
                List<LocalWorks> rows = databaseHelper.createDao(LocalWorks.class).query(qb.prepare());
                if (rows == null) continue;
                for (LocalWorks row : rows) {
                    if (row == null || TextUtils.isEmpty(row.getKind())) continue;
                    String key = "remote_id".equals(keyName) ? row.getRemoteId() : row.getId();
                    if (!TextUtils.isEmpty(key)) map.put(key, row.getKind());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 按 remoteIds 查本地 worksId（int PK），只查 id、remote_id 两列，结果保持输入顺序。
     */
    public List<Integer> findIdsByRemoteIds(List<String> remoteIds) {
        List<Integer> result = new ArrayList<>();
        if (remoteIds == null || remoteIds.isEmpty() || databaseHelper == null) return result;
        // Empty and repeated remote ids are dropped before querying. The output therefore has at
        // most one id per distinct remote id, in first-seen order.
        List<String> uniqueRemoteIds = new ArrayList<>();
        Set<String> seenRemoteIds = new LinkedHashSet<>();
        for (String remoteId : remoteIds) {
            if (!TextUtils.isEmpty(remoteId) && seenRemoteIds.add(remoteId)) {
                uniqueRemoteIds.add(remoteId);
            }
        }
        if (uniqueRemoteIds.isEmpty()) return result;
        Map<String, Integer> idByRemoteId = new HashMap<>();
        try {
            int batchSize = 400;
            for (int start = 0; start < uniqueRemoteIds.size(); start += batchSize) {
                List<String> batch = new ArrayList<>(
                        uniqueRemoteIds.subList(start, Math.min(start + batchSize, uniqueRemoteIds.size())));
                QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
                qb.selectColumns("id", "remote_id");
                qb.where().in("remote_id", batch);
                List<LocalWorks> rows = databaseHelper.createDao(LocalWorks.class).query(qb.prepare());
                if (rows == null) continue;
                for (LocalWorks row : rows) {
                    if (row == null || TextUtils.isEmpty(row.getRemoteId()) || TextUtils.isEmpty(row.getId()))
                        continue;
                    try {
                        // The row's id is trimmed and parsed, and only positive values are kept. A
                        // malformed id skips just that row.
                        int id = Integer.parseInt(row.getId().trim());
                        if (id > 0) idByRemoteId.put(row.getRemoteId(), id);
                    } catch (NumberFormatException ignored) { /* skip malformed id */ }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Remote ids with no row, or with an unusable id, are left out. Positions in the result
        // therefore do not line up with the input list.
        for (String remoteId : uniqueRemoteIds) {
            Integer workId = idByRemoteId.get(remoteId);
            if (workId != null && workId > 0) {
                result.add(workId);
            }
        }
        return result;
    }

    /**
     * Parses each raw filter string with splitFilterValues and forwards the lists.
     * recentlyAuthorIds becomes the author-id filter, and the OR-with-bookmarks author list is
     * null. Bookmarks therefore act only as a plain id restriction here.
     */
    public LocalWorks findRandomWorkByFilters(String dynastyRaw, String kindRaw, String authorRaw,
                                               List<Integer> bookmarkLocalWorkIds,
                                               List<String> recentlyAuthorIds) {
        return findRandomWorkWithFilters(
                splitFilterValues(dynastyRaw),
                splitFilterValues(kindRaw),
                splitFilterValues(authorRaw),
                bookmarkLocalWorkIds,
                recentlyAuthorIds,
                null);
    }

    /**
     * 按筛选条件随机取一首作品。
     *
     * 当 bookmarkLocalWorkIds 与 orInRecentlyAuthorIds 都非空时，匹配条件为
     *   (id IN bookmarkLocalWorkIds) OR (author_id IN orInRecentlyAuthorIds)
     * 只有其一非空时只用该条件。空列表或 null 的条件跳过。
     */
    public LocalWorks findRandomWorkWithFilters(List<String> dynasties, List<String> kinds, List<String> authors,
                                                 List<Integer> bookmarkLocalWorkIds,
                                                 List<String> authorIds,
                                                 List<String> orInRecentlyAuthorIds) {
        if (databaseHelper == null) return null;
        try {
            QueryBuilder<LocalWorks, Integer> qb = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            // The author_id exclusion is always the first clause. Every later filter here, in
            // addAuthorFilter and in addEitherColumnIn, can therefore be joined to it with and()
            // or and(2) without tracking whether a clause came before.
            Where<LocalWorks, Integer> where = qb.where();

            // 1. 排除 author_id 为 10025 的作品
            where.ne("author_id", "10025");

            // 2. 限定 id 列表，可与 author_id 列表取并集
            List<String> strIds = new ArrayList<>();
            // Null and non-positive bookmark ids are dropped. If none remain, the id filter is
            // skipped altogether instead of matching nothing.
            if (bookmarkLocalWorkIds != null) {
                for (Integer id : bookmarkLocalWorkIds) {
                    if (id != null && id > 0) strIds.add(String.valueOf(id));
                }
            }
            boolean hasIdFilter = !strIds.isEmpty();
            boolean hasRecentAuthor = orInRecentlyAuthorIds != null && !orInRecentlyAuthorIds.isEmpty();
            // Each where.in call pushes a clause onto ORMLite's clause stack, and or(a, b) joins
            // the two most recent clauses into one group. and(2) then joins that group with the
            // author_id exclusion, giving "... AND (id IN ids OR author_id IN
            // recent)".
            if (hasIdFilter && hasRecentAuthor) {
                where.or(
                        where.in("id", strIds),
                        where.in("author_id", orInRecentlyAuthorIds));
                where.and(2);
            } else if (hasIdFilter) {
                where.and().in("id", strIds);
            } else if (hasRecentAuthor) {
                where.and().in("author_id", orInRecentlyAuthorIds);
            }

            // 3. 按作者 id 或作者名过滤
            addAuthorFilter(where, authorIds, authors);

            // 4. 朝代
            addEitherColumnIn(where, dynasties, "dynasty", "dynasty_tr");
            // 5. 类型
            if (kinds != null && !kinds.isEmpty()) {
                where.and().in("kind", kinds);
            }

            // Every filter is ANDed onto the exclusion. queryForFirst over the RANDOM() order
            // returns one row, or null when none qualifies.
            qb.orderByRaw("RANDOM()");
            return databaseHelper.createDao(LocalWorks.class).queryForFirst(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * With both lists, adds (author_id IN ids OR (author IN names OR author_tr IN names)) and ANDs
     * that group onto the earlier clauses. With only names, it matches either author column. With
     * only ids, it ANDs the id clause. With neither, it adds nothing.
     */
    private static void addAuthorFilter(Where<LocalWorks, Integer> where,
                                        List<String> authorIds,
                                        List<String> authorNames) throws SQLException {
        boolean hasAuthorId = isNonEmpty(authorIds);
        boolean hasAuthor = isNonEmpty(authorNames);
        if (hasAuthorId && hasAuthor) {
            where.or(
                    where.in("author_id", authorIds),
                    where.or(
                            where.in("author", authorNames),
                            where.in("author_tr", authorNames)));
            where.and(2);
        } else if (hasAuthorId) {
            where.and().in("author_id", authorIds);
        } else if (hasAuthor) {
            where.or(
                    where.in("author", authorNames),
                    where.in("author_tr", authorNames));
            where.and(2);
        }
    }

    /**
     * Adds (first IN values OR second IN values), ANDed onto the previous clause. A value then
     * matches in either column, so 唐 can be found in dynasty or dynasty_tr. No values adds
     * nothing.
     */
    private static void addEitherColumnIn(Where<LocalWorks, Integer> where, List<String> values,
                                          String firstColumn, String secondColumn) throws SQLException {
        if (isNonEmpty(values)) {
            where.or(where.in(firstColumn, values), where.in(secondColumn, values));
            where.and(2);
        }
    }

    /**
     * True only for a non-null list with at least one element. Elements are not checked, so a list
     * holding one empty string still counts as a filter.
     */
    private static boolean isNonEmpty(List<?> values) {
        return values != null && !values.isEmpty();
    }
}
