/*
 * Keeps one static Works list and PDF file title for a ranking export, read and replaced through
 * set, works, fileTitle and clear. toWorks builds such a list from ranking items: quotes are
 * converted field by field, while works are looked up in the local database by id with the ranking
 * row as fallback.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

/**
 * 榜单导出数据的内存缓存。
 */
final class CollectRankExportSession {

    /**
     * Static, so the data lasts for the process and every caller sees the latest set or clear.
     */
    private static List<Works> works = new ArrayList<>();
    private static String fileTitle = "";

    private CollectRankExportSession() {}

    static void clear() {
        works = new ArrayList<>();
        fileTitle = "";
    }

    static String fileTitle() {
        return fileTitle;
    }

    /**
     * A quote with subtitle "S" and title "T" becomes title T and content S; without a subtitle
     * the title is the sentence and the content is empty.
     */
    private static Works quoteWork(CollectRankLoader.Item item) {
        String text = TextUtils.isEmpty(item.subtitle) ? item.title : item.subtitle;
        String work = TextUtils.isEmpty(item.subtitle) ? "" : item.title;
        Works dto = new Works();
        dto.setAuthor(item.authorName);
        if (TextUtils.isEmpty(work)) {
            dto.setTitle(text);
            dto.setContent("");
        } else {
            dto.setTitle(work);
            dto.setContent(text);
        }
        return dto;
    }

    /**
     * Keeps the given list reference itself; null inputs become an empty list and an empty title.
     */
    static void set(List<Works> source, String pdfFileTitle) {
        works = source == null ? new ArrayList<>() : source;
        fileTitle = pdfFileTitle == null ? "" : pdfFileTitle;
    }

    static List<Works> toWorks(Context context, String kind, List<CollectRankLoader.Item> items) {
        List<Works> out = new ArrayList<>();
        if (items == null || items.isEmpty()) {
            return out;
        }
        if ("quote".equals(kind)) {
            for (CollectRankLoader.Item item : items) {
                out.add(quoteWork(item));
            }
            return out;
        }

        // Stored works are keyed by local work id; items with id 0 or less never match the map and
        // use the fallback.
        List<Integer> ids = new ArrayList<>();
        for (CollectRankLoader.Item item : items) {
            if (item.workId > 0) {
                ids.add(item.workId);
            }
        }
        java.util.Map<Integer, Works> local = new java.util.HashMap<>();
        if (context != null && !ids.isEmpty()) {
            List<Works> rows = new com.daltetec.com.xichuangzhu.dao.WorksDao(context.getApplicationContext())
                    .findWorksByIdKeys(ids);
            if (rows != null) {
                for (Works work : rows) {
                    if (work != null && work.getLocalWorkId() > 0) {
                        local.put(work.getLocalWorkId(), work);
                    }
                }
            }
        }
        for (CollectRankLoader.Item item : items) {
            Works dto = local.get(item.workId);
            // Falls back to the ranking fields when no stored work exists or its title is empty;
            // output order follows the input items.
            if (dto == null || TextUtils.isEmpty(dto.getTitle())) {
                dto = new Works();
                dto.setLocalWorkId(item.workId);
                dto.setTitle(item.title);
                dto.setAuthor(item.authorName);
                dto.setContent(item.subtitle);
            }
            out.add(dto);
        }
        return out;
    }

    static List<Works> works() {
        return works;
    }
}
