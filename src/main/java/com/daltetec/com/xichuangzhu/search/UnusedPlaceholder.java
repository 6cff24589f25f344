/*
 * Declares an empty final class with no members of its own.
 */
package com.daltetec.com.xichuangzhu.search;

public final class UnusedPlaceholder {
}
