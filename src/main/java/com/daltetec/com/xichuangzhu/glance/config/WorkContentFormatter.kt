/*
 * Binds a Works instance so formatText can be passed as a one-argument function.
 */
package com.daltetec.com.xichuangzhu.glance.config

import com.daltetec.com.xichuangzhu.poetry.model.Works

internal class WorkContentFormatter(private val work: Works) : (String) -> String {
    override fun invoke(it: String): String = formatText(work, it)
}
