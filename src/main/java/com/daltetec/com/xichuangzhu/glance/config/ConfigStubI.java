/*
 * Declares only an empty public final class; it holds no state or behavior.
 */
package com.daltetec.com.xichuangzhu.glance.config;

public final class ConfigStubI {}
