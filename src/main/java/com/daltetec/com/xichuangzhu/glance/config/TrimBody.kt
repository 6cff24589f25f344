package com.daltetec.com.xichuangzhu.glance.config

/** 去掉首尾空白。 */
internal fun trimBodyLine(line: String): String = line.trim()
