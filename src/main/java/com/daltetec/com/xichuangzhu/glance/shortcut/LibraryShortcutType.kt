/*
 * Kinds of library shortcut, each with a label whose part after " · " the widget shows.
 */
package com.daltetec.com.xichuangzhu.glance.shortcut

enum class LibraryShortcutType(val label: String) {
    CATEGORY("文库 · 分类"),
    DYNASTY("文库 · 朝代"),
    AUTHOR("文库 · 作者"),
    SOLAR_TERM("文库 · 节气"),
}
