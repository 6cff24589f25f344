/*
 * Lists each setting a widget edit screen can offer, together with the title shown for it.
 */
package com.daltetec.com.xichuangzhu.glance.config

/** 小组件编辑的单个配置项 */
enum class WidgetEditField(val title: String) {
    DYNASTY("朝代"),
    AUTHOR("作者（高级会员）"),
    KIND("体裁"),
    LIKES("收藏（高级会员）"),
    POEM_LIST("诗单（高级会员）"),
    STUDY_PLAN("学习计划（高级会员）"),
    POEM_SCOPE("诗词范围"),
    FONT("字体切换"),
    TEXT_SIZE("字号大小"),
    /** 文库 widget：与「字号」区分 */
    TEXT_SIZE_LIB("文字大小"),
    OPACITY("透明度"),
    APPEARANCE("深色模式"),
    ATTRIBUTION("自定义显示"),
    UPDATE_FREQ("更新频率"),
    CONTENT_SOURCE("诗词"),
    CITY("城市"),
    THEME("主题背景"),
    GALLERY_CAT("分类"),
    GALLERY_TAG("标签"),
    GALLERY_STYLE("样式"),
    /**
     * Titles are not unique: DYNASTY and LIB_DYNASTY, GALLERY_CAT and LIB_KIND, GALLERY_STYLE and
     * PLAYER_STYLE, and TEXT_COLOR and LEGACY_FONT_COLOR share text, so only the constant tells
     * such fields apart.
     */
    LIB_KIND("分类"),
    LIB_COLLECTION("选集"),
    LIB_DYNASTY("朝代"),
    LIB_AUTHOR("作者"),
    SOLAR_FOLLOW("显示"),
    SOLAR_TERM("节气"),
    LUNAR("农历"),
    BOOK("书籍"),
    AUDIO_SOURCE("内容"),
    PLAYER_STYLE("样式"),
    PLAYER_BG("背景"),
    SHOW_LOGO("LOGO"),
    SHOW_SHORTCUT("卡片显示「设置」"),
    TEXT_COLOR("字体颜色"),
    CARD_HEIGHT("卡片高度"),
    /** 旧版 widget 配置 */
    LEGACY_FONT_COLOR("字体颜色"),
    LEGACY_BG_COLOR("背景颜色"),
}
