/*
 * A MainActivity subclass with no members, so it behaves exactly as its parent.
 */
package com.daltetec.com.xichuangzhu;

public class MainActivityLarge extends MainActivity {
}
