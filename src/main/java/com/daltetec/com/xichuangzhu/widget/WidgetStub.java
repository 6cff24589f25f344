/*
 * Declares WidgetStub, an empty final class with no fields or methods.
 */
package com.daltetec.com.xichuangzhu.widget;

public final class WidgetStub {
}
