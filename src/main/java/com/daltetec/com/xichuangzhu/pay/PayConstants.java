/*
 * Declares a final class with no members, holding no constants.
 */
package com.daltetec.com.xichuangzhu.pay;

public final class PayConstants {
}
