package com.daltetec.com.xichuangzhu.model;

import java.io.Serializable;

/**
 * One entry of a book's catalog: its id, name, kind (e.g. "work" for a work's text) and
 * nesting level.
 */
public class BookCatalog implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String kind;
    public int level;
}
