package com.daltetec.com.xichuangzhu.widget;

/**
 * Has no members; final, so it cannot be subclassed.
 */
public final class WidgetStub {
}
