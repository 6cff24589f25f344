/*
 * Declares an empty final helper class with no members.
 */
package com.daltetec.com.xichuangzhu.market;

public final class MarketHelper {
}
