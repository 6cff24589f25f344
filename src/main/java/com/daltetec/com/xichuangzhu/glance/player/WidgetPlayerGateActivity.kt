package com.daltetec.com.xichuangzhu.glance.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.daltetec.com.xichuangzhu.glance.catalog.StyleWidgetContent
import com.daltetec.com.xichuangzhu.glance.catalog.WidgetStyleId
import com.daltetec.com.xichuangzhu.glance.config.StyleWidgetDesktopRefresh
import com.daltetec.com.xichuangzhu.playback.SpeechPlayer
import com.daltetec.com.xichuangzhu.playback.XFSpeechActivity

/**
 * 播放器小组件的点击中转页：播放、上一首、下一首直接控制朗读，其余动作打开播放页；随后关闭自身。
 */
class WidgetPlayerGateActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent.getStringExtra(EXTRA_ACTION).orEmpty()
        val handled = try {
            when (action) {
                "play" -> { SpeechPlayer.getInstance().playOrPause(); true }
                "prev" -> { SpeechPlayer.getInstance().playPrevious(); true }
                "next" -> { SpeechPlayer.getInstance().playNext(); true }
                else -> false
            }
        } catch (e: Exception) {
            false
        }
        if (handled) {
            StyleWidgetDesktopRefresh.refreshPlayerAsync(this)
        } else {
            startActivity(Intent(this, XFSpeechActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            })
        }
        finish()
    }

    companion object {
        const val EXTRA_ACTION = "xcz_player_action"
        const val EXTRA_STYLE = "xcz_player_style"
        const val EXTRA_WIDGET_ID = "xcz_player_widget_id"

        /** 每个（小组件, 动作）一个不同的 Intent，PendingIntent 才不会互相覆盖。 */
        fun buildPlayerIntent(context: Context, style: WidgetStyleId, content: StyleWidgetContent, action: String): Intent =
            Intent(context, WidgetPlayerGateActivity::class.java).apply {
                this.action = "xcz.widget.player.${style.key}.${content.appWidgetId}.$action"
                data = Uri.parse("xcz://widget/player/${content.appWidgetId}/$action")
                putExtra(EXTRA_ACTION, action)
                putExtra(EXTRA_STYLE, style.key)
                putExtra(EXTRA_WIDGET_ID, content.appWidgetId)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }
}
