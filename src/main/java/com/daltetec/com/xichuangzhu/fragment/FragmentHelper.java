/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.daltetec.com.xichuangzhu.fragment;

public final class FragmentHelper {
}
