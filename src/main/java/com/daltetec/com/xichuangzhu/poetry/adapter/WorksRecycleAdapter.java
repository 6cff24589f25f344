/*
 * Feeds a RecyclerView with one row per work, showing dynasty, author, title and a one-sentence
 * excerpt of the content. Each WorkHolder installs its click listener once at creation and reads
 * the tapped row from getAdapterPosition, so rebinding only refreshes text in initData. A tap
 * passes the local ids of the whole list and the tapped position to one of two pager activities,
 * picked by a stored layout setting.
 */
package com.daltetec.com.xichuangzhu.poetry.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.SharedParametersService;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryVpSecActivity;
import com.daltetec.com.xichuangzhu.poetry.model.Works;

import java.util.ArrayList;
import java.util.List;

public class WorksRecycleAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Works> worksList;

    public WorksRecycleAdapter(Context context, List<Works> worksList) {
        this.context = context;
        this.worksList = worksList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WorkHolder(LayoutInflater.from(context).inflate(R.layout.work_recycle_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((WorkHolder) holder).initData(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return worksList == null ? 0 : worksList.size();
    }

    class WorkHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_dynasty, tv_author, tv_sub_title;

        public WorkHolder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_dynasty = itemView.findViewById(R.id.tv_dynasty);
            tv_author = itemView.findViewById(R.id.author_and_title);
            tv_sub_title = itemView.findViewById(R.id.tv_sub_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The full id list goes with the tap, in list order, so the pager can move
                    // through every work starting at the tapped one; ids become strings because
                    // the extra is a string list.
                    ArrayList<String> idList = new ArrayList<>();
                    for (Works works : worksList) {
                        idList.add(works.getLocalWorkId() + "");
                    }
                    Intent intent;
                    // Only a stored value of 2 selects the second pager, and any other value opens
                    // the first.
                    int transLayout = SharedParametersService.getIntValue(context, "TRANS_LAYOUT");
                    if (transLayout == 2) {
                        intent = new Intent(context, PoetryVpSecActivity.class);
                    } else {
                        intent = new Intent(context, PoetryVpActivity.class);
                    }
                    intent.putExtra("workList", idList);
                    intent.putExtra("position", getAdapterPosition());
                    context.startActivity(intent);
                }
            });
        }


        public void initData(int position) {
            Works works = worksList.get(position);
            String title = "";
            String content = "";
            // Square brackets are stripped from the title and content, and null or empty values
            // become "" so the steps below always have a string.
            if (TextUtils.isEmpty(works.getTitle())) {
                title = "";
            } else {
                title = works.getTitle().replace("[", "").replace("]", "");
            }
            if (TextUtils.isEmpty(works.getContent())) {
                content = "";
            } else {
                content = works.getContent().replace("[", "").replace("]", "");
            }

            // The excerpt ends just after the earlier of the first 。 and the first ？; indexOf
            // gives -1 when a mark is absent, so +1 turns a missing mark into 0. For example,
            // "AB？CD。" gives end 6 and end2 3, so end becomes 3 and the excerpt is "AB？".
            int end = content.indexOf("。") + 1;
            int end2 = content.indexOf("？") + 1;
            int start = 0;
            if (end2 != 0 && (end == 0 || end2 < end)) {
                end = end2;
            }
            // When neither mark is found, the excerpt is the whole content, and empty content
            // yields an empty excerpt.
            if (end == 0) {
                end = content.length();
            }
            tv_dynasty.setText(works.getDynasty());
            tv_author.setText(works.getAuthor());
            tv_title.setText(title);
            tv_sub_title.setText(content.substring(start, end));
        }
    }
}
