/*
 * Maps player style ids to their names, descriptions and looks, and stores the chosen id in
 * AppPrefs under "player_style". Nearly every question about a style is a plain id comparison, so
 * the id table in the class comment must stay in step with NAMES, DESCRIPTIONS and the stage range
 * 11..24. Several methods give the same test under different names. Reads of the stored id turn
 * anything outside 0..26 back into the disc style, and setStyle refuses such values, so getStyle
 * only ever returns an index NAMES can serve. The colour helpers build on the stage kind, which
 * ChineseStageView turns into an accent colour.
 */
package com.daltetec.com.xichuangzhu.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundMode;
import com.daltetec.com.xichuangzhu.excerpt.ExcerptBackgroundStore;
import com.daltetec.com.xichuangzhu.utils.ThemeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The styles of the speech player screen and what each one shows. Style ids (the same indexes the
 * widget settings store): 0 text, 1 disc, 2 card, 3 poster, 4 excerpt, 5 vinyl, 6 cassette,
 * 7 upright, 8 retro upright, 9 black-gold cassette, 10 retro record, 11..24 the Chinese stages
 * (ChineseStageView kinds 0..13), 25 gold record and 26 wood vinyl (LuxuryTurntableView kinds).
 * The chosen style is kept in AppPrefs; styles from 5 up are for premium members.
 */
public final class PlayerStyleUtils {
    private static final String KEY_STYLE = "player_style";
    /**
     * The disc style. It answers when nothing valid is stored or no Context is given, and it is
     * the fallback for out-of-range ids in the name and index lookups.
     */
    public static final int DEFAULT_STYLE = 1;
    /**
     * Stage bounds are inclusive: style 11 is stage kind 0 and style 24 is kind 13, so
     * getStageKind(18) gives 7.
     */
    private static final int FIRST_STAGE = 11;
    private static final int LAST_STAGE = 24;
    /**
     * Every id from this one up to the last name counts as premium, stages and turntables
     * included.
     */
    private static final int FIRST_PREMIUM = 5;

    /**
     * The length of this array (27) is the number of styles, and the range checks in the class use
     * it. A new style therefore needs an entry here and in DESCRIPTIONS at the same index.
     */
    private static final String[] NAMES = {
            "文字", "光盘", "卡片", "海报", "摘录", "黑胶", "磁带", "立式唱机", "复古唱机", "黑金磁带",
            "复古唱片", "古风", "民族", "书画", "民族纹样", "藏风", "彝族", "苏绣", "苏绣（浅）", "湘绣",
            "湘绣（浅）", "蜀绣", "蜀绣（浅）", "苗绣", "苗绣（浅）", "金色唱片", "木纹黑胶"};

    private static final String[] DESCRIPTIONS = {
            "只显示朗读的文字", "旋转的光盘封面", "卡片式播放页", "海报背景，可自定义", "摘录卡片背景，可自定义",
            "黑胶唱片与唱臂", "转动的磁带", "立式唱机", "复古立式唱机", "黑金配色的磁带",
            "复古唱片机", "古风舞台", "民族风舞台", "书画舞台", "民族纹样舞台", "藏风舞台", "彝族风舞台",
            "苏绣舞台", "苏绣舞台（浅色）", "湘绣舞台", "湘绣舞台（浅色）", "蜀绣舞台", "蜀绣舞台（浅色）",
            "苗绣舞台", "苗绣舞台（浅色）", "金色唱片机", "木纹黑胶唱片机"};

    /** Style ids in the order of the preview pages. */
    public static final int[] STYLE_IDS;
    /** Style indexes offered by the widget settings. */
    public static final List<Integer> PREVIEW;

    static {
        // Ids match their positions, so the preview pages run 0..26 in order and styleIdAt and
        // indexOfStyle are identity lookups for valid values.
        STYLE_IDS = new int[NAMES.length];
        List<Integer> preview = new ArrayList<>();
        for (int i = 0; i < NAMES.length; i++) {
            STYLE_IDS[i] = i;
            preview.add(i);
        }
        // Wrapped so that code reading PREVIEW cannot change the shared list.
        PREVIEW = Collections.unmodifiableList(preview);
    }

    private PlayerStyleUtils() {
    }

    // ---- the stored style ----

    public static int getStyle(Context context) {
        // A null context can't reach the preferences, so the default answers.
        int style = context == null ? DEFAULT_STYLE : AppPrefs.getInt(context, KEY_STYLE, DEFAULT_STYLE);
        // A stored value outside 0..26, for example 30, reads back as 1.
        return style >= 0 && style < NAMES.length ? style : DEFAULT_STYLE;
    }

    public static int getStyleId(Context context) {
        return getStyle(context);
    }

    public static int getPlayerStyle(Context context) {
        return getStyle(context);
    }

    public static int getSavedStyle(Context context) {
        return getStyle(context);
    }

    public static int appStyleIndex(Context context) {
        return getStyle(context);
    }

    public static String appStyleName(Context context) {
        return getStyleName(getStyle(context));
    }

