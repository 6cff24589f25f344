package com.daltetec.com.xichuangzhu.poetrycalendar;

/** 空的占位类型。 */
public final class PoetryCalendarStub {
}
