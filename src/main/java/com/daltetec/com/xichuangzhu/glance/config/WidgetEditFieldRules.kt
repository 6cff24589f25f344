/*
 * Defines the six editable filter fields in two groups: source fields (study plan, poem list,
 * likes) and author fields (dynasty, kind, author). It keeps at most one source field filled.
 * normalizeConfig copies a WidgetConfig's filter values into Values, resolveConflicts keeps the
 * first filled source in priority order and blanks the other two, and the result is copied back
 * into the config.
 */
package com.daltetec.com.xichuangzhu.glance.config

object WidgetEditFieldRules {

    data class Values(
        val dynasty: String = "all",
        val kind: String = "all",
        val authorName: String = "",
        val likesSource: String = "",
        val poemListTitle: String = "",
        val studyPlanTitle: String = "",
    )

    private val sourceFields = listOf(
        WidgetEditField.STUDY_PLAN,
        WidgetEditField.POEM_LIST,
        WidgetEditField.LIKES,
    )

    private val authorFields = listOf(
        WidgetEditField.DYNASTY,
        WidgetEditField.KIND,
        WidgetEditField.AUTHOR,
    )

    /**
     * Lists the source fields first, then the author fields.
     */
    private val allFields = sourceFields + authorFields

    fun allFields(): List<WidgetEditField> = allFields

    fun sourceFields(): List<WidgetEditField> = sourceFields

    fun authorFields(): List<WidgetEditField> = authorFields

    fun firstFilledField(values: Values): WidgetEditField? {
        WidgetEditField.STUDY_PLAN.takeIf { isFieldFilled(it, values.studyPlanTitle) }?.let { return it }
        WidgetEditField.POEM_LIST.takeIf { isFieldFilled(it, values.poemListTitle) }?.let { return it }
        WidgetEditField.LIKES.takeIf { isFieldFilled(it, values.likesSource) }?.let { return it }
        return null
    }

    /**
     * A field counts as filled when WidgetMultiSelect does not treat its stored string as an empty
     * selection. Any field outside these six gives false.
     */
    fun isFieldFilled(field: WidgetEditField, stored: String): Boolean =
        when (field) {
            WidgetEditField.STUDY_PLAN,
            WidgetEditField.POEM_LIST,
            WidgetEditField.LIKES,
            WidgetEditField.DYNASTY,
            WidgetEditField.KIND,
            WidgetEditField.AUTHOR,
            -> !WidgetMultiSelect.isEmptySelection(field, stored)
            else -> false
        }

    fun retainOnly(keep: WidgetEditField, current: Values): Values {
        // Throws IllegalArgumentException unless keep is a source field. Dynasty, kind and author
        // are always carried over unchanged.
        require(sourceFields.contains(keep))
        return current.copy(
            studyPlanTitle = if (keep == WidgetEditField.STUDY_PLAN) current.studyPlanTitle else "",
            poemListTitle = if (keep == WidgetEditField.POEM_LIST) current.poemListTitle else "",
            likesSource = if (keep == WidgetEditField.LIKES) current.likesSource else "",
        )
    }

    fun normalizeConfig(config: WidgetConfig): WidgetConfig {
        val values = Values(
            dynasty = config.dynasty,
            kind = config.kind,
            authorName = config.authorName,
            likesSource = config.likesSource,
            poemListTitle = config.poemListTitle,
            studyPlanTitle = config.studyPlanTitle,
        )
        val resolved = resolveConflicts(values)
        return config.copy(
            dynasty = resolved.dynasty,
            kind = resolved.kind,
            authorName = resolved.authorName,
            likesSource = resolved.likesSource,
            poemListTitle = resolved.poemListTitle,
            studyPlanTitle = resolved.studyPlanTitle,
            sourceIds = if (resolved.studyPlanTitle != config.studyPlanTitle ||
                resolved.poemListTitle != config.poemListTitle ||
                resolved.likesSource != config.likesSource) {
                ""
            } else {
                config.sourceIds
            },
        )
    }

    /** 仅允许一种明确来源：识诗计划 / 我的诗单 / 工作点赞；作者/朝代/类型不与来源互斥。 */
    fun resolveConflicts(values: Values): Values {
        // Returns values unchanged when no source is filled. Priority is study plan, then poem
        // list, then likes.
        val source = firstFilledField(values) ?: return values
        return retainOnly(source, values)
    }
}
