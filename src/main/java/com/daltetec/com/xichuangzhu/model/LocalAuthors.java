/*
 * A row of the local ORMLite authors table, holding author data as strings and able to turn it
 * into a LeanCloud Authors object. The name, intro and dynasty getters pass text through
 * ChineseConverter when the app's text mode is "2", and return the stored text if conversion
 * throws. toAuthors copies through those getters, so the converted form is what gets stored. The
 * quotes field has no column and exists only in memory.
 */
package com.daltetec.com.xichuangzhu.model;

import cn.leancloud.LCException;
import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import com.daltetec.com.xichuangzhu.utils.ChineseConverter;

/**
 * Counts and years are stored as text columns, and toAuthors parses id and works_count with
 * Integer.parseInt.
 */
@DatabaseTable(tableName = "authors")
public class LocalAuthors implements Serializable {

    @DatabaseField(columnName = "id")
    private String id;
    @DatabaseField(columnName = "name")
    private String name;
    @DatabaseField(columnName = "intro")
    private String intro;
    @DatabaseField(columnName = "works_count")
    private String works_count;
    @DatabaseField(columnName = "works_ci_count")
    private String works_ci_count;
    @DatabaseField(columnName = "works_wen_count")
    private String works_wen_count;
    @DatabaseField(columnName = "works_qu_count")
    private String works_qu_count;
    @DatabaseField(columnName = "works_fu_count")
    private String works_fu_count;
    @DatabaseField(columnName = "works_shi_count")
    private String works_shi_count;
    @DatabaseField(columnName = "dynasty")
    private String dynasty;
    @DatabaseField(columnName = "birth_year")
    private String birth_year;
    @DatabaseField(columnName = "death_year")
    private String death_year;
    @DatabaseField(columnName = "baidu_wiki")
    private String baidu_wiki;
    @DatabaseField(columnName = "views_count")
    private String views_count;
    @DatabaseField(columnName = "updated_at")
    private String updated_at;
    /**
     * remote_id holds the LeanCloud objectId that toAuthors uses to build its object.
     */
    @DatabaseField(columnName = "remote_id")
    private String remoteId;

    /**
     * Has no DatabaseField annotation, so it is never persisted and is only set and read through
     * setQuotes and getQuotes.
     */
    private Review quotes;

    public String getId() {
        return id;
    }

    /**
     * Conversion runs again on every call. In any mode other than "2" the stored name is returned
     * unchanged.
     */
    public String getName() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().convert(name);
            } catch (Exception e) {
                return name;
            }
        }
        return name;
    }

    public String getIntro() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().convert(intro);
            } catch (Exception e) {
                return intro;
            }
        }
        return intro;
    }

    public String getWorks_ci_count() {
        return works_ci_count;
    }

    public String getWorks_count() {
        return works_count;
    }

    public String getWorks_wen_count() {
        return works_wen_count;
    }

    public String getWorks_qu_count() {
        return works_qu_count;
    }

    public String getWorks_fu_count() {
        return works_fu_count;
    }

    public String getWorks_shi_count() {
        return works_shi_count;
    }

    public Review getQuotes() {
        return quotes;
    }

    /**
     * Always converts, whatever the text mode, so toAuthors can store both dynasty forms side by
     * side.
     */
    public String getDynasty_tr() {
        try {
            return ChineseConverter.getInstance().convert(dynasty);
        } catch (Exception e) {
            return dynasty;
        }
    }

    public String getDynasty() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")) {
            try {
                return ChineseConverter.getInstance().convert(dynasty);
            } catch (Exception e) {
                return dynasty;
            }
        }
        return dynasty;
    }

    public String getBirth_year() {
        return birth_year;
    }

    public String getDeath_year() {
        return death_year;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public String getBaidu_wiki() {
        return baidu_wiki;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setWorks_count(String works_count) {
        this.works_count = works_count;
    }

    public void setDynasty(String dynasty) {
        this.dynasty = dynasty;
    }

    public void setBirth_year(String birth_year) {
        this.birth_year = birth_year;
    }

    public void setDeath_year(String death_year) {
        this.death_year = death_year;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setBaidu_wiki(String baidu_wiki) {
        this.baidu_wiki = baidu_wiki;
    }

    public void setQuotes(Review quotes) {
        this.quotes = quotes;
    }

    public String getRemoteId() {
        return remoteId;
    }

    /**
     * Leaves out the per-genre counts, the views count and remoteId.
     */
    @Override
    public String toString() {
        return "Authors{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", works_count='" + works_count + '\'' +
                ", dynasty='" + dynasty + '\'' +
                ", birth_year='" + birth_year + '\'' +
                ", death_year='" + death_year + '\'' +
                ", updated_at='" + updated_at + '\'' +
                ", baidu_wiki='" + baidu_wiki + '\'' +
                '}';
    }

    /**
     * Builds an Authors object without fetching it, keyed by remoteId, and fills it from this row.
     */
    public Authors toAuthors() {
        Authors authors = null;
        try {
            // If creation throws, the exception is only printed and authors stays null.
            authors = LCObject.createWithoutData(Authors.class, remoteId);
        } catch (LCException e) {
            e.printStackTrace();
        }
        // All field copies share one try block. If id is not a numeric string, parseInt throws
        // first and no field is set. works_count is parsed last, so a bad count loses only the
        // count. Failures are swallowed silently.
        try {
            authors.setLocalAuthorId(Integer.parseInt(this.id));
            authors.setName(getName());
            authors.setBaidu_wiki(baidu_wiki);
            authors.setBirth_year(this.birth_year);
            authors.setDeath_year(this.death_year);
            authors.setDynasty(getDynasty());
            authors.setDynasty_tr(getDynasty_tr());
            authors.setIntro(getIntro());
            authors.setWorkCount(Integer.parseInt(getWorks_count()));
        } catch (Exception e){

        }

        // May be null or only partly filled, depending on which step failed above.
        return authors;
    }
}
