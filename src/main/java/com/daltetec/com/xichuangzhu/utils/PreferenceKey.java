/*
 * Holds setting key strings; each value is spelled exactly like its constant's name, so renaming a
 * constant leaves the stored key unchanged unless the string is edited too.
 */
package com.daltetec.com.xichuangzhu.utils;

public interface PreferenceKey {

    String KEY_SETTING_BRIGHT_NEWSS = "KEY_SETTING_BRIGHT_NEWSS";

    String KEY_SETTING_PUSH_MSG = "KEY_SETTING_PUSH_MSG";

    String KEY_LAST_REVIEW_KEY = "KEY_LAST_REVIEW_KEY";

    String KEY_SETTING_FONT_STYLE = "KEY_SETTING_FONT_STYLE";

    String KEY_TRADITIONAL_KEY = "KEY_TRADITIONAL_KEY";

    String KEY_COMMENT_DRAFT = "KEY_COMMENT_DRAFT";
    
}
