/*
 * Builds the sectioned item lists for the poetry reader's menus: a full more menu, a highlight
 * menu, a text menu and a speech menu. Each builder returns a list of sections, and each section
 * is a list of PoetryMoreMenuItem made by createItem from an action, a localized title, an
 * optional trailing label and an icon. Trailing labels are read from current settings at build
 * time. A built menu therefore shows those settings as they were then and must be rebuilt to
 * reflect a change. The class holds no state.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

import app.reader.prefs.ReaderPrefs;

import android.content.Context;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.FontGroup;
import com.daltetec.com.xichuangzhu.utils.NightModeUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PoetryMenuBuilder {

    private PoetryMenuBuilder() {
    }

    /**
     * Builds six sections in this order: list and study plan, then share, export and print, then
     * copybook and font, then display options, then history, count and errata, and last night
     * mode. Only the display section varies: the work-intro item goes in before the Chinese
     * conversion item only when hasWorkIntro is true, giving five display items instead of four.
     */
    static List<List<PoetryMoreMenuItem>> buildMenuGroups(Context context, boolean hasWorkIntro) {
        List<List<PoetryMoreMenuItem>> groups = new ArrayList<>();

        groups.add(listOf(
                createItem(context, PoetryMoreMenuItem.Action.ADD_TO_LIST, R.string.add_to_list, null, R.drawable.ic_bookmark),
                createItem(context, PoetryMoreMenuItem.Action.STUDY_PLAN, R.string.study_plan, null, R.drawable.ic_study)
        ));

        List<PoetryMoreMenuItem> section2 = listOf(
                createItem(context, PoetryMoreMenuItem.Action.SHARE, R.string.share, null, R.drawable.ic_share),
                createItem(context, PoetryMoreMenuItem.Action.EXPORT, R.string.export, null, R.drawable.ic_export),
                createItem(context, PoetryMoreMenuItem.Action.PRINT, R.string.print, null, R.drawable.ic_print)
        );
        groups.add(section2);

        groups.add(listOf(
                createItem(context, PoetryMoreMenuItem.Action.COPYBOOK, R.string.copybook, null, R.drawable.ic_edit),
                createItem(context, PoetryMoreMenuItem.Action.SWITCH_FONT, R.string.switch_font, getFontName(context), R.drawable.brush),
                createItem(context, PoetryMoreMenuItem.Action.FONT_SCALE, R.string.font_scale, getFontScaleLabel(context), R.drawable.ic_setting)
        ));

        List<PoetryMoreMenuItem> displayItems = new ArrayList<>();
        displayItems.add(createItem(
                context,
                PoetryMoreMenuItem.Action.PINYIN,
                R.string.pinyin,
                getOnOffLabel(context, WorkDisplaySettings.isPinyinShown(context)),
                R.drawable.ic_pinyin));
        displayItems.add(createItem(
                context,
                PoetryMoreMenuItem.Action.LINE_TRANSLATION,
                R.string.line_translation,
                WorkDisplaySettings.getLineTranslationLabel(context),
                R.drawable.ic_setting));
        // Here the inline annotation item uses getAnnotationLabel, while the highlight menu uses
        // getAnnotationModeLabel for the same action.
        displayItems.add(createItem(
                context,
                PoetryMoreMenuItem.Action.INLINE_ANNOTATION,
                R.string.read_annotation,
                WorkDisplaySettings.getAnnotationLabel(context),
                R.drawable.ic_annotation));
        if (hasWorkIntro) {
            displayItems.add(createItem(
                    context,
                    PoetryMoreMenuItem.Action.ANNOTATION,
                    R.string.work_intro_more,
                    getLayoutLabel(context),
                    R.drawable.ic_notes));
        }
        displayItems.add(createItem(context, PoetryMoreMenuItem.Action.CHINESE, R.string.chinese, getChineseLabel(context), R.drawable.ic_recite));
        groups.add(displayItems);

        groups.add(listOf(
                createItem(context, PoetryMoreMenuItem.Action.HISTORY, R.string.browsing_history_more, null, R.drawable.ic_history),
                createItem(context, PoetryMoreMenuItem.Action.CHAR_COUNT, R.string.label_count, null, R.drawable.ic_char_count),
                createItem(context, PoetryMoreMenuItem.Action.ERRATA, R.string.errata_entry, null, R.drawable.ic_annotation)
        ));

        // Night mode sits alone in the last section, and its on/off label reflects the system
        // night state.
        groups.add(listOf(
                createItem(context, PoetryMoreMenuItem.Action.NIGHT, R.string.night, getOnOffLabel(context, NightModeUtils.isSystemNightOn(context)), R.drawable.ic_moon)
        ));

        return groups;
    }

    /**
     * Returns one section: highlight on/off from ReaderPrefs, inline annotation with its mode
     * label, and font scale.
     */
    static List<List<PoetryMoreMenuItem>> buildHighlightMenu(Context context) {
        List<List<PoetryMoreMenuItem>> groups = new ArrayList<>();
        boolean highlightOn = ReaderPrefs.isShowHighlight(context);
        groups.add(listOf(
                createItem(
                        context,
                        PoetryMoreMenuItem.Action.HIGHLIGHT,
                        R.string.read_highlight,
                        context.getString(highlightOn ? R.string.read_highlight_on : R.string.read_highlight_off),
                        R.drawable.ic_marker_pen),
                createItem(
                        context,
                        PoetryMoreMenuItem.Action.INLINE_ANNOTATION,
                        R.string.read_annotation,
                        WorkDisplaySettings.getAnnotationModeLabel(context),
                        R.drawable.ic_annotation),
                createItem(
                        context,
                        PoetryMoreMenuItem.Action.FONT_SCALE,
                        R.string.font_scale,
                        getFontScaleLabel(context),
                        R.drawable.ic_setting)
        ));
        return groups;
    }

    /**
     * Returns two sections. Here the font scale action is titled font_size instead of font_scale,
     * and inline annotation sits alone in the second section.
     */
    static List<List<PoetryMoreMenuItem>> buildTextMenu(Context context) {
        List<List<PoetryMoreMenuItem>> groups = new ArrayList<>();
        groups.add(listOf(
                createItem(context, PoetryMoreMenuItem.Action.SWITCH_FONT, R.string.switch_font, getFontName(context), R.drawable.brush),
                createItem(context, PoetryMoreMenuItem.Action.CHINESE, R.string.chinese, getChineseLabel(context), R.drawable.ic_recite),
                createItem(context, PoetryMoreMenuItem.Action.FONT_SCALE, R.string.font_size, getFontScaleLabel(context), R.drawable.ic_setting)
        ));
        groups.add(listOf(
                createItem(
                        context,
                        PoetryMoreMenuItem.Action.INLINE_ANNOTATION,
                        R.string.read_annotation,
                        WorkDisplaySettings.getAnnotationLabel(context),
                        R.drawable.ic_annotation)
        ));
        return groups;
    }

    /**
     * The speech item is titled speech_type_result when the evaluator is occupied and repeat
     * otherwise. Its action is SPEECH_EVAL either way and it has no trailing label.
     */
    static List<List<PoetryMoreMenuItem>> buildSpeechMenu(Context context, boolean isEvaluatorOccupied) {
        List<List<PoetryMoreMenuItem>> groups = new ArrayList<>();
        groups.add(listOf(
                createItem(
                        context,
                        PoetryMoreMenuItem.Action.PINYIN,
                        R.string.pinyin,
                        getOnOffLabel(context, WorkDisplaySettings.isPinyinShown(context)),
                        R.drawable.ic_pinyin),
                createItem(
                        context,
                        PoetryMoreMenuItem.Action.SPEECH_EVAL,
                        isEvaluatorOccupied ? R.string.speech_type_result : R.string.repeat,
                        null,
                        R.drawable.ic_record)
        ));
        return groups;
    }

    /**
     * The label names the conversion offered: a text mode equal to the string "1" gives
     * convert_to_simple, and any other value gives convert_to_traditional. Writing "1".equals(...)
     * keeps a null mode from throwing.
     */
    private static String getChineseLabel(Context context) {
        return "1".equals(XichuangzhuApplication.getInstance().getTextMode())
                ? context.getString(R.string.convert_to_simple)
                : context.getString(R.string.convert_to_traditional);
    }

    /**
     * Reads the poetry font stored as JSON under FONT_GROUP_MODEL_POETRY, parses it with
     * LCObject.parseLCObject and casts the result to FontGroup. A parse or cast failure, a null
     * result or a null name falls back to the system font string.
     */
    private static String getFontName(Context context) {
        String fontJson = (String) ObjectPrefs.getObject(XichuangzhuApplication.appContext, "FONT_GROUP_MODEL_POETRY");
        try {
            FontGroup fontGroup = (FontGroup) LCObject.parseLCObject(fontJson);
            if (fontGroup != null && fontGroup.getName() != null) {
                return fontGroup.getName();
            }
        } catch (Exception ignored) {
        }
        return context.getString(R.string.system_font);
    }

    /**
     * The stored value is a size level, which ScreenUtils.levelToTextSize maps to the size shown
     * through the font_scale_value format.
     */
    private static String getFontScaleLabel(Context context) {
        int size = ScreenUtils.levelToTextSize(AppPrefs.getDefaultedInt(context, AppPrefs.poetryTextSize));
        return context.getString(R.string.font_scale_value, size);
    }

    /**
     * A stored 0 means horizontal, 1 means split page, and every other value means vertical.
     */
    private static String getLayoutLabel(Context context) {
        int layout = AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT");
        if (layout == 0) {
            return context.getString(R.string.layout_horizontal);
        }
        if (layout == 1) {
            return context.getString(R.string.layout_split_page);
        }
        return context.getString(R.string.layout_vertical);
    }

    private static String getOnOffLabel(Context context, boolean on) {
        return context.getString(on ? R.string.on : R.string.off);
    }

    /**
     * The title is resolved to a string now, and trailing may be null for items that show no
     * state.
     */
    private static PoetryMoreMenuItem createItem(Context context,
                                                 PoetryMoreMenuItem.Action action,
                                                 int titleRes,
                                                 String trailing,
                                                 int iconRes) {
        return new PoetryMoreMenuItem(action, context.getString(titleRes), trailing, iconRes);
    }

    @SafeVarargs
    private static <T> List<T> listOf(T... values) {
        List<T> list = new ArrayList<>(values.length);
        Collections.addAll(list, values);
        return list;
    }
}
