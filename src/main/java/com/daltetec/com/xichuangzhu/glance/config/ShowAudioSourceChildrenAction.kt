/*
 * Replaces a loading dialog with a single-choice list of audio source children, or with a notice
 * when there are none. Picking a real entry encodes it into the AUDIO_SOURCE field, then refreshes
 * the preview and the layout. It dismisses and builds dialogs on the activity, so it belongs on
 * the UI thread once the choices are loaded.
 */
package com.daltetec.com.xichuangzhu.glance.config

import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class ShowAudioSourceChildrenAction(
    private val activity: WidgetConfigActivity,
    private val loading: AlertDialog,
    private val choices: List<WidgetEditOptions.Choice>,
    private val title: String
) {
    operator fun invoke() {
        // Returning before the dismiss leaves the loading dialog untouched and keeps any new
        // dialog off a finishing activity.
        if (activity.isFinishing) return
        loading.dismiss()
        if (choices.isEmpty()) {
            val dialog = MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage("暂时没有可选项")
                .setNeutralButton("知道了", null)
                .show()
            DialogButtonTinter.tintNeutralButton(dialog)
            return
        }
        val curKey = WidgetConfigActivity.getSelectedText(activity).substringBefore('|')
        // Stored values look like key|rest, so a selection of "abc|x" gives curKey "abc". That
        // matches a choice whose key is "abc" or whose full encoding equals "abc|x". With no match
        // indexOfFirst gives -1, which is clamped to 0, so the first item is checked.
        val preselectIdx = choices.indexOfFirst {
            it.key == curKey || WidgetSourceOptions.encodeChoice(it) == WidgetConfigActivity.getSelectedText(activity)
        }.coerceAtLeast(0)
        MaterialAlertDialogBuilder(activity)
            .setTitle(title)
            .setSingleChoiceItems(
                choices.map { it.displayLabel }.toTypedArray(),
                preselectIdx
            ) { dialog, which ->
                val choice = choices[which]
                // Placeholder entries only close the dialog
                if (choice.key == "__empty_poem_list__" ||
                    choice.key == "__empty_study_plan__"
                ) {
                    dialog.dismiss()
                    return@setSingleChoiceItems
                }
                WidgetConfigActivity.applyFieldValue(
                    activity,
                    WidgetEditField.AUDIO_SOURCE,
                    WidgetSourceOptions.encodeChoice(choice)
                )
                WidgetConfigActivity.refreshPreviewStatic(activity)
                WidgetConfigActivity.refreshLayoutStatic(activity)
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
