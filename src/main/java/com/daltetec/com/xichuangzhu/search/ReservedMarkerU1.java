/*
 * An empty final class with no fields, constructors or methods.
 */
package com.daltetec.com.xichuangzhu.search;

public final class ReservedMarkerU1 {
}
