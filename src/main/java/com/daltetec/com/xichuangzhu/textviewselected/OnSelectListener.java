/*
 * Callbacks that receive selected text for excerpt, note-writing, search and plain selection
 * actions.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

public interface OnSelectListener {

    void onExcerptClicked(CharSequence words);

    void onWriteNote(CharSequence quote);
    void onSearch(CharSequence selectedStr);
    void onTextSelected(CharSequence selectedStr);
}
