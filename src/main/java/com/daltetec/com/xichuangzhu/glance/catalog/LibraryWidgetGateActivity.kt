/*
 * Reads the click extras once in onCreate, hands them on to build the target Intent, starts that
 * Intent, then finishes at once.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.app.Activity
import android.os.Bundle

/**
 * 小组件点击后的中转页：把携带的参数交给 [LibraryWidgetOpen] 生成跳转 Intent 并启动，随后关闭自身。
 */
class LibraryWidgetGateActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing string extra becomes an empty string and a missing widget id becomes 0, so
        // createLaunchIntent never receives null.
        val launch = LibraryWidgetOpen.createLaunchIntent(
            this,
            intent.getStringExtra("xcz_lib_style").orEmpty(),
            intent.getStringExtra("xcz_lib_title").orEmpty(),
            intent.getStringExtra("xcz_lib_kind").orEmpty(),
            intent.getStringExtra("xcz_lib_dynasty").orEmpty(),
            intent.getStringExtra("xcz_lib_author").orEmpty(),
            intent.getIntExtra("xcz_lib_widget_id", 0),
        )
        startActivity(launch)
        finish()
    }
}
