/*
 * Holds thirteen composable lambda instances in one object, so each is built once and reused by
 * reference wherever it is read. Every instance follows the same path when invoked with a Composer
 * and a change mask. If the mask shows nothing changed and the composer is skipping, it jumps to
 * the end of its group. Otherwise it records a start and an end trace event when tracing is
 * active, and does no other work between them. The fields are mutable vars, so any code that
 * reassigns one changes what every later reader of the object gets.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Cached instances for Composable lambdas.
 */
@Suppress("UNCHECKED_CAST")
object ComposableSingletons {
    /**
     * The key both identifies this lambda's group to the runtime and is repeated in the trace
     * call. The cast exposes the returned instance as a plain two-argument function, and that cast
     * is why the object suppresses unchecked-cast warnings.
     */
    var lambda1: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = 1925977588,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // The mask keeps bits 0, 1 and 3 of changed. For example, changed = 2 gives 2 and 11 =
            // 2, so the group is skipped if the composer is skipping. changed = 3 gives 3, so the
            // body runs.
            composer.skipToGroupEnd()
        } else {
            // Tracing costs nothing unless a trace is being recorded.
            if (isTraceInProgress()) {
                // The arguments are the same key as the group, the caller's mask, the fixed value
                // -1, and a text label that names this lambda in the recorded trace.
                traceEventStart(1925977588, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-1.<anonymous> (StyleWidgetRenderer.kt:415)")
            }
            if (isTraceInProgress()) {
                // The end event is guarded by its own check rather than reusing the result of the
                // start check.
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Its key differs from those of the other twelve instances, so the groups stay
     * distinguishable.
     */
    var lambda2: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = -1080531527,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // With changed = 0, the masked value 0 is not 2, so the body runs even while the
            // composer is skipping.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The label names this lambda by its own number, so its trace entries can be told
                // apart from the other instances'.
                traceEventStart(-1080531527, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-2.<anonymous> (StyleWidgetRenderer.kt:422)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Because this is a var, reassigning it replaces the instance for every reader of the object,
     * not only for one call site.
     */
    var lambda3: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = 1051496280,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // With changed = 6 (binary 0110), 6 and 11 = 2, so skipping is allowed. Bit 2 is
            // ignored by the mask.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1051496280, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-3.<anonymous> (StyleWidgetRenderer.kt:434)")
            }
            if (isTraceInProgress()) {
                // The start and end events must pair up in a trace, so each branch emits both or
                // neither.
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Same structure as the instances above, only with its own key and label.
     */
    var lambda4: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = -272171043,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // With changed = 10 (binary 1010), 10 and 11 = 10. Bit 3 being set prevents the skip.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-272171043, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-4.<anonymous> (StyleWidgetRenderer.kt:447)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Another cached instance. It is invoked by passing the current Composer and a change mask.
     */
    var lambda5: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = 2010666914,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // Skipping still depends on composer.skipping. A matching mask alone does not skip the
            // group.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(2010666914, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-5.<anonymous> (StyleWidgetRenderer.kt:479)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * The key is negative here. Keys are plain Int values and are only compared, so the sign has
     * no special meaning in this code.
     */
    var lambda6: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = -526473077,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // With changed = 1, the masked value is 1, so the body runs.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-526473077, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-6.<anonymous> (StyleWidgetRenderer.kt:490)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Cached instance whose body, like the rest, only traces.
     */
    var lambda7: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = -276371798,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // With changed = 0x0b, all three masked bits are set, giving 11 rather than 2, so the
            // body runs.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-276371798, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-7.<anonymous> (StyleWidgetRenderer.kt:501)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Cached instance with its own key and trace label.
     */
    var lambda8: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = -1970679527,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The string label is only built into the trace when the guard above passes.
                traceEventStart(-1970679527, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-8.<anonymous> (StyleWidgetRenderer.kt:518)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Cached instance. Reading this field returns the same object each time until it is
     * reassigned.
     */
    var lambda9: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = -620786750,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // With changed = 0x12 (18), 18 and 11 = 2, so skipping is allowed. Bits above bit 3
            // have no effect on the mask.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-620786750, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-9.<anonymous> (StyleWidgetRenderer.kt:534)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Cached instance with its own distinct key.
     */
    var lambda10: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = 1541494918,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // skipToGroupEnd moves past the rest of this group without running the tracing branch.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1541494918, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-10.<anonymous> (StyleWidgetRenderer.kt:547)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Cached instance, built the same way as the others.
     */
    var lambda11: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = 983510855,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The mask passed here is the caller's changed value, unaltered by the skip test.
                traceEventStart(983510855, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-11.<anonymous> (StyleWidgetRenderer.kt:562)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * Cached instance, following the same skip-or-trace pattern.
     */
    var lambda12: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = 1208319643,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            // This skip path emits no trace events at all, so skipped invocations do not appear in
            // a trace.
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1208319643, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-12.<anonymous> (StyleWidgetRenderer.kt:574)")
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit

    /**
     * This is the last of the thirteen instances. The object adds no other members.
     */
    var lambda13: (androidx.compose.runtime.Composer, Int) -> Unit = androidx.compose.runtime.internal.composableLambdaInstance(
        key = 446783909,
        tracked = false,
    ) { composer: androidx.compose.runtime.Composer, changed: Int ->
        if (((changed and 0x000b) == 0x0002) && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The start event carries this instance's key and label.
                traceEventStart(446783909, changed, -1, "com.daltetec.com.xichuangzhu.glance.catalog.ComposableSingletons${'$'}StyleWidgetRendererKt.lambda-13.<anonymous> (StyleWidgetRenderer.kt:587)")
            }
            if (isTraceInProgress()) {
                // Closes the trace event opened above when tracing is active.
                traceEventEnd()
            }
        }
    } as (androidx.compose.runtime.Composer, Int) -> Unit
}
