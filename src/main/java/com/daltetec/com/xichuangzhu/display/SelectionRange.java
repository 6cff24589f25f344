/*
 * Mutable holder for the selected character range and the text it covers.
 */
package com.daltetec.com.xichuangzhu.display;

public class SelectionRange {
    public int start;
    public int end;
    public String text;
}
