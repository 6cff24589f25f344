package com.daltetec.com.xichuangzhu.glance.config

/** 行内既无句号也无逗号时在行尾补句号。 */
internal fun twoLineExcerptLineWithPeriod(line: String): CharSequence =
    if (line.contains('。') || line.contains('，')) line else "$line。"
