/*
 * Turns a quick settings tile id into the Intent that opens its screen. Three ids reuse the main
 * screen at a tab index, collection access depends on the current LeanCloud login, three game ids
 * share one game activity with a kind extra, and the rest target a dedicated activity, some with a
 * fixed extra.
 */
package com.daltetec.com.xichuangzhu.placeholder

import android.content.Context
import android.content.Intent

import cn.leancloud.LCUser

import com.daltetec.com.xichuangzhu.ActivityRouter
import com.daltetec.com.xichuangzhu.books.BooksMoreActivity
import com.daltetec.com.xichuangzhu.login.LoginActivity
import com.daltetec.com.xichuangzhu.me.MyCollectionActivity
import com.daltetec.com.xichuangzhu.pictures.PictureMainActivity
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity
import com.daltetec.com.xichuangzhu.poetry.GameTabActivity
import com.daltetec.com.xichuangzhu.poetry.PostSubListActivity
import com.daltetec.com.xichuangzhu.poetry.SearchCidianActivity
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarActivity
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherActivity
import com.daltetec.com.xichuangzhu.search.CalligraphyOriginSearchActivity
import com.daltetec.com.xichuangzhu.topic.TagSquareActivity

object QsTileIntentFactory {

    /**
     * The when is exhaustive over QsTileId, so every id yields an Intent and any new id must be
     * mapped here. For example, SEARCH gives the main intent with index 3, and QUIZ gives
     * GameTabActivity with kind 100.
     */
    fun createTileIntent(context: Context, tileId: QsTileId): Intent {
        return when (tileId) {
            QsTileId.DAILY -> createMainIntent(context, 1)
            QsTileId.SEARCH -> createMainIntent(context, 3)
            QsTileId.LIBRARY -> createMainIntent(context, 0)
            QsTileId.COLLECTION -> createAccountIntent(context)
            QsTileId.DICTIONARY -> Intent(context, SearchCidianActivity::class.java)
            QsTileId.POETRY_WEATHER -> Intent(context, PoetryWeatherActivity::class.java)
            QsTileId.POETRY_CALENDAR -> Intent(context, PoetryCalendarActivity::class.java)
            QsTileId.CALLIGRAPHY -> Intent(context, CalligraphyOriginSearchActivity::class.java)
                .putExtra("calligraphyOriginTab", "shufa")
            QsTileId.BOOK_LIST -> Intent(context, BooksMoreActivity::class.java)
            QsTileId.POEM_LIST -> Intent(context, PostSubListActivity::class.java)
                .putExtra("type", 1)
            QsTileId.TOPIC -> Intent(context, TagSquareActivity::class.java)
            QsTileId.STUDY_PLAN -> Intent(context, SquareMoreActivity::class.java)
                .putExtra("from", "topic")
            QsTileId.GALLERY -> Intent(context, PictureMainActivity::class.java)
            QsTileId.FEIHUA -> createGameIntent(context, 3)
            QsTileId.JIELONG -> createGameIntent(context, 2)
            QsTileId.QUIZ -> createGameIntent(context, 100)
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing main activity in the
     * task. That main activity then receives the intent through onNewIntent instead of being
     * recreated, and it can read the new index there.
     */
    private fun createMainIntent(context: Context, index: Int): Intent {
        return ActivityRouter.newMainIntent(context).apply {
            putExtra("index", index)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }

    /**
     * The login check runs when the intent is built. With no current user the tile opens
     * LoginActivity, otherwise MyCollectionActivity, and the choice is not revisited if the login
     * state changes before launch.
     */
    private fun createAccountIntent(context: Context): Intent {
        val target = if (LCUser.getCurrentUser() == null) {
            LoginActivity::class.java
        } else {
            MyCollectionActivity::class.java
        }
        return Intent(context, target)
    }

    /**
     * Every game tile goes to GameTabActivity, and only the kind extra differs: FEIHUA 3, JIELONG
     * 2, QUIZ 100.
     */
    private fun createGameIntent(context: Context, kind: Int): Intent {
        return Intent(context, GameTabActivity::class.java)
            .putExtra("kind", kind)
    }
}
