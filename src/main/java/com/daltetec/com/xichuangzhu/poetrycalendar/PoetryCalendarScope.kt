/*
 * Stores which subset of poems the poetry calendar draws from (the scope) and picks a poem for a
 * given day from that subset. The active scope name lives in one preference, and each non-daily
 * scope keeps its own saved selection under a separate key. pickScope lets the user edit one
 * scope's selection in a multi-choice dialog, loading the choices in the background when they are
 * not fixed, saves the result on confirm, and then calls onChanged. describeScope turns the stored
 * values into a label, and resolveDay passes daily lookups to the store but builds a WidgetConfig
 * for every other scope.
 */
package com.daltetec.com.xichuangzhu.poetrycalendar

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.daltetec.com.xichuangzhu.AppPrefs
import com.daltetec.com.xichuangzhu.glance.config.DialogButtonTinter
import com.daltetec.com.xichuangzhu.glance.config.WidgetConfig
import com.daltetec.com.xichuangzhu.glance.config.WidgetEditField
import com.daltetec.com.xichuangzhu.glance.config.WidgetEditOptions
import com.daltetec.com.xichuangzhu.glance.config.WidgetMultiSelect
import com.daltetec.com.xichuangzhu.glance.config.WidgetPoemPicker
import com.daltetec.com.xichuangzhu.glance.config.WidgetSourceOptions
import com.daltetec.com.xichuangzhu.poetry.model.LikePost
import com.daltetec.com.xichuangzhu.poetry.model.Works
import com.daltetec.com.xichuangzhu.utils.ToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object PoetryCalendarScope {

    private const val PREF_SCOPE = "poetry_calendar_poem_scope"
    private const val PREF_DYNASTY = "poetry_calendar_poem_scope_dynasty"
    private const val PREF_KIND = "poetry_calendar_poem_scope_kind"
    private const val PREF_AUTHOR = "poetry_calendar_poem_scope_author"
    private const val PREF_LIKES = "poetry_calendar_poem_scope_likes"
    private const val PREF_LIST = "poetry_calendar_poem_scope_list"
    private const val PREF_PLAN = "poetry_calendar_poem_scope_plan"

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Main.immediate keeps
     * dialog work on the main thread. The object never cancels this scope, so each launch is
     * cancelled through its own Job.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Reads the active scope, which defaults to "daily", and then that scope's saved selection.
     * For daily or an unknown scope the detail passed to formatScopeLabel is an empty string.
     */
    @JvmStatic
    fun describeScope(context: Context): String {
        val scope = currentScope(context)
        val detail = when (scope) {
            "dynasty" -> WidgetMultiSelect.displayText(
                WidgetEditField.DYNASTY,
                readPref(context, PREF_DYNASTY)
            )
            "kind" -> WidgetMultiSelect.displayText(
                WidgetEditField.KIND,
                readPref(context, PREF_KIND)
            )
            "author" -> WidgetMultiSelect.displayText(
                WidgetEditField.AUTHOR,
                readPref(context, PREF_AUTHOR)
            )
            "likes" -> WidgetMultiSelect.displayText(
                WidgetEditField.LIKES,
                readPref(context, PREF_LIKES)
            )
            "poemList" -> WidgetMultiSelect.displayText(
                WidgetEditField.POEM_LIST,
                readPref(context, PREF_LIST)
            )
            "studyPlan" -> WidgetMultiSelect.displayText(
                WidgetEditField.STUDY_PLAN,
                readPref(context, PREF_PLAN)
            )
            else -> ""
        }
        return WidgetEditOptions.formatScopeLabel(scope, detail)
    }

    /**
     * The scope argument is the one to edit, which need not be the one currently saved. It does
     * not write PREF_SCOPE. Daily and unknown scopes run onChanged at once. Dynasty and kind use
     * fixed choice lists, and the other four load their choices first.
     */
    @JvmStatic
    fun pickScope(
        activity: FragmentActivity,
        scope: String,
        onChanged: Runnable
    ) {
        when (scope) {
            "daily" -> onChanged.run()
            "dynasty" -> showMultiChoice(
                activity,
                scope,
                WidgetEditOptions.dynastyChoices,
                onChanged
            )
            "kind" -> showMultiChoice(
                activity,
                scope,
                WidgetEditOptions.kindChoices,
                onChanged
            )
            "author" -> loadThenShow(activity, scope, onChanged)
            "likes" -> loadThenShow(activity, scope, onChanged)
            "poemList" -> loadThenShow(activity, scope, onChanged)
            "studyPlan" -> loadThenShow(activity, scope, onChanged)
            else -> onChanged.run()
        }
    }

    @JvmStatic
    fun resolveDay(
        context: Context,
        store: PoetryCalendarStore,
        day: CalendarDay?
    ): PoetryCalendarStore.DayLookup {
        // A null day skips all scope handling and goes straight to the store.
        if (day == null) {
            return store.lookupDay(null)
        }
        val scope = currentScope(context)
        if (scope.isBlank() || scope == "daily") {
            return store.lookupDay(day)
        }
        // No fallback to another day happens here, so both day and resolvedDay are the requested
        // day.
        val lookup = PoetryCalendarStore.DayLookup()
        lookup.day = day
        lookup.resolvedDay = day
        // This packs the date into one decimal number. Month 3 and day 5 add 305, so each day gets
        // its own key and keys sort by date.
        val dateKey = day.year * 10_000 + day.month * 100 + day.day
        val config = buildConfig(context, scope)
        val poem = WidgetPoemPicker.pickReviewPoem(context, config, dateKey, "calendar-page")
        // When nothing matches, the lookup is returned with EMPTY_DAY and no post.
        if (poem == null) {
            lookup.emptyReason = PoetryCalendarStore.EmptyReason.EMPTY_DAY
            return lookup
        }
        lookup.post = toPost(poem)
        lookup.emptyReason = PoetryCalendarStore.EmptyReason.NONE
        return lookup
    }

    private fun loadThenShow(
        activity: FragmentActivity,
        scope: String,
        onChanged: Runnable
    ) {
        val field = fieldForScope(scope) ?: return
        // The variable is declared before the dialog so the cancel listener can capture it. It is
        // assigned before the main thread can deliver a cancel click.
        var job: Job? = null
        val loading = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
            .setTitle(field.title)
            .setMessage("加载中…")
            .setNegativeButton("取消") { dialog, _ -> dialog.cancel() }
            .setOnCancelListener {
                job?.cancel()
                // dismiss() further down does not fire this cancel listener, so onChanged is not
                // run twice.
                onChanged.run()
            }
            .show()
        job = coroutineScope.launch {
            val choices = withContext(Dispatchers.IO) {
                // Any failure while loading becomes an empty list, which then shows the toast and
                // still calls onChanged.
                runCatching { WidgetSourceOptions.loadEditChoices(activity, field) }.getOrDefault(emptyList())
            }
            // If the activity is finishing, nothing more runs after the loading dialog is
            // dismissed (unless the activity is already destroyed): onChanged is not called.
            if (!activity.isDestroyed) loading.dismiss()
            if (activity.isFinishing) return@launch
            if (choices.isEmpty()) {
                ToastUtils.showMessage("暂时没有可选项")
                onChanged.run()
                return@launch
            }
            showMultiChoice(activity, scope, choices, onChanged)
        }
    }

    private fun showMultiChoice(
        activity: FragmentActivity,
        scope: String,
        choices: List<WidgetEditOptions.Choice>,
        onChanged: Runnable
    ) {
        // Unlike the empty-choices case, an unmapped scope returns without calling onChanged.
        val field = fieldForScope(scope) ?: return
        if (choices.isEmpty()) {
            onChanged.run()
            return
        }
        val pref = prefKeyFor(scope)
        // The previous value goes both to checkedStates and to serialize, so serialize can take
        // the old selection into account.
        val previous = readPref(activity, pref)
        // This array is the one the dialog shows and the one the confirm button serializes, so it
        // is updated in place.
        val checked = WidgetMultiSelect.checkedStates(field, previous, choices)
        val labels = choices.map { it.title }.toTypedArray()
        val dialog = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity)
            .setTitle(field.title)
            .setMultiChoiceItems(labels, checked) { dialogInterface, which, isChecked ->
                val next = WidgetMultiSelect.toggleChoice(field, choices, checked, which, isChecked)
                // This copies next.size entries, so toggleChoice must return an array no longer
                // than checked.
                System.arraycopy(next, 0, checked, 0, next.size)
                // A toggle may change other items too, so every row is refreshed.
                (dialogInterface as? AlertDialog)?.listView?.let { list ->
                    for (i in checked.indices) {
                        list.setItemChecked(i, checked[i])
                    }
                }
            }
            .setPositiveButton("完成") { _, _ ->
                AppPrefs.putString(
                    activity,
                    pref,
                    WidgetMultiSelect.serialize(field, choices, checked, previous)
                )
                // onChanged runs only after the new value is stored, so callers see the saved
                // selection.
                onChanged.run()
            }
            .setNegativeButton("取消") { _, _ ->
                onChanged.run()
            }
            .show()
        // The tint is applied after show(), once the dialog's buttons exist.
        DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_NEGATIVE)
        DialogButtonTinter.tintButton(dialog, DialogInterface.BUTTON_POSITIVE)
    }

    private fun buildConfig(context: Context, scope: String): WidgetConfig {
        // A blank scope is passed on as daily.
        val poemScope = scope.ifBlank { "daily" }
        // Only the active scope's field gets its stored value. The other fields get "all" or an
        // empty string, so only one filter applies.
        val dynasty = if (scope == "dynasty") readPref(context, PREF_DYNASTY).ifBlank { "all" } else "all"
        val kind = if (scope == "kind") readPref(context, PREF_KIND).ifBlank { "all" } else "all"
        val author = if (scope == "author") readPref(context, PREF_AUTHOR) else ""
        // An empty likes selection is sent as this marker value, which keeps it distinct from the
        // empty string that other scopes pass.
        val likesScope = if (scope == "likes") readPref(context, PREF_LIKES).ifBlank { "__likes_none__" } else ""
        val poemList = if (scope == "poemList") readPref(context, PREF_LIST) else ""
        val studyPlan = if (scope == "studyPlan") readPref(context, PREF_PLAN) else ""
        return WidgetConfig(
            dynasty = dynasty,
            kind = kind,
            authorName = author,
            likesSource = likesScope,
            poemListTitle = poemList,
            studyPlanTitle = studyPlan,
            poemScope = poemScope
        )
    }

    private fun currentScope(context: Context): String {
        return readPref(context, PREF_SCOPE).ifBlank { "daily" }
    }

    private fun readPref(context: Context, key: String): String {
        // A missing preference reads as an empty string, which lets callers use ifBlank for
        // defaults.
        return AppPrefs.getString3(context, key) ?: ""
    }

    private fun prefKeyFor(scope: String): String {
        // The PREF_SCOPE fallback is never reached from showMultiChoice, because fieldForScope has
        // already rejected unknown scopes there.
        return when (scope) {
            "dynasty" -> PREF_DYNASTY
            "kind" -> PREF_KIND
            "author" -> PREF_AUTHOR
            "likes" -> PREF_LIKES
            "poemList" -> PREF_LIST
            "studyPlan" -> PREF_PLAN
            else -> PREF_SCOPE
        }
    }

    private fun fieldForScope(scope: String): WidgetEditField? {
        return when (scope) {
            "dynasty" -> WidgetEditField.DYNASTY
            "kind" -> WidgetEditField.KIND
            "author" -> WidgetEditField.AUTHOR
            "likes" -> WidgetEditField.LIKES
            "poemList" -> WidgetEditField.POEM_LIST
            "studyPlan" -> WidgetEditField.STUDY_PLAN
            else -> null
        }
    }

    private fun postWithQuote(text: String): LikePost {
        val likePost = LikePost()
        likePost.setQuote(text)
        return likePost
    }

    /**
     * The poem text fills both the post's quote and the attached work's content. The work is
     * stored on the post under the "work" key, along with the local poem id.
     */
    private fun toPost(poem: WidgetPoemPicker.Poem): LikePost {
        val likePost = postWithQuote(poem.content)
        val work = Works()
        work.setTitle(poem.title)
        work.setContent(poem.content)
        work.setAuthor(poem.author)
        work.setDynasty(poem.dynasty)
        work.setLocalWorkId(poem.id)
        likePost.put("work", work)
        return likePost
    }
}
