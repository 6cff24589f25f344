/*
 * Declares a final class with no members.
 */
package com.daltetec.com.xichuangzhu.vip.widget;

public final class DotIndicatorUtils {
}
