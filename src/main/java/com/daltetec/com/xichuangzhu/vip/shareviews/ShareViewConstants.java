/*
 * A final class with no members; it declares no constants.
 */
package com.daltetec.com.xichuangzhu.vip.shareviews;

public final class ShareViewConstants {
}
