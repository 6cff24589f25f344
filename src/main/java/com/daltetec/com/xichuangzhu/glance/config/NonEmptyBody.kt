/*
 * Tells whether a body line has at least one character, so a line of only spaces still counts.
 */
package com.daltetec.com.xichuangzhu.glance.config

internal fun isNonEmptyBodyLine(line: String): Boolean = line.isNotEmpty()
