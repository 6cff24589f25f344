/*
 * Shows a list of Works in a RecyclerView, followed by one trailing "see all" row whenever the
 * list is non-empty. setWorks replaces the backing list and recomputes showMore, which both
 * getItemCount and getItemViewType read, so the extra row always sits at position works.size().
 * Tapping a work opens one of two poetry detail activities, chosen by the TRANS_LAYOUT preference.
 * Tapping the trailing row opens SquareMoreActivity with type 1.
 */
package com.daltetec.com.xichuangzhu.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.plan.SquareMoreActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

public class SearchHotWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_WORK = 0;
    private static final int TYPE_MORE = 1;

    private final Context context;
    private final List<Works> works = new ArrayList<>();
    /**
     * Set to true exactly when works is non-empty after setWorks, so a null or empty list shows
     * neither works nor the trailing row.
     */
    private boolean showMore;

    public SearchHotWorksAdapter(Context context) {
        this.context = context;
    }

    public void setWorks(List<Works> data) {
        works.clear();
        if (data != null) {
            works.addAll(data);
        }
        showMore = !works.isEmpty();
        // A full refresh is used because both the list contents and the presence of the extra row
        // may change.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 5 works give 6 rows: positions 0–4 are works and position 5 is the "see
        // all" row.
        return works.size() + (showMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return showMore && position == works.size() ? TYPE_MORE : TYPE_WORK;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MORE) {
            return new MoreHolder(inflater.inflate(R.layout.search_hot_work_more_item, parent, false));
        }
        return new WorkHolder(inflater.inflate(R.layout.search_hot_work_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WorkHolder) {
            // The last work keeps its divider when the "see all" row follows it; with 3 works and
            // showMore true, rows 0, 1 and 2 all show a divider.
            boolean showDivider = position < works.size() - 1 || showMore;
            ((WorkHolder) holder).bind(works.get(position), showDivider);
        } else if (holder instanceof MoreHolder) {
            ((MoreHolder) holder).bind();
        }
    }

    private class WorkHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView subtitle;
        private final TextView author;
        private final View divider;

        WorkHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.load_works_title);
            subtitle = itemView.findViewById(R.id.load_works_subtitle);
            author = itemView.findViewById(R.id.load_works_author);
            divider = itemView.findViewById(R.id.divider);
            itemView.setOnClickListener(v -> {
                // The position is read when the click happens rather than captured at bind time.
                // The bounds check rejects NO_POSITION (-1) and the index of the "see all" row.
                int position = getAdapterPosition();
                if (position < 0 || position >= works.size()) {
                    return;
                }
                Works work = works.get(position);
                Intent intent;
                // A stored layout value of 2 selects PoetryDetSecActivity, and any other value
                // falls back to PoetryDetailAct.
                if (AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT") == 2) {
                    intent = new Intent(context, PoetryDetSecActivity.class);
                } else {
                    intent = new Intent(context, PoetryDetailAct.class);
                }
                // Both target activities receive the work's local id under the extra key "workId".
                intent.putExtra("workId", work.getLocalWorkId());
                context.startActivity(intent);
            });
        }

        void bind(Works work, boolean showDivider) {
            title.setText(work.getTitle());
            subtitle.setText(work.getSubTitle());
            author.setText(work.getDynastyAuthorLabel());
            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
    }

    private class MoreHolder extends RecyclerView.ViewHolder {
        private final TextView tvMore;

        MoreHolder(@NonNull View itemView) {
            super(itemView);
            tvMore = itemView.findViewById(R.id.more_tv);
            // The listener is attached once per holder at creation, since this row carries no
            // per-position data.
            itemView.setOnClickListener(v -> context.startActivity(
                    new Intent(context, SquareMoreActivity.class).putExtra("type", 1)
            ));
        }

        void bind() {
            tvMore.setText(R.string.search_hot_works_see_all);
        }
    }
}
