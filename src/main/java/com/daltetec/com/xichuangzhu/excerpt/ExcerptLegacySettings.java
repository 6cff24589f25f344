/*
 * Persists the settings of the legacy excerpt card (face, colour themes, pattern, page sound, and
 * separate note and poem text size levels) and turns them into text sizes, view widths and theme
 * colours. Themes, card face and pattern go through AppPrefs, while text sizes and page sound use
 * the default SharedPreferences. Both are reached through the static application context unless a
 * Context is passed in. Every setter clamps or normalises its input, writes it, then posts an
 * EventModel on the default EventBus so views can re-read the values. The poem size level is
 * stored per face group, so reading it depends on the card face stored at that moment.
 */
package com.daltetec.com.xichuangzhu.excerpt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.XichuangzhuApplication;
import com.daltetec.com.xichuangzhu.model.EventModel;
import com.daltetec.com.xichuangzhu.poetryweather.ColorTheme;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public final class ExcerptLegacySettings {

    private ExcerptLegacySettings() {
    }

    /**
     * True for the year, letter and online-author faces; the same three faces select the ".year"
     * poem size key in getPoemTextSizeKey, so the two checks must change together.
     */
    public static boolean isYearFace() {
        int face = getCardFace();
        return face == CARD_FACE_YEAR
                || face == CARD_FACE_LETTER
                || face == CARD_FACE_ONLINE_AUTHOR_YEAR;
    }

    /**
     * The level's percentage is applied to the note base size and then scaled by 0.9; if the level
     * maps to 100, the result is 100 * 15 / 100 * 0.9 = 13.5.
     */
    public static float getPoemLineSize() {
        return ScreenUtils.levelToTextSize(getPoemTextSizeLevel()) * BASE_NOTE_TEXT_SIZE
                / 100 * POEM_LINE_SIZE_RATIO;
    }

    /**
     * Chooses a colour from the stored theme list by salt, and falls back to the given colour
     * resource when the list is empty or the chosen entry is empty.
     */
    private static int pickThemeColor(Context context, int salt, int fallbackColor) {
        ArrayList<String> themes = getThemes(context);
        if (themes.isEmpty()) {
            return context.getResources().getColor(fallbackColor);
        }
        String theme;
        if (themes.size() == 1) {
            theme = themes.get(0);
        } else {
            // Spread the salt so that neighbouring items pick different themes
            int index = Math.floorMod(salt * 31 + (salt >>> 3), themes.size());
            theme = themes.get(index);
        }
        if (TextUtils.isEmpty(theme)) {
            return context.getResources().getColor(fallbackColor);
        }
        // Only the accent of the resolved ColorTheme is used.
        return ColorTheme.resolve(theme).accent;
    }

    /**
     * Faces that show a year (year, letter, online author) read and write the poem size under key
     * + ".year", and all others under key + ".plain", so each group keeps its own level.
     */
    private static String getPoemTextSizeKey() {
        int face = getCardFace();
        boolean split = face == CARD_FACE_YEAR
                || face == CARD_FACE_LETTER
                || face == CARD_FACE_ONLINE_AUTHOR_YEAR;
        return POEM_TEXT_SIZE_KEY + (split ? ".year" : ".plain");
    }

    /**
     * A missing key gives the default level 2; a stored value is clamped to 0..8.
     */
    public static int getPoemTextSizeLevel() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
        String key = getPoemTextSizeKey();
        if (!prefs.contains(key)) {
            return DEFAULT_TEXT_SIZE_LEVEL;
        }
        return Math.max(0, Math.min(8, prefs.getInt(key, DEFAULT_TEXT_SIZE_LEVEL)));
    }

    /**
     * The list is stored as one newline-joined string; empty lines and themes that ColorTheme
     * reports as white are dropped, so an unset or empty preference gives an empty list rather
     * than null.
     */
    public static ArrayList<String> getThemes(Context context) {
        ArrayList<String> themes = new ArrayList<>();
        String raw = AppPrefs.getString3(context, THEMES_KEY);
        if (!TextUtils.isEmpty(raw)) {
            for (String theme : raw.split("\n")) {
                if (!TextUtils.isEmpty(theme) && !ColorTheme.isWhiteTheme(theme)) {
                    themes.add(theme);
                }
            }
        }
        return themes;
    }

    /**
     * Gives both views the note text size and rescales the main view's width to match it.
     */
    public static void applyNoteTextSize(TextView poemTextView, TextView poemTextViewCenter) {
        setTextViewSize(poemTextView, poemTextViewCenter, getNoteTextSize());
    }

    /**
     * The second view only gets its text size, in sp as TextView.setTextSize(float) takes it; the
     * first also gets a width scaled from 52dp at the 15 base size. With density 2 and size 13.5,
     * round(52 * 2 * 13.5 / 15) = round(93.6) = 94 px.
     */
    private static void setTextViewSize(TextView textView, TextView lineView, float textSize) {
        if (lineView != null) {
            lineView.setTextSize(textSize);
        }
        if (textView == null) {
            return;
        }
        textView.setTextSize(textSize);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        if (lp != null) {
            float density = textView.getResources().getDisplayMetrics().density;
            int poemTextWidth = Math.round(POEM_TEXT_WIDTH_DP * density
                    * textSize / BASE_NOTE_TEXT_SIZE);
            // The layout params are reassigned only when the width differs, so repeated calls with
            // the same size don't request a new layout.
            if (lp.width != poemTextWidth) {
                lp.width = poemTextWidth;
                textView.setLayoutParams(lp);
            }
        }
    }

    public static void applyPoemTextSize(TextView poemTextView, TextView poemTextViewCenter) {
        setTextViewSize(poemTextView, poemTextViewCenter, getPoemLineSize());
    }

    public static int getThemeColor(Context context, int salt) {
        return pickThemeColor(context, salt, R.color.theme_accent);
    }

    /**
     * Tests the size ScreenUtils maps the level to, not the level itself, so the result follows
     * that mapping.
     */
    public static boolean isPoemTextSizeMax() {
        return ScreenUtils.levelToTextSize(getPoemTextSizeLevel()) >= 100;
    }

    /**
     * An unset value defaults to the letter face, and any stored number outside the five face
     * constants is also read as letter.
     */
    public static int getCardFace() {
        int face = AppPrefs.getInt2(getAppContext(), CARD_FACE_KEY, CARD_FACE_LETTER);
        if (face == CARD_FACE_ONLY_BODY
                || face == CARD_FACE_CLASSIC
                || face == CARD_FACE_YEAR
                || face == CARD_FACE_LETTER
                || face == CARD_FACE_ONLINE_AUTHOR_YEAR) {
            return face;
        }
        return CARD_FACE_LETTER;
    }

    /**
     * The default branch cannot be reached, because getCardFace only returns one of the five
     * handled constants.
     */
    public static String getCardFaceName(Context context) {
        switch (getCardFace()) {
            case CARD_FACE_CLASSIC:
                return context.getString(R.string.excerpt_setting_card_face_classic);
            case CARD_FACE_YEAR:
                return context.getString(R.string.excerpt_setting_card_face_year);
            case CARD_FACE_LETTER:
                return context.getString(R.string.excerpt_setting_card_face_letter);
            case CARD_FACE_ONLINE_AUTHOR_YEAR:
                return context.getString(R.string.excerpt_setting_card_face_online);
            case CARD_FACE_ONLY_BODY:
            default:
                return context.getString(R.string.excerpt_setting_card_face_body);
        }
    }

    /**
     * Every method without a Context parameter reads preferences through this static application
     * context.
     */
    private static Context getAppContext() {
        return XichuangzhuApplication.appContext;
    }

    public static int getAltThemeColor(Context context, int salt) {
        return pickThemeColor(context, salt, R.color.theme_alt);
    }

    public static int getAccentThemeColor(Context context, int salt) {
        return pickThemeColor(context, salt, R.color.theme_pick);
    }

    public static boolean isCardFaceClassic() {
        return getCardFace() == CARD_FACE_CLASSIC;
    }

    public static boolean isCardFaceAuthorOnline() {
        return getCardFace() == CARD_FACE_ONLINE_AUTHOR_YEAR;
    }

    public static boolean isCardFaceLetter() {
        return getCardFace() == CARD_FACE_LETTER;
    }

    /**
     * Unlike the poem level, the note level has a single key and is clamped to 0..5; a missing key
     * gives level 2.
     */
    public static int getNoteTextSizeLevel() {
        return Math.max(0, Math.min(5, PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getInt(NOTE_TEXT_SIZE_KEY, DEFAULT_TEXT_SIZE_LEVEL)));
    }

    public static float getNoteTextSize() {
        return ScreenUtils.levelToTextSize(getNoteTextSizeLevel())
                * BASE_NOTE_TEXT_SIZE / 100;
    }

    /**
     * Every setter calls this after writing; the event has a fixed code and no payload.
     */
    private static void notifyChanged() {
        EventBus.getDefault().post(new EventModel(6693, null));
    }

    public static boolean isPageSoundOn() {
        return PreferenceManager.getDefaultSharedPreferences(getAppContext())
                .getBoolean(PAGE_SOUND_KEY, true);
    }

    /**
     * Valid patterns are 0..19, and anything outside that range reads as 0.
     */
    public static int getPattern() {
        int pattern = AppPrefs.getInt2(getAppContext(), PATTERN_KEY, 0);
        if (pattern < 0 || pattern >= 20) {
            return 0;
        }
        return pattern;
    }

    public static float getPoemTextSize() {
        return ScreenUtils.levelToTextSize(getPoemTextSizeLevel())
                * BASE_POEM_TEXT_SIZE / 100;
    }

    /**
     * An unknown face is stored as the letter face, which matches what getCardFace would return
     * for it.
     */
    public static void setCardFace(int face) {
        if (face != CARD_FACE_ONLY_BODY
                && face != CARD_FACE_CLASSIC
                && face != CARD_FACE_YEAR
                && face != CARD_FACE_LETTER
                && face != CARD_FACE_ONLINE_AUTHOR_YEAR) {
            face = CARD_FACE_LETTER;
        }
        AppPrefs.putInt(getAppContext(), CARD_FACE_KEY, face);
        notifyChanged();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so subscribers
     * to the posted event already read the new level.
     */
    public static void setNoteTextSizeLevel(int level) {
        int clamped = Math.max(0, Math.min(5, level));
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit()
                .putInt(NOTE_TEXT_SIZE_KEY, clamped).apply();
        notifyChanged();
    }

    public static void setPageSoundOn(boolean on) {
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit()
                .putBoolean(PAGE_SOUND_KEY, on).apply();
        notifyChanged();
    }

    public static void setPattern(int pattern) {
        if (pattern < 0 || pattern >= 20) {
            pattern = 0;
        }
        AppPrefs.putInt(getAppContext(), PATTERN_KEY, pattern);
        notifyChanged();
    }

    /**
     * The level is written under the key of the current face group, so a later change of face
     * reads a different stored level.
     */
    public static void setPoemTextSizeLevel(int level) {
        int clamped = Math.max(0, Math.min(8, level));
        PreferenceManager.getDefaultSharedPreferences(getAppContext()).edit()
                .putInt(getPoemTextSizeKey(), clamped).apply();
        notifyChanged();
    }

    /**
     * Null and empty entries are skipped, and the rest are joined with '\n'; a null list stores an
     * empty string, which reads back as no themes. A theme that contains a newline reads back as
     * two entries, and white themes are stored here but dropped on read.
     */
    public static void setThemes(Context context, ArrayList<String> themes) {
        StringBuilder builder = new StringBuilder();
        if (themes != null) {
            for (String theme : themes) {
                if (TextUtils.isEmpty(theme)) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                builder.append(theme);
            }
        }
        AppPrefs.putString(context, THEMES_KEY, builder.toString());
        notifyChanged();
    }

    private static final String THEMES_KEY = "quoteExcerptLegacyThemes";
    private static final String CARD_FACE_KEY = "quoteExcerptLegacyCardFace";

    /**
     * These numbers are persisted under CARD_FACE_KEY, so changing a value changes the meaning of
     * stored settings; note that letter is 4 and online author is 3.
     */
    public static final int CARD_FACE_ONLY_BODY = 0;
    public static final int CARD_FACE_CLASSIC = 1;
    public static final int CARD_FACE_YEAR = 2;
    public static final int CARD_FACE_LETTER = 4;
    public static final int CARD_FACE_ONLINE_AUTHOR_YEAR = 3;
    private static final String PATTERN_KEY = "quoteExcerptLegacyPattern";
    private static final String NOTE_TEXT_SIZE_KEY = "quoteExcerptLegacyNoteTextSize";
    private static final String POEM_TEXT_SIZE_KEY = "quoteExcerptLegacyPoemTextSize";
    private static final String PAGE_SOUND_KEY = "quoteExcerptLegacyPageSound";
    /**
     * Sizes that a 100% level maps to; the width formula in setTextViewSize divides by the note
     * base.
     */
    private static final float BASE_NOTE_TEXT_SIZE = 15f;
    private static final float BASE_POEM_TEXT_SIZE = 22f;
    private static final float POEM_LINE_SIZE_RATIO = 0.9f;
    private static final int DEFAULT_TEXT_SIZE_LEVEL = 2;
    private static final int POEM_TEXT_WIDTH_DP = 52;
}
