/*
 * Lists the result categories of the library search and turns each into a localized label through
 * a string resource. Each constant has its own resource, and only title() holds that mapping.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;

import com.daltetec.com.xichuangzhu.R;

public enum LibrarySearchCategory {
    ALL,
    AUTHORS,
    WORKS,
    QUOTES,
    CATEGORIES,
    APPRECIATION,
    TRANSLATION,
    INTRO,
    ANNOTATION,
    DICTIONARY,
    CALLIGRAPHY,
    BOOKS,
    AI;

    /**
     * Needs a Context to resolve resources. Every constant has its own case, so the empty-string
     * default is never reached by the current constants.
     */
    public String title(Context context) {
        switch (this) {
            case ALL:
                return context.getString(R.string.library_category_all);
            case AUTHORS:
                return context.getString(R.string.library_category_authors);
            case WORKS:
                return context.getString(R.string.library_category_works);
            case QUOTES:
                return context.getString(R.string.library_category_quotes);
            case CATEGORIES:
                return context.getString(R.string.library_category_categories);
            case APPRECIATION:
                return context.getString(R.string.library_category_appreciation);
            case TRANSLATION:
                return context.getString(R.string.library_category_translation);
            case INTRO:
                return context.getString(R.string.library_category_intro);
            case ANNOTATION:
                return context.getString(R.string.library_category_annotation);
            case DICTIONARY:
                return context.getString(R.string.library_category_dictionary);
            case CALLIGRAPHY:
                return context.getString(R.string.library_category_calligraphy);
            case BOOKS:
                return context.getString(R.string.library_category_books);
            case AI:
                return context.getString(R.string.library_category_ai);
            default:
                return "";
        }
    }
}
