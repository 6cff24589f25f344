/*
 * Shows a fill-in-the-blank quiz question as a text field with a submit button, together with an
 * answer-helper toggle and a remaining-uses label. The constructors inflate and wire the views.
 * startQues, called by the hosting pager, then reads the stored helper flag and count into fields
 * that the submit handler uses later. When the helper applies, startQues pre-fills the field with
 * the right answer and makes it non-focusable.
 */
package com.daltetec.com.xichuangzhu.question;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltetec.com.xichuangzhu.R;
import com.daltetec.com.xichuangzhu.utils.ObjectPrefs;
import com.daltetec.com.xichuangzhu.utils.ToastUtils;

public class QuestionFillItem extends BaseQuestionItem {

    private EditText editText;
    private ToggleButton toggleButton;
    private TextView quesTitle;
    private LinearLayout ll_zhushou;
    private LinearLayout ll_to_buy;
    private TextView tv_helpTimes;
    private TextView submit;
    private int isUseHelp;
    private int helpTimes;


    public QuestionFillItem(Context context, QuizQuestion question) {
        super(context, question);
        // A null question leaves the view uninflated and every view field null, so startQues,
        // which touches those views, must not be called on such an item.
        if (question == null) {
            return;
        }
        initView();
    }

    public QuestionFillItem(Context context, QuizQuestion question, boolean disableHelper, String quizResultId) {
        super(context, question, disableHelper, quizResultId);
        if (question == null) {
            return;
        }
        initView();
    }

    private void initView() {
        inflate(context, R.layout.item_fill_qs_h, this);
        ll_zhushou = findViewById(R.id.ll_zhushou);
        ll_to_buy = findViewById(R.id.ll_to_buy);
        TextView zhushou = findViewById(R.id.tv_zhushou);
        zhushou.setText("答题助手");
        toggleButton = findViewById(R.id.togglebutton);
        tv_helpTimes = findViewById(R.id.tv_helpTimes);
        progressBar = findViewById(R.id.progress);
        progressBar.setMax(max);
        quesTitle = findViewById(R.id.qs_title);
        quesTitle.setText(quizQuestion.getQuestion());
        editText = findViewById(R.id.answer);
        submit = findViewById(R.id.submit);
        // These are the editable defaults; startQues may later override focus and colour when the
        // helper fills in the answer.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setTextColor(getResources().getColor(R.color.main_text_color));
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String answer = editText.getText().toString().trim();
                // The timer is stopped before the trimmed answer goes to the base class. The
                // helper count is passed on only if startQues found the helper on with uses left.
                destroyTimer();
                doAnsawer(answer);
                if (isUseHelp == 1 && !disableHelper) {
                    if (helpTimes > 0) {
                        updateHelpTimes(helpTimes);
                    }
                }
            }
        });
    }

    @Override
    public void startQues() {
        super.startQues();
        ll_zhushou.setVisibility(disableHelper ? GONE : VISIBLE);
        // The flag and count are read again at each question start, so a toggle change made on an
        // earlier question takes effect from the next question that starts.
        isUseHelp = ObjectPrefs.getInt3(getContext(), "isUseHelper");
        helpTimes = ObjectPrefs.getInt3(getContext(), "helpTimes");
        tv_helpTimes.setText("剩余" + helpTimes + "次");
        // A count of zero or below shows the buy panel instead of hiding it.
        if (helpTimes <= 0) {
            ll_to_buy.setVisibility(VISIBLE);
        } else {
            ll_to_buy.setVisibility(GONE);
        }
        // All three conditions must hold. For example, flag 1 with 3 uses left on a quiz without
        // disableHelper fills and locks the answer, but with 0 uses left the field stays editable
        // even with the toggle on.
        if (isUseHelp == 1 && helpTimes > 0 && !disableHelper) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setTextColor(getResources().getColor(R.color.p6_color));
            editText.setText(quizQuestion.getRight());
        }
        // The checked state is set before the listener is attached, so this initial sync neither
        // writes the preference nor shows the message.
        toggleButton.setChecked(isUseHelp == 1);
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the stored flag is written; the isUseHelp field for the current question
                // keeps the value read above.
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