    public static void setStyle(Context context, int style) {
        // Out-of-range ids are dropped without notice, so only values getStyle accepts are ever
        // written here.
        if (context != null && style >= 0 && style < NAMES.length) {
            AppPrefs.putInt(context, KEY_STYLE, style);
        }
    }

    public static void saveStyle(Context context, int style) {
        setStyle(context, style);
    }

    /** Stores the default style when none is stored yet. */
    public static void initStyle(Context context) {
        // Reading with -1 as the fallback tells a missing entry apart from a stored 0 (the text
        // style).
        if (context != null && AppPrefs.getInt(context, KEY_STYLE, -1) < 0) {
            setStyle(context, DEFAULT_STYLE);
        }
    }

    public static String getStyleName(Context context) {
        return getStyleName(getStyle(context));
    }

    public static String getStyleName(int style) {
        // An unknown id shows the disc style's name instead of failing.
        return style >= 0 && style < NAMES.length ? NAMES[style] : NAMES[DEFAULT_STYLE];
    }

    public static String styleLabel(int style) {
        return getStyleName(style);
    }

    public static String getStyleDesc(int style) {
        // An unknown id gives an empty description, unlike the name fallback in getStyleName.
        return style >= 0 && style < DESCRIPTIONS.length ? DESCRIPTIONS[style] : "";
    }

    public static int styleIdAt(int index) {
        return index >= 0 && index < STYLE_IDS.length ? STYLE_IDS[index] : DEFAULT_STYLE;
    }

    public static int indexOfStyle(int style) {
        for (int i = 0; i < STYLE_IDS.length; i++) {
            if (STYLE_IDS[i] == style) {
                return i;
            }
        }
        // An id that isn't in the table falls back to the first preview page.
        return 0;
    }

    // ---- membership ----

    public static boolean isPremiumStyle(int style) {
        // Negative and too-large ids are never premium.
        return style >= FIRST_PREMIUM && style < NAMES.length;
    }

    public static boolean isPremium(int style) {
        return isPremiumStyle(style);
    }

    /** A style that only premium members may keep. */
    public static boolean isStyleSupported(int style) {
        return isPremiumStyle(style);
    }

    // ---- what a style shows ----

    public static boolean isTextOnlyStyle(int style) {
        return style == 0;
    }

    public static boolean isTextStyle(int style) {
        return style == 0;
    }

    public static boolean isHighlightStyle(int style) {
        return style == 0;
    }

    public static boolean isBottomStyle(int style) {
        return style == 0;
    }

    public static boolean hasPrimaryDisc(int style) {
        return style == 1;
    }

    public static boolean hasSecondaryDisc(int style) {
        return style == 5;
    }

    public static boolean isSpinCoverStyle(int style) {
        return style == 1 || style == 5;
    }

    public static boolean isRecordStyle(int style) {
        return style == 5;
    }

    public static boolean isBackgroundStyle(int style) {
        return style == 3;
    }

    public static boolean isCardImageStyle(int style) {
        return style == 3 || style == 4;
    }

    /** Poster and excerpt have a customize button. */
    public static boolean hasLabel(int style) {
        return style == 3 || style == 4;
    }

    public static boolean isEmptyStyle(int style) {
        return style == 4;
    }

    public static boolean isCassette(int style) {
        return style == 6 || style == 9;
    }

    public static boolean isCassetteStyle(int style) {
        return isCassette(style);
    }

    public static boolean isBlackGold(int style) {
        return style == 9;
    }

    public static boolean isBlackGoldStyle(int style) {
        return style == 9;
    }

    public static boolean isUpright(int style) {
        return style == 7 || style == 8;
    }

    public static boolean isUprightStyle(int style) {
        return isUpright(style);
    }

    public static boolean isPanelStyle(int style) {
        return isUpright(style);
    }

    public static boolean isRetro(int style) {
        return style == 8;
    }

    public static boolean isRetroStyle(int style) {
        return style == 8 || style == 10;
    }

    public static boolean isRetroRecord(int style) {
        return style == 10;
    }

    public static boolean isRetroRecordStyle(int style) {
        return style == 10;
    }

    public static boolean isErrorStyle(int style) {
        return style == 10;
    }

    public static boolean isTurntable(int style) {
        return style == 25 || style == 26;
    }

    public static boolean isTurntableStyle(int style) {
        return isTurntable(style);
    }

    public static boolean isNoteStyle(int style) {
        return isTurntable(style);
    }

    /** 25 gold record is the modern turntable, 26 wood vinyl the classic one. */
    public static int getTurntableKind(int style) {
        // Any other id, including ids that aren't turntables, maps to the classic kind.
        return style == 25 ? LuxuryTurntableView.KIND_MODERN : LuxuryTurntableView.KIND_CLASSIC;
    }

    public static int turntableKind(int style) {
        return getTurntableKind(style);
    }

    public static boolean isStage(int style) {
        return style >= FIRST_STAGE && style <= LAST_STAGE;
    }

    public static boolean isStageStyle(int style) {
        return isStage(style);
    }

    public static boolean isChineseStyle(int style) {
        return isStage(style);
    }

    public static boolean isChineseStageStyle(int style) {
        return isStage(style);
    }

    public static boolean isKindValid(int style) {
        return isStage(style);
    }

