/*
 * Shows an image-based multiple-choice question with up to four option cards, plus the same
 * answer-helper controls as the fill-in question. Construction loads the image and binds each
 * option's text and tag to a card. startQues, called by the host pager, reads the stored helper
 * flag and count, then highlights the correct option when the helper applies. Tapping a card stops
 * the timer and answers with that card's tag.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ImageLoadUtils;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

import java.util.List;

public class QuestionImgItem extends BaseQuestionItem implements View.OnClickListener {

    private CardView card1, card2, card3, card4;
    private TextView one, two, thr, four, quesTitle;
    public List<String> options;
    private ImageView imageView;
    private LinearLayout ll_zhushou;
    private LinearLayout ll_to_buy;
    private TextView tv_helpTimes;
    private ToggleButton toggleButton;
    private int isUseHelp;
    private int helpTimes;


    public QuestionImgItem(Context context, QuizQuestion question) {
        super(context, question);
        if (question == null) {
            return;
        }
        // Options are read before initView because initView binds them to the cards.
        options = question.getOptions();
        initView();
    }

    public QuestionImgItem(Context context, QuizQuestion question, boolean disableHelper, String quizResultId) {
        super(context, question, disableHelper, quizResultId);
        if (question == null) {
            return;
        }
        options = question.getOptions();
        initView();
    }

    private void initView() {
        inflate(context, R.layout.item_img_qs_h, this);
        TextView zhushou = findViewById(R.id.tv_zhushou);
        zhushou.setText("答题助手");
        ll_zhushou = findViewById(R.id.ll_zhushou);
        ll_to_buy = findViewById(R.id.ll_to_buy);
        toggleButton = findViewById(R.id.togglebutton);
        tv_helpTimes = findViewById(R.id.tv_helpTimes);
        progressBar = findViewById(R.id.progress);
        progressBar.setMax(max);
        quesTitle = findViewById(R.id.qs_title);
        imageView = findViewById(R.id.qs_img);
        ImageLoadUtils.loadImageSimple(quizQuestion.getImage(), imageView);
        one = findViewById(R.id.tv_one);
        two = findViewById(R.id.tv_two);
        thr = findViewById(R.id.tv_thr);
        four = findViewById(R.id.tv_four);
        card1 = findViewById(R.id.card_one);
        card2 = findViewById(R.id.card_two);
        card3 = findViewById(R.id.card_thr);
        card4 = findViewById(R.id.card_four);
        quesTitle.setText(quizQuestion.getQuestion());
        // Each card's tag holds its option text, so onClick can answer from the tag alone. Cards
        // three and four are made visible here only when their option exists.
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
        // The four card ids share one branch; the chosen answer is the tapped card's tag.
        switch (v.getId()) {
            case R.id.card_one:
            case R.id.card_two:
            case R.id.card_thr:
            case R.id.card_four:
                destroyTimer();
                doAnsawer((String) v.getTag());
                // The helper count is passed on only if startQues found the helper on with uses
                // left.
                if (isUseHelp == 1 && !disableHelper) {
                    if (helpTimes > 0) {
                        updateHelpTimes(helpTimes);
                    }
                }
                break;
        }
    }

    /**
     * Compares each option with the right answer after trimming both, so an option "Moon " matches
     * a right answer "Moon". Every matching option is recoloured. Nothing changes when the helper
     * is disabled, off, out of uses, or when the right answer is empty.
     */
    public void setRightColor() {
        if (helpTimes > 0 && !disableHelper) {
            if (isUseHelp == 1 && !TextUtils.isEmpty(quizQuestion.getRight())) {
                if (options.size() > 0) {
                    if (options.get(0).trim().equals(quizQuestion.getRight().trim())) {
                        one.setTextColor(getResources().getColor(R.color.p6_color));
                    }
                }
                if (options.size() > 1) {
                    if (options.get(1).trim().equals(quizQuestion.getRight().trim())) {
                        two.setTextColor(getResources().getColor(R.color.p6_color));
                    }
                }
                if (options.size() > 2) {
                    if (options.get(2).trim().equals(quizQuestion.getRight().trim())) {
                        thr.setTextColor(getResources().getColor(R.color.p6_color));
                    }
                }
                if (options.size() > 3) {
                    if (options.get(3).trim().equals(quizQuestion.getRight().trim())) {
                        four.setTextColor(getResources().getColor(R.color.p6_color));
                    }
                }
            }
        }

    }

    @Override
    public void startQues() {
        super.startQues();
        // The flag and count must be read before setRightColor below, which decides from these
        // fields.
        helpTimes = ObjectPrefs.getInt3(getContext(), "helpTimes");
        isUseHelp = ObjectPrefs.getInt3(getContext(), "isUseHelper");
        tv_helpTimes.setText("剩余" + helpTimes + "次");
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
        // The checked state is set before the listener is attached, so this initial sync neither
        // stores the flag nor shows the message.
        toggleButton.setChecked(isUseHelp == 1);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the stored flag changes; the fields and the highlighting for the current
                // question stay as startQues set them.
                if (isChecked) {
                    ObjectPrefs.putInt(getContext(), "isUseHelper", 1);
                } else {
                    ObjectPrefs.putInt(getContext(), "isUseHelper", 0);
                }
                ToastUtils.showMessage("助手设置下次生效");
            }
        });
    }

}
