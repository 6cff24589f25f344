/*
 * Finds the placed player styles through WidgetInstallChecker and asks StyleWidgetDesktopRefresh
 * to redraw them, either fully or progress only. Neither path publishes a face.
 */
package com.daltetec.com.xichuangzhu.glance.player

import android.content.Context
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh

/** 书籍/听书播放器小组件的刷新入口。 */
object PlayerWidgetUtil {

    /** 桌面上至少有一个书籍或听书小组件。 */
    @JvmStatic
    fun isWidgetInstalled(context: Context): Boolean =
        WidgetInstallChecker.listInstalledWidgets(context.applicationContext).isNotEmpty()

    /** 重绘每个已放置的播放器样式。 */
    @JvmStatic
    fun refreshInstalledPlayerWidgets(context: Context) {
        // installedStyles queries the widget manager once for every style, including non-player
        // ones, before filtering here.
        for (style in WidgetInstallChecker.installedStyles(context.applicationContext)) {
            if (style.category == "book" || style.category == "audio") {
                StyleWidgetDesktopRefresh.applyAsync(context, style, progressOnly = false, publishFace = false)
            }
        }
    }

    /** 只刷新显示进度的播放器样式的进度。 */
    @JvmStatic
    fun updatePlayerWidgetProgress(context: Context) {
        // Progress-only updates go to player styles whose key ends in "_l" or "_p".
        val installed = WidgetInstallChecker.installedStyles(context.applicationContext)
        for (style in installed) {
            if ((style.category == "book" || style.category == "audio") &&
                (style.key.endsWith("_l") || style.key.endsWith("_p"))
            ) {
                StyleWidgetDesktopRefresh.applyAsync(context, style, progressOnly = true, publishFace = false)
            }
        }
    }

    /**
     * Alias of refreshInstalledPlayerWidgets.
     */
    @JvmStatic
    fun refreshWidgets(context: Context) = refreshInstalledPlayerWidgets(context)
}
