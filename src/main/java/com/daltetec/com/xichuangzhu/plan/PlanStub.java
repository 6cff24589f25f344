/*
 * Declares an empty final class in the plan package, with no members.
 */
package com.daltetec.com.xichuangzhu.plan;

public final class PlanStub {
}
