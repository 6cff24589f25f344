/*
 * A SplashActivity subclass with no members, so it inherits all of its behavior.
 */
package com.daltetec.com.xichuangzhu;

public class SplashActivityLarge extends SplashActivity {
}
