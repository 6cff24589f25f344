/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.daltetec.com.xichuangzhu.books;

public final class EmptyBookHolder {
}
