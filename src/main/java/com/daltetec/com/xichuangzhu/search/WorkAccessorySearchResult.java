/*
 * Plain result record for one matched work field; remoteId is filled only for cloud hits.
 */
package com.daltetec.com.xichuangzhu.search;

public class WorkAccessorySearchResult {
    public String workLocalId;
    public String remoteId;
    public String title;
    public String author;
    public String dynasty;
    public WorkAccessorySearchKind kind;
    public String snippet;
}
