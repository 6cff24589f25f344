/*
 * Reads authors, their reviews, works and libraries from the local ORMLite database through one
 * DbHelper obtained in the constructor. Each query is built with a QueryBuilder on the
 * LocalAuthors, Review, LocalWorks or Library table, and author and work rows are turned into
 * Authors and Works through toAuthors and toWorks. Several searches first read the application's
 * text mode and, when it is "2", pass the dynasty or query text through ChineseConverter before
 * matching. The per-library searches call getLibraries first and then run one author query per
 * library, joining the results in library start_year order. Errors are printed, after which older
 * methods return null while the guarded ones return an empty list or map.
 */
package com.daltetec.com.xichuangzhu.dao;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.Authors;
import com.daltetec.com.xichuangzhu.model.Library;
import com.daltetec.com.xichuangzhu.model.LocalAuthors;
import com.daltetec.com.xichuangzhu.model.Review;
import com.daltetec.com.xichuangzhu.poetry.model.LocalWorks;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.DbHelper;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

public class AuthorDao {
    private Context context;
    /**
     * Stays null when DbHelper.getInstance throws; guarded methods then return empty results at
     * once, while unguarded ones fail inside their try block and return null.
     */
    private final DbHelper databaseHelper;

    public AuthorDao(Context context) {
        this.context = context;
        DbHelper temp = null;
        try {
            temp = DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned through a local so the final field is set exactly once, whether or not the
        // lookup above succeeded.
        databaseHelper = temp;
    }

    /**
     * Gives the first review row for one author, or null when the helper is missing, the id is
     * zero or negative, no row exists or the query fails; getReviewsByAuthorIds uses it as its
     * per-author fallback.
     */
    private Review getReviewByAuthorId(int authorId) {
        if (databaseHelper == null || authorId <= 0) {
            return null;
        }
        try {
            QueryBuilder<Review, ?> queryBuilder = databaseHelper.createDao(Review.class).queryBuilder();
            queryBuilder.where().eq("author_id", authorId);
            // With no ordering, which review comes back is whatever row the database returns
            // first.
            queryBuilder.limit(1L);
            List<Review> reviews = databaseHelper.createDao(Review.class).query(queryBuilder.prepare());
            if (reviews != null && !reviews.isEmpty()) {
                return reviews.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Shared by findAuthorsByDynasty; exactMatch chooses an equality test or a LIKE "%dynasty%"
     * test, and the result is never null, only empty on blank input, missing helper or failure.
     */
    private List<Authors> searchAuthorsByDynasty(String cleanedDynasty, long limit, boolean exactMatch) {
        List<Authors> result = new ArrayList<>();
        if (databaseHelper == null || TextUtils.isEmpty(cleanedDynasty)) {
            return result;
        }
        try {
            QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
            // Only these columns are loaded, so the Authors built from these rows carry just id,
            // remote id, name, dynasty and works count.
            queryBuilder.selectColumns("id", "remote_id", "name", "dynasty", "works_count");
            if (exactMatch) {
                queryBuilder.where().eq("dynasty", cleanedDynasty);
            } else {
                queryBuilder.where().like("dynasty", "%" + cleanedDynasty + "%");
            }
            queryBuilder.orderBy("views_count", false);
            // A limit of zero or less leaves the row count uncapped.
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
            if (authors != null) {
                for (LocalAuthors localAuthor : authors) {
                    if (localAuthor != null) {
                        result.add(localAuthor.toAuthors());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Loads every author row without ordering; any failure, including a missing helper, yields
     * null instead of a list.
     */
    public List<Authors> getAllAuthors() {
        List<Authors> result = new ArrayList<>();
        try {
            List<LocalAuthors> authorses = databaseHelper.createDao(LocalAuthors.class).queryForAll();
            for (LocalAuthors author:authorses){
                result.add(author.toAuthors());
            }
            return result;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Gives the 20 most viewed authors whose dynasty contains the given text, or the 20 most
     * viewed overall when the text is empty.
     */
    public List<Authors> getAuthorsByDynasty( String dynasty) {
        // In text mode "2" the query text is converted before matching
        try {
            String textMode = XichuangzhuApplication.getInstance().getTextMode();
            if (textMode.equals("2")) {
                dynasty = ChineseConverter.getInstance().convert(dynasty);
            }
        }catch (Exception e){}
        List<Authors> result = new ArrayList<>();
        try {
            QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
            if (!TextUtils.isEmpty(dynasty)){
                queryBuilder.where().like("dynasty","%"+dynasty+"%");
            }
            queryBuilder.orderBy("views_count",false);
            queryBuilder.limit(20L);
            List<LocalAuthors> authorses = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
            for (LocalAuthors author:authorses){
                result.add(author.toAuthors());
            }
            return result;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first author whose remote_id equals the argument, or null when none matches or
     * the query fails.
     */
    public Authors getAuthorByRemoteId(String remoteId) {
        try {
            QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
            queryBuilder.where().eq("remote_id",remoteId);
            List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
            if (authors!=null && authors.size()>0){
                return authors.get(0).toAuthors();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * For each library, whose name serves as the dynasty text, gets up to 30 authors whose dynasty
     * contains that name and, when key is set, whose name contains key; with three libraries the
     * list can hold up to 90 authors, grouped by library in start_year order.
     */
    public List<Authors> searchAuthorsByLibrary(String key) {
        List<Authors> authorsList = new ArrayList<>();
        // When getLibraries returns null, the loop below fails inside the try block and the method
        // returns null.
        List<Library> libraries = getLibraries();

        try {
            for (Library library:libraries){
                QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
                String dynasty = library.getName();
                try {
                    String textMode = XichuangzhuApplication.getInstance().getTextMode();
                    if (textMode.equals("2")) {
                        dynasty = ChineseConverter.getInstance().convert(dynasty);
                    }
                }catch (Exception e){}
                if (!TextUtils.isEmpty(key)){
                    // The name pattern is bound as a SelectArg, while the dynasty pattern is
                    // passed in as a plain value.
                    queryBuilder.where().like("name", new SelectArg("%"+key+"%"))
                            .and().like("dynasty","%"+dynasty+"%");

                }else{
                    queryBuilder.where().like("dynasty","%"+dynasty+"%");
                }
                // No ordering is set, so which 30 rows each library contributes follows database
                // order.
                queryBuilder.limit(30L);
                List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
                List<Authors> authorses = new ArrayList<>();
                for (LocalAuthors author:authors){
                    authorses.add(author.toAuthors());
                }
                authorsList.addAll(authorses);
            }
            return authorsList;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;

    }

    /**
     * Works like searchAuthorsByLibrary, but skip and take apply to each library on its own: with
     * three libraries, skip 10 and take 10 gives rows 11 to 20 of every library, up to 30 authors
     * per page.
     */
    public List<Authors> searchAuthorsPage(String key,long skip,long take) {
        List<Authors> authorsList = new ArrayList<>();
        List<Library> libraries = getLibraries();

        try {
            for (Library library:libraries){
                QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
                String dynasty = library.getName();
                try {
                    String textMode = XichuangzhuApplication.getInstance().getTextMode();
                    if (textMode.equals("2")) {
                        dynasty = ChineseConverter.getInstance().convert(dynasty);
                    }
                }catch (Exception e){}
                if (!TextUtils.isEmpty(key)){
                    queryBuilder.where().like("name", new SelectArg("%"+key+"%"))
                            .and().like("dynasty","%"+dynasty+"%");
                }else{
                    queryBuilder.where().like("dynasty","%"+dynasty+"%");
                }
                // Offset and limit are set on every library query, so paging moves through all
                // libraries at once and not through the joined list.
                queryBuilder.offset(skip).limit(take);

                List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
                List<Authors> authorses = new ArrayList<>();
                for (LocalAuthors author:authors){
                    authorses.add(author.toAuthors());
                }
                authorsList.addAll(authorses);
            }
            return authorsList;
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;

    }

    /**
     * Libraries come back in ascending start_year, which fixes the group order of both per-library
     * searches; failure returns null.
     */
    public List<Library> getLibraries() {
        try {
            QueryBuilder<Library, ?> queryBuilder = databaseHelper.createDao(Library.class).queryBuilder();
            queryBuilder.orderBy("start_year",true);
            return  databaseHelper.createDao(Library.class).query(queryBuilder.prepare());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return null;
    }

    /**
     * Maps each valid author id to one of its reviews, trying one grouped query first and then
     * single lookups for ids it missed; ids with no review are left out, and the map never is
     * null.
     */
    public Map<Integer, Review> getReviewsByAuthorIds(List<Integer> authorIds) {
        Map<Integer, Review> reviewMap = new LinkedHashMap<>();
        if (databaseHelper == null || authorIds == null || authorIds.isEmpty()) {
            return reviewMap;
        }

        // Null, zero and negative ids are dropped and repeats are kept once, in first-seen order;
        // for example [3, null, 3, -1, 5] becomes [3, 5].
        List<Integer> normalizedAuthorIds = new ArrayList<>();
        for (Integer authorId : authorIds) {
            if (authorId != null && authorId > 0 && !normalizedAuthorIds.contains(authorId)) {
                normalizedAuthorIds.add(authorId);
            }
        }
        if (normalizedAuthorIds.isEmpty()) {
            return reviewMap;
        }

        try {
            QueryBuilder<Review, ?> queryBuilder = databaseHelper.createDao(Review.class).queryBuilder();
            // Grouping by author_id returns one row per author, and which of that author's reviews
            // it is depends on SQLite.
            queryBuilder.groupBy("author_id");
            queryBuilder.where().in("author_id", normalizedAuthorIds);
            List<Review> reviews = databaseHelper.createDao(Review.class).query(queryBuilder.prepare());
            if (reviews != null) {
                for (Review review : reviews) {
                    // Map order follows the grouped query's rows and then the fallback lookups,
                    // not the order of the ids passed in.
                    if (review != null && review.getAuthor_id() != null && !reviewMap.containsKey(review.getAuthor_id())) {
                        reviewMap.put(review.getAuthor_id(), review);
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Authors missing from the grouped query are looked up one by one
        for (Integer authorId : normalizedAuthorIds) {
            // If the grouped query threw, no id is in the map yet, so every id is looked up here
            // with one query each.
            if (reviewMap.containsKey(authorId)) {
                continue;
            }
            Review review = getReviewByAuthorId(authorId);
            if (review != null) {
                reviewMap.put(authorId, review);
            }
        }
        return reviewMap;
    }

    /**
     * Exact name match; when several rows share the name, the first one the database returns wins.
     */
    public LocalAuthors getLocalAuthorByName(String name) {
        try {
            QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
            queryBuilder.where().eq("name",name);
            List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
            if (authors!=null && authors.size()>0){
                return authors.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getAuthorByRemoteId but returns the raw LocalAuthors row, whose string id
     * getLocalAuthorId needs.
     */
    public LocalAuthors getLocalAuthorByRemoteId(String remoteId) {
        try {
            QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
            queryBuilder.where().eq("remote_id",remoteId);
            List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
            if (authors!=null && authors.size()>0){
                return authors.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Authors> findAuthorsByDynasty(String dynasty, long limit) {
        // Exact dynasty match first, then fall back to a LIKE match
        List<Authors> exactResult = searchAuthorsByDynasty(dynasty, limit, true);
        // For example, a dynasty with no equal row but contained in longer dynasty values is found
        // by the LIKE pass; null or empty input makes both passes return an empty list.
        if (exactResult.isEmpty()) {
            return searchAuthorsByDynasty(dynasty, limit, false);
        }
        return exactResult;
    }

    /**
     * Resolves the local author id first, which may cache it on the given Authors, then draws one
     * of that author's reviews at random; null when the id cannot be resolved, no review exists or
     * the query fails.
     */
    public Review getRandomReview(Authors authors) {
        int localAuthorId = getLocalAuthorId(authors);
        if (localAuthorId <= 0) {
            return null;
        }

        try {
            QueryBuilder<Review, ?> queryBuilder = databaseHelper.createDao(Review.class).queryBuilder();
            // SQLite's RANDOM() shuffles the matching rows and the limit keeps one, so repeated
            // calls can return different reviews.
            queryBuilder.orderByRaw("RANDOM()").limit(1L).where().eq("author_id", localAuthorId);
            List<Review> reviews = databaseHelper.createDao(Review.class).query(queryBuilder.prepare());
            if (!reviews.isEmpty()) {
                return reviews.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sorting by kind_cn ascending keeps works of the same kind next to each other; null on
     * failure.
     */
    public List<Works> getWorksByAuthorRemoteId(String authorRemoteId) {
        List<Works> addedWorks = new ArrayList<>();
        try {
            QueryBuilder<LocalWorks, ?> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            queryBuilder.where().eq("author_remote_id",authorRemoteId);
            queryBuilder.orderBy("kind_cn",true);
            List<LocalWorks> localWorks = databaseHelper.createDao(LocalWorks.class).query(queryBuilder.prepare());
            for (LocalWorks localWork:localWorks){
                addedWorks.add(localWork.toWorks());
            }
            return addedWorks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both conditions must hold; rows come back in database order, and failure returns null.
     */
    public List<Works> getWorksByAuthorAndKind(String authorRemoteId,String kind) {
        List<Works> addedWorks = new ArrayList<>();
        try {
            QueryBuilder<LocalWorks, ?> queryBuilder = databaseHelper.createDao(LocalWorks.class).queryBuilder();
            queryBuilder.where().eq("author_remote_id",authorRemoteId)
                    .and().eq("kind_cn",kind);
            List<LocalWorks> localWorks = databaseHelper.createDao(LocalWorks.class).query(queryBuilder.prepare());
            for (LocalWorks localWork:localWorks){
                addedWorks.add(localWork.toWorks());
            }
            return addedWorks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the cached local id when it is positive; otherwise resolves the author's object id
     * through the remote_id lookup and stores the result on the Authors, so later calls skip the
     * database. Any miss returns 0 and caches nothing.
     */
    public int getLocalAuthorId(Authors authors) {
        if (authors == null) {
            return 0;
        }
        int localAuthorId = authors.getLocalAuthorId();
        if (localAuthorId > 0) {
            return localAuthorId;
        }
        String authorObjectId = authors.getObjectId();
        if (TextUtils.isEmpty(authorObjectId)) {
            return 0;
        }
        // Resolve through the local table and cache the id on the author
        LocalAuthors localAuthor = getLocalAuthorByRemoteId(authorObjectId);
        if (localAuthor == null || TextUtils.isEmpty(localAuthor.getId())) {
            return 0;
        }
        try {
            // For example, a local id string "42" becomes 42 and is cached, while a non-numeric id
            // returns 0.
            int resolvedId = Integer.parseInt(localAuthor.getId());
            authors.setLocalAuthorId(resolvedId);
            return resolvedId;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns raw LocalAuthors rows, most viewed first; a null or blank key lists the top authors
     * with no name filter, and the list is empty on failure.
     */
    public List<LocalAuthors> searchLocalAuthorsByName(String key, long limit) {
        List<LocalAuthors> result = new ArrayList<>();
        if (databaseHelper == null) {
            return result;
        }
        try {
            String query = key == null ? "" : key.trim();
            // Conversion runs only for a non-empty key in text mode "2", and a failed conversion
            // keeps the trimmed key.
            if (!TextUtils.isEmpty(query) && "2".equals(XichuangzhuApplication.getInstance().getTextMode())) {
                try {
                    query = ChineseConverter.getInstance().convert(query);
                } catch (Exception ignored) {
                }
            }

            QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();
            if (!TextUtils.isEmpty(query)) {
                queryBuilder.where().like("name", new SelectArg("%" + query + "%"));
            }
            queryBuilder.orderBy("views_count", false);
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
            if (authors != null) {
                result.addAll(authors);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Pages through authors whose dynasty contains the given text and, when key is set, whose name
     * contains key, most viewed first. Unlike the other searches, a failed text-mode read or
     * conversion here ends the whole query and gives an empty list.
     */
    public List<Authors> searchAuthorsByDynastyAndName(String dynasty, String key, long skip, long take) {
        List<Authors> authorsList = new ArrayList<>();
        try {
            String textMode = XichuangzhuApplication.getInstance().getTextMode();
            if (textMode.equals("2")) {
                dynasty = ChineseConverter.getInstance().convert(dynasty);
            }
            QueryBuilder<LocalAuthors, ?> queryBuilder = databaseHelper.createDao(LocalAuthors.class).queryBuilder();

            if (!TextUtils.isEmpty(key)){
                queryBuilder.where().like("dynasty","%"+dynasty+"%").and().like("name", new SelectArg("%"+key+"%"));

            }else{
                queryBuilder.where().like("dynasty","%"+dynasty+"%");
            }
            queryBuilder.orderBy("views_count",false);
            // Skip and take of zero or less are left unset; for example skip 20 with take 0 gives
            // every row from the 21st on.
            if (skip > 0){
                queryBuilder.offset(skip);
            }
            if (take > 0){
                queryBuilder.limit(take);
            } else if (skip > 0){
                // SQLite needs a limit with an offset; this one does not cap the rows.
                queryBuilder.limit(Long.MAX_VALUE);
            }
            List<LocalAuthors> authors = databaseHelper.createDao(LocalAuthors.class).query(queryBuilder.prepare());
            for (LocalAuthors author:authors){
                authorsList.add(author.toAuthors());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Never null: failures leave the list holding whatever was added before the error.
        return authorsList;
    }
}
