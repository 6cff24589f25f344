/*
 * Events PagedTextWriter reports: swatch clicks and each appended character.
 */
package com.daltetec.com.xichuangzhu.handpractice;

public interface WriteCallback {
    void onPenColorSelected(PenColor penColor);
    void onCanvasColorSelected(PenColor penColor);
    void onPageAppended();
}
