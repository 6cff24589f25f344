/*
 * An empty final class that declares no fields, methods or constructors.
 */
package com.daltetec.com.xichuangzhu.search;

public final class EmptySearchMarkerY {
}
