/*
 * Encodes a widget's multi-select field as one ";;"-joined string, and converts it to and from a
 * checkbox BooleanArray over a choice list, and into display or filter values. Nearly every reader
 * goes through validValues, which splits the string and drops each part that is an "all" sentinel
 * for the field or an empty placeholder. checkedStates turns a stored string into checkbox states.
 * toggleChoice keeps the "all" choice exclusive with the specific choices as the user taps, and
 * serialize writes the states back, falling back to allValue for the field.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.content.Context

/**
 * 多选字段的序列化/反序列化辅助。
 * value 用 ";;" 拼接选中的 choice key；「全部」与具体选项互斥。
 */
object WidgetMultiSelect {

    /**
     * Any key containing this separator would be split into several parts by splitStored.
     */
    const val SEPARATOR = ";;"

    /**
     * 「作者」字段：将存储值解析为作者 ID，无法解析为 ID 的按姓名保留。
     */
    fun parseAuthorFilter(context: Context?, stored: String): AuthorFilter {
        val ids = mutableListOf<String>()
        val names = mutableListOf<String>()
        // A part that resolveAuthorId maps to a non-blank ID goes to ids; otherwise its extracted
        // name is kept if it is non-blank, and a part that yields neither is dropped.
        validValues(WidgetEditField.AUTHOR, stored).forEach { part ->
            val id = WidgetQuotePicker.resolveAuthorId(context, part)
            if (!id.isNullOrBlank()) {
                ids += id
            } else {
                val name = WidgetQuotePicker.extractName(part)
                if (name.isNotBlank()) names += name
            }
        }
        return AuthorFilter(ids.toList(), names.toList())
    }

    /** 解析后的作者过滤条件：作者 ID + 无法解析为 ID 的姓名。 */
    data class AuthorFilter(val ids: List<String>, val names: List<String>)

    /**
     * Keys are compared after normalizeKey; a blank value counts as "all" for every field, so an
     * empty stored string means no restriction, and for LIKES "none" and "__likes_none__" also
     * count as "all".
     */
    fun isAllSelection(field: WidgetEditField, raw: String): Boolean {
        val v = WidgetSourceOptions.normalizeKey(raw)
        return when (field) {
            WidgetEditField.LIKES -> v.isBlank() ||
                v == "__likes_none__" ||
                v == "all" ||
                v == "none"
            WidgetEditField.POEM_LIST -> v.isBlank() ||
                v == "__all_poem_list__" ||
                v == "all"
            WidgetEditField.STUDY_PLAN -> v.isBlank() ||
                v == "__all_study_plan__" ||
                v == "all"
            else -> v.isBlank() || v == "all"
        }
    }

    /** 空列表/未登录等占位值，不算有效选中。 */
    fun isEmptyMarker(raw: String): Boolean {
        val v = WidgetSourceOptions.normalizeKey(raw)
        return v == "__empty_poem_list__" ||
            v == "__empty_study_plan__" ||
            v == "__empty_books__" ||
            v == "__need_login__"
    }

    /**
     * Example: " a ;;;;b" gives ["a", "b"], because empty pieces from doubled or trailing
     * separators are discarded after trimming.
     */
    fun splitStored(stored: String): List<String> =
        stored.split(SEPARATOR).map { it.trim() }.filter { it.isNotEmpty() }

    /** 已选类型 key 列表（不含全部/空占位）。 */
    fun kindKeys(stored: String): List<String> =
        validValues(WidgetEditField.KIND, stored)
            .map { WidgetSourceOptions.normalizeKey(it) }
            .filter { it.isNotBlank() && it != "all" }

    /** 已选类型的显示名称列表（忽略无名称的项）。 */
    fun kindLabels(stored: String): List<String> =
        kindKeys(stored)
            .map { WidgetEditOptions.kindLabel(it) }
            .filter { it.isNotBlank() }

    /** 朝代名称列表（不含全部/空占位）。 */
    fun dynastyNames(stored: String): List<String> =
        validValues(WidgetEditField.DYNASTY, stored).mapNotNull { raw ->
            WidgetEditOptions.dynastyLabel(WidgetSourceOptions.normalizeKey(raw)).takeIf { it.isNotBlank() }
        }

    /** 有效选中值（已剔除全部/空占位值）。 */
    fun validValues(field: WidgetEditField, stored: String): List<String> =
        splitStored(stored).filter {
            // Both checks run on the raw part, and each normalizes it, so spacing or case that
            // normalizeKey removes does not stop a sentinel from being dropped.
            !isAllSelection(field, it) && !isEmptyMarker(it)
        }

    /**
     * 人可读的值描述：朝代/类型显示名称，其余走 describeStored，以「、」连接。
     * 为空/全部时返回 "全部"。
     */
    fun displayText(field: WidgetEditField, stored: String): String {
        val list = validValues(field, stored)
        if (list.isEmpty()) return "全部"
        return list.joinToString("、") { raw ->
            when (field) {
                WidgetEditField.DYNASTY ->
                    WidgetEditOptions.dynastyLabel(WidgetSourceOptions.normalizeKey(raw)).ifBlank { raw }
                WidgetEditField.KIND ->
                    WidgetEditOptions.kindLabel(WidgetSourceOptions.normalizeKey(raw)).ifBlank { raw }
                else -> WidgetSourceOptions.describeStored(raw, field)
            }
        }
    }

