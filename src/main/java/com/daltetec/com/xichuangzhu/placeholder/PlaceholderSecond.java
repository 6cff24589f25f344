/*
 * Declares an empty final class that has no declared fields or methods.
 */
package com.daltetec.com.xichuangzhu.placeholder;

public final class PlaceholderSecond {
}
