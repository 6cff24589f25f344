/*
 * Reads quote records (Review) and quote-to-collection links (CollectionQuotes) from the app
 * database through the ORMLite DAOs of a DbHelper obtained in the constructor. Lookups by id,
 * work, dynasty or keyword return lists. Random pickers either order by RANDOM() and take the
 * first or a limited set of rows, or count the matching rows and fetch one at a random offset
 * through randomReviewFrom or randomFromCollections. Many Review queries drop rows whose
 * wygtfs_error is 1, and the application's text mode "2" switches some queries to the _tr columns.
 * Errors are printed and returned as null or an empty list, and several random pickers also set
 * AppConstants.isFirstLaunch to true on failure.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.CollectionQuotes;
import com.daltetec.com.xichuangzhu.utils.AppConstants;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public class ReviewDao {

    private Context context;
    /**
     * Stays null if DbHelper.getInstance throws in the constructor; methods that dereference it
     * inside their try block then hit an exception there and fall through to their null or empty
     * return.
     */
    private DbHelper dbHelper;

    /**
     * The exception from getInstance is printed, not rethrown, so construction always succeeds
     * even when no helper was obtained.
     */
    public ReviewDao(Context context){
        this.context = context;
        try {
            dbHelper =  DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取全部的诗句
    public List<Review> getAllReviews() {
        try {
            // Returns every Review row with no wygtfs_error filter; any failure, including a
            // missing helper, gives null rather than an empty list.
            return dbHelper.getDao(Review.class).queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //获取指定作品的诗句
    public List<Review> findByWorkId(int work_id){
        // Returns an empty list for work_id 0 or below, for a missing helper and on query failure,
        // so callers never get null here.
        List<Review> reviews = new ArrayList<Review>();
        if (work_id>0&&dbHelper!=null){
            try {
                QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
                // The ne clause keeps only rows whose wygtfs_error is not 1, joined to the work_id
                // match with AND.
                builder.where().eq("work_id",work_id)
                        .and()
                        .ne("wygtfs_error", 1);
                List<Review> list = dbHelper.getDao(Review.class).query(builder.prepare());
                if (list!=null){
                    reviews.addAll(list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  reviews;
    }

    /**
     * Never returns null. If a later batch fails, the rows of earlier batches are still returned.
     * Results come back in each batch's query order, not the order of ids.
     */
    public List<Review> findByIds(List<Integer> ids) {
        List<Review> reviews = new ArrayList<>();
        if (ids == null || ids.isEmpty() || dbHelper == null) {
            return reviews;
        }

        // 分批查询，避免IN条件中的参数过多
        int batchSize = 400;
        try {
            // With 1000 ids the loop runs three queries: start 0 to 399, 400 to 799 and 800 to
            // 999, the last end clamped by Math.min to ids.size().
            for (int start = 0; start < ids.size(); start += batchSize) {
                int end = Math.min(start + batchSize, ids.size());
                // The subList view is copied into a new ArrayList before it is handed to the IN
                // clause.
                List<Integer> sub = new ArrayList<>(ids.subList(start, end));
                QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
                builder.where().in("id", sub);
                List<Review> list = dbHelper.getDao(Review.class).query(builder.prepare());
                if (list != null) {
                    reviews.addAll(list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return reviews;
    }
    /**
     * 获取随机句子
     */
    public Review randomReviewAny(){
        try {
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            // SQLite's RANDOM() shuffles the whole table, and queryForFirst takes one row, with no
            // wygtfs_error filter; null on failure or an empty table.
            builder.orderByRaw("RANDOM()");
            return dbHelper.getDao(Review.class).queryForFirst(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns up to num randomly ordered CollectionQuotes rows from the whole table, or null on
     * failure.
     */
    public List<CollectionQuotes> randomCollectionQuotes(long num) {
        try {
            QueryBuilder<CollectionQuotes, Integer> builder = dbHelper.getDao(CollectionQuotes.class).queryBuilder();
            builder.orderByRaw("RANDOM()").limit(num);
            return dbHelper.getDao(CollectionQuotes.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like randomCollectionQuotes, but only rows whose collection_id is in collectionIds.
     */
    public List<CollectionQuotes>randomCollectionQuotesByCollection(long num, List<String> collectionIds){
        try {
            QueryBuilder<CollectionQuotes, Integer> builder = dbHelper.getDao(CollectionQuotes.class).queryBuilder();
            builder.orderByRaw("RANDOM()").limit(num).where().in("collection_id", collectionIds);
            return dbHelper.getDao(CollectionQuotes.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On success the query result is returned directly; the empty list made first is returned only
     * when an exception is caught.
     */
    public List<CollectionQuotes> randomCollectionQuotesByFilters(long num,
                                                                  List<String> collectionIds,
                                                                  List<String> collectionKindIds) {
        List<CollectionQuotes> list = new ArrayList<CollectionQuotes>();
        try {
            QueryBuilder<CollectionQuotes, Integer> builder = dbHelper.getDao(CollectionQuotes.class).queryBuilder();
            Where<CollectionQuotes, Integer> where = builder.where();
            boolean hasFilter = false;
            if (collectionIds != null && collectionIds.size() > 0) {
                where.in("collection_id", collectionIds);
                hasFilter = true;
            }
            if (collectionKindIds != null && collectionKindIds.size() > 0) {
                // When both lists are given, the kind match is joined with OR, so a row qualifies
                // by either its collection id or its collection kind id.
                if (hasFilter) {
                    where.or().in("collection_kind_id", collectionKindIds);
                } else {
                    where.in("collection_kind_id", collectionKindIds);
                }
            }
            builder.orderByRaw("RANDOM()").limit(num);
            return dbHelper.getDao(CollectionQuotes.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * The id is passed as a String to the eq clause; returns the first matching row, or null when
     * none matches or the query fails.
     */
    public Review findReviewById(String review_id){
        try {
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            builder.where().eq("id", review_id);
            return dbHelper.getDao(Review.class).queryForFirst(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null ;
    }

    /**
     * 搜索句子，使用SQLIKE进行模糊查询
     */
    public List<Review> searchReviews(String dynasty, String key,long limit){
        List<Review> list = new ArrayList<>();
            // An empty dynasty skips the whole search and returns the empty list, as does a null,
            // empty or all-blank key.
            if (!TextUtils.isEmpty(dynasty)) {
                if (TextUtils.isEmpty(key) || key.trim().isEmpty()) {
                    return list;
                }
                try {
                    // The trimmed key is wrapped as %key% so it matches anywhere in a column; each
                    // SelectArg binds the pattern as a query argument rather than writing it into
                    // the SQL text.
                    String pattern = "%" + key.trim() + "%";
                    QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
                    // ORMLite's and with three arguments ANDs the error filter, the dynasty group
                    // and the text group, giving: not erroneous AND (dynasty OR dynasty_tr equals
                    // it) AND the key appears in any of quote, work title or author, plain or _tr.
                    Where<Review, Integer> where = builder.where();
                    where.and(where.ne("wygtfs_error", 1),
                            where.or(where.eq("dynasty", dynasty), where.eq("dynasty_tr", dynasty)),
                            where.or(
                                    where.like("quote", new SelectArg(pattern)),
                                    where.like("quote_tr", new SelectArg(pattern)),
                                    where.like("work_title", new SelectArg(pattern)),
                                    where.like("work_title_tr", new SelectArg(pattern)),
                                    where.like("author", new SelectArg(pattern)),
                                    where.like("author_tr", new SelectArg(pattern))
                            ));
                    // Sorting by author_id then id makes the order, and so any limited slice, the
                    // same on every call.
                    builder.orderBy("author_id", true);
                    builder.orderBy("id", true);
                    if (limit > 0) {
                        builder.limit(limit);
                    }
                    List<Review> rs = dbHelper.getDao(Review.class).query(builder.prepare());
                    if (rs != null) {
                        list.addAll(rs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        return list;
    }

    /**
     * Returns an empty list for a null or blank keyword; a limit of 0 or less means no row cap.
     */
    public List<Review> searchByQuote(String keyword, long limit) {
        List<Review> list = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return list;
        }
        try {
            // Text mode "2" searches the quote_tr column, any other mode the quote column.
            String field = XichuangzhuApplication.getInstance().getTextMode().equals("2") ? "quote_tr" : "quote";
            String pattern = "%" + keyword.trim() + "%";
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            builder.where().like(field, new SelectArg(pattern));
            builder.orderBy("id", true);
            if (limit > 0) {
                builder.limit(limit);
            }
            List<Review> rs = dbHelper.getDao(Review.class).query(builder.prepare());
            if (rs != null) {
                list.addAll(rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Pages through one dynasty's valid rows in author_id, id order, matched against both dynasty
     * and dynasty_tr. With offset 20 and limit 10 it returns rows 21 to 30 of that order.
     */
    public List<Review> pageByDynasty(String dynasty, long offset, long limit) {
        List<Review> list = new ArrayList<>();
        if (TextUtils.isEmpty(dynasty)) {
            return list;
        }
        try {
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            Where<Review, Integer> where = builder.where();
            where.and(where.ne("wygtfs_error", 1),
                    where.or(where.eq("dynasty", dynasty), where.eq("dynasty_tr", dynasty)));
            builder.orderBy("author_id", true);
            builder.orderBy("id", true);
            // An offset of 0 or less adds no OFFSET, so paging starts at the first row.
            if (offset > 0) {
                builder.offset(offset);
            }
            if (limit > 0) {
                builder.limit(limit);
            } else if (offset > 0) {
                // SQLite needs a limit with an offset; this one does not cap the rows.
                builder.limit(Long.MAX_VALUE);
            }
            List<Review> rs = dbHelper.getDao(Review.class).query(builder.prepare());
            if (rs != null) {
                list.addAll(rs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps only those of the given ids whose quote or quote_tr contains the keyword.
     */
    public List<Review> searchLoadedReviews(List<Integer> reviewIds, String keyword) {
        return filterByKeyword(reviewIds, keyword, false);
    }

    /**
     * Like searchLoadedReviews, but a match in the work title or author, plain or _tr, also
     * counts.
     */
    public List<Review> searchLoadedReviewsWide(List<Integer> reviewIds, String keyword) {
        return filterByKeyword(reviewIds, keyword, true);
    }

    /**
     * Loads all rows through findByIds, then matches in Java with String.contains, which is
     * case-sensitive.
     */
    private List<Review> filterByKeyword(List<Integer> reviewIds, String keyword, boolean includeWork) {
        List<Review> list = new ArrayList<>();
        if (reviewIds == null || reviewIds.isEmpty() || TextUtils.isEmpty(keyword)) {
            return list;
        }
        List<Review> reviews = findByIds(reviewIds);
        if (reviews == null) {
            return list;
        }
        // The keyword is trimmed here but checked only with TextUtils.isEmpty above, so a keyword
        // of spaces becomes "", which every non-empty text contains.
        String q = keyword.trim();
        for (Review r : reviews) {
            if (r == null) {
                continue;
            }
            boolean matched = containsText(r.getQuote(), q) || containsText(r.getQuote_tr(), q);
            // includeWork widens the test from the two quote columns to the work and author
            // columns.
            if (includeWork) {
                matched = matched || containsText(r.getWork(), q) || containsText(r.getWorwork_trk_tr(), q)
                        || containsText(r.getAuthor(), q) || containsText(r.getAuthor_tr(), q);
            }
            if (matched) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * A null or empty text never matches, so missing columns don't throw.
     */
    private static boolean containsText(String text, String q) {
        return !TextUtils.isEmpty(text) && text.contains(q);
    }

    /**
     * 随机获取nums数量的review，排除指定作者及错误数据
     * @param nums 要随机获取的数量
     */
    public List<Review> randomReviews(Long nums){
        Review unlike_review = new Review();
        unlike_review.setAuthor_id(10025);
        unlike_review.setWygtfs_error("1");
        try {
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            // Up to nums random rows, excluding author_id 10025 and rows whose wygtfs_error is 1;
            // the Review built above only carries the author id into this clause.
            builder.orderByRaw("RANDOM()").limit(nums).where().ne("author_id",unlike_review.getAuthor_id()).and().ne("wygtfs_error",1);
            return dbHelper.getDao(Review.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after the query throws, so the flag is set just on failure, before
        // returning null.
        AppConstants.isFirstLaunch = true;
        return null;
    }

    /**
     * Returns a one-element list with a random row that excludes author_id 10025 and erroneous
     * rows, or null when none match or on failure.
     */
    public List<Review> randomExcludingAuthor() {
        try {
            Review review = randomReviewFrom(() -> buildExcludingAuthor10025());
            if (review == null) {
                return null;
            }
            List<Review> reviews = new ArrayList<>();
            reviews.add(review);
            return reviews;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }

    /**
     * Null or empty authorIds returns null at once, without touching the flag; otherwise one
     * random valid row from those authors, wrapped in a list.
     */
    public List<Review> randomByAuthorIds(List<String> authorIds) {
        if (authorIds == null || authorIds.isEmpty()) {
            return null;
        }
        try {
            Review review = randomReviewFrom(() -> buildAuthorIdQuery(authorIds));
            if (review == null) {
                return null;
            }
            List<Review> reviews = new ArrayList<>();
            reviews.add(review);
            return reviews;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }

    /**
     * Same shape as randomByAuthorIds, with the dynasty column chosen by buildDynastyQuery from
     * the text mode.
     */
    public List<Review> randomByDynasty(List<String> dynasties) {
        if (dynasties == null || dynasties.isEmpty()) {
            return null;
        }
        try {
            Review review = randomReviewFrom(() -> buildDynastyQuery(dynasties));
            if (review == null) {
                return null;
            }
            List<Review> reviews = new ArrayList<>();
            reviews.add(review);
            return reviews;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }

    /**
     * Same shape as randomByAuthorIds, filtering on the kind column.
     */
    public List<Review> randomByKind(List<String> kinds) {
        if (kinds == null || kinds.isEmpty()) {
            return null;
        }
        try {
            Review review = randomReviewFrom(() -> buildByKind(kinds));
            if (review == null) {
                return null;
            }
            List<Review> reviews = new ArrayList<>();
            reviews.add(review);
            return reviews;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }

    /**
     * Picks one random CollectionQuotes row matching the filters, then returns the Review it
     * points to. Returns null when nothing matches or on failure, and never sets isFirstLaunch.
     */
    public Review randomFromCollections(List<String> collectionIds, List<String> collectionKindIds) {
        if (dbHelper == null) {
            return null;
        }
        try {
            // The count uses its own builder; a fresh builder is made for the fetch, as in
            // randomReviewFrom.
            long count = buildCollectionQuery(collectionIds, collectionKindIds).countOf();
            if (count <= 0) {
                return null;
            }
            QueryBuilder<CollectionQuotes, Integer> cb = buildCollectionQuery(collectionIds, collectionKindIds);
            // With count 3 the offset is 0, 1 or 2; the count > 0 check above keeps nextLong from
            // being called with 0.
            long offset = ThreadLocalRandom.current().nextLong(count);
            cb.offset(offset).limit(1L);
            // query, not queryForFirst: that adds a second LIMIT after the OFFSET, which SQLite rejects.
            List<CollectionQuotes> rows = dbHelper.getDao(CollectionQuotes.class).query(cb.prepare());
            CollectionQuotes q = rows.isEmpty() ? null : rows.get(0);
            if (q == null) {
                return null;
            }
            // The Review is looked up by the quote's quote_id, so a link whose quote id has no
            // Review row gives null.
            return findReviewById(q.getQuote_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lets randomReviewFrom build the same filtered query twice, once to count and once to fetch.
     */
    private interface QueryBuilderSupplier {
        QueryBuilder<Review, Integer> build() throws Exception;
    }

    /**
     * Excludes author_id 10025 and rows whose wygtfs_error is 1.
     */
    private QueryBuilder<Review, Integer> buildExcludingAuthor10025() throws Exception {
        QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
        builder.where().ne("author_id", 10025).and().ne("wygtfs_error", 1);
        return builder;
    }

    private QueryBuilder<Review, Integer> buildAuthorIdQuery(List<String> authorIds) throws Exception {
        QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
        builder.where().in("author_id", authorIds).and().ne("wygtfs_error", 1);
        return builder;
    }

    private QueryBuilder<Review, Integer> buildDynastyQuery(List<String> dynasties) throws Exception {
        QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
        String field = "1";
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            field = "2";
        }
        // Text mode "2" filters on dynasty_tr, any other mode on dynasty.
        String dynastyField = field.equals("2") ? "dynasty_tr" : "dynasty";
        builder.where().in(dynastyField, dynasties).and().ne("wygtfs_error", 1);
        return builder;
    }

    /**
     * Matches any listed kind, still excluding rows whose wygtfs_error is 1.
     */
    private QueryBuilder<Review, Integer> buildByKind(List<String> kinds) throws Exception {
        QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
        builder.where().in("kind", kinds).and().ne("wygtfs_error", 1);
        return builder;
    }

    // 先统计数量，再按随机偏移取一条
    private Review randomReviewFrom(QueryBuilderSupplier supplier) throws Exception {
        // The supplier is called once for the count and again below.
        long count = supplier.build().countOf();
        if (count <= 0) {
            return null;
        }
        // A fresh builder is taken because the one used for the count is not reused for the fetch.
        QueryBuilder<Review, Integer> cb = supplier.build();
        // nextLong(count) gives 0 to count-1, so with count 5 the offset is 0 to 4 and limit 1
        // fetches exactly that row. The count > 0 check above is required because nextLong(0)
        // throws. If rows are removed between the count and the fetch, the fetch can find no row and
        // return null.
        long offset = ThreadLocalRandom.current().nextLong(count);
        cb.offset(offset).limit(1L);
        // query, not queryForFirst: that adds a second LIMIT after the OFFSET, which SQLite rejects.
        List<Review> rows = dbHelper.getDao(Review.class).query(cb.prepare());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Builds the filter shared by randomFromCollections' count and fetch: collection id IN the
     * list, OR collection kind id IN the other list, each part only when its list is non-empty.
     */
    private QueryBuilder<CollectionQuotes, Integer> buildCollectionQuery(List<String> collectionIds, List<String> collectionKindIds) throws Exception {
        QueryBuilder<CollectionQuotes, Integer> builder = dbHelper.getDao(CollectionQuotes.class).queryBuilder();
        Where<CollectionQuotes, Integer> where = builder.where();
        boolean hasFilter = false;
        if (collectionIds != null && collectionIds.size() > 0) {
            where.in("collection_id", collectionIds);
            hasFilter = true;
        }
        if (collectionKindIds != null && collectionKindIds.size() > 0) {
            if (hasFilter) {
                where.or().in("collection_kind_id", collectionKindIds);
            } else {
                where.in("collection_kind_id", collectionKindIds);
            }
        }
        return builder;
    }

    /**
     * Turns each filter string into a list with parseFilterList and passes null for
     * collectionKindAuthorIds, so the author-id member of the collection group never applies from
     * here.
     */
    public Review findRandomByFilters(String dynastyFilter, String kindFilter, String extraKindFilter,
                                      String authorFilter, List<Integer> collectionKindReviewIds,
                                      List<Integer> collectionReviewIds, List<String> collectionAuthorIds) {
        List<String> dynastyIds = parseFilterList(dynastyFilter);
        List<String> kindIds = parseFilterList(kindFilter);
        List<String> extraKindIds = parseFilterList(extraKindFilter);
        List<String> authorNames = parseFilterList(authorFilter);
        return findRandomFiltered(dynastyIds, kindIds, extraKindIds, authorNames, collectionKindReviewIds,
                collectionReviewIds, collectionAuthorIds, null);
    }

    /**
     * Builds one random query from optional filters, each ANDed onto the wygtfs_error filter. Null
     * or empty lists add no clause.
     */
    public Review findRandomFiltered(List<String> dynastyIds, List<String> kindIds,
                                     List<String> extraKindIds, List<String> authorNames,
                                     List<Integer> collectionKindReviewIds,
                                     List<Integer> collectionReviewIds,
                                     List<String> collectionAuthorIds,
                                     List<String> collectionKindAuthorIds) {
        if (dbHelper == null) {
            return null;
        }
        try {
            QueryBuilder<Review, Integer> qb = dbHelper.getDao(Review.class).queryBuilder();
            Where<Review, Integer> where = qb.where();
            where.ne("wygtfs_error", 1);
            // The three flags decide which of the collection id lists are ORed into one group, so
            // a row passes if it is in any given list.
            boolean hasReviewIds = collectionKindReviewIds != null && !collectionKindReviewIds.isEmpty();
            boolean hasWorkIds = collectionReviewIds != null && !collectionReviewIds.isEmpty();
            boolean hasAuthorIds = collectionKindAuthorIds != null && !collectionKindAuthorIds.isEmpty();
            // ORMLite's or(a, b) pops the last two clauses and pushes their OR; and(2) then pops
            // that group and the error filter and pushes their AND. With all three lists the group
            // is (id IN r OR work_id IN w) OR author_id IN a.
            if (hasReviewIds && hasWorkIds && hasAuthorIds) {
                where.or(where.or(where.in("id", collectionKindReviewIds), where.in("work_id", collectionReviewIds)),
                        where.in("author_id", collectionKindAuthorIds));
                where.and(2);
            } else if (hasReviewIds && hasWorkIds) {
                where.or(where.in("id", collectionKindReviewIds), where.in("work_id", collectionReviewIds));
                where.and(2);
            } else if (hasReviewIds && hasAuthorIds) {
                where.or(where.in("id", collectionKindReviewIds), where.in("author_id", collectionKindAuthorIds));
                where.and(2);
            } else if (hasWorkIds && hasAuthorIds) {
                where.or(where.in("work_id", collectionReviewIds), where.in("author_id", collectionKindAuthorIds));
                where.and(2);
            } else if (hasReviewIds) {
                where.and().in("id", collectionKindReviewIds);
            } else if (hasWorkIds) {
                where.and().in("work_id", collectionReviewIds);
            } else if (hasAuthorIds) {
                where.and().in("author_id", collectionKindAuthorIds);
            }

            // Author and dynasty clauses use the same stack pattern, each ANDed onto everything
            // built so far.
            addAuthorClause(where, collectionAuthorIds, authorNames);
            addDynastyClause(where, dynastyIds, "dynasty", "dynasty_tr");

            // Kinds from kindFilter and extraKindFilter merge into one IN list, so a row matching
            // either set passes.
            List<String> kindMatch = new ArrayList<>();
            if (kindIds != null) {
                kindMatch.addAll(kindIds);
            }
            if (extraKindIds != null) {
                kindMatch.addAll(extraKindIds);
            }
            if (!kindMatch.isEmpty()) {
                where.and().in("kind", kindMatch);
            }

            // RANDOM() order with queryForFirst returns one random matching row, or null when
            // nothing matches.
            qb.orderByRaw("RANDOM()");
            return dbHelper.getDao(Review.class).queryForFirst(qb.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }

    /**
     * Null, blank or "all" gives null, meaning no filter. "a;;all;; b " splits on ";;", trims each
     * part and drops empty and "all" parts, giving [a, b]; if every part drops, null is returned.
     */
    private static List<String> parseFilterList(String filter) {
        if (filter == null) {
            return null;
        }
        String trimmed = filter.trim();
        if (trimmed.isEmpty() || "all".equals(trimmed)) {
            return null;
        }
        // A value without ";;" becomes a one-element list, already trimmed.
        if (!trimmed.contains(";;")) {
            return Collections.singletonList(trimmed);
        }
        List<String> list = new ArrayList<>();
        for (String part : trimmed.split(";;")) {
            String v = part.trim();
            if (!v.isEmpty() && !"all".equals(v)) {
                list.add(v);
            }
        }
        return list.isEmpty() ? null : list;
    }

    /**
     * Author ids and author names are ORed, and names match either author or author_tr, so a row
     * passes on any of them.
     */
    private static void addAuthorClause(Where<Review, Integer> where, List<String> authorIds,
                                        List<String> authorNames) throws SQLException {
        boolean hasAuthorIds = authorIds != null && !authorIds.isEmpty();
        boolean hasAuthorNames = authorNames != null && !authorNames.isEmpty();
        // With both lists the result is: author_id IN ids OR (author IN names OR author_tr IN
        // names), then ANDed onto the existing where.
        if (hasAuthorIds && hasAuthorNames) {
            where.or(where.in("author_id", authorIds),
                    where.or(where.in("author", authorNames), where.in("author_tr", authorNames)));
            where.and(2);
        } else if (hasAuthorIds) {
            where.and().in("author_id", authorIds);
        } else if (hasAuthorNames) {
            where.or(where.in("author", authorNames), where.in("author_tr", authorNames));
            where.and(2);
        }
    }

    /**
     * A row passes if either the plain or the _tr dynasty column is in dynastyIds; null or empty
     * adds nothing.
     */
    private static void addDynastyClause(Where<Review, Integer> where, List<String> dynastyIds,
                                         String dynastyField, String dynastyTrField) throws SQLException {
        if (dynastyIds == null || dynastyIds.isEmpty()) {
            return;
        }
        where.or(where.in(dynastyField, dynastyIds), where.in(dynastyTrField, dynastyIds));
        where.and(2);
    }


    /**
     * 随机获取nums数量的review，限定作者
     * @param nums 要随机获取的数量
     */
    public List<Review> randomByAuthors(Long nums, List<String> authors){
        try{
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            // When authors is null no order, limit or where clause is set, so the query below
            // returns every row of the table.
            if (authors != null){
                builder.orderByRaw("RANDOM()").limit(nums).where().in
                        ("author_id",authors).and().ne("wygtfs_error",1);
            }
            // The same call runs with or without the author filter; only the builder's setup
            // differs.
            return dbHelper.getDao(Review.class).query(builder.prepare());
        }catch(Exception e){
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }


    public List<Review> randomByDynastyLimited(Long nums, List<String> dynasty) {
        try {
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            if (dynasty != null) {
                // Text mode "2" filters on dynasty_tr, other modes on dynasty; a null list leaves
                // the builder unfiltered and unlimited, as in randomByAuthors.
                String field = "1";
                if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
                    field = "2";
                }
                String d = field.equals("2") ? "dynasty_tr" : "dynasty";
                builder.orderByRaw("RANDOM()").limit(nums)
                        .where().in(d, dynasty).and().ne("wygtfs_error",1);
            }
            return dbHelper.getDao(Review.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }

    /**
     * Up to nums random valid rows whose kind is in kinds; a null list leaves the builder
     * unfiltered, unordered and unlimited, and failure sets isFirstLaunch and returns null.
     */
    public List<Review> randomByKindLimited(Long nums, List<String> kinds) {
        try {
            QueryBuilder<Review, Integer> builder = dbHelper.getDao(Review.class).queryBuilder();
            if (kinds != null) {
                builder.orderByRaw("RANDOM()").limit(nums)
                        .where().in("kind", kinds).and().ne("wygtfs_error",1);
            }
            return dbHelper.getDao(Review.class).query(builder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppConstants.isFirstLaunch = true;
        return null;
    }

}
