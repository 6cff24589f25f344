/*
 * Lists the four accessory text fields a work can be searched by. Each has a string resource id
 * for its title and the standard and _tr column names the local query filters on; fromCategory
 * maps search categories onto them and returns null for any other category.
 */
package com.daltetec.com.xichuangzhu.search;

/**
 * Searchable accessory fields of a work, with their local column names.
 */
public enum WorkAccessorySearchKind {
    APPRECIATION(2131953435, "appreciations", "appreciations_tr"),
    TRANSLATION(2131953440, "translation", "translation_tr"),
    INTRO(2131953438, "intro", "intro_tr"),
    ANNOTATION(2131953434, "annotation", "annotation_tr");

    public final int titleRes;
    public final String column;
    public final String columnTr;

    WorkAccessorySearchKind(int titleRes, String column, String columnTr) {
        this.titleRes = titleRes;
        this.column = column;
        this.columnTr = columnTr;
    }

    public static WorkAccessorySearchKind fromCategory(LibrarySearchCategory c) {
        switch (c) {
            case APPRECIATION:
                return APPRECIATION;
            case TRANSLATION:
                return TRANSLATION;
            case INTRO:
                return INTRO;
            case ANNOTATION:
                return ANNOTATION;
            default:
                return null;
        }
    }

    /**
     * tr selects the _tr column, matching the getters that WorkAccessorySearchHelper.fieldValue
     * reads.
     */
    public String column(boolean tr) {
        return tr ? columnTr : column;
    }
}
