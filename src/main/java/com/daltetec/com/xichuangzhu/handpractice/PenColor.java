/*
 * Pairs a colour int with a selected flag and supplies the fixed swatch lists for the pen and
 * canvas menus. Each factory call builds a new list of six unselected entries. The list's order
 * sets the click index that PagedTextWriter maps back to an entry.
 */
package com.daltetec.com.xichuangzhu.handpractice;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PenColor {
    private int color;
    private boolean selected;

    public PenColor(int color,boolean selected){
        this.color = color;
        this.selected = selected;
    }
    /**
     * A new list is built on each call, so selection set on one list's entries is not seen in
     * another's.
     */
    public static List<PenColor> getCanvasColors(){

        int[] colorInts = new int[]{Color.WHITE, Color.rgb(0,117,176),  Color.rgb(208,2,27),Color.rgb(68,97,123),Color.rgb(105,130,27),Color.rgb(75,92,196)};
        List<PenColor> colors = new ArrayList<>();
        for(int cl:colorInts){
            colors.add(new PenColor(cl,false));
        }
        return colors;
    }
    public static List<PenColor> getMenuColors(){

        int[] colorInts = new int[]{Color.BLACK, Color.WHITE, Color.rgb(208, 2, 27), Color.rgb(0, 117, 176), Color.rgb(75, 92, 196), Color.rgb(244, 121, 131) };
        List<PenColor> colors = new ArrayList<>();
        for(int cl:colorInts){
            colors.add(new PenColor(cl,false));
        }
        return colors;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public boolean isSelected() {
        return selected;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
