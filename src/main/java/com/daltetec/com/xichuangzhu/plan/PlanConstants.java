/*
 * Declares a final class with an empty body, so it holds no constants.
 */
package com.daltetec.com.xichuangzhu.plan;

public final class PlanConstants {
}