    /** 作者字段的存储值逐项规范化后重新拼接；无有效值时返回空串。 */
    fun normalizeAuthors(context: Context, stored: String): String {
        val list = validValues(WidgetEditField.AUTHOR, stored)
        if (list.isEmpty()) return ""
        // Each part is normalized on its own and the original order is kept.
        return list.joinToString(SEPARATOR) { WidgetSourceOptions.normalizeAuthor(context, it) }
    }

    fun checkedStates(
        field: WidgetEditField,
        stored: String,
        choices: List<WidgetEditOptions.Choice>
    ): BooleanArray {
        val states = BooleanArray(choices.size)
        // Only the first choice whose key counts as "all" is treated as the all slot; the value is
        // -1 when none exists.
        val allIndex = choices.indexOfFirst { isAllSelection(field, it.key) }

        // With no valid selection, only the all slot is checked, or no box at all when the list
        // has no all choice.
        if (isEmptySelection(field, stored)) {
            if (allIndex >= 0) states[allIndex] = true
        } else {
            val selected = validValues(field, stored)
                .map { WidgetSourceOptions.normalizeKey(it) }
                .toSet()
            // A stored value that matches no choice key checks no box, but serialize can still
            // keep it through previous.
            choices.forEachIndexed { i, c ->
                states[i] = selected.contains(
                    WidgetSourceOptions.normalizeKey(c.key)
                )
            }
        }
        return states
    }

    fun isEmptySelection(field: WidgetEditField, stored: String): Boolean =
        validValues(field, stored).isEmpty()

    fun toggleChoice(
        field: WidgetEditField,
        choices: List<WidgetEditOptions.Choice>,
        current: BooleanArray,
        which: Int,
        isChecked: Boolean
    ): BooleanArray {
        val next = current.copyOf()
        val allIndex = choices.indexOfFirst { isAllSelection(field, it.key) }
        val validIndices = validChoiceIndices(field, choices)
        // An out-of-range which returns an unchanged copy, and the lookups above it never index
        // with which.
        if (which !in choices.indices) return next

        // Placeholder choices can never become checked.
        if (isEmptyMarker(choices[which].key)) {
            next[which] = false
            return next
        }

        // Tapping the all choice checks it and clears every other box, whatever isChecked says.
        if (allIndex == which) {
            next.fill(false)
            next[which] = true
            return next
        }

        if (allIndex >= 0) next[allIndex] = false
        next[which] = isChecked

        val selectedCount = validIndices.count { next[it] }
        // Example: with three valid choices, checking the third while the other two are already
        // checked gives a count of 3, so the state collapses to only the all box checked;
        // unchecking the last checked choice collapses the same way.
        if (selectedCount == 0 || selectedCount == validIndices.size) {
            next.fill(false)
            if (allIndex >= 0) next[allIndex] = true
        }
        return next
    }

    fun allValue(field: WidgetEditField): String = when (field) {
        WidgetEditField.LIKES -> "__likes_none__"
        WidgetEditField.POEM_LIST -> "__all_poem_list__"
        WidgetEditField.STUDY_PLAN -> "__all_study_plan__"
        WidgetEditField.AUTHOR -> ""  // 作者留空=不限
        else -> "all"
    }

    /** 有效 choice 下标（已剔除全部/空占位）。 */
    fun validChoiceIndices(
        field: WidgetEditField,
        choices: List<WidgetEditOptions.Choice>
    ): List<Int> = choices.indices.filter { i ->
        !isAllSelection(field, choices[i].key) && !isEmptyMarker(choices[i].key)
    }

    fun serialize(
        field: WidgetEditField,
        choices: List<WidgetEditOptions.Choice>,
        checked: BooleanArray,
        previous: String = ""
    ): String {
        val allIndex = choices.indexOfFirst { isAllSelection(field, it.key) }
        // The size check lets checked be shorter than choices without an index error.
        if (allIndex >= 0 && allIndex < checked.size && checked[allIndex]) {
            return allValue(field)
        }

        val validIndices = validChoiceIndices(field, choices)
        val selectedIndices = validIndices.filter { it < checked.size && checked[it] }
        val rosterKeys = choices.map { WidgetSourceOptions.normalizeKey(it.key) }.toSet()
        // preserved keeps the parts of previous whose normalized key is not in the current choice
        // list, so values that are missing from this roster survive a save.
        val preserved = validValues(field, previous).filterNot {
            rosterKeys.contains(WidgetSourceOptions.normalizeKey(it))
        }

        if (selectedIndices.isEmpty()) {
            // 未选新值时保留不在当前选项中的已有值，避免误清空
            return if (preserved.isNotEmpty()) {
                preserved.joinToString(SEPARATOR)
            } else {
                allValue(field)
            }
        }
        // Checking every valid choice stores allValue only when nothing is preserved. Otherwise
        // the preserved parts come first, followed by the encoded selections.
        if (selectedIndices.size == validIndices.size && preserved.isEmpty()) {
            return allValue(field)
        }

        val encodedSelected = selectedIndices.map { WidgetSourceOptions.encodeChoice(choices[it]) }
        return (preserved + encodedSelected).joinToString(SEPARATOR)
    }
}
