/*
 * Lists every widget style with a stable string key, a display label and a category string, and
 * lets callers look a style up by its key. Other code compares category strings literally, as the
 * manual switch action does when it checks for "gallery". Renaming a category therefore changes
 * behaviour.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

/** 小组件样式：key、显示名称与分类。 */
enum class WidgetStyleId(val key: String, val labelRes: String, val category: String) {
    REC_S("rec_s", "万能小组件 · 小", "recommend"),
    REC_M("rec_m", "万能小组件 · 中", "recommend"),
    REC_L("rec_l", "万能小组件 · 大", "recommend"),
    Q_S("q_s", "摘录 · 小号", "quote"),
    Q_M("q_m", "摘录 · 中号", "quote"),
    Q_VS("q_vs", "摘录 · 大号竖排", "quote"),
    Q_VT("q_vt", "摘录 · 大号多排", "quote"),
    Q_VF("q_vf", "摘录 · 无框竖排", "quote"),
    Q_H("q_h", "摘录 · 大号横排", "quote"),
    LEGACY_Q("legacy_q", "摘录·4×2", "quote"),
    LEGACY_Q_1("legacy_q_1", "摘录·4×1", "quote"),
    LEGACY_Q_WHITE("legacy_q_white", "摘录", "quote"),
    /**
     * Labels are not unique: LEGACY_P and LEGACY_P_WHITE show the same name, so only the key tells
     * them apart.
     */
    LEGACY_P("legacy_p", "诗词", "poem"),
    LEGACY_P_WHITE("legacy_p_white", "诗词", "poem"),
    P_D("p_d", "诗词 · 默认", "poem"),
    P_C("p_c", "诗词 · 居中", "poem"),
    P_V("p_v", "诗词 · 竖排", "poem"),
    P_HB("p_hb", "诗词 · 横排边框", "poem"),
    P_VB("p_vb", "诗词 · 竖排边框", "poem"),
    PC_H_S("pc_h_s", "诗词日历 · 小号", "calendar"),
    PC_H_M("pc_h_m", "诗词日历 · 中号", "calendar"),
    PC_H_L("pc_h_l", "诗词日历 · 大号", "calendar"),
    PC_V_L("pc_v_l", "诗词日历 · 竖排", "calendar"),
    PG_S("pg_s", "诗词图库 · 小号", "gallery"),
    PG_M("pg_m", "诗词图库 · 中号", "gallery"),
    PG_L("pg_l", "诗词图库 · 大号", "gallery"),
    LS_CAT("ls_cat", "文库 · 分类", "library"),
    LS_DYN("ls_dyn", "文库 · 朝代", "library"),
    LS_AUTH("ls_auth", "文库 · 作者", "library"),
    LS_TERM("ls_term", "文库 · 节气", "library"),
    PW_H_S("pw_h_s", "诗词天气 · 小号", "pw"),
    PW_H_M("pw_h_m", "诗词天气 · 中号", "pw"),
    PW_H_L("pw_h_l", "诗词天气 · 大号", "pw"),
    PW_V_L("pw_v_l", "诗词天气 · 竖排", "pw"),
    W_COND("w_cond", "天气", "weather"),
    W_DAYS("w_days", "天气 · 多日", "weather"),
    W_METRICS("w_metrics", "天气 · 指标", "weather"),
    W_SUMMARY("w_summary", "天气 · 简要", "weather"),
    W_SUN("w_sun", "天气 · 日出入", "weather"),
    W_HOURLY("w_hourly", "天气 · 逐时", "weather"),
    W_FOUR("w_four", "天气 · 四日", "weather"),
    W_HOURLY_CHARS("w_hourly_chars", "天气 · 逐时字", "weather"),
    /**
     * W_LUNAR_STACK and W_LUNAR_CORNERS also share one label and differ only by key.
     */
    W_LUNAR_STACK("w_lunar_stack", "天气 · 农历", "weather"),
    W_LUNAR_CORNERS("w_lunar_corners", "天气 · 农历", "weather"),
    W_COMBO("w_combo", "天气 · 综合", "weather"),
    W_WEEK("w_week", "天气 · 七日", "weather"),
    BK_S("bk_s", "书籍 · 小号", "book"),
    BK_SG("bk_sg", "书籍 · 小号渐变", "book"),
    BK_ST("bk_st", "书籍 · 小号唱片", "book"),
    BK_M("bk_m", "书籍 · 中号", "book"),
    BK_D("bk_d", "书籍 · 中号唱片", "book"),
    BK_L("bk_l", "书籍 · 大号", "book"),
    BK_P("bk_p", "书籍 · 大号进度", "book"),
    AU_S("au_s", "音频 · 小号", "audio"),
    AU_SG("au_sg", "音频 · 小号渐变", "audio"),
    AU_ST("au_st", "音频 · 小号唱片", "audio"),
    AU_M("au_m", "音频 · 中号", "audio"),
    AU_D("au_d", "音频 · 中号唱片", "audio"),
    AU_L("au_l", "音频 · 大号", "audio"),
    AU_P("au_p", "音频 · 大号进度", "audio");

    /**
     * True for the weather, calendar and pw categories. For example, PW_H_S gives true, while
     * PG_S, a gallery style, gives false.
     */
    val isWeatherOrCalendarStyle: Boolean
        get() = category == "weather" || category == "calendar" || category == "pw"

    companion object {
        /**
         * Scans the entries in declaration order for an exact, case-sensitive key match. An
         * unknown key, or one in different case such as "REC_S", returns null.
         */
        fun findByKey(key: String): WidgetStyleId? =
            entries.firstOrNull { it.key == key }
    }
}
