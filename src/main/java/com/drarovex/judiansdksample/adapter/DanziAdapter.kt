/*
 * Binds a list of single-character entries from a search result into a RecyclerView, one inflated
 * word_shufa_item row per entry. onCreateViewHolder inflates the row, and the holder looks up its
 * four views once. onBindViewHolder then hands the entry at that position to the holder's bind,
 * which writes the text and either starts or clears the image. WordShuFaAdapter builds one of
 * these for each calligraphy group and shows it in a four-column grid.
 */
package com.drarovex.judiansdksample.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetec.com.xichuangzhu.R
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils
import com.drarovex.judiansdksample.bean.SearchResultBean

/**
 * 单字汇聚
 */
class DanziAdapter(list: ArrayList<SearchResultBean.DataBean.DanziChild>) :
    RecyclerView.Adapter<DanziAdapter.DanziViewHolder>() {

    /**
     * This is the list object the caller passed, not a copy, so later changes to it show only
     * after a notify call.
     */
    private val items = list

    var selectedIndex = 0

    class DanziViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val fontView: TextView = itemView.findViewById(R.id.font)!!
        private val authorView: TextView = itemView.findViewById(R.id.auth)!!
        private val dynastyView: TextView = itemView.findViewById(R.id.dynasty)!!
        private val imageView: ImageView = itemView.findViewById(R.id.activity_word_content_item_iv)!!
        fun bind(item: SearchResultBean.DataBean.DanziChild) {
            // Both views are forced visible on every bind, whatever state a recycled holder was
            // left in.
            fontView.visibility = View.VISIBLE
            authorView.visibility = View.VISIBLE
            // A null field clears its view, so a recycled holder shows nothing from its previous
            // item.
            dynastyView.text = item.dynasty
            fontView.text = item.font
            authorView.text = item.author
            val imgUrl = item.img
            if (imgUrl != null) {
                ImageLoadUtils.loadImageSimple(imgUrl, imageView)
            } else {
                imageView.setImageDrawable(null)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DanziViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.word_shufa_item, parent, false)
        return DanziViewHolder(view)
    }

    override fun onBindViewHolder(holder: DanziViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
