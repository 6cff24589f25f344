/*
 * Declares an empty final class with no members or behaviour.
 */
package com.daltetec.com.xichuangzhu.widget;

public final class EmptyWidget {

}
