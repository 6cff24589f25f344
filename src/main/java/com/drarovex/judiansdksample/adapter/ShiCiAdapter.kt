/*
 * Renders poem search results as one word_result_sc_item row per entry, with title, author, body,
 * author notes and appreciation text. The holder is an inner class so that bind reads the
 * adapter's typeface at bind time, and a new typeface therefore only affects rows bound
 * afterwards. The body is shown in that typeface only when a non-default one has been set.
 * Otherwise the row shows a fixed notice string instead of the poem.
 */
package com.drarovex.judiansdksample.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.daltetec.com.xichuangzhu.R
import com.drarovex.judiansdksample.bean.SearchResultBean

class ShiCiAdapter(
    list: ArrayList<SearchResultBean.DataBean.ShiCiBean>
) : RecyclerView.Adapter<ShiCiAdapter.ShiCiViewHolder>() {

    private val items = list

    inner class ShiCiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val nameView: TextView = itemView.findViewById(R.id.name)!!
        private val authorView: TextView = itemView.findViewById(R.id.author)!!
        private val contentView: TextView = itemView.findViewById(R.id.content)!!
        private val authorBriefView: TextView = itemView.findViewById(R.id.authorBrief)!!
        private val appreciationView: TextView = itemView.findViewById(R.id.appreciation)!!

        fun bind(item: SearchResultBean.DataBean.ShiCiBean) {
            nameView.text = if (item.name.isNullOrEmpty()) "" else item.name
            authorView.text = if (item.authorName.isNullOrEmpty()) "" else item.authorName

            // Null and blank content both become empty after trimming, which hides the body view.
            val trimContent = item.content?.trim() ?: ""

            if (trimContent.isEmpty()) {
                contentView.visibility = View.GONE
            } else {
                if (typeface != null) {
                    contentView.visibility = View.VISIBLE
                    contentView.typeface = typeface
                    // Line-break tags are matched ignoring case, so "a<BR>b" becomes "a" and "b"
                    // on two lines.
                    contentView.text = trimContent
                        .replace("<br/>", "\n", true)
                        .replace("<br>", "\n", true)
                } else {
                    // With no usable typeface the body stays visible but shows the notice string
                    // in the default face.
                    contentView.visibility = View.VISIBLE
                    contentView.typeface = Typeface.DEFAULT
                    contentView.text = itemView.context.getString(R.string.letterSpaceNotActivated)
                }
            }

            // With no author object the view is left empty.
            authorBriefView.text = ""
            item.author?.let { authorBean ->
                var authorBrief =
                    "作者:  ${authorBean.name}"
                // The brief line is appended only when present, so an author with no brief yields
                // a single line.
                if (!authorBean.brief.isNullOrEmpty()) authorBrief += "\n作者简介:  ${authorBean.brief}"
                authorBriefView.text = authorBrief
            }

            // Each part is added only when non-empty, so with both missing the view gets an empty
            // string and loses any recycled text.
            var appreciationContent =
                if (item.appreciationAuthor.isNullOrEmpty()) "" else "赏析作者:  ${item.appreciationAuthor}"
            appreciationContent += if (item.appreciation.isNullOrEmpty()) "" else "\n赏析内容:  ${item.appreciation}"

            appreciationView.text = appreciationContent
        }

    }

    var typeface: Typeface? = null
        set(value) {
            // Typeface.DEFAULT is stored as null, so passing it behaves exactly like clearing the
            // typeface.
            field = if (value == Typeface.DEFAULT) null else value
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShiCiViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.word_result_sc_item, parent, false)
        return ShiCiViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShiCiViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }


}
