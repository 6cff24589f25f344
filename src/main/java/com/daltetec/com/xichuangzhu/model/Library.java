/*
 * Library maps one row of the "dynasties" table through ORMLite annotations, each field tied to
 * the column of the same name. getName and getIntro return the translated text only when the
 * application's stored value equals "2" and that text is non-empty, and otherwise return the base
 * text. presentable filters a list by that displayed name.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "dynasties")
public class Library {

    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "intro")
    private String intro;

    @DatabaseField(columnName = "start_year")
    private String start_year;

    @DatabaseField(columnName = "end_year")
    private String end_year;

    @DatabaseField(columnName = "name_tr")
    private String name_tr;

    @DatabaseField(columnName = "intro_tr")
    private String intro_tr;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows it reads.
     */
    public Library() {}

    /** The entries that can be shown: nulls and those without a name are dropped. */
    public static java.util.List<Library> presentable(java.util.List<Library> raw) {
        // A fresh list is returned even for null input, so callers never receive null, and kept
        // entries stay in the same order as in raw.
        java.util.List<Library> out = new java.util.ArrayList<>();
        if (raw == null) return out;
        for (Library library : raw) {
            // The test uses getName(), not the name field, so with stored value "2" an entry whose
            // name is empty but name_tr is "X" is kept.
            if (library != null && !TextUtils.isEmpty(library.getName())) out.add(library);
        }
        return out;
    }

    public String getEnd_year() {
        return end_year;
    }

    public String getId() {
        return id;
    }

    public String getIntro() {
        // Any stored value other than "2", or a null or empty intro_tr, falls back to intro, which
        // may itself be null.
        if (XichuangzhuApplication.getInstance().getStoredValue().equals("2") && !TextUtils.isEmpty(intro_tr)) {
            return intro_tr;
        } else {
            return intro;
        }
    }

    public String getIntro_tr() {
        return intro_tr;
    }

    public String getName() {
        // For example, with stored value "2", name "A" and name_tr "", this returns "A", and with
        // name_tr "B" it returns "B".
        if (XichuangzhuApplication.getInstance().getStoredValue().equals("2") && !TextUtils.isEmpty(name_tr)) {
            return name_tr;
        } else {
            return name;
        }
    }

    public String getName_tr() {
        return name_tr;
    }

    public String getStart_year() {
        return start_year;
    }

    public void setEnd_year(String end_year) {
        this.end_year = end_year;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setIntro_tr(String intro_tr) {
        this.intro_tr = intro_tr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    public void setStart_year(String start_year) {
        this.start_year = start_year;
    }

    @Override
    public String toString() {
        // This prints the raw name and intro fields, not the translated text the getters may
        // return.
        return "Library{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", intro='" + intro + '\'' +
                ", start_year='" + start_year + '\'' +
                ", end_year='" + end_year + '\'' +
                ", name_tr='" + name_tr + '\'' +
                ", intro_tr='" + intro_tr + '\'' +
                '}';
    }

    /**
     * All seven values are stored as given, without checks, in the same order as the columns.
     */
    public Library(String id, String name, String intro, String start_year, String end_year, String name_tr, String intro_tr) {
        this.id = id;
        this.name = name;
        this.intro = intro;
        this.start_year = start_year;
        this.end_year = end_year;
        this.name_tr = name_tr;
        this.intro_tr = intro_tr;
    }
}
