/*
 * Filters a list of choices as search text changes and sends the result to the list view through
 * onSourceListLoaded; only afterTextChanged does any work.
 */
package com.daltetec.com.xichuangzhu.glance.config

import android.text.Editable
import android.text.TextWatcher
import android.widget.ArrayAdapter
import android.widget.ListView
import com.daltetec.com.xichuangzhu.glance.config.Choice
import kotlin.jvm.internal.Ref

internal class SearchTextWatcher(
    private val filter: ((String) -> List<Choice>)?,
    private val allChoices: List<Choice>,
    private val resultRef: Ref.ObjectRef<List<Choice>>,
    private val adapter: ArrayAdapter<String>,
    private val listView: ListView,
    private val key: String,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        // Trimmed, so a query of only spaces counts as empty.
        val query = s?.toString()?.trim().orEmpty()
        // A supplied filter replaces the built-in rule; otherwise an empty query keeps all choices
        // and any other query keeps titles containing it case-sensitively, e.g. "ab" keeps "Cab"
        // but not "AB".
        val filtered = if (filter != null) filter(query)
        else if (query.isEmpty()) allChoices
        else allChoices.filter { it.title.contains(query) }
        onSourceListLoaded(
            resultRef,
            adapter,
            listView,
            key,
            filtered,
        )
    }
}
