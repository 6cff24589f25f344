/*
 * Presents loaded choices for a widget edit field. An empty list gets a notice, the author field
 * and some list-type fields are handed back to the activity, and every other field gets a
 * single-choice dialog with premium-styled labels. Selecting a real entry encodes it into the
 * field and refreshes the preview, plus the layout for fields that affect it. Like the audio
 * variant, it first dismisses the loading dialog and does nothing once the activity is finishing.
 */
package com.daltetec.com.xichuangzhu.glance.config

import androidx.appcompat.app.AlertDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder

internal class ShowDynamicChoicesAction(
    private val activity: WidgetConfigActivity,
    private val loading: AlertDialog,
    private val choices: List<WidgetEditOptions.Choice>,
    private val field: WidgetEditField
) {
    operator fun invoke() {
        if (activity.isFinishing) return
        loading.dismiss()
        if (choices.isEmpty()) {
            val dialog = MaterialAlertDialogBuilder(activity)
                .setTitle(WidgetPremiumLabel.styleTrailingPremiumSuffix(activity, field.title))
                .setMessage("暂时没有可选项")
                .setNeutralButton("知道了", null)
                .show()
            DialogButtonTinter.tintNeutralButton(dialog)
            return
        }
        // Author choices go to onSeedLoaded instead of the dialog below.
        if (field == WidgetEditField.AUTHOR) {
            WidgetConfigActivity.onSeedLoaded(activity, choices)
            return
        }
        // Likes, poem list and study plan choices go to onChoicesForField rather than the dialog
        // below.
        if (field == WidgetEditField.AUTHOR ||
            field == WidgetEditField.LIKES ||
            field == WidgetEditField.POEM_LIST ||
            field == WidgetEditField.STUDY_PLAN
        ) {
            WidgetConfigActivity.onChoicesForField(activity, field, choices)
            return
        }
        // Labels come from each choice's title, not from displayLabel as in the audio dialog, and
        // are styled by WidgetPremiumLabel.
        val names = WidgetPremiumLabel.styleLabelList(
            activity,
            choices.map { it.title }
        )
        // The part before '|' is compared with each key, and the whole stored value is compared
        // with each encoding. When nothing matches, the first item is checked.
        val curKey = WidgetConfigActivity.getFieldValue(activity, field).substringBefore('|')
        val preselectIdx = choices.indexOfFirst {
            it.key == curKey || WidgetSourceOptions.encodeChoice(it) == WidgetConfigActivity.getFieldValue(activity, field)
        }.coerceAtLeast(0)
        MaterialAlertDialogBuilder(activity)
            .setTitle(WidgetPremiumLabel.styleTrailingPremiumSuffix(activity, field.title))
            .setSingleChoiceItems(names, preselectIdx) { dialog, which ->
                val choice = choices[which]
                // Placeholder entries only close the dialog
                if (choice.key == "__empty_poem_list__" ||
                    choice.key == "__empty_study_plan__" ||
                    choice.key == "__empty_books__" ||
                    choice.key == "__need_login__"
                ) {
                    dialog.dismiss()
                    return@setSingleChoiceItems
                }
                WidgetConfigActivity.applyFieldValue(
                    activity,
                    field,
                    WidgetSourceOptions.encodeChoice(choice)
                )
                WidgetConfigActivity.refreshPreviewStatic(activity)
                // The layout is refreshed only for the fields listed here; any other field updates
                // just the preview.
                if (
                    field == WidgetEditField.AUTHOR ||
                    field == WidgetEditField.BOOK ||
                    field == WidgetEditField.LIKES ||
                    field == WidgetEditField.POEM_LIST ||
                    field == WidgetEditField.STUDY_PLAN ||
                    field == WidgetEditField.GALLERY_TAG
                ) {
                    WidgetConfigActivity.refreshLayoutStatic(activity)
                }
                dialog.dismiss()
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
