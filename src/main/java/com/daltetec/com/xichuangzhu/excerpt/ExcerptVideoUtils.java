/*
 * Declares an empty final utility class with no members.
 */
package com.daltetec.com.xichuangzhu.excerpt;

public final class ExcerptVideoUtils {}
