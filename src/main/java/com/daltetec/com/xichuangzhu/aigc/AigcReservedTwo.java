/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.daltetec.com.xichuangzhu.aigc;

public final class AigcReservedTwo {
}
