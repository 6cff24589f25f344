/*
 * Shows character-origin groups, with each row holding a type name and a nested four-column grid
 * of YuanliuAdapter cells. Every bind replaces the inner RecyclerView's adapter and layout
 * manager, so recycled rows carry nothing from their previous group.
 */
package com.drarovex.judiansdksample.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.daltetec.com.xichuangzhu.R
import com.drarovex.judiansdksample.bean.WordYuanLiuListBean

class WordYuanLiuAdapter(
    list: ArrayList<WordYuanLiuListBean>
) : RecyclerView.Adapter<WordYuanLiuAdapter.YuanLiuViewHolder>() {

    private val items = list

    inner class YuanLiuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val typeNameView: TextView = itemView.findViewById(R.id.typeName)!!
        fun bind(item: WordYuanLiuListBean) {
            typeNameView.text = item.yuanliuTypeName
            // yuanliuContent must be non-null or this throws. selectedIndex is set to 1 on each
            // new inner adapter before it is attached.
            val yuanliuAdapter = YuanliuAdapter(item.yuanliuContent!!).apply { selectedIndex = 1 }
            // The inner list is looked up by rv2 on every bind rather than kept in the holder.
            val rv = itemView.findViewById<RecyclerView>(R.id.rv2)!!
            rv.layoutManager = GridLayoutManager(itemView.context, 4)
            rv.adapter = yuanliuAdapter
            yuanliuAdapter.notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YuanLiuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.word_result_sl_item, parent, false)
        return YuanLiuViewHolder(view)
    }

    override fun onBindViewHolder(holder: YuanLiuViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
