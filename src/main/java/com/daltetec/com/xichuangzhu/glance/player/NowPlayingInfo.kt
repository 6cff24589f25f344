/*
 * Reads the SpeechPlayer singleton and turns every exception into "no session" or empty values, so
 * widget drawing never fails on player state.
 */
package com.daltetec.com.xichuangzhu.glance.player

import com.daltetec.com.xichuangzhu.playback.SpeechPlayer

/** 当前朗读会话的信息（标题、作者、封面），供播放器小组件显示。 */
object NowPlayingInfo {

    /** 播放器有活动会话（播放中或暂停）；查询出错按无会话处理。 */
    fun hasPlayingSession(): Boolean = try {
        SpeechPlayer.getInstance().isActive()
    } catch (e: Exception) {
        false
    }

    /** 正在朗读内容的（标题, 作者）；无会话或无内容时为 null。 */
    fun getTitleAndAuthor(): Pair<String, String>? {
        // Checked first so that content left over after a session ends is not shown.
        if (!hasPlayingSession()) return null
        val content = try {
            SpeechPlayer.getInstance().getCurrentContent()
        } catch (e: Exception) {
            null
        } ?: return null
        // Missing lines become "" rather than null once content exists.
        return Pair(content.titleLine.orEmpty(), content.authorLine.orEmpty())
    }

    /** 正在朗读的书籍章节所属书籍的封面；听书（非书籍）内容不带封面，返回空串，调用方改用条目封面。 */
    fun getCoverUrl(isBook: Boolean): String {
        // Non-book requests return before the player is touched at all.
        if (!isBook || !hasPlayingSession()) return ""
        return try {
            SpeechPlayer.getInstance().getCurrentContent()?.article?.book?.cover.orEmpty()
        } catch (e: Exception) {
            ""
        }
    }
}
