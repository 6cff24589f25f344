/*
 * Immutable row of the excerpt menus, holding the action, the title, an optional subtitle and a
 * drawable resource.
 */
package com.daltetec.com.xichuangzhu.excerpt.menu;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

final class ExcerptMoreMenuItem {

    final Action action;
    final String title;
    @Nullable
    final String subtitle;
    /**
     * The builder passes 0 here for the legacy settings rows.
     */
    @DrawableRes
    final int iconRes;

    ExcerptMoreMenuItem(Action action, String title, @Nullable String subtitle, @DrawableRes int iconRes) {
        this.action = action;
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
    }

    /**
     * One constant per kind of row; each item carries exactly one, and a builder sets it when it
     * creates the item.
     */
    enum Action {
        EXCERPT_STYLE,
        STYLE_DEFAULT,
        STYLE_LEGACY,
        STYLE_WALLPAPER,
        STYLE_RANDOM,
        STYLE_CARD,
        OPACITY,
        CARD_FACE,
        SELECT_THEME,
        TEXT_SIZE,
        PAGE_SOUND,
        AI_CREATION,
        CREATE_CARD,
        SHARE_CARD,
        PROJECT,
        VIDEO_PROJECT,
        CALENDAR,
        WEATHER,
        COPYBOOK,
        SWITCH_FONT,
        ERRATA,
        HISTORY,
        NIGHT,
        CARD_TEMPLATE
    }
}
