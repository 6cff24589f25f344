/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.daltetec.com.xichuangzhu.plan;

public final class PlanHolder {}
