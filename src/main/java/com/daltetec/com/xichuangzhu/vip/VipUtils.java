/*
 * Declares an empty final class VipUtils with no declared members.
 */
package com.daltetec.com.xichuangzhu.vip;

public final class VipUtils {
}
