/*
 * Fills a grid of origin cells, each showing a text label and an image for one entry. It reuses
 * the word_shufa_item row layout that DanziAdapter uses, but its holder binds only the dynasty
 * text view and the image view. WordYuanLiuAdapter creates one of these per group and sets
 * selectedIndex to 1 on it.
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

class YuanliuAdapter(list: ArrayList<SearchResultBean.DataBean.YuanliuChild>) :
    RecyclerView.Adapter<YuanliuAdapter.YuanliuViewHolder>() {

    /**
     * This is the caller's list itself, which getItemCount and onBindViewHolder read directly, so
     * size changes show only after a notify call.
     */
    private val items = list

    var selectedIndex = 0

    class YuanliuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.dynasty)!!
        private val imageView: ImageView = itemView.findViewById(R.id.activity_word_content_item_iv)!!
        fun bind(item: SearchResultBean.DataBean.YuanliuChild) {
            // A null textType or img clears the view, so the recycled holder does not show its
            // previous item's text or image.
            if (item.textType == null) textView.text = null
            item.textType?.let(textView::setText)
            if (item.img == null) imageView.setImageDrawable(null)
            // A non-null img goes to ImageLoadUtils with the cell's image view as its target.
            item.img?.let { imgUrl ->
                ImageLoadUtils.loadImageSimple(imgUrl, imageView)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): YuanliuViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.word_shufa_item, parent, false)
        return YuanliuViewHolder(view)
    }

    override fun onBindViewHolder(holder: YuanliuViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
