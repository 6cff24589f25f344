/*
 * Holds a chapter's names, id, level and optional page bounds, filling in whichever bound is
 * missing.
 */
package com.daltetec.com.xichuangzhu.books;

public class ChapterInfo {
    public static final int TYPE_CATALOG = 0;
    public static final int TYPE_WORK = 1;
    public String name;
    public String title;
    public String chapterId;
    public int level = 0;
    public Integer startPage = null;
    public Integer endPage = null;

    /**
     * Locked only for a logged-out user when the chapter counts more than 3 pages.
     */
    public boolean isLocked(boolean isLoggedIn) {
        return !isLoggedIn && getPageCount() > 3;
    }

    /**
     * With only endPage 5 set, the start is 4.
     */
    public int getStartIndex() {
        if (this.startPage != null) {
            return this.startPage.intValue();
        }
        if (this.endPage != null && this.endPage.intValue() > 0) {
            return this.endPage.intValue() - 1;
        }
        return 0;
    }

    /**
     * endPage 5 gives 5; only startPage 2 gives 3; neither gives 1.
     */
    public int getPageCount() {
        if (this.endPage != null && this.endPage.intValue() > 0) {
            return this.endPage.intValue();
        }
        if (this.startPage != null) {
            return this.startPage.intValue() + 1;
        }
        return 1;
    }
}
