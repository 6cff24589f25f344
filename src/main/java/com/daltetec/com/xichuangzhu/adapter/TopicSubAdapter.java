/*
 * Shows a mixed list of LCObjects in rows built from topic_item, where each entry is a TopicModel
 * or a Quiz and the row's text, icon and tap target depend on which. A TopicModel's kind sets both
 * its label and its screen: 0 and 1 open TopicDetailActivity, and 2 and 3 open
 * TopicGameDetActivity. A Quiz row shows its participant count in the time slot, hides the icon
 * and opens RankListActivity. Every position uses the same TopicHolder.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leancloud.LCObject;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.DateTimeFormat;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;

import java.util.List;

public class TopicSubAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept and read directly; null is treated as empty.
     */
    private List<LCObject> topicModels;
    private Context context;
    private final int HEAD = 0;
    private final int ITEM = 1;

    public TopicSubAdapter(Context context, List<LCObject> topicModels) {
        this.context = context;
        this.topicModels = topicModels;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets a TopicHolder. The null parent means the item root's XML layout_*
        // attributes are not applied.
        return new TopicHolder(LayoutInflater.from(context).inflate(R.layout.topic_item, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicHolder) holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return topicModels == null ? 0 : topicModels.size();
    }


    class TopHeadHolder extends RecyclerView.ViewHolder {

        public TopHeadHolder(View itemView) {
            super(itemView);
        }
    }

    class TopicHolder extends RecyclerView.ViewHolder {

        private TextView type;
        private TextView name;
        private TextView time;
        private ImageView cover;
        private ImageView topic_icon;
        private TextView count;
        private LinearLayout root;

        public TopicHolder(View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.topic_type);
            name = itemView.findViewById(R.id.topic_name);
            time = itemView.findViewById(R.id.topic_time);
            cover = itemView.findViewById(R.id.topic_img);
            topic_icon = itemView.findViewById(R.id.topic_icon);
            count = itemView.findViewById(R.id.topic_count);
            root = itemView.findViewById(R.id.topic_item_root);
        }

        public void bindData(int position) {
            // Only TopicModel and Quiz are handled. Any other LCObject leaves the row's views as
            // they were.
            LCObject avObject = topicModels.get(position);
            if (avObject instanceof TopicModel) {
                final TopicModel topicModel = (TopicModel) avObject;
                String kind = "";
                // Kinds 2 and 3 share the game label; any other kind leaves the label empty.
                switch (topicModel.getKind()) {
                    case 0:
                        kind = context.getString(R.string.f_huati);
                        break;
                    case 1:
                        kind = context.getString(R.string.f_zhengji);
                        break;
                    case 2:
                    case 3:
                        kind = context.getString(R.string.f_youxi);
                        break;
                    default:
                        break;
                }
                type.setText(kind);
                name.setText(topicModel.getTitle());
                time.setText(DateTimeFormat.dateFormat(topicModel.getCreatedAt()));
                // The item count is turned into a string so setText does not read it as a resource
                // id.
                count.setText(topicModel.getItemCounts() + "");
                // Visibility is set on each bind because a recycled holder may have been a Quiz
                // row, which hides the icon.
                topic_icon.setVisibility(View.VISIBLE);
                ImageLoadUtils.loadImage(topicModel.getCover(), cover);

                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (topicModel.getKind() == 0||topicModel.getKind() == 1) {
                            // Passes the TopicModel object itself as the extra, unlike the Quiz
                            // row, which passes its toString form. Kinds outside 0 to 3 do nothing
                            // on tap.
                            context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("topic", topicModel));
                        } else if (topicModel.getKind() == 2 || topicModel.getKind() == 3) {
                            context.startActivity(new Intent(context, TopicGameDetActivity.class).putExtra("topic", topicModel));
                        }
                    }
                });
            } else if (avObject instanceof Quiz) {
                final Quiz quiz = (Quiz) avObject;
                type.setText(context.getString(R.string.f_dati));
                name.setText(quiz.getTitle());

                // The time slot is reused for the participant count plus a fixed suffix.
                time.setText(quiz.getUserCount() + "人参与");
                topic_icon.setVisibility(View.GONE);
                // The count is cleared so a holder recycled from a TopicModel row does not keep
                // the old number.
                count.setText("");

                ImageLoadUtils.loadImage(quiz.getCover(), cover);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        context.startActivity(new Intent(context, RankListActivity.class).putExtra("quiz", quiz.toString()));
                    }
                });
            }
        }
    }
}
