/*
 * Maps one row of the local collection_kinds table through ORMLite, with every column kept as a
 * string. getName returns name_tr when the text mode is "2" and name_tr is non-empty, and name
 * otherwise. presentable uses that mode-dependent name to drop kinds that would show a blank
 * label.
 */
package com.daltetec.com.xichuangzhu.model;

import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "collection_kinds")
public class CollectionKinds {

    /**
     * ORMLite creates rows through this no-argument constructor before filling the annotated
     * fields.
     */
    public CollectionKinds() {}
    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "show_order")
    private String show_order;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "name_tr")
    private String name_tr;

    /**
     * Returns a new list, empty rather than null for null input, keeping the original order and
     * skipping null entries and kinds whose current display name is blank. For example, a kind
     * with an empty name but name_tr "X" is kept in mode "2" and dropped in other modes.
     */
    public static List<CollectionKinds> presentable(List<CollectionKinds> kinds) {
        List<CollectionKinds> visibleKinds = new ArrayList<>();
        if (kinds == null) {
            return visibleKinds;
        }
        for (CollectionKinds kind : kinds) {
            if (kind != null && kind.hasDisplayableName()) {
                visibleKinds.add(kind);
            }
        }
        return visibleKinds;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        if (XichuangzhuApplication.getInstance().getTextMode().equals("2")
                && !TextUtils.isEmpty(name_tr)){
            return name_tr;
        }
        return name;
    }

    public String getName_tr() {
        return name_tr;
    }

    public String getShow_order() {
        return show_order;
    }

    public boolean hasDisplayableName() {
        return !StringUtils.isBlank(getName());
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    @Override
    public String toString() {
        return "CollectionKinds{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", name='" + name + '\'' +
                ", name_tr='" + name_tr + '\'' +
                '}';
    }

    public CollectionKinds(String id, String show_order, String name, String name_tr) {
        this.id = id;
        this.show_order = show_order;
        this.name = name;
        this.name_tr = name_tr;
    }
}
