/*
 * Static holder for the work that WorkExportPreviewActivity reads in onCreate; setWork must run
 * before that for the preview to see it.
 */
package com.daltetec.com.xichuangzhu.search;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

/** 导出预览所用的作品。 */
final class WorkExportSession {

    static Works work;

    private WorkExportSession() {
    }

    static void setWork(Works w) {
        work = w;
    }

    static Works work() {
        return work;
    }
}
