/*
 * Shows a multiple-choice question with up to four option cards, a countdown bar and the answer
 * helper controls. Each card carries its option text as a tag. Tapping a card stops the countdown,
 * spends a helper use when the helper is on, and submits that tag as the answer. startQues reads
 * the helper count and switch from prefs. Only after that can setRightColor mark the correct
 * option, since it tests those fields.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.List;

public class QuestionChooseItem extends BaseQuestionItem implements View.OnClickListener {

    private TextView quesTitle;
    private TextView one, two, thr, four;
    private CardView card1, card2, card3, card4;
    public List<String> options;
    private ToggleButton toggleButton;
    private TextView tv_helpTimes;
    private LinearLayout ll_zhushou;
    private LinearLayout ll_to_buy;
    /**
     * Helper switch as read from prefs in startQues, where 1 means on; it stays 0 until then.
     */
    int isUseHelp;
    /**
     * Helper uses left, read in startQues; it is not lowered here after a use.
     */
    int helpTimes;


    public QuestionChooseItem(Context context, QuizQuestion quizQuestion) {
        super(context, quizQuestion);
        // Without a question no layout is inflated and the view fields stay null.
        if (quizQuestion == null) {
            return;
        }
        this.options = quizQuestion.getOptions();
        initView();
    }

    public QuestionChooseItem(Context context, QuizQuestion quizQuestion, boolean disableHelper, String quizResultId) {
        super(context, quizQuestion, disableHelper, quizResultId);
        if (quizQuestion == null) {
            return;
        }
        this.options = quizQuestion.getOptions();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.layout_for_answer, this);
        toggleButton = findViewById(R.id.toggle_button);
        TextView tv = findViewById(R.id.title);
        tv.setText("答题助手");
        progressBar = findViewById(R.id.progressbar);
        progressBar.setMax(max);

        ll_zhushou = findViewById(R.id.ll_zhushou);
        ll_to_buy = findViewById(R.id.ll_to_buy);
        tv_helpTimes = findViewById(R.id.tv_help_times);
        quesTitle = findViewById(R.id.quesTitle);
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        thr = findViewById(R.id.three);
        four = findViewById(R.id.four);
        card1 = findViewById(R.id.card1);
        card2 = findViewById(R.id.card2);
        card3 = findViewById(R.id.card3);
        card4 = findViewById(R.id.card4);
        quesTitle.setText(quizQuestion.getQuestion());
        // Options map by index to cards one to four. The third and fourth cards are only made
        // visible when those options exist, and options past the fourth are not shown.
        if (options.size() > 0) {
            one.setText(options.get(0));
            card1.setTag(options.get(0));
        }
        if (options.size() > 1) {
            two.setText(options.get(1));
            card2.setTag(options.get(1));
        }
        if (options.size() > 2) {
            thr.setText(options.get(2));
            card3.setTag(options.get(2));
            card3.setVisibility(VISIBLE);
        }
        if (options.size() > 3) {
            four.setText(options.get(3));
            card4.setTag(options.get(3));
            card4.setVisibility(VISIBLE);
        }
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
        card4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.card1:
            case R.id.card2:
            case R.id.card3:
            case R.id.card4:
                // Stopping the countdown first keeps the Handler from skipping while the answer is
                // being sent.
                destroyTimer();

                // A helper use is spent whenever the helper is on and allowed, whichever option
                // was tapped.
                if (isUseHelp == 1 && !disableHelper){
                    if (helpTimes > 0)
                        updateHelpTimes(helpTimes);
                }
                doAnsawer((String) v.getTag());
                break;
        }
    }

    /**
     * Colours the option whose trimmed text equals the trimmed right answer. This happens only
     * when the helper is allowed, switched on and has uses left. For options "A " and "B" with
     * right answer "A", only the first option is coloured. If no option matches, nothing changes.
     */
    public void setRightColor() {
        if (helpTimes > 0 && !disableHelper) {
            if (isUseHelp == 1) {
                if (!TextUtils.isEmpty(quizQuestion.getRight())) {
                    if (options.size() > 0 && options.get(0).trim().equals(quizQuestion.getRight().trim())) {
                        one.setTextColor(getResources().getColor(R.color.themeColor));
                    }
                    if (options.size() > 1 && options.get(1).trim().equals(quizQuestion.getRight().trim())) {
                        two.setTextColor(getResources().getColor(R.color.themeColor));
                    }
                    if (options.size() > 2 && options.get(2).trim().equals(quizQuestion.getRight().trim())) {
                        thr.setTextColor(getResources().getColor(R.color.themeColor));
                    }
                    if (options.size() > 3 && options.get(3).trim().equals(quizQuestion.getRight().trim())) {
                        four.setTextColor(getResources().getColor(R.color.themeColor));
                    }
                }
            }
        }
    }

    @Override
    public void startQues() {
        super.startQues();
        //获取答题助手次数与状态
        helpTimes = ObjectPrefs.getInt3(getContext(), "helpTimes");
        isUseHelp = ObjectPrefs.getInt3(getContext(), "isUseHelper");
        tv_helpTimes.setText("剩余" + helpTimes + "次");
        // With no uses left, the buy panel is shown.
        if (helpTimes <= 0) {
            ll_to_buy.setVisibility(VISIBLE);
        } else {
            ll_to_buy.setVisibility(GONE);
        }

        if (disableHelper) {
            ll_zhushou.setVisibility(GONE);
        } else {
            ll_zhushou.setVisibility(VISIBLE);
        }

        setRightColor();

        // The listener is set after setChecked, so restoring the stored state neither writes prefs
        // nor shows the toast. A change only writes prefs. isUseHelp for this question was already
        // read, hence the message that the setting applies next time.
        toggleButton.setChecked(isUseHelp == 1);//助手状态按钮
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

}
