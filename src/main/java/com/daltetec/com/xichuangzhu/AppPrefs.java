/*
 * Static helpers over the app's default SharedPreferences, plus the key names stored there. Each
 * method looks up the default preferences from the passed Context on every call. Each write goes
 * through an Editor and commit(), so the value is on disk when the method returns. A few readers
 * add rules on top of the raw read: getDefaultedInt picks a default per key, getShareTextSize
 * seeds its value from the poetry size, and getSpeechLineSpacing and getQuoteTextSize turn stored
 * numbers into display values. The block of extra names near the end only forwards to these
 * methods.
 */
package com.daltetec.com.xichuangzhu;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class AppPrefs {
	/**
	 * The key names for stored values. The strings, not the field names, are what gets written, so
	 * changing a string detaches it from every value already saved under the old one.
	 */
	public static final String disVelCalFactor = "DIS_VEL_CAL_FACTOR";
	public static final String screenOff = "SCREEN_OFF";
	public static final String dailyNotify = "daily_notify";
	public static final String cataLayout = "CATA_LAYOUT";
	public static final String transLayout = "TRANS_LAYOUT";
	public static final String handGrid = "HAND_GRID";
	/**
	 * Saved pen colours are stored under this exact spelling, so the string must stay as written
	 * to read them back.
	 */
	public static final String penColour = "PEN_CORLOUR";
	public static final String penWidth = "PEN_WIDTH";
	public static final String nightModel = "NIGHT_MODEL";
	public static final String channelCloser = "channel_closer";
	public static final String chatCloser = "chat_closer";
	public static final String listHideFirst = "list_hide_first";
	public static final String planHideFirst = "plan_hide_first";
	public static final String updateId = "UPDATEID";
	public static final String tabletFontSize = "TABLET_FONT_SIZE";
	public static final String tabletDirection = "TABLET_DIRECTION";
	public static final String readerFont="reader_font";
	public static final String textScale="text_scale";
	public static final String voiceSpeed="voice_speed";
	public static final String voiceEr="voice_er";
	public static final String voiceBgColorHex="voice_bg_color_hex";
	public static final String voiceName="voice_name";
	public static final String voiceAvatarUrl="voice_avatar_url";
	public static final String voiceId="voice_id";
	public static final String voiceSpeedAgent="voice_speed_agent";
	public static final String voiceBgColorHexAgent="voice_bg_color_hex_agent";
	public static final String voiceNameAgent="voice_name_agent";
	public static final String voiceAvatarUrlAgent="voice_avatar_url_agent";
	public static final String voiceIdAgent="voice_id_agent";
	public static final String voiceAudioUrlAgent="voice_audio_url_agent";
	public static final String fontGroup="FONT_GROUP";
	public static final String fontId="FONT_ID";
	public static final String fontGroupPoetry="FONT_GROUP_POETRY";
	public static final String fontIdPoetry="FONT_ID_POETRY";
	public static final String workLineTranslation = "WORK_LINE_TRANSLATION";
	public static final String workLineTranslationMode = "WORK_LINE_TRANSLATION_MODE";
	public static final String bookInlineAnnotationMode = "BOOK_INLINE_ANNOTATION_MODE";
	public static final String workTranslationUnit = "WORK_TRANSLATION_UNIT";
	public static final String workTranslationUnitShi = "WORK_TRANSLATION_UNIT_SHI";
	public static final String workTranslationUnitCi = "WORK_TRANSLATION_UNIT_CI";
	public static final String workTranslationUnitQu = "WORK_TRANSLATION_UNIT_QU";
	public static final String workTranslationUnitFu = "WORK_TRANSLATION_UNIT_FU";
	public static final String workTranslationUnitWen = "WORK_TRANSLATION_UNIT_WEN";
	public static final String workTranslationColorTheme = "WORK_TRANSLATION_COLOR_THEME";
	public static final String workTranslationId = "WORK_BOOK_TRANSLATION_ID";
	public static final String workAnnotationLookupSheet = "WORK_ANNOTATION_LOOKUP_SHEET";
	public static final String workAnnotationSheetState = "WORK_ANNOTATION_SHEET_STATE";
	public static final String workAnnotationSheetRatio = "WORK_ANNOTATION_SHEET_RATIO";
	public static final String workAnnotationSheetOpenRatio = "WORK_ANNOTATION_SHEET_OPEN_RATIO";
	public static final String workInlineAnnotation = "WORK_INLINE_ANNOTATION";
	public static final String workInlineAnnotationMode = "WORK_INLINE_ANNOTATION_MODE";
	public static final String workShowsPinyin = "WORK_SHOWS_PINYIN";
	public static final String workAnnotationColorTheme = "WORK_ANNOTATION_COLOR_THEME";
	public static final String workPinyinColorTheme = "WORK_PINYIN_COLOR_THEME";
	public static final String workPinyinSize = "WORK_PINYIN_SIZE";
	public static final String workPinyinLetterSpacing = "WORK_PINYIN_LETTER_SPACING";
	public static final String fontGroupPoetryShare="FONT_GROUP_POETRY_SHARE";
	public static final String fontIdPoetryShare="FONT_ID_POETRY_SHARE";
	public static final String fontGroupShareImage="FONT_GROUP_SHARE_IMAGE";
	public static final String fontIdShareImage="FONT_ID_SHARE_IMAGE";
	public static final String shareLetterSpacing="SHARE_LETTER_SPACING";
	public static final String speechLineSpacing="SPEECH_LINE_SPACING";
	public static final String shareTextSize="SHARE_TEXT_SIZE";
	public static final String privacyShow="PRIVACY_SHOW";
	public static final String privacyNotSure="PRIVACY_NOT_SURE";
	public static final String handCheck="HAND_CHECK";
	public static final String handPenSize="HAND_PEN_SIZE";
	public static final String notificationPromptDeclined="NOTIFICATION_PROMPT_DECLINED";

	/**
	 * Unlike most keys, this field is not final. getDefaultedInt compares the key against whatever
	 * this field holds at call time, so reassigning it changes which key gets the default of 2.
	 */
	public static String poetryTextSize="POETRY_TEXT_SIZE";
	public static final String controlsMode = "controls_mode";
    public static final String controlsPwd = "controls_pwd";
	public static final String collectModel = "COLLECT_MODEL";
	public static final String playerStyle = "PLAYER_STYLE";
	public static final String playerCoverStyle = "PLAYER_COVER_STYLE";
	public static final String playerExcerptShowText = "PLAYER_EXCERPT_SHOW_TEXT";
	/**
	 * Also not final. getDefaultedInt and getQuoteTextSize read whatever string this field holds
	 * when they run, so reassigning it moves both to another stored key.
	 */
	public static String quoteTextSize = "QUOTE_TEXT_SIZE";
	public static final String quoteTemplate = "quote_template";
	public static final String quoteTemplateTitle = "quote_template_title";
	public static final String quoteTemplateAuthor = "quote_template_author";
	public static final String quoteTemplateDynasty = "quote_template_dynasty";
	public static final String quoteTemplateLogo = "quote_template_logo";
	public static final String quoteTemplateBgOpacity = "quote_template_bg_opacity";
	public static final String poetryCalendarQuoteTemplate = "poetry_calendar_quote_template";
	public static final String poetryCalendarMetaTitle = "poetry_calendar_meta_title";
	public static final String poetryCalendarMetaAuthor = "poetry_calendar_meta_author";
	public static final String poetryCalendarMetaDynasty = "poetry_calendar_meta_dynasty";
	public static final String poetryCalendarMetaLogo = "poetry_calendar_meta_logo";
	public static final String poetryCalendarQuoteTemplateBgOpacity = "poetry_calendar_quote_template_bg_opacity";
	public static final String excerptShareMetaTitle = "excerpt_share_meta_title";
	public static final String excerptShareMetaAuthor = "excerpt_share_meta_author";
	public static final String excerptShareMetaDynasty = "excerpt_share_meta_dynasty";
	public static final String excerptShareMetaLogo = "excerpt_share_meta_logo";
	public static final String poetryShareTitle = "poetry_share_title";
	public static final String poetryShareAuthor = "poetry_share_author";
	public static final String poetryShareDynasty = "poetry_share_dynasty";
	public static final String poetryShareLogo = "poetry_share_logo";

	public static final String POETRY_AUX_TEXT_SIZE = "POETRY_AUX_TEXT_SIZE";
	public static final String widgetSize="WIDGETSIZE";
	public static final String POETRYBG="POETRYBG";
	public static final String CIDIAN_TIME="cidian_time";

	public static final String widgetSetModel="WIDGET_SET_MODEL";
    public static final String widgetColor="WIDGETCOLOR";
    public static final String widgetBg="WIDGETBG";

    public static final String FIRSTPLAYAUDIO="FIRSTPLAYAUDIO";
	/**
	 * POST_CREATE_DRAFT and postCreateDraft hold the same string, so both name one stored value.
	 * The same holds for POST_TITLE_DRAFT and postTitleDraft below.
	 */
	public static String POST_CREATE_DRAFT="POST_CREATE_DRAFT";
	public static final String postCreateDraft = "POST_CREATE_DRAFT";
	public static final String postTitleDraft = "POST_TITLE_DRAFT";
	public static final String FONT_SIZE = "FONT_SIZE";
	public static final String FONT_SIZE_LEVEL = "FONT_SIZE_LEVEL";
	public static String KEY_COMMENT_DRAFT="KEY_COMMENT_DRAFT";
	public static String KEY_ORIGINAL_DRAFT="KEY_ORIGINAL_DRAFT";
	public static String KEY_ORIGINAL_TITLE = "KEY_ORIGINAL_TITLE";
	public static String KEY_NOTE_DRAFT="KEY_NOTE_DRAFT";
	public static String POST_TITLE_DRAFT="POST_TITLE_DRAFT";
	public static final String postCommentShowStatus = "post_comment_show_status";
	public static final String findTabPos = "find_tab_pos";

	public static final String keyAllSelected = "Key_All_Selected";
	public static final String keyAllSelectedWork = "Key_All_Selected_Work";


	/**
	 * Returns the stored string, or "" when the key is absent. getString, getStringValue,
	 * getStringFast and getPrefString all end up here.
	 */
	public static String getString3(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getString(key, "");
	}

	/**
	 * Writes synchronously with commit() on the calling thread, and the boolean that commit
	 * returns is ignored.
	 */
	public static void putString(Context context, String key, String what) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putString(key, what);
		edit.commit();
	}

	/**
	 * A plain read with the caller's default, unlike getDefaultedInt, which picks a default per
	 * key.
	 */
	public static int getInt2(Context context, String key, int defaultValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getInt(key, defaultValue);
	}

	/**
	 * A missing key reads as false. Use getBooleanWithDefault when absent should mean true.
	 */
	public static boolean getBoolean2(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, false);
	}

	public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Picks the missing-key default by key: POETRYBG gives 1, quoteTextSize 3, the poetry,
	 * auxiliary, share and widget size keys 2, and any other key 0. A null Context returns 0
	 * without a lookup. A stored value always wins; for example, widgetSize saved as 4 reads 4,
	 * and unsaved it reads 2.
	 */
	public static int getDefaultedInt(Context context, String key) {
		if (context == null) {
			return 0;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (POETRYBG.equals(key)) {
			return prefs.getInt(key, 1);

		} else if (quoteTextSize.equals(key)) {
			return prefs.getInt(key, 3);
		} else if (poetryTextSize.equals(key) || POETRY_AUX_TEXT_SIZE.equals(key) || shareTextSize.equals(key) || widgetSize.equals(key)) {
			return prefs.getInt(key, 2);
		}
		return prefs.getInt(key, 0);
	}

	/**
	 * 分享图字号档次。未持久化时取 {@code poetryTextSize} 的默认档次，并用 {@link #putInt} 写回。
	 */
	public static int getShareTextSize(Context context) {
		// A null Context gives 2, the same level getDefaultedInt returns for an unsaved poetry
		// size.
		if (context == null) {
			return 2;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// On the first read, the share size copies the poetry size (its stored level, or 2) and
		// saves it. After that the key exists, so later changes to the poetry size no longer carry
		// over.
		if (!prefs.contains(shareTextSize)) {
			int defaultedPoetryId = getDefaultedInt(context, poetryTextSize);
			putInt(context, shareTextSize, defaultedPoetryId);
			return defaultedPoetryId;
		} else {
			return prefs.getInt(shareTextSize, 2);
		}
	}

	/**
	 * A missing key reads as 0f through getFloat2, which is below 1.0 and so yields 1.3. Values
	 * above 2.5 are capped. For example, 0.8 gives 1.3, 3.0 gives 2.5 and 1.8 is returned
	 * unchanged. getLineSpacing returns this same value.
	 */
	public static float getSpeechLineSpacing(Context context) {
		float savedValue = getFloat2(context, speechLineSpacing);
		if (savedValue < 1.0f) {
			return 1.3f;
		}
		if (savedValue > 2.5f) {
			return 2.5f;
		}
		return savedValue;
	}

	/**
	 * Maps the stored level to a display value. Levels below 3 pass through and 3 becomes 4. Any
	 * level n of 4 or more becomes 2n-2, so 4 gives 6, 5 gives 8 and 7 gives 12. A missing key
	 * reads as 4 here and so yields 6.
	 */
	public static int getQuoteTextSize(Context context) {
		int mode = AppPrefs.getInt2(context,
				AppPrefs.quoteTextSize, 4);
		int modeTemp = mode;
		if (mode >= 3) {

			switch (mode) {
				case 3:
					modeTemp = mode + 1;
					break;
				case 4:
					modeTemp = mode + mode - 2;
					break;
				case 5:
					modeTemp = mode + mode - 2;
					break;
				default:
					modeTemp = mode + mode - 2;
					break;
			}
		}
		return modeTemp;
	}

	/**
	 * Synchronous commit, as in putString.
	 */
	public static void putInt(Context context, String key, int wert) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putInt(key, wert);
		edit.commit();
	}

	/**
	 * Reads the controls_mode flag, false when absent. isControlsModeOn and isRewardHidden both
	 * return this same flag.
	 */
	public static boolean isControlsMode(Context context) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(controlsMode, false);
	}

	/**
	 * A null Context counts as shown. Otherwise the stored status, which is true when absent, must
	 * be on and controls mode must be off.
	 */
	public static boolean isPostCommentShown(Context context) {
		if (context == null) {
			return true;
		}
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getBoolean(postCommentShowStatus, true) && !isControlsMode(context);
	}

	/**
	 * Synchronous commit, as in putString.
	 */
	public static void putBoolean(Context context, String key, boolean wert) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putBoolean(key, wert);
		edit.commit();
	}

	/**
	 * A missing key reads as 0L.
	 */
	public static long getLong(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getLong(key, 0L);
	}

	/**
	 * Deletes the key and commits at once, so later reads see each getter's missing-key default.
	 */
	public static void remove(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.edit().remove(key).commit();
	}

	/**
	 * Synchronous commit, as in putString.
	 */
	public static void putLong(Context context, String key, long wert) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putLong(key, wert);
		edit.commit();
	}


	/**
	 * A missing key reads as 0f, which getSpeechLineSpacing treats as unset.
	 */
	public static float getFloat2(Context context, String key) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		return prefs.getFloat(key, 0f);
	}

	/**
	 * Synchronous commit, as in putString.
	 */
	public static void putFloat(Context context, String key, float wert) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		Editor edit = prefs.edit();
		edit.putFloat(key, wert);
		edit.commit();
	}


	// ── the other names callers use for the same accessors ──

	public static String getString(Context context, String key) {
		return getString3(context, key);
	}

	public static String getStringValue(Context context, String key) {
		return getString3(context, key);
	}

	public static String getStringFast(Context context, String key) {
		return getString3(context, key);
	}

	public static String getPrefString(Context context, String key) {
		return getString3(context, key);
	}

	/**
	 * This two-argument overload applies getDefaultedInt's per-key defaults. The three-argument
	 * form and getIntWithDefault use the caller's default instead.
	 */
	public static int getInt(Context context, String key) {
		return getDefaultedInt(context, key);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getInt2(context, key, defaultValue);
	}

	public static int getIntWithDefault(Context context, String key, int defaultValue) {
		return getInt2(context, key, defaultValue);
	}

	public static float getFloat(Context context, String key) {
		return getFloat2(context, key);
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean2(context, key);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getBooleanWithDefault(context, key, defaultValue);
	}

	public static boolean isControlsModeOn(Context context) {
		return isControlsMode(context);
	}

	/** Comments show unless turned off or controls mode is on. */
	public static boolean isCommentEnabled(Context context) {
		return isPostCommentShown(context);
	}

	/** Rewards are hidden in controls mode. */
	public static boolean isRewardHidden(Context context) {
		return isControlsMode(context);
	}

	/** The reading line spacing: the speech line spacing setting. */
	public static float getLineSpacing(Context context) {
		return getSpeechLineSpacing(context);
	}

	/**
	 * Object reads and saves go through SharedPreferenceUtils, not through the accessors above.
	 */
	public static Object getObject(Context context, String key) {
		return com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils.get(context, key);
	}

	public static void saveObject(Context context, Object object, String key) {
		com.daltetec.com.xichuangzhu.utils.SharedPreferenceUtils.save(context, object, key);
	}

	/** Today in the time zone as "M月d日 星期X", or as a lunar date ("冬月初五") when lunar is set. */
	public static String formatDateText(java.util.TimeZone timeZone, boolean lunar) {
		// The ICU calendar is built from the Java zone's ID and holds the current time. MMMd is
		// passed as a skeleton, so the Chinese locale decides the month and day layout.
		if (lunar) {
			android.icu.util.ChineseCalendar calendar = new android.icu.util.ChineseCalendar(
					android.icu.util.TimeZone.getTimeZone(timeZone.getID()));
			android.icu.text.DateFormat format = android.icu.text.DateFormat.getPatternInstance(
					calendar, "MMMd", java.util.Locale.CHINESE);
			return format.format(calendar.getTime());
		}
		// EEEE gives the full weekday name in Chinese. The zone set on the formatter decides which
		// calendar day the current instant falls on.
		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("M月d日 EEEE", java.util.Locale.CHINESE);
		format.setTimeZone(timeZone);
		return format.format(new java.util.Date());
	}

}
