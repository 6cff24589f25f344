/*
 * Lets the user run a full-text search over the publication held in ReadiumSession and hand the
 * chosen hit back to the caller. Pressing the keyboard's search action sends the field's text to
 * runSearch, which collects result pages on the IO dispatcher, stops once it has at least 80 hits,
 * and installs a new ItemAdapter on the list. Tapping a row sets RESULT_OK with the locator as
 * JSON plus a from-search flag, then finishes. LocaleHelper is applied at context attach, on every
 * resource lookup and on configuration changes.
 */
package com.gallelio.readium

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.reader.prefs.ThemeColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.daltetec.com.xichuangzhu.utils.LocaleHelper
import org.readium.r2.shared.ExperimentalReadiumApi
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.services.search.search

@OptIn(ExperimentalReadiumApi::class)
class ReadiumSearchActivity : AppCompatActivity() {

  companion object {
    /**
     * The chosen hit comes back only through setResult, so callers need to start this for a result
     * to receive it.
     */
    fun createIntent(context: Context): Intent = Intent(context, ReadiumSearchActivity::class.java)
  }

  /**
   * The row's TextView is the whole item view, so click listeners set on itemView cover the full
   * row.
   */
  private class ResultViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

  private class ItemAdapter(
    private val items: List<Locator>,
    private val onClick: (Locator) -> Unit,
  ) : RecyclerView.Adapter<ResultViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
      val dark = ThemeColors.isDarkReadingBackground(parent.context)
      val tv =
        TextView(parent.context).apply {
          setPadding(32, 32, 32, 32)
          textSize = 15f
          setTextColor(ThemeColors.textColorFor(dark))
        }
      return ResultViewHolder(tv)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
      val loc = items[position]
      // Row text falls back in order: the hit's highlight snippet, then the locator title, then
      // its href as a string.
      holder.textView.text = loc.text?.highlight ?: loc.title ?: loc.href.toString()
      holder.itemView.setOnClickListener { onClick(loc) }
    }
  }

  override fun attachBaseContext(newBase: Context) {
    super.attachBaseContext(LocaleHelper.wrap(newBase))
  }

  /**
   * Every resource lookup re-applies the helper's locale to the Resources before returning them.
   */
  override fun getResources(): android.content.res.Resources =
    super.getResources().also { LocaleHelper.updateResources(it) }

  /**
   * The locale is applied to the new configuration before the framework handles it, and resources
   * are refreshed afterwards.
   */
  override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
    LocaleHelper.applyConfiguration(newConfig)
    super.onConfigurationChanged(newConfig)
    LocaleHelper.updateResources(super.getResources())
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(com.daltetec.com.xichuangzhu.R.layout.activity_readium_search)
    // Page colours follow system dark mode, while ItemAdapter rows take their text colour from the
    // reading-background check, so the two can differ.
    val dark = ThemeColors.isSystemDarkMode(this)
    val bg = ThemeColors.backgroundColorFor(dark)
    val fg = ThemeColors.textColorFor(dark)
    window.decorView
      .findViewById<View>(android.R.id.content)
      ?.setBackgroundColor(bg)
    (window.decorView.findViewById<View>(android.R.id.content) as? ViewGroup)
      ?.getChildAt(0)
      ?.setBackgroundColor(bg)
    val backBtn = findViewById<TextView>(com.daltetec.com.xichuangzhu.R.id.search_back)
    backBtn?.setTextColor(fg)
    findViewById<EditText>(com.daltetec.com.xichuangzhu.R.id.search_input).apply {
      setTextColor(fg)
      setHintTextColor(0xFF999999.toInt())
    }
    backBtn.setOnClickListener { onBackButtonClick(it) }

    val list = findViewById<RecyclerView>(com.daltetec.com.xichuangzhu.R.id.search_list)
    list.layoutManager = LinearLayoutManager(this)
    list.setBackgroundColor(bg)
    findViewById<EditText>(com.daltetec.com.xichuangzhu.R.id.search_input).setOnEditorActionListener {
      _,
      actionId,
      _ ->
      if (actionId == EditorInfo.IME_ACTION_SEARCH) {
        // Null text becomes an empty string, which runSearch ignores as blank.
        val q = findViewById<EditText>(com.daltetec.com.xichuangzhu.R.id.search_input).text?.toString().orEmpty()
        runSearch(q, list)
        true
      } else {
        false
      }
    }
  }

  private fun runSearch(query: String, list: RecyclerView) {
    // With no open publication or a blank query this returns silently, leaving earlier results on
    // screen.
    val pub = ReadiumSession.publication ?: return
    if (query.isBlank()) return
    lifecycleScope.launch {
      val locators =
        withContext(Dispatchers.IO) {
          // A null iterator gives an empty list, which leads to the no-results toast.
          val iterator = pub.search(query) ?: return@withContext emptyList()
          try {
            val out = mutableListOf<Locator>()
            var guard = 0
            while (true) {
              // A failed or missing page ends the loop and keeps the hits gathered so far.
              val page = iterator.next().getOrNull() ?: break
              if (page.locators.isEmpty()) break
              out.addAll(page.locators)
              guard += page.locators.size
              // The cap is checked per page, so pages of 30, 30 and 30 hits stop at 90 results,
              // not 80.
              if (guard >= 80) break
            }
            out
          } finally {
            iterator.close()
          }
        }
      // After withContext, lifecycleScope resumes on the main thread, so the toast and adapter
      // update run there; an empty result still replaces the previous list.
      if (locators.isEmpty()) {
        Toast.makeText(this@ReadiumSearchActivity, "没有结果", Toast.LENGTH_SHORT).show()
      }
      list.adapter =
        ItemAdapter(locators) { loc ->
          setResult(
            RESULT_OK,
            Intent()
              .putExtra("readium_locator_json", loc.toJSON().toString())
              .putExtra("readium_from_search", true),
          )
          finish()
        }
    }
  }

  /**
   * Closing without setResult leaves the caller with the default cancelled result.
   */
  private fun onBackButtonClick(v: View) {
    finish()
  }
}
