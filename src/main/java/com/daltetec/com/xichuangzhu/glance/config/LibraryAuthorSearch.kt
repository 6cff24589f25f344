/*
 * Searches the local author table for up to 40 matches and turns each non-blank trimmed name into
 * a choice whose value and label are both that name.
 */
package com.daltetec.com.xichuangzhu.glance.config

import com.daltetec.com.xichuangzhu.dao.AuthorDao

/**
 * 文库 Tab「作者」搜索：搜本地缓存作者表。
 */
class LibraryAuthorSearch(
    private val dao: AuthorDao,
    private val seed: List<WidgetEditOptions.Choice>,
) : (String) -> List<WidgetEditOptions.Choice> {

    override fun invoke(query: String): List<WidgetEditOptions.Choice> {
        val rows = dao.searchLocalAuthorsByName(query, 40L)!!
        val choices = rows.mapNotNull { a ->
            val name = a.name?.trim().orEmpty()
            if (name.isEmpty()) null else WidgetEditOptions.Choice(name, name)
        }
        // With no hits, a blank query shows the seed list, and any other query shows one entry
        // with an empty value and a not-found label.
        if (choices.isNotEmpty()) return choices
        if (query.isBlank()) return seed
        return listOf(WidgetEditOptions.Choice("", "未找到「$query」"))
    }
}
