package com.daltetec.com.xichuangzhu.glance.config

import androidx.appcompat.app.AppCompatActivity

import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId

/** Entry point for pinning a widget style to the home screen. */
object DesktopWidgetPinner {

    /**
     * Delegates to pinWidget, which chooses between a pin request and manual instructions.
     */
    fun pinToDesktop(activity: AppCompatActivity, style: WidgetStyleId) {
        WidgetPinHint.pinWidget(activity, style)
    }

}
