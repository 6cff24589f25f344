/*
 * Empty final class with no members, fields or methods.
 */
package com.daltetec.com.xichuangzhu.picturer;

public final class PictureStub {
}
