/*
 * A final class with no members, state or behavior of its own.
 */
package com.daltetec.com.xichuangzhu;

public final class NoOpHolder {
}
