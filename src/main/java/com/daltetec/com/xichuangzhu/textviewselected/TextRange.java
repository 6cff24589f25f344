/*
 * Mutable holder that pairs start and end integers with a text string.
 */
package com.daltetec.com.xichuangzhu.textviewselected;

public class TextRange {
    public int start;
    public int end;
    public String text; //内容
}
