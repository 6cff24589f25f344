/*
 * Declares an empty final class that has no fields or methods.
 */
package com.daltetec.com.xichuangzhu.excerpt;

/**
 * Final, so it cannot be subclassed; only the implicit default constructor exists.
 */
public final class ExcerptEmptyF0 {}