    public static int getStageKind(int style) {
        // Stage ids are offset by 11, so 23 gives kind 12. Any other id gets
        // ChineseStageView.KIND_0.
        return isStage(style) ? style - FIRST_STAGE : ChineseStageView.KIND_0;
    }

    public static int stageKind(int style) {
        return getStageKind(style);
    }

    public static int toStageKind(int style) {
        return getStageKind(style);
    }

    public static int getKind(int style) {
        return getStageKind(style);
    }

    /** Index of a stage style among the stages (0 for the other styles). */
    public static int getStyleIndex(int style) {
        return getStageKind(style);
    }

    /** The light embroidery stages. */
    public static boolean isLightStyle(int style) {
        // The even ids in the embroidery range 17..24 are the light variants.
        return style == 18 || style == 20 || style == 22 || style == 24;
    }

    public static boolean isDimTextStyle(int style) {
        return isLightStyle(style);
    }

    /** The embroidery stages (dark and light). */
    public static boolean isTextureStyle(int style) {
        return style >= 17 && style <= 24;
    }

    public static boolean isPatternStyle(int style) {
        return style == 14 || style == 16;
    }

    public static boolean isPaperStyle(int style) {
        return style == 13;
    }

    public static boolean isGreenStyle(int style) {
        return style == 15;
    }

    public static boolean isDarkBlueStyle(int style) {
        return style == 12;
    }

    public static boolean isOceanStyle(int style) {
        return style == 12;
    }

    public static boolean isBlackStyle(int style) {
        return style == 9;
    }

    public static boolean isNightStyle(int style) {
        return style == 9;
    }

    public static boolean isCreamStyle(int style) {
        return style == 16;
    }

    public static boolean isBoldStyle(int style) {
        // This is a plain upper bound, so 0..5 and any negative id pass.
        return style <= 5;
    }

    public static boolean isDarkStyle(int style) {
        // Dark styles are the black-gold cassette (9), the retro record (10), both turntables (25,
        // 26) and the four dark embroidery stages (17, 19, 21, 23). The light embroidery stages
        // are left out.
        return style == 9 || style == 10 || style == 25 || style == 26
                || (isTextureStyle(style) && !isLightStyle(style));
    }

    public static boolean isDark(int style) {
        return isDarkStyle(style);
    }

    // ---- colours ----

    public static boolean hasAccentColor(int style) {
        return isStage(style);
    }

    public static int accentColor(int style) {
        // A non-stage id yields the colour of the fallback kind KIND_0.
        return ChineseStageView.colorForKind(getStageKind(style));
    }

    public static boolean hasCustomTint(int style) {
        return isStage(style);
    }

    public static int getCustomTint(int style) {
        return accentColor(style);
    }

    public static int getCardColor(int style, int bgColor) {
        // Stage styles ignore bgColor and take their accent colour.
        if (isStage(style)) {
            return ChineseStageView.colorForKind(getStageKind(style));
        }
        if (isDarkStyle(style)) {
            // Opaque near-black grey for the dark styles that aren't stages.
            return 0xFF1E1E1E;
        }
        return bgColor;
    }

    /** Whether the card takes dark text and controls (the preview's use of it): a light card. */
    public static boolean isDarkCard(int style, int cardColor) {
        // The alpha byte is forced to 0xFF before measuring. For example, 0xFF1E1E1E measures
        // about 0.013 and gives false (a dark card), while white measures 1.0 and gives true.
        return ColorUtils.calculateLuminance(cardColor | 0xFF000000) >= 0.5;
    }

    /** Play icon (odd numbers) or pause icon (even numbers) of the player buttons. */
    public static int getIconRes(int index) {
        // Index 0 gives the pause icon and 1 the play icon. A negative odd number also gives play,
        // since -1 % 2 is -1.
        return index % 2 == 0 ? R.drawable.ic_pause : R.drawable.ic_play;
    }

    /** Status-bar icons follow the darkness of the style. */
    public static void applyStyleTheme(Activity activity, int style) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        // For the other styles the window is left untouched, so whatever status-bar setup the
        // activity already had stays.
        if (isDarkStyle(style) || isTurntable(style)) {
            // A transparent bar lets the player background show behind it; the icon flag is then
            // passed as false.
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
            ThemeHelper.setLightStatusIcons(activity.getWindow(), false);
        }
    }

    /** The excerpt background mode, numbered from 1 (default, wallpaper, random, card, painting). */
    public static int getBackgroundMode(Context context) {
        // The mode comes from the ExcerptBackgroundStore singleton.
        ExcerptBackgroundMode mode = ExcerptBackgroundStore.getInstance().getBackgroundMode();
        // No stored mode counts as 1, the same as the first enum constant.
        return mode == null ? 1 : mode.ordinal() + 1;
    }

    /** The excerpt style has a background of the user's own. */
    public static boolean hasCustomFlag(Context context) {
        ExcerptBackgroundMode mode = ExcerptBackgroundStore.getInstance().getBackgroundMode();
        // Any mode other than DEFAULT counts as a custom background; null does not.
        return mode != null && mode != ExcerptBackgroundMode.DEFAULT;
    }
}
