/*
 * Builds the rows of the excerpt "more" menu and of the background style menu as lists of
 * sections, each a list of ExcerptMoreMenuItem, in the order they are added. Subtitles and icons
 * are read from ExcerptBackgroundStore, ExcerptLegacySettings, AppPrefs, ObjectPrefs and the night
 * mode state at build time, so a list must be rebuilt to show changed values. The store's legacy
 * flag decides between the legacy settings rows and the template row, and also decides which style
 * row is marked as selected.
 */
package com.daltetec.com.xichuangzhu.excerpt.menu;

import android.content.Context;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundPolicy;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptLegacySettings;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

final class ExcerptMoreMenuBuilder {

    private ExcerptMoreMenuBuilder() {
    }

    /**
     * Yields six sections, or seven when the AI row is shown: share and create, style settings,
     * the optional AI row, calendar and weather, copybook and font, errata and history, then
     * projection and night mode.
     */
    static List<List<ExcerptMoreMenuItem>> buildExcerptMenu(Context context) {
        List<List<ExcerptMoreMenuItem>> sections = new ArrayList<>();
        sections.add(listOf(
                createItem(context, ExcerptMoreMenuItem.Action.SHARE_CARD, R.string.share_as_pic, null,
                        R.drawable.ic_excerpt_more_share),
                createItem(context, ExcerptMoreMenuItem.Action.CREATE_CARD, R.string.create_card, null,
                        R.drawable.ic_excerpt_more_create)));

        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        boolean legacyMode = store.isLegacy();
        List<ExcerptMoreMenuItem> excerptItems = new ArrayList<>();
        // In legacy mode the style subtitle is the traditional style name; otherwise it is the
        // title of the current background mode.
        excerptItems.add(createItem(context, ExcerptMoreMenuItem.Action.EXCERPT_STYLE, R.string.excerpt_style,
                legacyMode ? context.getString(R.string.excerpt_style_traditional)
                        : store.getBackgroundMode().getTitle(),
                R.drawable.bg_avatar_gradient));
        // Legacy mode adds four rows with icon 0, for card face, theme, text size and page sound;
        // any other mode adds only the template row.
        if (legacyMode) {
            excerptItems.add(createItem(context, ExcerptMoreMenuItem.Action.CARD_FACE, R.string.excerpt_setting_card_face_title,
                    ExcerptLegacySettings.getCardFaceName(context), 0));
            excerptItems.add(createItem(context, ExcerptMoreMenuItem.Action.SELECT_THEME, R.string.excerpt_setting_theme, null, 0));
            // The number shown is what ScreenUtils maps the current poem level to, and that level
            // is read under the key of the stored card face's group.
            excerptItems.add(createItem(context, ExcerptMoreMenuItem.Action.TEXT_SIZE, R.string.text_font_size,
                    context.getString(R.string.current_font_size,
                            ScreenUtils.levelToTextSize(ExcerptLegacySettings.getPoemTextSizeLevel())), 0));
            excerptItems.add(createItem(context, ExcerptMoreMenuItem.Action.PAGE_SOUND,
                    R.string.excerpt_setting_page_sound,
                    context.getString(ExcerptLegacySettings.isPageSoundOn()
                            ? R.string.excerpt_setting_on : R.string.excerpt_setting_off), 0));
        } else {
            excerptItems.add(createItem(context, ExcerptMoreMenuItem.Action.CARD_TEMPLATE, R.string.switch_quote_template,
                    getTemplateName(context), R.drawable.ic_glance_layer));
        }
        sections.add(excerptItems);

        // The AI row appears only on tablets or large screens.
        if (shouldShowAiCreation(context)) {
            sections.add(listOf(
                    createItem(context, ExcerptMoreMenuItem.Action.AI_CREATION, R.string.menu_more_ai_creation, null,
                            R.drawable.ic_excerpt_more_ai)));
        }

        sections.add(listOf(
                createItem(context, ExcerptMoreMenuItem.Action.CALENDAR, R.string.calendar, null,
                        R.drawable.ic_excerpt_more_calendar),
                createItem(context, ExcerptMoreMenuItem.Action.WEATHER, R.string.weather, null,
                        R.drawable.ic_excerpt_more_weather)));
        sections.add(listOf(
                createItem(context, ExcerptMoreMenuItem.Action.COPYBOOK, R.string.copybook, null,
                        R.drawable.ic_excerpt_more_copybook),
                createItem(context, ExcerptMoreMenuItem.Action.SWITCH_FONT, R.string.fragment_more_switch_font,
                        getFontGroupName(context), R.drawable.ic_excerpt_more_font)));
        sections.add(listOf(
                createItem(context, ExcerptMoreMenuItem.Action.ERRATA, R.string.excerpt_setting_errata, null,
                        R.drawable.ic_excerpt_more_errata),
                createItem(context, ExcerptMoreMenuItem.Action.HISTORY, R.string.me_recent_read, null,
                        R.drawable.ic_excerpt_more_history)));
        sections.add(listOf(
                createItem(context, ExcerptMoreMenuItem.Action.PROJECT, R.string.project, null,
                        R.drawable.ic_excerpt_more_project),
                createItem(context, ExcerptMoreMenuItem.Action.VIDEO_PROJECT, R.string.video_project, null,
                        R.drawable.ic_excerpt_more_video),
                createItem(context, ExcerptMoreMenuItem.Action.NIGHT, R.string.switch_night_mode,
                        getNightLabel(context, NightModeUtils.isSystemNightOn(context)),
                        R.drawable.ic_excerpt_more_night)));

        return sections;
    }

