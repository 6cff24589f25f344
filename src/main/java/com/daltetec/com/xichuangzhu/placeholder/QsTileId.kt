package com.daltetec.com.xichuangzhu.placeholder

/**
 * The quick settings tiles. QsTileStore keeps the enabled ones under their name;
 * QsTileIntentFactory maps each to the screen it opens.
 */
enum class QsTileId {
    DAILY,
    SEARCH,
    LIBRARY,
    COLLECTION,
    DICTIONARY,
    POETRY_WEATHER,
    POETRY_CALENDAR,
    CALLIGRAPHY,
    BOOK_LIST,
    POEM_LIST,
    TOPIC,
    STUDY_PLAN,
    GALLERY,
    FEIHUA,
    JIELONG,
    QUIZ
}
