/*
 * Shows calligraphy groups, with each row holding a type name and a nested grid of DanziAdapter
 * cells for that group's characters. Each bind builds a fresh DanziAdapter and GridLayoutManager
 * for the row's inner RecyclerView, so a recycled row never keeps the previous group's adapter.
 */
package com.drarovex.judiansdksample.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daltetec.com.xichuangzhu.R
import com.drarovex.judiansdksample.bean.WordShuFaListBean

class WordShuFaAdapter(
    list: ArrayList<WordShuFaListBean>
) : RecyclerView.Adapter<WordShuFaAdapter.ShuFaViewHolder>() {

    private val items = list

    inner class ShuFaViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val typeNameView: TextView = itemView.findViewById(R.id.typeName)!!
        fun bind(item: WordShuFaListBean) {
            typeNameView.text = item.shufaTypeName
            // shufaContent must be non-null, and a null list throws here. The inner adapter wraps
            // that list directly.
            val danziAdapter = DanziAdapter(item.shufaContent!!)
            val rv = itemView.findViewById<RecyclerView>(R.id.rv)!!
            // The grid has four columns, so ten entries fill two full rows and two cells of a
            // third.
            rv.layoutManager = GridLayoutManager(itemView.context, 4)
            rv.adapter = danziAdapter
            danziAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShuFaViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.word_result_shufa_item, parent, false)
        return ShuFaViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShuFaViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
