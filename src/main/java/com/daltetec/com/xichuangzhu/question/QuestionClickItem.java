/*
 * Shows a question answered by tapping characters in a three-column grid, with a countdown bar and
 * the answer helper controls. selectes runs parallel to characters and decides how each cell is
 * drawn. A tap toggles its flag and adds the character to result or removes it, so result follows
 * tap order. Submit stops the countdown and sends result. When the helper is on and has uses left,
 * startQues preselects the characters of the right answer and sets result to it.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ScreenUtils;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;
import com.daltetec.com.xichuangzhu.widget.GridDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class QuestionClickItem extends BaseQuestionItem {

    private TextView quesTitle, quesResult, submit;
    private RecyclerView recyclerView;
    private QuesClickAdapter adapter;
    private List<String> characters;
    /**
     * One flag per character at the same index; the constructor fills it with false.
     */
    private List<Boolean> selectes = new ArrayList<>();
    /**
     * Answer sent on submit, built in tap order or set to the right answer by the helper.
     */
    private String result = "";
    private ToggleButton toggleButton;
    private TextView tv_helpTimes;
    private int isUseHelp; //0代表答题助手按钮关闭，1代表打开
    private int helpTimes;
    private LinearLayout ll_zhushou;
    private LinearLayout ll_to_buy;

    public QuestionClickItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        if (quizQuestion != null) {
            this.characters = quizQuestion.getCharacters();
            // A null character list leaves the item without a layout and with no views set.
            if (characters != null) {
                for (String s : characters) {
                    selectes.add(false);
                }
                initView();
            }
        }
    }

    public QuestionClickItem(Context context, QuizQuestion quizQuestion, boolean disableHelper, String quizResultId) {
        super(context, quizQuestion, disableHelper, quizResultId);
        if (quizQuestion != null) {
            this.characters = quizQuestion.getCharacters();
            if (characters != null) {
                for (String s : characters) {
                    selectes.add(false);
                }
                initView();
            }
        }
    }

    private void initView() {
        inflate(context, R.layout.layout_for_answer_click, this);
        TextView tv = findViewById(R.id.title);
        tv.setText("答题助手");
        ll_zhushou = findViewById(R.id.ll_zhushou);
        toggleButton = findViewById(R.id.toggle_button);
        tv_helpTimes = findViewById(R.id.tv_help_times);
        progressBar = findViewById(R.id.progressbar);
        ll_to_buy = findViewById(R.id.ll_to_buy);
        progressBar.setMax(max);
        quesTitle = findViewById(R.id.quesTitle);
        quesTitle.setText(quizQuestion.getQuestion());
        quesResult = findViewById(R.id.quesResult);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the countdown before sending, so a pending tick cannot also skip. result
                // is sent as it stands, even when empty, and the helper use is spent after the
                // request has started.
                destroyTimer();
                doAnsawer(result);
                if (isUseHelp == 1 && !disableHelper) {
                    if (helpTimes > 0)
                        updateHelpTimes(helpTimes);
                }
            }
        });
        recyclerView = findViewById(R.id.recycleview);
        // Three characters per row.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new GridDividerDecoration(context, 1));

        adapter = new QuesClickAdapter();
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void startQues() {
        super.startQues();
        ll_zhushou.setVisibility(disableHelper ? GONE:VISIBLE);

        isUseHelp = ObjectPrefs.getInt3(getContext(), "isUseHelper");
        helpTimes = ObjectPrefs.getInt3(getContext(), "helpTimes");
        tv_helpTimes.setText("剩余"+helpTimes+"次");
        if (helpTimes <= 0) {
            ll_to_buy.setVisibility(VISIBLE);
        } else {
            ll_to_buy.setVisibility(GONE);
        }
        // Helper mode marks every character that the right answer contains, so repeated copies of
        // such a character are all marked. For characters A, B, C, D and right answer "CA", C and
        // A are marked and result becomes "CA".
        if (isUseHelp == 1 && helpTimes > 0 && !disableHelper) {
            for (int i = 0; i < characters.size(); i++) {
                if (quizQuestion.getRight().contains(characters.get(i).toString().trim())) {
                    selectes.set(i, true);
                }
            }
            // Rebinding redraws the marked cells now that isUseHelp and helpTimes are set.
            adapter.notifyDataSetChanged();
            result = quizQuestion.getRight();
            quesResult.setText(quizQuestion.getRight() + "");
        }
        // As in the choice item, the listener is set after setChecked, so restoring the state
        // writes no prefs. A change only affects later questions.
        toggleButton.setChecked(isUseHelp == 1);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    ObjectPrefs.putInt(getContext(), "isUseHelper", 1);
                }else {
                    ObjectPrefs.putInt(getContext(), "isUseHelper", 0);

                }
                ToastUtils.showMessage("助手设置下次生效");
            }
        });
    }

    /**
     * Builds plain TextView cells in code, without a layout file.
     */
    private class QuesClickAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(context)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TextView textView = (TextView) holder.itemView;
            // Colours are set on every bind, because a recycled view keeps those of its last
            // position.
            textView.setTextColor(context.getResources().getColor(R.color.pickerview_timebtn_nor));
            textView.setTextSize(25);
            // Vertical padding is 18 dp converted to pixels; horizontal padding adds 10 more
            // pixels to that.
            int height = ScreenUtils.dpToPx(context, 18);
            textView.setPadding(height + 10, height, height + 10, height);
            textView.setText(characters.get(position));
            if (selectes.get(position)) {
                textView.setTextColor(context.getResources().getColor(R.color.themeColor));
                textView.setBackgroundColor(context.getResources().getColor(R.color.gridcolor));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.pickerview_timebtn_nor));
                textView.setBackgroundColor(context.getResources().getColor(R.color.gray));
            }
            // While helper mode applies, this bind attaches no tap listener.
            if (!disableHelper && helpTimes > 0 && isUseHelp == 1) {
                return;
            }
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling works on the captured position. Deselecting removes the first
                    // occurrence of that character from result. For example, tapping B then A
                    // gives "BA", and deselecting B then leaves "A".
                    if (selectes.get(position)) {
                        selectes.set(position, false);
                        textView.setTextColor(context.getResources().getColor(R.color.pickerview_timebtn_nor));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.gray));
                        result = result.replaceFirst(characters.get(position), "");
                    } else {
                        selectes.set(position, true);
                        textView.setTextColor(context.getResources().getColor(R.color.orange));
                        textView.setBackgroundColor(context.getResources().getColor(R.color.gridcolor));

                        result += characters.get(position);
                    }
                    quesResult.setText(result);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The grid has one cell per character.
            return characters.size();
        }
    }
}
