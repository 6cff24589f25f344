package com.daltetec.com.xichuangzhu.reader;

import android.content.Context;
import android.text.TextUtils;

import com.daltetec.com.xichuangzhu.dao.WorksDao;
import com.daltetec.com.xichuangzhu.model.AppreciationTab;
import com.daltetec.com.xichuangzhu.poetry.body.QuoteParser;
import com.daltetec.com.xichuangzhu.poetry.body.ShareHelper;
import com.daltetec.com.xichuangzhu.poetry.body.WorkBodyAiClient;
import com.daltetec.com.xichuangzhu.poetry.menu.WorkDisplaySettings;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.fenrerex.reader.page.PageLoader;

import java.util.ArrayList;
import java.util.List;

final class ReaderAnnotationProvider implements PageLoader.HighlightProvider {
    private final Context appContext;
    private final WorksDao workDao;
    private List<QuoteParser.AnnotationItem> annotations = new ArrayList<>();
    private String lastKey = "";

    ReaderAnnotationProvider(Context context) {
        appContext = context.getApplicationContext();
        workDao = new WorksDao(appContext);
    }

    @Override
    public int getHighlightColor() {
        int color = WorkDisplaySettings.getAnnotationColor(appContext);
        return color == 0 ? 0xFF8B8B8B : color;
    }

    @Override
    public boolean isHighlightEnabled() {
        return WorkDisplaySettings.isInlineAnnotationEnabled(appContext);
    }

    @Override
    public void setChapterText(String text, String chapterId) {
        int mode = WorkDisplaySettings.getBookInlineAnnotationMode(appContext);
        String safeText = text == null ? "" : text;
        String safeId = chapterId == null ? "" : chapterId;
        String key = mode + "\u0000" + safeId + "\u0000" + safeText;
        if (key.equals(lastKey)) {
            return;
        }
        lastKey = key;

        Works works = findWorks(safeId);
        List<QuoteParser.AnnotationItem> loaded = new ArrayList<>();
        if (mode == 3
                || mode == 4) {
            loaded.addAll(QuoteParser.parseItems(extractNoteText(safeText)));
        }
        if (mode == 1
                || mode == 4) {
            if (works != null) {
                loaded.addAll(QuoteParser.parseItems(works.getAnnotation()));
            }
        }
        if (mode == 2
                || mode == 4) {
            loaded.addAll(collectAiAnnotations(works));
        }
        annotations = loaded;
    }

    @Override
    public List<PageLoader.HighlightRange> findHighlights(String pageContent) {
        List<PageLoader.HighlightRange> highlights = new ArrayList<>();
        if (TextUtils.isEmpty(pageContent) || annotations == null || annotations.isEmpty()) {
            return highlights;
        }
        String normalized = pageContent
                .replace("\n", "")
                .replace("＊", "");
        List<QuoteParser.AnnotationRange> matches = QuoteParser.annotate(normalized, annotations);
        for (int i = 0; i < matches.size(); i++) {
            QuoteParser.AnnotationRange match = matches.get(i);
            int start = QuoteParser.trimStart(normalized, match.start, match.end);
            int end = QuoteParser.trimEnd(normalized, start, match.end);
            if (start >= end) {
                continue;
            }
            String content = normalized.substring(start, end);
            highlights.add(new PageLoader.HighlightRange(
                    start,
                    end,
                    content,
                    match.item.content,
                    collectEntries(content, match.item, annotations)
            ));
        }
        return highlights;
    }

    @Override
    public void onHighlightClick(Context context, PageLoader.HighlightRange range) {
        if (range == null) {
            return;
        }
        Context shareContext = context == null ? appContext : context;
        ShareHelper.shareTextWithList(shareContext, range.label, range.summary, range.paragraphs);
    }

    private List<QuoteParser.AnnotationItem> collectAiAnnotations(Works works) {
        List<QuoteParser.AnnotationItem> entries = new ArrayList<>();
        if (works == null) {
            return entries;
        }
        if (!TextUtils.isEmpty(works.getAiAnnotation())) {
            entries.addAll(QuoteParser.parseItems(works.getAiAnnotation()));
        }
        AppreciationTab tab = WorkBodyAiClient.buildAnnotationTab(appContext, works);
        if (tab != null && !TextUtils.isEmpty(tab.aiContent)) {
            entries.addAll(QuoteParser.parseItems(tab.aiContent));
        }
        return entries;
    }

    /** The explanations of the other entries related to the highlighted text, for the popup's list. */
    private static List<String> collectEntries(String key, QuoteParser.AnnotationItem target,
                                               List<QuoteParser.AnnotationItem> items) {
        List<String> lines = new ArrayList<>();
        for (QuoteParser.AnnotationItem item : QuoteParser.relatedItems(key, target, items)) {
            if (item != target && !TextUtils.isEmpty(item.content)) {
                lines.add(item.content);
            }
        }
        return lines;
    }

    private Works findWorks(String id) {
        if (TextUtils.isEmpty(id) || workDao == null) {
            return null;
        }
        Works works = workDao.findWorkByRemoteId(id);
        if (works == null) {
            works = workDao.findWorkById(id);
        }
        return works;
    }

    // 取最早的注释标题之后、下一个非注释标题之前的正文；找不到注释标题时返回原文
    private static String extractNoteText(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        String[] headers = new String[]{"【注释】", "【註釋】", "【注釋】"};
        int start = -1;
        for (int i = 0; i < headers.length; i++) {
            String header = headers[i];
            int index = text.indexOf(header);
            if (index >= 0) {
                int bodyStart = index + header.length();
                if (start < 0 || bodyStart < start) {
                    start = bodyStart;
                }
            }
        }
        if (start < 0) {
            return text;
        }
        int end = text.length();
        int cursor = start;
        while (cursor < text.length()) {
            int open = text.indexOf('【', cursor);
            if (open < 0) {
                break;
            }
            cursor = open + 1;
            int close = text.indexOf('】', cursor);
            if (close > open && close - open <= 10) {
                String title = text.substring(cursor, close);
                if (!title.contains("注") && !title.contains("註")) {
                    end = open;
                    break;
                }
            }
        }
        return text.substring(start, end);
    }
}
