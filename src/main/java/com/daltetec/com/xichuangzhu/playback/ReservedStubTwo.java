/*
 * Declares an empty final class with no fields or methods.
 */
package com.daltetec.com.xichuangzhu.playback;

public final class ReservedStubTwo {
}
