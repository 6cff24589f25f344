package com.daltetec.com.xichuangzhu.books;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class BookSearchHistory {
    private static final String FIELD_SEPARATOR = "\u0001";
    private static final int MAX_HISTORY_SIZE = 20;
    private static final String PREFS_NAME = "book_in_book_search";

    private BookSearchHistory() {
    }

    public static void addHistory(Context context, String bookId, String keyword) {
        if (!isValidKeyword(keyword) || context == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        String trimmed = keyword.trim();
        List<String> items = getHistory(context, bookId);
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).equalsIgnoreCase(trimmed)) {
                items.remove(i);
            }
        }
        items.add(0, trimmed);
        if (items.size() > 20) {
            items = items.subList(0, 20);
        }
        saveHistory(context, bookId, items);
    }

    public static void clearHistory(Context context, String bookId) {
        if (context == null || TextUtils.isEmpty(bookId)) {
            return;
        }
        prefs(context).edit().remove(historyKey(bookId)).apply();
    }

    // Keywords made only of Latin letters are not kept
    public static boolean isValidKeyword(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            String trimmed = keyword.trim();
            return (trimmed.isEmpty() || trimmed.matches("^[A-Za-z]+$")) ? false : true;
        }
        return false;
    }

    private static String historyKey(String bookId) {
        return "bookInBookSearchHistory." + bookId;
    }

    public static List<String> getHistory(Context context, String bookId) {
        List<String> items = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(bookId)) {
            return items;
        }
        String raw = prefs(context).getString(historyKey(bookId), "");
        if (TextUtils.isEmpty(raw)) {
            return items;
        }
        for (String item : raw.split(FIELD_SEPARATOR)) {
            if (isValidKeyword(item)) {
                items.add(item);
            }
        }
        return items;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void saveHistory(Context context, String bookId, List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                builder.append(FIELD_SEPARATOR);
            }
            builder.append(items.get(i));
        }
        prefs(context).edit().putString(historyKey(bookId), builder.toString()).apply();
    }
}
