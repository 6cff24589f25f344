/*
 * Empty final class with no members or behaviour.
 */
package com.daltetec.com.xichuangzhu.excerpt;

public final class ExcerptPlaceholderA {
}
