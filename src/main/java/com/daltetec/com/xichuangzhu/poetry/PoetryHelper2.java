/*
 * Empty final class: it declares no fields, constructors or methods.
 */
package com.daltetec.com.xichuangzhu.poetry;

public final class PoetryHelper2 {
}
