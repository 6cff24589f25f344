/*
 * Declares an empty final class with no fields or methods.
 */
package com.daltetec.com.xichuangzhu.sheet;

public final class EmptySheetMarkerW {
}
