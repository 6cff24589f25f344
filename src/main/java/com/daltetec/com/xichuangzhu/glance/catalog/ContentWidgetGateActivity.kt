/*
 * Turns a tap on a content home-screen widget into an activity launch, then finishes without
 * showing any UI of its own. buildWidgetIntent packs the category, widget id and work id into
 * extras and into the action; onCreate reads them back through getWidgetId, resolveCategory and
 * getWorkId, falling back to the click target saved per widget in WidgetClickTargetStore. Poem,
 * quote and gallery taps resolve their target on a worker thread and launch from the UI thread,
 * while other categories launch at once. launch sends every category to buildCategoryIntent,
 * except a poem or quote with a work id, which opens on top of MainActivity.
 */
package com.daltetec.com.xichuangzhu.glance.catalog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import cn.leancloud.LCObject
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.MainActivity
import com.daltetec.com.xichuangzhu.dao.ReviewDao
import com.daltetec.com.xichuangzhu.excerpt.ExcerptModelConverter
import com.daltetec.com.xichuangzhu.glance.config.WidgetGalleryStore
import com.daltetec.com.xichuangzhu.glance.config.WidgetStyleStore
import com.daltetec.com.xichuangzhu.pictures.PictureScreenActivity
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct
import com.daltetec.com.xichuangzhu.poetrycalendar.PoetryCalendarActivity
import com.daltetec.com.xichuangzhu.poetryweather.PoetryWeatherActivity
import kotlinx.coroutines.runBlocking

/**
 * @desc 内容小组件点击桥接入口。
 *
 * 承接 pw / calendar / gallery / poem 等不同类别的点击跳转；
 * 这一层负责把小组件的点击统一转换成 Activity 打开动作。
 */
