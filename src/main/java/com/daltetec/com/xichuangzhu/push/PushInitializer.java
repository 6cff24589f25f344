/*
 * Holds one static init() method that takes no arguments and has an empty body.
 */
package com.daltetec.com.xichuangzhu.push;

public final class PushInitializer {

    public static void init() {
    }
}