    /**
     * Builds five style rows and one opacity row. At most one style row gets the selected
     * subtitle: legacy mode marks only the legacy row, and otherwise only the row whose mode
     * matches is marked.
     */
    static List<List<ExcerptMoreMenuItem>> buildStyleMenu(Context context) {
        ExcerptBackgroundStore store = ExcerptBackgroundStore.getInstance();
        ExcerptBackgroundMode mode = store.getBackgroundMode();
        boolean legacy = store.isLegacy();
        boolean showPhotoOpacity = ExcerptBackgroundPolicy.isNotDefault(mode);
        List<List<ExcerptMoreMenuItem>> sections = new ArrayList<>();

        sections.add(listOf(
                createStyleItem(context, ExcerptMoreMenuItem.Action.STYLE_DEFAULT, R.string.background_default,
                        !legacy && mode == ExcerptBackgroundMode.DEFAULT, R.drawable.ic_excerpt_default_quiet),
                createStyleItem(context, ExcerptMoreMenuItem.Action.STYLE_LEGACY, R.string.excerpt_style_traditional,
                        legacy, R.drawable.ic_excerpt_default_old),
                createStyleItem(context, ExcerptMoreMenuItem.Action.STYLE_WALLPAPER, R.string.background_wallpaper,
                        !legacy && mode == ExcerptBackgroundMode.WALLPAPER, 2131232210),
                createStyleItem(context, ExcerptMoreMenuItem.Action.STYLE_RANDOM, R.string.background_random,
                        !legacy && mode == ExcerptBackgroundMode.RANDOM, 2131232620),
                createStyleItem(context, ExcerptMoreMenuItem.Action.STYLE_CARD, R.string.background_card,
                        !legacy && mode == ExcerptBackgroundMode.CARD, R.drawable.ic_glance_layer)));
        // The opacity icon shows whether the policy treats the current mode as something other
        // than default, the same test that enables the sliders in the opacity dialog.
        sections.add(listOf(
                createItem(context, ExcerptMoreMenuItem.Action.OPACITY, R.string.excerpt_background_opacity, null,
                        showPhotoOpacity ? R.drawable.ic_excerpt_with_bg_opacity : R.drawable.ic_excerpt_no_bg_opacity)));
        return sections;
    }

    /**
     * A stored index of 0..5 picks from the names array, any index above 100 gives a fixed name,
     * and every other value (negative or 6..100) falls back to the first name; for example, 4
     * gives the fifth name and 150 gives the fixed one.
     */
    private static String getTemplateName(Context context) {
        String[] names = {"经典", "经典居上", "作者线下", "作者线上", "信笺", "信笺居上"};
        int index = AppPrefs.getDefaultedInt(context, "quote_template");
        if (index >= 0 && index < names.length) {
            return names[index];
        } else if (index > 100) {
            return "底图";
        }
        return "经典";
    }

    private static String getFontGroupName(Context context) {
        String json = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL");
        // A parse failure, a wrong type, or a FontGroup without a name all lead to the default
        // font string.
        try {
            FontGroup fontGroup = (FontGroup) LCObject.parseLCObject(json);
            if (fontGroup != null && fontGroup.getName() != null) {
                return fontGroup.getName();
            }
        } catch (Exception ignored) {
            // Fall back to the default font name
        }
        return context.getString(R.string.default_font);
    }

    /**
     * A null context hides the row instead of failing.
     */
    private static boolean shouldShowAiCreation(Context context) {
        return context != null && (ScreenUtils2.isSmallestWidthTablet(context)
                || ScreenUtils.isLargeScreen(context));
    }

    private static ExcerptMoreMenuItem createItem(Context context, ExcerptMoreMenuItem.Action action,
                                                  int titleRes, String subtitle,
                                                  int iconRes) {
        return new ExcerptMoreMenuItem(action, context.getString(titleRes), subtitle, iconRes);
    }

    /**
     * Returns a mutable, presized ArrayList, so a caller can still add rows to a section.
     */
    @SafeVarargs
    private static <T> List<T> listOf(T... items) {
        List<T> result = new ArrayList<>(items.length);
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    private static String getNightLabel(Context context, boolean nightModeOn) {
        return context.getString(nightModeOn ? R.string.night_mode_on : R.string.night_mode_off);
    }

    /**
     * Rows that are not selected get a null subtitle, so only the active style shows one.
     */
    private static ExcerptMoreMenuItem createStyleItem(Context context, ExcerptMoreMenuItem.Action action,
                                                       int titleRes, boolean selected,
                                                       int iconRes) {
        String subtitle = selected ? context.getString(R.string.background_style_selected_subtitle) : null;
        return new ExcerptMoreMenuItem(action, context.getString(titleRes), subtitle, iconRes);
    }
}
