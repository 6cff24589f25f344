/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.daltetec.com.xichuangzhu.poetry;

public final class EmptyPoetryHolderO {}
