/*
 * Shows topics and quizzes, both stored as LCObject, in one mixed list using a single card layout,
 * and chooses what to display by each item's runtime type. A tap opens the matching detail or rank
 * screen; in select mode it instead returns the chosen topic's id and title to the calling
 * Activity and closes it. An optional edit button reopens CreateTopicActivity with the item's
 * settings packed into extras. Only one holder type is ever created and bindData branches per
 * item, so every field that differs between the two types is set in both branches.
 */
package com.daltetec.com.xichuangzhu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCObject;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.model.TopicModel;
import com.daltetec.com.xichuangzhu.poetry.CreateTopicActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicDetailActivity;
import com.daltetec.com.xichuangzhu.poetry.TopicGameDetActivity;
import com.daltetec.com.xichuangzhu.question.Quiz;
import com.daltetec.com.xichuangzhu.question.RankListActivity;
import com.daltetec.com.xichuangzhu.utils.DateTimeUtils;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;

import java.util.HashMap;
import java.util.List;

public class TopicListAdapter extends RecyclerView.Adapter {

    private final int topicViewType = 0;
    private final int quizViewType = 1;
    /**
     * The list is held by reference, not copied, so changes the caller makes show up after a
     * notify call.
     */
    private List<LCObject> items;
    private Context context;
    /**
     * Read only when a holder is built, so changing it affects holders created afterwards, not
     * ones already on screen.
     */
    private boolean showEditButton = false;
    /**
     * Read at click time, so a change applies to rows already shown.
     */
    private boolean selectMode = false;

