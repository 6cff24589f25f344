/*
 * Declares a final class with no declared members.
 */
package com.daltetec.com.xichuangzhu.utils;

public final class ReservedUtils {
}
