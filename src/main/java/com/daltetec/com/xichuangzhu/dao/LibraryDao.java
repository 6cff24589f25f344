/*
 * Read-only queries for dynasties (Library rows), authors, an author's works and a random review,
 * built with ORMLite through the DbHelper singleton. Author rows are read as LocalAuthors and
 * turned into Authors with toAuthors before returning. The dynasty-grouped author lists call
 * getDynasties first, then run one LIKE query per dynasty in start_year order and concatenate the
 * results. When the application's fanjian setting is "2", dynasty names are passed through
 * JChineseConvertor.t2s before matching. Each method catches exceptions and returns null rather
 * than a partial list.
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
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import taobe.tec.jcc.JChineseConvertor;

/**Library操作类
 */
public class LibraryDao {

    private Context context;
    private DbHelper helper;



    /**
     * If getInstance throws, helper stays null and every query below fails into its catch and
     * returns null.
     */
    public LibraryDao(Context context) {
        this.context = context;
        try {
            helper = DbHelper.getInstance(context, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dynasties sorted by start_year ascending; the grouped author methods rely on this order for
     * their output.
     */
    public List<Library> getDynasties(){
        List<Library> libraries = null;
        try {
            QueryBuilder<Library, Integer> queryBuilder = helper.getDao(Library.class).queryBuilder();
            queryBuilder.orderBy("start_year",true);
            PreparedQuery<Library> preparedQuery = queryBuilder.prepare();
            libraries = helper.getDao(Library.class).query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return libraries;
    }

    /**
     * Converts every stored author; any failure discards the partial list and returns null.
     */
    public List<Authors> getAuthors(){
        List<Authors> libraries = new ArrayList<Authors>();
        try {
            List<LocalAuthors> localAuthors = helper.getDao(LocalAuthors.class).queryForAll();
            for(LocalAuthors localAuthorse : localAuthors){
                libraries.add(localAuthorse.toAuthors());
            }
        } catch (Exception e) {
            e.printStackTrace();
            libraries = null;
        }
        return libraries;
    }


    /**
     * Up to 20 authors by views_count descending whose dynasty contains the given text. An empty
     * dynasty skips the where clause, giving the 20 most viewed authors overall.
     */
    public List<Authors> getAuthorsByOneDynasty(String dynasty) {
        try {
            // A failed conversion is ignored and the unconverted name is used.
            if (XichuangzhuApplication.getInstance().getFanjian().equals("2")) {
                dynasty = JChineseConvertor.getInstance().t2s(dynasty);
            }
        }catch (Exception r){

        }
        List<Authors> libraries = new ArrayList<Authors>();
        try {
            QueryBuilder<LocalAuthors, Integer> queryBuilder = helper.getDao(LocalAuthors.class).queryBuilder();
            if (!TextUtils.isEmpty(dynasty)) {
                queryBuilder.where().like("dynasty", "%" + dynasty + "%");
            }
            queryBuilder.orderBy("views_count",false);
            queryBuilder.limit((long)20);
            List<LocalAuthors> localAuthors = helper.getDao(LocalAuthors.class).query(queryBuilder.prepare());
            for(LocalAuthors localAuthorse : localAuthors){
                libraries.add(localAuthorse.toAuthors());
            }
        } catch (Exception e) {
            e.printStackTrace();
            libraries = null;
        }
        return libraries;
    }

    /**
     * All authors (those whose name contains search, when it is not empty), ordered by the first
     * letter of their name's pinyin. Returns null on failure.
     */
    public List<Authors> getAuthorsOrderByABC(String search) {
        List<Authors> libraries = new ArrayList<Authors>();
        try {
            QueryBuilder<LocalAuthors, Integer> queryBuilder = helper.getDao(LocalAuthors.class).queryBuilder();
            if (!TextUtils.isEmpty(search)) {
                queryBuilder.where().like("name", new SelectArg("%" + search + "%"));
            }
            for (LocalAuthors localAuthorse : helper.getDao(LocalAuthors.class).query(queryBuilder.prepare())) {
                libraries.add(localAuthorse.toAuthors());
            }
            // Sorting is done in memory after the query; a null first_char throws here, and the
            // method then returns null.
            Collections.sort(libraries, new Comparator<Authors>() {
                public int compare(Authors a, Authors b) {
                    return a.getFirst_char().compareTo(b.getFirst_char());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            libraries = null;
        }
        return libraries;
    }

    /**
     * For each dynasty in start_year order, appends at most 30 authors whose dynasty contains that
     * dynasty's name (and whose name contains search, if given). A null dynasty list throws in the
     * loop and yields null.
     */
    public List<Authors> getAuthorsOrderByDynasty(String search) {
        List<Authors> libraries = new ArrayList<Authors>();
        List<Library> liba = getDynasties();
        try {
            for(Library library : liba){
                QueryBuilder<LocalAuthors, Integer> queryBuilder = helper.getDao(LocalAuthors.class).queryBuilder();
                String dy = library.getName();
                try {
                    if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
                        dy = JChineseConvertor.getInstance().t2s(dy);
                    }
                }catch (Exception r){

                }

                if(!TextUtils.isEmpty(search)){
                    // LIKE is a substring match, so one dynasty's name that occurs inside
                    // another's also pulls in the other dynasty's authors, and an author can
                    // appear in more than one group.
                    queryBuilder.where().like("name", new SelectArg("%"+search+"%")).and().like("dynasty", "%"+dy+"%");
                }else {
                    queryBuilder.where().like("dynasty", "%"+dy+"%");
                }
                queryBuilder.limit((long)30);
                PreparedQuery<LocalAuthors> preparedQuery = queryBuilder.prepare();
                List<LocalAuthors> localAuthors = helper.getDao(LocalAuthors.class).query(preparedQuery);
                List<Authors> lool = new ArrayList<Authors>();
                for(LocalAuthors localAuthorse : localAuthors){
                    lool.add(localAuthorse.toAuthors());
                }
                libraries.addAll(lool);
            }
        } catch (Exception e) {
            e.printStackTrace();
            libraries = null;
        }
        return libraries;
    }

    /**
     * Same as getAuthorsOrderByDynasty, but start and limit page within each dynasty separately,
     * not over the combined list.
     */
    public List<Authors> getAuthorsOrderByDynastyLimit(String search, long start, long limit) {
        List<Authors> libraries = new ArrayList<Authors>();
        List<Library> liba = getDynasties();
        try {
            for(Library library : liba){
                QueryBuilder<LocalAuthors, Integer> queryBuilder = helper.getDao(LocalAuthors.class).queryBuilder();
                String dy = library.getName();
                try {
                    if(XichuangzhuApplication.getInstance().getFanjian().equals("2")){
                        dy = JChineseConvertor.getInstance().t2s(dy);
                    }
                }catch (Exception r){

                }

                if(!TextUtils.isEmpty(search)){
                    queryBuilder.where().like("name", new SelectArg("%"+search+"%")).and().like("dynasty", "%"+dy+"%");
                }else {
                    queryBuilder.where().like("dynasty", "%"+dy+"%");
                }
                // Example: start 20, limit 10 with 5 dynasties skips the first 20 authors of each
                // dynasty and returns up to 50 rows in total.
                queryBuilder.offset(start).limit(limit);
                PreparedQuery<LocalAuthors> preparedQuery = queryBuilder.prepare();
                List<LocalAuthors> localAuthors = helper.getDao(LocalAuthors.class).query(preparedQuery);
                List<Authors> lool = new ArrayList<Authors>();
                for(LocalAuthors localAuthorse : localAuthors){
                    lool.add(localAuthorse.toAuthors());
                }
                libraries.addAll(lool);
            }
        } catch (Exception e) {
            e.printStackTrace();
            libraries = null;
        }
        return libraries;
    }

    /**
     * Looks the author up by remote_id, not by the local row id; returns the first match or null.
     */
    public Authors getAuthorsByid(String id){
        try {
            QueryBuilder<LocalAuthors, Integer> queryBuilder = helper.getDao(LocalAuthors.class).queryBuilder();
            queryBuilder.where().eq("remote_id", id);
            List<LocalAuthors> localAuthors = helper.getDao(LocalAuthors.class).query(queryBuilder.prepare());
            if(localAuthors != null && localAuthors.size() > 0)
                return localAuthors.get(0).toAuthors();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works are matched on author_remote_id and sorted by kind_cn ascending, so works of the same
     * kind come back together.
     */
    public List<Works> getWorksByAuthorId(String author_id){
        List<LocalWorks> localWorksList = null;
        List<Works> worksList = new ArrayList<Works>();
        try {
            QueryBuilder<LocalWorks, Integer> queryBuilder = helper.getDao(LocalWorks.class).queryBuilder();
            queryBuilder.where().eq("author_remote_id", author_id);
            queryBuilder.orderBy("kind_cn",true);
            localWorksList = helper.getDao(LocalWorks.class).query(queryBuilder.prepare());
            for(LocalWorks localworks: localWorksList){
                worksList.add(localworks.toWorks());
            }
        } catch (Exception e) {
            e.printStackTrace();
            worksList = null;
        }
        return worksList;
    }

    /**
     * Picks one review at random for the author, matching author_id against the author's local id
     * (not the remote id used for works). Returns null when there is none or the query fails.
     */
    public Review getQuotesByAuthor(Authors authors) {
        try {
            QueryBuilder<Review, Integer> queryBuilder = helper.getDao(Review.class).queryBuilder();
            queryBuilder.orderByRaw("RANDOM()").limit((long) 1).where().eq("author_id", authors.getLocalAuthorId());
            List<Review> reviewses = helper.getDao(Review.class).query(queryBuilder.prepare());
            if(reviewses.size() > 0)
                return reviewses.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
