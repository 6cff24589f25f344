/*
 * Empty final class with no members in this package.
 */
package com.daltetec.com.xichuangzhu.playback;

public final class Placeholder {}
