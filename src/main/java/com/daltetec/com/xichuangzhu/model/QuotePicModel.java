/*
 * A plain public-field holder that ties quote and work ids to a title, quote text, picture and
 * collected flag.
 */
package com.daltetec.com.xichuangzhu.model;

public class QuotePicModel {
    public int quoteId;
    public int workId;
    public String title;
    public String quote;
    public String pic;
    public boolean isCollected;

    @Override
    public String toString() {
        // quoteId, workId and isCollected are left out of this output.
        return "QuotePicModel{" +
                "title='" + title + '\'' +
                ", quote='" + quote + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }
}
