/*
 * Groups a name, tag id, integer kind and count, which the constructor assigns in argument order
 * n, i, k, c; the fields stay public and mutable.
 */
package com.daltetec.com.xichuangzhu.model;

public class QuestionProportion {
    public String name;
    public String tagId;
    public int kind;
    public int count;

    public QuestionProportion(String n, String i, int k, int c) {
        name = n;
        tagId = i;
        kind = k;
        count = c;
    }
}
