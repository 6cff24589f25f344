/*
 * Callbacks from the poetry menu to its host: pinyin select and deselect both default to
 * onPinyinChanged, and onCancel does nothing unless overridden.
 */
package com.daltetec.com.xichuangzhu.poetry.menu;

public interface PoetryMenuListener {
    default void onCancel() {
    }

    void onAddToList();

    default void onPinyinSelected() {
        onPinyinChanged();
    }

    default void onPinyinDeselected() {
        onPinyinChanged();
    }

    void onPinyinChanged();

    void onFontApplied();

    void onFontScale(int position);

    void onOpenAnnotation();
}
