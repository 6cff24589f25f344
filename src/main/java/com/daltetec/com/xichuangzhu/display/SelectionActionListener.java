package com.daltetec.com.xichuangzhu.display;

/**
 * TextSelector calls these with the selected text. onCopy fires on every selection change as well
 * as on the copy action.
 */
public interface SelectionActionListener {

    void onCopy(CharSequence text);

    void onSearch(CharSequence text);
    void onExcerpt(CharSequence text);
    void onWriteNote(CharSequence text);
    void onPractice(CharSequence text);

}
