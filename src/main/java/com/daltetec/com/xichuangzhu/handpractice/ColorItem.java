/*
 * Pairs a color int with a selection flag and builds two fixed six-entry palettes, each item
 * starting unselected. TextPager inflates each palette into a row of swatches and gives the -1
 * entry a masked look instead of a flat fill.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import java.util.ArrayList;
import java.util.List;

public class ColorItem {
    private int color;
    private boolean selected;

    public ColorItem(int color, boolean selected) {
        this.color = color;
        this.selected = selected;
    }

    /**
     * Each call builds a fresh list, so selection flags set on one list never reach another. The
     * loop bound 6 has to match the array length.
     */
    public static List<ColorItem> getLightPalette() {
        int[] colors = {-1, -16747088, -3145189, -12295813, -9862629, -11838268};
        List<ColorItem> arrayList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            arrayList.add(new ColorItem(colors[i], false));
        }
        return arrayList;
    }

    public static List<ColorItem> getDarkPalette() {
        int[] colors = {-16777216, -1, -3145189, -16747088, -11838268, -755325};
        List<ColorItem> arrayList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            arrayList.add(new ColorItem(colors[i], false));
        }
        return arrayList;
    }

    public int getColor() {
        return this.color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
