/*
 * Declares an empty final class with no members.
 */
package com.daltetec.com.xichuangzhu.fragment;

public final class FragmentConstants {
}
