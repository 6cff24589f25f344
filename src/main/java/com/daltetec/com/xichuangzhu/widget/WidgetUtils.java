/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package com.daltetec.com.xichuangzhu.widget;

public final class WidgetUtils {
}
