/*
 * Declares an empty final class with no fields or methods.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

public final class ShareViewsHolder {
}
