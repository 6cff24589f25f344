package com.daltetec.com.xichuangzhu.display;

/**
 * TextSelector calls these with the selected text when the matching menu action is chosen.
 */
public interface SelectionActionListener {

    void onCopy(CharSequence text);

    void onSearch(CharSequence text);
    void onExcerpt(CharSequence text);
    void onWriteNote(CharSequence text);
    void onPractice(CharSequence text);

}
