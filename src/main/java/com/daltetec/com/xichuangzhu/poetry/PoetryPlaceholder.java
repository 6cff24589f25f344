/*
 * Declares an empty final class with no fields or methods.
 */
package com.daltetec.com.xichuangzhu.poetry;

public final class PoetryPlaceholder {
}
