/*
 * Callbacks that act on selected text; onCollect is optional and does nothing by default.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

public interface SelectionActionListener {
    void onCopy(CharSequence text);
    void onShare(CharSequence text);
    void onNote(CharSequence text);
    void onSearch(CharSequence text);
    default void onCollect(CharSequence text) {}
}
