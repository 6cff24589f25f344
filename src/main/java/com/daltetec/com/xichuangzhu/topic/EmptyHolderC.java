/*
 * Declares an empty final class that has no fields or methods.
 */
package com.daltetec.com.xichuangzhu.topic;

public final class EmptyHolderC {
}
