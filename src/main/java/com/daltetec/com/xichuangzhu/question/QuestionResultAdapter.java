/*
 * Builds the scrolling results screen for a finished quiz: a header row with the logged-in user's
 * profile and the score summary, then one row per answered question. Row 0 is always the header,
 * and adapter position p maps to quizResults index p - 1. getItemViewType picks a row layout from
 * the question's kind, and onCreateViewHolder inflates the matching holder. onBindViewHolder
 * re-derives the same type to cast the holder back, so the three type switches must stay in step.
 * Question rows mark right or wrong, show options or answers, and can show a linked poem that
 * opens a detail screen when tapped.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.leancloud.LCUser;

import com.daltetec.com.xichuangzhu.AppPrefs;
import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetSecActivity;
import com.daltetec.com.xichuangzhu.poetry.PoetryDetailAct;
import com.daltetec.com.xichuangzhu.poetry.model.Works;
import com.daltetec.com.xichuangzhu.utils.CommonUtils2;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.LogUtils;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.widget.GridDividerDecoration;

import java.util.List;

public class QuestionResultAdapter extends RecyclerView.Adapter{
    /**
     * View type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; they
     * only need to be distinct from each other.
     */
    private  final int HEAD = 0, CHOOSE = 1, CLICK = 2, FILL = 3, IMG = 4;
    /**
     * Score summary for the header; when null the header shows only the user's profile.
     */
    private QuizResult myResult;
    /**
     * Per-question results in display order; entry i is drawn at adapter position i + 1 and also
     * numbered i + 1 in its title.
     */
    private List<QuizQuestionResult> quizResults;
    private Context context;

    public QuestionResultAdapter(Context context, List<QuizQuestionResult> quizResults, QuizResult myResult) {
        this.context = context;
        this.quizResults = quizResults;
        this.myResult = myResult;
    }

    /**
     * One extra slot for the header, so 10 results give 11 rows and an empty list still shows the
     * header alone.
     */
    @Override
    public int getItemCount() {
        // 长度 +1
        return quizResults.size() + 1;
    }

    /**
     * Kind 0 maps to CHOOSE, 1 to CLICK, 2 to FILL and 3 to IMG. For example, position 3 reads
     * quizResults.get(2) and returns CLICK if that question's kind is 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEAD;
        } else {

            // Subtract one because position 0 is the header and has no question behind it.
            QuizQuestion question = quizResults.get(position - 1).getQuestion();
            if (question.getKind() == 0) {
                return CHOOSE;
            } else if (question.getKind() == 1) {
                return CLICK;
            } else if (question.getKind() == 2) {
                return FILL;
            } else if (question.getKind() == 3) {
                return IMG;
            } else {
                // Any kind outside 0 to 3 is drawn with the fill-in row, QuItemVh.
                return FILL;
            }
        }
    }

    /**
     * The view type is recomputed from the position rather than read from the holder, so each cast
     * below relies on the same mapping as when the holder was created. The adapter position is
     * passed to each holder, which subtracts one itself.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewtype = getItemViewType(position);
        if (viewtype == HEAD) {
            QuHeadVh mHolder = (QuHeadVh) holder;
            mHolder.initData();
        } else if (viewtype == CHOOSE) {
            QuChooseVh mHolder = (QuChooseVh) holder;
            mHolder.initData(position);
        } else if (viewtype == IMG) {
            QuImageVh mHolder = (QuImageVh) holder;
            mHolder.initData(position);
        } else if (viewtype == CLICK) {
            QuClickVh mHolder = (QuClickVh) holder;
            mHolder.initData(position);
        } else {
            QuItemVh mHolder = (QuItemVh) holder;
            mHolder.initData(position);
        }

    }

    /**
     * Layouts are inflated against the parent so their layout params apply. attachToRoot is false
     * because RecyclerView attaches item views itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if (viewType == HEAD) {
            holder = new QuHeadVh(LayoutInflater.from(context).inflate(R.layout.item_quiz_rsult_head, parent, false));
        } else if (viewType == CHOOSE) {
            holder = new QuChooseVh(LayoutInflater.from(context).inflate(R.layout.item_quiz_choose, parent, false));
        } else if (viewType == IMG) {
            holder = new QuImageVh(LayoutInflater.from(context).inflate(R.layout.item_quiz_img, parent, false));
        } else if (viewType == CLICK) {
            holder = new QuClickVh(LayoutInflater.from(context).inflate(R.layout.item_quiz_click, parent, false));
        } else {
            holder = new QuItemVh(LayoutInflater.from(context).inflate(R.layout.item_quiz_item, parent, false));
        }
        return holder;

    }

    /**
     * Header row: avatar, name and description of the current LeanCloud user, plus quiz title,
     * time taken and the correct, wrong and skipped counts.
     */
    private class QuHeadVh extends RecyclerView.ViewHolder {

        private ImageView iv;
        private TextView desc, name, title, duration, right, wrong, noans;

        public QuHeadVh(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.quiz_result_avatar);
            name = itemView.findViewById(R.id.quiz_result_name);
            desc = itemView.findViewById(R.id.quiz_result_desc);
            title = itemView.findViewById(R.id.quiz_result_title);
            right = itemView.findViewById(R.id.quiz_result_num_r);
            wrong = itemView.findViewById(R.id.quiz_result_num_w);
            noans = itemView.findViewById(R.id.quiz_result_num_n);
            duration = itemView.findViewById(R.id.quiz_result_duration);
        }

        /**
         * Profile data is read from LCUser.getCurrentUser() on every bind. If nobody is logged in,
         * those views keep whatever they showed before. Any exception while reading the avatar
         * file or loading it is swallowed, leaving the image unchanged. The avatar URL is passed
         * through resizeImageUrl with 200 before loading.
         */
        public void initData() {
            if (LCUser.getCurrentUser() != null) {
                name.setText(LCUser.getCurrentUser().getUsername());
                desc.setText(LCUser.getCurrentUser().getString("desc"));
                try {
                    ImageLoadUtils.loadImageSimple(CommonUtils2.resizeImageUrl(LCUser.getCurrentUser().getLCFile("avatar").getUrl(),200),iv);
                }catch (Exception e){}
            }
            //头部
            if (myResult == null) {
                // Without a result object, title, duration and counts are left untouched.
                return;
            }
            title.setText(myResult.getTitle());
            duration.setText(CommonUtils2.formatDurationChinese(myResult.getDuration()));
            // Each count gets the question counter suffix, so 7 correct shows as "7 道".
            right.setText(myResult.getCorrectCount() + " 道");
            wrong.setText(myResult.getInCorrectCount() + " 道");
            noans.setText(myResult.getSkipCount() + " 道");
        }

    }

    /**
     * Multiple-choice row: each option is drawn from its own inflated view, colored against the
     * user's answer and the correct one.
     */
    private class QuChooseVh extends RecyclerView.ViewHolder {
        private TextView qTitle, qRight, ptitle, pContent;
        private LinearLayout qzPoetry, options;

        public QuChooseVh(View itemView) {
            super(itemView);
            qTitle = itemView.findViewById(R.id.quiz_quest_title);
            qRight = itemView.findViewById(R.id.quiz_quest_right_icon);
            ptitle = itemView.findViewById(R.id.poetry_title);
            pContent = itemView.findViewById(R.id.poetry_content);
            qzPoetry = itemView.findViewById(R.id.quiz_poetry);
            options = itemView.findViewById(R.id.options);
        }

        /**
         * Title number is the adapter position, so the first question reads "1. ". State 1 means
         * correct and gets a green tick; every other state gets a red cross.
         */
        public void initData(int position) {
            QuizQuestionResult questionResult = quizResults.get(position - 1);
            qTitle.setText(position + ". " + questionResult.getQuestion().getQuestion());
            if (questionResult.getState() == 1) {
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.darker_green));
            } else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.red));
            }
            List<String> selections = questionResult.getQuestion().getOptions();
            if (selections != null) {
                // The holder is recycled, so option views from the previously bound question must
                // be cleared before adding new ones, or they would pile up.
                options.removeAllViews();
                for (String select : selections) {
                    // Inflated with a null root, so layout params on the option layout's root are
                    // not applied when it is added to the LinearLayout.
                    View selectView = LayoutInflater.from(context).inflate(R.layout.item_quiz_option, null);
                    TextView qOption = selectView.findViewById(R.id.q_option);
                    qOption.setText(select);
                    // The user's pick is checked first: it turns green if the result state is 1,
                    // red otherwise. The correct option is green, and everything else gets an
                    // empty background. Example: right answer "B", answer "A", state 0 gives A
                    // red, B green, the rest empty.
                    if (select.equals(questionResult.getAnswer())) {
                        if(questionResult.getState()==1){
                            qOption.setBackgroundResource(R.drawable.rec_dr_green);
                        }else {
                            qOption.setBackgroundResource(R.drawable.rec_red);
                        }
                    } else if (select.equals(questionResult.getQuestion().getRight())) {
                        qOption.setBackgroundResource(R.drawable.rec_dr_green);
                    } else {
                        qOption.setBackgroundResource(R.drawable.empty);
                    }
                    options.addView(selectView);
                }
            }
            //古诗
            if (questionResult.getQuestion().getWorks() != null) {
                // The poem block appears only when the question links a Works; otherwise it is
                // GONE, so the listener below cannot fire.
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            } else {
                qzPoetry.setVisibility(View.GONE);
            }
            // TRANS_LAYOUT equal to 2 opens PoetryDetSecActivity, and any other value opens
            // PoetryDetailAct. The Works is passed as its toString() text under the key "Works".
            // The lambda captures this bind's questionResult, so re-binding replaces the listener.
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if(AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT")==2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks().toString());
                    context.startActivity(intent);
                }
            });
        }
    }
    /**
     * Picture question row: the same option colouring and poem block as the multiple-choice row,
     * plus the question's image loaded from its URL on each bind.
     */
    private class QuImageVh extends RecyclerView.ViewHolder {
        private TextView qTitle, qRight, ptitle, pContent;
        private LinearLayout qzPoetry, options;
        private ImageView img;

        public QuImageVh(View itemView) {
            super(itemView);
            qTitle = itemView.findViewById(R.id.quiz_quest_title);
            qRight = itemView.findViewById(R.id.quiz_quest_right_icon);
            ptitle = itemView.findViewById(R.id.poetry_title);
            pContent = itemView.findViewById(R.id.poetry_content);
            qzPoetry = itemView.findViewById(R.id.quiz_poetry);
            options = itemView.findViewById(R.id.options);
            img = itemView.findViewById(R.id.quiz_img);
        }

        public void initData(int position) {
            QuizQuestionResult questionResult = quizResults.get(position - 1);
            qTitle.setText(position + ". " + questionResult.getQuestion().getQuestion());
            if (questionResult.getState() == 1) {
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.darker_green));
            } else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.red));
            }
            // Logs the image URL at error level before each load.
            LogUtils.e("imgq--" + questionResult.getQuestion().getImage());
            ImageLoadUtils.loadImageSimple(questionResult.getQuestion().getImage(),img);
            List<String> selections = questionResult.getQuestion().getOptions();
            if (selections != null) {
                // Clears options from the previously bound question so a recycled holder shows
                // only this question's choices.
                options.removeAllViews();
                for (String select : selections) {
                    View selectView = LayoutInflater.from(context).inflate(R.layout.item_quiz_option, null);
                    TextView qOption = selectView.findViewById(R.id.q_option);
                    qOption.setText(select);
                    if (select.equals(questionResult.getAnswer())) {
                        if(questionResult.getState()==1){
                            qOption.setBackgroundResource(R.drawable.rec_dr_green);
                        }else {
                            qOption.setBackgroundResource(R.drawable.rec_red);
                        }
                    } else if (select.equals(questionResult.getQuestion().getRight())) {
                        qOption.setBackgroundResource(R.drawable.rec_dr_green);
                    } else {
                        qOption.setBackgroundResource(R.drawable.empty);
                    }
                    options.addView(selectView);
                }
            }
            //古诗
            if (questionResult.getQuestion().getWorks() != null) {
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            } else {
                qzPoetry.setVisibility(View.GONE);
            }
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if(AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT")==2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks().toString());
                    context.startActivity(intent);
                }
            });
        }
    }


    /**
     * Character-picking row: a three-column grid of the question's characters with the user's
     * picks highlighted, plus the correct answer as text.
     */
    private class QuClickVh extends RecyclerView.ViewHolder {
        private TextView qTitle, qRight, rAnswer, ptitle, pContent;
        private LinearLayout qzPoetry;
        private RecyclerView recyclerView;

        public QuClickVh(View itemView) {
            super(itemView);
            qTitle = itemView.findViewById(R.id.quiz_quest_title);
            qRight = itemView.findViewById(R.id.quiz_quest_right_icon);
            rAnswer = itemView.findViewById(R.id.quiz_right_answer);
            ptitle = itemView.findViewById(R.id.poetry_title);
            pContent = itemView.findViewById(R.id.poetry_content);
            qzPoetry = itemView.findViewById(R.id.quiz_poetry);
            recyclerView = itemView.findViewById(R.id.quiz_click_list);
        }

        public void initData(int position) {
            QuizQuestionResult questionResult = quizResults.get(position - 1);
            qTitle.setText(position + ". " + questionResult.getQuestion().getQuestion());
            if (questionResult.getState() == 1) {
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.darker_green));
            } else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.red));
            }
            // A fresh GridLayoutManager with 3 spans is set on every bind.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            // The nested RecyclerView survives recycling, so the divider is added only once;
            // without the check each bind would stack another decoration.
            if (recyclerView.getItemDecorationCount() == 0) recyclerView.addItemDecoration(new GridDividerDecoration(context, 1));
            // getAdapterPosition() - 1 turns the row position into a quizResults index, as
            // position - 1 does above. A new nested adapter is built for each bind.
            recyclerView.setAdapter(new QZClickAdapter(getAdapterPosition() - 1));

            //答案
            rAnswer.setText(questionResult.getQuestion().getRight());
            //古诗
            if (questionResult.getQuestion().getWorks() != null) {
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            } else {
                qzPoetry.setVisibility(View.GONE);
            }
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if(AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT")==2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks().toString());
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Fill-in row, also used for unknown kinds: shows the correct answer next to the user's own
     * answer.
     */
    private class QuItemVh extends RecyclerView.ViewHolder {
        private TextView qTitle, qRight, rAnswer, yAnswer, ptitle, pContent;
        private LinearLayout qzPoetry;

        public QuItemVh(View itemView) {
            super(itemView);
            qTitle = itemView.findViewById(R.id.quiz_quest_title);
            qRight = itemView.findViewById(R.id.quiz_quest_right_icon);
            rAnswer = itemView.findViewById(R.id.quiz_right_answer);
            yAnswer = itemView.findViewById(R.id.quiz_your_answer);
            ptitle = itemView.findViewById(R.id.poetry_title);
            pContent = itemView.findViewById(R.id.poetry_content);
            qzPoetry = itemView.findViewById(R.id.quiz_poetry);
        }

        public void initData(int position) {
            QuizQuestionResult questionResult = quizResults.get(position - 1);
            qTitle.setText(position + ". " + questionResult.getQuestion().getQuestion());
            if (questionResult.getState() == 1) {
                qRight.setText("√");
                qRight.setTextColor(context.getResources().getColor(R.color.darker_green));
            } else {
                qRight.setText("×");
                qRight.setTextColor(context.getResources().getColor(R.color.red));
            }
            //答案
            rAnswer.setText(questionResult.getQuestion().getRight());
            // TextUtils.isEmpty treats both null and "" as no answer and shows the "not answered"
            // label.
            if (TextUtils.isEmpty(questionResult.getAnswer())) {
                yAnswer.setText("未作答");
            } else {
                yAnswer.setText(questionResult.getAnswer());
            }
            //古诗
            if (questionResult.getQuestion().getWorks() != null) {
                qzPoetry.setVisibility(View.VISIBLE);
                ptitle.setText(questionResult.getQuestion().getWorks().getTitle());
                pContent.setText(questionResult.getQuestion().getWorks().getContent());
            } else {
                qzPoetry.setVisibility(View.GONE);
            }
            qzPoetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;
                    if(AppPrefs.getDefaultedInt(context, "TRANS_LAYOUT")==2) {
                        intent = new Intent(context, PoetryDetSecActivity.class);
                    }else {
                        intent = new Intent(context, PoetryDetailAct.class);
                    }
                    intent.putExtra(Works.class.getSimpleName(), questionResult.getQuestion().getWorks().toString());
                    context.startActivity(intent);
                }
            });
        }

    }

    /**
     * Nested adapter for one character-picking question. Its constructor takes a quizResults
     * index, not an adapter position, and snapshots that question's characters and the user's
     * answer string.
     */
    private class QZClickAdapter extends RecyclerView.Adapter {
        private List<String> characters;
        private String answers;

        public QZClickAdapter(int position) {
            // getCharacters() must be non-null, since getItemCount calls size() on it.
            characters = quizResults.get(position).getQuestion().getCharacters();
            answers = quizResults.get(position).getAnswer();
        }

        @Override
        public int getItemCount() {
            return characters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The item view is the bare TextView built in onCreateViewHolder, so this cast always
            // holds.
            TextView text = (TextView) holder.itemView;
            text.setTextColor(context.getResources().getColor(R.color.dark_gray));
            // setTextSize(int) is in sp. The padding mixes units: 15 dp converted to pixels, plus
            // 10 raw pixels horizontally. At density 2 that is 30 px top and bottom and 40 px left
            // and right.
            text.setTextSize(20);
            int padd = ScreenUtils.dpToPx(context, 15);
            text.setPadding(padd + 10, padd, padd + 10, padd);
            text.setText(characters.get(position));
            // Highlighting is a substring test on the whole answer string. An answer "春风" marks
            // both "春" and "风" gold, whatever their order, and a null answer leaves every cell
            // gray.
            if (answers != null && answers.contains(characters.get(position))) {
                text.setTextColor(context.getResources().getColor(R.color.colorAccent));
                text.setBackgroundColor(context.getResources().getColor(R.color.colorGold));
            } else {
                text.setTextColor(context.getResources().getColor(R.color.dark_gray));
                text.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, so an empty anonymous subclass wraps a TextView built in
            // code. No layout params are set, so RecyclerView supplies the layout manager's
            // defaults.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(new TextView(context)) {
            };
            return holder;
        }
    }
}
