/*
 * Declares a final class with no members, state or methods.
 */
package com.daltetec.com.xichuangzhu.poetry;

public final class PoetryHelper {

}