    public TopicListAdapter(Context ctx, List<LCObject> list) {
        this.context = ctx;
        this.items = list;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Every holder is a TopicViewHolder, so the cast holds for any holder this adapter creates.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TopicViewHolder) holder).bindData(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated against the RecyclerView with attachToRoot false, so the layout gets params
        // suited to the list while the list attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.topic_item, viewGroup, false);
        return new TopicViewHolder(view);
    }

    private Context getContext() {
        return context;
    }

    private boolean isShowEditButton() {
        return showEditButton;
    }

    private List<LCObject> getItems() {
        return items;
    }

    private boolean isSelectMode() {
        return selectMode;
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        private TextView kindText, titleText, timeText, countText, editButton;
        private ImageView coverImage, statusIcon;
        private LinearLayout itemLayout;

        public TopicViewHolder(View item) {
            super(item);
            kindText = item.findViewById(R.id.kind_text);
            titleText = item.findViewById(R.id.quiz_title_text);
            timeText = item.findViewById(R.id.time_text);
            coverImage = item.findViewById(R.id.topic_cover_image);
            statusIcon = item.findViewById(R.id.status_icon);
            countText = item.findViewById(R.id.quiz_count_text);
            itemLayout = item.findViewById(R.id.item_container);
            editButton = item.findViewById(R.id.edit_button);
            // The edit button's visibility is fixed here once per holder, not on each bind.
            if (isShowEditButton()) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.GONE);
            }
        }

        public void bindData(int pos) {
            LCObject item = getItems().get(pos);
            // Any other LCObject type leaves the holder as it was last bound.
            if (item instanceof TopicModel) {
                final TopicModel topicModel = (TopicModel) item;
                String kindStr = "";
                int kind = topicModel.getKind();
                // Kinds 0 and 1 get the topic and jianghu labels, 2 and 3 share the game label,
                // and any other kind shows an empty label.
                switch (kind) {
                    case 0:
                        kindStr = getContext().getString(R.string.topic_tag);
                        break;
                    case 1:
                        kindStr = getContext().getString(R.string.jianghu_tag);
                        break;
                    case 2:
                    case 3:
                        kindStr = getContext().getString(R.string.game_tag);
                        break;
                }
                kindText.setText(kindStr);
                titleText.setText(topicModel.getTitle());
                timeText.setText(DateTimeUtils.formatChineseDate(topicModel.getCreatedAt()));
                countText.setText(topicModel.getItemCounts() + "");
                // The Quiz branch hides this icon, so a holder reused from a quiz needs it made
                // visible again.
                statusIcon.setVisibility(View.VISIBLE);
                // The cover height is three sevenths of the screen width, truncated: 1080 * 3 / 7
                // = 462 on a 1080px screen. The image is loaded at that width and height.
                coverImage.getLayoutParams().height = ScreenUtils.getScreenWidth(getContext()) * 3 / 7;
                ImageLoadUtils.loadImageWithSize(topicModel.getCover(), coverImage, ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenWidth(getContext()) * 3 / 7);
                // Both listeners are replaced on every bind, so a recycled holder acts on its
                // current item.
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In select mode the tap does not navigate. It hands the topic's id and
                        // title back with result code 115 and finishes, so the context must be an
                        // Activity.
                        if (isSelectMode()) {
                            Intent intent = new Intent();
                            intent.putExtra("activityId", topicModel.getObjectId());
                            intent.putExtra("activityName", topicModel.getTitle());
                            ((Activity) getContext()).setResult(115, intent);
                            ((Activity) getContext()).finish();
                            return;
                        }
                        // Uses the same kind split as the label: 0 and 1 open the detail screen, 2
                        // and 3 the game screen, and other kinds do nothing.
                        if (topicModel.getKind() == 0 || topicModel.getKind() == 1) {
                            getContext().startActivity(new Intent(getContext(), TopicDetailActivity.class).putExtra("topic", topicModel.toString()));
                        } else if (topicModel.getKind() == 2 || topicModel.getKind() == 3) {
                            getContext().startActivity(new Intent(getContext(), TopicGameDetActivity.class).putExtra("topic", topicModel.toString()));
                        }
                    }
                });
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Prefills CreateTopicActivity with the topic's settings. The two dates
                        // are sent as epoch millis and left out when null, and the title is sent
                        // only when non-empty.
                        Intent intent = new Intent(view.getContext(), CreateTopicActivity.class);
                        intent.putExtra("bgColor", topicModel.getBgColor());
                        intent.putExtra("subKind", topicModel.getSubKind());
                        intent.putExtra("kind", topicModel.getKind());
                        intent.putExtra("immediatePublish", topicModel.getImmediatePublish());
                        intent.putExtra("disableHelper", topicModel.getDisableHelper());
                        intent.putExtra("subKind", topicModel.getSubKind());
                        intent.putExtra("intro", topicModel.getIntro());
                        if (topicModel.expectedPublishAt() != null)
                            intent.putExtra("expectedPublishAt", topicModel.expectedPublishAt().getTime());
                        if (topicModel.getEndTime() != null)
                            intent.putExtra("endTime", topicModel.getEndTime().getTime());
                        intent.putExtra("topicId", topicModel.getObjectId());
                        if (!TextUtils.isEmpty(topicModel.getTitle())) {
                            intent.putExtra("title", topicModel.getTitle());
                        }
                        getContext().startActivity(intent);
                    }
                });
            } else if (item instanceof Quiz) {
                final Quiz quiz = (Quiz) item;
                kindText.setText(getContext().getString(R.string.quiz_tag));
                titleText.setText(quiz.getTitle());
                // For quizzes the time line shows the participant count. The count text is emptied
                // because a holder recycled from a topic would otherwise keep its item count.
                timeText.setText(quiz.getUserCount() + "人参与");
                statusIcon.setVisibility(View.GONE);
                countText.setText("");
                coverImage.getLayoutParams().height = ScreenUtils.getScreenWidth(getContext()) * 3 / 7;
                ImageLoadUtils.loadImageWithSize(quiz.getCover(), coverImage, ScreenUtils.getScreenWidth(getContext()), ScreenUtils.getScreenWidth(getContext()) * 3 / 7);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getContext().startActivity(new Intent(getContext(), RankListActivity.class).putExtra("quiz", quiz.toString()));
                    }
                });
                // The quiz form gets the quiz's own settings plus its participation limits, cover
                // URL and question counts.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(view.getContext(), CreateTopicActivity.class);
                        intent.putExtra("intro", quiz.getIntro());
                        intent.putExtra("bgColor", quiz.getBgColor());
                        // Quizzes are sent with the fixed kind 100 rather than a kind read from
                        // the quiz.
                        intent.putExtra("kind", 100);
                        intent.putExtra("subKind", quiz.getSubKind());
                        intent.putExtra("immediatePublish", quiz.getImmediatePublish());
                        intent.putExtra("disableHelper", quiz.getDisableHelper());
                        intent.putExtra("desc", quiz.getDesc());
                        intent.putExtra("canParticipateMultiTimes", quiz.canParticipateMultiTimes());
                        intent.putExtra("participateTimesLimit", quiz.participateTimesLimit());
                        intent.putExtra("coverUrl", quiz.getCover());
                        // Each entry is a map with a kind and a count, and both must be Integer
                        // for the int casts to unbox. Kinds 0, 1, 2 and 3 go to xuan_ze_count,
                        // dian_zi_cheng_shi_count, tian_kong_count and kan_tu_cai_shi_count; other
                        // kinds are skipped, and a kind listed twice keeps its last count.
                        List questions = quiz.getQuestionProportions();
                        if (questions != null && questions.size() > 0) {
                            for (int i = 0; i < questions.size(); i++) {
                                HashMap question = (HashMap) questions.get(i);
                                int kind = (int) question.get("kind");
                                if (kind == 2) {
                                    intent.putExtra("tian_kong_count", (int) question.get("count"));
                                } else if (kind == 0) {
                                    intent.putExtra("xuan_ze_count", (int) question.get("count"));
                                } else if (kind == 1) {
                                    intent.putExtra("dian_zi_cheng_shi_count", (int) question.get("count"));
                                } else if (kind == 3) {
                                    intent.putExtra("kan_tu_cai_shi_count", (int) question.get("count"));
                                }
                            }
                        }
                        if (quiz.getEndTime() != null)
                            intent.putExtra("endTime", quiz.getEndTime().getTime());
                        // The start time goes out under the same expectedPublishAt key the topic
                        // branch uses.
                        if (quiz.getStartTime() != null)
                            intent.putExtra("expectedPublishAt", quiz.getStartTime().getTime());
                        intent.putExtra("topicId", quiz.getObjectId());
                        if (!TextUtils.isEmpty(quiz.getTitle())) {
                            // A title containing a middle dot is split at the first dot: the part
                            // before it becomes title and the rest, further dots included, becomes
                            // xiaobiaoti. For example, A·B·C gives A and B·C, and ·B gives an
                            // empty title and B.
                            if(quiz.getTitle().contains("·")){
                                String totalTitle = quiz.getTitle().toString();
                                String[] titles = totalTitle.split("·");
                                String title = titles[0];
                                intent.putExtra("title", title);
                                intent.putExtra("xiaobiaoti",totalTitle.substring(title.length()+1));
                            }else{
                                intent.putExtra("title", quiz.getTitle());
                            }
                        }
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