class ContentWidgetGateActivity : Activity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val widgetId = getWidgetId(intent)
        // A widget id of 0 or below means none could be read, so the store lookup is skipped and a
        // default Target is used.
        val storedTarget = if (widgetId > 0) {
            WidgetClickTargetStore.load(this, widgetId)
        } else {
            WidgetClickTargetStore.Target()
        }
        val category = resolveCategory(intent, storedTarget.category)
        if (category == "quote" || category == "poem") {
            Thread {
                // A resolver result of 0 or below is discarded, so the work id carried by the
                // intent is used instead.
                val selectedWorkId = WidgetPoetryClickResolver
                    .resolve(this, widgetId, category, storedTarget)
                    .takeIf { it > 0 }
                val targetWorkId = selectedWorkId ?: getWorkId(intent)
                runOnUiThread {
                    // The activity may have finished while the worker thread ran; in that case
                    // nothing is launched and finish is not called a second time.
                    if (!isFinishing) {
                        launch(this, category, targetWorkId, "")
                        finish()
                    }
                }
            }.start()
            return
        }
        if (category == "gallery") {
            Thread {
                val raw = try {
                    // runBlocking blocks only this worker thread. Any exception from
                    // resolveGallery falls back to the raw JSON saved with the click target.
                    runBlocking { resolveGallery(this@ContentWidgetGateActivity, widgetId, storedTarget) }
                } catch (e: Exception) {
                    storedTarget.galleryRaw
                }
                runOnUiThread {
                    if (!isFinishing) {
                        launch(this, "gallery", 0, raw)
                        finish()
                    }
                }
            }.start()
            return
        }
        // For the remaining categories the intent's work id wins over the stored one, and
        // resolveWorkId may still recover one from a review id.
        val workId = getWorkId(intent).takeIf { it > 0 } ?: storedTarget.workId
        launch(this, category, resolveWorkId(this, widgetId, workId, storedTarget.reviewId), "")
        finish()
    }

    companion object {

        const val CATEGORY_EXTRA = "xcz_content_category"
        const val WORK_ID_EXTRA = "xcz_content_work_id"
        const val WIDGET_ID_EXTRA = "xcz_content_widget_id"
        const val GALLERY_RAW_EXTRA = "xcz_content_gallery_raw"

        /** 构建内容 widget 的点击 Intent。 */
        fun buildWidgetIntent(
            context: Context,
            style: WidgetStyleId,
            content: StyleWidgetContent
        ): Intent {
            return Intent(context, ContentWidgetGateActivity::class.java).apply {
                // The action embeds the style key, widget id, work id, item id and refresh tick,
                // so intents for different widgets or refreshes differ under Intent.filterEquals.
                // getWidgetId and getWorkId read segments of this action as a last fallback.
                action = "xcz.widget.content.${style.key}." +
                    "${content.appWidgetId}.${content.workId}.${content.itemId}.${content.refreshTick}"
                data = Uri.parse("xcz://widget/content/" + content.appWidgetId + "" + style.category)
                putExtra(CATEGORY_EXTRA, style.category)
                putExtra(WIDGET_ID_EXTRA, content.appWidgetId)
                putExtra(WORK_ID_EXTRA, content.workId)
                // The gate may be started from outside any task, so it needs NEW_TASK; CLEAR_TOP
                // reuses an existing gate instance.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        /** 根据 widget 类别跳转到对应页面；诗词类带 workId 时以首页为返回栈打开详情。 */
        fun launch(context: Context, category: String, workId: Int, galleryRaw: String) {
            // Any context that is not an Activity is replaced by the application context. Both
            // launch paths add FLAG_ACTIVITY_NEW_TASK, which a non-Activity context needs in order
            // to start an activity.
            val safeContext = context as? Activity ?: context.applicationContext
            if (category in listOf("quote", "poem") && workId > 0) {
                startWorkStack(safeContext, workId)
                return
            }
            // When buildCategoryIntent returns null, as it does for a gallery item that fails to
            // parse or fails picVipAuth, nothing is started.
            buildCategoryIntent(safeContext, category, workId, galleryRaw)?.apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }?.let(safeContext::startActivity)
        }

        /** 诗词类优先使用 widget intent 自带 workId；缺失时再用点击目标缓存；仍缺失才回查 reviewId。 */
        fun resolveWorkId(context: Context, appWidgetId: Int, workId: Int, reviewId: Int): Int {
            if (workId > 0) return workId
            val storedTarget = if (appWidgetId > 0) WidgetClickTargetStore.load(context, appWidgetId) else null
            val storedWorkId = storedTarget?.workId ?: 0
            if (storedWorkId > 0) return storedWorkId
            // The passed reviewId wins over the stored one. For example, with workId 0, no stored
            // workId, reviewId 0 and a stored reviewId of 12, review 12 is loaded and its work_id
            // is returned; a DAO exception gives 0.
            val targetReviewId = reviewId.takeIf { it > 0 } ?: storedTarget?.reviewId ?: 0
            if (targetReviewId <= 0) return 0
            return try {
                ReviewDao(context).findReviewById(targetReviewId.toString())?.work_id ?: 0
            } catch (e: Exception) {
                0
            }
        }

        /** 以首页为底打开诗词详情，返回时回到首页。 */
        private fun startWorkStack(context: Context, workId: Int) {
            // MainActivity sits at the bottom of the new stack, so pressing back from the detail
            // page returns to the home page instead of leaving the app.
            context.startActivities(arrayOf(
                Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                buildWorkIntent(context, workId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ))
        }

        /** 组图 widget 的点击入口：优先复用点击时缓存的原始对象 JSON；缺失时尝试从当前 item 状态补一次并写回缓存。 */
        private suspend fun resolveGallery(
            context: Context,
            widgetId: Int,
            storedTarget: WidgetClickTargetStore.Target
        ): String {
            // A non-blank cached JSON string is returned as it is, without reading the widget
            // config.
            storedTarget.galleryRaw.takeIf { it.isNotBlank() }?.let { return it }
            val widgetStyle = WidgetStyleStore.getWidgetStyle(context, widgetId) ?: return ""
            val config = WidgetStyleStore.loadConfig(context, widgetStyle, widgetId)
            val item = WidgetGalleryStore.getCachedItem(context, config, widgetId)
            // If the cached item has no raw JSON, it is fetched by its id, and a null result
            // becomes blank. A blank value is neither saved nor able to open a picture.
            val raw = item.raw.ifBlank {
                WidgetGalleryStore.fetchRawById(item.id).orEmpty()
            }
            // Writing the raw JSON back into the click target lets the next tap return at the
            // first step, without a fetch.
            if (raw.isNotBlank() && widgetId > 0) {
                WidgetClickTargetStore.save(
                    context,
                    widgetId,
                    storedTarget.copy(
                        category = "gallery",
                        galleryRaw = raw,
                        galleryItemId = item.id
                    )
                )
            }
            return raw
        }

        /** 按类别构建点击目标 Intent。 */
        fun buildCategoryIntent(context: Context, category: String, workId: Int, galleryRaw: String): Intent? {
            // Unknown or empty categories open MainActivity, so a tap always leads somewhere
            // unless the gallery intent is null.
            return when (category) {
                "pw" -> Intent(context, PoetryWeatherActivity::class.java)
                "weather" -> Intent(context, PoetryWeatherActivity::class.java)
                "calendar" -> Intent(context, PoetryCalendarActivity::class.java)
                "gallery" -> buildGalleryIntent(context, galleryRaw)
                "poem", "quote" -> if (workId > 0) {
                    buildWorkIntent(context, workId)
                } else {
                    Intent(context, MainActivity::class.java)
                }
                else -> Intent(context, MainActivity::class.java)
            }?.apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
        }

        /** 组图 widget 点击直接打开原始图片欣赏。 */
        private fun buildGalleryIntent(context: Context, rawJson: String): Intent? {
            if (rawJson.isBlank()) return null
            val shareImage = try {
                ExcerptModelConverter.asShareImage(LCObject.parseLCObject(rawJson))
            } catch (e: Exception) {
                null
            } ?: return null
            // When picVipAuth returns false, the result is null and no picture screen is opened.
            if (!shareImage.picVipAuth(context)) return null
            val encodedJson = try {
                // If toString throws, the original raw JSON is passed to PictureScreenActivity as
                // the single image at position 0.
                shareImage.toString()
            } catch (e: Exception) {
                rawJson
            }
            return Intent(context, PictureScreenActivity::class.java)
                .putStringArrayListExtra("images", arrayListOf(encodedJson))
                .putExtra("pos", 0)
        }

        /** 诗词详情沿用应用当前排版偏好。 */
        private fun buildWorkIntent(context: Context, workId: Int): Intent {
            // A TRANS_LAYOUT preference of 2 selects PoetryDetSecActivity; any other value opens
            // PoetryDetailAct.
            val cls = if (AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2) {
                PoetryDetSecActivity::class.java
            } else {
                PoetryDetailAct::class.java
            }
            return Intent(context, cls).putExtra("workId", workId)
        }

        /** 类别字段缺失时，依次退回 data、缓存类别和 action。 */
        private fun resolveCategory(intent: Intent, fallback: String): String {
            // The lookup order is the extra, then the data query parameter, then the stored
            // category, and only then the style key parsed from the action.
            intent.getStringExtra(CATEGORY_EXTRA)?.takeIf { it.isNotBlank() }?.let { return it }
            intent.data?.getQueryParameter("")?.takeIf { it.isNotBlank() }?.let { return it }
            if (fallback.isNotBlank()) return fallback
            val action = intent.action.orEmpty().removePrefix("xcz.widget.content.")
            // When no style matches, the result is an empty string, which buildCategoryIntent
            // routes to MainActivity.
            return WidgetStyleId.findByKey(action.substringBefore('.'))?.category.orEmpty()
        }

        /** 诗词类 workId 既可从额外字段读取，也可从带参 action 的分段兜底。 */
        fun getWorkId(intent: Intent): Int {
            // Only positive extras count, so an explicit 0 falls through to the action.
            intent.getIntExtra(WORK_ID_EXTRA, 0).takeIf { it > 0 }?.let { return it }
            val action = intent.action.orEmpty()
            if (!action.startsWith("xcz.widget.content.")) return 0
            // In the action layout written by buildWidgetIntent, the work id follows the style key
            // and the widget id, which is why index 2 is read here.
            return action.removePrefix("xcz.widget.content.")
                .split(*charArrayOf())
                .getOrNull(2)
                ?.toIntOrNull() ?: 0
        }

        /** widgetId 依次从额外字段、data 末段和带参 action 的分段读取。 */
        fun getWidgetId(intent: Intent): Int {
            intent.getIntExtra(WIDGET_ID_EXTRA, 0).takeIf { it > 0 }?.let { return it }
            // The data path is tried before the action. A last segment that does not parse as a
            // positive number falls through.
            intent.data?.lastPathSegment?.toIntOrNull()?.takeIf { it > 0 }?.let { return it }
            val action = intent.action.orEmpty()
            if (!action.startsWith("xcz.widget.content.")) return 0
            // Index 1 of the action remainder is read as the widget id, the segment that comes
            // right after the style key.
            return action.removePrefix("xcz.widget.content.")
                .split(*charArrayOf())
                .getOrNull(1)
                ?.toIntOrNull() ?: 0
        }
    }
}
