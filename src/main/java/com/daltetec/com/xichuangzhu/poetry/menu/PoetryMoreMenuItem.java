/*
 * Bundles one poetry menu entry: the action it stands for, a title, an optional label and an icon
 * resource, all fixed at construction.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

import androidx.annotation.Nullable;
import androidx.annotation.DrawableRes;

final class PoetryMoreMenuItem {
    enum Action {
        ADD_TO_LIST,
        STUDY_PLAN,
        SHARE,
        EXPORT,
        PRINT,
        COPYBOOK,
        SWITCH_FONT,
        FONT_SCALE,
        PINYIN,
        SPEECH_EVAL,
        LINE_TRANSLATION,
        INLINE_ANNOTATION,
        HIGHLIGHT,
        ANNOTATION,
        CHINESE,
        HISTORY,
        CHAR_COUNT,
        ERRATA,
        NIGHT
    }

    /**
     * Stores each argument unchecked, so nulls and any icon id pass through as given.
     */
    PoetryMoreMenuItem(Action action, String title, @Nullable String label, @DrawableRes int iconRes) {
        this.action = action;
        this.title = title;
        this.label = label;
        this.iconRes = iconRes;
    }


    final Action action;
    final String title;
    /**
     * May be null when an entry shows no label.
     */
    @Nullable
    final String label;
    @DrawableRes
    final int iconRes;

}
