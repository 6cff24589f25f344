/*
 * Shows a grid of works, each cell holding the trimmed title and the first sentence of the
 * content. getView reuses cells through WorksViewHolder and clears both texts for works that are
 * null or have nothing to display, so a recycled cell never keeps stale text. The first sentence
 * ends at whichever of "。" or "？" comes first, or runs to the end of the content when there is
 * neither.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.StringUtils;

import java.util.List;

public class WorksAdapter extends BaseAdapter {

    private List<Works> works;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Keeps the caller's list itself and creates the inflater once, for every row.
     */
    public WorksAdapter(Context context, List<Works> works) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.works = works;
    }

    @Override
    public int getCount() {
        return works.size();
    }

    @Override
    public Object getItem(int position) {
        return works.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorksViewHolder holder;
        View view = convertView;
        if (view == null) {
            holder = new WorksViewHolder();
            view = inflater.inflate(R.layout.works_grid_item, parent, false);
            holder.title = view.findViewById(R.id.reference_author);
            holder.excerpt = view.findViewById(2131365854);
            view.setTag(holder);
        }else {
            holder = (WorksViewHolder) view.getTag();
        }

        // A null or non-displayable work clears the recycled view's text before returning.
        Works work = works.get(position);
        if (work == null || !work.hasDisplayableText()) {
            holder.title.setText("");
            holder.excerpt.setText("");
            return view;
        }
        holder.title.setText(StringUtils.trimOrEmpty(work.getTitle()));

        String content = StringUtils.trimOrEmpty(work.getContent());
        if (content.isEmpty()) {
            holder.excerpt.setText("");
            return view;
        }

        // Both indexes are one past the found mark, so 0 means the mark is missing.
        int index = content.indexOf("。") + 1;
        int indexQuestion = content.indexOf("？") + 1;

        // 取句号与问号中较早出现的一个作为首句结尾
        if (indexQuestion != 0 && (index == 0 || indexQuestion < index)) {
            index = indexQuestion;
        }
        // Neither mark was found, so the whole content is used as the excerpt.
        if (index <= 0) {
            index = content.length();
        }

        // 再次检查边界
        if (index > content.length()) {
            index = content.length();
        }

        holder.excerpt.setText(content.substring(0, index));
        return view;
    }

    class WorksViewHolder {
        TextView title;
        TextView excerpt;
    }

}
